package net.sourceforge.solnoria.plugin.positionsearchindexer;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.DatabaseImportManager;
import net.sourceforge.solnoria.api.GameIterator;
import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.api.StandardGameObject;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.plugin.api.IGameDatabaseAccessor;
import net.sourceforge.solnoria.plugin.api.IPositionSearchIndexer;
import net.sourceforge.solnoria.util.PgnImportException;

/**
 * The position search index of a game database, kept beside it in "&lt;database file&gt;.s3pi":
 * an SQLite file with one row (position hash, game index) for each position a game reaches, side
 * lines included. The hash is IPosition.hashCodeCollisionFree(), which a position search compares
 * first; the games named for a position are then replayed to confirm it.
 */
public final class PositionSearchIndexer implements IPositionSearchIndexer
{
  /** Added to the file name of the database to name its index file. */
  public static final String FILE_NAME_SUFFIX = ".s3pi";

  /**
   * Path of the SQLite index file; getCandidateGameIndexes opens a new connection to it on every
   * call.
   */
  private final String itsFileName;
  /**
   * Stays false until create has written and committed the whole file; setUpdated(false) also
   * removes the file.
   */
  private boolean      isUpdated;

  /**
   * @param indexFileName an index file written by create; it is read when candidates are asked for
   */
  public PositionSearchIndexer( final String indexFileName )
  {
    itsFileName = indexFileName;
    isUpdated   = false;
  }

  /**
   * An index that is no longer up to date is removed from disk, so that the database does not take
   * it up when opened again; create writes it anew.
   */
  @Override
  public void setUpdated( final boolean updated )
  {
    isUpdated = updated;
    if ( ! updated )
    {
      new File( itsFileName ).delete();
    }
  }

  @Override
  public boolean isUpdated()
  {
    return isUpdated;
  }

  /**
   * @return the indexes of the games reaching a position with the same hash, ascending
   */
  @Override
  public Collection< Integer > getCandidateGameIndexes( final IPosition position )
  {
    final List< Integer > result = new ArrayList< Integer >();
    try
    {
      final Connection con = DriverManager.getConnection( "jdbc:sqlite:" + itsFileName );
      final PreparedStatement stm
        = con.prepareStatement( "select distinct gameIndex from positionIndex where positionHash = ? order by gameIndex ;" );
      stm.setInt( 1, position.hashCodeCollisionFree() );
      final ResultSet rst = stm.executeQuery();
      while ( rst.next() )
      {
        result.add( rst.getInt( 1 ) );
      }
      stm.close();
      con.close();
    }
    catch ( final SQLException e )
    {
      // An SQL failure is printed and rethrown as an Error, so callers get neither a checked
      // exception nor a partial list.
      e.printStackTrace();
      throw new Error( e );
    }
    return result;
  }

  /**
   * @return true if the storage can take an index: it searches itself and can use one
   */
  public static boolean canCreate( final IGameDatabaseAccessor< ? > gda )
  {
    return gda.hasSearchExecutor() && gda.canUseExternalPositionSearchIndex();
  }

  /**
   * Writes the index of all games of an open game database into its index file, replacing an older
   * one, and hands it, up to date, to the database's search executor.
   */
  public static PositionSearchIndexer create( final IGameDatabaseAccessor< ? > gda )
    throws IOException, DatabaseException, PgnImportException
  {
    final String fileName = gda.getFileName() + FILE_NAME_SUFFIX;
    final File file = new File( fileName );
    // The old file has to go first: the create table below has no "if not exists" and would fail
    // on a table already there.
    if ( file.exists() && ! file.delete() )
    {
      throw new IOException( "cannot replace " + fileName );
    }

    try
    {
      final Connection indexCon = DriverManager.getConnection( "jdbc:sqlite:" + fileName );
      // All inserts stay in one transaction until the commit below, so no row is written to the
      // file before then.
      indexCon.setAutoCommit( false );
      final Statement stat = indexCon.createStatement();
      stat.executeUpdate( "create table positionIndex (positionHash INTEGER, gameIndex INTEGER) ;" );

      final PreparedStatement insert
        = indexCon.prepareStatement( "insert into positionIndex (positionHash, gameIndex) values (?,?) ;" );
      gda.prepareMassStandardGameFetch();
      final long gameCount = gda.getGameCount();
      for ( int i = 0; i < gameCount; i++ )
      {
        final Object stored = gda.getStandardGame( i );
        // Storage may return either an IGame or a StandardGameObject; the latter is converted
        // before it can be walked.
        final IGame game = ( stored instanceof IGame )
                         ? (IGame) stored
                         : DatabaseImportManager.convertToGame( (StandardGameObject) stored );
        // the hash of every position of the game, side lines included
        final Set< Integer > hashes = new HashSet< Integer >();
        final GameIterator positions = DatabaseFactory.getTheFactory().newGameIterator( game );
        while ( positions.hasNext() )
        {
          // next() moves the game itself; each position is read from the game after its step.
          positions.next();
          hashes.add( game.getCurrentPosition().hashCodeCollisionFree() );
        }

        // The set keeps a position reached twice in one game, e.g. by repetition, to one row. The
        // game index is bound once here and reused for all of this game's hashes.
        insert.setInt( 2, i );
        for ( final int hash : hashes )
        {
          insert.setInt( 1, hash );
          insert.executeUpdate();
        }
      }
      gda.finishMassStandardGameFetch();
      insert.close();

      // The index on positionHash is built after the bulk insert, so it is not updated row by row;
      // the lookup by hash uses it.
      stat.executeUpdate( "create index idx_position_hash on positionIndex(positionHash) ;" );
      stat.close();
      indexCon.commit();
      indexCon.close();
    }
    catch ( final SQLException e )
    {
      throw new DatabaseException( e );
    }

    // The indexer is marked up to date and handed to the search executor only after the commit.
    final PositionSearchIndexer indexer = new PositionSearchIndexer( fileName );
    indexer.setUpdated( true );
    gda.getSearchExecutor().setPositionIndexer( indexer );
    return indexer;
  }
}

package net.sourceforge.solnoria.plugin.gamedatabase.sqlite;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.solnoria.api.DatabaseImportManager;
import net.sourceforge.solnoria.api.ISearchExecutor;
import net.sourceforge.solnoria.api.MainSearchParameter;
import net.sourceforge.solnoria.api.SearchEngine;
import net.sourceforge.solnoria.api.SolnoRiaEvent;
import net.sourceforge.solnoria.api.SolnoRiaEventManager;
import net.sourceforge.solnoria.api.TagSearchParameter;
import net.sourceforge.solnoria.api.searchexpression.AndCondition;
import net.sourceforge.solnoria.api.searchexpression.Condition;
import net.sourceforge.solnoria.api.searchexpression.GameLengthCondition;
import net.sourceforge.solnoria.api.searchexpression.PositionEvaluator;
import net.sourceforge.solnoria.api.searchexpression.TagEvaluator;
import net.sourceforge.solnoria.internal.gameparser.GameParser;
import net.sourceforge.solnoria.plugin.api.IPositionSearchIndexer;

/**
 * Search executor of SqLiteGameDatabase. Tag criteria are answered by SQL; positions by replaying
 * the games' native bytes, or by the position search index when one is attached and the database
 * is told to use it. The result is the list the database keeps, changed in place, so that the
 * database restricts or adds to the current result.
 */
final class NativeGameSearchExecutor implements ISearchExecutor
{
  /** Selects no game; running it with no rule hands over the database's result list unchanged. */
  private static final String NO_GAME   = "select gameId from game where 0 = 1";
  /**
   * Games with a set-up start position. Their native bytes are not replayed; they are made into
   * games and evaluated instead.
   */
  private static final String FEN_GAMES = "select gameId from gameSpecialStartPosition order by gameId";
  private static final List< Object > NO_VALUES = Collections.emptyList();

  private final SqLiteGameDatabase itsDb;
  /**
   * Null until first needed. It then holds the list the database returned, and the executor
   * changes it in place.
   */
  private List< Integer > itsResult;
  private IPositionSearchIndexer itsPositionIndexer;

  /**
   * Called while the database is being constructed: only keeps it.
   */
  NativeGameSearchExecutor( final SqLiteGameDatabase db )
  {
    itsDb = db;
  }

  @Override
  public void clear()
  {
    getResult().clear();
  }

  @Override
  public List< Integer > getResult()
  {
    // The result is not fetched in the constructor, which runs while the database is still being
    // built.
    if ( itsResult == null )
    {
      itsResult = search( NO_GAME, NO_VALUES, null );
    }
    return itsResult;
  }

  @Override
  public void executeSearch( final MainSearchParameter msp )
  {
    final String sql = QueryFromSearchParameter.buildCondition( msp );
    final List< Object > values = QueryFromSearchParameter.buildValues( msp );
    final TagSearchParameter tsp = msp.getTagSearchParameter();
    // MIN_VALUE and MAX_VALUE are the bounds that mean "no length limit".
    final boolean byLength = tsp.getGameLengthMinimum() != Integer.MIN_VALUE || tsp.getGameLengthMaximum() != Integer.MAX_VALUE;
    // This is a pure tag search, so the database applies the rule itself.
    if ( msp.getFen() == null && ! byLength )
    {
      itsResult = search( sql, values, msp.getSearchRule() );
      return;
    }

    // Copied first, because searches through the database rewrite the kept list.
    final List< Integer > previous = new ArrayList< Integer >( getResult() );
    // Copied too, because reachingPosition runs another search that rewrites the same list.
    final List< Integer > hits = new ArrayList< Integer >( search( sql, values, SearchEngine.SearchRule.IGNORE_PREVIOUS_RESULT ) );
    if ( SearchEngine.SearchRule.RESTRICT_PREVIOUS_RESULT.equals( msp.getSearchRule() ) )
    {
      // Narrowing here only cuts down the games to replay; combine restricts again anyway.
      hits.retainAll( new HashSet< Integer >( previous ) );
    }
    if ( byLength )
    {
      // the length is counted on the game's main line, which the stored columns do not hold
      final Condition length = new AndCondition( new GameLengthCondition( tsp.getGameLengthMinimum(), TagEvaluator.Operator.NUM_GE )
                                               , new GameLengthCondition( tsp.getGameLengthMaximum(), TagEvaluator.Operator.NUM_LE ) );
      // Each remaining game is made into a game object, so this step is slow on many hits.
      hits.removeIf( i -> ! evaluate( i, length ) );
    }
    // Example: previous {1, 4, 7} and hits {4, 9} give {4} with RESTRICT, {1, 4, 7, 9} with ADD
    // and {4, 9} with IGNORE.
    combine( previous, msp.getFen() == null ? hits : reachingPosition( hits, new PositionEvaluator( msp.getFen() ) ), msp.getSearchRule() );
  }

  /**
   * Any condition is evaluated on each game made from the database; a bare PositionEvaluator
   * is answered by the position search from native bytes or the index.
   */
  @Override
  public void executeSearch( final Condition condition, final SearchEngine.SearchRule searchRule )
  {
    final List< Integer > previous = new ArrayList< Integer >( getResult() );
    final List< Integer > candidates;
    // When restricting, only the games already in the result are evaluated.
    if ( SearchEngine.SearchRule.RESTRICT_PREVIOUS_RESULT.equals( searchRule ) )
    {
      candidates = new ArrayList< Integer >( previous );
    }
    else
    {
      candidates = new ArrayList< Integer >();
      final long gameCount = itsDb.getGameCount();
      for ( int i = 0; i < gameCount; i++ )
      {
        candidates.add( i );
      }
    }

    final List< Integer > hits;
    if ( condition instanceof PositionEvaluator )
    {
      hits = reachingPosition( candidates, (PositionEvaluator) condition );
    }
    else
    {
      hits = new ArrayList< Integer >();
      for ( final int i : candidates )
      {
        if ( evaluate( i, condition ) )
        {
          hits.add( i );
        }
        reportProgress( i );
      }
    }
    combine( previous, hits, searchRule );
  }

  @Override
  public void setPositionIndexer( final IPositionSearchIndexer positionIndexer )
  {
    itsPositionIndexer = positionIndexer;
  }

  /**
   * The complement against all games, in game order.
   */
  @Override
  public void reverse()
  {
    // The hits go into a set before clearing, since the result is the same list. Example: with 5
    // games, {1, 3} becomes {0, 2, 4}.
    final Set< Integer > found = new HashSet< Integer >( getResult() );
    getResult().clear();
    final long gameCount = itsDb.getGameCount();
    for ( int i = 0; i < gameCount; i++ )
    {
      if ( ! found.contains( i ) )
      {
        getResult().add( i );
      }
    }
  }

  /**
   * Both bounds are positions in the result and inclusive.
   */
  @Override
  public void removeFromSearchResult( final long startGameNumber, final long endGameNumber )
  {
    // subList excludes its end, hence the +1. Example: 2 and 4 remove the entries at positions 2,
    // 3 and 4. Bounds outside the list throw IndexOutOfBoundsException.
    getResult().subList( (int) startGameNumber, (int) endGameNumber + 1 ).clear();
  }

  private List< Integer > search( final String sql, final List< Object > values, final SearchEngine.SearchRule rule )
  {
    try
    {
      return itsDb.executeSearch( sql, values, rule );
    }
    catch ( final SQLException e )
    {
      e.printStackTrace();
      throw new Error( e );
    }
  }

  /**
   * Writes into the result what the rule makes of the previous result and the new hits, as the
   * database does for SQL searches; no rule leaves the previous result.
   */
  private void combine( final List< Integer > previous, final List< Integer > hits, final SearchEngine.SearchRule rule )
  {
    final List< Integer > result = getResult();
    // The result list is cleared before it is refilled, so previous must be a copy and never this
    // list itself.
    result.clear();
    if ( SearchEngine.SearchRule.IGNORE_PREVIOUS_RESULT.equals( rule ) )
    {
      result.addAll( hits );
    }
    else if ( SearchEngine.SearchRule.RESTRICT_PREVIOUS_RESULT.equals( rule ) )
    {
      final Set< Integer > before = new HashSet< Integer >( previous );
      for ( final int i : hits )
      {
        if ( before.contains( i ) )
        {
          result.add( i );
        }
      }
    }
    else
    {
      result.addAll( previous );
      // A null rule, or any other rule, keeps the previous result unchanged.
      if ( SearchEngine.SearchRule.ADD_TO_PREVIOUS_RESULT.equals( rule ) )
      {
        final Set< Integer > before = new HashSet< Integer >( previous );
        for ( final int i : hits )
        {
          if ( ! before.contains( i ) )
          {
            result.add( i );
          }
        }
      }
    }
  }

  /**
   * @return the candidates whose games reach the position, in their order. With the index in
   * use only its candidates are replayed. Games from a set-up start position are made into games,
   * the others are replayed from their native bytes.
   */
  private List< Integer > reachingPosition( final List< Integer > candidates, final PositionEvaluator position )
  {
    final List< Integer > toReplay = new ArrayList< Integer >( candidates );
    // The index is used only when the database allows it, an indexer is attached, and that indexer
    // matches the games.
    if ( itsDb.willUseExternalPositionSearchIndexIfAvailable()
         && itsPositionIndexer != null && itsPositionIndexer.isUpdated() )
    {
      // Keeps the candidates' order; the set only makes the lookup fast.
      toReplay.retainAll( new HashSet< Integer >( itsPositionIndexer.getCandidateGameIndexes( position.getPosition() ) ) );
    }

    final List< Integer > result = new ArrayList< Integer >();
    try
    {
      // the result list serves as scratch here; the callers write it afterwards
      final Set< Integer > fenGames = new HashSet< Integer >( search( FEN_GAMES, NO_VALUES, SearchEngine.SearchRule.IGNORE_PREVIOUS_RESULT ) );

      // Opens the statement used by getNativeBytes. The finally block below closes it on every
      // path.
      itsDb.prepareForGameSelectByIndex();
      try
      {
        for ( final int i : toReplay )
        {
          final boolean found;
          if ( fenGames.contains( i ) )
          {
            found = evaluate( i, position );
          }
          else
          {
            // prepared for each game, as making a game from another one parses with other parameters
            GameParser.preparePositionSearch( position );
            // Native bytes are fetched by gameId, which is the game index plus one. Example: index
            // 0 is gameId 1.
            GameParser.searchForPosition( itsDb.getNativeBytes( i + 1 ) );
            found = GameParser.wasSearchSuccessful();
          }
          if ( found )
          {
            result.add( i );
          }
          reportProgress( i );
        }
      }
      finally
      {
        // The parser's position search is dropped even when replaying fails.
        GameParser.forgetPositionSearch();
        itsDb.finishGameSelectByIndex();
      }
    }
    catch ( final SQLException e )
    {
      e.printStackTrace();
      throw new Error( e );
    }
    return result;
  }

  private boolean evaluate( final int gameIndex, final Condition condition )
  {
    try
    {
      // When the condition needs no moves, the move section is skipped while the game is read.
      condition.setAuxiliaryObject( DatabaseImportManager.convertToGame( itsDb.getGameSgo( gameIndex, ! condition.needMoveSection() ) ) );
    }
    catch ( final Exception e )
    {
      e.printStackTrace();
      throw new Error( e );
    }
    return condition.evaluate();
  }

  private static void reportProgress( final int gameIndex )
  {
    // This check uses the game index, not the number of games handled, so a sparse candidate list
    // reports less often.
    if ( gameIndex % 100 == 0 )
    {
      SolnoRiaEventManager.getTheManager()
          .dispatchEvent( new SolnoRiaEvent( SolnoRiaEvent.SolnoRiaEventType.GameSearchProgessReport, 100 ) );
    }
  }
}

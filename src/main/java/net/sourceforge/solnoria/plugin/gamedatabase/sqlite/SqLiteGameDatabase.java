/*
 * Keeps chess games in an SQLite file named "*.s3g": each game is a row of table game that points
 * by id to shared player, event and site rows, with text comments, start position and custom tags
 * in side tables keyed by gameId. Callers use zero-based indexes, mapped to gameId = index + 1,
 * and compaction keeps that mapping by renumbering every table and the id sequence. open must
 * succeed first; single writes commit at once, while prepareForMassGameInsert to
 * finishMassGameInsert switches to reusable prepared statements and in-memory id counters. Reads
 * build StandardGameObject values and cache the last full read and the last move-less read.
 */
package net.sourceforge.solnoria.plugin.gamedatabase.sqlite;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.api.SolnoRiaEvent;
import net.sourceforge.solnoria.api.SolnoRiaEventManager;
import net.sourceforge.solnoria.api.GameStatus;
import net.sourceforge.solnoria.api.ISearchExecutor;
import net.sourceforge.solnoria.api.MainSearchParameter;
import net.sourceforge.solnoria.api.SearchEngine;
import net.sourceforge.solnoria.api.StandardGameObject;
import net.sourceforge.solnoria.api.TextComment;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.plugin.api.BookmarkChangeDescription;
import net.sourceforge.solnoria.plugin.api.GameIndexAndTrack;
import net.sourceforge.solnoria.plugin.api.IContentIndexHolder;
import net.sourceforge.solnoria.plugin.api.IGameDatabaseAccessor;
import net.sourceforge.solnoria.plugin.api.IPositionSearchIndexer;
import net.sourceforge.solnoria.plugin.positionsearchindexer.PositionSearchIndexer;
import net.sourceforge.solnoria.util.RuntimeLogger;

/**
 * Game database backed by an SQLite file (*.s3g).
 */
public final class SqLiteGameDatabase implements IGameDatabaseAccessor< StandardGameObject >
{
  /**
   * Shared buffer for the SQL text built by the non-mass custom tag value insert and lookup; each
   * use empties it first, so those two uses must never interleave.
   */
  private final StringBuilder ourStringBuilder;
  /**
   * Used both to parse PGN dates before storing them and to format stored dates back into
   * "yyyy.MM.dd" tags, so the two directions always agree on the pattern.
   */
  private final DateFormat    dateFormat;
  /**
   * Written as the Date tag when the stored dateNullIndicator is 3, meaning not even the year is
   * known.
   */
  private static final String PGN_NULL_DATE                      = "????.??.??";
  private static final String fileNameSuffix                     = ".s3g";
  /**
   * Each of these queries reads the AUTOINCREMENT counter that SQLite keeps per table in
   * sqlite_sequence, i.e. the largest id ever handed out for that table rather than its row count;
   * getMaxIdOfTable runs them.
   */
  private static final String SQLITE_SEQUENCE_SELECT_GAME        = "select seq from sqlite_sequence where name = 'game' ;";
  private static final String SQLITE_SEQUENCE_SELECT_PLAYER      = "select seq from sqlite_sequence where name = 'player' ;";
  private static final String SQLITE_SEQUENCE_SELECT_EVENT       = "select seq from sqlite_sequence where name = 'event' ;";
  private static final String SQLITE_SEQUENCE_SELECT_SITE        = "select seq from sqlite_sequence where name = 'site' ;";
  private static final String SQLITE_SEQUENCE_SELECT_CUSTOM_TAG_NAME_ID   = "select seq from sqlite_sequence where name = 'customTagName' ;";
  private static final String SQLITE_SEQUENCE_SELECT_CUSTOM_TAG_VALUE_ID  = "select seq from sqlite_sequence where name = 'customTagValue' ;";

  /**
   * Run through getCountRowsOfTable by getSiteCount.
   */
  private static final String SELECT_COUNT_SITE
    = "select count(*) from site;"; 

  /**
   * Holds whichever JDBC driver class the constructor managed to load; open, analyze and compact
   * load it again by this name before connecting.
   */
  private               String             sqlDriverClassName;
  /**
   * Zero-based game indexes of the latest search; executeSearch replaces, narrows or extends this
   * list according to the search rule and hands back this same list object, not a copy.
   */
  private final List<Integer> itsSearchResult;

  /**
   * The single connection for all work; after open it runs with auto-commit off, so writes stay
   * pending until one of the explicit commits.
   */
  private Connection   con;
  private String       fileName;
  private String       shortFileName;
  private boolean      isOpen;
  /**
   * Zero-based index of the game the caller is working on; it is only stored here, and addGame and
   * compact move it.
   */
  private int          currentGameIndex;
  /**
   * Cleared by save, rollback, analyze and compact; isDirty() reports it only while the database
   * is writable.
   */
  private boolean      isDirty;
  /**
   * Zero-based index of the game held in cachedGame, or -1 when that slot is empty; every method
   * that changes a game resets it to -1 so the next read goes to the database.
   */
  private int          cachedGameIndex;
  private StandardGameObject cachedGame;

  /**
   * Second cache slot, filled by reads with ignoreMoveSection set; the object kept here carries
   * the tags but no move bytes or text comments.
   */
  private int          cachedGameWithoutTagsIndex;
  private StandardGameObject cachedGameWithoutTags;

  /**
   * Only stored and reported back by the two accessors near the end of the class.
   */
  private boolean doUseExternalPositionSearchIndexIfAvailable;

  /**
   * Created once in the constructor with a back reference to this database; its position indexer
   * is swapped on open and each time the stored games change.
   */
  private final ISearchExecutor searchExecutor;

  /**
   * This and the following statements are the mass-insert set: created by
   * prepareForMassGameInsert, closed by finishMassGameInsert and used only while massInserting is
   * true; outside that mode each method builds and closes its own statement.
   */
  private PreparedStatement insertGame;
  /**
   * Parameter order matters: 1 is moveBytes, 2 and 3 the player ids, 4 and 5 the Elos, 6 and 7
   * date and dateNullIndicator, 8 site, 9 event, 10 result, 11 round, 12 updateTime, 13 status;
   * insertGame binds by these positions.
   */
  private static final String PREPARED_STMT_INSERT_GAME
    = "insert into game (moveBytes, whiteId, blackId, whiteElo, blackElo, date, dateNullIndicator, siteId, eventId, result, round, updateTime, status)"
            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?) ;";
  private PreparedStatement insertGameTextComment;
  private PreparedStatement insertGameSpecialStartPosition;
  private PreparedStatement getPlayerIdStmt;
  private PreparedStatement getEventIdStmt;
  private PreparedStatement getSiteIdStmt;
  private PreparedStatement getCustomTagNameIdStmt;
  private PreparedStatement getCustomTagValueIdStmt;
  private PreparedStatement insertPlayer;
  private PreparedStatement insertEvent;
  private PreparedStatement insertSite;
  private PreparedStatement insertCustomTagName;
  private PreparedStatement insertCustomTagValue;
  private PreparedStatement insertGameCustomTag;
  
  /**
   * Package-private; both cache slots start at -1 so no index matches them before the first read.
   */
  SqLiteGameDatabase()
  {
    dateFormat = new SimpleDateFormat( "yyyy.MM.dd" );
    // Non-lenient parsing rejects out-of-range fields such as "2001.02.30" with a ParseException
    // instead of rolling them into the next month; the insert paths then store no date.
    dateFormat.setLenient( false );
    ourStringBuilder = new StringBuilder();

    isOpen            = false;
    currentGameIndex  = 0;
    isDirty           = false;
    cachedGameIndex   = -1;
    cachedGameWithoutTagsIndex = -1;

    doUseExternalPositionSearchIndexIfAvailable = false;

    searchExecutor = new NativeGameSearchExecutor( this );

    // The four tables whose gameId column follows game row ids; compaction deletes from and
    // renumbers exactly these, while bookmarks is handled separately because it stores zero-based
    // indexes and may not exist yet.
    tableWithGameId = new String[] { "game"
                                   , "gameSpecialStartPosition"
                                   , "gameTextComment"
                                   , "gameCustomTag"
                                   };

    // Tries the desktop SQLite JDBC driver first and the Android one second; if neither class
    // loads, construction fails with an Error, so every built instance has a usable driver name.
    try
    {
      Class.forName( "org.sqlite.JDBC" );
      sqlDriverClassName = "org.sqlite.JDBC";
    }
    catch ( Throwable e1 )
    {
      // try again, maybe we are on Android ...
      try
      {
        Class.forName( "org.sqldroid.SQLDroidDriver" );
        sqlDriverClassName = "org.sqldroid.SQLDroidDriver";
      }
      catch ( Throwable e2 )
      {
        throw new Error( "Could not find SQLite class...", e2 );
      }
    }

    itsSearchResult = new ArrayList<Integer>();
  }

  /**
   * Validates the name, connects unless a live connection already exists, then either creates the
   * full schema for a new file or checks the version row and picks up a position search index file
   * for an existing one; fileName and isOpen are set only after all of that succeeds.
   */
  @Override
  public void open( final String fileName )
    throws IOException
         , DatabaseFormatException
  {
    // A length of at least 5 demands at least one character before ".s3g": "a.s3g" passes, while
    // ".s3g" (length 4) and "games.pgn" are rejected.
    if ( (fileName == null) || (fileName.length() < 5) || ! fileName.endsWith( fileNameSuffix  ))
    {
      throw new IOException( "file name must be of the form <prefix>" + fileNameSuffix
                           + " where <prefix> is a non-empty string; but it was " + fileName );
    }

    File f = new File( fileName );
    this.shortFileName = f.getName();
    // Existence is tested before connecting, because opening a JDBC connection to a missing SQLite
    // file creates it, after which every file would look old.
    final boolean newBase = ! f.exists();
    f = null;

    try
    {
      // An existing open connection is reused as it is rather than reopened.
      if ( (con == null) || con.isClosed() )
      {
        Class.forName( sqlDriverClassName );

        con = DriverManager.getConnection( "jdbc:sqlite:" + fileName );
        // With auto-commit off, the whole schema below becomes visible in one commit, and later
        // writes wait for an explicit commit.
        con.setAutoCommit( false );
      }

      if ( newBase )
      {
        RuntimeLogger.log( 6, getClass().getName() + " - new database is being created..." );
        final Statement stat = con.createStatement();
        stat.executeUpdate( "PRAGMA page_size = 8192; " );
        stat.executeUpdate( "PRAGMA encoding = \"UTF-8\"; " );      
        // Holds one row (1, 1) that later opens require; any other pair is refused as a newer file
        // format.
        stat.executeUpdate( "create table versionTbl (versionId INTEGER primary key, byteEncodingVersion INTEGER) ;" );
        stat.executeUpdate( "create table player(playerId INTEGER PRIMARY KEY AUTOINCREMENT, playerName TEXT) ;" );
        stat.executeUpdate( "create table event(eventId INTEGER PRIMARY KEY AUTOINCREMENT, eventName TEXT) ;" );
        stat.executeUpdate( "create table site(siteId INTEGER PRIMARY KEY AUTOINCREMENT, siteName TEXT) ;" );
        stat.executeUpdate( "create table customTagName(customTagNameId INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT) ; " );
        // The value column has no declared type, so it keeps what is bound: integers for Numeric
        // tags and text for Text tags, and lookups must use the same form to match.
        stat.executeUpdate( "create table customTagValue(customTagValueId INTEGER PRIMARY KEY AUTOINCREMENT, customTagNameId INTEGER, value) ; " );
        // Link rows from a game to custom tag values; the table has no key, and
        // deleteGameCustomTags removes all links of a game before replaceGame writes them again.
        stat.executeUpdate( "create table gameCustomTag(gameId INTEGER , customTagValueId INTEGER) ; " );
        // Id columns hold NULL when the tag was absent, Elos -1 when unknown, result the codes 0
        // to 4, dateNullIndicator 0 to 3 and status 1 for a game marked deleted.
        stat.executeUpdate( "create table game(gameId INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " whiteId INT, blackId INT, whiteElo INT, blackElo INT,"
                        + " date INT, dateNullIndicator INT, siteId INT, eventId INT, result INT,"
                        + " round TEXT, moveBytes BLOB, updateTime INT, status INT) ;" );
        stat.executeUpdate( "create table gameTextComment(gameId INTEGER, sequenceNo INTEGER, textComment TEXT, commentType INTEGER" 
                        + ", PRIMARY KEY(gameId, sequenceNo) ) ; " );
        stat.executeUpdate( "create table gameSpecialStartPosition(gameId INTEGER, fen TEXT" 
                        + ", PRIMARY KEY(gameId) ) ; " );

        // The unique name indexes keep one row per name and are the ones the lookups force with
        // "indexed by"; a custom tag value is unique per (value, name id), so the same text under
        // two tag names gets two rows.
        stat.executeUpdate( "create unique index idx_custom_tag_name on customTagName(name)" );
        stat.executeUpdate( "create unique index idx_custom_tag_value on customTagValue(value, customTagNameId)" );
        stat.executeUpdate( "create index idx_custom_tag_value_value on customTagValue(value)" );
        stat.executeUpdate( "create index idx_custom_tag_value_name_id on customTagValue(customTagNameId)" );
        stat.executeUpdate( "create unique index idx_player_name on player(playerName)" );
        stat.executeUpdate( "create unique index idx_event_name on event(eventName)" );
        stat.executeUpdate( "create unique index idx_site_name on site(siteName)" );
        stat.executeUpdate( "create index idx_game_date on game(date)" );
        stat.executeUpdate( "create index idx_game_white_id on game(whiteId)" );
        stat.executeUpdate( "create index idx_game_black_id on game(blackId)" );
        stat.executeUpdate( "create index idx_game_event_id on game(eventId)" );
        stat.executeUpdate( "create index idx_game_site_id on game(siteId)" );
        stat.executeUpdate( "create index idx_gameTextComment on gameTextComment(textComment)" );
        stat.executeUpdate( "create index idx_gameCustomTag on gameCustomTag(gameId)" );
        stat.executeUpdate( "insert into versionTbl ( versionId , byteEncodingVersion ) values ( 1 , 1 ) ; " );
        stat.close();
        
        // Commits the schema and version row before any game is added, so a later rollback cannot
        // undo them.
        con.commit();
      }
      else
      {
        // open existing database
        RuntimeLogger.log( 6, getClass().getName() + " - opening existing database..." );

        final String positionIndexFileName = fileName + PositionSearchIndexer.FILE_NAME_SUFFIX;
        final File positionIndexFile = new File( positionIndexFileName );
        if ( positionIndexFile.exists() )
        {
          RuntimeLogger.log( 6, getClass().getName() + " - found position search index file..." );
          
          final IPositionSearchIndexer indexer = new PositionSearchIndexer( positionIndexFileName );
          // an index is removed when the games change (positionSearchIndexIsOutOfDate), so the one
          // found is up to date
          indexer.setUpdated( true );
          searchExecutor.setPositionIndexer( indexer );
        }
        else
        {
          RuntimeLogger.log( 6, getClass().getName() + " - did NOT find position search index file..." );
        }

        // Only the first versionTbl row is examined; a missing row means the file is not a
        // database of this layout.
        final Statement stat = con.createStatement();
        final ResultSet res = stat.executeQuery( " select versionId, byteEncodingVersion from versionTbl " );
        if ( res.next() )
        {
          final int versionId            = res.getInt( "versionId"            );
          final int byteEncodingVersion  = res.getInt( "byteEncodingVersion"  );
          if ( versionId != 1 || byteEncodingVersion != 1 )
          {
            throw new DatabaseFormatException( DatabaseFormatException.ReasonCode.TOO_HIGH_FILE_VERSION );
          }
        }
        else
        {
          throw new DatabaseFormatException( DatabaseFormatException.ReasonCode.INVALID_FILE_CONTENT );
        }
        stat.close();
      }
    }
    catch ( final SQLException e )
    {
        // Any SQL failure during open, such as an unreadable file, is reported as
        // DATABASE_READ_ERROR and leaves isOpen false.
        e.printStackTrace();
        throw new DatabaseFormatException( DatabaseFormatException.ReasonCode.DATABASE_READ_ERROR, e );
    }
    catch ( final ClassNotFoundException e )
    {
      e.printStackTrace();
      throw new DatabaseFormatException( DatabaseFormatException.ReasonCode.UNKOWN, e );
    }

    // Set only now, so a failed open leaves the previous file name and isOpen unchanged.
    this.fileName = fileName;
    isOpen = true;
  }

  @Override
  public void close()
  {
    try { con.close(); }
    catch ( final SQLException e ) { e.printStackTrace(); }
    isOpen = false;
  }

  @Override
  public void save()
  {
    try
    {
      con.commit();
      isDirty = false;
    }
    catch ( final SQLException e ) { e.printStackTrace(); }
  }

  @Override
  public boolean isWritable()
  {
    if ( con       == null ) { return false; }
    if ( ! isOpen          ) { return false; }

    try
    {
      return ! con.isReadOnly();
    }
    catch ( final SQLException e )
    {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public boolean isDirty()
  {
    return isWritable() && isDirty;
  }

  @Override
  public String getFileName()
  {
    return fileName;
  }

  /**
   * While mass inserting this answers from the counter that each insert increments, without a
   * query; otherwise it reads sqlite_sequence, which right after an insert equals the new row's
   * gameId, the fact insertGame relies on to link the game's side rows.
   */
  long getMaxGameId()
  {
    if ( ! isOpen ) { throw new Error( "Program logic is failing" ); }
    if ( massInserting ) { return massInsertMaxGameId; }

    return getMaxIdOfTable( SQLITE_SEQUENCE_SELECT_GAME );
  }

  long getMaxPlayerId()
  {
    if ( ! isOpen ) { throw new Error( "Program logic is failing" ); }
    if ( massInserting ) { return massInsertMaxPlayerId; }

    return getMaxIdOfTable( SQLITE_SEQUENCE_SELECT_PLAYER );
  }

  long getMaxEventId()
  {
    if ( ! isOpen ) { throw new Error( "Program logic is failing" ); }
    if ( massInserting ) { return massInsertMaxEventId; }

    return getMaxIdOfTable( SQLITE_SEQUENCE_SELECT_EVENT );
  }

  long getMaxSiteId()
  {
    if ( ! isOpen ) { throw new Error( "Program logic is failing" ); }
    if ( massInserting ) { return massInsertMaxSiteId; }

    return getMaxIdOfTable( SQLITE_SEQUENCE_SELECT_SITE );
  }

  long getMaxCustomTagNameId()
  {
    if ( ! isOpen ) { throw new Error( "Program logic is failing" ); }
    if ( massInserting ) { return massInsertMaxCustomTagNameId; }

    return getMaxIdOfTable( SQLITE_SEQUENCE_SELECT_CUSTOM_TAG_NAME_ID );
  }

  /**
   * Runs one of the sqlite_sequence queries and returns its single value; any SQLException yields
   * 0, the highest id of a table that has not been given one yet.
   */
  private long getMaxIdOfTable( final String query )
  {
    try
    {
        final Statement stat = con.createStatement();
        final ResultSet res = stat.executeQuery( query );
        res.next();
        final long m = res.getLong( 1 );
        stat.close();
        return m;
    }
    catch ( final SQLException e ) { return 0L; }
  }

  /**
   * Counts every game row, including those with status 1 that stay until compact; during mass
   * insert the in-memory counter answers instead, since it is kept in step by insertGame.
   */
  @Override
  public long getGameCount()
  {
    if ( ! isOpen ) { throw new Error( "Program logic is failing" ); }
    if ( massInserting ) { return massInsertGameCounter; }

    try
    {
        final Statement stat = con.createStatement();
        final ResultSet res = stat.executeQuery( "select count(*) from game;" );
        res.next();
        final long m = res.getLong( 1 );
        stat.close();
        return m;
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }
  }

  /**
   * Counts comment rows over all games, one row per TextComment as insertGame and replaceGame
   * store them.
   */
  long getTextCommentCount()
  {
    if ( ! isOpen ) { throw new Error( "Program logic is failing" ); }

    try
    {
        if ( ! isOpen )
        {
            return 0L;
        }

        final Statement stat = con.createStatement();
        final ResultSet res = stat.executeQuery( "select count(*) from gameTextComment;" );
        res.next();
        final long m = res.getLong( 1 );
        stat.close();
        return m;
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }
  }

  @Override
  public long getPlayerCount()
  {
    try
    {
        final Statement stat = con.createStatement();
        final ResultSet res = stat.executeQuery( "select count(*) from player;" );
        res.next();
        final long m = res.getLong( 1 );
        stat.close();
        return m;
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }
  }

  long getEventCount()
  {
    try
    {
        final Statement stat = con.createStatement();
        final ResultSet res = stat.executeQuery( "select count(*) from event;" );
        res.next();
        final long m = res.getLong( 1 );
        stat.close();
        return m;
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }
  }

  long getSiteCount()
  {
    return getCountRowsOfTable( SELECT_COUNT_SITE );
  }

  /**
   * Runs a "select count(*)" query and returns its value; any failure is turned into an Error
   * carrying only the message.
   */
  private long getCountRowsOfTable( final String sql )
    throws Error
  {
    try
    {
      final Statement stat = con.createStatement();
      final ResultSet res = stat.executeQuery( sql );
      res.next();
      final long m = res.getLong( 1 );
      stat.close();
      return m;
    }
    catch ( final Exception e )
    {
      e.printStackTrace();
      throw new Error( e.getMessage() );
    }
  }

  @Override
  public StandardGameObject getCurrentGame( final boolean ignoreMoveSection )
  {
    int gameIndex = getCurrentGameIndex();
    return getGameSgo(gameIndex, ignoreMoveSection );
  }

  /**
   * Builds a StandardGameObject for gameId = gameIndex + 1 from the game row, separate name
   * lookups for players, site and event, the ordered comments, the start FEN and finally the
   * custom tags, then stores it in the cache slot matching ignoreMoveSection. A hit on the full
   * slot is returned even when only tags were asked for, but the move-less slot is never used here
   * for a full read.
   */
  StandardGameObject getGameSgo( final int gameIndex
                               , final boolean ignoreMoveSection )
  {
    if ( gameIndex == cachedGameIndex )
    {
        return cachedGame;
    }

    List< TextComment > textComments = null;
    String fenStr  = null;

    Statement stat;
    ResultSet res;
    String      whitePlayerName;
    String      blackPlayerName;
    
    String whiteEloStr;
    String blackEloStr;
    Date date;
    Short dateNullIndicator;
    byte result;
    String round;
    byte[] moveBytes;
    int gameId;

    String      eventName;
    String      siteName;

    long updateTime;
    byte status;
    try
    {
      stat = con.createStatement();
      res  = stat.executeQuery( "select whiteId, blackId, whiteElo, blackElo,"
                              + " date, dateNullIndicator, siteId, eventId, result,"
                              + " round, moveBytes, gameId, updateTime, status from game"
                              + " where gameId = " + (gameIndex + 1) + " ;" );
      res.next();

      // Columns stored as NULL read back as 0 through getInt, so the 0 tests below mean the tag
      // was absent when the game was written.
      final long whitePlayerId = res.getInt( 1 );
      final long blackPlayerId = res.getInt( 2 );
      
      // an Elo of -1 means that no Elo is present
      final short whiteElo   = res.getShort( 3 );
      whiteEloStr = (whiteElo == -1) ? null : String.valueOf( whiteElo );
      final short blackElo   = res.getShort( 4 );
      blackEloStr = (blackElo == -1) ? null : String.valueOf( blackElo );

      date             =      res.getDate ( 5 );
      // Boxed Short; the == comparisons further down unbox it, and a stored NULL reads as 0,
      // meaning a complete or absent date.
      dateNullIndicator = res.getShort( 6 );

      final long siteId  = res.getInt( 7 );
      final long eventId = res.getInt( 8 );

      result = res.getByte( 9 );

      round = res.getString( 10 );

      moveBytes     = res.getBytes( 11 );

      gameId = res.getInt( 12 );

      updateTime = res.getLong( 13 );
      status     = res.getByte( 14 );

      if ( whitePlayerId == 0l )
      {
        whitePlayerName = null;
      }
      else
      {
        res = stat.executeQuery( "select playerName from player where playerId = " + whitePlayerId + " limit 1 ;" );
        whitePlayerName = res.getString( 1 );
      }

      if ( blackPlayerId == 0l )
      {
        blackPlayerName = null;
      }
      else
      {
        res = stat.executeQuery( "select playerName from player where playerId = " + blackPlayerId + " limit 1 ;" );
        blackPlayerName = res.getString( 1 );
      }

      // A site or event id with no matching row is shown as "?" instead of leaving the tag out.
      if ( siteId == 0 )
      {
        siteName = null;
      }
      else
      {
        res         = stat.executeQuery( "select siteName from site where siteId = " + siteId + " limit 1 ;" );
        
        if ( res.next() )
        {
          siteName = res.getString( 1 );
        }
        else
        {
          siteName = "?";
        }
      }

      if ( eventId == 0 )
      {
        eventName = null;
      }
      else
      {
        res         = stat.executeQuery( "select eventName from event where eventId = " + eventId + " limit 1 ;" );

        if ( res.next() )
        {
          eventName = res.getString( 1 );
        }
        else
        {
          eventName = "?";
        }
      }

      // sequenceNo was numbered from 1 on insert, so this order restores the comments exactly as
      // they were given; commentType 0 is a move comment and every other value a position comment.
      res = stat.executeQuery( "select textComment, commentType from gameTextComment"
                               + " where gameId = " + gameId + " order by sequenceNo asc ;" );
      while ( res.next() )
      {
        // The list is created only on the first comment row, so a game without comments hands null
        // to setTextComments.
        if ( textComments == null )
        {
          textComments = new ArrayList< TextComment >();
        }
        
        if (  res.getShort( 2 ) == 0 )
        {
         textComments.add( new TextComment( res.getString( 1 )
                                          , TextComment.Type.MoveComment ));
        }
        else
        {
          textComments.add( new TextComment( res.getString( 1 )
                                           , TextComment.Type.PositionComment ));
        }
      }

      res = stat.executeQuery( "select fen from gameSpecialStartPosition where gameId = " + gameId + " ;" );
      if ( res.next() )
      {
        fenStr = res.getString( 1 );
     }

      stat.close();
    }
    catch ( final SQLException e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }

    final StandardGameObject g = new StandardGameObject();

    // Move bytes and comments are only attached to full reads, which is what lets getTag and
    // getGameStatus read cheaply with ignoreMoveSection set.
    if ( ! ignoreMoveSection )
    {
      g.setBytes( moveBytes );
      g.setTextComments( textComments );
    }
    
    if ( fenStr               != null ) { g.setTag(       TagName.FEN, fenStr       ); }

    if ( ignoreMoveSection )
    {
      if ( fenStr != null ) { g.setTag( TagName.FEN, fenStr ); }
    }
    
    // Status 1 marks a game deleted by deleteGame; every other value reads as Normal.
    g.setUpdateTime( updateTime );
    if ( status == 1 )
    {
      g.setStatus( GameStatus.Deleted );
    }
    else
    {
      g.setStatus( GameStatus.Normal );
    }
    if ( whitePlayerName     != null ) { g.setTag( TagName.White           , whitePlayerName      ); }
    if ( blackPlayerName     != null ) { g.setTag( TagName.Black           , blackPlayerName      ); }
    if ( whiteEloStr         != null ) { g.setTag( TagName.WhiteElo        , whiteEloStr          ); }
    if ( blackEloStr         != null ) { g.setTag( TagName.BlackElo        , blackEloStr          ); }
    
    // Dealing with incomplete dates:
    // - If the actual date is unknown:  dateNullIndicator = 3
    // - If just the day of the month is unknown:  dateNullIndicator = 1
    // - If just the day and month are unknown:  dateNullIndicator = 2
    // dateNullIndicator = 0 means that the date, if present, is complete.
    if ( dateNullIndicator == 3 )
    {
      g.setTag( TagName.Date                            , PGN_NULL_DATE          );
    }
    else if ( date != null )
    {
      // Example: a stored date of 1985-03-01 with indicator 1 formats to "1985.03.01" and becomes
      // "1985.03." plus "??" = "1985.03.??"; with indicator 2 a stored 1985-01-01 becomes "1985."
      // plus "??.??".
      String dateStr = dateFormat.format( date );
      // cut last digits to get null chars
      if ( dateNullIndicator == 1 )
      {
        dateStr = dateStr.substring( 0,8 ) + "??";
        g.setTag( TagName.Date                            , dateStr          );
      }
      else if ( dateNullIndicator == 2 )
      {
        dateStr = dateStr.substring( 0,5 ) + "??.??";
        g.setTag( TagName.Date                            , dateStr          );
      }
      else
      {
        g.setTag( TagName.Date                            , dateStr          );
      }
    }
    
    if ( eventName       != null ) { g.setTag( TagName.Event          , eventName       ); }
    if ( siteName        != null ) { g.setTag( TagName.Site           , siteName        ); }

    // Mirrors the codes written by insertGame; code 0, stored for a missing Result tag, sets no
    // tag.
    if ( result                   == 1 ) { g.setTag( TagName.Result  , "1-0"           ); }
    else if ( result              == 2 ) { g.setTag( TagName.Result  , "0-1"           ); }
    else if ( result              == 3 ) { g.setTag( TagName.Result  , "1/2-1/2"       ); }
    else if ( result              == 4 ) { g.setTag( TagName.Result  , "*"             ); }
    if ( round           != null ) { g.setTag( TagName.Round          , round         ); }

    // Now complete with custom tags
    try
    {
      // Custom tags are joined from link row to value to name and set by their plain string names,
      // including Annotator, ECO, Source, SourceDate and EventDate, which the insert paths store
      // here.
      stat = con.createStatement();
      res  = stat.executeQuery( "select ctn.name, ctv.value from gameCustomTag as gct, customTagValue as ctv, customTagName as ctn"
                              + " where gct.gameId = " + gameId + " and gct.customTagValueId = ctv.customTagValueId "
                              + " and ctv.customTagNameId = ctn.customTagNameId  ;" );
      while (res.next())
      {
    	  g.setTag( res.getString( 1 ), res.getString( 2 ) );
      }
      stat.close();
    }
    catch ( final SQLException e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }

    // save cache used game
    if ( ignoreMoveSection )
    {
    	cachedGameWithoutTagsIndex = gameIndex;
        cachedGameWithoutTags      = g;
    }
    else
    {
        cachedGameIndex    = gameIndex;
        cachedGame         = g;
    }
    
    return g;
  }

  @Override
  public void setCurrentGameIndex( final int idx )
  {
    currentGameIndex = idx;
  }

  @Override
  public int getCurrentGameIndex()
  {
    return currentGameIndex;
  }

  @Override
  public String getTag( final TagName tn, final int i )
  {
    if ( cachedGameIndex == i )
    {
        return cachedGame.getTag( tn );
    }
    if ( cachedGameWithoutTagsIndex == i )
    {
        return cachedGameWithoutTags.getTag( tn );
    }
       
    // make sure to also ignore the move section !
    StandardGameObject g = getGameSgo( i, true );
    return g.getTag( tn );
  }

  /**
   * Writes one game row and its dependent rows; ids of -1 become NULL, and the new row's gameId is
   * taken from getMaxGameId after the insert, so side rows must be written after the game row.
   * Outside mass mode the statements are built here, and the method commits once at the end.
   */
  private void insertGame( final long whiteId, final long blackId
                         , final short whiteElo, final short blackElo
                         , String dateStr
                         , final long siteId, final long eventId
                         , String result
                         , final String round
                         , final byte[] gameBytes
                         , final List< TextComment > textComments
                         , final String  fenStr
                         , final Map< String, String > customTags
                         , final String annotator
                         , final String ECO
                         , final String sourceStr
                         , final String sourceDateStr
                         , final String eventDateStr
                         , final byte status )
  {
    // 4 is used as result code for unknown result
    final byte resultByte;
    // Maps the PGN result to the stored code read back by getGameSgo; a null Result is stored as
    // 0, and any string other than the four known ones stops the insert with an Error before
    // anything is written.
    if ( result == null )
    {
      resultByte= 0;
    }
    else if ( result.equals( "1-0" ) )
    {
      resultByte = 1;
    }
    else if ( result.equals( "0-1" ) )
    {
      resultByte = 2;
    }
    else if ( result.equals( "1/2-1/2" ) )
    {
      resultByte = 3;
    }
    else if ( result.equals( "*" ) )
    {
      resultByte = 4;
    }
    else
    {
      throw new Error( "Program logic is failing" );
    }

    try
    {
      final PreparedStatement insertGame;
      final PreparedStatement insertGameTextComment;
      final long updateTime;
      // Mass mode reuses the prepared statements and one update time for the whole batch;
      // otherwise fresh statements are prepared and the current clock is used.
      if ( massInserting )
      {
        insertGame            = this.insertGame;
        insertGameTextComment = this.insertGameTextComment;
        updateTime            = massInsertUpdateTime;
      }
      else
      {
        insertGame            = con.prepareStatement( PREPARED_STMT_INSERT_GAME );
        insertGameTextComment = con.prepareStatement( "insert into gameTextComment (gameId, sequenceNo, textComment, commentType) values (?,?,?,?); " );
        updateTime            = System.currentTimeMillis();
      }

      insertGame.setBytes(                                   1,  gameBytes                            );
      // -1 marks a missing name (addPlayerIfNotFoundAndReturnId gives -1 for null); it is stored
      // as NULL, which later reads see as 0.
      if ( whiteId == -1 ) insertGame.setNull( 2, Types.INTEGER ); else insertGame.setLong (         2,  whiteId                              );
      if ( blackId == -1 ) insertGame.setNull( 3, Types.INTEGER ); else insertGame.setLong (         3,  blackId                              );
      insertGame.setShort(                                   4,    whiteElo                           );
      insertGame.setShort(                                   5,    blackElo                           );

      // several handling steps in case of incomplete date ...
      if ( dateStr == null || dateStr.length() == 0 )
      {
        insertGame.setNull(   6, Types.DATE );
        insertGame.setShort(  7, (short) 0 );
      }
      else
      {
          final int firstQuestionMark = dateStr.indexOf( '?' );

          // 1) full date
          if ( firstQuestionMark == -1 )
          {
              // A complete but invalid date such as "1985.13.40" is stored as no date with
              // indicator 0, so reads give no Date tag at all.
              try { insertGame.setDate( 6, new java.sql.Date( dateFormat.parse( dateStr ).getTime() )); }
              // no valid date, set to null date
              catch ( final ParseException e ) { insertGame.setNull( 6, Types.DATE ); }
              insertGame.setShort(    7, (short) 0 );
          }
          else
          {
              // 2) the year is unknown
              if ( firstQuestionMark <= 3 )
              {
                  insertGame.setNull(   6, Types.DATE );
                  insertGame.setShort(  7, (short) 3 );
              }
              else
              {
                  // 3) only the year is known
                  if ( firstQuestionMark <= 6 )
                  {
                      // Any '?' at positions 4 to 6 counts as "only the year known", so even
                      // "1985.0?.??" keeps just the year.
                      String completeDateStr = dateStr.substring( 0, 5 ) + "01.01" ;
                      try
                      {
                        insertGame.setDate( 6,  new java.sql.Date( dateFormat.parse( completeDateStr ).getTime() ) );
                        insertGame.setShort(  7, (short) 2 );
                      }
                      catch ( final ParseException e )
                      {
                          // A padded date that still fails to parse, e.g. "19x5.??.??", falls back
                          // to no date with indicator 0.
                          insertGame.setNull(   6, Types.DATE );
                          insertGame.setShort(  7, (short) 0 );
                      }
                  }
                  // 4) day is unknown ... add 01 just to make the date valid
                  else
                  {
                      String completeDateStr = dateStr.substring( 0, 8 ) + "01";
                      try
                      {
                        insertGame.setDate( 6, new java.sql.Date( dateFormat.parse( completeDateStr ).getTime() ));
                        insertGame.setShort(  7, (short) 1 );
                      }
                      catch ( final ParseException e )
                      {
                          insertGame.setNull(   6, Types.DATE );
                          insertGame.setShort(  7, (short) 0 );
                      }
                  }
              }
          }
      }

      if ( siteId                   == -1 ) insertGame.setNull( 8, Types.INTEGER ); else insertGame.setLong(         8,  siteId   );
      if ( eventId                  == -1 ) insertGame.setNull( 9, Types.INTEGER ); else insertGame.setLong(         9,  eventId  );
      insertGame.setByte(                                   10,   resultByte                         );
      insertGame.setString(                                 11,   round                              );
      insertGame.setLong(                                   12,   updateTime                         );
      insertGame.setByte(                                   13,   status                             );
      insertGame.executeUpdate();

      // counts inserted games for the commit frequency during mass insert
      massInsertedGameCount++;

      // These counters are bumped on every insert but only consulted while massInserting, and
      // prepareForMassGameInsert reloads them from the database, so increments made outside that
      // mode have no effect.
      massInsertGameCounter++;
      massInsertMaxGameId++;

      // Must follow the counter increment: in mass mode getMaxGameId returns the counter,
      // otherwise sqlite_sequence, and both now equal the gameId just assigned.
      insertGameTextComment.setLong( 1, getMaxGameId() );
      int sequenceNo = 0;
      // Comments are numbered 1, 2, 3 in list order, the order getGameSgo reads them back in.
      for ( final TextComment s : textComments )
      {
          sequenceNo++;
          insertGameTextComment.setInt(    2, sequenceNo     );
          insertGameTextComment.setString( 3, s.getText()    );
          // PositionComment is stored as 1 and every other type as 0, the mapping the read paths
          // reverse.
          insertGameTextComment.setShort(  4, (s.getType()
                                            == TextComment.Type.PositionComment ?  
                                            (short) 1 : (short) 0 ));
          insertGameTextComment.executeUpdate();
      }

      if ( fenStr != null )
      {
          final PreparedStatement insertGameSpecialStartPosition;
          if ( massInserting )
          {
            insertGameSpecialStartPosition = this.insertGameSpecialStartPosition;
          }
          else
          {
            insertGameSpecialStartPosition
                = con.prepareStatement( "insert into gameSpecialStartPosition (gameId, fen) values (?,?); " );
          }
          insertGameSpecialStartPosition.setLong(   1, getMaxGameId() );
          insertGameSpecialStartPosition.setString( 2, fenStr     );
          insertGameSpecialStartPosition.executeUpdate();
          if ( ! massInserting ) { insertGameSpecialStartPosition.close(); }
      }
      
      // The game's custom tag map goes first, then the five named tags that have no column of
      // their own are stored as Text custom tags under their PGN names.
      insertAllCustomTags( customTags, getMaxGameId() );
      if ( annotator != null ) insertCustomTag( getMaxGameId(), "Annotator", annotator, Affinity.Text );
      if ( ECO != null ) insertCustomTag( getMaxGameId(), "ECO", ECO, Affinity.Text );
      if ( sourceStr != null ) insertCustomTag( getMaxGameId(), "Source", sourceStr, Affinity.Text );
      if ( sourceDateStr != null ) insertCustomTag( getMaxGameId(), "SourceDate", sourceDateStr, Affinity.Text );
      if ( eventDateStr != null ) insertCustomTag( getMaxGameId(), "EventDate", eventDateStr, Affinity.Text );
      
      // mass insert mode manages commits explicitly
      if ( ! massInserting ) { insertGame.close(); insertGameTextComment.close(); con.commit(); }
    }
    catch ( final SQLException e )
    {
        e.printStackTrace();
        throw new Error( e );
    }
  }

  /**
   * Stores every entry of the map as a custom tag of the game; PlyCount, WhiteFideId and
   * BlackFideId are stored as integers, so a non-integer value for one of them ends in an Error
   * from the value lookup. A null map stores nothing.
   */
  private void insertAllCustomTags( final Map< String, String > customTags, final long gameId )
  {
    if ( customTags != null )
    {
      for( Map.Entry<String, String > entry : customTags.entrySet() )
      {
        final String key = entry.getKey();
        final Affinity affinity;
        if ( key.equals( "PlyCount" ) || key.equals( "WhiteFideId" ) || key.equals( "BlackFideId" ) )
        {
          affinity = Affinity.Numeric;
        }
        else
        {
          affinity = Affinity.Text;
        }
        insertCustomTag( gameId, key, entry.getValue(), affinity );
      }
    }
  }

  /**
   * Finds or creates the tag name row, then the value row under that name, then links it to the
   * game. Outside mass mode Text values have their quotes doubled here because the non-mass paths
   * splice them into SQL text, e.g. O'Kelly becomes O''Kelly; in mass mode the value is bound
   * unchanged.
   */
  private void insertCustomTag( final long gameId, final String key, final String value
                              , final Affinity affinity )
  {
    final long tagNameId  = addCustomTagNameIfNotFoundAndReturnId( key );
    final long tagValueId
      = addCustomTagValueIfNotFoundAndReturnId( tagNameId, ( affinity == Affinity.Text && ! massInserting ) ? value.replace( "'", "''" ) : value
                                              , affinity );
    insertGameCustomTag( gameId, tagValueId );
  }

  private void insertGameCustomTag( final long gameId, final long tagValueId )
  {
    try
    {
      if ( massInserting )
      {
        insertGameCustomTag.setLong( 1, gameId );
        insertGameCustomTag.setLong( 2, tagValueId );
        insertGameCustomTag.executeUpdate();
      }
      else
      {
        final Statement stat = con.createStatement();
        stat.executeUpdate( "insert into gameCustomTag (gameId, customTagValueId) values (" + gameId + ", " + tagValueId + ");" );
        stat.close();
      }
    }
    catch ( final SQLException e )
    {
      e.printStackTrace();
      throw new Error( e );
    }
  }

  /**
   * Returns the id of an existing (name id, value) row or inserts one and takes the highest
   * customTagValue id, which is the new row's id because ids come from the AUTOINCREMENT sequence
   * or its mass-mode counter.
   */
  private long addCustomTagValueIfNotFoundAndReturnId( final long tagNameId, final String value, final Affinity affinity )
  {
    long id = getCustomTagValueId( tagNameId, value, affinity );
    if ( id == -1 )
    {
      addCustomTagValue( tagNameId, value, affinity );
      id = getMaxCustomTagValueId();
    }
    return id;
  }

  /**
   * Text values go in as strings and every other affinity as a parsed int; in mass mode the
   * counter is advanced so getMaxCustomTagValueId names the new row. Example of the built text:
   * name id 5 with Text value abc gives "insert into customTagValue (customTagNameId, value)
   * values (5, 'abc');".
   */
  private void addCustomTagValue( final long tagNameId, final String value, final Affinity affinity )
  {
    try
    {
      if ( massInserting )
      {
        insertCustomTagValue.setLong( 1, tagNameId );
        if ( affinity == Affinity.Text )
        {
          insertCustomTagValue.setString( 2, value );
        }
        else
        {
          insertCustomTagValue.setInt( 2, Integer.parseInt( value ) );
        }
        insertCustomTagValue.executeUpdate();

        massInsertMaxCustomTagValueId++;
      }
      else
      {
        final Statement stat = con.createStatement();
        ourStringBuilder.delete(0, ourStringBuilder.length());
        ourStringBuilder.append( "insert into customTagValue (customTagNameId, value) values (" ).append( tagNameId ).append( ", " );
        if ( affinity == Affinity.Text )
        {
          ourStringBuilder.append( "'" );
          ourStringBuilder.append( value );
        }
        else
        {
          ourStringBuilder.append( Integer.parseInt( value ) );
        }
        if (affinity == Affinity.Text)
        {
          ourStringBuilder.append("'");
        }
        ourStringBuilder.append( ");" );
        stat.executeUpdate( ourStringBuilder.toString() );
        stat.close();
      }
    }
    catch ( final SQLException e ) { e.printStackTrace(); throw new Error( e ); }
  }

  /**
   * Returns the customTagValueId for the pair, or -1 when none exists; the value is bound or
   * written in the same form (string or int) in which addCustomTagValue stores it, so that a
   * stored value is found again. Any failure, including a non-integer Numeric value, becomes an
   * Error.
   */
  long getCustomTagValueId( final long tagNameId, final String value, final Affinity affinity )
  {
    int id;

    try
    {
      id = -1;
      if ( massInserting )
      {
        getCustomTagValueIdStmt.setLong( 1, tagNameId );
        if ( affinity == Affinity.Text )
        {
          getCustomTagValueIdStmt.setString( 2, value );
        }
        else
        {
          getCustomTagValueIdStmt.setInt( 2, Integer.parseInt( value ) );
        }

        final ResultSet res = getCustomTagValueIdStmt.executeQuery();
        if (res.next())
        {
          id = res.getInt( 1 );
        }
      }
      else
      {
        final Statement stat = con.createStatement();
        ourStringBuilder.delete(0, ourStringBuilder.length());
        // Example: name id 5 with Text value abc builds "select customTagValueId from
        // customTagValue where customTagNameId = 5 and value =  'abc' limit 1 ;".
        ourStringBuilder.append( "select customTagValueId from customTagValue where customTagNameId = " ).append( tagNameId ).append( " and value =  " );
        if ( affinity == Affinity.Text )
        {
          ourStringBuilder.append( "'" );
          ourStringBuilder.append( value );
        }
        else
        {
          ourStringBuilder.append( Integer.parseInt( value ) );
        }
        if ( affinity == Affinity.Text )
        {
          ourStringBuilder.append( "'" );
        }
        ourStringBuilder.append( " limit 1 ;" );
        final ResultSet res = stat.executeQuery(ourStringBuilder.toString());
        if (res.next())
        {
          id = res.getInt( 1 );
        }
        stat.close();
      }
    }
    catch ( final Exception e )
    {
      e.printStackTrace();
      throw new Error( e.getMessage() );
    }

    return id;
  }

  /**
   * Same counter or sequence rule as getMaxGameId, for custom tag values.
   */
  long getMaxCustomTagValueId()
  {
    if ( ! isOpen ) { throw new Error( "Program logic is failing" ); }
    if ( massInserting ) { return massInsertMaxCustomTagValueId; }

    return getMaxIdOfTable( SQLITE_SEQUENCE_SELECT_CUSTOM_TAG_VALUE_ID );
  }

  /**
   * Returns -1 for a null name, which insertGame turns into NULL; otherwise an existing id, or the
   * id of a newly inserted row read back as the highest site id.
   */
  private long addSiteIfNotFoundAndReturnId(String siteName)
  {
    if ( siteName == null )
    {
      return -1;
    }
    final long siteId = getSiteId( siteName );
    if ( siteId == -1 )
    {
      addSite( siteName );
      return getMaxSiteId();
    }
    else
    {
      return siteId;
    }
 }

  /**
   * Mass mode binds the name and advances the site counter; otherwise the name is logged and its
   * quotes doubled before it is written into the SQL text.
   */
  private void addSite(String siteName)
  {
          try
          {
              if ( massInserting )
            {
              insertSite.setString( 1, siteName );
              insertSite.executeUpdate();

              massInsertMaxSiteId++;
            }
            else
            {
              final Statement stat = con.createStatement();
              RuntimeLogger.log( 6, siteName );
                       siteName = siteName.replace( "'", "''" );

              stat.executeUpdate( "insert into site (siteName) values ('" + siteName + "');" );
              stat.close();
          }
          }
          catch ( final SQLException e )
          {
              e.printStackTrace();
              throw new Error( e );
          }
  }

  /**
   * Same lookup-or-insert pattern as for sites, without a null check, so a null name fails inside
   * the lookup.
   */
  private long addCustomTagNameIfNotFoundAndReturnId( final String name )
  {
    long id = getCustomTagNameId( name );
    if ( id == -1 )
    {
      addCustomTagName( name );
      id = getMaxCustomTagNameId();
    }
    return id;
  }

  /**
   * Quotes are doubled only on the non-mass path, where the name becomes part of the SQL text.
   */
  private void addCustomTagName( final String customTagName )
  {
    try
    {
      if ( massInserting )
      {
        insertCustomTagName.setString( 1, customTagName );
        insertCustomTagName.executeUpdate();
        massInsertMaxCustomTagNameId++;
      }
      else
      {
        final Statement stat = con.createStatement();
        RuntimeLogger.log( 6, customTagName );
        stat.executeUpdate( "insert into customTagName (name) values ('" + customTagName.replace( "'", "''" ) + "');" );
        stat.close();
      }
    }
    catch ( final SQLException e )
    {
      e.printStackTrace();
      throw new Error( e );
    }
  }

  /**
   * Same lookup-or-insert pattern as sites: null gives -1, stored as NULL by insertGame.
   */
  private long addPlayerIfNotFoundAndReturnId(String playerName)
  {
    if ( playerName == null )
    {
      return -1;
    }

    final long playerId = getPlayerId( playerName );

    if ( playerId == -1 )
    {
      addPlayer( playerName );
      return getMaxPlayerId();
    }
    else
    {
      return playerId;
    }
  }

  /**
   * Mass mode binds the name and advances the player counter that getMaxPlayerId returns;
   * otherwise quotes are doubled for the SQL text.
   */
  private void addPlayer(String playerName)
  {
    try
    {
      if ( massInserting )
      {
        insertPlayer.setString( 1, playerName );
        insertPlayer.executeUpdate();

        massInsertMaxPlayerId++;
      }
      else
      {
        final Statement stat = con.createStatement();
        RuntimeLogger.log( 6, playerName );
                 playerName = playerName.replace( "'", "''" );

        stat.executeUpdate( "insert into player (playerName) values ('" + playerName + "');" );
        stat.close();
      }
    }
    catch ( final SQLException e )
    {
        e.printStackTrace();
        throw new Error( e );
    }
  }

  /**
   * Returns the playerId for an exact name or -1 when none exists. "indexed by" makes SQLite use
   * the unique name index and fail the statement if that index is absent; failures become an
   * Error.
   */
  private long getPlayerId( String playerName )
  {
    int    playerId;
    try
    {
      playerId = -1;

    if ( massInserting )
    {
          getPlayerIdStmt.setString( 1, playerName );

        ResultSet res = getPlayerIdStmt.executeQuery();
        if ( res.next() )
        {
          playerId = res.getInt( 1 );
        }
    }
    else
    {
      playerName = playerName.replace( "'", "''" );

        final Statement stat = con.createStatement();

        ResultSet res = stat.executeQuery( "select playerId from player indexed by idx_player_name where playerName = "
                                         + " '" + playerName + "' limit 1 ;" );
        if ( res.next() )
        {
          playerId = res.getInt( 1 );
        }

        stat.close();
    }
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }

    return playerId;
  }

  /**
   * Same lookup-or-insert pattern as sites and players, for events.
   */
  private long addEventIfNotFoundAndReturnId(String eventName)
  {
    if ( eventName == null )
    {
      return -1;
    }

    final long eventId = getEventId( eventName );

    if ( eventId == -1 )
    {
      addEvent( eventName );
      return getMaxEventId();
    }
    else
    {
      return eventId;
    }
  }

  /**
   * Mass mode binds the name and advances the event counter; otherwise quotes are doubled for the
   * SQL text.
   */
  private void addEvent(String eventName)
  {
          try
          {
              if ( massInserting )
            {
              insertEvent.setString( 1, eventName );
              insertEvent.executeUpdate();

              massInsertMaxEventId++;
            }
            else
            {
              final Statement stat = con.createStatement();
              RuntimeLogger.log( 6, eventName );
                       eventName = eventName.replace( "'", "''" );

              stat.executeUpdate( "insert into event (eventName) values ('" + eventName + "');" );
              stat.close();
            }

          }
          catch ( final SQLException e )
          {
            e.printStackTrace();
            throw new Error( e );
          }
  }

  /**
   * Returns the eventId for an exact name or -1; the non-mass path doubles quotes and forces the
   * unique name index.
   */
  long getEventId(String eventName)
  {
    int    eventId;
    try
    {
        eventId             = -1;

    if ( massInserting )
    {
          getEventIdStmt.setString( 1, eventName );

        ResultSet res = getEventIdStmt.executeQuery();
        if ( res.next() )
        {
          eventId             = res.getInt( 1 );
        }
    }
    else
    {
      eventName = eventName.replace( "'", "''" );

        final Statement stat = con.createStatement();
        ResultSet res = stat.executeQuery( "select eventId from event indexed by idx_event_name where eventName = "
                                         + " '" + eventName + "' limit 1 ;" );
        if ( res.next() )
        {
          eventId             = res.getInt( 1 );
        }
        stat.close();
    }
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }

    return eventId;
  }

  /**
   * Returns the siteId for an exact name or -1; the non-mass path doubles quotes and forces the
   * unique name index.
   */
  long getSiteId(String siteName)
  {
    int siteId;
    try
    {
        siteId             = -1;

    if ( massInserting )
    {
          getSiteIdStmt.setString( 1, siteName );

        ResultSet res = getSiteIdStmt.executeQuery();
        if ( res.next() ) { siteId = res.getInt( 1 ); }
    }
    else
    {
      siteName = siteName.replace( "'", "''" );

        final Statement stat = con.createStatement();
        ResultSet res = stat.executeQuery( "select siteId from site indexed by idx_site_name where siteName = "
                                         + " '" + siteName + "' limit 1 ;" );
        if ( res.next() ) { siteId = res.getInt( 1 ); }

        stat.close();
    }
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e.getMessage() );
    }

    return siteId;
  }

  /**
   * Returns the customTagNameId for an exact name or -1; the non-mass path doubles quotes inside
   * the SQL text.
   */
  long getCustomTagNameId( final String name )
  {
    int id;
    try
    {
      id = -1;

      if ( massInserting )
      {
        getCustomTagNameIdStmt.setString( 1, name );

        final ResultSet res = getCustomTagNameIdStmt.executeQuery();
        if ( res.next() ) { id = res.getInt( 1 ); }
      }

      else
      {
        final Statement stat = con.createStatement();
        final ResultSet res = stat.executeQuery( "select customTagNameId from customTagName where name = "
                                               + " '" + name.replace( "'", "''" ) + "' limit 1 ;" );
        if ( res.next() ) { id = res.getInt( 1 ); }

        stat.close();
      }
    }
    catch ( final Exception e )
    {
      e.printStackTrace();
      throw new Error( e.getMessage() );
    }

    return id;
  }

  /**
   * Rewrites a stored game in place under the same gameId: drops the position index and both cache
   * slots, rewrites custom tags, builds one UPDATE whose SET list names only the tags present
   * (result, siteId and moveBytes are always set), replaces the comments, adjusts bookmark tracks
   * and commits once at the end. Failures before that commit leave the earlier writes uncommitted.
   */
  @Override
  public void replaceGame( final int gameIndex
                         , final StandardGameObject game
                         , final List< BookmarkChangeDescription > bookmarkChanges )
    throws SQLException
  {
      positionSearchIndexIsOutOfDate();
      if ( gameIndex == cachedGameIndex )
      {
          cachedGameIndex = -1;
      }
      if ( gameIndex == cachedGameWithoutTagsIndex )
      {
          cachedGameWithoutTagsIndex = -1;
      }
      int gameId = gameIndex + 1;

      // all real changes to game tags will be done by one update
      // using this StringBuilder
      PreparedStatement prep;
      StringBuilder sb = new StringBuilder(" update game set ");

      // All custom tag links are removed first, so tags missing from the new game disappear; the
      // value and name rows stay and are reused.
      deleteGameCustomTags( gameId );

      Map<String, String> customTags = game.getCustomTags();
      insertAllCustomTags( customTags, gameId );

      String tmp;

      // custom tags

      tmp = game.getTag( TagName.Annotator );
      if ( tmp != null )
      {
        insertCustomTag( gameId, "Annotator", tmp, Affinity.Text );
      }

      // game tags

      // Black
      tmp = game.getTag( TagName.Black );
      if ( tmp != null )
      {
        final long n = addPlayerIfNotFoundAndReturnId( tmp );

        sb.append( " blackId = " );
        if ( n == -1 )
        {
          sb.append("null");
        }
        else
        {
          sb.append(n);
        }
        sb.append(",");
      }

      // Date
      tmp = game.getTag(TagName.Date);
      // The date is written as the epoch milliseconds of the parsed local date, using the same
      // padding and indicator rules as insertGame; e.g. "1985.03.??" is parsed as "1985.03.01" and
      // stores indicator 1.
      if ( tmp != null )
      {
          long n;
          short dateNullIndicator = 0;

          sb.append(" date = ");

          final int firstQuestionMark = tmp.indexOf( '?' );
          if ( firstQuestionMark == -1 )
          {
              try
              {
                  n = dateFormat.parse(tmp).getTime();
                  sb.append(n);
              }
              // no valid date, set to null date
              catch ( final ParseException e ) { sb.append("NULL"); }
          }
          else
          {
              // the year is unknown
              if ( firstQuestionMark <= 3 )
              {
                  sb.append("NULL");
                  dateNullIndicator = 3;
              }
              else
              {
                  // only the year is known
                  if ( firstQuestionMark <= 6 )
                  {
                      tmp = tmp.substring( 0, 5 ) + "01.01" ;
                      try
                      {
                          n = dateFormat.parse(tmp).getTime();
                          sb.append(n);
                          dateNullIndicator = 2;
                      }
                      catch ( final ParseException e )
                      {
                          sb.append("NULL");
                      }
                  }
                  // day is unknown ... add 01 just to make the date valid
                  else
                  {
                      tmp = tmp.substring( 0, 8 ) + "01";
                      try
                      {
                          n = dateFormat.parse(tmp).getTime();
                          sb.append(n);
                          dateNullIndicator = 1;
                      }
                      catch ( final ParseException e )
                      {
                          sb.append("NULL");
                      }
                  }
              }
          }
          sb.append( "," );

          sb.append(" dateNullIndicator = ");
          sb.append(dateNullIndicator);
          sb.append(",");
       }
      // BlackElo
      tmp = game.getTag(TagName.BlackElo);
      if ( tmp != null )
      {
          // "?" and "" mean no Elo, stored as -1 as addGame does
          if ( tmp.equals( "?" ) || tmp.length() == 0 ) { tmp = "-1"; }
          // validates the value
          Short.parseShort(tmp);
          sb.append( " blackElo = " );
          sb.append(tmp);
          sb.append(",");
      }

      // ECO - from custom tags
      tmp = game.getTag( TagName.ECO );
      if ( tmp != null )
      {
        insertCustomTag( gameId, "ECO", tmp, Affinity.Text );
      }

      // Event
      tmp = game.getTag(TagName.Event);
      if ( tmp != null )
      {
        final long n = addEventIfNotFoundAndReturnId( tmp );

        sb.append(" eventId = ");
        if ( n == -1 )
        {
          sb.append("null");
        }
        else
        {
          sb.append(n);
        }
        sb.append(",");
      }

      // EventDate - from custom tags
      tmp = game.getTag( TagName.EventDate );
      if ( tmp != null )
      {
        insertCustomTag( gameId, "EventDate", tmp, Affinity.Text );
      }

      // 0 used to signal unset
      // Result
      tmp = game.getTag( TagName.Result );
      // A missing Result tag is written as 0, so replacing with a game that has no Result clears
      // the stored one.
      byte b;
      if ( tmp == null )
      {
        b = 0;
      }
      else if ( tmp.equals("1-0") )
      {
        b = 1;
      }
      else if ( tmp.equals("0-1") )
      {
        b = 2;
      }
      else if ( tmp.equals("1/2-1/2") )
      {
        b = 3;
      }
      else if ( tmp.equals("*") )
      {
        b = 4;
      }
      else
      {
        throw new SQLException( "Invalid result value passed to replaceGame()" );
      }

      sb.append( " result = " );
      sb.append(b);
      sb.append(",");

      // Round
      tmp = game.getTag(TagName.Round);
      final String roundValue = tmp;
      if ( tmp != null )
      {
          // The round is bound as a parameter, so its quotes need no doubling; it must stay the
          // first '?' because the binding below gives it index 1 and moveBytes the next one.
          sb.append(" round = ?,");

      }
      // Site
      tmp = game.getTag( TagName.Site );
      final long n;
      // A missing, empty or "?" Site is written as -1, so the site column is always overwritten.
      if ( tmp != null && ! tmp.equals("?") && tmp.length() != 0 )
      {
        n = addSiteIfNotFoundAndReturnId( tmp );
      }
      else
      {
        n = -1;
      }
      sb.append(" siteId = ");
      sb.append(n);
      sb.append(",");

      // Source - from custom tags
      tmp = game.getTag( TagName.Source );
      if ( tmp != null )
      {
        insertCustomTag( gameId, "Source", tmp, Affinity.Text );
      }

      // SourceDate - from custom tags
      tmp = game.getTag( TagName.SourceDate );
      if ( tmp != null )
      {
        insertCustomTag( gameId, "SourceDate", tmp, Affinity.Text );
      }

      // White
      tmp = game.getTag( TagName.White );
      if ( tmp != null )
      {
        final long m = addPlayerIfNotFoundAndReturnId( tmp );

        sb.append(" whiteId = ");
        if ( m == -1 )
        {
          sb.append("null");
        }
        else
        {
          sb.append(m);
        }
        sb.append(",");
      }

      // WhiteElo
      tmp = game.getTag(TagName.WhiteElo);
      if ( tmp != null )
      {
          // "?" and "" mean no Elo, stored as -1 as addGame does
          if ( tmp.equals( "?" ) || tmp.length() == 0 ) { tmp = "-1"; }
          // validates the value
          Short.parseShort(tmp);
          sb.append(" whiteElo = ");
          sb.append(tmp);
          sb.append(",");
      }

      sb.append(" moveBytes = ? ");
      sb.append(" where gameId = " + gameId + " ;" );

      final byte[] gameBytes              = game.getBytes();

      List< TextComment > textComments    = game.getTextComments();

      con.setAutoCommit(false);
      prep = con.prepareStatement( sb.toString() );
      int paramIndex = 1;
      // Parameter numbers follow the order the '?' marks were appended: round (when present)
      // first, moveBytes last.
      if ( roundValue != null )
      {
        prep.setString( paramIndex++, roundValue );
      }
      prep.setBytes( paramIndex, gameBytes );

      RuntimeLogger.log( 6, "replacing game # " + sb );

      prep.executeUpdate();
      prep.close();

      // update comments
      prep = con.prepareStatement( "delete from gameTextComment where gameId = " + gameId + ";" );
      prep.executeUpdate();
      prep.close();

      prep = con.prepareStatement( "insert into gameTextComment (gameId, sequenceNo, textComment, commentType) values (?,?,?,?); " );
      prep.setLong( 1, gameId );
      int sequenceNo = 0;
      
      // insert the new comments
      for ( final TextComment s : textComments )
      {
          sequenceNo++;
          prep.setInt(    2, sequenceNo     );
          prep.setString( 3, s.getText()    );
          prep.setShort(  4, ( s.getType()
                               == TextComment.Type.PositionComment ?
                               (short) 1 : (short) 0 ));
          prep.executeUpdate();
      }

      // change key in bookmarks table
      if ( bookmarkChanges != null && bookmarkChanges.size() > 0 )
      {
        prep.close();
        prep = con.prepareStatement( "update bookmarks set gameTrack = ? where rowid = ? ; " );

        for ( final BookmarkChangeDescription change : bookmarkChanges )
        {
          final int id = change.getBookmarkId();
          RuntimeLogger.log( 6, "updating bookmark # " + id );
          prep.setString( 1, change.getGameTrack() );
          prep.setInt(    2, id );
          prep.executeUpdate();
        }
      }

      prep.close();
      con.commit();
  }

  /**
   * Removes only the links from this game to tag values; the shared value and name rows remain.
   */
  private void deleteGameCustomTags( final int gameId )
    throws SQLException
  {
    final PreparedStatement prep = con.prepareStatement( "delete from gameCustomTag where gameId = " + gameId + " ;" );
    prep.executeUpdate();
    prep.close();
  }

  /**
   * Marks the game deleted by setting status 1 and commits at once; the row, its index and its
   * side rows stay until compact removes them.
   */
  @Override
  public void deleteGame( final int gameIndex )
  {
    if ( gameIndex == cachedGameIndex )
    {
        cachedGameIndex = -1;
    }
    if ( gameIndex == cachedGameWithoutTagsIndex )
    {
        cachedGameWithoutTagsIndex = -1;
    }

    try
    {
        con.setAutoCommit(false);
        final Statement stat = con.createStatement();
      
        RuntimeLogger.log( 6, "deleting game # " + gameIndex );

        stat.executeUpdate( "update game set status = 1 where gameId = " + (gameIndex + 1) + " ;" );

        con.commit();
        stat.close();
    }
    catch ( final SQLException e )
    {
        e.printStackTrace();
        throw new Error( e );
    }
  }

  /**
   * Sets status back to 0 and commits; this only works until compact has removed the game.
   */
  @Override
  public void unDeleteGame( final int gameIndex )
  {
    if ( gameIndex == cachedGameIndex )
    {
        cachedGameIndex = -1;
    }
    if ( gameIndex == cachedGameWithoutTagsIndex )
    {
        cachedGameWithoutTagsIndex = -1;
    }

    try
    {
        con.setAutoCommit(false);
        final Statement stat = con.createStatement();
      
        RuntimeLogger.log( 6, "un-deleting game # " + gameIndex );

        stat.executeUpdate( "update game set status = 0 where gameId = " + (gameIndex + 1) + " ;" );

        con.commit();
            stat.close();
    }
    catch ( final SQLException e )
    {
        e.printStackTrace();
        throw new Error( e );
    }
  }

  /**
   * Bookmarking needs at least one stored game, counting those marked deleted.
   */
  @Override
  public boolean canBookmarkCurrentPosition()
  {
    return getGameCount() > 0L;
  }

  @Override
  public void bookmark( final int gameIndex, final String gameTrack, final boolean bookmark )
  {
      bookmark( gameIndex, gameTrack, bookmark, "" );
  }

  /**
   * Adds or removes the bookmark for the pair of zero-based game index and track.
   */
  @Override
  public void bookmark( final int currentGameIndex, final String gameTrack
                      , final boolean bookmark, final String description )
  {
      if ( bookmark )
      {
          addBookmark( currentGameIndex, gameTrack, description, false );
      }
      else
      {
          removeBookmark( currentGameIndex, gameTrack );
      }
  }

  /**
   * Finds the bookmark's rowid, deletes it, then shifts every later rowid down by one so rowids
   * stay 1 to count, which index-based bookmark access needs. Example: rowids 1, 2, 3 with 2
   * removed leave 1 and 2. A missing bookmark ends in an Error, as every failure here does.
   */
  private void removeBookmark( int currentGameIndex, String gameTrack )
  {
      try
      {
          final PreparedStatement sel = con.prepareStatement( "select rowid from bookmarks where gameId  = ? and gameTrack = ? ; " );
          sel.setInt( 1, currentGameIndex );
          sel.setString( 2, gameTrack );
          ResultSet r = sel.executeQuery();
          r.next();
          int rowid = r.getInt( 1 );
          sel.close();
          final PreparedStatement del = con.prepareStatement( "delete from bookmarks where gameId  = ? and gameTrack = ? ; " );
          del.setInt( 1, currentGameIndex );
          del.setString( 2, gameTrack );
          del.executeUpdate();
          del.close();
          final Statement stat = con.createStatement();
          stat.executeUpdate( "update bookmarks set rowid = rowid - 1  where rowid > " + rowid + "; " );
          stat.close();
          con.commit();
      }
      catch ( final Exception e )
      {
          throw new Error( e.getMessage() );
      }
  }

  /**
   * Inserts a bookmark row and commits; the first failure is taken as a missing table, which is
   * created before one retry, and a failure on the retry becomes an Error. A duplicate (game,
   * track) pair breaks the unique index, the table creation then fails too, and the call ends in
   * an Error.
   */
  private void addBookmark( final int currentGameIndex, final String gameTrack
                          , final String description, final boolean isRetry )
  {
      try
      {
          final PreparedStatement stat = con.prepareStatement(
                  "insert into bookmarks (gameId, gameTrack, description) values ( ? , ? , ? ) ; " );
          stat.setInt( 1, currentGameIndex );
          stat.setString( 2, gameTrack );
          stat.setString( 3, description == null ? "" : description );
          stat.executeUpdate();
          stat.close();
          con.commit();
      }
      catch ( final Exception e )
      {
        if ( isRetry )
        {
          throw new Error( e.getMessage() );
        }
        else
        {
          try
          {
                  createBookmarkTable();
                addBookmark( currentGameIndex, gameTrack, description, true );
            }
            catch ( final Throwable e1 )
            {
                e1.printStackTrace();
                throw new Error( e.getMessage() );
           }
        }
      }
  }

  /**
   * Bookmarks store zero-based game indexes in gameId; nothing is committed here, the caller's
   * next commit covers it.
   */
  private void createBookmarkTable() throws SQLException
  {
    final Statement stat = con.createStatement();

    stat.executeUpdate( "create table bookmarks(gameId INT, gameTrack TEXT, description TEXT);"  );
    stat.executeUpdate( "create unique index i_bookmarks on bookmarks(gameId, gameTrack)"  );
  }
  
  @Override
  public boolean isPositionBookmarked( final int gameIndex, final String gameTrack )
  {
      try
      {
          final PreparedStatement stat = con.prepareStatement( " select 1 from bookmarks where gameId = ? and gameTrack = ? ;" );
          stat.setInt( 1, gameIndex );
          stat.setString( 2, gameTrack );
          final ResultSet r = stat.executeQuery();
          boolean res = r.next();
          stat.close();
          return res;
      }
      catch ( final Exception e ) { return false; }
  }

  @Override
  public int getIndexInBookmarks( final int gameIndex, final String gameTrack )
  {
      try
      {
          final PreparedStatement stat = con.prepareStatement( " select rowid from bookmarks where gameId = ? and gameTrack = ? ;" );
          stat.setInt( 1, gameIndex );
          stat.setString( 2, gameTrack );
          final ResultSet r = stat.executeQuery();

          int res;
          if ( r.next() )
          {
              res = r.getInt( 1 ) - 1;
          }
          else
          {
              res = -1;
          }
          stat.close();
          return res;
      }
      catch ( final Exception e ) { return -1; }
  }

  @Override
  public int getBookmarkedPositionCount()
  {
      try
      {
          final Statement stat = con.createStatement();
          final ResultSet r = stat.executeQuery( "select count(*) from bookmarks; " );
          r.next();
          int res=  r.getInt( 1 );
          stat.close();
          return res;
      }
      catch ( final Exception e ) { return 0; }
  }

  @Override
  public GameIndexAndTrack getBookmarkedPositionIndexes( final int i )
  {
    try
    {
        final Statement stat = con.createStatement();
        final int rowid = i + 1;
        final ResultSet r = stat.executeQuery( "select gameId, gameTrack from bookmarks where rowid = " + rowid + " ; " );
        r.next();
        final int gameIndex = r.getInt( 1 );
        final String gameTrack = r.getString( 2 );
        stat.close();
        return new GameIndexAndTrack( gameIndex, gameTrack );
    }
    catch ( final Exception e ) { throw new Error( e.getMessage() ); }
  }

  /**
   * Returns the tracks bookmarked for one game in rowid order; if the query fails the table is
   * created once and queried again, which then yields an empty list.
   */
  private List< String > getBookmarkGameTracks( final int gameIndex, final boolean isRetry )
  {
    final List< String > result = new ArrayList< String >();

    try
    {
        final Statement stat = con.createStatement();
        final ResultSet r = stat.executeQuery( "select gameTrack from bookmarks where gameId = " + gameIndex 
                                               + " order by rowid asc; " );
        while ( r.next() )
        {
          result.add( r.getString( 1 ) );
        }

        stat.close();
        return result;
    }
    catch ( final Exception e )
    {
      if ( isRetry )
      {
        throw new Error( e.getMessage() );
      }
      else
      {
        try
        {
            createBookmarkTable();
          return getBookmarkGameTracks( gameIndex, true );
        }
        catch ( final Throwable e1 )
        {
            e1.printStackTrace();
            throw new Error( e.getMessage() );
        }
      }
    }
  }

  @Override
  public List< String > getBookmarkGameTracks( final int gameIndex )
  {
      return getBookmarkGameTracks( gameIndex, false );
  }

  @Override
  public void setBookmarkDescription( final int i, final String description )
  {
     try
     {
         final Statement stat = con.createStatement();
         final int rowid = i + 1;
         stat.executeUpdate( "update bookmarks set description = '"
                             + ( description == null ? null : description.replace( "'", "''" ) )
                             + "' where rowid = " + rowid + "; " );
         stat.close();
         con.commit();
     }
     catch ( final SQLException e ) { throw new Error( e.getMessage() ); }
  }

  @Override
  public String getBookmarkDescription( final int i )
  {
      try
    {
        final Statement stat = con.createStatement();
         final int rowid = i + 1;
      final ResultSet r = stat.executeQuery( "select description from bookmarks where rowid = " + rowid + " ; " );
      r.next();
      final String desc = r.getString( 1 );
      stat.close();
      return desc;
    }
    catch ( final Exception e ) { throw new Error( e.getMessage() ); }
  }

  @Override
  public void clearBookmarks()
  {
      try
      {
          final Statement stat = con.createStatement();
          stat.executeUpdate( "delete from bookmarks where 1 = 1; " );
          stat.close();
          con.commit();
      }
      catch ( final Exception e ) { throw new Error( e.getMessage() ); }
  }

  @Override
  public void removeBookmark( final int i )
  {
    try
    {
        final Statement stat = con.createStatement();
         final int rowid = i + 1;
      stat.executeUpdate( "delete from bookmarks where rowid = " + rowid + " ; " );
      stat.executeUpdate( "update bookmarks set rowid = rowid - 1  where rowid > " + rowid + "; " );
            stat.close();
      con.commit();
    }
    catch ( final Exception e ) { throw new Error( e.getMessage() ); }
  }

  @Override
  public boolean canClassifyPosition()
  {
    return false;
  }

  @Override
  public void classifyPosition( final int ordinal, final int id )
  {
  }

  @Override
  public boolean analyzePermitted() { return isOpen; }

  @Override
  public void analyze()
  {
      if ( ! analyzePermitted() )
      {
        throw new Error( "error - analyze attempted on closed database" );
      }

    try
    {
        if ( con != null && ! con.isClosed() )
        {
          con.commit();
          con.close();
          con = null;
        }

        Class.forName( sqlDriverClassName );
          con = DriverManager.getConnection( "jdbc:sqlite:" + fileName );
          con.setAutoCommit( true );
        final Statement stat = con.createStatement();
        RuntimeLogger.log( 6, "compacting # " );
        stat.execute( "ANALYZE;" );
        stat.close();
      con.setAutoCommit( false );

        isDirty = false;
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e );
    }
  }

  @Override
  public boolean compactPermitted()
  {
    return isOpen;
  }

  /**
   * Removes games marked deleted and renumbers the rest inside the open transaction, commits, then
   * reconnects in auto-commit mode because VACUUM cannot run inside a transaction. If games were
   * removed, indexes have shifted, so the caches, the current index and the position index are
   * reset.
   */
  @Override
  public void compact()
  {
    // The explicit check below still guards when assertions are disabled.
    assert compactPermitted();

    if ( ! compactPermitted() )
    {
        throw new Error( "error - compact attempted on closed database" );
    }

    try
    {
        // Counted before the removal, because afterwards no row has status 1 any more.
        final long deletedGameCount = getDeletedGameCount();

        permanentlyDeleteGames();

        if ( con != null && ! con.isClosed() )
        {
          con.commit();
          con.close();
          con = null;
        }

        Class.forName( sqlDriverClassName );
          con = DriverManager.getConnection( "jdbc:sqlite:" + fileName );
          con.setAutoCommit( true );
        final Statement stat = con.createStatement();
          stat.execute( "VACUUM;" );
        stat.close();
      con.setAutoCommit( false );

        isDirty = false;

        // reset caches
        if ( deletedGameCount > 0 )
        {
          positionSearchIndexIsOutOfDate();
          cachedGameIndex            = -1;
          cachedGameWithoutTagsIndex = -1;
          currentGameIndex           = 0;
        }
    }
    catch ( final Exception e )
    {
        e.printStackTrace();
        throw new Error( e );
    }
  }

  /**
   * Collects the gameIds with status 1 in ascending order, deletes their rows everywhere, closes
   * the gaps in gameIds and bookmark indexes, lowers the game sequence by the number removed and
   * tells the content index holder. Renumbering must run before decrementMaxGameId, because it
   * uses the old highest id as the upper bound of the last range.
   */
  private void permanentlyDeleteGames() throws SQLException
  {

    final List< Long > toDelete = new ArrayList< Long >();

    Statement     stat = con.createStatement();
    ResultSet     rst  = stat.executeQuery( "select gameId from game where status = 1"
                                            + " order by gameId asc;" );

    while ( rst.next() )
    {
      toDelete.add( rst.getLong( 1 ));
    }

    stat.close();

    for ( final String table : tableWithGameId )
    {
      deleteByGameId( table, toDelete );
    }

    // Bookmarks hold zero-based indexes and the table may not exist, so they go through the
    // variants that subtract one and ignore errors.
    deleteByGameIdAcceptError( "bookmarks", toDelete );

    updateGameIds( tableWithGameId, toDelete );
    updateGameIdsAcceptError( "bookmarks", toDelete );

    if ( getBookmarkedPositionCount() > 0 )
    {
      clearRowidHolesAcceptError( "bookmarks" );
    }

    decrementMaxGameId( toDelete.size() );

    if ( itsContext != null )
    {
      try
      {
        // Ids are removed in ascending order and each removal shifts later entries down by one, so
        // the k-th deleted id d maps to index d - k. Example: deleting gameIds 3 and 7 calls
        // deleteContentIndex(2), then deleteContentIndex(5), since index 6 has already moved to 5.
        int toSubtract = 0;
        for ( final Long idToDelete : toDelete )
        {
          toSubtract++;
          itsContext.deleteContentIndex( idToDelete - toSubtract );
        }
      }
      catch ( final DatabaseException e )
      {
        e.printStackTrace();
        throw new SQLException( e );
      }
    }
  }

  /**
   * Repeatedly takes the largest rowid without a predecessor and shifts it and all above down by
   * one until only rowid 1 lacks one. Example: rowids 1, 2, 5, 6 become 1, 2, 4, 5 and then 1, 2,
   * 3, 4. The caller checks the count first, because on an empty table max(rowid) is NULL, read as
   * 0, which never equals 1.
   */
  private void clearRowidHolesAcceptError( final String table )
  {
    try
    {
      long maxRowidWithHole = getMaxRowidWithHole( table );
      while ( maxRowidWithHole != 1 )
      {
        subtractOneFromRowid( table, maxRowidWithHole );
        maxRowidWithHole = getMaxRowidWithHole( table );
      }
    }
    catch ( final SQLException e ) { e.printStackTrace(); }
  }

  private void subtractOneFromRowid( final String table, final long maxRowidWithHole )
    throws SQLException
  {
    Statement stat = con.createStatement();
    stat.executeUpdate( "update " + table + " set rowid = rowid - 1 where rowid >= "
                        + maxRowidWithHole + " ;" );
    stat.close();
  }

  /**
   * A row whose rowid minus one does not exist starts a block; the largest such rowid is the
   * highest hole to close.
   */
  private long getMaxRowidWithHole( final String table ) throws SQLException
  {
    Statement stat = con.createStatement();
    // 1) search rowids that have no predecessor rowid - 1
    // 2) and select the greatest of them
    ResultSet res = stat.executeQuery( " select max(rowid) from " + table + " A"
                                       + " where not exists (select 1 from " + table + " B where B.rowid = A.rowid - 1) ; " );
    if ( res.next() )
    {
      final long result = res.getLong( 1 );
      stat.close();
      return result;
    }
    else
    {
      stat.close();
      throw new SQLException( "Empty table, min() isn't defined." );
    }
  }

  /**
   * Same range shifting as updateGameIds, with both bounds lowered by one because bookmarks hold
   * zero-based indexes; errors, such as a missing table, only close the statement.
   */
  private void updateGameIdsAcceptError( final String table, final List< Long > toDelete )
  {
    PreparedStatement prepStmt = null;

    try
    {
      prepStmt =
        con.prepareStatement( "update " + table
                              + " set gameId = gameId - ? where gameId > ? and gameId < ?;" );

      final long  maxGameId       = getMaxGameId();
      long        startId;
      long        endId;

      // each range between two deleted ids is shifted down by the number of deleted games before it
      long toSubtract = 0;
      final long N = toDelete.size();
      // Example: highest gameId 10 with 3 and 7 deleted gives index bounds 2 to 6 shifted by 1 and
      // 6 to 10 shifted by 2, so indexes 3 to 5 become 2 to 4 and 7 to 9 become 5 to 7.
      for ( int i = 0; i < N; i++ )
      {
        startId = toDelete.get( i );
        endId   = (i == ( N - 1 )) ? maxGameId + 1 : toDelete.get( i + 1 );

        // bookmarks store 0 based game indexes
        startId--;
        endId--;

        prepStmt.setLong( 1, ++toSubtract );
        prepStmt.setLong( 2, startId      );
        prepStmt.setLong( 3, endId        );

        prepStmt.execute();
      }
      prepStmt.close();
      assert N == toSubtract;
    }
    catch ( final SQLException e )
    {
      if ( prepStmt != null )
      {
        try
        {
          prepStmt.close();
        }
        catch ( final SQLException e1 )
        {
          e1.printStackTrace();
        }
      }
    }
  }

  /**
   * For each table, rows strictly between consecutive deleted ids move down by the count of
   * deleted ids below them. Example: highest gameId 10 with 3 and 7 deleted moves 4 to 6 down by 1
   * and 8 to 10 (bound 11) down by 2, leaving gameIds 1 to 8 without gaps.
   */
  private void updateGameIds( final String[] tables, final List< Long > toDelete ) throws SQLException
  {
    for ( final String table : tables )
    {
      final PreparedStatement prepStmt =
        con.prepareStatement( "update " + table
                              + " set gameId = gameId - ? where gameId > ? and gameId < ?;" );

      // Read before decrementMaxGameId runs, so it is still the highest old id and the last range
      // reaches the end of the table.
      final long  maxGameId       = getMaxGameId();
      long        startId;
      long        endId;

      // each range between two deleted ids is shifted down by the number of deleted games before it
      long toSubtract = 0;
      final long N = toDelete.size();
      for ( int i = 0; i < N; i++ )
      {
        startId = toDelete.get( i );
        endId   = (i == ( N - 1 )) ? maxGameId + 1 : toDelete.get( i + 1 );

        prepStmt.setLong( 1, ++toSubtract );
        prepStmt.setLong( 2, startId      );
        prepStmt.setLong( 3, endId        );

        prepStmt.execute();
      }
      prepStmt.close();

      assert N == toSubtract;
    }
  }

  private void deleteByGameId( final String table, final List< Long > toDelete ) throws SQLException
  {
    final PreparedStatement prepStmt =
      con.prepareStatement( "delete from " + table + " where gameId = ? ;" );

    for ( final Long gameIdToDelete : toDelete )
    {
      prepStmt.setLong( 1, gameIdToDelete );

      prepStmt.execute();
    }
    prepStmt.close();
  }

  /**
   * Bookmarks store zero-based indexes, hence gameId - 1; a missing table or other failure is
   * swallowed after closing the statement.
   */
  private void deleteByGameIdAcceptError( final String table, final List< Long > toDelete )
  {
    PreparedStatement prepStmt = null;

    try
    {
      prepStmt = con.prepareStatement( "delete from " + table + " where gameId = ? ;" );

      for ( final Long gameIdToDelete : toDelete )
      {
        prepStmt.setLong( 1, gameIdToDelete - 1 );

        prepStmt.execute();
      }
      prepStmt.close();
    }
    catch ( final SQLException e )
    {
      try
      {
        if ( prepStmt != null ) { prepStmt.close(); }
      }
      catch ( final SQLException e1 )
      {
        e1.printStackTrace();
      }
    }
  }

  /**
   * Lowers the game sequence by the number of removed games so that the next insert gets count + 1
   * and gameId = index + 1 still holds. Example: 10 games with 2 removed leave seq 8, and the next
   * game becomes gameId 9.
   */
  private void decrementMaxGameId( final long n ) throws SQLException
  {
    final Statement stat = con.createStatement();
    stat.executeUpdate( "update sqlite_sequence set seq = seq - " + n
                      + " where name = 'game' ; ");;
    stat.close();
  }

  @Override
  public boolean canUpdateGames()
  {
      return true;
  }

  @Override
  public boolean canImportPgn()
  {
    return true;
  }

  @Override
  public boolean hasSearchExecutor()
  {
    return true;
  }

  @Override
  public ISearchExecutor getSearchExecutor()
  {
      return searchExecutor;
  }

  @Override
  public void prepareForMassGameInsert( final int commitFrequencyGames )
  {
      setCommitFrequency( commitFrequencyGames );
      prepareForMassGameInsert();
  }

  @Override
  public void prepareForMassGameInsert()
  {
    try
    {
        massInsertUpdateTime = System.currentTimeMillis();
        final Statement stat = con.createStatement();
        stat.executeUpdate( "PRAGMA mmap_size = 8192; " );
        stat.executeUpdate( "PRAGMA cache_size = 4000; " );
        stat.close();

        massInsertedGameCount        = 0;
        // These reads must come before massInserting is set; afterwards the getters would return
        // the counters being initialised instead of querying the database.
        massInsertGameCounter        = getGameCount();

        massInsertMaxGameId          = getMaxGameId();
        massInsertMaxPlayerId        = getMaxPlayerId();
        massInsertMaxEventId         = getMaxEventId();
        massInsertMaxSiteId          = getMaxSiteId();
        massInsertMaxCustomTagNameId = getMaxCustomTagNameId();
        massInsertMaxCustomTagValueId = getMaxCustomTagValueId();

        massInserting = true;

      beginBatchMode();

      insertGame            = con.prepareStatement( PREPARED_STMT_INSERT_GAME );
      insertGameTextComment = con.prepareStatement( "insert into gameTextComment (gameId, sequenceNo, textComment, commentType) values (?,?,?,?) ;" );
      insertGameSpecialStartPosition = con.prepareStatement( "insert into gameSpecialStartPosition (gameId, fen) values (?,?); " );
      getPlayerIdStmt = con.prepareStatement( "select playerId from player indexed by idx_player_name where playerName = ? limit 1 ; " );
      insertPlayer    = con.prepareStatement( "insert into player (playerName) values (?);" );

      getEventIdStmt = con.prepareStatement( "select eventId from event indexed by idx_event_name where eventName =  ? limit 1 ; " );
      insertEvent    = con.prepareStatement( "insert into event (eventName) values (?);" );

      getSiteIdStmt  = con.prepareStatement( "select siteId from site indexed by idx_site_name where siteName =  ? limit 1 ; " );

      getCustomTagNameIdStmt  = con.prepareStatement( "select customTagNameId from customTagName where name =  ? limit 1 ; " );
      getCustomTagValueIdStmt = con.prepareStatement( "select customTagValueId from customTagValue where customTagNameId = ? and value = ?  limit 1 ; " );

      insertSite      = con.prepareStatement( "insert into site (siteName) values (?);" );

      insertCustomTagName  = con.prepareStatement( "insert into customTagName (name) values (?);" );
      insertCustomTagValue = con.prepareStatement( "insert into customTagValue (customTagNameId, value) values (?,?);" );
      insertGameCustomTag  = con.prepareStatement( "insert into gameCustomTag (gameId, customTagValueId) values (?,?);" );
    }
    catch ( final SQLException e ) { e.printStackTrace(); throw new Error( e ); }
  }

  @Override
  public void finishMassGameInsert()
  {
    try
    {
      massInserting = false;

      insertGame.close();
      insertGameTextComment.close();
      insertGameSpecialStartPosition.close();
      getPlayerIdStmt.close();
      getSiteIdStmt.close();
      getCustomTagNameIdStmt.close();
      getCustomTagValueIdStmt.close();
      getEventIdStmt.close();
      insertPlayer.close();

      insertSite.close();
      insertCustomTagName.close();
      insertCustomTagValue.close();
      insertGameCustomTag.close();
      insertEvent.close();

        final Statement stat = con.createStatement();
      stat.execute( "PRAGMA journal_mode = DELETE;" );
      stat.executeUpdate( "COMMIT; PRAGMA synchronous=FULL; BEGIN TRANSACTION" );
      stat.close();
    }
    catch ( final SQLException e )
    {
        e.printStackTrace();
        throw new Error( e );
    }
  }

  @Override
  public void rollback()
  {
      try
      {
          con.rollback();
          isDirty = false;
      }
      catch ( final SQLException e ) { e.printStackTrace(); }
  }

  @Override
  public String getShortFileName()
  {
    return shortFileName;
  }

  @Override
  public void clear()
  {
    try
    {
        con.setAutoCommit(false);
        final Statement stat = con.createStatement();
      RuntimeLogger.log( 6, "clearing database... " );

      if ( getBookmarkedPositionCount() > 0 )
      {
          stat.executeUpdate( "delete from bookmarks where 1 = 1; " );
      }

      stat.executeUpdate( "delete from game where 1=1 ;" );

      stat.executeUpdate( "delete from player where 1=1 ;" );
      stat.executeUpdate( "delete from site where 1=1 ;" );
      stat.executeUpdate( "delete from event where 1=1 ;" );

      stat.executeUpdate( "delete from customTagName where 1=1 ;" );
      stat.executeUpdate( "delete from customTagValue where 1=1 ;" );
        stat.executeUpdate( "delete from gameCustomTag where 1=1 ;" );
        stat.executeUpdate( "delete from gameSpecialStartPosition    where 1=1 ;" );
        stat.executeUpdate( "delete from gameTextComment where 1=1 ;" );

      stat.executeUpdate( "delete from sqlite_sequence where name = 'game' ;" );
        stat.close();
        con.commit();

      currentGameIndex = 0;
      cachedGameIndex = -1;
      cachedGameWithoutTagsIndex = -1;
    }
    catch ( final SQLException e ) { e.printStackTrace(); throw new Error( e ); }
  }

  /**
   * True between prepareForMassGameInsert and finishMassGameInsert; switches add and lookup
   * methods to the prepared statements and the id and count getters to the in-memory counters.
   */
  private boolean  massInserting;

  /**
   * In mass mode addGame commits after every commitFrequency-th inserted game; 0 commits after
   * each game and logs a warning.
   */
  private int      commitFrequency;

  @Override
  public void setCommitFrequency( final int commitFrequencyGames )
  {
      commitFrequency = commitFrequencyGames;
  }

  /**
   * Runs the query, whose first column must be a gameId, turns each hit into index gameId - 1 and
   * merges it by the rule: IGNORE_PREVIOUS_RESULT replaces the list, RESTRICT_PREVIOUS_RESULT
   * keeps only hits that were already in it, ADD_TO_PREVIOUS_RESULT appends new ones. Any other
   * rule, including null, leaves the list unchanged. The values list fills the '?' marks in order.
   */
  List< Integer > executeSearch( final String query, final List< Object > values, final SearchEngine.SearchRule rule )
    throws SQLException
  {
    if ( query == null )
    {
      throw new NullPointerException();
    }

    List< Integer > copyList = null;
    if ( SearchEngine.SearchRule.IGNORE_PREVIOUS_RESULT.equals( rule ) )
    {
      itsSearchResult.clear();
    }
    else if ( SearchEngine.SearchRule.RESTRICT_PREVIOUS_RESULT.equals( rule ) )
    {
      // The restrict rule needs a copy because the same list is cleared and refilled while the
      // rows are read.
      copyList = new ArrayList< Integer >( itsSearchResult );
      itsSearchResult.clear();
    }

    final PreparedStatement stm = con.prepareStatement( query );
    for ( int i = 0; i < values.size(); i++ ) { stm.setObject( i + 1, values.get( i ) ); }
    final ResultSet rst = stm.executeQuery();
    int no     = 0;
    int lastIx = 0;
    while ( rst.next() )
    {
      final int k = rst.getInt( 1 );
      if ( SearchEngine.SearchRule.IGNORE_PREVIOUS_RESULT.equals( rule ) )
      {
        itsSearchResult.add( k - 1 );
      }
      else if ( SearchEngine.SearchRule.RESTRICT_PREVIOUS_RESULT.equals( rule ) )
      {
        // contains on a list scans the copy once per hit, so restricting costs the previous result
        // size for every row.
        if ( copyList.contains( k - 1 ) )
        {
          itsSearchResult.add( k - 1 );
        }
      }
      else if ( SearchEngine.SearchRule.ADD_TO_PREVIOUS_RESULT.equals( rule ) && ! itsSearchResult.contains( k - 1 ) )
      {
        itsSearchResult.add( k - 1 );
      }

      // report progress every 100 hits
      if ( no++ % 100 == 0 )
      {
        SolnoRiaEventManager.getTheManager()
            .dispatchEvent( new SolnoRiaEvent( SolnoRiaEvent.SolnoRiaEventType.GameSearchProgessReport
                                               , k - lastIx ) );
        lastIx = k;
      }
    }
    stm.close();

    return itsSearchResult;
  }

  /**
   * Text values are stored and matched as strings; every other affinity makes the value parse as
   * an int.
   */
  enum Affinity { Integer, Numeric, Text, None };

  /**
   * Initialised from the database by prepareForMassGameInsert and advanced by each insert of their
   * table, so the getMax getters name the id just assigned without a query, as long as every
   * insert in that mode goes through these methods.
   */
  private long           massInsertMaxGameId;
  private long           massInsertMaxPlayerId;
  private long           massInsertMaxEventId;
  private long           massInsertMaxSiteId;
  private long           massInsertMaxCustomTagNameId;
  private long           massInsertMaxCustomTagValueId;
  /**
   * Returned by getGameCount in mass mode, which addGame uses to point the current index at the
   * new last game.
   */
  private long           massInsertGameCounter;
  /**
   * One timestamp shared by every game inserted in the same mass insert.
   */
  private long           massInsertUpdateTime;
  /**
   * Games inserted since the mass insert began; addGame tests it against commitFrequency.
   */
  private int            massInsertedGameCount;

  /**
   * Whole-table cursor for getNextNativeBytes; the result set is opened on the first call and
   * dropped by finishManyGameSelects.
   */
  private PreparedStatement  selectGameBytes;
  private ResultSet          selectGameBytesResultSet = null;
  private static final String PREPARED_STMT_SELECT_GAME_BYTES
          = "select moveBytes from game where gameId = ? ;";

  /**
   * Prepared by prepareForGameSelectByIndex and used by getNativeBytes.
   */
  private PreparedStatement  selectGameBytesByGameIndex;

  /**
   * Cursor for getNextPlayerName, opened lazily like the move byte cursor.
   */
  private PreparedStatement  selectPlayerName;
  private ResultSet          selectPlayerNameResultSet = null;
  /**
   * Statements of the bulk player rename, prepared by prepareChangePlayerNameBulk.
   */
  private PreparedStatement  changePlayerNameStatement;
  private PreparedStatement  changeWhitePlayerIdInGame;
  private PreparedStatement  changeBlackPlayerIdInGame;

  /**
   * Statements of the mass full-game fetch, prepared by prepareMassStandardGameFetch and used by
   * getStandardGame.
   */
  private PreparedStatement  selectWholeGame;
  private ResultSet          selectWholeGameResultSet = null;
  private PreparedStatement  selectGameComments;
  private ResultSet          selectGameCommentsResultSet = null;
  private PreparedStatement  selectPlayer;
  private ResultSet          selectPlayerResultSet = null;
  private PreparedStatement  selectSite;
  private ResultSet          selectSiteResultSet = null;
  private PreparedStatement  selectEvent;
  private ResultSet          selectEventResultSet = null;
  private PreparedStatement  selectSpecialStartPosition;
  private ResultSet          selectSpecialStartPositionResultSet = null;
  private PreparedStatement  selectWholeGameCustomTags;
  private ResultSet          selectWholeGameCustomTagsResultSet = null;
  
  /**
   * Built from the requested tag list by prepareForMassTagSelect and read row by row by
   * getNextTagSet.
   */
  private PreparedStatement  massTagSelectStmt;
  private ResultSet          selectTagsResultSet = null;

  private final String[] tableWithGameId;

  /**
   * Optional holder told which content index entries to drop when compaction removes games; null
   * skips that step.
   */
  private IContentIndexHolder    itsContext;

  /** {@inheritDoc} */
  @Override
  public String getNativePgn( final int gameIndex )
  {
    throw new UnsupportedOperationException();
  }

  /** {@inheritDoc} */
  @Override
  public StandardGameObject getStandardGame( final int gameIndex )
    throws SQLException
  {
    final int gameId = gameIndex + 1;

    final StandardGameObject result = new StandardGameObject();
    selectWholeGame.setInt( 1, gameId );
    selectWholeGameResultSet = selectWholeGame.executeQuery() ;

    if ( selectWholeGameResultSet.next() )
    {
      result.setBytes( selectWholeGameResultSet.getBytes( 11 ) );

      int playerId = selectWholeGameResultSet.getInt( 1 );
      if ( playerId > 0 )
      {
        selectPlayer.setInt( 1, playerId );
        selectPlayerResultSet = selectPlayer.executeQuery();
        result.setTag(TagName.White, selectPlayerResultSet.getString( 1 ) );
      }

      playerId = selectWholeGameResultSet.getInt( 2 );
      if ( playerId > 0 )
      {
        selectPlayer.setInt( 1, playerId );
        selectPlayerResultSet = selectPlayer.executeQuery();
        result.setTag(TagName.Black, selectPlayerResultSet.getString( 1 ) );
      }
      
      int siteId = selectWholeGameResultSet.getInt( 7 );
      if ( siteId > 0 )
      {
        selectSite.setInt( 1, siteId );
        selectSiteResultSet = selectSite.executeQuery();
        result.setTag(TagName.Site, selectSiteResultSet.getString( 1 ) );
      }

      int eventId = selectWholeGameResultSet.getInt( 8 );
      if ( eventId > 0 )
      {
        selectEvent.setInt( 1, eventId );
        selectEventResultSet = selectEvent.executeQuery();
        result.setTag(TagName.Event, selectEventResultSet.getString( 1 ) );
      }

      int elo = selectWholeGameResultSet.getInt( 3 );
      if ( elo > 0 )
      {
        result.setTag( TagName.WhiteElo, String.valueOf( elo ) );
      }

      elo = selectWholeGameResultSet.getInt( 4 );
      if ( elo > 0 )
      {
        result.setTag( TagName.BlackElo, String.valueOf( elo ) );
      }

      final Short dateNullIndicator = selectWholeGameResultSet.getShort( 6 );
      if ( dateNullIndicator == 3 )
      {
        result.setTag( TagName.Date                            , PGN_NULL_DATE          );
      }
      else
      {
        final Date   date     = selectWholeGameResultSet.getDate ( 5 );
        if ( date != null )
        {
          String dateStr = dateFormat.format( date );
          // cut last digits to get null chars
          if ( dateNullIndicator == 1 )
          {
            dateStr = dateStr.substring( 0,8 ) + "??";
            result.setTag( TagName.Date                            , dateStr          );
          }
          else if ( dateNullIndicator == 2 )
          {
            dateStr = dateStr.substring( 0,5 ) + "??.??";
            result.setTag( TagName.Date                            , dateStr          );
          }
          else
          {
            result.setTag( TagName.Date                            , dateStr          );
          }
        }
      }

      // The select list here has no gameId column, so updateTime and status are columns 12 and 13,
      // one lower than in getGameSgo.
      final byte resultCode = selectWholeGameResultSet.getByte( 9 );
      if ( resultCode == 1 )
      {
        result.setTag(TagName.Result, "1-0");
      }
      else if ( resultCode == 2 )
      {
        result.setTag( TagName.Result, "0-1");
      }
      else if ( resultCode == 3 )
      {
        result.setTag( TagName.Result, "1/2-1/2");
      }
      else if ( resultCode == 4 )
      {
        result.setTag( TagName.Result, "*");
      }

      final String round = selectWholeGameResultSet.getString( 10 );
      if ( round != null ) { result.setTag( TagName.Round, round ); }

    final long updateTime = selectWholeGameResultSet.getLong( 12 );
    result.setUpdateTime( updateTime );
    final byte status = selectWholeGameResultSet.getByte( 13 );
    if ( status == 1 )
    {
      result.setStatus( GameStatus.Deleted );
    }
    else
    {
      result.setStatus( GameStatus.Normal );
    }
      
      selectSpecialStartPosition.setInt( 1, gameId );
      selectSpecialStartPositionResultSet = selectSpecialStartPosition.executeQuery();
      if ( selectSpecialStartPositionResultSet.next() )
      {
        final String fen = selectSpecialStartPositionResultSet.getString( 1 );
        result.setTag( TagName.FEN, fen );
      }
      
    selectWholeGameCustomTags.setInt( 1, gameId );
    selectWholeGameCustomTagsResultSet = selectWholeGameCustomTags.executeQuery();
    while ( selectWholeGameCustomTagsResultSet.next() )
    {
      result.setTag( selectWholeGameCustomTagsResultSet.getString( 1 ), selectWholeGameCustomTagsResultSet.getString( 2 ) );
    }

    selectGameComments.setInt( 1, gameId );
    selectGameCommentsResultSet = selectGameComments.executeQuery();
    while ( selectGameCommentsResultSet.next() )
    {
      final String s = selectGameCommentsResultSet.getString( 1 );
      final short  sh = selectGameCommentsResultSet.getShort( 2 );
      // Same type mapping as getGameSgo: 0 is a move comment, every other value a position
      // comment.
      final TextComment.Type t = ( sh == 0) ? TextComment.Type.MoveComment : TextComment.Type.PositionComment;
      result.addTextComment( s, t );
    }
    }
    else
    {
      throw new ArrayIndexOutOfBoundsException();
    }

    return result;
  }

  /** {@inheritDoc} */
  @Override
  public GameStatus getGameStatus( final int i )
  {
    if ( cachedGameIndex == i )
    {
        return cachedGame.getStatus();
    }
    if ( cachedGameWithoutTagsIndex == i )
    {
        return cachedGameWithoutTags.getStatus();
    }

    // make sure to also ignore the move section !
    final StandardGameObject g = getGameSgo( i, true );
    return g.getStatus();
  }

  public void prepareForMassGameSelect() throws SQLException
  {
    beginBatchMode();
    selectGameBytes = con.prepareStatement( "select moveBytes from game ;" );
  }

  private void beginBatchMode() throws SQLException
  {
    con.setAutoCommit( false );
    final Statement stat = con.createStatement();
    stat.execute( "PRAGMA journal_mode = OFF;" );
    stat.executeUpdate( "COMMIT; PRAGMA synchronous=OFF; BEGIN TRANSACTION" );
    stat.close();
  }

  public void finishManyGameSelects() throws SQLException
  {
    selectGameBytes.close();
    selectGameBytesResultSet = null;
  }

  public byte[] getNextNativeBytes() throws SQLException
  {
    if ( selectGameBytesResultSet == null )
    {
      selectGameBytesResultSet = selectGameBytes.executeQuery();
    }

    if ( selectGameBytesResultSet.next() )
    {
      return selectGameBytesResultSet.getBytes( 1 );
    }
    else
    {
      throw new NullPointerException();
    }
  }

    public int getByteEncodingVersion()
    {
      try
      {
          final Statement stm = con.createStatement();
          final ResultSet rst = stm.executeQuery( "select byteEncodingVersion from versionTbl ; " );
          rst.next();
          final int res = rst.getInt( 1 );
          stm.close();

          return res;
      }
      catch ( final SQLException e )
      {
          e.printStackTrace();
          throw new Error( e );
      }
    }

  /** {@inheritDoc} */
  @Override
  public void prepareForMassTagSelect( final TagName[] tags )
  {
    try
    {
      massTagSelectStmt = con.prepareStatement( QueryBuilder.buildTagCursorStmt( tags ) );
    }
    catch ( final SQLException e )
    {
      e.printStackTrace();
      throw new UnsupportedOperationException( e );
    }
  }

  /** {@inheritDoc} */
  @Override
  public void finishMassTagSelect()
  {
    try
    {
      massTagSelectStmt.close();
      selectTagsResultSet.close();
      selectTagsResultSet = null;
    }
    catch ( final SQLException e ) { e.printStackTrace(); }
  }

  /** {@inheritDoc} */
  @Override
  public List< String > getNextTagSet()
  {
    final List< String > result = new ArrayList< String >();
    
    try
    {
      if ( selectTagsResultSet == null )
      {
        selectTagsResultSet = massTagSelectStmt.executeQuery();
      }

      if ( selectTagsResultSet.next() )
      {
        result.add( selectTagsResultSet.getString( 1 ) );
        result.add( selectTagsResultSet.getString( 2 ) );
        return result;
      }
      else
      {
        throw new NullPointerException();
      }
    }
    catch ( final SQLException e )
    {
      e.printStackTrace();
      throw new Error( e );
    }
  }

  /** {@inheritDoc} */
  @Override
  @Deprecated
  public void importSolnoRiaDatabase( final String fileName )
    throws UnsupportedOperationException, IOException, DatabaseFormatException
  {
      final SqLiteGameDatabase sourceDb = new SqLiteGameDatabase();
      sourceDb.open( fileName );
      prepareForMassGameInsert();

      for ( int i = 0; i < sourceDb.getGameCount(); i++ )
      {
          if ( i % 100 == 0 )
          {
            save();
            System.out.println( "imported " + i + " games" );
          }

          addGame( sourceDb.getGameSgo( i, false ));
      }

      save();
      finishMassGameInsert();
      sourceDb.close();
  }

  @Override
  public String getTag( final String tn, final int i )
  {
    if ( cachedGameIndex == i )
    {
        return cachedGame.getCustomTags().get( tn );
    }
    if ( cachedGameWithoutTagsIndex == i )
    {
        return cachedGameWithoutTags.getCustomTags().get( tn );
    }
       
    // make sure to also ignore the move section !
    StandardGameObject g = getGameSgo( i, true );
    return g.getCustomTags().get( tn );
  }

  @Override
  public boolean explainPermitted()
  {
    return isOpen;
  }
  
  @Override
  public String explain( final MainSearchParameter msp )
  {
    if ( ! explainPermitted() )
    {
      throw new Error( "error - explain attempted on closed database" );
    }

    final StringBuilder stb = new StringBuilder();
    stb.append( "explain query plan \n" )
       .append( QueryFromSearchParameter.buildCondition( msp ) );

    try
    {
      final Statement  stat = con.createStatement();
      final ResultSet  res  = stat.executeQuery( stb.toString() );
      stb.append( '\n' );
      while (res.next())
      {
        stb.append( res.getInt( 1 ) ).append( res.getInt( 2 ) ).append( res.getInt( 3 ) ).append( res.getString( 4 ) ).append( '\n' );
      }

      stat.close();
    }
    catch ( final Exception e )
    {
      e.printStackTrace();
      throw new Error( e );
    }

    return stb.toString();
  }

  @Override
  public Map< String, String > getFileProperties()
  {
    return null;
  }

  @Override
  public Class< ? > getOptimizedFetchClass()
  {
    return StandardGameObject.class;
  }

  @Override
  public Class< ? > getOptimizedAddClass()
  {
    return StandardGameObject.class;
  }

  @Override
  public void addGame( final StandardGameObject sgo, final boolean updateCurrentGameIndex )
  {
    positionSearchIndexIsOutOfDate();
    final String whiteStr   = sgo.getTag( TagName.White  );
    final String blackStr   = sgo.getTag( TagName.Black  );
    final String whiteEloStr= sgo.getTag( TagName.WhiteElo);
    final String blackEloStr= sgo.getTag( TagName.BlackElo);
    final String dateStr    = sgo.getTag( TagName.Date   );
    final String siteStr    = sgo.getTag( TagName.Site   );
    final String eventStr   = sgo.getTag( TagName.Event  );
    final String result     = sgo.getTag( TagName.Result );
    final String round      = sgo.getTag( TagName.Round  );
    final String fenStr     = sgo.getTag( TagName.FEN );

    final long whiteId = addPlayerIfNotFoundAndReturnId( whiteStr );
    final long blackId = addPlayerIfNotFoundAndReturnId( blackStr );
    final long siteId  = addSiteIfNotFoundAndReturnId( siteStr );
    final long eventId = addEventIfNotFoundAndReturnId( eventStr );

    final short whiteElo;
    if ( whiteEloStr == null   || (whiteEloStr).equals( "?" )  || (whiteEloStr).length() == 0 )
    {
      whiteElo = -1;
    }
    else
    {
      whiteElo = Short.parseShort(whiteEloStr);
    }
    final short blackElo;
    if ( blackEloStr == null   || (blackEloStr).equals( "?" )  || (blackEloStr).length() == 0 )
    {
      blackElo = -1;
    }
    else
    {
      blackElo = Short.parseShort(blackEloStr);
    }

    insertGame( whiteId, blackId
              , whiteElo, blackElo
              , dateStr
              , siteId, eventId
              , result, round
              , sgo.getBytes()
              , sgo.getTextComments()
              , fenStr
              , sgo.getCustomTags()
              , sgo.getTag( TagName.Annotator )
              , sgo.getTag( TagName.ECO )
              , sgo.getTag( TagName.Source )
              , sgo.getTag( TagName.SourceDate )
              , sgo.getTag( TagName.EventDate )
              , (byte) (( sgo.getStatus() == GameStatus.Normal ) ? 0 : 1));

    if ( updateCurrentGameIndex )
    {
      // The new game has gameId = count, because gameIds are kept dense, so count - 1 is its
      // zero-based index; in mass mode the count comes from the counter insertGame just advanced.
      setCurrentGameIndex( (int) ( getGameCount() - 1 ) );
    }

    if ( massInserting )
    {
      if ( commitFrequency == 0 )
      {
        RuntimeLogger.log( 4, "commit frq = 0 during mass insert ?!" );
        save();
      }
      else if ( massInsertedGameCount % commitFrequency == 0 )
      {
        save();
        System.out.println( "************** committed " + massInsertedGameCount + " games *******************\n" );
      }
    }
  }

  @Override
  public void addGame( final StandardGameObject sgo )
  {
      addGame( sgo, true );
  }

  /** {@inheritDoc} */
  @Override
  public void prepareMassStandardGameFetch() throws SQLException
  {
    beginBatchMode();
    selectWholeGame = con.prepareStatement( "select whiteId, blackId, whiteElo, blackElo,"
                                            + " date, dateNullIndicator, siteId, eventId, result,"
                                            + " round, moveBytes, updateTime, status  from game"
                                            + " where gameId = ? ; " );
    selectGameComments = con.prepareStatement( "select textComment, commentType from gameTextComment"
                                               + " where gameId = ? order by sequenceNo asc ; " );
    selectPlayer       = con.prepareStatement( "select playerName from player where playerId = ? ; " );
    selectSite         = con.prepareStatement( "select siteName from site where siteId = ? ; " );
    selectEvent        = con.prepareStatement( "select eventName from event where eventId = ? ; " );
    selectSpecialStartPosition = con.prepareStatement( "select fen from gameSpecialStartPosition where gameId = ? ;" );
    selectWholeGameCustomTags  = con.prepareStatement( "select ctn.name, ctv.value from customTagName as ctn, customTagValue as ctv, gameCustomTag as gct"
                                                     + " where gct.gameId = ? "
                                                     + " and gct.customTagValueId = ctv.customTagValueId "
                                                     + " and ctv.customTagNameId = ctn.customTagNameId  ;" );
  }
  
  /** {@inheritDoc} */
  @Override
  public void finishMassStandardGameFetch() throws SQLException
  {
    selectWholeGame.close();
    selectWholeGameResultSet = null;
    selectGameComments.close();
    selectGameCommentsResultSet = null;
    selectPlayer.close();
    selectPlayerResultSet = null;
    selectSite.close();
    selectSiteResultSet = null;
    selectEvent.close();
    selectEventResultSet = null;
    selectSpecialStartPosition.close();
    selectSpecialStartPositionResultSet = null;
    selectWholeGameCustomTags.close();
    selectWholeGameCustomTagsResultSet = null;
  }
  
  /**
   * Prepares for fetching all player names.
   */
  @Override
  public void prepareMassPlayerNameFetch() throws SQLException
  {
    beginBatchMode();
    selectPlayerName = con.prepareStatement( "select playerName from player ;");
  }

  /**
   * Finishes fetching player names.
   */
  @Override
  public void finishMassPlayerNameFetch() throws SQLException
  {
    selectPlayerName.close();
    selectPlayerNameResultSet = null;
  }

  @Override
  public String getNextPlayerName() throws SQLException {
    if ( selectPlayerNameResultSet == null )
    {
      selectPlayerNameResultSet = selectPlayerName.executeQuery();
    }

    if ( selectPlayerNameResultSet.next() )
    {
      return selectPlayerNameResultSet.getString( 1 );
    }
    else
    {
      throw new NullPointerException();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void prepareChangePlayerNameBulk() throws SQLException
  {
    beginBatchMode();
    changePlayerNameStatement = con.prepareStatement( "update player set playerName = ? where playerName = ? ; " );

    changeWhitePlayerIdInGame = con.prepareStatement( "update game set whiteId = ? where whiteId = ? ; " );
    changeBlackPlayerIdInGame = con.prepareStatement( "update game set blackId = ? where blackId = ? ; " );
  }

  /** {@inheritDoc} */
  @Override
  public void changePlayerNameBulk( final String oldName, final String newName )
    throws SQLException
  {
    final long newId = getPlayerId( newName );
    if ( newId != -1 )
    {
      changeWhitePlayerIdInGame.setLong( 2, getPlayerId( oldName ) );
      changeWhitePlayerIdInGame.setLong( 1, newId );
      changeWhitePlayerIdInGame.execute();

      changeBlackPlayerIdInGame.setLong( 2, getPlayerId( oldName ) );
      changeBlackPlayerIdInGame.setLong( 1, newId );
      changeBlackPlayerIdInGame.execute();
    }
    else
    {
      changePlayerNameStatement.setString( 2, oldName );
      changePlayerNameStatement.setString( 1, newName );
      changePlayerNameStatement.execute();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void finishChangePlayerNameBulk() throws SQLException
  {
    changePlayerNameStatement.close();
    changeBlackPlayerIdInGame.close();
    changeWhitePlayerIdInGame.close();
    // the new names are kept, and games read before are read again
    con.commit();
    cachedGameIndex            = -1;
    cachedGameWithoutTagsIndex = -1;
  }

  @Override
  public void cloneGame( final int gameIndex )
  {
    addGame( getGameSgo( gameIndex, false ), false );
    cloneBookmarksOfGame( gameIndex, (int) ( getGameCount() - 1 ) );
  }

  private void cloneBookmarksOfGame( final int fromGameIndex, final int toGameIndex )
  {
    if ( getBookmarkedPositionCount() > 0 )
    {
      try
      {
          final Statement stat = con.createStatement();
          final ResultSet r = stat.executeQuery( "select gameTrack, description from bookmarks"
                                                         + " where gameId = " + fromGameIndex + "; " );
          while ( r.next() )
          {
            addBookmark( toGameIndex, r.getString( 1 ), r.getString( 2 ), true );
          }

          stat.close();
      }
      catch ( final Exception e ) { throw new Error( e.getMessage() ); }
    }
  }

  @Override
  public long getDeletedGameCount() throws SQLException
  {
    final Statement stat = con.createStatement();
    final ResultSet res = stat.executeQuery( "select count(*) from game where status = 1;" );
    res.next();
    final long result = res.getLong( 1 );
    stat.close();
    return result;
  }

  @Override
  public void setContentIndexManager( final IContentIndexHolder mgr )
  {
    itsContext = mgr;
  }

  @Override
  public boolean canUseExternalPositionSearchIndex()
  {
    return true;
  }

  @Override
  public void doUseExternalPositionSearchIndexIfAvailable( final boolean b )
  {
    doUseExternalPositionSearchIndexIfAvailable = b;
  }

  @Override
  public boolean willUseExternalPositionSearchIndexIfAvailable()
  {
    return doUseExternalPositionSearchIndexIfAvailable;
  }

  /**
   * Called where the stored games change: the position search index no longer answers, in this
   * session or the next, until it is created again.
   */
  private void positionSearchIndexIsOutOfDate()
  {
    // Each call replaces the executor's indexer with a fresh one for the same file and marks it
    // not updated.
    final IPositionSearchIndexer indexer = new PositionSearchIndexer( fileName + PositionSearchIndexer.FILE_NAME_SUFFIX );
    indexer.setUpdated( false );
    searchExecutor.setPositionIndexer( indexer );
  }

  /** Get all bytes representing the move section of the game.
   *
   * @param gameId         game id as stored in the database.
   * @return               moveBytes of the game
   * @throws SQLException  if no game was found
   */
  public byte[] getNativeBytes( final long gameId )
    throws SQLException
  {
    // Expects the statement from prepareForGameSelectByIndex; gameId is the stored 1-based id, not
    // a zero-based index.
    selectGameBytesByGameIndex.setLong( 1, gameId );
    final ResultSet set = selectGameBytesByGameIndex.executeQuery();
    if (set.next())
    {
        return set.getBytes( 1 );
    }

    throw new SQLException( "No game found with that index: " + gameId );
  }

  public void prepareForGameSelectByIndex() throws SQLException
  {
      selectGameBytesByGameIndex = con.prepareStatement( "select moveBytes from game where gameId = ? ;" );
  }

  /** Finishes GameSelectByIndex.
   */
  public void finishGameSelectByIndex() throws SQLException
  {
      selectGameBytesByGameIndex.close();
  }
}

/*
 * Builds, from the tag criteria of a MainSearchParameter, a list of SQL criterion strings and a
 * matching list of parameter values. The constructor walks the TagSearchParameter once and fills
 * both lists. buildCondition and buildValues each make their own instance, so both lists come from
 * the same walk and line up. The code keeps one rule throughout: each value is appended in the
 * same order as its "?" appears in the text that buildCondition joins with " and ". Any new
 * criterion must add its values in the order its placeholders appear.
 */
package net.sourceforge.solnoria.plugin.gamedatabase.sqlite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sourceforge.solnoria.api.MainSearchParameter;
import net.sourceforge.solnoria.api.MainSearchParameter.ComparisonType;
import net.sourceforge.solnoria.api.TagSearchParameter;

/**
 * Turns the tag criteria of a MainSearchParameter into one SELECT of game ids on the tables of
 * SqLiteGameDatabase, in gameId order. Only the criteria that differ from the builder's defaults
 * narrow the search. The values are parameters ("?"), given in their order by buildValues. The
 * position (FEN) and the game length, read from the moves, are not part of the query.
 */
final class QueryFromSearchParameter
{
  /**
   * Its single "?" takes the tag name, so every user adds the key to itsValues before any value
   * that compares ctv.value.
   */
  private static final String CUSTOM_TAG_GAME_IDS
    = "select gct.gameId from gameCustomTag gct"
    + " join customTagValue ctv on ctv.customTagValueId = gct.customTagValueId"
    + " join customTagName ctn on ctn.customTagNameId = ctv.customTagNameId"
    + " where ctn.name = ?";

  /**
   * Each entry is one criterion, and buildCondition ANDs them together. itsValues holds exactly
   * one value per "?" across these entries, in the same order.
   */
  private final List< String > itsCriteria = new ArrayList< String >();
  private final List< Object > itsValues   = new ArrayList< Object >();

  private QueryFromSearchParameter( final MainSearchParameter msp )
  {
    // With no tag search parameter both lists stay empty, and the query selects every game in
    // gameId order.
    if ( msp.hasTagSearchParameter() )
    {
      addCriteria( msp.getTagSearchParameter() );
    }
  }

  /**
   * @return a SELECT whose only column is game.gameId, ordered by it
   */
  static String buildCondition( final MainSearchParameter msp )
  {
    // For example, two criteria A and B give "select g.gameId from game g where A and B order by
    // g.gameId".
    final List< String > criteria = new QueryFromSearchParameter( msp ).itsCriteria;
    final StringBuilder sb = new StringBuilder( "select g.gameId from game g" );
    for ( int i = 0; i < criteria.size(); i++ )
    {
      sb.append( ( i == 0 ) ? " where " : " and " ).append( criteria.get( i ) );
    }
    return sb.append( " order by g.gameId" ).toString();
  }

  /**
   * @return the values of the parameters of buildCondition( msp ), in their order
   */
  static List< Object > buildValues( final MainSearchParameter msp )
  {
    return new QueryFromSearchParameter( msp ).itsValues;
  }

  private void addCriteria( final TagSearchParameter tsp )
  {
    if ( tsp.getWhiteName() != null || tsp.getBlackName() != null )
    {
      // With both names given this is "(white match and black match)", whose values are the white
      // name, then the black name.
      final String asGiven = playerCriterion( "g.whiteId", "g.blackId", tsp );
      if ( tsp.isIgnoreColors() )
      {
        // Ignoring colours ORs in the same test with the columns swapped, so the values are white,
        // black, white, black, matching the text order.
        itsCriteria.add( "(" + asGiven + " or " + playerCriterion( "g.blackId", "g.whiteId", tsp ) + ")" );
      }
      else
      {
        itsCriteria.add( asGiven );
      }
    }

    // an Elo of -1 (none) is outside every range starting at 0 or above
    addRange( "g.whiteElo between ? and ?", tsp.getWhiteEloMinimum(), tsp.getWhiteEloMaximum(), 0, 9999 );
    addRange( "g.blackElo between ? and ?", tsp.getBlackEloMinimum(), tsp.getBlackEloMaximum(), 0, 9999 );
    // A -1 Elo on either side takes the game out of any difference range. With the defaults of
    // Integer.MIN_VALUE and Integer.MAX_VALUE, no criterion is added.
    addRange( "(g.whiteElo <> -1 and g.blackElo <> -1 and g.whiteElo - g.blackElo between ? and ?)"
            , tsp.getEloDifferenceMinimum(), tsp.getEloDifferenceMaximum(), Integer.MIN_VALUE, Integer.MAX_VALUE );

    if ( tsp.getEventName() != null )
    {
      itsCriteria.add( nameCriterion( "g.eventId", "event", tsp.getEventName(), tsp.getEventNameComparisonType() ) );
    }
    if ( tsp.getSiteName() != null )
    {
      itsCriteria.add( nameCriterion( "g.siteId", "site", tsp.getSiteName(), tsp.getSiteNameComparisonType() ) );
    }
    if ( tsp.getRound() != null )
    {
      itsValues.add( tsp.getRound() );
      itsCriteria.add( "g.round = ?" );
    }

    // When all four result kinds are allowed, no criterion is added. With only white win and draw,
    // the criterion becomes "g.result in (1, 3)".
    if ( ! ( tsp.isWhiteWin() && tsp.isDraw() && tsp.isBlackWin() && tsp.isOtherResult() ) )
    {
      // result codes as stored: 1 "1-0", 2 "0-1", 3 "1/2-1/2", 4 "*", 0 none
      final List< String > codes = new ArrayList< String >();
      if ( tsp.isWhiteWin()    ) { codes.add( "1" ); }
      if ( tsp.isDraw()        ) { codes.add( "3" ); }
      if ( tsp.isBlackWin()    ) { codes.add( "2" ); }
      // "Other" covers both games with no stored result (0) and unfinished ones (4).
      if ( tsp.isOtherResult() ) { codes.add( "0" ); codes.add( "4" ); }
      itsCriteria.add( "g.result in (" + String.join( ", ", codes ) + ")" );
    }

    addTime( "g.date >= ?", tsp.getDateMinimum() );
    addTime( "g.date <= ?", tsp.getDateMaximum() );
    addTime( "g.updateTime >= ?", tsp.getUpdateTimeMinimum() );
    addTime( "g.updateTime <= ?", tsp.getUpdateTimeMaximum() );

    addCustomTagRange( "WhiteFideId", tsp.getWhiteFideIdMinimum(), tsp.getWhiteFideIdMaximum(), -1, Long.MAX_VALUE );
    addCustomTagRange( "BlackFideId", tsp.getBlackFideIdMinimum(), tsp.getBlackFideIdMaximum(), -1, Long.MAX_VALUE );

    if ( tsp.getAnnotatorName() != null )
    {
      itsCriteria.add( customTagCriterion( "Annotator", tsp.getAnnotatorName(), tsp.getAnnotatorComparisonType() ) );
    }

    if ( tsp.getEcoCodeMinimum() != null || tsp.getEcoCodeMaximum() != null )
    {
      // The first "ECO" fills the name placeholder of the inner subquery. The bounds follow in the
      // order their "and ctv.value" clauses are appended.
      itsValues.add( "ECO" );
      final StringBuilder sb = new StringBuilder( "(g.gameId in (" ).append( CUSTOM_TAG_GAME_IDS );
      if ( tsp.getEcoCodeMinimum() != null )
      {
        itsValues.add( tsp.getEcoCodeMinimum() );
        sb.append( " and ctv.value >= ?" );
      }
      if ( tsp.getEcoCodeMaximum() != null )
      {
        itsValues.add( tsp.getEcoCodeMaximum() );
        sb.append( " and ctv.value <= ?" );
      }
      sb.append( ")" );
      // The second "ECO" is for the "not in" subquery, which lets games that have no ECO tag
      // through as well.
      if ( tsp.isGamesWithoutEcoCode() )
      {
        itsValues.add( "ECO" );
        sb.append( " or g.gameId not in (" ).append( CUSTOM_TAG_GAME_IDS ).append( ")" );
      }
      itsCriteria.add( sb.append( ")" ).toString() );
    }

    for ( final String text : tsp.getCommentText() )
    {
      // Each text becomes its own criterion, so a game must contain every given text somewhere in
      // its text comments.
      itsValues.add( "%" + text + "%" );
      itsCriteria.add( "g.gameId in (select gameId from gameTextComment where textComment like ?)" );
    }

    // Key, value and comparison type are read from three lists at the same index.
    for ( int i = 0; i < tsp.getCustomTagKey().size(); i++ )
    {
      itsCriteria.add( customTagCriterion( tsp.getCustomTagKey().get( i ), tsp.getCustomTagValue().get( i )
                                         , tsp.getCustomTagComparisonType().get( i ) ) );
    }

    addTitles( "WhiteTitle", tsp.isWhiteIsGM(), tsp.isWhiteIsIM(), tsp.isWhiteIsFM(), tsp.isWhiteIsWGM()
             , tsp.isWhiteIsWIM(), tsp.isWhiteIsWFM(), tsp.isWhiteHasNoTitle(), tsp.isWhiteIsWoman() );
    addTitles( "BlackTitle", tsp.isBlackIsGM(), tsp.isBlackIsIM(), tsp.isBlackIsFM(), tsp.isBlackIsWGM()
             , tsp.isBlackIsWIM(), tsp.isBlackIsWFM(), tsp.isBlackHasNoTitle(), tsp.isBlackIsWoman() );
  }

  /**
   * The white name is looked for in whiteColumn and the black name in blackColumn.
   */
  private String playerCriterion( final String whiteColumn, final String blackColumn, final TagSearchParameter tsp )
  {
    final List< String > parts = new ArrayList< String >();
    if ( tsp.getWhiteName() != null )
    {
      parts.add( nameCriterion( whiteColumn, "player", tsp.getWhiteName(), tsp.getWhiteComparisonType() ) );
    }
    if ( tsp.getBlackName() != null )
    {
      parts.add( nameCriterion( blackColumn, "player", tsp.getBlackName(), tsp.getBlackComparisonType() ) );
    }
    return "(" + String.join( " and ", parts ) + ")";
  }

  /**
   * For the tables player, event and site, whose columns are named <table>Id and <table>Name.
   */
  private String nameCriterion( final String column, final String table, final String name, final ComparisonType ct )
  {
    // For example, with "g.eventId" and "event" this gives "g.eventId in (select eventId from
    // event where eventName <op> ?)".
    return column + " in (select " + table + "Id from " + table + " where " + table + "Name " + compare( name, ct ) + ")";
  }

  private String customTagCriterion( final String key, final String value, final ComparisonType ct )
  {
    itsValues.add( key );
    // Numerical comparison types cast the stored text to an integer, so the value is compared as a
    // number rather than as text.
    final String column = isNumerical( ct ) ? "cast(ctv.value as integer)" : "ctv.value";
    return "g.gameId in (" + CUSTOM_TAG_GAME_IDS + " and " + column + " " + compare( value, ct ) + ")";
  }

  /**
   * Adds the value with the affixes of the comparison type and returns operator and parameter.
   * A missing comparison type compares for equality.
   */
  private String compare( final String value, final ComparisonType comparisonType )
  {
    // Checked before any value is added, because the fallback also decides between a Long and a
    // string value.
    final ComparisonType ct = ( comparisonType == null ) ? ComparisonType.STRING_EQUALS : comparisonType;
    if ( isNumerical( ct ) )
    {
      // A value that is not a whole number makes Long.valueOf throw NumberFormatException while
      // the query is being built.
      itsValues.add( Long.valueOf( value ) );
    }
    else
    {
      final String prefix = ct.getSqlValuePrefix();
      final String suffix = ct.getSqlValueSuffix();
      // A null prefix or suffix from the comparison type adds nothing.
      itsValues.add( ( prefix == null ? "" : prefix ) + value + ( suffix == null ? "" : suffix ) );
    }
    return ct.asSqlString() + " ?";
  }

  private static boolean isNumerical( final ComparisonType ct )
  {
    // A comparison type counts as numerical only by its enum name beginning with "NUMERICAL". Null
    // is never numerical.
    return ct != null && ct.name().startsWith( "NUMERICAL" );
  }

  private void addRange( final String criterion, final long minimum, final long maximum
                       , final long defaultMinimum, final long defaultMaximum )
  {
    // A range adds a criterion only when a bound differs from its default. For example, a white
    // Elo of 2000 to 9999 adds values 2000 and 9999.
    if ( minimum != defaultMinimum || maximum != defaultMaximum )
    {
      itsValues.add( minimum );
      itsValues.add( maximum );
      itsCriteria.add( criterion );
    }
  }

  private void addCustomTagRange( final String key, final long minimum, final long maximum
                                , final long defaultMinimum, final long defaultMaximum )
  {
    // For FIDE ids the defaults are -1 and Long.MAX_VALUE. The key goes in first for the name
    // placeholder, and addRange then adds the two bounds.
    if ( minimum != defaultMinimum || maximum != defaultMaximum )
    {
      itsValues.add( key );
      addRange( "g.gameId in (" + CUSTOM_TAG_GAME_IDS + " and cast(ctv.value as integer) between ? and ?)"
              , minimum, maximum, defaultMinimum, defaultMaximum );
    }
  }

  /**
   * Dates and update times are compared as epoch milliseconds of a "yyyy.MM.dd" date, read in the
   * default time zone as SqLiteGameDatabase stores dates.
   */
  private void addTime( final String criterion, final String date )
  {
    if ( date != null )
    {
      try
      {
        // A new formatter is made on each call, and it reads the date as local midnight. An
        // unparsable date is rethrown as an Error.
        itsValues.add( new SimpleDateFormat( "yyyy.MM.dd" ).parse( date ).getTime() );
      }
      catch ( final ParseException e )
      {
        throw new Error( e );
      }
      itsCriteria.add( criterion );
    }
  }

  /**
   * The title tag must hold one of the allowed titles; "None" also allows games without the tag.
   */
  private void addTitles( final String tag, final boolean isGM, final boolean isIM, final boolean isFM
                        , final boolean isWGM, final boolean isWIM, final boolean isWFM
                        , final boolean hasNoTitle, final boolean isWoman )
  {
    // When every title is allowed, no criterion is added.
    if ( isGM && isIM && isFM && isWGM && isWIM && isWFM && hasNoTitle && isWoman )
    {
      return;
    }
    final List< String > allowed = new ArrayList< String >();
    if ( isGM       ) { allowed.add( "GM"   ); }
    if ( isIM       ) { allowed.add( "IM"   ); }
    if ( isFM       ) { allowed.add( "FM"   ); }
    if ( isWGM      ) { allowed.add( "WGM"  ); }
    if ( isWIM      ) { allowed.add( "WIM"  ); }
    if ( isWFM      ) { allowed.add( "WFM"  ); }
    if ( isWoman    ) { allowed.add( "W"    ); }
    if ( hasNoTitle ) { allowed.add( "None" ); }

    // The tag name comes first, then one value per allowed title. For GM and None the values are
    // tag, "GM", "None", tag, and the text is "(g.gameId in (... and ctv.value in (?, ?)) or
    // g.gameId not in (...))".
    itsValues.add( tag );
    itsValues.addAll( allowed );
    final StringBuilder sb = new StringBuilder( "(g.gameId in (" ).append( CUSTOM_TAG_GAME_IDS ).append( " and ctv.value in (" )
      .append( String.join( ", ", Collections.nCopies( allowed.size(), "?" ) ) ).append( "))" );
    if ( hasNoTitle )
    {
      itsValues.add( tag );
      sb.append( " or g.gameId not in (" ).append( CUSTOM_TAG_GAME_IDS ).append( ")" );
    }
    itsCriteria.add( sb.append( ")" ).toString() );
  }
}

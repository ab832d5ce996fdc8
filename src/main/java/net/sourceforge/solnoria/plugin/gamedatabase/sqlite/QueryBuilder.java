package net.sourceforge.solnoria.plugin.gamedatabase.sqlite;

import net.sourceforge.solnoria.domain.TagName;

/**
 * Builds the SQL statements of SqLiteGameDatabase that depend on the tags asked for.
 */
final class QueryBuilder
{
  private QueryBuilder() {}

  /**
   * One row per game, in game order, with one text column per tag: the tag's value as a game read
   * by SqLiteGameDatabase shows it, or null where the game lacks the tag.
   */
  static String buildTagCursorStmt( final TagName[] tags )
  {
    // With an empty tag array, the statement has no columns and is not valid SQL.
    final StringBuilder sb = new StringBuilder( "select " );
    for ( int i = 0; i < tags.length; i++ )
    {
      if ( i > 0 ) { sb.append( ", " ); }
      sb.append( tagColumn( tags[ i ] ) );
    }
    // Rows come in gameId order, which is the order of the game indexes.
    return sb.append( " from game g order by g.gameId ;" ).toString();
  }

  private static String tagColumn( final TagName tag )
  {
    switch ( tag )
    {
      // A player id with no matching row gives null.
      case White:    return "(select playerName from player where playerId = g.whiteId)";
      case Black:    return "(select playerName from player where playerId = g.blackId)";
      // an id without a row reads as "?", as in getGameSgo
      case Event:    return "case when ifnull(g.eventId, 0) = 0 then null"
                          + " else ifnull((select eventName from event where eventId = g.eventId), '?') end";
      case Site:     return "case when ifnull(g.siteId, 0) = 0 then null"
                          + " else ifnull((select siteName from site where siteId = g.siteId), '?') end";
      case Round:    return "g.round";
      // Code 0 matches no branch and gives null.
      case Result:   return "case g.result when 1 then '1-0' when 2 then '0-1' when 3 then '1/2-1/2' when 4 then '*' end";
      // -1 is stored when there is no Elo and reads as null.
      case WhiteElo: return "nullif(g.whiteElo, -1)";
      case BlackElo: return "nullif(g.blackElo, -1)";
      // Only games with a set-up start position have a row, so all other games give null.
      case FEN:      return "(select fen from gameSpecialStartPosition where gameId = g.gameId)";
      // the date is stored as the epoch milliseconds of a local midnight; dateNullIndicator tells
      // the unknown parts
      case Date:     return "case g.dateNullIndicator when 3 then '????.??.??'"
                          + " when 2 then strftime('%Y', g.date / 1000, 'unixepoch', 'localtime') || '.??.??'"
                          + " when 1 then strftime('%Y.%m', g.date / 1000, 'unixepoch', 'localtime') || '.??'"
                          + " else strftime('%Y.%m.%d', g.date / 1000, 'unixepoch', 'localtime') end";
      // ECO, Annotator, Source, SourceDate and EventDate are stored as custom tags
      default:       return "(select ctv.value from gameCustomTag gct"
                          + " join customTagValue ctv on ctv.customTagValueId = gct.customTagValueId"
                          + " join customTagName ctn on ctn.customTagNameId = ctv.customTagNameId"
                          + " where gct.gameId = g.gameId and ctn.name = '" + tag.name() + "' limit 1)";
    }
  }
}

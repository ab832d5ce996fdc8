package net.sourceforge.solnoria.internal.gameparser;

import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.plugin.api.GameIndexAndTrack;

/**
 * Reads the games of a PGN file by index, from 0, as their text; bookmarks are kept by the file's
 * indexer, if it can.
 */
public interface IPgnFileAccessor {

    /**
     * Indexes the file; a file that cannot be read is refused.
     */
    void open(String fileName) throws DatabaseFormatException;

    void close();

    /**
     * The number of games found when the file was opened.
     */
    long getGameCount();

    /**
     * @return the text of game i, from the end of the game before to its result
     * @throws IndexOutOfBoundsException
     *             if there is no game i
     */
    String readGameString(int i);

    Map<String, String> getFileProperties();

    /**
     * False when the file's indexer keeps no bookmarks; the bookmark methods then have nothing to
     * work on.
     */
    boolean canBookmarkCurrentPosition();

    void bookmark(int gameIndex, String gameTrack, boolean bookmark);

    void bookmark(int gameIndex, String gameTrack, boolean bookmark, String description);

    boolean isPositionBookmarked(int gameIndex, String gameTrack);

    int getIndexInBookmarks(int gameIndex, String gameTrack);

    int getBookmarkedPositionCount();

    /**
     * i counts the bookmarks from 0; the same bookmark's id in a BookmarkChangeDescription is i
     * plus one.
     */
    GameIndexAndTrack getBookmarkedPositionIndexes(int i);

    String getBookmarkDescription(int i);

    void setBookmarkDescription(int i, String description);

    void clearBookmarks();

    void removeBookmark(int i);

    boolean canClassifyPosition();

    void classifyPosition(int mainType, int subType);

    List<String> getBookmarkGameTracks(int gameIndex);
}

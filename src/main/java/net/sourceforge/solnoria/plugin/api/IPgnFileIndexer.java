package net.sourceforge.solnoria.plugin.api;

import java.util.List;

/**
 * Finds where the games of a PGN file start, and may keep bookmarks of positions inside its games.
 * Indexes of games start at 0.
 */
public interface IPgnFileIndexer {
	/**
	 * Reads the whole file and records the byte position of each game.
	 */
	void indexate();

	/**
	 * @return the byte offset where game i starts; for i equal to the game count, the end of the
	 *         last game
	 */
	long getGameBytePosition(int i);

	/**
	 * Valid after indexate. getGameBytePosition accepts indexes from 0 up to and including this
	 * count.
	 */
	long getGameCount();

	void close();

	boolean canBookmarkPosition();

	void bookmark(int gameIndex, String gameTrack, boolean bookmark);

	void bookmark(int gameIndex, String gameTrack, boolean bookmark, String description);

	boolean isPositionBookmarked(int gameIndex, String gameTrack);

	/**
	 * @return the bookmark's index, or -1 if the position is not bookmarked
	 */
	int getIndexInBookmarks(int gameIndex, String gameTrack);

	int getBookmarkedPositionCount();

	/**
	 * i runs from 0 to getBookmarkedPositionCount minus one, as getIndexInBookmarks returns it.
	 */
	GameIndexAndTrack getBookmarkedPositionIndexes(int i);

	String getBookmarkedPositionDescription(int i);

	void setBookmarkedPositionDescription(int i, String description);

	void clearBookmarks();

	void removeBookmark(int i);

	boolean canClassifyPosition();

	void classifyPosition(int mainType, int subType);

	/**
	 * @return the tracks of the game's bookmarked positions, or null if the indexer keeps none
	 */
	List<String> getBookmarkGameTracks(int gameIndex);
}

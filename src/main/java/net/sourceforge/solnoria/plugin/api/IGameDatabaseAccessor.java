package net.sourceforge.solnoria.plugin.api;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.api.GameStatus;
import net.sourceforge.solnoria.api.ISearchExecutor;
import net.sourceforge.solnoria.api.MainSearchParameter;
import net.sourceforge.solnoria.api.StandardGameObject;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.domain.TagName;

/**
 * The storage behind a game database: a file of games read (and possibly written) by index, from
 * 0. Game tracks are passed in their string form. What a storage cannot do, it refuses with
 * UnsupportedOperationException.
 *
 * @param <T>
 *            the form in which games are read: an IGame or a StandardGameObject
 */
public interface IGameDatabaseAccessor<T> {
	/**
	 * Game indexes then run from 0 to getGameCount minus one.
	 */
	void open(String fileName) throws IOException, DatabaseFormatException;

	void close();

	void save();

	void rollback();

	/**
	 * Removes all games.
	 */
	void clear();

	boolean isWritable();

	boolean isDirty();

	String getFileName();

	String getShortFileName();

	Map<String, String> getFileProperties();

	/**
	 * Deleted games still count here and keep their index until compact removes them.
	 */
	long getGameCount();

	long getDeletedGameCount() throws SQLException;

	/**
	 * @return the game at the current game index
	 */
	T getCurrentGame(boolean ignoreMoveSection);

	/**
	 * Chooses the game that getCurrentGame returns.
	 */
	void setCurrentGameIndex(int index);

	int getCurrentGameIndex();

	String getTag(TagName tagName, int gameIndex);

	String getTag(String tagName, int gameIndex);

	GameStatus getGameStatus(int gameIndex);

	/**
	 * @return the game's text as stored in the file
	 */
	String getNativePgn(int gameIndex);

	void deleteGame(int gameIndex);

	/**
	 * Only a game that compact has not yet removed can be undeleted.
	 */
	void unDeleteGame(int gameIndex);

	/**
	 * Appends a copy of the game.
	 */
	void cloneGame(int gameIndex);

	boolean canUpdateGames();

	boolean canImportPgn();

	void addGame(StandardGameObject game);

	void addGame(StandardGameObject game, boolean updateCurrentGameIndex);

	/**
	 * @param bookmarkChanges
	 *            the new tracks of the game's bookmarks
	 */
	void replaceGame(int gameIndex, StandardGameObject game, List<BookmarkChangeDescription> bookmarkChanges)
			throws SQLException;

	void prepareForMassGameInsert();

	/**
	 * @param commitFrequency
	 *            the number of games added between two commits
	 */
	void prepareForMassGameInsert(int commitFrequency);

	void finishMassGameInsert();

	/**
	 * The same count as in prepareForMassGameInsert(int): games added between two commits.
	 */
	void setCommitFrequency(int commitFrequency);

	void importSolnoRiaDatabase(String fileName) throws UnsupportedOperationException, IOException,
			DatabaseFormatException;

	/**
	 * Brackets calls of getStandardGame.
	 */
	void prepareMassStandardGameFetch() throws SQLException;

	void finishMassStandardGameFetch() throws SQLException;

	/**
	 * Call between prepareMassStandardGameFetch and finishMassStandardGameFetch.
	 */
	T getStandardGame(int gameIndex) throws SQLException;

	/**
	 * Brackets calls of getNextTagSet, which gives the values of these tags for one game after the
	 * other.
	 */
	void prepareForMassTagSelect(TagName[] tags);

	/**
	 * One list per game, with the values in the order of the tags given to
	 * prepareForMassTagSelect.
	 */
	List<String> getNextTagSet();

	void finishMassTagSelect();

	/**
	 * @return the class in which games are read fastest, or null
	 */
	Class<?> getOptimizedFetchClass();

	Class<?> getOptimizedAddClass();

	boolean canBookmarkCurrentPosition();

	/**
	 * @param bookmark
	 *            true to set the bookmark, false to clear it
	 */
	void bookmark(int gameIndex, String gameTrack, boolean bookmark);

	void bookmark(int gameIndex, String gameTrack, boolean bookmark, String description);

	boolean isPositionBookmarked(int gameIndex, String gameTrack);

	/**
	 * @return the bookmark's index (from 0), or -1 if the position is not bookmarked
	 */
	int getIndexInBookmarks(int gameIndex, String gameTrack);

	int getBookmarkedPositionCount();

	/**
	 * bookmarkIndex counts from 0, as getIndexInBookmarks returns it.
	 */
	GameIndexAndTrack getBookmarkedPositionIndexes(int bookmarkIndex);

	String getBookmarkDescription(int bookmarkIndex);

	void setBookmarkDescription(int bookmarkIndex, String description);

	void clearBookmarks();

	void removeBookmark(int bookmarkIndex);

	/**
	 * @return the tracks of the game's bookmarked positions, or null if the storage keeps none
	 */
	List<String> getBookmarkGameTracks(int gameIndex);

	boolean canClassifyPosition();

	void classifyPosition(int mainTypeOrdinal, int subTypeId);

	boolean compactPermitted();

	/**
	 * Removes deleted games for good; the indexes of later games shift.
	 */
	void compact();

	boolean analyzePermitted();

	void analyze();

	boolean explainPermitted();

	String explain(MainSearchParameter msp);

	/**
	 * @return true if the storage searches itself, through getSearchExecutor
	 */
	boolean hasSearchExecutor();

	ISearchExecutor getSearchExecutor();

	boolean canUseExternalPositionSearchIndex();

	/**
	 * Even when this is set, the SQLite search executor uses the index only if one is attached and
	 * marked updated.
	 */
	void doUseExternalPositionSearchIndexIfAvailable(boolean doUse);

	boolean willUseExternalPositionSearchIndexIfAvailable();

	/**
	 * @param holder
	 *            told about content that compaction removes
	 */
	void setContentIndexManager(IContentIndexHolder holder);

	long getPlayerCount();

	void prepareMassPlayerNameFetch() throws SQLException;

	/**
	 * Call between prepareMassPlayerNameFetch and finishMassPlayerNameFetch.
	 */
	String getNextPlayerName() throws SQLException;

	void finishMassPlayerNameFetch() throws SQLException;

	void prepareChangePlayerNameBulk() throws SQLException;

	void changePlayerNameBulk(String oldName, String newName) throws SQLException;

	void finishChangePlayerNameBulk() throws SQLException;
}

/*
 * Gives read-only access to the games of one pgn file. open creates a PgnFileAccessor and sets the
 * current index to 0 or -1. Each game read asks the accessor for one game's raw text by index and
 * parses it into a fresh game through the static GameParser, which must first be handed that text
 * by setPgnString. Bookmarks, classification and file properties are passed through to the
 * accessor, while writing, deleting, importing, compacting and player-name operations throw
 * UnsupportedOperationException. Most methods dereference fa, so open must run before them, and
 * close sets fa to null.
 */
package net.sourceforge.solnoria.plugin.gamedatabase_pgnfile;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.GameStatus;
import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.api.ISearchExecutor;
import net.sourceforge.solnoria.api.MainSearchParameter;
import net.sourceforge.solnoria.api.StandardGameObject;
import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.api.searchexpression.ConditionFromMainSearchParameter;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.internal.gameparser.GameParser;
import net.sourceforge.solnoria.internal.gameparser.IPgnFileAccessor;
import net.sourceforge.solnoria.internal.gameparser.PgnFileAccessor;
import net.sourceforge.solnoria.plugin.api.BookmarkChangeDescription;
import net.sourceforge.solnoria.plugin.api.GameIndexAndTrack;
import net.sourceforge.solnoria.plugin.api.IContentIndexHolder;
import net.sourceforge.solnoria.plugin.api.IGameDatabaseAccessor;
import net.sourceforge.solnoria.util.PgnImportException;

/**
 * Provides access to games in a pgn file.
 */
final class PgnGameDatabase implements IGameDatabaseAccessor<IGame> {
	/**
	 * Accessor for the opened file; it is null before open and after close, and only getGameCount
	 * and getFileProperties check for that.
	 */
	private IPgnFileAccessor fa;
	/**
	 * Index read by getCurrentGame; it is -1 when the file has no games or after close, and
	 * setCurrentGameIndex stores any value without a range check.
	 */
	private int currentIdx;
	private String fileName;
	/**
	 * Last path component of fileName, e.g. "games.pgn" for "/data/games.pgn", derived in
	 * setFileName.
	 */
	private String shortFileName;
	/**
	 * Index of the game the next getNextTagSet call reads; prepareForMassTagSelect resets it to 0,
	 * and each call advances it by one.
	 */
	private int massTagSelectIndex;
	/**
	 * Tags returned by getNextTagSet in this order; null until prepareForMassTagSelect has run.
	 */
	private TagName[] massTagSelectTags;
	/**
	 * Only stored by doUseExternalPositionSearchIndexIfAvailable and reported back by
	 * willUseExternalPositionSearchIndexIfAvailable; nothing else in this class reads it.
	 */
	private boolean doUseExternalPositionSearchIndexIfAvailable = false;

	private PgnGameDatabase() {
	}

	@Override
	public void close() {
		// fa must be set here, so open has to precede close; afterwards getGameCount reports 0 and
		// currentIdx is -1.
		this.fa.close();
		this.fa = null;
		this.currentIdx = -1;
	}

	@Override
	public long getGameCount() {
		if (fa == null) {
			return 0;
		}
		return fa.getGameCount();
	}

	@Override
	public IGame getCurrentGame(boolean ignoreMoveSection) {
		final String gameString = this.fa.readGameString(currentIdx);
		// The static parser keeps this text until parse is called, so the two calls must stay
		// together and in this order.
		GameParser.setPgnString(gameString);

		IGame game = DatabaseFactory.newGame();
		try {
			GameParser.parse(game, new PgnImportParameter(-1, PgnImportParameter.CommentOption.IMPORT_AS_MOVE_COMMENT,
					ignoreMoveSection));
		} catch (PgnImportException e) {
			// Only the message of the import exception is kept in the Error; its cause is not
			// attached.
			throw new Error(e.getMessage());
		}

		return game;
	}

	@Override
	public int getCurrentGameIndex() {
		return currentIdx;
	}

	@Override
	public void open(String fileName) throws DatabaseFormatException {
		// The names are set before the accessor opens, so if fa.open throws
		// DatabaseFormatException, fileName is already updated and fa holds the new accessor.
		this.setFileName(fileName);
		this.fa = new PgnFileAccessor();
		this.fa.open(fileName);
		// A file with at least one game starts at game 0; an empty file leaves no current game
		// (-1).
		if (this.fa.getGameCount() > 0)
			this.currentIdx = 0;
		else
			this.currentIdx = -1;
	}

	@Override
	public void setCurrentGameIndex(int idx) {
		this.currentIdx = idx;
	}

	@Override
	public void deleteGame(int idx) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unDeleteGame(int idx) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getTag(TagName tn, int idx) {
		IGame game;
		try {
			game = this.getGameWithoutMoves(idx);
		} catch (PgnImportException e) {
			e.printStackTrace();
			throw new Error(e);
		}

		return game.getTag(tn);
	}

	@Override
	public String getTag(String tn, int idx) {
		IGame game;
		try {
			game = this.getGameWithoutMoves(idx);
		} catch (PgnImportException e) {
			e.printStackTrace();
			throw new Error(e);
		}

		return game.getTag(tn);
	}

	/**
	 * Reads and parses exactly one game.
	 */
	private IGame getGameWithoutMoves(int idx) throws PgnImportException {
		final String gameString = this.fa.readGameString(idx);
		final IGame game = DatabaseFactory.newGame();
		GameParser.setPgnString(gameString);
		// The third argument, true, skips the move section, which is the same flag getCurrentGame
		// passes through as ignoreMoveSection, so only the tag header and the game's tags are
		// filled.
		GameParser.parse(game, new PgnImportParameter(1, PgnImportParameter.CommentOption.IMPORT_AS_POSITION_COMMENT,
				true));
		return game;
	}

	@Override
	public String getFileName() {
		return this.fileName;
	}

	protected void setFileName(String fileName) {
		this.fileName = fileName;
		// Uses only the last name element of the path; the file is not accessed here.
		this.shortFileName = new File(fileName).getName();
	}

	@Override
	public boolean isWritable() {
		return false;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void save() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canBookmarkCurrentPosition() {
		return fa.canBookmarkCurrentPosition();
	}

	@Override
	public void bookmark(int currentGameIdx, String gameTrack, boolean bookmark) {
		fa.bookmark(currentGameIdx, gameTrack, bookmark);
	}

	@Override
	public void bookmark(int currentGameIdx, String gameTrack, boolean bookmark, String description) {
		fa.bookmark(currentGameIdx, gameTrack, bookmark, description);
	}

	@Override
	public boolean isPositionBookmarked(int gameIndex, String gameTrack) {
		return fa.isPositionBookmarked(gameIndex, gameTrack);
	}

	@Override
	public int getIndexInBookmarks(int gameIndex, String gameTrack) {
		return fa.getIndexInBookmarks(gameIndex, gameTrack);
	}

	@Override
	public int getBookmarkedPositionCount() {
		return fa.getBookmarkedPositionCount();
	}

	@Override
	public GameIndexAndTrack getBookmarkedPositionIndexes(int i) {
		return fa.getBookmarkedPositionIndexes(i);
	}

	@Override
	public String getBookmarkDescription(int i) {
		return fa.getBookmarkDescription(i);
	}

	@Override
	public void setBookmarkDescription(int i, String description) {
		fa.setBookmarkDescription(i, description);
	}

	@Override
	public void clearBookmarks() {
		fa.clearBookmarks();

	}

	@Override
	public void removeBookmark(int i) {
		fa.removeBookmark(i);
	}

	@Override
	public boolean canClassifyPosition() {
		return fa.canClassifyPosition();
	}

	@Override
	public void classifyPosition(int mainType, int subType) {
		fa.classifyPosition(mainType, subType);
	}

	@Override
	public boolean compactPermitted() {
		return false;
	}

	@Override
	public void compact() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canUpdateGames() {
		return false;
	}

	@Override
	public boolean canImportPgn() {
		return false;
	}

	@Override
	public boolean hasSearchExecutor() {
		return false;
	}

	@Override
	public ISearchExecutor getSearchExecutor() {
		return null;
	}

	@Override
	public void prepareForMassGameInsert() {
		// nothing to do
	}

	@Override
	public void finishMassGameInsert() {
		// nothing to do
	}

	@Override
	public void rollback() {
		// nothing to do
	}

	@Override
	public String getShortFileName() {
		return shortFileName;
	}

	@Override
	public void clear() {
		// nothing to do
	}

	@Override
	public void setCommitFrequency(int commitFrequency) {
		// nothing to do
	}

	@Override
	public String getNativePgn(int gameIndex) {
		// Returns the stored text unparsed and leaves currentIdx unchanged.
		return fa.readGameString(gameIndex);
	}

	@Override
	public void prepareForMassTagSelect(TagName[] tags) {
		// Must run before getNextTagSet, which loops over massTagSelectTags; the array reference
		// is kept as given.
		this.massTagSelectIndex = 0;
		this.massTagSelectTags = tags;
	}

	@Override
	public void finishMassTagSelect() {
		// nothing to do
	}

	@Override
	public List<String> getNextTagSet() {
		List<String> result = new ArrayList<String>();

		// The index is incremented before parsing, so if a game fails to parse, the next call
		// moves on to the following game. This method does not compare the index with
		// getGameCount; the caller decides how many times to call it.
		final String gameString = this.fa.readGameString(this.massTagSelectIndex++);
		final IGame game = DatabaseFactory.newGame();
		GameParser.setPgnString(gameString);

		try {
			GameParser.parse(game, new PgnImportParameter(1,
					PgnImportParameter.CommentOption.IMPORT_AS_POSITION_COMMENT, true));
		} catch (PgnImportException e) {
			throw new Error(e);
		}

		// One entry per tag given to prepareForMassTagSelect(), in its order.
		for (TagName tn : this.massTagSelectTags) {
			result.add(game.getTag(tn));
		}

		return result;
	}

	@Override
	public void importSolnoRiaDatabase(String fileName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean analyzePermitted() {
		return false;
	}

	@Override
	public void analyze() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean explainPermitted() {
		return true;
	}

	@Override
	public String explain(MainSearchParameter msp) {
		return ConditionFromMainSearchParameter.buildCondition(msp).toSearchExpression();
	}

	@Override
	public Map<String, String> getFileProperties() {
		// Returns null, not an empty map, when no file is open.
		if (fa == null)
			return null;
		else
			return fa.getFileProperties();
	}

	@Override
	public void prepareForMassGameInsert(int commitFrequency) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Class<?> getOptimizedFetchClass() {
		return null;
	}

	@Override
	public Class<?> getOptimizedAddClass() {
		return null;
	}

	@Override
	public void addGame(StandardGameObject game) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addGame(StandardGameObject game, boolean updateCurrentGameIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void replaceGame(int gameIndex, StandardGameObject game, List<BookmarkChangeDescription> bookmarkChanges) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareMassStandardGameFetch() {
		// nothing to do
	}

	@Override
	public void finishMassStandardGameFetch() {
		// nothing to do
	}

	@Override
	public IGame getStandardGame(int i) {
		// As a side effect, the current game index moves to i, and then the game is parsed with
		// its move section.
		setCurrentGameIndex(i);
		return getCurrentGame(false);
	}

	@Override
	public GameStatus getGameStatus(int idx) {
		// Every game is reported as Normal, which matches getDeletedGameCount returning 0 and
		// deleteGame being unsupported.
		return GameStatus.Normal;
	}

	@Override
	public long getPlayerCount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareMassPlayerNameFetch() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void finishMassPlayerNameFetch() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getNextPlayerName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void changePlayerNameBulk(String oldName, String newName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void prepareChangePlayerNameBulk() throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void finishChangePlayerNameBulk() throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.List<String> getBookmarkGameTracks(int theGameIndex) {
		// Like the other bookmark methods, this passes the call to the accessor and needs an open
		// file.
		return fa.getBookmarkGameTracks(theGameIndex);
	}

	@Override
	public void cloneGame(int gameIndex) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getDeletedGameCount() {
		return 0;
	}

	@Override
	public void setContentIndexManager(IContentIndexHolder mgr) {
		// nothing to do
	}

	@Override
	public boolean canUseExternalPositionSearchIndex() {
		return true;
	}

	@Override
	public void doUseExternalPositionSearchIndexIfAvailable(boolean b) {
		this.doUseExternalPositionSearchIndexIfAvailable = b;
	}

	@Override
	public boolean willUseExternalPositionSearchIndexIfAvailable() {
		return this.doUseExternalPositionSearchIndexIfAvailable;
	}

}

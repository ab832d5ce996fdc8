package net.sourceforge.solnoria.plugin.api;

import java.io.IOException;
import java.util.List;

import net.sourceforge.solnoria.api.IDatabase;
import net.sourceforge.solnoria.api.PdbElement;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.IPosition;

/**
 * The storage behind a position database: its elements (a position with its moves and comments),
 * a cursor on the current element with a history to go back, the PGN import steps and the file.
 * Moves, comments and bookmarks given by index refer to the current element.
 */
public interface IPositionDatabaseAccessor {

	/**
	 * @param theDatabase
	 *            the database that every new element belongs to
	 */
	void setTheDatabase(IDatabase theDatabase);

	/**
	 * Loads the file; the cursor is then on the start position and nothing is dirty.
	 */
	void open(String fileName) throws IOException, DatabaseFormatException;

	/**
	 * Saves (when there is a file name) and leaves only the start position.
	 */
	void close();

	/**
	 * Leaves only the start position, without saving.
	 */
	void closeWithoutSaving();

	/**
	 * Writes to the name kept by open or saveAs.
	 */
	void save();

	/**
	 * Saves to the file and keeps its name for later saves.
	 */
	void saveAs(String fileName);

	/**
	 * Drops all elements, the history and the count; the file name stays.
	 */
	void clear();

	boolean isDirty();

	boolean isWritable();

	/**
	 * @return null until a file is opened or saved
	 */
	String getFileName();

	String getShortFileName();

	long getPositionCount();

	/**
	 * Adds the position, marked as bookmarked ('Y') or not ('N'), if it is new, and makes it the
	 * current element. A known position given with 'Y' becomes current and bookmarked.
	 */
	PdbElement addPosition(IPosition pos, char specialYN);

	boolean contains(IPosition pos);

	PdbElement getCurrentElement();

	/**
	 * Adds the move to the current element if it is new and steps along it.
	 * 
	 * @return -1 if the move was new, otherwise its index
	 */
	int addMove(IMove move);

	boolean canGoBack();

	boolean canGoForward();

	/**
	 * Steps back along the history. Check canGoBack first.
	 */
	void goBackOneMove();

	void goBackToStartPosition();

	/**
	 * idx indexes the moves of the current element, as addMove returns it.
	 */
	PdbElement goForwardMove(int idx);

	/**
	 * Makes the stored position current; the history is not touched.
	 */
	void goTo(FEN f);

	int getHalfMoveDepth();

	int getVariationDepth();

	/**
	 * @return the move that led to the current element, or null at the start of the history
	 */
	IMove getPreviousMove();

	/**
	 * Moves the move at fromIdx to index toIdx.
	 */
	void promoteVariation(int fromIdx, int toIdx);

	void deleteMove(int i, boolean deleteOrphans);

	/**
	 * Starts an import that the pgnImport methods below continue and pgnImportFinish ends.
	 */
	void pgnImportInitialize();

	PdbElement pgnImportAddMove(IMove mv);

	void pgnImportStartVariation();

	void pgnImportEndVariation();

	void pgnImportGoBackOneMove();

	void pgnImportFinish();

	void appendPositionCommentText(String s);

	void setPositionCommentText(String s);

	/**
	 * moveIndex indexes the moves of the current element.
	 */
	void setMoveCommentText(int moveIndex, String s);

	void appendMoveCommentText(int moveIndex, String s);

	void addMoveCommentNag(int moveIndex, int nagCode);

	void clearMoveCommentNags(int moveIndex);

	void addPositionCommentNag(int nagCode);

	void clearPositionCommentNags();

	/**
	 * @return the bookmarked positions, or null when there are none; bookmark indexes follow this
	 *         order
	 */
	List<IPosition> getBookmarkedPositions();

	void bookmarkCurrentPosition(boolean bookmark);

	void bookmarkCurrentPosition(boolean bookmark, String description);

	/**
	 * index follows the order of getBookmarkedPositions.
	 */
	String getBookmarkDescription(int index);

	void setBookmarkDescription(int index, String description);

	void removeBookmark(int index);

	void clearBookmarks();

	boolean canClassifyPosition();

	void classifyPosition(int ordinal, int id);

	void clearAllTrainingData();

	double getTrainingSuccessForCurrentPosition();
}

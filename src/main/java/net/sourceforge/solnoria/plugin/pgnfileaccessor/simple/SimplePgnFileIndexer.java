package net.sourceforge.solnoria.plugin.pgnfileaccessor.simple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.plugin.api.GameIndexAndTrack;
import net.sourceforge.solnoria.plugin.api.GameSymbolType;
import net.sourceforge.solnoria.plugin.api.IPgnFileIndexer;
import net.sourceforge.solnoria.plugin.api.IPgnSymbolGetter;

/**
 * Creates index objects simple to index pgn files
 */

final class SimplePgnFileIndexer implements Serializable, IPgnFileIndexer {
	/**
	 * Generated serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Symbol getter used.
	 */
	private final IPgnSymbolGetter psg;

	/**
	 * List of start positions of games within file.
	 */
	private final List<Long> gameBytePosition;

	/**
	 * Create an indexer for the specified pgn file.
	 */
	protected SimplePgnFileIndexer(IPgnSymbolGetter psg, String pgnFileName) {
		// The file name is not stored; reading goes entirely through the symbol getter, which must
		// already be attached to the file.
		this.psg = psg;
		this.gameBytePosition = new ArrayList<Long>();
	}

	/**
	 * Create index, i.e. a list of all start positions (in bytes) of games
	 * within file.
	 */
	@Override
	public void indexate() {
		// the first game starts at 0
		this.getGameBytePosition().add(new Long(0));

		// Each game's end is taken from its terminator symbol; a game with no terminator does not
		// add an entry and so is not counted.
		while (psg.read()) {
			// Symbols inside a tag pair are skipped up to the TagEnder, so text in tag values is
			// never taken as a game terminator.
			if (psg.getType().equals(GameSymbolType.TagStarter)) {
				// The empty body only consumes symbols; if input ends before the TagEnder, the
				// outer loop stops too.
				while (psg.read() && !psg.getType().equals(GameSymbolType.TagEnder)) {
				}
			}

			// The terminator's byte position is recorded as the next game's start, so game i spans
			// entries i to i+1.
			if (GameSymbolType.isGameTerminator(psg.getType())) {
				// byte position of the symbol
				this.getGameBytePosition().add(new Long(psg.getBytePosition()));
			}
		}
	}

	@Override
	public long getGameBytePosition(int i) {
		// Valid indexes are 0 to getGameCount(); the last entry is the end of the final game.
		return this.gameBytePosition.get(i).longValue();
	}

	private List<Long> getGameBytePosition() {
		return this.gameBytePosition;
	}

	@Override
	public long getGameCount() {
		// The list holds one more entry than there are games, since the initial 0 marks a start
		// with no game closed yet; e.g. three terminators give four entries and a count of 3. An
		// empty file gives 0.
		return this.getGameBytePosition().size() - 1;
	}

	// -----------------------------------------------------------------------
	// The following methods are optional for this object
	// since this indexer implements only the list of game positions.
	// -----------------------------------------------------------------------

	@Override
	public void close() {
		// nothing to do
	}

	@Override
	public boolean canBookmarkPosition() {
		return false;
	}

	@Override
	public void bookmark(int currentGameIdx, String gameTrack, boolean bookmark) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPositionBookmarked(int gameIndex, String gameTrack) {
		return false;
	}

	@Override
	public int getIndexInBookmarks(int gameIndex, String gameTrack) {
		return -1;
	}

	@Override
	public int getBookmarkedPositionCount() {
		return 0;
	}

	@Override
	public GameIndexAndTrack getBookmarkedPositionIndexes(int i) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void bookmark(int currentGameIdx, String gameTrack, boolean bookmark, String description) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getBookmarkedPositionDescription(int i) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setBookmarkedPositionDescription(int i, String s) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clearBookmarks() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeBookmark(int i) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean canClassifyPosition() {
		return false;
	}

	@Override
	public void classifyPosition(int mainType, int subType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public java.util.List<String> getBookmarkGameTracks(int gameIndex) {
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}
}

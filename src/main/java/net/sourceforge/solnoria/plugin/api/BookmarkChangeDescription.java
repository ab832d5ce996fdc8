package net.sourceforge.solnoria.plugin.api;

/**
 * The new game track of a bookmark whose game is replaced by an edited version.
 */
public final class BookmarkChangeDescription {
	/**
	 * Counts from 1: the bookmark at index 0 has id 1.
	 */
	private final int itsBookmarkId;
	private final String itsGameTrack;

	/**
	 * @param bookmarkId
	 *            the bookmark's id, which is its index in the bookmarks plus one
	 * @param gameTrack
	 *            the string form of the bookmarked node's track in the edited game
	 */
	public BookmarkChangeDescription(int bookmarkId, String gameTrack) {
		itsBookmarkId = bookmarkId;
		itsGameTrack = gameTrack;
	}

	public int getBookmarkId() {
		return itsBookmarkId;
	}

	public String getGameTrack() {
		return itsGameTrack;
	}
}

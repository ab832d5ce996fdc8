package net.sourceforge.solnoria.api;

/**
 * A node of an edited game together with the index of the bookmark set on it.
 */
final class GameNodeWithBookmarkIndex {
	private final AbstractGameNode itsGameNode;
	private final int itsBookmarkIndex;

	/**
	 * Both fields are final, so a pair never changes after it is made.
	 */
	GameNodeWithBookmarkIndex(AbstractGameNode gameNode, int bookmarkIndex) {
		itsGameNode = gameNode;
		itsBookmarkIndex = bookmarkIndex;
	}

	AbstractGameNode getGameNode() {
		return itsGameNode;
	}

	int getBookmarkIndex() {
		return itsBookmarkIndex;
	}
}

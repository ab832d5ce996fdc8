package net.sourceforge.solnoria.api;

/**
 * The state of a stored game: normal, or marked as deleted until the database is compacted.
 */
public enum GameStatus {
	/**
	 * A game is in exactly one of these two states.
	 */
	Normal, Deleted
}

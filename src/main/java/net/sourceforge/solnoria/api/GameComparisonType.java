package net.sourceforge.solnoria.api;

/**
 * What IGame.equals compares: everything, the moves only, the tags only, or the moves ignoring the
 * tags, optionally with the move and position comments.
 */
public enum GameComparisonType {
	/**
	 * Callers combine these in a Set passed to equals or hasSameContentAs.
	 */
	COMPARE_ALL_ELEMENTS, MOVES_ONLY, TAGS_ONLY, IGNORE_TAGS, COMPARE_MOVE_COMMENTS, COMPARE_POSITION_COMMENTS
}

package net.sourceforge.solnoria.plugin.api;

/**
 * The kinds of symbol a game symbol getter delivers: the PGN tokens, and the symbols of the native
 * byte form (moves, variation bounds, comments and NAGs).
 */
public enum GameSymbolType {
	TagStarter,
	TagEnder,
	DoubleQuote,
	MoveNumberIndicatorWhite,
	MoveNumberIndicatorBlack,
	/**
	 * Inside a tag the PGN symbol getter also delivers the name and value words as Move.
	 */
	Move,
	TextComment,
	UnquotedComment,
	NAG,
	VariationStarter,
	VariationEnder,
	GameEndWhiteWin,
	GameEndBlackWin,
	GameEndDraw,
	GameEndNoResult,
	/**
	 * Delivered with empty content, and read then returns false.
	 */
	EndOfSource;

	/**
	 * @return true for the four game results ("1-0", "0-1", "1/2-1/2", "*")
	 */
	public static boolean isGameTerminator(GameSymbolType type) {
		return type == GameEndWhiteWin || type == GameEndBlackWin || type == GameEndDraw || type == GameEndNoResult;
	}
}

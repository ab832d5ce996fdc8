package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.common.DatabaseException;

/**
 * Turns a game into another form. export walks the game tree (see AbstractGameExporter) and calls
 * the build steps in notation order; each exporter writes its form in them.
 */
interface IGameExporter {

	/**
	 * Exports the game, which is left at its start position.
	 */
	void export(IGame game) throws DatabaseException;

	/**
	 * The tag section. It comes before every other build step, since the move section starts where
	 * it ends.
	 */
	void buildTags(IGame game) throws DatabaseException;

	/**
	 * The comment and NAGs of the current position.
	 * 
	 * @param afterMove
	 *            true when a move was just written before it
	 */
	void buildPositionComment(IGame game, boolean afterMove) throws DatabaseException;

	/**
	 * At the end of each line.
	 */
	void buildCheckForMate(IGame game) throws DatabaseException;

	/**
	 * Closes the variation opened by the matching buildVariationStart, once its line is done.
	 */
	void buildVariationEnd() throws DatabaseException;

	/**
	 * Before the walk chooses the next move to take.
	 */
	void buildBeforeMove() throws DatabaseException;

	/**
	 * When a move not yet taken is chosen.
	 */
	void buildAtNewMoveChoice() throws DatabaseException;

	/**
	 * Before the main move of a position with variations, when White is to move.
	 */
	void buildMoveNumberIndicatorWhite(IGame game) throws DatabaseException;

	/**
	 * The main move (index 0) of a position with variations, before its variations.
	 */
	void buildFirstMove(IGame game) throws DatabaseException;

	/**
	 * The start of the variation that begins with move i of the current position, and that move.
	 */
	void buildVariationStart(IGame game, int i) throws DatabaseException;

	/**
	 * The single move of a position with one move.
	 */
	void buildTheOnlyMove(IGame game) throws DatabaseException;

	/**
	 * When the walk goes on along the main move after the last variation of the position.
	 */
	void buildMainlineAfterLastVariation(IGame game) throws DatabaseException;

	/**
	 * After the walk took a move, at the position it leads to.
	 */
	void buildAfterMove(IGame game) throws DatabaseException;

	/**
	 * Once, at the end.
	 */
	void buildFinish(IGame game) throws DatabaseException;
}

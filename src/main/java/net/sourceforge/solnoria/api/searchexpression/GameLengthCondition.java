package net.sourceforge.solnoria.api.searchexpression;

import net.sourceforge.solnoria.api.IGame;

/**
 * Compares the number of half moves (plies) of a game's main line with a number. The game is left
 * at its start position.
 */
public final class GameLengthCondition extends SimpleCondition {

	private final int plies;
	private final TagEvaluator.Operator op;

	/**
	 * @param op
	 *            EQ, LT, GT, NUM_GE or NUM_LE
	 */
	public GameLengthCondition(int plies, TagEvaluator.Operator op) {
		this.plies = plies;
		this.op = op;
	}

	@Override
	public boolean evaluate() {
		IGame game = (IGame)this.getAuxiliary();
		// Rewinding first makes the count start at the first move, wherever an earlier condition
		// left the game.
		if (game.canGoBack()) {
			game.goBackToStartPosition();
		}
		int n = 0;
		while (game.canGoForward()) {
			// Index 0 keeps to the main line, so side lines add nothing. For example, 1.e4 e5
			// 2.Nf3 counts 3.
			game.goForwardMove(0);
			n++;
		}
		if (game.canGoBack()) {
			game.goBackToStartPosition();
		}
		switch (op) {
			case GT: return n > plies;
			case NUM_GE: return n >= plies;
			case LT: return n < plies;
			case NUM_LE: return n <= plies;
			case EQ: return n == plies;
			default: throw new Error("Program logic is failing");
		}
	}

	@Override
	public boolean needMoveSection() {
		return true;
	}

	@Override
	public String toSearchExpression() {
		return "gameLength " + op.asMathOperatorSymbol() + " \"" + plies + "\"";
	}
}

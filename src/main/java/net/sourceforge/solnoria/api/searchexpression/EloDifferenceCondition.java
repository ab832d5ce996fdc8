package net.sourceforge.solnoria.api.searchexpression;

import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.domain.TagName;

/**
 * Compares White's Elo minus Black's Elo with a number. A game without both Elo values as numbers
 * does not match.
 */
public final class EloDifferenceCondition extends SimpleCondition {

	private final int difference;
	private final TagEvaluator.Operator op;

	/**
	 * @param op
	 *            EQ, LT, GT, NUM_GE or NUM_LE
	 */
	public EloDifferenceCondition(int difference, TagEvaluator.Operator op) {
		this.difference = difference;
		this.op = op;
	}

	@Override
	public boolean evaluate() {
		IGame game = (IGame)this.getAuxiliary();
		int d;
		// A missing or non-numeric Elo makes parseInt throw, and the game does not match. Example:
		// 2500 and 2430 give 70, which meets > "50".
		try {
			d = Integer.parseInt(game.getTag(TagName.WhiteElo)) - Integer.parseInt(game.getTag(TagName.BlackElo));
		}
		catch (NumberFormatException e) {
			return false;
		}
		switch (op) {
			case GT: return d > difference;
			case NUM_GE: return d >= difference;
			case LT: return d < difference;
			case NUM_LE: return d <= difference;
			case EQ: return d == difference;
			// parse never passes a text operator here, because numberOperator maps them to numeric
			// ones or rejects them.
			default: throw new Error("Program logic is failing");
		}
	}

	@Override
	public boolean needMoveSection() {
		return false;
	}

	@Override
	public String toSearchExpression() {
		return "eloDifference " + op.asMathOperatorSymbol() + " \"" + difference + "\"";
	}
}

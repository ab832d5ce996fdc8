package net.sourceforge.solnoria.api.searchexpression;

/**
 * Met when at least one of its conditions is met.
 */
public final class OrCondition extends CompoundCondition {

	public OrCondition(Condition... conditions) {
		super(conditions);
	}

	@Override
	public boolean evaluate() {
		for (Condition c : getConditions()) {
			// Stops at the first met condition. Later ones are not evaluated and so cannot move
			// the game.
			if (c.evaluate()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toSearchExpression() {
		return toSearchExpression("OR");
	}
}

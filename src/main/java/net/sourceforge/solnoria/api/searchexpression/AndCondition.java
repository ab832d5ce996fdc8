package net.sourceforge.solnoria.api.searchexpression;

/**
 * Met when all its conditions are met (also when it has none).
 */
public final class AndCondition extends CompoundCondition {

	public AndCondition(Condition... conditions) {
		super(conditions);
	}

	@Override
	public boolean evaluate() {
		// Stops at the first unmet condition; the conditions after it are not evaluated.
		for (Condition c : getConditions()) {
			if (!c.evaluate()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toSearchExpression() {
		return toSearchExpression("AND");
	}
}

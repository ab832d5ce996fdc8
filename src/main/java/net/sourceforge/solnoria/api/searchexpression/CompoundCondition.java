package net.sourceforge.solnoria.api.searchexpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A condition made of other conditions joined by one logical operator; the game to test is handed
 * on to each of them.
 */
abstract class CompoundCondition extends Condition {

	private final List<Condition> conditions;

	CompoundCondition(Condition... conditions) {
		// Copied into a list of its own, so later changes to the caller's array are not seen.
		this.conditions = new ArrayList<Condition>(Arrays.asList(conditions));
	}

	final List<Condition> getConditions() {
		return conditions;
	}

	@Override
	public void setAuxiliaryObject(Object auxiliary) {
		// Each child gets the same game, so every part of the expression tests one game.
		super.setAuxiliaryObject(auxiliary);
		for (Condition c : conditions) {
			c.setAuxiliaryObject(auxiliary);
		}
	}

	@Override
	public boolean needMoveSection() {
		for (Condition c : conditions) {
			if (c.needMoveSection()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Written as "( a AND b )"; no conditions give an empty text.
	 */
	String toSearchExpression(String operator) {
		// An empty text lets a parent skip this part; the parent trims what its children return.
		if (conditions.isEmpty()) {
			return "";
		}
		StringBuilder stb = new StringBuilder("(");
		for (int i = 0; i < conditions.size(); i++) {
			if (i > 0) {
				stb.append(" ").append(operator);
			}
			// Three conditions give "( a AND b AND c )", with one space around each operator.
			stb.append(" ").append(conditions.get(i).toSearchExpression().trim());
		}
		return stb.append(" )").toString();
	}
}

package net.sourceforge.solnoria.api.searchexpression;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sourceforge.solnoria.api.IGame;

/**
 * Met by a game whose tag has one of the given values. As in TitleEvaluator, the value "None"
 * stands for a game without the tag.
 */
public final class TagInSetCondition extends SimpleCondition {

	private final String tagName;
	private final Set<String> values;

	public TagInSetCondition(String tagName, Collection<String> values) {
		this.tagName = tagName;
		// The copy drops duplicates and keeps the order the values first came in, which is the
		// order toSearchExpression writes them; later changes to the caller's collection have no
		// effect here.
		this.values = new LinkedHashSet<String>(values);
	}

	@Override
	public boolean evaluate() {
		IGame game = (IGame)this.getAuxiliary();
		String tagValue = game.getTag(tagName);
		// A game without the tag matches only if "None" is in the set; a tag whose value is
		// literally "None" matches the same way.
		return values.contains(tagValue == null ? "None" : tagValue);
	}

	@Override
	public boolean needMoveSection() {
		return false;
	}

	@Override
	public String toSearchExpression() {
		// Example: tag Event with values a and b gives "Event in ('a','b')"; an empty set gives
		// "Event in ()".
		StringBuilder stb = new StringBuilder(tagName + " in (");
		String separator = "";
		for (String s : values) {
			stb.append(separator).append("'").append(s).append("'");
			separator = ",";
		}
		return stb.append(")").toString();
	}
}

/*
 * Turns a MainSearchParameter into one Condition. The tag criteria are added first, each one only
 * when it differs from its builder default, and a FEN position is added last. The collected
 * conditions are joined by AND, and a single condition is returned bare. Small helpers map names,
 * ranges and result or ECO choices onto TagEvaluator, TagInSetCondition, OrCondition and
 * AndCondition.
 */
package net.sourceforge.solnoria.api.searchexpression;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.api.MainSearchParameter;
import net.sourceforge.solnoria.api.MainSearchParameter.ComparisonType;
import net.sourceforge.solnoria.api.TagSearchParameter;
import net.sourceforge.solnoria.domain.TagName;

/**
 * Turns search parameters into a condition: one condition for each criterion that differs from
 * its builder default, all of them joined by AND.
 */
public final class ConditionFromMainSearchParameter {

	/**
	 * Only static methods; no instances are made.
	 */
	private ConditionFromMainSearchParameter() {
	}

	/**
	 * @return the only condition when there is one (a position alone stays a bare
	 *         PositionEvaluator), otherwise an AndCondition, which is empty and met by every game when
	 *         no criterion is set
	 */
	public static Condition buildCondition(MainSearchParameter msp) {
		// Collects the conditions in order: tag criteria first, then the position.
		List<Condition> result = new ArrayList<Condition>();
		if (msp.hasTagSearchParameter()) {
			addTagConditions(msp.getTagSearchParameter(), result);
		}
		if (msp.getFen() != null) {
			result.add(new PositionEvaluator(msp.getFen()));
		}
		// Example: a FEN alone gives a bare PositionEvaluator, a FEN plus one Elo bound gives an
		// AndCondition of two, and nothing set gives an empty AndCondition, which every game
		// meets.
		return and(result);
	}

	private static void addTagConditions(TagSearchParameter t, List<Condition> result) {
		addPlayerConditions(t, result);
		// Example: whiteEloMinimum 2200 adds TagEvaluator("WhiteElo", "2200",
		// NUMERICAL_GREATER_THAN_OR_EQUALS); a maximum left at 9999 adds nothing.
		addRange(result, TagName.WhiteElo.name(), t.getWhiteEloMinimum(), 0, t.getWhiteEloMaximum(), 9999);
		addRange(result, TagName.BlackElo.name(), t.getBlackEloMinimum(), 0, t.getBlackEloMaximum(), 9999);
		addTag(result, TagName.Event, t.getEventName(), t.getEventNameComparisonType());
		addTag(result, TagName.Site, t.getSiteName(), t.getSiteNameComparisonType());
		addTag(result, TagName.Annotator, t.getAnnotatorName(), t.getAnnotatorComparisonType());
		// A round is always compared for equality, whatever comparison types the other criteria
		// use.
		addTag(result, TagName.Round, t.getRound(), ComparisonType.STRING_EQUALS);
		if (t.getGameLengthMinimum() != Integer.MIN_VALUE) {
			result.add(new GameLengthCondition(t.getGameLengthMinimum(), TagEvaluator.Operator.NUM_GE));
		}
		if (t.getGameLengthMaximum() != Integer.MAX_VALUE) {
			result.add(new GameLengthCondition(t.getGameLengthMaximum(), TagEvaluator.Operator.NUM_LE));
		}
		if (t.getEloDifferenceMinimum() != Integer.MIN_VALUE) {
			result.add(new EloDifferenceCondition(t.getEloDifferenceMinimum(), TagEvaluator.Operator.NUM_GE));
		}
		if (t.getEloDifferenceMaximum() != Integer.MAX_VALUE) {
			result.add(new EloDifferenceCondition(t.getEloDifferenceMaximum(), TagEvaluator.Operator.NUM_LE));
		}
		// A result condition is added only when at least one of the four flags is false.
		if (!(t.isWhiteWin() && t.isDraw() && t.isBlackWin() && t.isOtherResult())) {
			// "Other" is an unfinished game or one without a result.
			List<String> results = new ArrayList<String>();
			addIf(results, t.isWhiteWin(), "1-0");
			addIf(results, t.isDraw(), "1/2-1/2");
			addIf(results, t.isBlackWin(), "0-1");
			addIf(results, t.isOtherResult(), "*");
			// Example: with only whiteWin false, the set is "1/2-1/2", "0-1", "*" and "None".
			addIf(results, t.isOtherResult(), "None");
			result.add(new TagInSetCondition(TagName.Result.name(), results));
		}
		if (t.getUpdateTimeMinimum() != null) {
			result.add(new UpdateTimeCondition(t.getUpdateTimeMinimum(), TagEvaluator.Operator.NUM_GE));
		}
		if (t.getUpdateTimeMaximum() != null) {
			result.add(new UpdateTimeCondition(t.getUpdateTimeMaximum(), TagEvaluator.Operator.NUM_LE));
		}
		// Date bounds are inclusive string comparisons on the Date tag.
		addTag(result, TagName.Date, t.getDateMinimum(), ComparisonType.STRING_GREATER_THAN_OR_EQUALS);
		addTag(result, TagName.Date, t.getDateMaximum(), ComparisonType.STRING_LESS_THAN_OR_EQUALS);
		addRange(result, "WhiteFideId", t.getWhiteFideIdMinimum(), -1, t.getWhiteFideIdMaximum(), Long.MAX_VALUE);
		addRange(result, "BlackFideId", t.getBlackFideIdMinimum(), -1, t.getBlackFideIdMaximum(), Long.MAX_VALUE);
		addEcoConditions(t, result);
		for (String text : t.getCommentText()) {
			result.add(new CommentTextCondition(text));
		}
		// The loop runs over the key list, and value and type are read at the same index.
		for (int i = 0; i < t.getCustomTagKey().size(); i++) {
			result.add(new TagEvaluator(t.getCustomTagKey().get(i), t.getCustomTagValue().get(i),
					orEquals(t.getCustomTagComparisonType().get(i))));
		}
		// Example: with only blackIsWoman false, a TitleEvaluator is added that receives all
		// sixteen flags.
		if (!(t.isWhiteIsGM() && t.isWhiteIsIM() && t.isWhiteIsFM() && t.isWhiteIsWGM() && t.isWhiteIsWIM()
				&& t.isWhiteIsWFM() && t.isWhiteHasNoTitle() && t.isWhiteIsWoman() && t.isBlackIsGM()
				&& t.isBlackIsIM() && t.isBlackIsFM() && t.isBlackIsWGM() && t.isBlackIsWIM() && t.isBlackIsWFM()
				&& t.isBlackHasNoTitle() && t.isBlackIsWoman())) {
			result.add(new TitleEvaluator(t.isWhiteIsGM(), t.isWhiteIsIM(), t.isWhiteIsFM(), t.isWhiteIsWGM(),
					t.isWhiteIsWIM(), t.isWhiteIsWFM(), t.isWhiteHasNoTitle(), t.isWhiteIsWoman(), t.isBlackIsGM(),
					t.isBlackIsIM(), t.isBlackIsFM(), t.isBlackIsWGM(), t.isBlackIsWIM(), t.isBlackIsWFM(),
					t.isBlackHasNoTitle(), t.isBlackIsWoman()));
		}
	}

	/**
	 * With ignoreColors a name may be found on either side; with both names given, the two players
	 * must have met with either colours.
	 */
	private static void addPlayerConditions(TagSearchParameter t, List<Condition> result) {
		Condition white = playerCondition(TagName.White, t.getWhiteName(), t.getWhiteComparisonType());
		Condition black = playerCondition(TagName.Black, t.getBlackName(), t.getBlackComparisonType());
		// Without ignoreColors each given name tests only its own side's tag.
		if (!t.isIgnoreColors()) {
			addIf(result, white != null, white);
			addIf(result, black != null, black);
			return;
		}
		Condition whiteAsBlack = playerCondition(TagName.Black, t.getWhiteName(), t.getWhiteComparisonType());
		Condition blackAsWhite = playerCondition(TagName.White, t.getBlackName(), t.getBlackComparisonType());
		// Example: White "X" and Black "Y" give (White=X AND Black=Y) OR (White=Y AND Black=X).
		// whiteAsBlack and blackAsWhite are null when their name is null, but each is used only in
		// a branch where that name is set.
		if (white != null && black != null) {
			result.add(new OrCondition(new AndCondition(white, black), new AndCondition(blackAsWhite, whiteAsBlack)));
		} else if (white != null) {
			result.add(new OrCondition(white, whiteAsBlack));
		} else if (black != null) {
			result.add(new OrCondition(black, blackAsWhite));
		}
	}

	private static Condition playerCondition(TagName side, String name, ComparisonType ct) {
		return name == null ? null : new TagEvaluator(side, name, orEquals(ct));
	}

	/**
	 * ECO codes are compared as text; games without an ECO code may be let through as well.
	 */
	private static void addEcoConditions(TagSearchParameter t, List<Condition> result) {
		// The bounds go into a list of their own, so that they can be wrapped in an OR together
		// with the "None" test.
		List<Condition> range = new ArrayList<Condition>();
		addTag(range, TagName.ECO, t.getEcoCodeMinimum(), ComparisonType.STRING_GREATER_THAN_OR_EQUALS);
		addTag(range, TagName.ECO, t.getEcoCodeMaximum(), ComparisonType.STRING_LESS_THAN_OR_EQUALS);
		// Without any ECO bound, gamesWithoutEcoCode has no effect.
		if (range.isEmpty()) {
			return;
		}
		if (t.isGamesWithoutEcoCode()) {
			List<String> none = new ArrayList<String>();
			none.add("None");
			// Example: both bounds set give (ECO >= min AND ECO <= max) OR ECO in {"None"}; with
			// one bound, and() keeps that bound bare.
			result.add(new OrCondition(and(range), new TagInSetCondition(TagName.ECO.name(), none)));
		} else {
			result.addAll(range);
		}
	}

	private static void addTag(List<Condition> result, TagName tagName, String value, ComparisonType ct) {
		if (value != null) {
			result.add(new TagEvaluator(tagName, value, orEquals(ct)));
		}
	}

	/**
	 * Adds numerical bounds on a tag, each only when it differs from its open default.
	 */
	private static void addRange(List<Condition> result, String tagName, long minimum, long openMinimum,
			long maximum, long openMaximum) {
		// The long parameters take both the int Elo bounds and the long FIDE id bounds;
		// String.valueOf turns a bound into the text the TagEvaluator compares numerically.
		if (minimum != openMinimum) {
			result.add(new TagEvaluator(tagName, String.valueOf(minimum), ComparisonType.NUMERICAL_GREATER_THAN_OR_EQUALS));
		}
		if (maximum != openMaximum) {
			result.add(new TagEvaluator(tagName, String.valueOf(maximum), ComparisonType.NUMERICAL_LESS_THAN_OR_EQUALS));
		}
	}

	private static <T> void addIf(List<T> list, boolean condition, T element) {
		if (condition) {
			list.add(element);
		}
	}

	/**
	 * A criterion given without a comparison type asks for equality.
	 */
	private static ComparisonType orEquals(ComparisonType ct) {
		// A given comparison type passes through unchanged.
		return ct == null ? ComparisonType.STRING_EQUALS : ct;
	}

	private static Condition and(List<Condition> conditions) {
		// Zero conditions give an empty AndCondition, one is returned as it is, and two or more
		// are joined.
		return conditions.size() == 1 ? conditions.get(0) : new AndCondition(conditions.toArray(new Condition[0]));
	}
}

/*
 * Checks that search conditions survive a round trip through their printed search expression.
 * Builders for the main search parameters are turned into conditions, each condition is printed as
 * text, the text is parsed back, and both conditions are evaluated on the same three parsed games
 * against one expected row per builder. Further tests parse hand-written expressions, check that
 * malformed ones are refused, and check that a game with no moves has length zero. Conditions read
 * the game to test from their auxiliary object, so that object must be set before each evaluate
 * call.
 */
package net.sourceforge.solnoria.api.searchexpression;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.api.InvalidSearchExpressionException;
import net.sourceforge.solnoria.api.MainSearchParameter.ComparisonType;
import net.sourceforge.solnoria.api.MainSearchParameterBuilder;
import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.internal.gameparser.GameParser;

class ConditionFromSearchExpressionTest {

	/**
	 * Parses one PGN into a new game with no ply limit, importing comments as move comments, so
	 * the "{good}" after e4 in the first game becomes a move comment.
	 */
	static IGame game(String pgn) throws Exception {
		IGame g = DatabaseFactory.newGame();
		GameParser.setPgnString(pgn);
		GameParser.parse(g, new PgnImportParameter(-1, PgnImportParameter.CommentOption.IMPORT_AS_MOVE_COMMENT, false));
		return g;
	}

	static List<IGame> games() throws Exception {
		// Game a: GM against GM, 1-0, Elo 2800 against 2750, three plies, an Opening tag and an
		// update time.
		IGame a = game("[White \"Kasparov, Garry\"][Black \"Karpov, Anatoly\"][Result \"1-0\"][WhiteElo \"2800\"]"
				+ "[BlackElo \"2750\"][Date \"2001.02.03\"][ECO \"C60\"][Round \"1\"][WhiteTitle \"GM\"][BlackTitle \"GM\"]"
				+ "[Opening \"Spanish\"]\n1. e4 {good} e5 2. Nf3 1-0");
		a.setUpdateTime(1500000000000L);
		// Game b: 0-1 with a White Elo only, a two-ply main line and a variation commented
		// "Solid".
		IGame b = game("[White \"Polgar, Judit\"][Black \"Carlsen, Magnus\"][Result \"0-1\"][WhiteElo \"2700\"]"
				+ "[Date \"1999.01.01\"][ECO \"A40\"][Round \"2\"][BlackTitle \"IM\"]\n1. d4 d5 (1... Nf6 {Solid}) 0-1");
		// Game c: unfinished, White Elo "?" and a single ply.
		IGame c = game("[White \"Anand\"][Black \"Kasparov, Garry\"][Result \"*\"][WhiteElo \"?\"]\n1. c4 *");
		return Arrays.asList(a, b, c);
	}

	static boolean[] evaluate(Condition condition, List<IGame> games) {
		boolean[] result = new boolean[games.size()];
		for (int i = 0; i < games.size(); i++) {
			// The condition reads the game from its auxiliary object, so it is set before every
			// evaluation.
			condition.setAuxiliaryObject(games.get(i));
			result[i] = condition.evaluate();
		}
		return result;
	}

	@Test
	void readsBackWhatThePrintersPrint() throws Exception {
		List<IGame> games = games();
		MainSearchParameterBuilder[] parameters = {
				new MainSearchParameterBuilder().setWhiteName("kasp", ComparisonType.STRING_CONTAINS)
						.setTagSearchIgnoreColors(true).setBlackName("Anand", ComparisonType.STRING_EQUALS),
				new MainSearchParameterBuilder().setWhiteEloMinimum(2750).setBlackEloMaximum(2760),
				new MainSearchParameterBuilder().setDateMinimum("2000.01.01").setRound("1"),
				new MainSearchParameterBuilder().setResults(true, false, false, true),
				new MainSearchParameterBuilder().setEcoCodeMinimum("C00"),
				new MainSearchParameterBuilder().setEcoCodeMaximum("B99").setTagSearchIgnoreColors(false),
				new MainSearchParameterBuilder().setEloDifferenceMinimum(10).setGameLengthMinimumPly(3),
				new MainSearchParameterBuilder().setGameLengthMaximumPly(2).addCommentText("soLID"),
				new MainSearchParameterBuilder().setBlackFideTitles(false, true, false, false, false, false, true, false),
				new MainSearchParameterBuilder().setWhiteFideTitles(false, false, false, false, false, false, false, false),
				new MainSearchParameterBuilder().setUpdateTimeMinimum("2000.01.01"),
				new MainSearchParameterBuilder().addCustomTag("Opening", "Span", ComparisonType.STRING_CONTAINS)
						.setPosition("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1"),
				new MainSearchParameterBuilder().setPosition("rnbqkb1r/pppppppp/5n2/8/3P4/8/PPP1PPPP/RNBQKBNR w KQkq - 1 2"), };
		// Rows pair with the builders by index, one value per game. Row 0: ignoring colours lets
		// "kasp" match Kasparov as Black and Anand as White, so only game c matches. Row 1: 2800
		// is at least 2750 and 2750 at most 2760, so only game a matches. Row 6: game a has an Elo
		// difference of 50 and three plies. Row 7: game b is two plies long and its "Solid"
		// matches "soLID" regardless of case.
		boolean[][] expected = { { false, false, true }, { true, false, false }, { true, false, false },
				{ true, false, true }, { true, false, false }, { false, true, false }, { true, false, false },
				{ false, true, false }, { false, true, true }, { false, false, false }, { true, false, false },
				{ true, false, false }, { false, true, false } };
		for (int k = 0; k < parameters.length; k++) {
			// The printed condition and the condition parsed from its text must give the same
			// results and agree on needing the move section; the text serves as the failure
			// message.
			Condition printed = ConditionFromMainSearchParameter.buildCondition(parameters[k].build());
			String text = printed.toSearchExpression();
			Condition read = ConditionFromSearchExpression.parse(text);
			assertArrayEquals(expected[k], evaluate(printed, games), text);
			assertArrayEquals(expected[k], evaluate(read, games), text);
			assertEquals(printed.needMoveSection(), read.needMoveSection(), text);
		}
		// one side's empty title set is printed balanced
		assertEquals("( WhiteTitle in ('') AND ( BlackTitle in ('GM') ) )",
				new TitleEvaluator(false, false, false, false, false, false, false, false,
						true, false, false, false, false, false, false, false).toSearchExpression());
	}

	@Test
	void aPositionAloneStaysBareAndNoCriterionMatchesAll() throws Exception {
		// A position is the only criterion, so the built condition is the bare position evaluator,
		// not wrapped in a combination.
		assertTrue(ConditionFromMainSearchParameter.buildCondition(new MainSearchParameterBuilder()
				.setPosition("8/8/8/8/8/8/8/K6k w - - 0 1").build()) instanceof PositionEvaluator);
		// With no criteria at all, every game matches.
		Condition all = ConditionFromMainSearchParameter.buildCondition(new MainSearchParameterBuilder().build());
		assertArrayEquals(new boolean[] { true, true, true }, evaluate(all, games()));
	}

	@Test
	void readsOperatorsAndKeywordsOfEitherCase() throws Exception {
		List<IGame> games = games();
		// Lower-case "and" and both quote styles are accepted; game c fails because its White Elo
		// "?" is not a number above 2650.
		assertArrayEquals(new boolean[] { true, true, false },
				evaluate(ConditionFromSearchExpression.parse("WhiteElo > '2650' and Date <= \"2001.12.31\""), games));
		// Game a fails all three: Elo 2800 is not below 2750, 1-0 is not in the set and its Elo
		// difference 50 is not above 100; c matches through its "*" result.
		assertArrayEquals(new boolean[] { false, true, true }, evaluate(ConditionFromSearchExpression
				.parse("WhiteElo < \"2750\" or Result IN ('0-1', '*') OR eloDifference > '100'"), games));
		// Only game a has a comment containing "good" in any case and exactly three plies.
		assertArrayEquals(new boolean[] { true, false, false },
				evaluate(ConditionFromSearchExpression.parse("comment contains 'GOOD' AND gameLength = '3'"), games));
	}

	@Test
	void refusesWhatTheGrammarOrTheConditionsCannotTake() {
		// Each string is refused: a stray "#", a missing value, an unclosed parenthesis, a
		// dangling AND, non-numeric Elo, length or time values, "=" on comments and a position
		// that is not a FEN.
		for (String bad : new String[] { "White = \"Kasparov\" #", "White = ", "( White = 'A'", "White CONTAINS 'A' AND",
				"WhiteElo < \"abc\"", "comment = 'x'", "gameLength >= 'long'", "position = 'not a fen'",
				"updateTime > 'yesterday'" }) {
			assertThrows(InvalidSearchExpressionException.class, () -> ConditionFromSearchExpression.parse(bad), bad);
		}
	}

	@Test
	void aGameWithoutMovesHasLengthZero() throws Exception {
		// A game holding only a result has no moves, so its length 0 is below 2.
		assertArrayEquals(new boolean[] { true },
				evaluate(ConditionFromSearchExpression.parse("gameLength < \"2\""), Arrays.asList(game("1-0"))));
	}
}

/*
 * Tests the SQL-backed search executor of the SQLite game database against four stored games,
 * which take indexes 0 to 3 in the order they are added. Each check builds parameters with
 * MainSearchParameterBuilder, runs executeSearch and reads getResult, a list of matching game
 * indexes. The executor keeps that one list between searches. A search rule decides whether a new
 * search restricts the kept list, adds to it or replaces it, and reverse, removeFromSearchResult
 * and clear change the same list object in place.
 */
package net.sourceforge.solnoria.plugin.gamedatabase.sqlite;

import static net.sourceforge.solnoria.api.MainSearchParameter.ComparisonType.*;
import static net.sourceforge.solnoria.plugin.gamedatabase.sqlite.SqLiteGameDatabaseTest.game;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.api.ISearchExecutor;
import net.sourceforge.solnoria.api.MainSearchParameterBuilder;
import net.sourceforge.solnoria.api.SearchEngine.SearchRule;
import net.sourceforge.solnoria.api.StandardGameObject;
import net.sourceforge.solnoria.api.TextComment;
import net.sourceforge.solnoria.api.searchexpression.TagEvaluator;
import net.sourceforge.solnoria.domain.TagName;

/**
 * Searches by parameters through SQL: each criterion, the defaults that must not narrow, and the
 * rules combining a search with the result the database keeps.
 */
class NativeGameSearchExecutorTest {

	/**
	 * JUnit supplies a fresh directory for each test, so each test opens its own database file.
	 */
	@TempDir
	File tmp;

	SqLiteGameDatabase db;
	ISearchExecutor executor;

	@BeforeEach
	void fourGames() throws Exception {
		db = SqLiteGameDatabaseTest.open(new File(tmp, "s.s3g"));
		// Game 0 carries nearly every tag a criterion reads, including a move comment and an
		// annotator with an apostrophe, and is the only one with both Elos.
		StandardGameObject g0 = game("Kasparov, Garry", "Karpov, Anatoly", "WhiteElo", "2800", "BlackElo", "2700",
				"Date", "1990.10.08", "Result", "1-0", "Event", "WCh", "PlyCount", "41", "Annotator", "O'Kelly",
				"WhiteTitle", "GM", "ECO", "B12");
		g0.addTextComment("a brilliant sacrifice", TextComment.Type.MoveComment);
		db.addGame(g0);
		// Game 1 has only a White Elo and a date with unknown month and day, and game 2 has a
		// fully unknown date and no Elo at all.
		db.addGame(game("Carlsen, Magnus", "Kasparov, Garry", "WhiteElo", "2850", "Date", "2004.03.??", "Result",
				"1/2-1/2", "PlyCount", "40", "ECO", "C42"));
		db.addGame(game("Anand, Viswanathan", "Kasparov, Garry", "Date", "????.??.??", "Result", "0-1", "Event",
				"Linares", "PlyCount", "80", "WhiteTitle", "IM"));
		// Game 3 has names only, so any criterion on a missing tag either keeps or drops it.
		db.addGame(game("Unknown", "Player"));
		executor = db.getSearchExecutor();
	}

	/**
	 * A fresh builder is used each time, so every criterion the lambda leaves alone stays at its
	 * default.
	 */
	List<Integer> search(UnaryOperator<MainSearchParameterBuilder> criteria) {
		executor.executeSearch(criteria.apply(new MainSearchParameterBuilder()).build());
		return executor.getResult();
	}

	static List<Integer> games(Integer... indexes) {
		return Arrays.asList(indexes);
	}

	@Test
	void eachCriterionFindsItsGames() {
		assertEquals(games(0), search(b -> b.setWhiteName("Kasp", STRING_PREFIX_OF)));
		// With colours ignored, a name criterion matches either side, and "kasp" matches without
		// regard to case: game 0 as White, games 1 and 2 as Black.
		assertEquals(games(0, 1, 2), search(b -> b.setWhiteName("kasp", STRING_CONTAINS).setTagSearchIgnoreColors(true)));
		// With colours ignored, the White and Black criteria also match game 0 with its players
		// swapped.
		assertEquals(games(0), search(b -> b.setWhiteName("Karpov", STRING_PREFIX_OF)
				.setBlackName("Kasparov, Garry", STRING_EQUALS).setTagSearchIgnoreColors(true)));
		// The 2800 of game 0 passes a maximum of 2820 and the 2850 of game 1 does not, while games
		// without a White Elo are left out.
		assertEquals(games(0), search(b -> b.setWhiteEloMaximum(2820)));
		assertEquals(games(1), search(b -> b.setWhiteEloMinimum(2820)));
		// Only game 0 has two Elos, and 2800 - 2700 = 100 reaches the minimum of 50.
		assertEquals(games(0), search(b -> b.setEloDifferenceMinimum(50)));
		// The second and third flags select the draw of game 1 and the win for Black of game 2,
		// and the fourth alone selects game 3, which has no Result tag.
		assertEquals(games(1, 2), search(b -> b.setResults(false, true, true, false)));
		assertEquals(games(3), search(b -> b.setResults(false, false, false, true)));
		// The partly known date 2004.03.?? of game 1 passes the minimum, and the fully unknown
		// date of game 2 does not.
		assertEquals(games(1), search(b -> b.setDateMinimum("1995.01.01")));
		assertEquals(games(0), search(b -> b.setDateMaximum("1995.01.01")));
		assertEquals(games(2), search(b -> b.setEventName("lin", STRING_CONTAINS)));
		// PlyCount is compared as a number: 41 and 80 exceed 40, and game 3 has no PlyCount.
		assertEquals(games(0, 2), search(b -> b.addCustomTag("PlyCount", "40", NUMERICAL_GREATER_THAN)));
		assertEquals(games(1), search(b -> b.addCustomTag("PlyCount", "41", NUMERICAL_LESS_THAN)));
		// the length is the game's own, not its PlyCount tag: these games have no moves
		assertEquals(games(), search(b -> b.setGameLengthMinimumPly(1)));
		assertEquals(games(0), search(b -> b.setAnnotator("O'Kelly", STRING_EQUALS)));
		assertEquals(games(0), search(b -> b.addCommentText("sacrifice")));
		assertEquals(games(1), search(b -> b.setEcoCodeMinimum("C00")));
		assertEquals(games(0), search(b -> b.setWhiteFideTitles(true, false, false, false, false, false, false, false)));
		// Adding the seventh flag also brings in games 1 and 3, which have no WhiteTitle, while
		// game 2 with IM stays out.
		assertEquals(games(0, 1, 3), search(b -> b.setWhiteFideTitles(true, false, false, false, false, false, true, false)));
	}

	@Test
	void criteriaAtTheirDefaultsDoNotNarrow() {
		assertEquals(games(0, 1, 2, 3), search(b -> b));
		// Each bound is pushed to its widest value, and none of them drops game 3 even though it
		// lacks every tag these criteria read.
		assertEquals(games(0, 1, 2, 3), search(b -> b.setWhiteName("", STRING_CONTAINS)
				.setWhiteEloMinimum(0).setWhiteEloMaximum(9999)
				.setBlackEloMinimum(0).setBlackEloMaximum(9999).setResults(true, true, true, true)
				.setEloDifferenceMinimum(Integer.MIN_VALUE).setGameLengthMaximumPly(Integer.MAX_VALUE)
				.setWhiteFideIdMinimum(-1).setBlackFideIdMaximum(Long.MAX_VALUE)
				.setWhiteFideTitles(true, true, true, true, true, true, true, true)));
		// A maximum left at 9999 does not filter, so game 3, which has no Elo, still matches.
		assertEquals(games(3), search(b -> b.setWhiteName("Unknown", STRING_EQUALS).setWhiteEloMaximum(9999)));
	}

	@Test
	void rulesCombineWithTheResultKeptInPlace() {
		// This list is taken before any search, and every later assertion on it shows that the
		// searches write into this same object.
		List<Integer> result = executor.getResult();
		assertEquals(games(0, 1, 2), search(b -> b.setWhiteName("kasp", STRING_CONTAINS).setTagSearchIgnoreColors(true)));
		// Restricting to 1-0 or 0-1 keeps games 0 and 2 from the kept 0, 1, 2.
		assertEquals(games(0, 2), search(b -> b.setResults(true, false, true, false)
				.setSearchRule(SearchRule.RESTRICT_PREVIOUS_RESULT)));
		assertEquals(games(0, 2, 3), search(b -> b.setWhiteName("Unk", STRING_PREFIX_OF)
				.setSearchRule(SearchRule.ADD_TO_PREVIOUS_RESULT)));
		// With a null rule the kept 0, 2, 3 stays as it was, even though Carlsen is White only in
		// game 1.
		assertEquals(games(0, 2, 3), search(b -> b.setWhiteName("Carlsen", STRING_PREFIX_OF).setSearchRule(null)));

		// Reversing turns 0, 2, 3 into the remaining game 1.
		executor.reverse();
		assertEquals(games(1), result);
		// No game has moves, so a maximum of 0 ply keeps game 1.
		assertEquals(games(1), search(b -> b.setGameLengthMaximumPly(0).setSearchRule(SearchRule.RESTRICT_PREVIOUS_RESULT)));
		// The added game 0 is placed after 1, not sorted in.
		assertEquals(games(1, 0), search(b -> b.setDateMaximum("1995.01.01").setSearchRule(SearchRule.ADD_TO_PREVIOUS_RESULT)));
		// Removing the entry at position 0 drops game 1 and leaves game 0.
		executor.removeFromSearchResult(0, 0);
		assertEquals(games(0), result);

		// The TagEvaluator form combines with the kept list by the same rules: games 1 and 2 have
		// Kasparov as Black.
		executor.executeSearch(new TagEvaluator(TagName.Black, "kasp", TagEvaluator.Operator.CONTAINS),
				SearchRule.ADD_TO_PREVIOUS_RESULT);
		assertEquals(games(0, 1, 2), result);
		executor.executeSearch(new TagEvaluator(TagName.Result, "1-0", TagEvaluator.Operator.EQ),
				SearchRule.RESTRICT_PREVIOUS_RESULT);
		assertEquals(games(0), result);
		executor.clear();
		assertSame(result, executor.getResult());
		assertEquals(games(), result);
	}

	@Test
	void explainShowsTheQueryAndItsPlan() {
		// The text begins with the generated SQL behind the plan prefix, and the further lines
		// hold the plan rows for the game table.
		String plan = db.explain(new MainSearchParameterBuilder().setWhiteName("Kasp", STRING_PREFIX_OF).build());
		assertTrue(plan.startsWith("explain query plan \nselect g.gameId from game g where "), plan);
		assertTrue(plan.contains("game"), plan);
		assertTrue(plan.split("\n").length > 2, plan);
	}
}

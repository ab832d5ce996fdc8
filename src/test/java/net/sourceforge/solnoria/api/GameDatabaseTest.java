/*
 * Exercises a read-only game database opened from a bundled PGN resource. Each test gets a freshly
 * opened database in the before-each hook and closes it afterwards, so no search or navigation
 * carries over from one test to the next. Searches, restriction, addition, reversal and removal
 * all change which game indices the filter holds, and hits reads them back in filter order.
 * Navigation, header rows, export and IECC time usage are checked against the same three games,
 * and temporary PGN files cover truncated, empty and comment-only inputs.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.api.MainSearchParameter.ComparisonType;
import net.sourceforge.solnoria.api.SearchEngine.SearchRule;
import net.sourceforge.solnoria.domain.TagName;

/**
 * A PGN file opened as a game database: games 0..2 are Kasparov-Karpov 1-0 (1. e4), Carlsen-Kasparov
 * 1/2-1/2 (1. d4, a variation, "N days" comments) and Polgar-Carlsen 0-1 (1. c4).
 */
class GameDatabaseTest {

	/**
	 * Column order for header rows: each row from getGameHeaderList holds the values in this
	 * order, so rows[i][2] is the result.
	 */
	static final TagName[] PLAYERS_AND_RESULT = { TagName.White, TagName.Black, TagName.Result };
	/**
	 * FEN after 1. e4, with e3 as the en-passant square; only game 0 opens with e4, so a position
	 * search with it hits game 0 alone.
	 */
	static final String AFTER_E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1";

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards, so files written here
	 * never reach another test.
	 */
	@TempDir
	File tmp;
	IDatabase db;

	/**
	 * openPgnGameDatabase takes a file name, so the classpath resource is turned into a filesystem
	 * path; going through a URI decodes escaped characters in the path.
	 */
	static String gamesFile() throws Exception {
		return new File(GameDatabaseTest.class.getResource("/gamedb/games.pgn").toURI()).getPath();
	}

	@BeforeEach
	void open() throws Exception {
		db = DatabaseFactory.getTheFactory().openPgnGameDatabase(gamesFile());
	}

	@AfterEach
	void close() throws Exception {
		// Releases the file opened in the before-each hook.
		db.close();
	}

	/**
	 * Maps each filter position i to its game index, so the list shows both which games match and
	 * the order in which the filter keeps them; an empty filter gives an empty list.
	 */
	static List<Integer> hits(IDatabase db) {
		List<Integer> res = new ArrayList<>();
		for (int i = 0; i < db.getFilteredElementCount(); i++) {
			res.add(db.getGameIndex(i));
		}
		return res;
	}

	@Test
	void opensCountsListsAndBrowsesThePgnFile() throws Exception {
		assertTrue(db.isOpen() && db.isGameDatabase());
		assertEquals(3, db.getElementCount());
		assertEquals("games.pgn", db.getShortFileName());
		// A database opened from PGN refuses writing, game updates and bookmarks.
		assertFalse(db.isWritable() || db.canUpdateGames() || db.canBookmarkCurrentPosition());
		// Up to 10 rows are asked for; with 3 games the array is cut to 3 rows rather than padded.
		String[][] rows = db.getGameHeaderList(PLAYERS_AND_RESULT, 10, false);
		assertArrayEquals(new String[] { "Kasparov, Garry", "Karpov, Anatoly", "1-0" }, rows[0]);
		assertArrayEquals(new String[] { "Polgar, Judit", "Carlsen, Magnus", "0-1" }, rows[2]);
		assertEquals(3, rows.length);

		// Game 1 is loaded at its start position, so getMoveSAN(0) is its first main-line move.
		db.setCurrentGame(1, false, false);
		assertEquals(1, db.getCurrentGameIndex());
		assertEquals("Carlsen, Magnus", db.getTag(TagName.White));
		assertEquals("d4", db.getMoveSAN(0));
		// Two plies in, after 1. d4 d5, the node holds two moves: c4 at index 0 is the main line
		// and Nf3 at index 1 is the side line.
		db.goForwardOneMove();
		db.goForwardOneMove();
		assertEquals(Arrays.asList("c4", "Nf3"), Arrays.asList(db.getMoveSAN(0), db.getMoveSAN(1)));
		// Index 1 enters the side line, so the next stored move is the reply Nf6 from that line.
		db.goForwardMove(1);
		assertEquals("Nf6", db.getMoveSAN(0));
		// The database hands out the current game's own position object, which assertSame checks.
		assertSame(db.getCurrentGame(false).getCurrentPosition(), db.getCurrentPosition());

		// From game 1 the next game is game 2, the last one, so canGoToNextGame turns false.
		db.goToNextGame();
		assertEquals("Polgar, Judit", db.getTag(TagName.White));
		assertFalse(db.canGoToNextGame());
		db.goToPreviousGame();
		db.goToPreviousGame();
		assertEquals(0, db.getCurrentGameIndex());
		assertFalse(db.canGoToPreviousGame());
		// Game 0's PGN text, once trimmed, starts with its Event tag and ends with the result
		// token.
		String pgn = db.getNativePgn(0).trim();
		assertTrue(pgn.startsWith("[Event \"Test Open\"]") && pgn.contains("1. e4") && pgn.endsWith("1-0"), pgn);
	}

	@Test
	void searchesByParametersAndByExpression() throws Exception {
		// STRING_CONTAINS ignores case here: the lower-case "kasp" still finds game 0's White
		// name, which starts with a capital K.
		db.executeSearch(new MainSearchParameterBuilder().setWhiteName("kasp", ComparisonType.STRING_CONTAINS).build());
		assertEquals(Arrays.asList(0), hits(db));
		assertEquals(0, db.getCurrentGameIndex());
		// With one hit the filtered index reads 1, so it counts from one while a search holds
		// hits.
		assertEquals(1, db.getFilteredGameIndex());
		// With colours ignored, the White-name criterion also matches the Black player, which adds
		// game 1.
		db.executeSearch(new MainSearchParameterBuilder().setWhiteName("kasp", ComparisonType.STRING_CONTAINS)
				.setTagSearchIgnoreColors(true).build());
		assertEquals(Arrays.asList(0, 1), hits(db));
		// STRING_EQUALS needs the whole name, and only game 2 has it on the Black side.
		db.executeSearch(new MainSearchParameterBuilder().setBlackName("Carlsen, Magnus", ComparisonType.STRING_EQUALS).build());
		assertEquals(Arrays.asList(2), hits(db));
		// Only game 0's White rating lies inside the 2750 to 2820 range.
		db.executeSearch(new MainSearchParameterBuilder().setWhiteEloMinimum(2750).setWhiteEloMaximum(2820).build());
		assertEquals(Arrays.asList(0), hits(db));
		// With the games scored 1-0, 1/2-1/2 and 0-1, these flags select games 1 and 2, so the
		// second and third flags stand for the draw and the Black win.
		db.executeSearch(new MainSearchParameterBuilder().setResults(false, true, true, false).build());
		assertEquals(Arrays.asList(1, 2), hits(db));
		db.executeSearch(new MainSearchParameterBuilder().setPosition(AFTER_E4).build());
		assertEquals(Arrays.asList(0), hits(db));
		// a position behind a tag criterion is tested on the whole game, variations included
		db.executeSearch(new MainSearchParameterBuilder().setPosition(
				"rnbqkb1r/ppp1pppp/5n2/3p4/3P4/5N2/PPP1PPPP/RNBQKB1R w KQkq - 2 3")
				.setEventName("Open", ComparisonType.STRING_CONTAINS).build());
		// Game 1 reaches this position only inside its 2. Nf3 side line, so the hit shows that
		// side lines were searched.
		assertEquals(Arrays.asList(1), hits(db));

		// Expression search: tag name, operator and a quoted value, joined with AND.
		db.executeSearch("White CONTAINS \"kasp\" AND Result = \"1-0\"");
		assertEquals(Arrays.asList(0), hits(db));
		// AND binds closer than OR
		db.executeSearch("Result = '0-1' OR White CONTAINS 'kasp' AND Result = '1/2-1/2'");
		// This is read as 0-1 OR (kasp AND draw), which matches game 2 only, because game 1's draw
		// has that name as Black. Grouping from the left, as (0-1 OR kasp) AND draw, would match
		// no game. Single quotes are accepted as well as double ones.
		assertEquals(Arrays.asList(2), hits(db));
		// Game 1 has the name as Black and a White rating of at least 2800, and game 2 is 0-1.
		db.executeSearch("Result = '0-1' OR ( Black CONTAINS 'kasp' AND WhiteElo >= \"2800\" )");
		assertEquals(Arrays.asList(1, 2), hits(db));
		// A malformed expression throws, and the previous hits [1, 2] stay in place.
		assertThrows(InvalidSearchExpressionException.class, () -> db.executeSearch("White = "));
		assertEquals(Arrays.asList(1, 2), hits(db));
	}

	@Test
	void restrictAndAddWorkOnThePreviousResultAndClearSearchForgetsIt() throws Exception {
		// An 'a' appears in all three White names, so the chain starts from every game;
		// IGNORE_PREVIOUS_RESULT drops any earlier filter.
		db.executeSearch("White CONTAINS 'a'", SearchRule.IGNORE_PREVIOUS_RESULT);
		assertEquals(Arrays.asList(0, 1, 2), hits(db));
		// Restricting to White wins and draws keeps games 0 and 1.
		db.executeSearch(new MainSearchParameterBuilder().setResults(true, true, false, false)
				.setSearchRule(SearchRule.RESTRICT_PREVIOUS_RESULT).build());
		assertEquals(Arrays.asList(0, 1), hits(db));
		// Of games 0 and 1, only game 1 has that Black player.
		db.executeSearch("Black = \"Kasparov, Garry\"", SearchRule.RESTRICT_PREVIOUS_RESULT);
		assertEquals(Arrays.asList(1), hits(db));
		// ADD keeps the old hits first and appends new ones instead of sorting. Game 1 stays at
		// the front, game 0 (1-0) joins behind it, and game 1 is not listed twice even though it
		// is a draw.
		db.executeSearch("Result = \"1-0\" OR Result = \"1/2-1/2\"", SearchRule.ADD_TO_PREVIOUS_RESULT);
		assertEquals(Arrays.asList(1, 0), hits(db));

		// Clearing shows all 3 games again, with the filtered index back at 0.
		db.clearSearch();
		assertEquals(3, db.getFilteredElementCount());
		assertEquals(0, db.getFilteredGameIndex());
		// After clearSearch there is no previous result, so ADD gives the same hits as a plain
		// search.
		db.executeSearch("Result = \"0-1\"", SearchRule.ADD_TO_PREVIOUS_RESULT);
		assertEquals(Arrays.asList(2), hits(db));
		db.clearSearch();
		// RESTRICT against a cleared result keeps nothing, because the whole database does not
		// count as the previous hits.
		db.executeSearch("Result = \"0-1\"", SearchRule.RESTRICT_PREVIOUS_RESULT);
		assertEquals(Arrays.asList(), hits(db));
	}

	@Test
	void reverseAndRemoveChangeTheResultAndNavigationFollowsIt() throws Exception {
		db.executeSearch("Result = \"1/2-1/2\"");
		// Reversing replaces the hits with every game outside them: [1] becomes [0, 2].
		db.reverseSearchResult();
		assertEquals(Arrays.asList(0, 2), hits(db));
		db.setCurrentGame(0, true, false);
		assertTrue(db.canGoToNextGame());
		// Navigation walks the filter: from game 0 it skips game 1 and lands on game 2, which as
		// the second hit has filtered index 2.
		db.goToNextGame();
		assertEquals(2, db.getCurrentGameIndex());
		assertEquals(2, db.getFilteredGameIndex());
		assertFalse(db.canGoToNextGame());
		// Drops the hit at filter position 0, which is game 0.
		db.removeFromSearchResult(0, 0);
		assertEquals(Arrays.asList(2), hits(db));
		// Header rows follow the filter, so the first row is now game 2.
		assertArrayEquals(new String[] { "Polgar, Judit" }, db.getGameHeaderList(new TagName[] { TagName.White }, 5, false)[0]);
		// Reversing [2] gives the other games in ascending order.
		db.reverseSearchResult();
		assertEquals(Arrays.asList(0, 1), hits(db));
	}

	@Test
	void aSearchThatMatchesNothingLeavesTheShownGameAndAnEmptyList() throws Exception {
		db.setCurrentGame(1, false, false);
		// No game has that White name, so the filter becomes empty while game 1 stays on display
		// at its start position.
		db.executeSearch(new MainSearchParameterBuilder().setWhiteName("Nobody", ComparisonType.STRING_EQUALS).build());
		assertEquals(0, db.getFilteredElementCount());
		assertEquals(1, db.getCurrentGameIndex());
		// With no hits the filtered index reads 0, the header list is empty and next-game
		// navigation is off.
		assertEquals(0, db.getFilteredGameIndex());
		assertEquals("d4", db.getMoveSAN(0));
		assertEquals(0, db.getGameHeaderList(PLAYERS_AND_RESULT, 10, false).length);
		assertFalse(db.canGoToNextGame());
	}

	@Test
	void headerRowsStopAtTheEnd() throws Exception {
		// With 3 games, a top index of 2 leaves one row, and 5 lies past the end and gives an
		// empty array rather than an exception.
		db.setGameHeaderTopIndex(2);
		assertEquals(1, db.getGameHeaderList(PLAYERS_AND_RESULT, 10, false).length);
		db.setGameHeaderTopIndex(5);
		assertEquals(0, db.getGameHeaderList(PLAYERS_AND_RESULT, 10, false).length);
		db.setGameHeaderTopIndex(2);
		// game 2 has no BlackElo: shown as its number when asked
		assertEquals("3", db.getGameHeaderList(new TagName[] { TagName.BlackElo }, 1, true)[0][0]);
		// When numbers are not asked for, a missing tag becomes a null cell.
		assertNull(db.getGameHeaderList(new TagName[] { TagName.BlackElo }, 1, false)[0][0]);
	}

	@Test
	void aLastGameWithoutResultIsNotCounted() throws Exception {
		File f = new File(tmp, "cut.pgn");
		// Appends a fourth game that has tags and moves but no result token.
		Files.writeString(f.toPath(), Files.readString(new File(gamesFile()).toPath())
				+ "\n[Event \"Unfinished\"]\n[White \"A\"]\n\n1. e4 e5 2. Nf3\n");
		IDatabase cut = DatabaseFactory.getTheFactory().openPgnGameDatabase(f.getPath());
		// The unfinished game is not counted, so game 2 stays the last one and index 3 is out of
		// range.
		assertEquals(3, cut.getElementCount());
		assertTrue(cut.getNativePgn(2).trim().endsWith("0-1"));
		assertThrows(IndexOutOfBoundsException.class, () -> cut.getNativePgn(3));
		cut.close();

		File empty = new File(tmp, "empty.pgn");
		Files.writeString(empty.toPath(), "");
		// An empty file opens with no games and no current game.
		IDatabase none = DatabaseFactory.getTheFactory().openPgnGameDatabase(empty.getPath());
		assertEquals(0, none.getElementCount());
		assertFalse(none.canGetCurrentGame());
		none.close();
	}

	@Test
	void exportsAllGamesOrOnlyTheHits() throws Exception {
		File all = new File(tmp, "all.pgn");
		// Without a search, every game is written; reopening the file checks that the contents
		// survived.
		DatabaseExportManager.exportToPgnFile(db, all.getPath(), false);
		IDatabase back = DatabaseFactory.getTheFactory().openPgnGameDatabase(all.getPath());
		assertEquals(3, back.getElementCount());
		assertEquals("Polgar, Judit", back.getTag(TagName.White, 2));
		back.setCurrentGame(1, false, false);
		// The first move of game 1 still carries its "2 days" comment after the round trip.
		assertEquals("2 days", back.getMoveCommentText(0));
		back.goForwardOneMove();
		back.goForwardOneMove();
		// Two moves after 1. d4 d5 show that the side line was written too.
		assertEquals(2, back.getMoveCount());
		back.close();

		// With a search active, only the hits are written, in filter order, so the Black win
		// follows the draw.
		db.executeSearch("Result = \"1/2-1/2\" OR Result = \"0-1\"");
		File hits = new File(tmp, "hits.pgn");
		DatabaseExportManager.exportToPgnFile(db, hits.getPath(), false);
		back = DatabaseFactory.getTheFactory().openPgnGameDatabase(hits.getPath());
		assertEquals(2, back.getElementCount());
		assertEquals(Arrays.asList("Carlsen, Magnus", "Polgar, Judit"),
				Arrays.asList(back.getTag(TagName.White, 0), back.getTag(TagName.White, 1)));
		back.close();
	}

	@Test
	void ieccTimeUsageOfTheGameOnScreen() throws Exception {
		// Game 1 is shown one ply in, after 1. d4.
		db.setCurrentGame(1, false, false);
		db.goForwardOneMove();
		// The totals add up the day counts from each side's move comments, White 2 + 1 = 3 and
		// Black 1 + 3 = 4, and the lists keep each number in move order.
		db.calculateIeccTimeUsage();
		assertEquals(3, db.getIeccTimeUsageDaysForWhite());
		assertEquals(4, db.getIeccTimeUsageDaysForBlack());
		assertEquals(Arrays.asList("2", "1"), db.getIeccTimeUsageListForWhite());
		assertEquals(Arrays.asList("1", "3"), db.getIeccTimeUsageListForBlack());
		// The calculation walks the game but leaves it at the ply where it started.
		assertEquals("d5", db.getMoveSAN(0));
	}

	@Test
	void ieccTimeUsageOfAGameAtItsStart() throws Exception {
		File pgn = new File(tmp, "iecc.pgn");
		// Game a carries a day comment on each move except Black's last, which holds a conditional
		// IF MOVE comment; game b has no moves at all.
		Files.writeString(pgn.toPath(), "[Event \"a\"]\n\n1. e4 {2 days} e5 {1 day} 2. Nf3 {3 days} Nc6 {IF MOVE Bb5} *\n\n"
				+ "[Event \"b\"]\n\n*\n");
		IDatabase iecc = DatabaseFactory.getTheFactory().openPgnGameDatabase(pgn.getPath());
		iecc.setCurrentGame(0, true, false);
		// Running the calculation twice gives the same totals, so a second call does not add onto
		// the first.
		for (int call = 0; call < 2; call++) {
			iecc.calculateIeccTimeUsage();
			// White has 2 + 3 = 5 days. Black has 1 day, and the conditional comment adds no days
			// but is listed as IF MOVE without its move.
			assertEquals(Arrays.asList(5, 1), Arrays.asList(iecc.getIeccTimeUsageDaysForWhite(),
					iecc.getIeccTimeUsageDaysForBlack()), "call " + call);
			assertEquals(Arrays.asList("2", "3"), iecc.getIeccTimeUsageListForWhite());
			assertEquals(Arrays.asList("1", "IF MOVE"), iecc.getIeccTimeUsageListForBlack());
			assertEquals("e4", iecc.getMoveSAN(0));
		}
		iecc.setCurrentGame(1, true, false);
		// A game with no moves gives 0 days for each side.
		iecc.calculateIeccTimeUsage();
		assertEquals(Arrays.asList(0, 0), Arrays.asList(iecc.getIeccTimeUsageDaysForWhite(),
				iecc.getIeccTimeUsageDaysForBlack()));
		iecc.close();
	}

	@Test
	void ieccTimeUsageOfAPositionDatabaseIsTheSameOnEveryCall() throws Exception {
		// Builds the line e4 e5 Nf3 in a position database and gives each move a day comment,
		// which leaves the database at the leaf.
		PositionDatabase pdb = PositionDatabaseTest.newDb();
		pdb.addMoves("e4", "e5", "Nf3");
		pdb.goBackToStartPosition();
		for (String days : new String[] { "2 days", "1 day", "3 days" }) {
			pdb.setMoveCommentText(0, days);
			pdb.goForwardMove(0);
		}
		// at the leaf, there again after the restore, then after a jump
		for (int call = 0; call < 3; call++) {
			if (call == 2) {
				pdb.goTo(PositionDatabaseTest.after("e4"));
			}
			// The totals cover the whole stored line wherever the database stands: even after the
			// jump back to 1. e4 they stay 2 + 3 and 1.
			pdb.calculateIeccTimeUsage();
			assertEquals(Arrays.asList(5, 1), Arrays.asList(pdb.getIeccTimeUsageDaysForWhite(),
					pdb.getIeccTimeUsageDaysForBlack()), "call " + call);
		}
	}

	@Test
	void exportHeadersWritesTheTagsAskedFor() throws Exception {
		File out = new File(tmp, "headers.txt");
		// Writes one line per game with White and Black separated by a tab, in game order.
		db.exportHeaders(out.getPath(), true);
		assertEquals(Arrays.asList("Kasparov, Garry\tKarpov, Anatoly", "Carlsen, Magnus\tKasparov, Garry",
				"Polgar, Judit\tCarlsen, Magnus"), Files.readAllLines(out.toPath()));
	}
}

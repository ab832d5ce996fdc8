/*
 * Exercises a SQLite-backed game database that the factory opens by file path. Each database is
 * created in the test's temporary directory, and the helpers create a fresh file and import PGN
 * into it. Exports and searches are compared with the same PGN file opened as a PGN database.
 * Edits, deletes, compaction, bookmarks, cloning, bulk renames and the merging of another .s3g
 * file are checked, along with the position index kept in a file whose name adds ".s3pi". Many
 * checks close the database and reopen the file to confirm that a change was stored and not only
 * held in memory.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.api.MainSearchParameter.ComparisonType;
import net.sourceforge.solnoria.api.SearchEngine.SearchRule;
import net.sourceforge.solnoria.domain.TagName;

/**
 * A SolnoRia game database (.s3g) opened through the factory: sqlite/three.pgn
 * holds Kramnik-Kasparov (a comment, a variation, an Annotator), Kasparov-Anand and a game from a
 * set-up position; the searches compared with the PGN file run on gamedb/games.pgn.
 */
class GameDatabaseOnSqLiteTest {

	static final DatabaseFactory FACTORY = DatabaseFactory.getTheFactory();

	@TempDir
	File tmp;

	/**
	 * importPgnFile and openPgnGameDatabase take file paths, so the classpath resource is turned
	 * into one.
	 */
	static String resource(String name) throws Exception {
		return new File(GameDatabaseOnSqLiteTest.class.getResource(name).toURI()).getPath();
	}

	IDatabase imported(String name, String pgn) throws Exception {
		IDatabase db = FACTORY.openSqLiteGameDatabase(new File(tmp, name).getPath());
		db.importPgnFile(resource(pgn), false);
		return db;
	}

	IDatabase importedText(String name, String pgn) throws Exception {
		// The text is saved as name + ".pgn" beside the database, so a test can also open that
		// file directly as a PGN database.
		File f = new File(tmp, name + ".pgn");
		Files.writeString(f.toPath(), pgn);
		IDatabase db = FACTORY.openSqLiteGameDatabase(new File(tmp, name).getPath());
		db.importPgnFile(f.getPath(), false);
		return db;
	}

	@Test
	void createImportEditCompactBookmarkAndExport() throws Exception {
		File file = new File(tmp, "games.s3g");
		IDatabase db = imported("games.s3g", "/sqlite/three.pgn");
		assertTrue(db.isWritable() && db.isGameDatabase());
		assertEquals(3, db.getElementCount());
		assertEquals(0, db.getGameImportErrorCount());
		// Row 1 of the header list is the second imported game.
		assertArrayEquals(new String[] { "Kasparov, Garry", "Anand, Viswanathan", "1/2-1/2" },
				db.getGameHeaderList(new TagName[] { TagName.White, TagName.Black, TagName.Result }, 5, false)[1]);
		IDatabase pgn = FACTORY.openPgnGameDatabase(resource("/sqlite/three.pgn"));
		// Each stored game exports to the same PGN as the matching game read straight from the
		// file.
		for (int i = 0; i < 3; i++) {
			db.setCurrentGame(i, false, false);
			pgn.setCurrentGame(i, false, false);
			assertEquals(pgn.exportPgn(), db.exportPgn());
		}
		pgn.close();

		db.startNewGame();
		db.setTag(TagName.White, "New, Player");
		db.addMove("e4");
		// The new game is saved as index 3, after the three imported games.
		db.save();
		assertEquals(4, db.getElementCount());
		db.setCurrentGame(1, false, false);
		db.goForwardToEndOfGame();
		db.addMove("Qxd4");
		// The extra move at the end of game 1 is written back into the stored game, which the
		// reopened file shows below.
		db.replaceGame();
		db.setCurrentGame(0, false, false);
		db.goForwardOneMove();
		db.goForwardOneMove();
		db.bookmarkCurrentPosition(true, "after 1. d4 Nf6");
		db.close();

		db = FACTORY.openSqLiteGameDatabase(file.getPath());
		db.setCurrentGame(1, false, false);
		assertTrue(db.exportPgn().contains("3. d4 cxd4 4. Qxd4"), db.exportPgn());
		// Deleting only marks the game, and undeleting resets it to Normal.
		db.deleteGame(3);
		assertEquals(GameStatus.Deleted, db.getStatus(3));
		db.unDeleteGame(3);
		assertEquals(GameStatus.Normal, db.getStatus(3));
		db.deleteGame(1);
		// Compaction removes the deleted game 1, so the count drops from 4 to 3 and the new game
		// moves from index 3 to 2.
		db.compact();
		assertEquals(3, db.getElementCount());
		assertEquals("New, Player", db.getTag(TagName.White, 2));
		// The copy of game 0 is appended as index 3 with a bookmark of its own; there are now two
		// bookmarks, and bookmark 1 leads to the copy at the position after 1. d4 Nf6, with its
		// description kept.
		db.cloneGame(0);
		assertEquals(4, db.getElementCount());
		assertEquals(2, db.getBookmarkedPositionCount());
		db.gotoBookmarkedPosition(1);
		assertEquals(3, db.getCurrentGameIndex());
		assertEquals("after 1. d4 Nf6", db.getBookmarkDescription(1));
		assertEquals("rnbqkb1r/pppppppp/5n2/8/3P4/8/PPP1PPPP/RNBQKBNR w KQkq - 1 2", db.getCurrentPosition().getFEN().toString());

		db.prepareChangePlayerNameBulk();
		// The rename runs between prepare and finish. The exported header line of game 0 then
		// shows White and Black separated by a tab, with the new name.
		db.changePlayerNameBulk("Kasparov, Garry", "Kasparov, G.");
		db.finishChangePlayerNameBulk();
		db.save();
		File headers = new File(tmp, "headers.txt");
		db.exportHeaders(headers.getPath(), false);
		assertEquals("Kramnik, Vladimir\tKasparov, G.", Files.readAllLines(headers.toPath()).get(0));

		IDatabase second = imported("second.s3g", "/gamedb/games.pgn");
		second.close();
		// The three games of second.s3g are appended after the four existing ones, as indices 4 to
		// 6.
		db.importSolnoRiaDatabase(new File(tmp, "second.s3g").getPath());
		assertEquals(7, db.getElementCount());
		assertEquals("Polgar, Judit", db.getTag(TagName.White, 6));

		assertTrue(db.canExplain() && db.canAnalyze());
		// explain returns SQLite's query plan text for the SQL that the search would run.
		assertTrue(db.explain(new MainSearchParameterBuilder().setWhiteName("Kasp", ComparisonType.STRING_PREFIX_OF)
				.build()).startsWith("explain query plan \nselect"));
		db.analyze();
		File out = new File(tmp, "out.pgn");
		DatabaseExportManager.exportToPgnFile(db, out.getPath(), false);
		db.close();
		db = FACTORY.openSqLiteGameDatabase(file.getPath());
		// After reopening, the renamed player is still stored. The exported PGN file, read back as
		// a PGN database, holds all seven games and the new name as well.
		assertEquals("Kasparov, G.", db.getTag(TagName.Black, 0));
		db.close();
		IDatabase back = FACTORY.openPgnGameDatabase(out.getPath());
		assertEquals(7, back.getElementCount());
		assertEquals("Kasparov, G.", back.getTag(TagName.Black, 0));
		back.close();
	}

	static List<Integer> hits(IDatabase db) {
		return GameDatabaseTest.hits(db);
	}

	@Test
	void searchesFindTheSameGamesAsOnThePgnFile() throws Exception {
		IDatabase s3g = imported("searched.s3g", "/gamedb/games.pgn");
		IDatabase pgn = FACTORY.openPgnGameDatabase(resource("/gamedb/games.pgn"));
		List<MainSearchParameter> searches = Arrays.asList(
				new MainSearchParameterBuilder().setWhiteName("kasp", ComparisonType.STRING_CONTAINS).build(),
				new MainSearchParameterBuilder().setWhiteName("kasp", ComparisonType.STRING_CONTAINS)
						.setTagSearchIgnoreColors(true).build(),
				new MainSearchParameterBuilder().setBlackName("Carlsen, Magnus", ComparisonType.STRING_EQUALS).build(),
				new MainSearchParameterBuilder().setWhiteEloMinimum(2750).setWhiteEloMaximum(2820).build(),
				new MainSearchParameterBuilder().setBlackEloMaximum(2780).build(),
				new MainSearchParameterBuilder().setResults(false, false, true, false)
						.setSearchRule(SearchRule.ADD_TO_PREVIOUS_RESULT).build(),
				new MainSearchParameterBuilder().setDateMinimum("2001.02.04").setDateMaximum("2001.02.05").build(),
				new MainSearchParameterBuilder().setResults(false, true, true, false)
						.setSearchRule(SearchRule.RESTRICT_PREVIOUS_RESULT).build(),
				new MainSearchParameterBuilder().setPosition(GameDatabaseTest.AFTER_E4).build(),
				new MainSearchParameterBuilder().setPosition("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")
						.setEventName("Open", ComparisonType.STRING_CONTAINS).build());
		// Several searches use ADD_TO or RESTRICT_PREVIOUS_RESULT, so each result depends on the
		// one before; both databases therefore run the list in the same order.
		for (MainSearchParameter msp : searches) {
			s3g.executeSearch(msp);
			pgn.executeSearch(msp);
			assertEquals(hits(pgn), hits(s3g));
		}
		// Both databases run the same chain of text searches, parameter searches and a reversal,
		// and both must end with game 0 as the only hit.
		for (IDatabase db : new IDatabase[] { s3g, pgn }) {
			db.executeSearch("White CONTAINS \"kasp\" OR Result = \"0-1\"");
			db.executeSearch("Black = \"Carlsen, Magnus\"", SearchRule.RESTRICT_PREVIOUS_RESULT);
			db.executeSearch(new MainSearchParameterBuilder().setWhiteName("Carlsen", ComparisonType.STRING_PREFIX_OF)
					.setSearchRule(SearchRule.ADD_TO_PREVIOUS_RESULT).build());
			db.reverseSearchResult();
			db.executeSearch("Result = \"1-0\"", SearchRule.ADD_TO_PREVIOUS_RESULT);
		}
		assertEquals(Arrays.asList(0), hits(s3g));
		assertEquals(hits(pgn), hits(s3g));
		// Removing the range 0 to 0 takes the only hit out, leaving the filter empty.
		s3g.removeFromSearchResult(0, 0);
		assertEquals(0, s3g.getFilteredElementCount());
		pgn.close();
		s3g.close();

		IDatabase three = imported("three.s3g", "/sqlite/three.pgn");
		IDatabase threePgn = FACTORY.openPgnGameDatabase(resource("/sqlite/three.pgn"));
		// The Annotator value contains an apostrophe, and the position search targets a position
		// reached only in the game set up from a FEN.
		for (MainSearchParameter msp : Arrays.asList(
				new MainSearchParameterBuilder().addCustomTag("Annotator", "O'Kelly", ComparisonType.STRING_EQUALS).build(),
				new MainSearchParameterBuilder().setPosition("8/3k4/8/8/4P3/8/8/4K3 w - - 1 2").build())) {
			three.executeSearch(msp);
			threePgn.executeSearch(msp);
			assertEquals(hits(threePgn), hits(three));
		}
		threePgn.close();
		three.close();
	}

	@Test
	void positionSearchUsesTheIndexBesideTheFileWhenAskedTo() throws Exception {
		File file = new File(tmp, "indexed.s3g");
		IDatabase db = imported("indexed.s3g", "/gamedb/games.pgn");
		MainSearchParameter start = new MainSearchParameterBuilder()
				.setPosition("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1").build();
		MainSearchParameter afterE4 = new MainSearchParameterBuilder().setPosition(GameDatabaseTest.AFTER_E4).build();
		assertTrue(db.canCreateExternalPositionSearchIndex());
		// The index is written beside the database file; searches use it only after
		// doUseExternalPositionSearchIndexIfAvailable(true).
		db.createExternalPositionSearchIndex();
		assertTrue(new File(file.getPath() + ".s3pi").exists());
		db.doUseExternalPositionSearchIndexIfAvailable(true);
		db.executeSearch(start);
		// The start position occurs in all three games, while the position after 1. e4 occurs only
		// in game 0.
		assertEquals(Arrays.asList(0, 1, 2), hits(db));
		db.executeSearch(afterE4);
		assertEquals(Arrays.asList(0), hits(db));
		db.close();

		// an index naming no game: used only when asked for
		File empty = new File(tmp, "empty.s3g");
		IDatabase other = FACTORY.openSqLiteGameDatabase(empty.getPath());
		other.close();
		// An empty SQLite file, given a positionIndex table with no rows, replaces the index.
		// Searches that do not ask for the index still find game 0. Once the index is asked for,
		// its empty answer is taken, which shows it is really consulted.
		Files.copy(empty.toPath(), new File(file.getPath() + ".s3pi").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + file.getPath() + ".s3pi")) {
			c.createStatement().executeUpdate("create table positionIndex (positionHash INTEGER, gameIndex INTEGER)");
		}
		db = FACTORY.openSqLiteGameDatabase(file.getPath());
		db.executeSearch(afterE4);
		assertEquals(Arrays.asList(0), hits(db));
		db.doUseExternalPositionSearchIndexIfAvailable(true);
		db.executeSearch(afterE4);
		assertEquals(Arrays.asList(), hits(db));
		db.close();
	}

	@Test
	void aGameThatCannotBeStoredIsAnImportErrorAndTheNextGameIsStored() throws Exception {
		// The value "-" for WhiteElo stops the first game from being stored. The second game is
		// still stored at index 0, and the error text quotes the bad value.
		IDatabase db = importedText("err.s3g", "[White \"A\"]\n[WhiteElo \"-\"]\n\n1. e4 e5 1-0\n\n[White \"B\"]\n\n1. d4 d5 0-1\n");
		assertEquals(1, db.getElementCount());
		assertEquals("B", db.getTag(TagName.White, 0));
		assertEquals(1, db.getGameImportErrorCount());
		assertTrue(db.getGameImportErrorText().contains("\"-\""), db.getGameImportErrorText());
		db.close();
	}

	@Test
	void importErrorsOutliveTheShowingOfTheFirstGame() throws Exception {
		String good = "[White \"A\"]\n\n1. e4 e5 1-0\n\n";
		// The third of five games plays the illegal 2. Bc5, so four games are stored. Reading a
		// move of game 0 first does not clear the error count or text.
		IDatabase db = importedText("five.s3g", good + good + "[White \"Bad\"]\n\n1. e4 e5 2. Bc5 1-0\n\n" + good + good);
		assertEquals(4, db.getElementCount());
		assertEquals("e4", db.getMoveSAN(0));
		assertEquals(1, db.getGameImportErrorCount());
		assertTrue(db.getGameImportErrorText().contains("Bc5"), db.getGameImportErrorText());
		db.close();
	}

	@Test
	void theIndexNoLongerAnswersOnceTheGamesChange() throws Exception {
		File file = new File(tmp, "stale.s3g");
		IDatabase db = imported("stale.s3g", "/gamedb/games.pgn");
		MainSearchParameter afterE4 = new MainSearchParameterBuilder().setPosition(GameDatabaseTest.AFTER_E4).build();
		db.createExternalPositionSearchIndex();
		db.doUseExternalPositionSearchIndexIfAvailable(true);
		db.startNewGame();
		db.addMove("e4");
		db.save();
		db.executeSearch(afterE4);
		// The game saved after the index was built is found too, as index 3, so the index no
		// longer limits results once the games change; the same holds after reopening.
		assertEquals(Arrays.asList(0, 3), hits(db));
		db.close();
		db = FACTORY.openSqLiteGameDatabase(file.getPath());
		db.doUseExternalPositionSearchIndexIfAvailable(true);
		db.executeSearch(afterE4);
		assertEquals(Arrays.asList(0, 3), hits(db));
		// A rebuilt index followed by deleting and compacting game 0 moves the former game 3 to
		// index 2, the only hit.
		db.createExternalPositionSearchIndex();
		db.deleteGame(0);
		db.compact();
		db.executeSearch(afterE4);
		assertEquals(Arrays.asList(2), hits(db));
		db.close();
	}

	@Test
	void aBulkRenameIsSeenAtOnceAndKept() throws Exception {
		File file = new File(tmp, "rename.s3g");
		IDatabase db = FACTORY.openSqLiteGameDatabase(file.getPath());
		db.startNewGame();
		db.setTag(TagName.Black, "Beta, Bert");
		db.save();
		db.prepareChangePlayerNameBulk();
		db.changePlayerNameBulk("Beta, Bert", "Beta, B.");
		db.finishChangePlayerNameBulk();
		// The rename is visible in the stored header of game 0, in the current game's tag and,
		// after reopening, in the file.
		assertEquals("Beta, B.", db.getTag(TagName.Black, 0));
		assertEquals("Beta, B.", db.getTag(TagName.Black));
		db.close();
		db = FACTORY.openSqLiteGameDatabase(file.getPath());
		assertEquals("Beta, B.", db.getTag(TagName.Black, 0));
		db.close();
	}

	@Test
	void aLengthSearchCountsTheMovesOfEachGame() throws Exception {
		IDatabase db = imported("length.s3g", "/gamedb/games.pgn");
		// With the minimum of 6 plies only game 0 matches; with the maximum of 4 plies games 1 and
		// 2 match.
		db.executeSearch(new MainSearchParameterBuilder().setGameLengthMinimumPly(6).build());
		assertEquals(Arrays.asList(0), hits(db));
		db.executeSearch(new MainSearchParameterBuilder().setGameLengthMaximumPly(4).build());
		assertEquals(Arrays.asList(1, 2), hits(db));
		db.close();
	}

	@Test
	void theStartPositionIsNotFoundInGamesSetUpFromAFen() throws Exception {
		// There are three games: a plain one, one with a result but no moves and one set up from a
		// FEN. The start position is found in the first two, because the empty game starts from
		// it, but not in the FEN game.
		IDatabase s3g = importedText("fen.s3g", "1. e4 e5 *\n\n1-0\n\n[SetUp \"1\"]\n"
				+ "[FEN \"4k3/8/8/3p4/3P4/8/8/4K3 w - - 0 1\"]\n\n1. Ke2 Ke7 2. Kd3 *\n");
		// This opens the PGN text that importedText wrote beside fen.s3g.
		IDatabase pgn = FACTORY.openPgnGameDatabase(new File(tmp, "fen.s3g.pgn").getPath());
		for (IDatabase db : new IDatabase[] { pgn, s3g }) {
			db.executeSearch("position = \"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1\"");
			assertEquals(Arrays.asList(0, 1), hits(db));
			db.close();
		}
	}

	@Test
	void aRemovedBookmarkOfAnEditedGameIsGoneAndTheNextTakesItsIndex() throws Exception {
		IDatabase db = imported("marks.s3g", "/sqlite/three.pgn");
		db.setCurrentGame(0, false, false);
		db.goForwardOneMove();
		db.bookmarkCurrentPosition(true);
		db.goForwardOneMove();
		db.bookmarkCurrentPosition(true);
		db.setTag(TagName.Event, "edited");
		// Removing bookmark 0 shifts the second bookmark, the current position, to index 0. The
		// position one move back is no longer bookmarked, even though the game was edited before
		// the removal.
		db.removeBookmark(0);
		assertEquals(0, db.getIndexInBookmarks());
		db.goBackOneMove();
		assertFalse(db.isCurrentPositionBookmarked());
		db.close();
	}
}

/*
 * Exports a PGN game database to HTML and checks the written files: the game list, one page per
 * game numbered from 1, style sheets, scripts and piece images from the application root. The
 * first test reruns the export with a search active, and the second builds a database with
 * bookmarks to check where a page opens.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HTML export of a game database, with the viewer copied from the repository's webexport/.
 */
class HtmlExportTest {

	/**
	 * The working directory is passed as the application root for the export.
	 */
	static final String APP_ROOT = System.getProperty("user.dir");

	@TempDir
	File tmp;

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}

	@Test
	void writesTheGameListOnePagePerGameAndTheViewer() throws Exception {
		IDatabase db = DatabaseFactory.getTheFactory().openPgnGameDatabase(GameDatabaseTest.gamesFile());
		// The export returns the directory it wrote into.
		File dir = DatabaseExportManager.exportToHtmlWithJavaScript(db, tmp, APP_ROOT);
		for (String f : new String[] { "game_1.html", "game_3.html", "reset.css", "game_list.css", "solnoria.css",
				"element-layouter.js", "solnoria.js", "bitmaps/wk.png", "bitmaps/bp.png" }) {
			assertTrue(new File(dir, f).isFile(), f);
		}
		assertTrue(read(dir, "game_list.html").contains("<a href=\"game_3.html\">Game 3: Polgar, Judit - Carlsen, Magnus</a>"));
		String game = read(dir, "game_3.html");
		// Game 3's main line is 1. c4 e5 2. Nc3 Nf6. Each entry holds the board part of a FEN and
		// two indices, the previous and the next entry, with -1 at either end: "0 2" is the entry
		// after 1. c4. The entries are joined with CRLF.
		assertTrue(game.contains("itsPosition = new Array(\r\n"
				+ "\"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR -1 1\",\r\n"
				+ "\"rnbqkbnr/pppppppp/8/8/2P5/8/PP1PPPPP/RNBQKBNR 0 2\",\r\n"
				+ "\"rnbqkbnr/pppp1ppp/8/4p3/2P5/8/PP1PPPPP/RNBQKBNR 1 3\",\r\n"
				+ "\"rnbqkbnr/pppp1ppp/8/4p3/2P5/2N5/PP1PPPPP/R1BQKBNR 2 4\",\r\n"
				+ "\"rnbqkb1r/pppp1ppp/5n2/4p3/2P5/2N5/PP1PPPPP/R1BQKBNR 3 -1\"\r\n);"), game);
		// Without a landing choice the page opens at position 0, and links call gotoPosition.
		assertTrue(game.contains("doinit(0)") && game.contains("javascript:gotoPosition(1)"));

		// with a search active only the hits are listed
		db.executeSearch("White CONTAINS \"Polgar\"");
		// The list numbers only the hits, so game 2 is listed as Game 1 and no game_2.html link
		// appears.
		dir = DatabaseExportManager.exportToHtmlWithJavaScript(db, tmp, APP_ROOT);
		db.close();
		String list = read(dir, "game_list.html");
		assertTrue(list.contains("Game 1: Polgar, Judit - Carlsen, Magnus") && !list.contains("game_2.html"), list);
	}

	@Test
	void firstBookmarkedPositionIsWhereThePageOpens() throws Exception {
		// A SQLite database, unlike the PGN one, accepts bookmarks.
		IDatabase db = DatabaseFactory.getTheFactory().openSqLiteGameDatabase(new File(tmp, "games.s3g").getPath());
		db.importPgnFile(GameDatabaseTest.gamesFile(), false);
		db.setCurrentGame(0, false, false);
		db.goForwardOneMove();
		// The bookmarks sit after 1. e4 (entry 1) and after 2. Nf3 (entry 3).
		db.bookmarkCurrentPosition(true, "after 1. e4");
		db.goForwardOneMove();
		db.goForwardOneMove();
		db.bookmarkCurrentPosition(true, "after 2. Nf3");
		File dir = DatabaseExportManager.exportToHtmlWithJavaScript(db, new File(tmp, "html"), APP_ROOT,
				new HtmlExportParameterBuilder().setLandingPositionType(HtmlExportParameter.LandingPositionType.FIRST_BOOKMARK).build());
		db.close();
		String game = read(dir, "game_1.html");
		// FIRST_BOOKMARK opens the page at entry 1, the position after 1. e4.
		assertTrue(game.contains("doinit(1)"), game);
	}
}

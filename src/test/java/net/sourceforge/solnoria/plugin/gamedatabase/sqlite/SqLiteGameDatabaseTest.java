/*
 * Tests the storage rules of the SQLite game database, each test working on its own file in a
 * temporary directory. The static helpers game and open are also used by
 * NativeGameSearchExecutorTest. The sql helper edits a file through its own JDBC connection, apart
 * from the database class, to plant a wrong version row. The tests cover the checks made at open,
 * compaction that moves bookmarks along with their games, the tag cursor, apostrophes in stored
 * text, clear, replaceGame and dates that cannot exist.
 */
package net.sourceforge.solnoria.plugin.gamedatabase.sqlite;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.api.GameStatus;
import net.sourceforge.solnoria.api.StandardGameObject;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.common.DatabaseFormatException.ReasonCode;
import net.sourceforge.solnoria.domain.TagName;

/**
 * The storage rules of the SQLite game database: the checks at open, compaction with bookmarks,
 * the tag cursor and the mended slips.
 */
class SqLiteGameDatabaseTest {

	@TempDir
	File tmp;

	/**
	 * The tags are name and value pairs, so their count must be even. A name that TagName.valueOf
	 * knows becomes a standard tag, and any other name throws IllegalArgumentException there and
	 * is stored as a custom tag.
	 */
	static StandardGameObject game(String white, String black, String... tags) {
		StandardGameObject g = new StandardGameObject();
		g.setStatus(GameStatus.Normal);
		g.setTag(TagName.White, white);
		g.setTag(TagName.Black, black);
		for (int i = 0; i < tags.length; i += 2) {
			try {
				g.setTag(TagName.valueOf(tags[i]), tags[i + 1]);
			} catch (IllegalArgumentException e) {
				g.setTag(tags[i], tags[i + 1]);
			}
		}
		return g;
	}

	/**
	 * Opening a path that does not exist yet creates an empty database, as
	 * openChecksNameVersionAndContent shows.
	 */
	static SqLiteGameDatabase open(File file) throws Exception {
		SqLiteGameDatabase db = new SqLiteGameDatabase();
		db.open(file.getPath());
		return db;
	}

	/**
	 * The tests call this only after closing the database, so the file is not held open by two
	 * connections.
	 */
	static void sql(File file, String statement) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getPath())) {
			c.createStatement().executeUpdate(statement);
		}
	}

	/**
	 * The reason code is how the open checks tell one kind of bad file from another.
	 */
	static ReasonCode reasonOnOpen(File file) {
		return assertThrows(DatabaseFormatException.class, () -> open(file)).getReasonCode();
	}

	@Test
	void openChecksNameVersionAndContent() throws Exception {
		// A file name ending in .pgn is refused before any SQLite work is done.
		assertThrows(IOException.class, () -> open(new File(tmp, "games.pgn")));

		File created = new File(tmp, "new.s3g");
		SqLiteGameDatabase db = open(created);
		assertTrue(db.isWritable());
		assertEquals(0, db.getGameCount());
		assertEquals("new.s3g", db.getShortFileName());
		db.close();
		open(created).close();

		File tooNew = new File(tmp, "tooNew.s3g");
		open(tooNew).close();
		// A version row higher than the one a new file gets makes open fail with
		// TOO_HIGH_FILE_VERSION.
		sql(tooNew, "update versionTbl set versionId = 2");
		assertEquals(ReasonCode.TOO_HIGH_FILE_VERSION, reasonOnOpen(tooNew));

		File noVersion = new File(tmp, "noVersion.s3g");
		open(noVersion).close();
		sql(noVersion, "delete from versionTbl");
		assertEquals(ReasonCode.INVALID_FILE_CONTENT, reasonOnOpen(noVersion));

		File text = new File(tmp, "text.s3g");
		// Plain text is not an SQLite file, so the failure comes from reading it rather than from
		// the version check.
		Files.writeString(text.toPath(), "[Event \"not a database\"]\n");
		assertEquals(ReasonCode.DATABASE_READ_ERROR, reasonOnOpen(text));

		SqLiteGameDatabase noDriver = new SqLiteGameDatabase();
		// Reflection sets the private driver class name to a class that cannot load, so open fails
		// with the UNKOWN reason.
		Field driver = SqLiteGameDatabase.class.getDeclaredField("sqlDriverClassName");
		driver.setAccessible(true);
		driver.set(noDriver, "no.such.Driver");
		assertEquals(ReasonCode.UNKOWN, assertThrows(DatabaseFormatException.class,
				() -> noDriver.open(new File(tmp, "other.s3g").getPath())).getReasonCode());
	}

	@Test
	void compactionMovesBookmarksWithTheirGames() throws Exception {
		SqLiteGameDatabase db = open(new File(tmp, "c.s3g"));
		List<Long> toldDeleted = new ArrayList<>();
		// The content index manager gets the ids of removed games, and here it records them in a
		// list.
		db.setContentIndexManager(toldDeleted::add);
		for (String white : new String[] { "A", "B", "C", "D" }) {
			db.addGame(game(white, "X"));
		}
		db.bookmark(0, "1", true, "on A");
		db.bookmark(1, "4", true, "on B");
		db.bookmark(2, "2", true, "on C");
		db.bookmark(3, "3", true, "on D");
		// Deleting only marks game 1 as Deleted; it stays in the file until compact.
		db.deleteGame(1);
		assertEquals(GameStatus.Deleted, db.getGameStatus(1));
		assertEquals(1, db.getDeletedGameCount());

		db.compact();

		assertEquals(3, db.getGameCount());
		// Only game 1 was removed, so the callback was called exactly once.
		assertEquals(Arrays.asList(1L), toldDeleted);
		assertEquals(3, db.getBookmarkedPositionCount());
		for (int k = 0; k < 3; k++) {
			int gameIndex = db.getBookmarkedPositionIndexes(k).getGameIndex();
			assertEquals("on " + db.getTag(TagName.White, gameIndex), db.getBookmarkDescription(k));
		}
		// Bookmark position 2 holds track "3", which is the order of the tracks 1, 2, 3 left on A,
		// C and D.
		assertEquals(Arrays.asList("3"), db.getBookmarkGameTracks(2));
		// Game D moved from index 3 to 2, and its bookmark track moved with it.
		assertEquals(2, db.getIndexInBookmarks(2, "3"));
	}

	@Test
	void tagCursorGivesOneRowPerGameAsGamesReadThem() throws Exception {
		SqLiteGameDatabase db = open(new File(tmp, "t.s3g"));
		db.addGame(game("A", "B", "Date", "1990.??.??", "Result", "1-0", "Annotator", "O'Kelly"));
		db.addGame(game("C", "D", "Date", "1991.02.??", "WhiteElo", "2500"));
		db.addGame(game("E", "F", "Date", "????.??.??", "Site", "Wien", "Result", "*"));
		// Each pair holds a tag that only one game has, so the cursor must give null for the games
		// without it.
		TagName[][] tagPairs = { { TagName.Date, TagName.Annotator }, { TagName.Result, TagName.WhiteElo },
				{ TagName.Site, TagName.White } };
		for (TagName[] tags : tagPairs) {
			// The cursor yields one row per game in index order, with values in the order the tags
			// are given, matching what getGameSgo reads back.
			db.prepareForMassTagSelect(tags);
			for (int i = 0; i < 3; i++) {
				StandardGameObject g = db.getGameSgo(i, true);
				assertEquals(Arrays.asList(g.getTag(tags[0]), g.getTag(tags[1])), db.getNextTagSet());
			}
			// Reading past the third game throws NullPointerException, and finishMassTagSelect
			// must end the cursor before the next pair is prepared.
			assertThrows(NullPointerException.class, db::getNextTagSet);
			db.finishMassTagSelect();
		}
	}

	@Test
	void massImportStoresTextAsGiven() throws Exception {
		SqLiteGameDatabase db = open(new File(tmp, "m.s3g"));
		// Games are added both inside and outside mass insert mode, and both must keep the
		// apostrophe.
		db.prepareForMassGameInsert(10);
		db.addGame(game("A", "B", "Annotator", "O'Kelly", "Opening", "King's Gambit"));
		db.finishMassGameInsert();
		db.addGame(game("C", "D", "Annotator", "O'Kelly"));
		for (int i = 0; i < 2; i++) {
			assertEquals("O'Kelly", db.getGameSgo(i, false).getCustomTags().get("Annotator"));
		}
		assertEquals("King's Gambit", db.getTag("Opening", 0));
	}

	@Test
	void clearForgetsTheGamesReadBefore() throws Exception {
		SqLiteGameDatabase db = open(new File(tmp, "clear.s3g"));
		db.addGame(game("Old", "X"));
		assertEquals("Old", db.getCurrentGame(false).getTag(TagName.White));
		// After clear, getCurrentGame must read the newly added game, not the one read before.
		db.clear();
		db.addGame(game("New", "X"));
		assertEquals("New", db.getCurrentGame(false).getTag(TagName.White));
	}

	@Test
	void replaceGameTakesAnUnknownEloAsAddGameDoes() throws Exception {
		SqLiteGameDatabase db = open(new File(tmp, "r.s3g"));
		db.addGame(game("A", "B", "WhiteElo", "2500", "BlackElo", "2400"));
		// Both "?" and an empty string are taken as an unknown Elo. Reopening the file shows that
		// no value was stored.
		db.replaceGame(0, game("A2", "B", "WhiteElo", "?", "BlackElo", ""), null);
		db.close();
		db = open(new File(tmp, "r.s3g"));
		StandardGameObject g = db.getGameSgo(0, false);
		assertEquals("A2", g.getTag(TagName.White));
		assertNull(g.getTag(TagName.WhiteElo));
		assertNull(g.getTag(TagName.BlackElo));
	}

	@Test
	void anImpossibleDateIsStoredAsTheNullDate() throws Exception {
		SqLiteGameDatabase db = open(new File(tmp, "d.s3g"));
		// Month 13 and day 45 cannot exist, so the tag reads back as null.
		db.addGame(game("A", "B", "Date", "2001.13.45"));
		assertNull(db.getGameSgo(0, false).getTag(TagName.Date));
	}
}

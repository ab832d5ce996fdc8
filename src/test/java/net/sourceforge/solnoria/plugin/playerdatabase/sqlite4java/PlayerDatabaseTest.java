/*
 * Tests the sqlite4java PlayerDatabase, and skips every test where the native library cannot load.
 * Before each test, the sample spelling file plus Polgar, Susan is imported, giving four players:
 * three from the sample and Susan at index 3. The tests check player details and photos, paging
 * and search by name pattern, lookups in mass select mode, and settings kept in the file after
 * reopening.
 */
package net.sourceforge.solnoria.plugin.playerdatabase.sqlite4java;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.almworks.sqlite4java.SQLite;
import com.almworks.sqlite4java.SQLiteException;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.domain.IPlayer;
import net.sourceforge.solnoria.plugin.api.IPlayerDatabase;

class PlayerDatabaseTest {

	@TempDir
	Path dir;

	private IPlayerDatabase db;

	/** The sample spelling file with a second "Pol" player: 4 players. */
	@BeforeEach
	void importPlayers() throws Exception {
		try {
			// Aborting marks the tests as skipped rather than failed.
			SQLite.loadLibrary();
		} catch (SQLiteException e) {
			Assumptions.abort("sqlite4java's native library cannot load on " + System.getProperty("os.arch")
					+ " (Maven serves it for Linux amd64 only): " + e.getMessage());
		}
		Path file = dir.resolve("spelling.txt");
		// Placed just before @SITE, Susan becomes the last entry of the player section.
		Files.writeString(file, Files.readString(Path.of(getClass().getResource("/playerdatabase/spelling.txt").toURI()))
				.replace("@SITE", "Polgar, Susan   #gm HUN [2577] 1969\n@SITE"));
		db = open();
		// With the library loaded, the factory must return this class and not the JDBC one.
		assertInstanceOf(PlayerDatabase.class, db);
		DatabaseFactory.getTheFactory().newPlayerDatabaseImporter(file.toString(), db).readSpellingFile();
	}

	private IPlayerDatabase open() {
		return DatabaseFactory.getTheFactory().openPlayerDatabase(dir.resolve("players.db").toString(), dir.toString());
	}

	@Test
	void storesDetailsAndPhotos() throws Exception {
		IPlayer kasparov = db.getPlayer(0);
		assertEquals("RUS", kasparov.getCountry());
		assertEquals(2851, kasparov.getPeakElo());
		assertEquals(List.of("Kasparov, Garry", "Kasparov, G.", "Kasparow, Garri"), kasparov.getAllNames());
		assertEquals(2735, db.getPlayer(1).getPeakElo());
		Path photo = dir.resolve("photo.jpg");
		// The three bytes are read from the file by addPhoto and come back unchanged from
		// getImage.
		Files.write(photo, new byte[] { 1, 2, 3 });
		db.addPhoto(1, photo.toString());
		assertArrayEquals(new byte[] { 1, 2, 3 }, db.getPlayer(1).getImage());
		db.clearPhoto(1);
		assertNull(db.getPlayer(1).getImage());
	}

	@Test
	void pagesAndFindsByName() throws Exception {
		db.setPageSize(3);
		// A page row holds name, country and peak Elo as strings.
		assertArrayEquals(new String[] { "Kasparov, Garry", "RUS", "2851" }, db.getPage().get(0));
		assertEquals(3, db.getPage().size());
		assertTrue(db.canPageForward());
		db.pageForward();
		List<String[]> last = db.getPage();
		assertEquals(1, last.size());
		assertEquals("Polgar, Susan", last.get(0)[0]);
		assertFalse(db.canPageForward());
		db.pageToBottom();
		// The bottom page starts at 4 players minus a page size of 3, that is 1.
		assertEquals(1, db.getPageTopIndex());
		db.pageToTop();
		db.setPageSize(10);
		db.pageToBottom();
		assertEquals(4, db.getPage().size());

		// Each call moves the page top to the next name matching the pattern: Judit at 1, then
		// Susan at 3, and false when none is left.
		assertTrue(db.findByNameLike("Pol*"));
		assertEquals(1, db.getPageTopIndex());
		assertTrue(db.findByNameLike("Pol*"));
		assertEquals(3, db.getPageTopIndex());
		assertFalse(db.findByNameLike("Pol*"));
	}

	@Test
	void massSelectFindsTheImportedPlayers() throws Exception {
		// The lookups run between prepareMassSelect and finishMassSelect.
		db.prepareMassSelect();
		assertTrue(db.containsCanonicalName("Polgar, Judit"));
		// Only main names count as canonical, not alias lines.
		assertFalse(db.containsCanonicalName("Polgar, J."));
		assertEquals("Kasparov, Garry", db.getPlayerByAlternativeName("Kasparow, Garri").getName());
		assertNull(db.getPlayerByAlternativeName("Nobody"));
		// The prefix finds both Polgars.
		assertEquals(2, db.getPlayersByPrefixOfName("Polgar").size());
		db.finishMassSelect();
	}

	@Test
	void closesAndOpensTheFileAgain() throws Exception {
		db.setPageSize(3);
		db.close();
		assertFalse(db.isOpen());
		IPlayerDatabase again = open();
		assertEquals(4, again.getPlayerCount());
		// A page size set before close is still there after reopening, so it is stored in the
		// file.
		assertEquals(3, again.getPageSize());
		again.close();
	}
}

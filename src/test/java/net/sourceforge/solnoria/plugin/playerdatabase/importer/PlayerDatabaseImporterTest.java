/*
 * Imports spelling files through whichever player database and importer DatabaseFactory provides,
 * so these tests do not depend on sqlite4java being able to load.
 */
package net.sourceforge.solnoria.plugin.playerdatabase.importer;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.plugin.api.IPlayerDatabase;

/**
 * Runs on every machine: where sqlite4java cannot load, the factory's database is the JDBC one.
 */
class PlayerDatabaseImporterTest {

	@TempDir
	Path dir;

	/**
	 * The importer's player count must equal the count the database reports. The file and database
	 * live in the test's own directory.
	 */
	private IPlayerDatabase importInto(String spelling) throws Exception {
		Path file = dir.resolve("spelling.txt");
		Files.writeString(file, spelling);
		IPlayerDatabase db = DatabaseFactory.getTheFactory().openPlayerDatabase(dir.resolve("players.db").toString(),
				dir.toString());
		PlayerDatabaseImporter importer = DatabaseFactory.getTheFactory().newPlayerDatabaseImporter(file.toString(), db);
		importer.readSpellingFile();
		assertEquals(db.getPlayerCount(), importer.getPlayerCount());
		return db;
	}

	@Test
	void importsTheSpellingFile() throws Exception {
		// The sample resource lists three players, and they are stored in file order.
		IPlayerDatabase db = importInto(Files.readString(Path.of(getClass().getResource("/playerdatabase/spelling.txt").toURI())));
		assertEquals(3, db.getPlayerCount());
		assertEquals("Kasparov, Garry", db.getPlayerName(0));
		assertEquals("Polgar, Judit", db.getPlayerName(1));
		assertEquals("Doe, John", db.getPlayerName(2));
		db.close();
	}

	@ParameterizedTest
	@ValueSource(strings = { "", "@EVENT\n" })
	void keepsTheLastPlayerWithoutASiteSection(String ending) throws Exception {
		IPlayerDatabase db = importInto("@PLAYER\nDoe, John     #- USA [....] ????\n"
				+ "Polgar, Judit #gm HUN [2735] 1976\n  = Polgar, J.\n" + ending);
		assertEquals(2, db.getPlayerCount());
		assertEquals("Polgar, Judit", db.getPlayerName(1));
	}

	@Test
	void aMalformedEntryEndsTheImportWithAnErrorMessage() {
		// The unknown title "xx" must stop the import with an Error naming it. The preemptive
		// timeout turns an import that never ends into a failure.
		Error e = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(Error.class,
				() -> importInto("@PLAYER\nPolgar, Judit #gm HUN [2735] 1976\nDoe, John #xx USA [....] ????\n@SITE\n")));
		assertTrue(e.getMessage().contains("xx"), e.getMessage());
	}
}

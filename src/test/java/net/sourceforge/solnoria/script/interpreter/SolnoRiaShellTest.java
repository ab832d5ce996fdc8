/*
 * Drives SolnoRiaShell by giving its main method input lines on System.in and checking what it
 * prints, line by line, on System.out. The tests cover directory commands, syntax errors that stop
 * a whole line, searches with and without an open database, and opening and closing PGN, position
 * and SQLite databases by file name, alias and number. One check runs the interpreter directly to
 * see that an unreadable character writes nothing.
 */
package net.sourceforge.solnoria.script.interpreter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.IDatabase;

class SolnoRiaShellTest {

	/** Runs the shell on the given input lines and returns what it printed, line by line. */
	static String[] runShell(String... lines) throws Exception {
		// The real streams are restored in finally, even if main throws, so later tests do not
		// read from or print to the swapped streams.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// The trailing newline ends the last command line as well.
			System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes()));
			System.setOut(new PrintStream(buf, true));
			SolnoRiaShell.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString().split(System.lineSeparator());
	}

	@Test
	void directoryCommands(@TempDir File tmp) throws Exception {
		File sub = new File(tmp, "src");
		sub.mkdir();
		String home = System.getProperty("user.home");
		// The shell starts in the user's home directory and prints nothing when cd succeeds. A
		// failed cd leaves the directory as it was, so ".." then leads from src back to tmp.
		String[] out = runShell("pwd", "cd \"" + tmp.getPath() + "\"", "cd \"src\"", "pwd", "cd \"nope\"", "cd \"..\"", "pwd", "pwd");
		assertArrayEquals(new String[] { home, sub.getPath(), "That directory doesn't exist: " + sub.getPath() + File.separator + "nope",
				tmp.getPath(), tmp.getPath() }, out);
	}

	@Test
	void upFromAFirstLevelDirectoryGivesTheRoot() throws Exception {
		String[] out = runShell("cd \"/tmp\"", "cd \"..\"", "pwd");
		assertArrayEquals(new String[] { "/" }, out);
	}

	@Test
	void syntaxErrorRunsNothingOfTheLine() throws Exception {
		// The "@" makes the line invalid, so the error is the only output and pwd never runs.
		String[] out = runShell("pwd @");
		assertEquals(1, out.length);
		assertTrue(out[0].contains("@"), out[0]);
		// a character the lexer cannot read is an error as well
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The lexer cannot read U+FFFF, and the empty buffer shows that nothing was written before
		// the error.
		Exception e = assertThrows(InvalidSolnoRiaScriptException.class, () -> new SolnoRiaInterpreterImpl(null, buf).interpret("pwd \uFFFF"));
		assertTrue(e.getMessage().startsWith("token recognition error"), e.getMessage());
		assertEquals(0, buf.size());
	}

	@Test
	void searchWithoutOpenDatabase() throws Exception {
		String[] out = runShell("search White = \"x\" AND Black = \"y\"");
		assertArrayEquals(new String[] { "Search cannot be executed, because there were no open databases: White = \"x\" AND Black = \"y\"" }, out);
	}

	@Test
	void opensSearchesAndClosesAPgnFile() throws Exception {
		File games = new File(getClass().getResource("/gamedb/games.pgn").toURI());
		// The PGN file is opened by a name relative to the cd directory. A search missing its
		// string gives only the parser's message, and close without a name closes the one open
		// database.
		String[] out = runShell("cd \"" + games.getParent() + "\"", "open \"games.pgn\"", "search White = \"Kasparov, Garry\"",
				"search White CONTAINS \"kasp\" AND Result = \"1-0\"", "search White = ", "close", "search Result = \"1-0\"");
		assertArrayEquals(new String[] { "Database opened: " + games.getPath(), "Search was executed ", "Search was executed ",
				"missing STRING at '<EOF>'", "Database closed: " + games.getPath(),
				"Search cannot be executed, because there were no open databases: Result = \"1-0\"" }, out);
	}

	@Test
	void opensPositionAndSqLiteDatabasesByAlias(@TempDir File tmp) throws Exception {
		// An empty position database is saved first so that the shell has a file to open.
		IDatabase book = DatabaseFactory.getTheFactory().newPositionDatabase();
		book.saveAs(new File(tmp, "book.s3p").getPath());
		book.close();
		// Opening games.s3g, which does not exist yet, creates it. The position database cannot be
		// searched, "close book" closes it by alias, "close #1" closes the remaining one, and the
		// last close finds none open.
		String[] out = runShell("cd \"" + tmp.getPath() + "\"", "open \"book.s3p\" as book", "search White = \"x\"", "open \"games.s3g\"",
				"search White CONTAINS \"kasp\"", "close book", "close #1", "close");
		String s3p = new File(tmp, "book.s3p").getPath();
		String s3g = new File(tmp, "games.s3g").getPath();
		assertArrayEquals(new String[] { "Database opened: " + s3p, "This database cannot be searched: White = \"x\"", "Database opened: " + s3g,
				"Search was executed ", "Database closed: " + s3p, "Database closed: " + s3g, "There is no such open database" }, out);
	}
}

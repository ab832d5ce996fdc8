package net.sourceforge.solnoria.script.interpreter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SolnoRiaShellTest {

	/** Runs the shell on the given input lines and returns what it printed, line by line. */
	static String[] runShell(String... lines) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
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
		String[] out = runShell("pwd @");
		assertEquals(1, out.length);
		assertTrue(out[0].contains("@"), out[0]);
	}

	@Test
	void searchWithoutOpenDatabase() throws Exception {
		String[] out = runShell("search White = \"x\" AND Black = \"y\"");
		assertArrayEquals(new String[] { "Search cannot be executed, because there were no open databases: White = \"x\" AND Black = \"y\"" }, out);
	}
}

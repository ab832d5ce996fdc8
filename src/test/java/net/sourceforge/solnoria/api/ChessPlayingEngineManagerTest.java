/*
 * Tests the engine manager that the factory builds on a temporary directory. One part covers the
 * engine list, which is read from playing_engine_list.properties in that directory and written
 * back there. The other part runs live sessions: a UCI engine at a fixed path, and /bin/cat driven
 * as a WinBoard engine so that every command it is sent comes back as output. Engine output
 * reaches the test through the StringBuffer or Writer passed to startEngine. The helpers poll that
 * buffer or join the engine reader threads. After each test every child process is destroyed and
 * the readers are awaited, so no session carries into the next test.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.api.IChessPlayingEngineManager.EngineType;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.Position;

class ChessPlayingEngineManagerTest {

	/**
	 * The UCI test asserts that this path is executable, so a machine without it fails that test
	 * instead of skipping it.
	 */
	private static final String STOCKFISH = "/usr/games/stockfish";

	/**
	 * Black is to move with e3 as the en passant square, so any best move the engine reports must
	 * start on rank 7 or 8.
	 */
	private static final String AFTER_E4 = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1";

	@TempDir
	Path dir;

	/** Ends what the engines' quit left running (/bin/cat ignores quit), then their reader threads. */
	@AfterEach
	void endEngines() throws InterruptedException {
		// Destroying the processes comes first, so that awaitReaders does not wait on engines that
		// are still alive.
		ProcessHandle.current().children().forEach(ProcessHandle::destroyForcibly);
		awaitReaders();
	}

	private IChessPlayingEngineManager manager(String properties) throws Exception {
		// With null, no file is written, and the manager reads whatever an earlier manager in the
		// same directory saved; the persistence tests read the list back this way.
		if (properties != null) {
			Files.writeString(dir.resolve("playing_engine_list.properties"), properties);
		}
		return DatabaseFactory.getTheFactory().newChessPlayingEngineManager(dir.toString());
	}

	@Test
	void listIsReadExtendedAndWrittenBack() throws Exception {
		IChessPlayingEngineManager m = manager("name-0=stockfish\ntype-0=UCI\npath-0=/usr/games/stockfish\n"
				+ "name-1=gnuchess\ntype-1=WinBoard\npath-1=/usr/games/gnuchess -x\n");
		assertEquals(Set.of("stockfish", "gnuchess"), Set.of(m.getAvailableEngineNames()));
		assertEquals(EngineType.UCI, m.getAvailableEngineType("stockfish"));
		assertEquals(STOCKFISH, m.getAvailableEnginePath("stockfish"));
		assertEquals(EngineType.WinBoard, m.getAvailableEngineType("gnuchess"));
		assertEquals("/usr/games/gnuchess -x", m.getAvailableEnginePath("gnuchess"));
		m.addPlayingEngine("echo", EngineType.WinBoard, "/bin/cat");
		// Only close writes the list, so the manager built next with null sees the added entry.
		m.close();

		IChessPlayingEngineManager again = manager(null);
		assertEquals(Set.of("stockfish", "gnuchess", "echo"), Set.of(again.getAvailableEngineNames()));
		assertEquals(EngineType.UCI, again.getAvailableEngineType("stockfish"));
		assertEquals("/usr/games/gnuchess -x", again.getAvailableEnginePath("gnuchess"));
		assertEquals(EngineType.WinBoard, again.getAvailableEngineType("echo"));
	}

	@Test
	void entriesStopAtTheFirstMissingIndex() throws Exception {
		// Index 1 is absent, so reading stops after index 0 and the entry at index 2 is never
		// listed.
		IChessPlayingEngineManager m = manager("name-0=a\ntype-0=UCI\npath-0=/a\nname-2=c\ntype-2=UCI\npath-2=/c\n");
		assertArrayEquals(new String[] { "a" }, m.getAvailableEngineNames());
	}

	@Test
	void aDuplicateNameIsRefused() throws Exception {
		IChessPlayingEngineManager m = manager(null);
		m.addPlayingEngine("a", EngineType.UCI, "/a");
		assertThrows(DuplicateNotAllowedException.class, () -> m.addPlayingEngine("a", EngineType.WinBoard, "/b"));
		// The refused second add left the first entry unchanged.
		assertEquals(EngineType.UCI, m.getAvailableEngineType("a"));
	}

	@Test
	void savingWritesWhatIsInTheList() throws Exception {
		IChessPlayingEngineManager m = manager("name-0=a\ntype-0=UCI\npath-0=/a\nname-1=b\ntype-1=UCI\npath-1=/b\n");
		m.removeEngine("a");
		m.close();
		// A fresh manager with null shows what the previous close saved: first the removal, then
		// an empty list after clearEngines.
		assertArrayEquals(new String[] { "b" }, manager(null).getAvailableEngineNames());
		IChessPlayingEngineManager cleared = manager(null);
		cleared.clearEngines();
		cleared.close();
		assertEquals(0, manager(null).getAvailableEngineCount());
	}

	@Test
	void uciEngineAnalysesPausesMovesOnAndStops() throws Exception {
		assertTrue(Files.isExecutable(Path.of(STOCKFISH)), "install Debian's stockfish");
		IChessPlayingEngineManager m = manager("name-0=stockfish\ntype-0=UCI\npath-0=" + STOCKFISH + "\n");
		StringBuffer out = new StringBuffer();
		IPosition start = Position.newStartPosition();
		m.startEngine("stockfish", start, out);
		// uciok shows that the engine was initialised, and info depth shows that analysis of the
		// start position began.
		await(out, 0, "uciok");
		await(out, 0, "info depth");
		m.pauseEngine("stockfish", start);
		await(out, 0, "bestmove");

		IPosition afterE4 = Position.fromFEN(new FEN(AFTER_E4));
		m.updatePositionAtEngine("stockfish", start, afterE4);
		// Marking the buffer length makes the next awaits see only output produced after the
		// update; otherwise the earlier info depth and bestmove would match at once.
		int mark = out.length();
		await(out, mark, "info depth");
		m.pauseEngine("stockfish", afterE4);
		String best = await(out, mark, "bestmove ");
		// "bestmove " has 9 characters, so offset +9 is the from-file and +10 the from-rank; for
		// example, "bestmove e7e5" gives '7'.
		char fromRank = best.charAt(best.indexOf("bestmove ") + 10);
		assertTrue(fromRank == '7' || fromRank == '8', "a black move is expected: " + best);

		// One running session still allows another start, but once the second session runs no
		// further start is allowed.
		assertTrue(m.canStartEngine());
		IPosition second = Position.newStartPosition();
		m.startEngine("stockfish", second, new StringBuffer());
		assertFalse(m.canStartEngine());
		// Each session is stopped with the position it was started with or last updated to.
		m.stopEngine("stockfish", afterE4);
		m.stopEngine("stockfish", second);
		// Each child gets up to 5 s to exit before the readers are joined; only then is starting
		// allowed again.
		for (ProcessHandle engine : ProcessHandle.current().children().toList()) {
			engine.onExit().get(5, TimeUnit.SECONDS);
		}
		awaitReaders();
		assertTrue(m.canStartEngine());
		// U+FFFF would appear if the end-of-stream value -1 from a read were cast to char and
		// appended to the output.
		assertEquals(-1, out.indexOf("\uFFFF"));
	}

	@Test
	void winBoardCommandsReachTheEngineAndItsOutputReachesOut() throws Exception {
		// /bin/cat echoes what it is sent (gnuchess -x ignores all input in about half its runs here).
		IChessPlayingEngineManager m = manager("name-0=echo\ntype-0=WinBoard\npath-0=/bin/cat\n");
		StringBuffer out = new StringBuffer();
		IPosition start = Position.newStartPosition();
		IPosition afterE4 = Position.fromFEN(new FEN(AFTER_E4));
		// Traced against the expected text below, start sends analyze and then setboard. Pause
		// sends exit and continue sends analyze. The custom command passes through unchanged. The
		// update sends exit, setboard and analyze, and stop sends quit.
		m.startEngine("echo", start, out);
		m.pauseEngine("echo", start);
		m.continueEngine("echo", start);
		m.sendCustomCommand("echo", start, "post\n");
		m.updatePositionAtEngine("echo", start, afterE4);
		m.stopEngine("echo", afterE4);
		// The echo arrives on a reader thread, so the test waits for the final quit before
		// comparing the whole buffer.
		await(out, 0, "quit\n");
		assertEquals("analyze\nsetboard " + start.getFEN() + "\nexit\nanalyze\npost\nexit\nsetboard " + AFTER_E4
				+ "\nanalyze\nquit\n", out.toString());
	}

	@Test
	void aDestroyedEngineEndsItsReader() throws Exception {
		// It reads no input, so quit cannot be written and stop destroys it while it still writes.
		Path engine = Files.writeString(dir.resolve("engine"), "#!/bin/sh\ntrap '' TERM\nexec yes 0<&-\n");
		assertTrue(engine.toFile().setExecutable(true));
		IChessPlayingEngineManager m = manager("name-0=yes\ntype-0=WinBoard\npath-0=" + engine + "\n");
		IPosition start = Position.newStartPosition();
		m.startEngine("yes", start, Writer.nullWriter());
		m.stopEngine("yes", start);
		// Zero means the reader thread ended once the engine was destroyed.
		assertEquals(0, awaitReaders());
	}

	/** @return the output once text appears in it at or after from (10 s at most) */
	private static String await(StringBuffer out, int from, String text) throws InterruptedException {
		// The buffer is polled up to 100 times at 100 ms intervals.
		for (int i = 0; i < 100 && out.indexOf(text, from) < 0; i++) {
			Thread.sleep(100);
		}
		// The failure message shows only the output at or after from.
		assertTrue(out.indexOf(text, from) >= 0, "no " + text.trim() + " in: " + out.substring(from));
		return out.substring(from);
	}

	/** @return how many engine reader threads still run after 5 s each */
	private static int awaitReaders() throws InterruptedException {
		int running = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A reader thread is recognised by any stack frame whose class name starts with the
			// abstract engine's name, which also matches its nested classes such as Name$Inner.
			if (Arrays.stream(t.getStackTrace())
					.anyMatch(e -> e.getClassName().startsWith(AbstractChessPlayingEngine.class.getName()))) {
				t.join(5000);
				running += t.isAlive() ? 1 : 0;
			}
		}
		return running;
	}
}

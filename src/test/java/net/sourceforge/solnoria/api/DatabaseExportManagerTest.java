/*
 * Checks that games export to PGN. Covered are the tag and move text from convertToPgnString and
 * the finder that maps a text offset to a game position. Also checked are SAN disambiguation,
 * check and mate marks, 80-column wrapping in toString and getPgn, and games that start from a
 * FEN. Finally, a position database imported from a PGN file is written back out. Most tests also
 * parse the exported text and compare it with the source game, so each export is checked both as
 * exact text and as a round trip.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.api.conversion.PgnImportParameter.CommentOption;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.internal.gameparser.GameParser;

class DatabaseExportManagerTest {

	static final String ROSTER = "[Event \"E\"][Site \"S\"][Date \"2000.01.02\"][Round \"1\"][White \"W\"][Black \"B\"]";
	/**
	 * The $10 written at the start of the variation belongs to the position after 1. e4, so the
	 * export moves it there as "{} $10".
	 */
	static final String ANNOTATED = ROSTER + "[Result \"1-0\"][ECO \"C60\"][Opening \"Ruy\"] {root} 1. e4 e5 "
			+ "( $10 1... c5 2. Nf3 {Sicilian} $14) 2. Nf3 $1 Nc6 3. Bb5 {} $16 1-0";
	static final String OPERA = "[Result \"1-0\"] 1. e4 e5 2. Nf3 d6 3. d4 Bg4 4. dxe5 Bxf3 5. Qxf3 dxe5 "
			+ "6. Bc4 Nf6 7. Qb3 Qe7 8. Nc3 c6 9. Bg5 b5 10. Nxb5 cxb5 11. Bxb5+ Nbd7 12. O-O-O Rd8 13. Rxd7 Rxd7 "
			+ "14. Rd1 Qe6 15. Bxd7+ Nxd7 16. Qb8+ Nxb8 17. Rd8# 1-0";
	/**
	 * Black is to move, so the exported move text must begin with "1... ".
	 */
	static final String FEN = "4k3/8/8/R7/8/8/p7/R3K3 b Q - 0 1";

	@TempDir
	File tmp;

	static boolean equalAll(IGame a, IGame b) throws Exception {
		return a.equals(b, EnumSet.of(GameComparisonType.COMPARE_ALL_ELEMENTS));
	}

	@Test
	void pgnOfAGameParsesBackToAnEqualGame() throws Exception {
		final IGame g = GameTest.parsed(ANNOTATED);
		final PgnExportOutput out = DatabaseExportManager.convertToPgnString(g);
		final String pgn = out.getPgn();
		// Tags come out in the order they were given, one per line, followed by a blank line; the
		// move section starts at getMoveSectionStartPosition.
		assertTrue(pgn.startsWith("[Event \"E\"]\n[Site \"S\"]\n[Date \"2000.01.02\"]\n[Round \"1\"]\n[White \"W\"]\n"
				+ "[Black \"B\"]\n[Result \"1-0\"]\n[ECO \"C60\"]\n[Opening \"Ruy\"]\n\n"), pgn);
		// a NAG of a position reached by a move follows a comment, so that it is read back as such
		assertEquals("{root} 1. e4 {} $10 1... e5 (1... c5 2. Nf3 {Sicilian} $14) 2. Nf3 $1 Nc6 3. Bb5 {} $16 1-0",
				pgn.substring(out.getMoveSectionStartPosition()));

		// the text of a SAN leads to the position after the move
		final GameTrack track = out.getFinder().find(pgn.indexOf("Nf3 {Sicilian}") + 1);
		// The offset lies one character into the variation's Nf3, and the returned track moves g
		// to the position after that move, which holds the Sicilian comment.
		track.direct(g);
		assertEquals("Sicilian", g.getPositionCommentText());
		// An offset on a comment brace maps to no position; only SAN text does.
		assertNull(out.getFinder().find(pgn.indexOf("{Sicilian}")));

		assertTrue(equalAll(GameTest.parsed(pgn), GameTest.parsed(ANNOTATED)));
	}

	@Test
	void writesSanWithDisambiguationCheckAndMateAndWrapsToStringAt80Columns() throws Exception {
		// A final comment is added. toString omits it, as the comparison below against the plain
		// OPERA text shows, while getPgn keeps it.
		final IGame g = GameTest.parsed(OPERA.replace("# 1-0", "# {mate} 1-0"));
		final String text = g.toString();
		final String[] lines = text.split("\n");
		assertTrue(lines.length > 2, text);
		for (String line : lines) {
			assertTrue(line.length() <= 80, line);
		}
		assertEquals(OPERA.substring(OPERA.indexOf("1. ")), text.replace('\n', ' '));

		// the deprecated list of lines holds the tags, a blank line and the moves with comments
		final List<String> list = g.getPgn();
		// Six lines come before the Result tag, even though the PGN gave only Result.
		assertEquals("[Result \"1-0\"]", list.get(6));
		assertEquals("", list.get(7));
		for (String line : list) {
			assertTrue(line.length() <= 80, line);
		}
		// The lines from index 8 on, joined with spaces, equal the toString text with the comment
		// restored.
		assertEquals(text.replace('\n', ' ').replace("# 1-0", "# {mate} 1-0"),
				String.join(" ", list.subList(8, list.size())));

		// a rank tells rooks on one file apart
		final IGame r = GameTest.parsed("[FEN \"4k3/8/8/R7/8/8/8/R3K3 w Q - 0 1\"] 1. R1a3 Kd7 2. Rd5+ *");
		// R1a3 keeps its rank digit because the rook on a5 could also reach a3.
		assertEquals("1. R1a3 Kd7 2. Rd5+ *", r.toString());
	}

	@Test
	void gameFromAFenStartKeepsItsFenTag() throws Exception {
		final IGame g = GameTest.parsed(ROSTER + "[Result \"*\"][FEN \"" + FEN + "\"] 1... a1=Q+ 2. Kd2 Qxa5+ 3. Ke2 *");
		final String pgn = DatabaseExportManager.convertToPgnString(g).getPgn();
		assertTrue(pgn.contains("\n[FEN \"" + FEN + "\"]\n"), pgn);
		assertTrue(pgn.endsWith("\n\n1... a1=Q+ 2. Kd2 Qxa5+ 3. Ke2 *"), pgn);
		// Reading the exported text back gives the same FEN tag and a game equal in every element.
		final IGame back = GameTest.parsed(pgn);
		assertEquals(FEN, back.getTag(TagName.FEN));
		assertTrue(equalAll(g, back));
	}

	@Test
	void positionDatabaseGoesThroughPgnFilesAndCountsBadGames() throws Exception {
		final File in = new File(tmp, "in.pgn");
		// The second game's 1... Nd5 is illegal, since no black knight can reach d5 from the
		// start, so exactly one game is reported as an error and the message names the move.
		Files.writeString(in.toPath(), "[Event \"1\"]\n\n1. e4 e5 2. Nf3 *\n\n[Event \"2\"]\n\n1. d4 Nd5 2. c4 *\n\n"
				+ "[Event \"3\"]\n\n1. e4 c5 *\n");
		final IDatabase db = DatabaseFactory.getTheFactory().newPositionDatabase();
		db.importPgnFile(in.getPath(), true);
		assertEquals(1, db.getGameImportErrorCount());
		assertTrue(db.getGameImportErrorText().contains("Nd5"), db.getGameImportErrorText());
		// The imported file becomes the first IMPORT_PGN history entry, as the exported file does
		// for EXPORT_PGN below.
		assertEquals(in.getPath(), History.getEntries(History.FileUseType.IMPORT_PGN).get(0));

		final File out = new File(tmp, "out.pgn");
		DatabaseExportManager.exportToPgnFile(db, out.getPath(), false);
		final String pgn = Files.readString(out.toPath()).replaceAll("\\s", "");
		// The remaining games merge into one tree. The 1. d4 of the faulty game still appears as a
		// variation, so its moves before the illegal Nd5 were kept.
		assertTrue(pgn.contains("1.e4(1.d4)e5(1...c5)2.Nf3*"), pgn);
		assertEquals(out.getPath(), History.getEntries(History.FileUseType.EXPORT_PGN).get(0));
	}

	@Test
	void aPositionNagIsReadBackOnThePositionAlsoWhenCommentsGoToMoves() throws Exception {
		final IGame g = DatabaseFactory.newGame();
		g.addMoves("d4", "d5");
		g.addPositionCommentNag(10);
		// A NAG on the position after d5 is written as an empty comment followed by $10.
		final String pgn = DatabaseExportManager.convertToPgnString(g).getPgn();
		assertTrue(pgn.endsWith("1. d4 d5 {} $10 *"), pgn);
		final IGame back = DatabaseFactory.newGame();
		GameParser.setPgnString(pgn);
		// Even when comments are read as move comments, the NAG placed after an empty comment
		// lands on the final position.
		GameParser.parse(back, new PgnImportParameter(-1, CommentOption.IMPORT_AS_MOVE_COMMENT, false));
		back.goForwardToEndOfGame();
		assertEquals(10, back.getPositionCommentNag(0));
		assertTrue(g.equals(back, EnumSet.of(GameComparisonType.IGNORE_TAGS, GameComparisonType.COMPARE_MOVE_COMMENTS)));
	}
}

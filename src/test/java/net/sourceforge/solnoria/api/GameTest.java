/*
 * Checks the in-memory game model: games are built by the PGN parser or by adding moves, then
 * navigated through their move tree, annotated with comments and NAGs, compared, and steered by
 * game tracks. The parser is driven by static calls that set the input, parse into a given game
 * and report an error count, so the input and errors are held between those calls. At each node,
 * move index 0 is the main-line move and higher indices are side lines, and the assertions read
 * SAN, FEN or depth at the node reached.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.internal.gameparser.GameParser;

class GameTest {

	static final String PGN = "[Event \"T\"][White \"A\"][Black \"B\"][Result \"1-0\"] "
			+ "1. e4 e5 (1... c5 2. Nf3 {Sicilian}) 2. Nf3 $1 Nc6 3. Bb5 1-0";
	/**
	 * FEN after 3. Bb5, the end of the main line, five plies from the start.
	 */
	static final String AFTER_BB5 = "r1bqkbnr/pppp1ppp/2n5/1B2p3/4P3/5N2/PPPP1PPP/RNBQK2R b KQkq - 3 3";

	@TempDir
	File tmp;

	/**
	 * Parses the text into a new game and fails the test with the parser's error text if any error
	 * was counted.
	 */
	static IGame parsed(String pgn) throws Exception {
		final IGame g = DatabaseFactory.newGame();
		GameParser.setPgnString(pgn);
		GameParser.parse(g);
		assertEquals(0, GameParser.getErrorCount(), GameParser.getErrorText());
		return g;
	}

	static String fen(IGame g) {
		return g.getCurrentPosition().getFEN().toString();
	}

	@Test
	void parsesPgnIntoTagsMainLineVariationCommentAndNag() throws Exception {
		final IGame g = parsed(PGN);
		assertEquals("T", g.getTag(TagName.Event));
		assertEquals("A", g.getTag("White"));
		assertEquals("1-0", g.getTag(TagName.Result));
		// A parsed game stands at its start, with the single move e4 stored there.
		assertFalse(g.canGoBack());
		assertEquals(1, g.getMoveCount());
		g.goForwardMove(0);
		assertEquals(2, g.getMoveCount());
		// After 1. e4, the main-line reply e5 is at index 0 and the side line c5 at index 1.
		assertEquals("e5", g.getMoveSAN(0));
		assertEquals("c5", g.getMoveSAN(1));
		g.goForwardMove(0);
		// The $1 after 2. Nf3 is stored on that move as NAG code 1.
		assertEquals(1, g.getMoveCommentNagCount(0));
		assertEquals(1, g.getMoveCommentNag(0, 0));
		// Goes back to after 1. e4 and into the c5 side line at depth 1; 2. Nf3 then ends it, and
		// its trailing comment is the position comment of the node reached.
		g.goBackOneMove();
		g.goForwardMove(1);
		assertEquals(1, g.getVariationDepth());
		g.goForwardMove(0);
		assertEquals("Sicilian", g.getPositionCommentText());
		assertFalse(g.canGoForward());
		g.goBackToStartPosition();
		// goForwardToEndOfGame follows the main line, so the game ends at depth 0 even though the
		// last move taken before was in a side line.
		g.goForwardToEndOfGame();
		assertEquals(AFTER_BB5, fen(g));
		assertEquals(0, g.getVariationDepth());
	}

	@Test
	void navigatesByHalfMovesAndBranches() throws Exception {
		final IGame g = parsed(PGN);
		// Plies are counted from the start along the main line: ply 5 is after 3. Bb5, and ply 2
		// is after 1. e4 e5, where Nf3 comes next.
		g.goToHalfMove(5);
		assertEquals(AFTER_BB5, fen(g));
		g.goToHalfMove(2);
		assertEquals("Nf3", g.getMoveSAN(0));
		// Two more plies reach the position after 2. Nf3 Nc6.
		g.goForwardOneMove();
		g.goForwardOneMove();
		// back to the last node with more than one move: the position after 1. e4
		g.goBackToPreviousBranch();
		// The last branching node is after 1. e4 (ply 1), where e5 and c5 are stored.
		assertEquals(1, g.getHalfMoveDepth());
		assertEquals(2, g.getMoveCount());
		g.goBackOneMove();
		assertFalse(g.canGoBackwards());
		assertEquals(0, g.getHalfMoveDepth());
	}

	@Test
	void addsMovesAsSideLinesPromotesAndDeletesThem() throws Exception {
		final IGame g = DatabaseFactory.newGame();
		// Each SAN is played from the current node and the game moves along with it, so it stands
		// after 2. Nf3.
		g.addMoves("e4", "e5", "Nf3");
		g.goBackOneMove();
		// Adding a move next to a stored one makes a side line and enters it: Bc4 beside Nf3, at
		// depth 1.
		g.addMove("Bc4");
		assertEquals(1, g.getVariationDepth());
		g.addMove("Nf6");
		// Nf6 continues inside the side line, and two steps back leave it at depth 0.
		g.goBackOneMove();
		g.goBackOneMove();
		assertEquals(0, g.getVariationDepth());
		// an existing move is not stored twice
		g.addMove("Nf3");
		g.goBackOneMove();
		assertEquals(2, g.getMoveCount());

		// The side line at index 1 becomes index 0, so Bc4 leads and Nf3 follows.
		g.promoteVariation(1, 0);
		assertEquals("Bc4", g.getMoveSAN(0));
		assertEquals("Nf3", g.getMoveSAN(1));
		g.goForwardMove(0);
		assertEquals("Nf6", g.getMoveSAN(0), "the subtree moves with its move");
		g.goBackOneMove();
		// Deleting index 0 removes Bc4 together with its Nf6 reply, which leaves Nf3 as the only
		// move.
		g.deleteMove(0);
		assertEquals(1, g.getMoveCount());
		assertEquals("Nf3", g.getMoveSAN(0));

		g.goBackToStartPosition();
		// addMovesHere stores each SAN at the current node without moving, so d4 and c4 join e4 as
		// indices 1 and 2.
		g.addMovesHere("d4", "c4");
		assertEquals(0, g.getHalfMoveDepth());
		assertEquals(3, g.getMoveCount());
		assertTrue(g.isStoredMove("c4"));
		assertEquals(2, g.getMoveIndex("c4"));
	}

	@Test
	void keepsCommentsAndNagsAndClearsThemAll() throws Exception {
		final IGame g = DatabaseFactory.newGame();
		g.addMoves("d4", "d5");
		g.goBackOneMove();
		// An absent comment reads as null and an absent NAG list as count 0; clearing an empty NAG
		// list does not throw.
		assertNull(g.getMoveCommentText(0));
		assertEquals(0, g.getMoveCommentNagCount(0));
		assertNull(g.getPositionCommentText());
		assertEquals(0, g.getPositionCommentNagCount());
		g.clearPositionCommentNags();

		g.setMoveCommentText(0, "a");
		// Appending joins the texts with no separator: "a" then "b" gives "ab".
		g.appendMoveCommentText(0, "b");
		g.addMoveCommentNag(0, 14);
		// NAGs added as 14 then 2 read back as 2, 14, so the list is kept in ascending order.
		g.addMoveCommentNag(0, 2);
		g.appendPositionCommentText("x");
		g.appendPositionCommentText("y");
		g.addPositionCommentNag(10);
		assertEquals("ab", g.getMoveCommentText(0));
		assertEquals(2, g.getMoveCommentNag(0, 0));
		assertEquals(14, g.getMoveCommentNag(0, 1));
		assertEquals("xy", g.getPositionCommentText());
		assertEquals(10, g.getPositionCommentNag(0));
		// Setting the text replaces it, unlike appending.
		g.setPositionCommentText("z");
		assertEquals("z", g.getPositionCommentText());
		g.clearMoveCommentNags(0);
		assertEquals(0, g.getMoveCommentNagCount(0));
		g.addMoveCommentNag(0, 3);

		g.goBackToStartPosition();
		g.setPositionCommentText("start");
		g.goForwardOneMove();
		// Clears the comments and NAGs of every node, including the start position's text and the
		// NAG 3 just added, and keeps the game at ply 1.
		g.clearAllComments();
		assertEquals(1, g.getHalfMoveDepth(), "the game returns to where it stood");
		assertNull(g.getPositionCommentText());
		assertEquals(0, g.getPositionCommentNagCount());
		assertNull(g.getMoveCommentText(0));
		assertEquals(0, g.getMoveCommentNagCount(0));
		g.goBackOneMove();
		assertNull(g.getPositionCommentText());
	}

	@Test
	void gameTrackSteersBackToTheSamePositionAlsoThroughItsStringForm() throws Exception {
		final IGame g = parsed(PGN);
		g.goForwardMove(0);
		g.goForwardMove(1);
		// The game stands in the c5 side line after 2. Nf3, on the Sicilian comment.
		g.goForwardMove(0);
		final GameTrack track = g.getGameTrack();
		final String text = track.toString();
		assertEquals("M1,V1,M1", text);
		g.goBackOneMove();
		assertEquals("M1,V1,M1", track.toString(), "getGameTrack returns a copy");

		final AbstractGame other = (AbstractGame) parsed(PGN);
		// Replaying the text on a second parse of the same PGN lands on the same node.
		GameTrack.valueOf(text).direct(other);
		assertEquals("Sicilian", other.getPositionCommentText());
		assertEquals(1, other.getVariationDepth());
		assertEquals(text, other.getGameTrack().toString());

		// direct goes back to the start first
		GameTrack.valueOf("M5").direct(other);
		// M5 drives five main-line plies to after 3. Bb5, and an empty track leaves the game at
		// its start.
		assertEquals(AFTER_BB5, fen(other));
		GameTrack.valueOf("").direct(other);
		assertFalse(other.canGoBack());
	}

	@Test
	void comparesGamesByEachComparisonType() throws Exception {
		final EnumSet<GameComparisonType> all = EnumSet.of(GameComparisonType.COMPARE_ALL_ELEMENTS);
		final EnumSet<GameComparisonType> moves = EnumSet.of(GameComparisonType.MOVES_ONLY);
		final EnumSet<GameComparisonType> tags = EnumSet.of(GameComparisonType.TAGS_ONLY);
		final EnumSet<GameComparisonType> ignoreTags = EnumSet.of(GameComparisonType.IGNORE_TAGS);
		final IGame a = parsed(PGN);
		final IGame b = parsed(PGN);
		// A fresh parse matches on every element, and hasSameContentAs without types agrees.
		assertTrue(a.equals(b, all));
		assertTrue(a.hasSameContentAs(b));

		// A different White tag fails the full and tag-only comparisons but not moves-only; the
		// tag is set back afterwards.
		b.setTag(TagName.White, "C");
		assertFalse(a.equals(b, all));
		assertFalse(a.equals(b, tags));
		assertTrue(a.equals(b, moves));
		b.setTag(TagName.White, "A");

		b.goForwardMove(0);
		// A move comment on e5 is ignored by moves-only and ignore-tags, and caught once
		// COMPARE_MOVE_COMMENTS is added.
		b.setMoveCommentText(0, "good");
		assertTrue(a.equals(b, moves));
		assertTrue(a.equals(b, ignoreTags));
		assertFalse(a.equals(b, EnumSet.of(GameComparisonType.IGNORE_TAGS, GameComparisonType.COMPARE_MOVE_COMMENTS)));
		assertFalse(a.equals(b, all));
		final IGame e = parsed(PGN);
		e.goForwardMove(0);
		// A position comment after 1. e4 passes the move-comment comparison and fails only
		// COMPARE_POSITION_COMMENTS.
		e.setPositionCommentText("open");
		assertTrue(a.equals(e, EnumSet.of(GameComparisonType.IGNORE_TAGS, GameComparisonType.COMPARE_MOVE_COMMENTS)));
		assertFalse(a.equals(e, EnumSet.of(GameComparisonType.IGNORE_TAGS, GameComparisonType.COMPARE_POSITION_COMMENTS)));

		final IGame c = parsed(PGN);
		c.goToHalfMove(5);
		// Game c gets an extra ply 6, a6; with a limit of 4 plies the comparison stops before it.
		c.addMove("a6");
		assertFalse(a.equals(c, moves));
		assertTrue(a.equals(c, moves, 4), "the difference lies beyond the ply limit");
		// Game d differs at ply 5 (Bc4 against Bb5), so a limit of 4 still matches and a limit of
		// 5 reaches the difference.
		final IGame d = parsed(PGN.replace("3. Bb5", "3. Bc4"));
		assertTrue(a.equals(d, moves, 4));
		assertFalse(a.equals(d, moves, 5));
		// the comparisons, also those that stop early, leave both games where they stood
		assertEquals("", a.getGameTrack().toString());
		// c stands at ply 6, where it stood after adding a6.
		assertEquals("M6", c.getGameTrack().toString());
		assertEquals(0, d.getVariationDepth());
	}

	@Test
	void tagValuesKeepPercentSignsAndMayBeEmpty() throws Exception {
		// Tag values keep a literal % and may be empty strings.
		final IGame g = parsed("[Event \"50% Open\"][Site \"\"][Result \"*\"] 1. e4 *");
		assertEquals("50% Open", g.getTag(TagName.Event));
		assertEquals("", g.getTag(TagName.Site));
	}

	@Test
	void fenTagSetsTheStartAndIsKept() throws Exception {
		final String fen = "4k3/8/8/8/8/8/p7/4K2R b K - 0 1";
		// The FEN tag sets the start position and stays readable as a tag.
		final IGame g = parsed("[FEN \"" + fen + "\"] 1... a1=Q+ 2. Kd2 *");
		assertEquals(fen, g.getTag(TagName.FEN));
		assertEquals(fen, fen(g));
		g.goForwardToEndOfGame();
		// Depth counts from the FEN's move number: Black to move on move 1 is ply 1, and two plies
		// later give 3.
		assertEquals(3, g.getHalfMoveDepth());
	}

	@Test
	void parsesWithoutCheckDetectionWithAndWithoutPieceTracker() throws Exception {
		// The inputs include castling and promotion games and a knight game that ends in a check
		// answered by a capture.
		final String[] pgns = { PGN, DatabaseImportManagerTest.CASTLING, DatabaseImportManagerTest.PROMOTION,
				"[Result \"*\"] 1. Nf3 Nf6 2. Nc3 Nc6 3. Nd4 Nd5 4. Ncb5 Ndb4 5. Nd6+ exd6 *" };
		for (String pgn : pgns) {
			final File f = new File(tmp, "g.pgn");
			Files.writeString(f.toPath(), pgn + "\n");
			// Each file is parsed into a full game and into one without side lines that carries a
			// piece tracker.
			for (IGame g : new IGame[] { DatabaseFactory.newGame(), DatabaseFactory.newGameWithoutVariationsWithPieceTracker() }) {
				GameParser.setPgnFileName(f.getPath(), false);
				GameParser.parse(g);
				assertEquals(0, GameParser.getErrorCount(), pgn + GameParser.getErrorText());
				// the tracker follows the parse only, not the navigation of the comparison
				DatabaseFactory.asHavingPieceTracker(g).setPieceTracker(NullPieceTracker.INSTANCE);
				// Each result must match, move for move, a parse of the same text from a string.
				assertTrue(parsed(pgn).equals(g, EnumSet.of(GameComparisonType.MOVES_ONLY)), pgn);
			}
		}
	}

	@Test
	void goesForwardByTheSanOfAStoredMove() throws Exception {
		final IGame g = parsed(PGN);
		// A move that is not stored returns false and leaves the game where it was; a stored one
		// moves forward.
		assertFalse(g.goForwardMove("d4"));
		assertTrue(g.goForwardMove("e4"));
		assertEquals(1, g.getHalfMoveDepth());
		assertEquals("e5", g.getMoveSAN(0));
	}

	@Test
	void hasSameContentAsComparesAsItsComparisonTypesSay() throws Exception {
		final IGame a = parsed(PGN);
		final IGame b = parsed(PGN.replace("\"A\"", "\"C\""));
		// The given types decide: the games differ only in the White tag, so moves-only matches
		// and all-elements does not.
		assertTrue(a.hasSameContentAs(b, EnumSet.of(GameComparisonType.MOVES_ONLY)));
		assertFalse(a.hasSameContentAs(b, EnumSet.of(GameComparisonType.COMPARE_ALL_ELEMENTS)));
	}

	@Test
	void tagsUnderOtherNamesDiffer() throws Exception {
		final IGame a = parsed("[Event \"E\"][Site \"S\"] *");
		final IGame b = parsed("[Event \"E\"][Round \"S\"] *");
		// The same value under a different tag name counts as a difference.
		assertFalse(a.equals(b, EnumSet.of(GameComparisonType.TAGS_ONLY)));
		assertFalse(a.hasSameContentAs(b));
	}

	@Test
	void checkIsToldWhereverTheGameStands() throws Exception {
		final IGame g = DatabaseFactory.newGame();
		g.addMoves("e4", "f5", "Qh5+", "g6");
		g.goBackOneMove();
		// One ply back stands after Qh5+: check, but not mate, since g6 answers it.
		assertTrue(g.isCheckSituation());
		assertFalse(g.isCheckMateSituation());
		assertEquals(3, g.getHalfMoveDepth());
		g.goBackToStartPosition();
		assertFalse(g.isCheckSituation());
		// Setting the FEN tag makes that position the start where the game stands: White to move
		// and mated.
		g.setTag(TagName.FEN, "rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3");
		assertTrue(g.isCheckMateSituation());
	}

	@Test
	void gameTrackDirectsAnyIGame() throws Exception {
		final IGame g = parsed(PGN);
		g.goToHalfMove(5);
		final GameTrack track = g.getGameTrack();
		g.goBackToStartPosition();
		// A track taken at ply 5 brings the game back there after a return to the start.
		track.direct(g);
		assertEquals(AFTER_BB5, fen(g));
	}
}

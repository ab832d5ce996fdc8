/*
 * Checks the PGN reader and its symbol scanner. The parser keeps its source, error count, error
 * text, status and position search in static state: a test sets the PGN string, parses into a
 * fresh game, then reads that state back. Parsed games share one move tree, so several games or
 * variations become branches from their common positions. Tests cover where comments and NAGs land
 * under each comment option, skipping a game with a bad move, ply limits, reading tags only, the
 * symbols the scanner yields, searching for a position in both PGN text and native bytes, and
 * escaped quotes surviving an export.
 */
package net.sourceforge.solnoria.internal.gameparser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.sourceforge.solnoria.api.DatabaseExportManager;
import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.api.conversion.PgnImportParameter.CommentOption;
import net.sourceforge.solnoria.api.searchexpression.PositionEvaluator;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.plugin.api.GameSymbolType;
import net.sourceforge.solnoria.util.StringCharGetter;

class GameParserTest {

	/**
	 * Holds a root comment, a comment and $1 after 1. e4, a variation opening with a comment, a
	 * nested variation with its own comment and a "!?" suffix on 2. Nf3.
	 */
	static final String ANNOTATED = "[Event \"N\"][Date \"1999.??.??\"] {root} 1.e4 {after e4} $1 e5 "
			+ "( {before} 1... c5 $2 (1... e6 {French} 2. d4) 2. Nf3) 2. Nf3!? Nc6 *";

	static IGame parse(String pgn, PgnImportParameter parameter) throws Exception {
		final IGame g = DatabaseFactory.newGame();
		GameParser.setPgnString(pgn);
		GameParser.parse(g, parameter);
		return g;
	}

	static PgnImportParameter option(CommentOption option) {
		// No ply limit and the move section is read; only the comment option varies.
		return new PgnImportParameter(-1, option, false);
	}

	@Test
	void readsNestedVariationsWithCommentsAndNagsOnPositions() throws Exception {
		final IGame g = parse(ANNOTATED, option(CommentOption.IMPORT_AS_POSITION_COMMENT));
		assertEquals(0, GameParser.getErrorCount(), GameParser.getErrorText());
		assertEquals("1999.??.??", g.getTag(TagName.Date));
		assertEquals("*", g.getTag(TagName.Result));
		assertEquals("root", g.getPositionCommentText());
		g.goForwardMove(0);
		// a comment and the NAG after it belong to the position after 1. e4; so does the comment
		// that opens a variation
		assertEquals("after e4before", g.getPositionCommentText());
		assertEquals(1, g.getPositionCommentNag(0));
		// After 1. e4 the main move e5 has index 0 and the variations c5 and e6 follow as indexes
		// 1 and 2.
		assertEquals(3, g.getMoveCount());
		assertEquals("c5", g.getMoveSAN(1));
		assertEquals("e6", g.getMoveSAN(2));
		// The $2 after c5 is the first NAG of that move.
		assertEquals(2, g.getMoveCommentNag(1, 0));
		// Inside the nested e6 variation its comment "French" is on the position and d4 continues
		// it.
		g.goForwardMove(2);
		assertEquals("French", g.getPositionCommentText());
		assertEquals("d4", g.getMoveSAN(0));
		g.goBackOneMove();
		g.goForwardMove(1);
		assertEquals("Nf3", g.getMoveSAN(0));
		g.goBackOneMove();
		g.goForwardMove(0);
		// "!?" after a move is its NAG 5
		assertEquals(5, g.getMoveCommentNag(0, 0));
	}

	@Test
	void readsCommentsAfterMovesAsMoveCommentsOrIgnoresThem() throws Exception {
		IGame g = parse(ANNOTATED, option(CommentOption.IMPORT_AS_MOVE_COMMENT));
		assertEquals("root", g.getPositionCommentText());
		// As a move comment, "after e4" and the $1 following it belong to e4 seen from the root.
		assertEquals("after e4", g.getMoveCommentText(0));
		assertEquals(1, g.getMoveCommentNag(0, 0));
		g.goForwardMove(0);
		// nothing was played yet in the variation, so its comment goes to the position
		assertEquals("before", g.getPositionCommentText());
		// "French" follows e6, so it becomes the comment of that move, index 2.
		assertEquals("French", g.getMoveCommentText(2));

		g = parse(ANNOTATED, option(CommentOption.IGNORE));
		// Ignoring comments drops the NAGs as well, so e4 keeps none.
		assertNull(g.getPositionCommentText());
		assertEquals(0, g.getMoveCommentNagCount(0));
	}

	@Test
	void aBadMoveSkipsOnlyItsGameAndIsCounted() throws Exception {
		final String pgn = "[Event \"1\"] 1. e4 e5 1-0\n[Event \"2\"] 1. d4 Nd5 2. c4 (2. Nf3) 0-1\n"
				+ "[Event \"3\"] 1. c4 {English} c5 1/2-1/2\n";
		final IGame g = parse(pgn, option(CommentOption.IMPORT_AS_POSITION_COMMENT));
		assertEquals(1, GameParser.getErrorCount());
		assertTrue(GameParser.getErrorText().contains("line 2"), GameParser.getErrorText());
		assertEquals(GameParser.Status.OK, GameParser.getStatus());
		// The tags left are those of the last game read.
		assertEquals("3", g.getTag(TagName.Event));
		assertEquals("1/2-1/2", g.getTag(TagName.Result));
		// the three games share the tree: d4 stays without its continuation, c4 came after it
		assertEquals(3, g.getMoveCount());
		// d4 entered the tree before the bad move, so it remains with no continuation.
		g.goForwardMove(1);
		assertFalse(g.canGoForward());
		g.goBackOneMove();
		g.goForwardMove(2);
		assertEquals("English", g.getPositionCommentText());
		assertEquals("c5", g.getMoveSAN(0));
	}

	@Test
	void plyLimitCutsLinesAndIgnoringTheMoveSectionReadsTagsOnly() throws Exception {
		IGame g = parse("[Event \"L\"] 1. e4 e5 (1... c5 2. Nf3 d6) 2. Nf3 Nc6 (2... d6 3. d4) 3. Bb5 *",
				new PgnImportParameter(2, CommentOption.IGNORE, false));
		assertEquals(0, GameParser.getErrorCount(), GameParser.getErrorText());
		assertEquals("*", g.getTag(TagName.Result));
		g.goForwardMove(0);
		g.goForwardMove(1);
		assertFalse(g.canGoForward());
		g.goBackOneMove();
		g.goForwardMove(0);
		assertFalse(g.canGoForward());

		// With the move section ignored only tags are read: no move enters the tree and no Result
		// tag appears, since the result sits in the skipped moves.
		g = parse("[Event \"L\"] [White \"W\"] 1. e4 e5 *", new PgnImportParameter(1, CommentOption.IGNORE, true));
		assertEquals("W", g.getTag(TagName.White));
		assertFalse(g.canGoForward());
		assertNull(g.getTag(TagName.Result));
	}

	@Test
	void symbolsSplitMoveNumbersAndSuffixesAndEndJustPastTheResult() {
		final String pgn = "[Date \"1999.??.??\"]\n1.e4 e5?! 2.Nf3 ; rest of line\n% escape\n2...Nc6 {a\nb} 1-0\n*";
		// Scans symbols straight from a string, recording the byte position after the first game
		// terminator.
		final PgnSymbolGetter sg = new PgnSymbolGetter(new StringCharGetter(pgn));
		final List<String> symbols = new ArrayList<String>();
		long resultEnd = -1;
		while (sg.read()) {
			symbols.add(sg.getType() + " " + sg.getContent());
			if (GameSymbolType.isGameTerminator(sg.getType()) && resultEnd < 0) {
				resultEnd = sg.getBytePosition();
			}
		}
		// A tag name and value are scanned as Move symbols, "?!" becomes $6, ";" and "%" comments
		// run to the line end, "2..." marks a black move, and a brace comment keeps its line
		// break.
		assertEquals(List.of("TagStarter [", "Move Date", "DoubleQuote \"", "Move 1999.??.??", "DoubleQuote \"",
				"TagEnder ]", "MoveNumberIndicatorWhite 1.", "Move e4", "Move e5", "NAG $6",
				"MoveNumberIndicatorWhite 2.", "Move Nf3", "UnquotedComment ; rest of line",
				"UnquotedComment % escape", "MoveNumberIndicatorBlack 2...", "Move Nc6", "TextComment a\nb",
				"GameEndWhiteWin 1-0", "GameEndNoResult *"), symbols);
		// The byte position of the first terminator points just past "1-0".
		assertEquals(pgn.indexOf("1-0") + 3, resultEnd);
		assertEquals(GameSymbolType.EndOfSource, sg.getType());
		assertTrue(sg.isAtEnd());
		assertTrue(sg.toString().startsWith("line 6"), sg.toString());
	}

	@Test
	void findsAPositionOfAVariationInPgnAndInNativeBytes() throws Exception {
		final String pgn = "1. e4 e5 2. d4 (2. Nc3 Nf6 3. f4) 2... exd4 3. Qxd4 *";
		// Reached only inside the 2. Nc3 Nf6 variation; the second FEN puts a knight on c6, which
		// the game never plays.
		final String inVariation = "rnbqkb1r/pppp1ppp/5n2/4p3/4P3/2N5/PPPP1PPP/R1BQKBNR w KQkq - 2 3";
		final String neverReached = "r1bqkbnr/pppp1ppp/2n5/4p3/4P3/2N5/PPPP1PPP/R1BQKBNR w KQkq - 2 3";
		final byte[] bytes = DatabaseExportManager.convertToNativeFormat(parse(pgn,
				option(CommentOption.IMPORT_AS_POSITION_COMMENT))).getBytes();

		// A prepared search is run on the PGN text and on the native bytes of the same game, and
		// both must agree on whether the position occurs.
		GameParser.preparePositionSearch(new PositionEvaluator(inVariation));
		GameParser.searchForPosition(pgn);
		assertTrue(GameParser.wasSearchSuccessful());
		GameParser.searchForPosition(bytes);
		assertTrue(GameParser.wasSearchSuccessful());

		GameParser.preparePositionSearch(new PositionEvaluator(neverReached));
		GameParser.searchForPosition(pgn);
		assertFalse(GameParser.wasSearchSuccessful());
		GameParser.searchForPosition(bytes);
		assertFalse(GameParser.wasSearchSuccessful());
		// Drops the prepared search from the parser's static state.
		GameParser.forgetPositionSearch();
	}

	@Test
	void anEscapedQuoteInATagValueIsAQuote() throws Exception {
		// Escaped quotes in a tag value are read as plain quotes.
		final IGame g = parse("[Event \"The \\\"Big\\\" One\"] *", option(CommentOption.IGNORE));
		assertEquals("The \"Big\" One", g.getTag(TagName.Event));
		final String pgn = DatabaseExportManager.convertToPgnString(g).getPgn();
		// Exporting to PGN and reading it back gives the same value, so the export writes the
		// quotes escaped again.
		assertEquals("The \"Big\" One", parse(pgn, option(CommentOption.IGNORE)).getTag(TagName.Event), pgn);
	}
}

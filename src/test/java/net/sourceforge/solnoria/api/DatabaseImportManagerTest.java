/*
 * Round-trips games through convertToStandardGameObject and convertToGame. The games read back
 * must equal the originals and end on the same FEN. Status, update time, comments and NAGs must
 * also survive. A position search over the native bytes must apply en passant captures. Each PGN
 * constant stresses one kind of move that the byte encoding must carry.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import net.sourceforge.solnoria.api.searchexpression.PositionEvaluator;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.internal.gameparser.GameParser;

class DatabaseImportManagerTest {

	/** Castling on both sides with the rooks moving afterwards, nested variations, a custom tag. */
	static final String CASTLING = "[Event \"C\"][Annotator \"me\"][Opening \"QGD\"][Result \"*\"] "
			+ "1. d4 d5 2. Nc3 (2. c4 Nc6 (2... e6 3. Nc3) (2... c6) 3. Nc3) (2. Nf3) 2... Nf6 3. Bf4 e6 4. Qd2 Be7 "
			+ "5. O-O-O O-O 6. e3 Re8 7. Kb1 Nc6 8. Re1 *";
	/** En passant, a promotion to a second queen that moves, a null move, comments and NAGs. */
	static final String PROMOTION = "[Event \"P\"][Result \"*\"] {start} 1. e4 Nf6 2. e5 d5 3. exd6 {e.p.} e6 "
			+ "(3... exd6 $6 4. d4) 4. dxc7 Qd7 5. cxb8=Q Bd6 6. Qxa7 $1 Rxa7 7. -- O-O 8. Nf3 Rxa2 9. Rxa2 *";
	/** A FEN start with Black to move, an underpromotion and castling. */
	static final String FEN_BLACK = "[FEN \"4k3/8/8/8/8/8/p7/4K2R b K - 0 1\"][Result \"*\"] "
			+ "1... a1=N 2. O-O Nb3 3. Rf8+ Kxf8 *";
	/** Promoted knights numbered 2 and 3, one of them captured. */
	static final String KNIGHTS = "[FEN \"4k3/PP6/8/8/8/8/8/1N2K1N1 w - - 0 1\"][Result \"*\"] "
			+ "1. a8=N Kd7 2. Nb6+ Kc6 3. b8=N+ Kxb6 4. Nd7+ Kc7 5. Nc3 *";

	/**
	 * This is the position after 3. exd6 e.p.: the white pawn is on d6, the d5 pawn is gone and
	 * Black is to move.
	 */
	static final String AFTER_EP = "rnbqkb1r/ppp1pppp/3P1n2/8/8/8/PPPP1PPP/RNBQKBNR b KQkq - 0 3";

	@Test
	void nativeFormatRoundTripGivesAnEqualGame() throws Exception {
		for (String pgn : new String[] { CASTLING, PROMOTION, FEN_BLACK, KNIGHTS }) {
			final IGame g = GameTest.parsed(pgn);
			final StandardGameObject sgo = DatabaseExportManager.convertToStandardGameObject(g);
			final IGame back = DatabaseImportManager.convertToGame(sgo);
			// The parser's error count, read after each conversion, must stay at zero; the message
			// appends its error text.
			assertEquals(0, GameParser.getErrorCount(), pgn + GameParser.getErrorText());
			assertTrue(g.equals(back, EnumSet.of(GameComparisonType.COMPARE_ALL_ELEMENTS)), pgn);
			// Besides element equality, the FEN at the end of the main line must match, which
			// checks the decoded moves themselves.
			g.goForwardToEndOfGame();
			back.goForwardToEndOfGame();
			assertEquals(GameTest.fen(g), GameTest.fen(back), pgn);
		}
	}

	@Test
	void convertedGameKeepsTagsStatusAndComments() throws Exception {
		final IGame g = GameTest.parsed(PROMOTION);
		g.setStatus(GameStatus.Deleted);
		g.setUpdateTime(1234L);
		final IGame back = DatabaseImportManager.convertToGame(DatabaseExportManager.convertToStandardGameObject(g));
		assertEquals("P", back.getTag(TagName.Event));
		assertEquals(GameStatus.Deleted, back.getStatus());
		assertEquals(1234L, back.getUpdateTime());
		assertEquals("start", back.getPositionCommentText());
		// Half move 5 follows e4, Nf6, e5, d5 and exd6, the position where the e.p. comment was
		// written.
		back.goToHalfMove(5);
		assertEquals("e.p.", back.getPositionCommentText());
		assertEquals(AFTER_EP, GameTest.fen(back));
		// From this position, continuation 1 is the variation 3... exd6, and its first NAG is
		// still $6.
		assertEquals(6, back.getMoveCommentNag(1, 0));
	}

	@Test
	void positionSearchInNativeBytesSeesEnPassantCaptures() throws Exception {
		final byte[] bytes = DatabaseExportManager.convertToNativeFormat(GameTest.parsed(PROMOTION)).getBytes();
		GameParser.preparePositionSearch(new PositionEvaluator(AFTER_EP));
		// Searching the bytes for the position after the en passant capture succeeds.
		GameParser.searchForPosition(bytes);
		assertTrue(GameParser.wasSearchSuccessful());
		// the captured pawn left on d5
		GameParser.preparePositionSearch(new PositionEvaluator(AFTER_EP.replace("/8/8/8/", "/3p4/8/8/")));
		GameParser.searchForPosition(bytes);
		assertFalse(GameParser.wasSearchSuccessful());
		// The search set up here is kept by the parser until forgotten, so it is cleared before
		// other tests run.
		GameParser.forgetPositionSearch();
	}
}

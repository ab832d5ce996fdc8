package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.sourceforge.solnoria.domain.Piece;

/**
 * The native byte layout that SolnoRiaGameSymbolGetter reads (the round trip itself is in
 * DatabaseImportManagerTest).
 */
class ByteGameExporterTest {

	/**
	 * Joins each comment's type and text, so one list comparison checks the kinds, the texts and
	 * their order.
	 */
	static List<String> comments(ByteGameExporterOutput out) {
		final List<String> res = new ArrayList<String>();
		for (TextComment c : out.getTextComments()) {
			res.add(c.getType() + ":" + c.getText());
		}
		return res;
	}

	@Test
	void movesArePieceIndicesAndSteps() throws Exception {
		final IGame g = GameTest.parsed("{start} 1. e4 Nf6 2. e5 d5 3. exd6 $1 Qxd6 (3... exd6 4. Bc4) 4. Nc3 Bf5 "
				+ "5. Bc4 Nc6 6. Nf3 O-O-O 7. O-O -- *");
		final ByteGameExporterOutput out = DatabaseExportManager.convertToNativeFormat(g);
		assertArrayEquals(new byte[] {
				5, // the start position's comment
				44, // e4: pawn 4, two steps
				25, // Nf6: knight 1, the second jump from g8 (h6, f6, ...)
				36, 43, // e5: pawn 4, one step; d5: pawn 3, two steps
				60, 4, 1 - 128, // exd6 en passant: pawn 4 takes towards the a-file; its NAG 1
				64 + (2 << 3) + 6, // Qxd6: queen 0, 2 squares down
				2, 60, -128 + 64 + (3 << 3) + (1 << 1) + 1, 3, // (exd6 Bc4: bishop 1, 3 squares up-left)
				18, // Nc3: knight 0, the third jump from b1 (d2, a3, c3)
				-128 + (3 << 3) + (3 << 1) + 1, // Bf5: bishop 0, 3 squares down-right
				-37, 17, 25, // Bc4, Nc6, Nf3
				1, 0, 6 // O-O-O, O-O, null move
		}, out.getBytes());
		assertEquals(List.of("PositionComment:start"), comments(out));
		// Conversion must leave the game at its first position, not at the end of the moves it
		// walked.
		assertFalse(g.canGoBack());
	}

	@Test
	void promotedPiecesCarryAnIndexPrefixAndPositionNagsFollowAPositionComment() throws Exception {
		final IGame g = GameTest.parsed("[FEN \"4k3/P7/8/8/8/8/8/4K2Q w - - 0 1\"] 1. a8=Q+ Kd7 2. Qa4+ Ke7 *");
		g.setMoveCommentText(0, "promo");
		// Half move 3 is the position after 2. Qa4+, which has no comment text, so the export
		// writes an empty comment before the NAG.
		g.goToHalfMove(3);
		g.addPositionCommentNag(16);
		final ByteGameExporterOutput out = DatabaseExportManager.convertToNativeFormat(g);
		assertArrayEquals(new byte[] {
				32, (byte) Piece.Q.ordinal(), 5, // a8=Q: pawn 0 with its piece, then the move comment
				13, // Kd7: king, down-left
				-128, 64 + (4 << 3) + 6, // Qa4: the prefix of queen 1, 4 squares down
				5, 4, 16 - 128, // an empty position comment before the position's NAG
				8 // Ke7: king, towards the h-file
		}, out.getBytes());
		assertEquals(List.of("MoveComment:promo", "PositionComment:"), comments(out));

		// After the round trip the NAG must sit on the position rather than on the move, and the
		// empty comment must not turn into text.
		final IGame back = DatabaseImportManager.convertToGame(DatabaseExportManager.convertToStandardGameObject(g));
		assertEquals("promo", back.getMoveCommentText(0));
		back.goToHalfMove(3);
		assertEquals(16, back.getPositionCommentNag(0));
		assertNull(back.getPositionCommentText());
		back.goBackOneMove();
		assertEquals(0, back.getMoveCommentNagCount(0));
	}
}

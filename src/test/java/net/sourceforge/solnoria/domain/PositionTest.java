/*
 * Exercises the chess position model: FEN reading and writing, legal move generation checked by
 * perft counts, SAN output and strict and lenient SAN parsing, castling, en passant, legality
 * checks of set-up positions, move completion from a prefix, equality and hashing of transposed
 * positions, and square encodings. Positions are built from FEN or the start position and advanced
 * with updateWith, whose result is used as the next position. Legality tests mutate one set-up
 * position step by step, so every step undoes its change before the next check.
 */
package net.sourceforge.solnoria.domain;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.sourceforge.solnoria.common.PositionLegalityStatus;

class PositionTest {

	/**
	 * A widely used perft test position; its move counts are 48 at depth 1 and 2039 at depth 2.
	 */
	private static final String KIWIPETE = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1";

	private static IPosition fen(String s) {
		return Position.fromFEN(new FEN(s));
	}

	private static IPosition play(IPosition p, String... sans) {
		for (String san : sans) {
			// updateWith's result is reassigned, so each SAN is parsed in the position left by the
			// previous move.
			p = p.updateWith(p.parseMoveSAN(san));
		}
		return p;
	}

	/**
	 * Counts the leaves of the legal-move tree down to the given depth; depth 0 counts the
	 * position itself, so from the start depth 1 gives 20 and depth 2 gives 20 times 20, 400.
	 */
	private static long perft(IPosition p, int depth) {
		if (depth == 0) {
			return 1;
		}
		long n = 0;
		for (IMove m : p.getLegalMoves()) {
			n += perft(p.updateWith(m), depth - 1);
		}
		return n;
	}

	@Test
	void startPositionAndFenRoundTrip() {
		assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", Position.newStartPosition().getFEN().toString());
		// The second FEN checks that an en passant square and fullmove number 42 are written back
		// unchanged.
		for (String s : new String[] { KIWIPETE, "8/2k5/8/3pP3/8/8/8/4K3 w - d6 0 42" }) {
			assertEquals(s, fen(s).getFEN().toString());
		}
		// A board without kings cannot be read.
		assertThrows(RuntimeException.class, () -> fen("8/8/8/8/8/8/8/8 w - - 0 1"));
	}

	@Test
	void perftCounts() {
		IPosition start = Position.newStartPosition();
		assertEquals(20, perft(start, 1));
		assertEquals(400, perft(start, 2));
		assertEquals(8902, perft(start, 3));
		assertEquals(48, perft(fen(KIWIPETE), 1));
		assertEquals(2039, perft(fen(KIWIPETE), 2));
	}

	@Test
	void mateHasNoMovesAndIsCheck() {
		// White is mated after 1. f3 e5 2. g4 Qh4, so there is no legal move while the king stands
		// in check.
		IPosition p = fen("rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3");
		assertTrue(p.getLegalMoves().isEmpty());
		assertTrue(((Position) p).isCheckSituation());
		assertEquals(20, Position.newStartPosition().getLegalMovesAsStrings().size());
	}

	@Test
	void sanStrictAndLenient() {
		IPosition p = play(Position.newStartPosition(), "e4", "e5", "Nf3", "d6");
		// Bb5 gives check, so strict parsing wants the sign
		assertThrows(Error.class, () -> p.parseMoveSAN("Bb5"));
		IMove bb5 = p.parseMoveSAN("Bb5+");
		assertEquals("Bb5+", p.getSAN(bb5));
		// Import parsing is lenient and accepts the missing check sign, yielding the same move;
		// the null move "--" yields null.
		assertEquals(bb5, p.parseMovePgnImport("Bb5", true));
		assertNull(p.parseMovePgnImport("--", true));

		IPosition q = play(Position.newStartPosition(), "e4", "e5");
		// An over-specified origin file is accepted on import and dropped again when the move is
		// written.
		assertEquals("Nf3", q.getSAN(q.parseMovePgnImport("Ngf3", true)));

		IPosition r = fen("8/P7/8/7k/8/8/8/4K3 w - - 0 1");
		// A promotion written without "=" is accepted and written back with it.
		IMove promo = r.parseMovePgnImport("a8Q", true);
		assertEquals(Piece.Q, promo.getPromotionPiece());
		assertEquals("a8=Q", r.getSAN(promo));
		assertEquals(Piece.Q, r.updateWith(promo).getPieceAt(Square.A8));
		// a pawn pinned to its king may not promote
		IPosition pinned = fen("4k3/KP5r/8/8/8/8/8/8 w - - 0 1");
		assertThrows(Error.class, () -> pinned.parseMovePgnImport("b8=Q", true));
		// a king steps to a neighbouring square only
		assertThrows(Error.class, () -> r.parseMovePgnImport("Ke3", true));
	}

	@Test
	void disambiguationInSan() {
		// Both rooks reach d1, so each SAN names its file; only the a1 rook reaches a2, so Ra2
		// needs none.
		IPosition p = fen("4k3/8/8/8/8/8/4K3/R6R w - - 0 1");
		Set<String> sans = new HashSet<String>(p.getLegalMovesAsStrings());
		assertTrue(sans.containsAll(Set.of("Rad1", "Rhd1", "Ra2")));
		IPosition q = fen("4k3/8/8/8/R7/8/8/R3K3 w - - 0 1");
		// Both rooks stand on the a-file and reach a2, so the rank is named instead.
		assertTrue(q.getLegalMovesAsStrings().contains("R1a2"));
	}

	@Test
	void castlingMovesTheRookAndDropsTheRights() {
		IPosition p = fen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
		IPosition after = play(p, "O-O");
		// White's rights are dropped and the halfmove clock becomes 1; after black's long castling
		// no rights remain, the clock is 2 and the fullmove number 2.
		assertEquals("r3k2r/8/8/8/8/8/8/R4RK1 b kq - 1 1", after.getFEN().toString());
		after = play(after, "O-O-O");
		assertEquals("2kr3r/8/8/8/8/8/8/R4RK1 w - - 2 2", after.getFEN().toString());
		// no castling through an attacked square
		IPosition attacked = fen("r3k2r/8/8/8/8/8/5r2/R3K2R w KQkq - 0 1");
		assertFalse(attacked.getLegalMovesAsStrings().contains("O-O"));
	}

	@Test
	void enPassantRemovesTheCapturedPawn() {
		IPosition p = play(Position.newStartPosition(), "e4", "a6", "e5", "d5");
		// Black's two-step d-pawn leaves d6 as the en passant target.
		assertEquals(Square.D6, p.getEnPassantTargetSquare());
		IPosition after = play(p, "exd6");
		assertNull(after.getPieceAt(Square.D5));
		assertEquals(Piece.P, after.getPieceAt(Square.D6));
		// The captured pawn left d5, so black has 7 of its 8 pawns.
		assertEquals(7, after.getBlackPawnCount());
	}

	@Test
	void legalityOfSetUpPositions() {
		Position p = new Position(PositionMode.Setup);
		p.clearBoard();
		p.setPieceAt(Piece.K, Square.E1);
		p.setPieceAt(Piece.k, Square.E8);
		// With only kings on the board, every castling right is cleared so that no right is left
		// without its rook.
		p.setwCanCastleKingside(false);
		p.setwCanCastleQueenside(false);
		p.setbCanCastleKingside(false);
		p.setbCanCastleQueenside(false);
		assertEquals(PositionLegalityStatus.LEGAL, p.getLegalityStatus());

		p.setPieceAt(Piece.K, Square.A1);
		assertEquals(PositionLegalityStatus.ILLEGAL_TOO_MANY_WHITE_KINGS, p.getLegalityStatus());
		// Switching to playing mode is refused while the position is illegal.
		assertThrows(RuntimeException.class, () -> p.setMode(PositionMode.Playing));
		p.clearSquare(Square.A1);
		// the king left on e1 is the one tested for check
		p.setPieceAt(Piece.r, Square.E4);
		// With black to move, the white king attacked by the rook on e4 is in check although it is
		// not its turn.
		p.setSideToMove(Side.b);
		assertEquals(PositionLegalityStatus.ILLEGAL_KING_IS_IN_CHECK, p.getLegalityStatus());
		p.clearSquare(Square.E4);
		p.setSideToMove(Side.w);

		p.setwCanCastleKingside(true);
		// A white kingside right with no rook on h1 cannot stand.
		assertEquals(PositionLegalityStatus.ILLEGAL_IMPOSSIBLE_CASTLING_RIGHTS, p.getLegalityStatus());
		p.setwCanCastleKingside(false);

		p.clearSquare(Square.E8);
		assertEquals(PositionLegalityStatus.ILLEGAL_TOO_FEW_BLACK_KINGS, p.getLegalityStatus());
		p.setPieceAt(Piece.k, Square.E8);
		p.setPieceAt(Piece.k, Square.A8);
		assertEquals(PositionLegalityStatus.ILLEGAL_TOO_MANY_BLACK_KINGS, p.getLegalityStatus());
		p.clearSquare(Square.A8);
		p.setPieceAt(Piece.k, Square.E8);
		p.clearSquare(Square.E1);
		assertEquals(PositionLegalityStatus.ILLEGAL_TOO_FEW_WHITE_KINGS, p.getLegalityStatus());
		p.setPieceAt(Piece.K, Square.E1);

		// 9 white pawns, then 8 pawns and 9 knights: 18 men
		for (int f = 0; f < 8; f++) {
			p.setPieceAt(Piece.P, Square.get(RankValue.second, FileValue.get(f)));
			p.setPieceAt(Piece.N, Square.get(RankValue.fourth, FileValue.get(f)));
		}
		// Eight pawns on the second rank plus h3 make 9 pawns; replacing that pawn with a knight
		// leaves 8 pawns and 9 knights, with the king 18 men.
		p.setPieceAt(Piece.P, Square.H3);
		assertEquals(PositionLegalityStatus.ILLEGAL_TOO_MANY_WHITE_PAWNS, p.getLegalityStatus());
		p.setPieceAt(Piece.N, Square.H3);
		assertEquals(PositionLegalityStatus.ILLEGAL_TOO_MANY_WHITE_PIECES, p.getLegalityStatus());
		for (int f = 0; f < 8; f++) {
			p.clearSquare(Square.get(RankValue.second, FileValue.get(f)));
			p.clearSquare(Square.get(RankValue.fourth, FileValue.get(f)));
		}
		p.clearSquare(Square.H3);

		for (int f = 0; f < 8; f++) {
			p.setPieceAt(Piece.p, Square.get(RankValue.seventh, FileValue.get(f)));
		}
		// The same counts for black: 9 pawns, then 8 pawns, 9 knights and the king.
		p.setPieceAt(Piece.p, Square.A3);
		assertEquals(PositionLegalityStatus.ILLEGAL_TOO_MANY_BLACK_PAWNS, p.getLegalityStatus());
		for (int f = 0; f < 8; f++) {
			p.setPieceAt(Piece.n, Square.get(RankValue.sixth, FileValue.get(f)));
		}
		p.setPieceAt(Piece.n, Square.A3);
		assertEquals(PositionLegalityStatus.ILLEGAL_TOO_MANY_BLACK_PIECES, p.getLegalityStatus());
		for (int f = 0; f < 8; f++) {
			p.clearSquare(Square.get(RankValue.sixth, FileValue.get(f)));
		}
		p.clearSquare(Square.A3);

		// the side not to move stands in check
		p.setPieceAt(Piece.N, Square.F6);
		// The knight on f6 attacks e8, which is illegal with white to move and legal once black is
		// to move.
		assertEquals(PositionLegalityStatus.ILLEGAL_KING_IS_IN_CHECK, p.getLegalityStatus());
		p.setSideToMove(Side.b);
		assertEquals(PositionLegalityStatus.LEGAL, p.getLegalityStatus());
		// Once legal, the set-up position can be put into playing mode.
		p.setMode(PositionMode.Playing);
		assertEquals(PositionMode.Playing, p.getMode());
	}

	@Test
	void completeMove() {
		IPosition p = Position.newStartPosition();
		// Only knights start with "N" at the start; with no queen move the result is null, not an
		// empty list.
		assertEquals(Set.of("Na3", "Nc3", "Nf3", "Nh3"), new HashSet<String>(p.completeMove("N")));
		assertNull(p.completeMove("Q"));
		assertTrue(p.isPrefixOfLegalMove("N"));
		assertTrue(p.isLegalMove("e4"));
	}

	@Test
	void transpositionsAreEqualWithEqualHashes() {
		IPosition a = play(Position.newStartPosition(), "Nf3", "Nf6", "d4");
		IPosition b = play(Position.newStartPosition(), "d4", "Nf6", "Nf3");
		// Reaching the same position by another order gives equal positions with equal hashes, and
		// the board hash also matches a board rebuilt from the FEN.
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertEquals(a.getBoard().hashCode(), b.getBoard().hashCode());
		assertEquals(a.getBoard().hashCode(), fen(a.getFEN().toString()).getBoard().hashCode());
		assertNotEquals(Position.newStartPosition(), Position.mirrorOf(Position.newStartPosition()));
		assertNotEquals(a, null);
		assertNotEquals(a, a.getFEN());
	}

	@Test
	void squareEncodings() {
		// Each of the 64 byte codes gives a square that returns the same instance through its hash
		// and its file-and-rank name.
		for (byte i = 0; i < 64; i++) {
			ISquare s = Square.fromByte(i);
			assertSame(s, Square.unHash((short) s.hashCode()));
			assertSame(s, Square.get(s.fileAndRank()));
		}
		// A name off the board gives null, and mirroring flips the rank: e2 becomes e7.
		assertNull(Square.get("i9"));
		assertSame(Square.E7, Square.mirrorOf(Square.E2));
	}

	@Test
	void movesListCountsAfterCapture() {
		List<String> moves = play(Position.newStartPosition(), "e4", "d5").getLegalMovesAsStrings();
		assertTrue(moves.contains("exd5"));
	}
}

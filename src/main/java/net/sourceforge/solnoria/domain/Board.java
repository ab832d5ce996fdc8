package net.sourceforge.solnoria.domain;

import java.util.Random;

/**
 * The placement of the pieces on the 64 squares. An empty square holds null.
 * <p>
 * The hash code depends on the placement only (Zobrist: the exclusive or of one fixed key per piece
 * and square), so the same placement gives the same hash however it was reached, and in every run,
 * because the keys come from a fixed seed. It is kept up to date by the board changes, except by the
 * ...WithoutHashCodeUpdate methods, which the move generator uses to try a move and take it back.
 */
public class Board {

	/**
	 * Indexed by Piece ordinal, then square index.
	 */
	private static final int[][] keys = new int[Piece.values().length][64];

	static {
		// The fixed seed gives the same keys in every run. Changing the seed, or the number or
		// order of the Piece constants, changes every hash code.
		final Random rnd = new Random(20070101L);
		for (int p = 0; p < keys.length; p++) {
			for (int s = 0; s < 64; s++) {
				keys[p][s] = rnd.nextInt();
			}
		}
	}

	private final Piece[] squares = new Piece[64];

	private int hash;

	/**
	 * An empty board.
	 */
	public Board() {
	}

	/**
	 * @return an independent copy of this board, with the same hash code.
	 */
	Board copy() {
		final Board res = new Board();
		System.arraycopy(squares, 0, res.squares, 0, 64);
		res.hash = hash;
		return res;
	}

	public void setupStartPosition() {
		setEmpty();
		final String firstRank = "RNBQKBNR";
		for (int f = 0; f < 8; f++) {
			final FileValue fv = FileValue.get(f);
			final Piece p = Piece.fromChar(firstRank.charAt(f));
			setPieceAt(p, Square.get(RankValue.first, fv));
			setPieceAt(Piece.P, Square.get(RankValue.second, fv));
			setPieceAt(Piece.p, Square.get(RankValue.seventh, fv));
			setPieceAt(Piece.oppositeColor(p), Square.get(RankValue.eighth, fv));
		}
	}

	public void setEmpty() {
		for (int i = 0; i < 64; i++) {
			squares[i] = null;
		}
		// 0 is the XOR of no keys, which is the hash of an empty board.
		hash = 0;
	}

	/**
	 * @return the piece on the square, or null for an empty square.
	 */
	public Piece getPieceAt(ISquare sqr) {
		return squares[sqr.hashCode()];
	}

	public boolean isSquareEmpty(ISquare sqr) {
		return squares[sqr.hashCode()] == null;
	}

	/**
	 * Puts the piece on the square, replacing what stood there.
	 */
	public void setPieceAt(Piece pcs, ISquare sqr) {
		// Clearing first XORs the old piece's key out before the new one goes in; without this a
		// replaced piece would stay in the hash.
		clearSquare(sqr);
		squares[sqr.hashCode()] = pcs;
		// pcs must not be null; use clearSquare to empty a square.
		hash ^= keys[pcs.ordinal()][sqr.hashCode()];
	}

	public void clearSquare(ISquare sqr) {
		final Piece old = squares[sqr.hashCode()];
		if (old != null) {
			hash ^= keys[old.ordinal()][sqr.hashCode()];
			squares[sqr.hashCode()] = null;
		}
	}

	/**
	 * Plays the move on the board: the moving piece goes to the target square, taking what stands
	 * there; castling also moves the rook, an en passant capture removes the pawn passed by, and a
	 * promotion puts the new piece on the target square.
	 */
	public void update(IMove m) {
		// The moving piece is read before its square is cleared, and the pawn taken en passant is
		// removed before the target square is set.
		final Piece moving = getPieceAt(m.getFromSquare());
		clearSquare(m.getFromSquare());
		if (m.isEnpassantCapture()) {
			clearSquare(Square.enPassantCapturedOn(m.getFromSquare(), m.getToSquare()));
		}
		setPieceAt(m.getPromotionPiece() != null ? m.getPromotionPiece() : moving, m.getToSquare());
		if (m.isShortCastling() || m.isLongCastling()) {
			// The rook is found on its square before castling, after the king has already moved.
			final Piece rook = getPieceAt(m.getRookSquareBeforeCastling());
			clearSquare(m.getRookSquareBeforeCastling());
			setPieceAt(rook, m.getRookSquareAfterCastling());
		}
	}

	/**
	 * Moves whatever stands on from to to, overwriting to; the hash code is left as it is.
	 */
	public void updateWithoutHashCodeUpdate(ISquare from, ISquare to) {
		// The hash is stale until the caller restores the squares, so every trial move must be
		// taken back the same way.
		squares[to.hashCode()] = squares[from.hashCode()];
		squares[from.hashCode()] = null;
	}

	public void clearSquareWithoutHashCodeUpdate(ISquare sqr) {
		squares[sqr.hashCode()] = null;
	}

	public void setPieceAtWithoutHashCodeUpdate(Piece pcs, ISquare sqr) {
		squares[sqr.hashCode()] = pcs;
	}

	/**
	 * Sets the hash code that this board reports from now on; the board changes that follow update
	 * it from this value.
	 */
	void setHashCode(int h) {
		// Later board changes XOR into this value, so it must match the placement for the hash to
		// stay placement-only.
		hash = h;
	}

	@Override
	public int hashCode() {
		return hash;
	}
}

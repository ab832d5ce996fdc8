package net.sourceforge.solnoria.domain;

/**
 * <p>
 * Given the type of piece (Pawn, Knight, etc.) create the relevant kind of
 * iterator for it and pass it the information the iterator needs (position,
 * squares, booleans and the side to move).
 * </p>
 * 
 * <p>
 * One version generates the legal moves of the piece standing on a given
 * square. The other version generates the legal moves of pieces of a given
 * type that go to a given destination square.
 * </p>
 * 
 */
final class LegalMovesIteratorFactory {

	// construct the iterator over the legal moves of the piece standing on sqr
	static ILegalMovesIterator getIterator(final IPosition pos,
			final ISquare sqr) {

		// An empty square gives null here, and switching on null throws NullPointerException, so
		// sqr must hold a piece.
		final Piece p = pos.getPieceAt(sqr);
		switch (p) {
		case P:
		case p:
			return new LegalMovesForOnePawnIterator(pos, sqr, true);
		case N:
		case n:
			return new LegalMovesForOneKnightIterator(pos, sqr, true);
		case B:
		case b:
		case R:
		case r:
		case Q:
		case q:
			// Queen, rook and bishop share one iterator because they differ only in the directions
			// Direction.getDirections returns.
			return new LegalMovesForOneQRBIterator(pos, sqr, true);
		case K:
		case k:
			return new LegalMovesForOneKingIterator(pos, sqr, true);
		default:
			// Every Piece constant is handled above, so this is reached only if the enum gains a
			// value.
			throw new Error("Program logic is failing");
		}
	}

	// construct the iterator over the legal moves of pieces of type p to
	// toSqr for the side given by whiteToMove
	static ILegalMovesIterator getIterator(final IPosition pos,
			final Piece p, final ISquare toSqr, final boolean isCapture,
			final ISquare capturedFromSqr, final boolean whiteToMove,
			final boolean isCastling, final boolean checkIfMoveIsCheck) {

		// Here p names the type and color of the moving piece; the iterators search for sources
		// that can reach toSqr.
		switch (p) {
		case P:
		case p:
			return new LegalMovesToSquareForPawnsIterator(pos, toSqr,
					isCapture, capturedFromSqr, whiteToMove, checkIfMoveIsCheck);
		case N:
		case n:
			return new LegalMovesToSquareForKnightsIterator(pos, toSqr,
					isCapture, capturedFromSqr, whiteToMove, checkIfMoveIsCheck);
		case B:
		case b:
		case R:
		case r:
		case Q:
		case q:
			// Only this iterator receives p itself, because the type among queen, rook and bishop
			// must be known; the others derive the piece from whiteToMove.
			return new LegalMovesToSquareForQRBIterator(p, pos, toSqr,
					isCapture, capturedFromSqr, whiteToMove, checkIfMoveIsCheck);
		case K:
		case k:
			// Only the king iterator receives isCastling; capturedFromSqr is passed but not used
			// by it.
			return new LegalMovesToSquareForKingIterator(pos, toSqr,
					isCapture, capturedFromSqr, whiteToMove, isCastling, checkIfMoveIsCheck);
		default:
			throw new Error("Program logic is failing");
		}
	}

}

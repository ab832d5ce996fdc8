/*
 * Builds the legal king moves of the side to move that end on a requested square, castling
 * included. On the first hasNext call it looks up the king's square in the position, tries
 * castling on both sides or else a single adjacent step or capture, keeps each candidate that
 * leavesMyKingExposed does not reject, and stores it with its check flag. Later calls only report
 * whether stored moves remain, and next hands them out.
 */
package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

final class LegalMovesToSquareForKingIterator extends
		LegalMovesForOnePieceIterator {

	private final List<IMove> moves = new ArrayList<IMove>();

	private final Piece pcs; // the king being moved

	private final boolean whiteToMove;

	/**
	 * Not final because castling replaces the requested square with the king's castling
	 * destination.
	 */
	private ISquare toSqr;

	private final boolean isCapture;

	private final boolean isCastling;

	public LegalMovesToSquareForKingIterator(final IPosition pos,
			final ISquare _sqr, final boolean isCapture,
			final ISquare capturedFromSqr, final boolean whiteToMove,
			final boolean isCastling, final boolean checkIfMoveIsCheck) {

		// No source square goes to the base class; the king's square is read from the position in
		// hasNext instead.
		super(pos, null, checkIfMoveIsCheck);

		toSqr = _sqr;
		this.isCapture = isCapture;
		this.isCastling = isCastling;
		this.whiteToMove = whiteToMove;
		this.pcs = whiteToMove ? Piece.K : Piece.k;
	}

	@Override
	public boolean hasNext() {
		if (!isHasNextWasCalledBefore()) {

			final ISquare fromSqr = whiteToMove ? getPos().getwKingSquare()
					: getPos().getbKingSquare();

			// special cases => see below
			if (isCastling) {
				// With isCastling set, the requested square is ignored and both sides are tried,
				// so up to two moves can result; only emptiness of the squares between king and
				// rook is tested here.
				final boolean isKingSideCastling = whiteToMove ? getPos()
						.iswCanCastleKingside() : getPos()
						.isbCanCastleKingside();
				// check for castling kingside
				if (isKingSideCastling
						&& (whiteToMove ? (getPos().isSquareEmpty(Square.F1) && getPos()
								.isSquareEmpty(Square.G1))
								: (getPos().isSquareEmpty(Square.F8) && getPos()
										.isSquareEmpty(Square.G8))
										))
				// squares between king and rook are empty
				{
					// For white kingside: king to G1, rook from H1 to F1, with the rook squares
					// handed to both the exposure and check tests.
					toSqr = whiteToMove ? Square.G1 : Square.G8;
					final ISquare rookFrom = whiteToMove ? Square.H1
							: Square.H8;
					final ISquare rookTo = whiteToMove ? Square.F1 : Square.F8;
					if (false == leavesMyKingExposed(pcs, fromSqr, toSqr,
							rookFrom, rookTo, MoveType.ShortCastling, null)) {
						moves.add(Move
								.newMove(
										pcs,
										fromSqr,
										toSqr,
										this.isCheck(fromSqr, toSqr, rookFrom,
												rookTo,
												MoveType.ShortCastling, null,
												null), false, null, null, false));
					}
				}

				// check for castling queenside
				final boolean isQueenSideCastling = whiteToMove ? getPos()
						.iswCanCastleQueenside() : getPos()
						.isbCanCastleQueenside();
				// Queenside needs three empty squares (B, C, D) against two (F, G) on the
				// kingside.
				if (isQueenSideCastling
						&& (whiteToMove ? (getPos().isSquareEmpty(Square.D1)
								&& getPos().isSquareEmpty(Square.C1) && getPos()
								.isSquareEmpty(Square.B1)) : (getPos()
								.isSquareEmpty(Square.D8)
								&& getPos().isSquareEmpty(Square.C8) && getPos()
								.isSquareEmpty(Square.B8))
								)
						)
				// squares between king and rook are empty
				{
					toSqr = whiteToMove ? Square.C1 : Square.C8;
					final ISquare rookFrom = whiteToMove ? Square.A1
							: Square.A8;
					final ISquare rookTo = whiteToMove ? Square.D1 : Square.D8;
					if (false == leavesMyKingExposed(pcs, fromSqr, toSqr,
							rookFrom, rookTo, MoveType.LongCastling, null)) {
						moves.add(Move
								.newMove(
										pcs,
										fromSqr,
										toSqr,
										this.isCheck(fromSqr, toSqr, rookFrom,
												rookTo,
												MoveType.LongCastling, null, null),
										false, null, null, false));
					}
				}
			} else if (!isCapture && fromSqr.adjacentTo(toSqr)
					&& getPos().isSquareEmpty(toSqr)) {
				// A plain step needs an adjacent, empty destination.
				if (false == leavesMyKingExposed(pcs, fromSqr, toSqr, null,
						null, MoveType.KingMove, null)) {
					moves.add(Move.newMove(pcs, fromSqr, toSqr,
							this.isCheck(fromSqr, toSqr, null,
									null, MoveType.KingMove, null, null), false,
							null, null, false));
				}
			} else if (isCapture && fromSqr.adjacentTo(toSqr)
					&& getPos().getPieceAt(toSqr).isOpponentMan(pcs)) {
				// A capture needs an adjacent destination holding an opponent's piece, and is
				// flagged as a capture.
				if (false == leavesMyKingExposed(pcs, fromSqr, toSqr, null,
						null, MoveType.KingCapture, null)) {
					moves.add(Move
							.newMove(
									pcs,
									fromSqr,
									toSqr,
									this.isCheck(fromSqr, toSqr, null, null,
											MoveType.KingCapture, null, null),
									true, null, null, false));
				}
			}

			// Setting the flag keeps repeated hasNext calls from adding the same moves again.
			setHasNextWasCalledBefore(true);
		}
		return moves.size() > 0;
	}

	@Override
	public IMove next() {
		// Moves come out in reverse order of adding; calling this when hasNext is false removes
		// index -1 and throws.
		return moves.remove(moves.size() - 1);
	}
}

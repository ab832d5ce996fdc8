package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

/*
 * We call this for a QRB type and destination square.
 * What this does for us: find the sources of the moves by looking along the
 * lines the piece can move on, starting from the destination square.
 *
 */
final class LegalMovesToSquareForQRBIterator extends
		LegalMovesForOnePieceIterator {

	private final List<IMove> moves = new ArrayList<IMove>();

	private final Piece pcs; // the kind of piece being moved

	private final ISquare toSqr;

	private final boolean isCapture;

	public LegalMovesToSquareForQRBIterator(final Piece p,
			final IPosition pos, final ISquare _sqr, final boolean isCapture,
			final ISquare capturedFrom, final boolean whiteToMove, final boolean checkIfMoveIsCheck) {

		super(pos, null, checkIfMoveIsCheck);

		toSqr = _sqr;
		this.isCapture = isCapture;
		this.pcs = p;
	}

	@Override
	public boolean hasNext() {
		if (!isHasNextWasCalledBefore()) {

			// a capture of a Q, R or B must not go to an empty square
			if (isCapture && this.getPos().isSquareEmpty(toSqr)) {
				// Only stops execution when assertions are enabled; otherwise the request simply
				// produces no moves.
				assert false;
			} else if (getPos().isSquareEmpty(toSqr)
					|| getPos().getPieceAt(toSqr).isOpponentMan(pcs)) { // not onto an own piece
				Piece atFromSqr;

				final Direction[] directions = Direction.getDirections(pcs);

				// Searches outward from the destination: a piece that can move to toSqr along a
				// line lies on the same line seen from toSqr, in the reverse direction, and the
				// direction sets are symmetric.
				for (int i = 0; i < directions.length; i++) { // whatever is on
																// this line of
																// sight...
					final BoardLineIterator blit = BoardLineIterator.getIt(
							toSqr, directions[i]);

					// this loop stops at the closest piece on the line and
					// adds the move if that piece is of the right color and type
					boolean foundClosestPiece = false;
					while (blit.hasNext() && !foundClosestPiece) {
						final ISquare fromSqr = blit.next();

						atFromSqr = this.getPos().getPieceAt(fromSqr);
						// atFromSqr can be of this color or opponent's or null

						if (atFromSqr != null) {
							// Only the nearest piece on each line can reach toSqr; a farther one
							// is blocked, whatever the nearer one is.
							foundClosestPiece = true;

							// Matches exact type and color, so a queen request ignores a rook on
							// the same line and vice versa.
							if (atFromSqr.equals(pcs)) {
								if (false == leavesMyKingExposed(pcs, fromSqr,
										toSqr, null, null, MoveType.QRBMove,
										null)) {
									// The capture flag is taken from the request, not checked
									// against the piece on toSqr, so a non-capture request onto an
									// opponent's piece still yields moves.
									moves.add(Move.newMove(pcs, fromSqr, toSqr,
											this.isCheck(fromSqr, toSqr, null,
													null, MoveType.QRBMove, null, null),
											isCapture, null, null, false));
								}
							}
						}
					}
				}
			}
			setHasNextWasCalledBefore(true);
		}
		return moves.size() > 0;
	}

	@Override
	public IMove next() {
		return moves.remove(moves.size() - 1);
	}
}

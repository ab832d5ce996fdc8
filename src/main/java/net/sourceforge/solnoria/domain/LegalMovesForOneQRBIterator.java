package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates the legal moves of the queen, rook or bishop standing on the given square by walking
 * each of its lines outward until the first occupied square.
 */
final class LegalMovesForOneQRBIterator extends LegalMovesForOnePieceIterator {

	private final List<IMove> moves = new ArrayList<IMove>();

	private Piece pcs;

	public LegalMovesForOneQRBIterator(final IPosition pos,
			final ISquare _sqr, final boolean checkIfMoveIsCheck) {
		super(pos, _sqr, checkIfMoveIsCheck);
	}

	@Override
	public boolean hasNext() {
		if (!isHasNextWasCalledBefore()) {
			pcs = getPos().getPieceAt(getSqr()); // the queen, rook or bishop being moved

			final Direction[] directions = Direction.getDirections(pcs);

			for (int i = 0; i < directions.length; i++) { // whatever is on this
															// line of sight...
				final BoardLineIterator blit = BoardLineIterator.getIt(getSqr(),
						directions[i]);
				boolean foundClosestPiece = false;
				// The walk stops at the first piece met, so squares behind a blocker are never
				// reached; an opponent on that square is still taken as a capture.
				while (blit.hasNext() && !foundClosestPiece) {
					final ISquare toSqr = blit.next();
					final Piece atToSqr = getPos().getPieceAt(toSqr);
					if (null != atToSqr) {
						foundClosestPiece = true;
					}
					if (null != atToSqr && !atToSqr.isOpponentMan(pcs)) {
						// then this piece on this line of sight is not an
						// opponent of the moving piece, no further
						// consideration
					} else {
						final boolean isCapture = null != atToSqr;
						if (!leavesMyKingExposed(pcs, getSqr(), toSqr, null,
								null, MoveType.QRBMove, null)) {
							// this branch means we are good
							moves.add(Move.newMove(pcs, getSqr(), toSqr,
									isCheck(getSqr(), toSqr, null, null,
											MoveType.QRBMove, null, null),
											isCapture, null, null, false));
						}// else the piece may only move along an axis
							// where it does not expose the king
					}
				}
			}

			setHasNextWasCalledBefore(true);
		}
		
		// Moves are collected once on the first call; later calls only report whether any remain.
		return moves.size() > 0;
	}

	@Override
	public IMove next() {
		// Takes from the end of the list, so moves come out in reverse order of collection;
		// calling this on an empty list throws.
		return moves.remove(moves.size() - 1);
	}
}

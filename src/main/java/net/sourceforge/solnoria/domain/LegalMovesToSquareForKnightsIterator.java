package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Normally you do not create this class yourself. There is a factory.
 *
 */
final class LegalMovesToSquareForKnightsIterator extends
		LegalMovesForOnePieceIterator {
	private final List<IMove> moves = new ArrayList<IMove>();
	/**
	 * Fixed from whiteToMove, so only knights of the side to move are accepted as sources.
	 */
	private final Piece pcs; // the kind of knight being moved
	private final ISquare toSqr;
	private final boolean isCapture;

	public LegalMovesToSquareForKnightsIterator(final IPosition pos,
			final ISquare _sqr, final boolean isCapture,
			final ISquare capturedFromSqr, final boolean whiteToMove, final boolean checkIfMoveIsCheck) {

		// whiteToMove decides which color of knights we are going to move
		super(pos, null, checkIfMoveIsCheck);
		toSqr = _sqr;
		this.isCapture = isCapture;
		this.pcs = whiteToMove ? Piece.N : Piece.n;
	}

	/**
	 * Collects the moves on the first call and tells whether any are left.
	 *
	 */
	@Override
	public boolean hasNext() {
		if (!isHasNextWasCalledBefore()) { // the moves are collected only once

			// Knight moves are symmetric, so the knight jumps from toSqr give exactly the squares
			// a knight could have come from.
			final KnightMoveIterator kmit = KnightMoveIterator.getIt(toSqr);
			while (kmit.hasNext()) {
				final ISquare fromSqr = kmit.next();
				final Piece atFromSqr = getPos().getPieceAt(fromSqr);
				if (null == atFromSqr || false == atFromSqr.equals( this.pcs)) {
					// nothing is where we think our knight should be
					// wrong color
				} else {
					// right color knight here
					final Piece atToSqr = getPos().getPieceAt(toSqr);
					// Assumes a piece stands on toSqr when isCapture is set; an empty toSqr would
					// throw here.
					if (this.isCapture && atToSqr.isOpponentMan(this.pcs)) {
						// capture
						if (false == leavesMyKingExposed(this.pcs, fromSqr,
								toSqr, null, null, MoveType.KnightMove,
								null)) {
							moves.add(Move.newMove(pcs, fromSqr, toSqr,
									this.isCheck(fromSqr, toSqr, null,
											null, MoveType.KnightMove, null, null),
									true, null, null, false));
						}
					} else if (!this.isCapture && null == atToSqr) {
						// a "normal" move
						if (false == leavesMyKingExposed(this.pcs, fromSqr,
								toSqr, null, null, MoveType.KnightMove,
								null)) {
							moves.add(Move.newMove(pcs, fromSqr, toSqr,
									this.isCheck(fromSqr, toSqr, null,
											null, MoveType.KnightMove, null, null),
									false, null, null, false));
						}
					}
				}
			}
			setHasNextWasCalledBefore(true);
		}
		return moves.size() > 0;
	}

	/**
	 * remove next from collection
	 *
	 */
	@Override
	public IMove next() {
		return moves.remove(moves.size() - 1);
	}

}

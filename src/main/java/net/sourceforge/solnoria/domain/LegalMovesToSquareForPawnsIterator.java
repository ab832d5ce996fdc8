package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

final class LegalMovesToSquareForPawnsIterator extends
		LegalMovesForOnePieceIterator {

	private final List<IMove> moves = new ArrayList<IMove>();

	private final boolean whiteToMove;

	private final Piece pcs; // the kind of pawn being moved

	private final ISquare toSqr;

	private final boolean isCapture;

	private final ISquare capturedFrom;

	public LegalMovesToSquareForPawnsIterator(final IPosition pos,
			final ISquare _sqr, final boolean isCapture,
			final ISquare capturedFromSqr, final boolean whiteToMove, final boolean checkIfMoveIsCheck) {
		// No fixed source square: sources are found by stepping back from toSqr.
		super(pos, null, checkIfMoveIsCheck); // no fixed source square

		// here we are to find all possible sources of moves to _sqr
		toSqr = _sqr;
		this.isCapture = isCapture;
		this.capturedFrom = capturedFromSqr;
		this.whiteToMove = whiteToMove;
		this.pcs = whiteToMove ? Piece.P : Piece.p;
	}

	@Override
	public boolean hasNext() {
		if (!isHasNextWasCalledBefore()) { // the moves are collected only once

			if (isCapture) {
				capture();
			} else { // is NOT capture
				move();
			}
			setHasNextWasCalledBefore(true);
		}
		return moves.size() > 0;
	}

	private void move() {
		/*
		 * if the move is a promotion, generate a move for every piece a pawn
		 * can promote to
		 *
		 * if it is not a promotion, check for a single step and then for a
		 * double step
		 */
		ISquare backStepSqr;
		Piece atBackStepSqr;

		// ***********************
		// case 1: move is promo
		// ***********************
		if ((this.whiteToMove && toSqr.isOnLastRank())
				|| (!this.whiteToMove && toSqr.isOnFirstRank())) {
			/*
			 * when a move is a promotion, only a single step is possible
			 */
			backStepSqr = whiteToMove ? toSqr.rankBelowMe() : toSqr
					.rankAboveMe();
			atBackStepSqr = getPos().getPieceAt(backStepSqr);
			// Only one source square is possible, so anything else there, or a pawn pinned to its
			// king, means no move.
			if (atBackStepSqr == null || !atBackStepSqr.equals(pcs)
					|| leavesMyKingExposed(pcs, backStepSqr, toSqr, null, null,
							MoveType.PromotionWithoutCapture, null)) {
				return; // not our pawn in front, that's all there is, quickly
						// exit
			}

			PieceIterator pit = new PieceIterator(whiteToMove ? Side.w
					: Side.b);
			while (pit.hasNext()) { // go over all pieces of right color, and
									// allow for the ones that can promote
				Piece prp = pit.next();
				// Every piece of the side except king and pawn is a promotion choice, giving one
				// move per choice, so four moves for standard pieces.
				if (!prp.isKing() && !prp.isPawn()) {

					// generate the move from backStepSqr to toSqr promoting to prp
					moves.add(Move.newMove(pcs, backStepSqr, toSqr,
							this.isCheck(backStepSqr, toSqr, null,
									null, MoveType.PromotionWithoutCapture, null, prp),
							false, prp, null, false));
				}
			}

			// ***************************
			// case 2 - not promo pawn move
			// ***************************
		} else {

			backStepSqr = whiteToMove ? toSqr.rankBelowMe() : toSqr
					.rankAboveMe();
			atBackStepSqr = getPos().getPieceAt(backStepSqr);

			// *************************
			// case 2.1 - non double step
			// *************************
			if (atBackStepSqr != null && atBackStepSqr.equals(pcs)) {
				if (false == leavesMyKingExposed(pcs, backStepSqr, toSqr, null,
						null, MoveType.NormalPawnMove, null)) {
					moves.add(Move.newMove(pcs, backStepSqr, toSqr,
							this.isCheck(backStepSqr, toSqr,
									null, null, MoveType.NormalPawnMove, null, null), false,
							null, null, false));
				}

				// ******************
				// case 2.2 - double step move
				// ******************
			} else { // no pawn of ours one step back, check if this is a double step
						// to the correct target rank over an empty square
				final RankValue doubleStepTargetRank = whiteToMove ? RankValue.fourth
						: RankValue.fifth;

				// The passed square must be empty: for white, toSqr on the fourth rank and a pawn
				// two behind, e.g. e2 to e4 over an empty e3.
				if (atBackStepSqr == null && toSqr.rank().equals(doubleStepTargetRank)) {
					final ISquare twoStepsBackSqr = whiteToMove ? backStepSqr
							.rankBelowMe() : backStepSqr.rankAboveMe();

					atBackStepSqr = getPos().getPieceAt(twoStepsBackSqr);
					if (atBackStepSqr != null && atBackStepSqr.equals(pcs)) {
						if (false == leavesMyKingExposed(pcs, twoStepsBackSqr, toSqr,
								null, null, MoveType.PawnsDoubleStep, null)) {
							// backStepSqr, the square passed over, is stored with the move, as the
							// square an opposing pawn could later capture onto en passant.
							moves.add(Move.newMove(pcs, twoStepsBackSqr, toSqr,
									this.isCheck(twoStepsBackSqr, toSqr, null, null,
											MoveType.PawnsDoubleStep, null, null), false, null, backStepSqr, false));
						}
					}
				}
			}
		}
	}

	private void capture() {
		/*
		 * an empty destination means an en passant capture
		 */
		if (getPos().isSquareEmpty(toSqr)) {
			captureEnPassant();
		} else {
			captureNormal();
		}
	}

	private void captureEnPassant() {
		// A capturing pawn can take en passant only from its fifth rank, which is the fourth rank
		// when counted from white's side for black.
		final RankValue rankOfPossibleEnPassantCapture = whiteToMove ? RankValue.fifth
				: RankValue.fourth; // see var name

		final ISquare eps;

		// we want a pawn of correct color moving to the en passant target
		// square, if there is one that it can capture on
		// we don't have to iterate
		if (capturedFrom.rank().equals(rankOfPossibleEnPassantCapture)
				&& (eps = getPos().getEnPassantTargetSquare()) != null
				&& eps.equals(toSqr)
				&& (whiteToMove ? capturedFrom.isImmediatelyDiagonallyAboveMe(eps)
						: capturedFrom.isImmediatelyDiagonallyBelowMe(eps))) {

			// The captured pawn is not on the destination square, so its square is passed
			// separately to the exposure and check tests.
			final ISquare capturedPawnSqr = Square.enPassantCapturedOn(
					capturedFrom, eps);
			// if matches square, there is pcs there
			if (pcs.equals(getPos().getPieceAt(capturedFrom))) {
				if (false == leavesMyKingExposed(pcs, capturedFrom, eps, null,
						null, MoveType.EnPassant, capturedPawnSqr)) {
					moves.add(Move
							.newMove(
									pcs,
									capturedFrom,
									eps,
									this.isCheck(capturedFrom, eps, null, null,
											MoveType.EnPassant, capturedPawnSqr, null), true,
									null, null, true));
				}
			}
		}
	}

	private void captureNormal() {
		Piece atToSqr = this.getPos().getPieceAt(toSqr);

		// sanity check that we have the right color pcs on toSqr
		if (atToSqr != null && atToSqr.isOpponentMan(pcs)) { // normal case, here is
														// an opponent pcs

			// check if there is pcs
			if (pcs.equals(getPos().getPieceAt(capturedFrom))) {
				if (false == leavesMyKingExposed(pcs, capturedFrom, toSqr,
						null, null, MoveType.NormalPawnCapture, null)) {

					// promotion or not is determined by square, pcs is of no
					// value to us here
					final RankValue promotionRank = whiteToMove ? RankValue.eighth
							: RankValue.first;

					// A capture onto the promotion rank yields one move per promotion piece, each
					// marked as a capture.
					if (toSqr.rank().equals(promotionRank)) { // promotion
						PieceIterator pit = new PieceIterator(whiteToMove ? Side.w
								: Side.b);
						while (pit.hasNext()) { // go over all pieces of right
												// color, and allow for the ones
												// that can promote
							Piece prp = pit.next();
							if (!prp.isKing() && !prp.isPawn()) {
								// generate the move from capturedFrom to
								// toSqr promoting to prp
								moves.add(Move
										.newMove(
												pcs,
												capturedFrom,
												toSqr,
												this.isCheck(capturedFrom, toSqr,
														null, null,
														MoveType.PromotionWithCapture, null, prp),
												true, prp, null, false));
							}
						}
					} else { // normal capture
						moves.add(Move
								.newMove(
										pcs,
										capturedFrom,
										toSqr,
										this.isCheck(capturedFrom, toSqr, null,
												null, MoveType.NormalPawnCapture,
												null, null), true, null, null,
										false));
					}
				}
			}

		}// otherwise we can't capture here
	}

	/*
	 * return the next move
	 */
	@Override
	public IMove next() {
		// Removes from the end; moves come out in reverse order of collection.
		return moves.remove(moves.size() - 1);
	}

	public ISquare getToSqr() {
		return toSqr;
	}

	public boolean isCapture() {
		return isCapture;
	}

}

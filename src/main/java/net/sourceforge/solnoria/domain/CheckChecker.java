package net.sourceforge.solnoria.domain;

/**
 * Looks outward from the king square. The first piece found on each line decides that line.
 */
public class CheckChecker {
	/**
	 * Checks if king on {@code kingSquare} of side {@code sideToMove} is in check, and assumes a check by the opposite side.
	 * @param board the board to inspect
	 * @param sideToMove the side on which we want to know if king is in check.
	 * @param kingSquare position of the king being checked
	 * @param directions query the directions specified
	 * @param lookForKnights knight checks are also searched; set to {@code false}
	 *            to only search along the given directions
	 */
	public boolean isKingInCheck(final Board board, final Side sideToMove, final ISquare kingSquare, final Direction[] directions, final boolean lookForKnights) {

		// Knights jump, so they are never found along a line and need their own pass.
		if (lookForKnights) {
			// Look for knights
			final KnightMoveIterator kmit = KnightMoveIterator.getIt(kingSquare);
			while (kmit.hasNext()) {
				final Piece p = board.getPieceAt(kmit.next());
				if ((p != null) && (p.isKnight()) && (p.isSide(sideToMove.opposite()))) {
					return true;
				}
			}
		}

		// Look for other pieces
		for (int i = 0; i < directions.length; i++) {
			final BoardLineIterator blit = BoardLineIterator.getIt(kingSquare, directions[i]);
			// The closest piece blocks everything beyond it, so the walk stops at the first
			// occupied square.
			boolean foundClosestPiece = false;
			while (blit.hasNext() && !foundClosestPiece) {
				final ISquare currentSquare = blit.next();
				final Piece p = board.getPieceAt(currentSquare);
				if (p != null) {
					foundClosestPiece = true;
					if (!p.isSide(sideToMove)) {
						if (p.canMoveInDirection(directions[i])) {
							// An enemy king moves one step, so it gives check only from an
							// adjacent square.
							if (p.isKing()) {
								if (currentSquare.adjacentTo(kingSquare)) {
									return true;
								}
							} else {
								return true;
							}
						} else if (p.isPawn()) {
							// A pawn attacks diagonally forward. A black pawn checks a white king
							// from one square diagonally above, and a white pawn checks a black
							// king from one square diagonally below.
							if (sideToMove.equals(Side.w) && kingSquare.isImmediatelyDiagonallyAboveMe(currentSquare)) {
								return true;
							} else if (sideToMove.equals(Side.b) && kingSquare.isImmediatelyDiagonallyBelowMe(currentSquare)) {
								return true;
							}
						}
					}
				}
			}

		}
		return false;
	}
}

package net.sourceforge.solnoria.domain;

/**
 * Represents a calculation helper during a Move generation or validation
 */
public final class MoveHelper {

	private IPosition before;

	/**
	 * Should be called before a move is made.
	 * @param _before
	 */
	public void setPositionBeforeMove(IPosition _before) {
		this.before = _before;
	}
	/**
	 * Shall be called before the move is made.
	 * @param from
	 * @param to
	 * @return true if the move is an en passant capture.
	 */
	public boolean isEnPassantCapture(ISquare from, ISquare to) {
		// The target is tested for null before equals. A piece must stand on from, or isPawn fails
		// on null.
		return before.getEnPassantTargetSquare() != null && before.getPieceAt(from).isPawn() &&
			before.getEnPassantTargetSquare().equals(to);
	}
}

package net.sourceforge.solnoria.api.searchexpression;

/**
 * A criterion a game may meet. The game to test is handed over as the auxiliary object (an IGame)
 * before evaluate() is called.
 */
public abstract class Condition {

	/**
	 * Null until setAuxiliaryObject is called; the subclasses cast it to the type they expect.
	 */
	private Object auxiliary;

	public void setAuxiliaryObject(Object auxiliary) {
		this.auxiliary = auxiliary;
	}

	public Object getAuxiliary() {
		return auxiliary;
	}

	/**
	 * @return true if the auxiliary game meets the criterion
	 */
	public abstract boolean evaluate();

	/**
	 * @return true if evaluate() needs the game's moves, not only its tags
	 */
	public abstract boolean needMoveSection();

	/**
	 * @return the criterion as text that ConditionFromSearchExpression reads back
	 */
	public abstract String toSearchExpression();
}

package net.sourceforge.solnoria.domain;

/**
 * A simple move has a from and a to square
 * 
 */
public interface ISimpleMove {
	/**
	 * The two squares a move joins. IMove adds capture, promotion, castling and check details.
	 */
	ISquare getFromSquare();

	ISquare getToSquare();
}

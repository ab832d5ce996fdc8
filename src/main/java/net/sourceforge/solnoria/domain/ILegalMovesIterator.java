package net.sourceforge.solnoria.domain;

import java.util.Iterator;

/**
 * Interface for legal moves iterator.
 */
public interface ILegalMovesIterator extends Iterator<IMove> {
	/**
	 * @see Iterator#hasNext()
	 */
	@Override
	boolean hasNext();

	/**
	 * @see Iterator#next()
	 */
	@Override
	IMove next();

	/**
	 * @see Iterator#remove()
	 */
	@Override
	void remove();
}

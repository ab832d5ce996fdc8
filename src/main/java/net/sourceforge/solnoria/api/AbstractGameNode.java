package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.IMove;

/**
 * Defines the game components that I want publicly visible
 */
public abstract class AbstractGameNode {

	/**
	 * Move indices run from 0 to getMoveCount() minus 1. The exporter treats index 0 as the main
	 * line.
	 */
	abstract int getMoveCount();

	abstract IMove getMove( int moveIndex );

	abstract int getVariationDepth();

	abstract boolean hasChildren() throws DatabaseException;

	/**
	 * Clears all comments of this node.
	 */
	abstract void clearAllComments();


	abstract void deleteMove( int moveIndex );

}

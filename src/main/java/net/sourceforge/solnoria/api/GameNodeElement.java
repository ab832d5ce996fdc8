package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.MoveWithComment;

/**
 * One move stored at a game node: the move with its comment and the node it leads to. Reordering
 * the elements of a node (promoteVariation) moves the subtrees with them.
 */
final class GameNodeElement
{
	private final MoveWithComment moveWithComment;
	/**
	 * The child is fixed, so moving an element to another index carries its whole subtree along.
	 */
	private final GameNode child;

	GameNodeElement(final IMove m, final GameNode child)
	{
		// Each element gets its own MoveWithComment, so a comment belongs to this move at this
		// node only.
		moveWithComment = new MoveWithComment();
		moveWithComment.setMove(m);
		this.child = child;
	}

	IMove getMove()
	{
		return moveWithComment.getMove();
	}

	MoveWithComment getMoveWithComment()
	{
		return moveWithComment;
	}

	GameNode getChild()
	{
		return child;
	}
}

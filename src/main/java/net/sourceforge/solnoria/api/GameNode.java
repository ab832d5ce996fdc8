package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.domain.Comment;
import net.sourceforge.solnoria.domain.IMove;

/**
 * One position of a game's move tree: the moves played from it (index 0 is the main line), each
 * leading to a child node, and the comment on the position. Nodes are equal only to themselves.
 */
final class GameNode extends AbstractGameNode
{
	private final Game theGame;
	private final GameNode parent;
	/**
	 * Index 0 is the main line. Each element holds the child node its move leads to, so removing
	 * an element drops that whole subtree.
	 */
	private final List<GameNodeElement> content = new ArrayList<GameNodeElement>();
	private Comment positionComment;

	GameNode(final Game theGame, final GameNode parent)
	{
		this.theGame = theGame;
		this.parent = parent;
	}

	GameNode getParent()
	{
		return parent;
	}

	boolean hasParent()
	{
		return parent != null;
	}

	GameNode getRoot()
	{
		GameNode node = this;
		while (node.parent != null)
		{
			node = node.parent;
		}
		return node;
	}

	Game getTheGame()
	{
		return theGame;
	}

	GameNode getChild(final int moveIndex)
	{
		return content.get(moveIndex).getChild();
	}

	/**
	 * @return the live list of the moves of this node
	 */
	List<GameNodeElement> getContent()
	{
		return content;
	}

	/**
	 * Stores the move unless the same move (squares and promotion; null for a null move) is
	 * already there.
	 * 
	 * @return the index of the move at this node
	 */
	int addMove(final IMove m)
	{
		for (int i = 0, k = content.size(); i < k; i++)
		{
			final IMove stored = content.get(i).getMove();
			// A null move matches only a stored null move, and a stored null move never matches a
			// real move.
			if (m == null ? stored == null : stored != null && stored.getFromSquare() == m.getFromSquare()
					&& stored.getToSquare() == m.getToSquare() && stored.getPromotionPiece() == m.getPromotionPiece())
			{
				return i;
			}
		}
		// New moves go to the end, so the indexes of the moves already stored stay the same. Each
		// new move gets a fresh child node with no moves, whose parent is this node.
		content.add(new GameNodeElement(m, new GameNode(theGame, this)));
		return content.size() - 1;
	}

	@Override
	int getMoveCount()
	{
		return content.size();
	}

	@Override
	IMove getMove(final int moveIndex)
	{
		return content.get(moveIndex).getMove();
	}

	/**
	 * Removes the move together with everything that follows it.
	 */
	@Override
	void deleteMove(final int moveIndex)
	{
		// The moves after it move down one index, so an index taken before this call may then
		// point at another move.
		content.remove(moveIndex);
	}

	@Override
	int getVariationDepth()
	{
		// This is the depth of the whole game's current position, not of this node.
		return theGame.getVariationDepth();
	}

	@Override
	boolean hasChildren()
	{
		return !content.isEmpty();
	}

	@Override
	void clearAllComments()
	{
		positionComment = null;
		for (final GameNodeElement e : content)
		{
			// Only the moves of this node lose their comments; the comments in the child nodes
			// stay.
			e.getMoveWithComment().setComment(null);
		}
	}

	Comment getMoveComment(final int moveIndex)
	{
		return content.get(moveIndex).getMoveWithComment().getComment();
	}

	String getMoveCommentText(final int moveIndex)
	{
		final Comment c = getMoveComment(moveIndex);
		return c == null ? null : c.getText();
	}

	void setMoveCommentText(final int moveIndex, final String s)
	{
		content.get(moveIndex).getMoveWithComment().setMoveCommentText(s);
	}

	void addMoveCommentText(final int moveIndex, final String s)
	{
		content.get(moveIndex).getMoveWithComment().appendMoveCommentText(s);
	}

	void addMoveCommentNag(final int moveIndex, final int nag)
	{
		content.get(moveIndex).getMoveWithComment().addMoveCommentNag(nag);
	}

	void clearMoveCommentNags(final int moveIndex)
	{
		content.get(moveIndex).getMoveWithComment().clearMoveCommentNags();
	}

	int getMoveCommentNagCount(final int moveIndex)
	{
		final Comment c = getMoveComment(moveIndex);
		return c == null ? 0 : c.getNagCount();
	}

	int getMoveCommentNag(final int moveIndex, final int nagIndex)
	{
		// The move must have a comment (getMoveCommentNagCount above 0); with none, getMoveComment
		// returns null.
		return getMoveComment(moveIndex).getNag(nagIndex);
	}

	String getPositionCommentText()
	{
		return positionComment == null ? null : positionComment.getText();
	}

	void setPositionCommentText(final String s)
	{
		if (positionComment == null)
		{
			// The comment is made only when something is first written, so a node without text or
			// NAGs keeps it null.
			positionComment = new Comment(s);
		}
		else
		{
			positionComment.setText(s);
		}
	}

	void addPositionCommentText(final String s)
	{
		if (positionComment == null)
		{
			positionComment = new Comment(s);
		}
		else
		{
			positionComment.addText(s);
		}
	}

	void addPositionCommentNag(final int nag)
	{
		if (positionComment == null)
		{
			// A NAG alone makes a comment without text.
			positionComment = new Comment();
		}
		positionComment.addNag(nag);
	}

	void clearPositionCommentNags()
	{
		if (positionComment != null)
		{
			positionComment.clearNags();
		}
	}

	int getPositionCommentNagCount()
	{
		return positionComment == null ? 0 : positionComment.getNagCount();
	}

	int getPositionCommentNag(final int nagIndex)
	{
		// There must be a position comment (getPositionCommentNagCount above 0); positionComment
		// is null until something is written.
		return positionComment.getNag(nagIndex);
	}
}

package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Walks every node of a game depth-first in pre-order, the start position first and the moves of a
 * node in index order. It moves the game itself: after next() returned a node, the game stands on
 * it. A node that was already visited (a transposition in a position database) is not entered
 * again. hasNext() looks ahead, so it may move the game to the following node.
 */
public class GameIterator
{
	private final IGame game;
	private final int maxPly;
	private final Set<AbstractGameNode> visited = new HashSet<AbstractGameNode>();
	/**
	 * For each node on the way from the start to the current one, the index of its next move to
	 * try.
	 */
	private final List<Integer> nextMoveIndexes = new ArrayList<Integer>();
	/**
	 * The node found by a look-ahead in hasNext and not yet handed out by next; null when none is
	 * waiting, so hasNext called twice in a row does not skip a node.
	 */
	private AbstractGameNode pending;
	private boolean started = false;

	/**
	 * @param maxPly
	 *            the deepest half move (counted from the start) whose node is visited, -1 for all
	 */
	GameIterator(final IGame game, final int maxPly)
	{
		this.game = game;
		this.maxPly = maxPly;
	}

	public boolean hasNext()
	{
		if (pending == null)
		{
			pending = advance();
		}
		return pending != null;
	}

	public AbstractGameNode next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException();
		}
		final AbstractGameNode node = pending;
		pending = null;
		return node;
	}

	private AbstractGameNode advance()
	{
		if (!started)
		{
			started = true;
			if (game.canGoBack())
			{
				game.goBackToStartPosition();
			}
			return enter();
		}
		while (!nextMoveIndexes.isEmpty())
		{
			final int top = nextMoveIndexes.size() - 1;
			final int i = nextMoveIndexes.get(top);
			// top is also the ply of the current node. With maxPly 2, moves are tried only from
			// nodes at ply 0 and 1, so the deepest node visited is at ply 2.
			if (i < game.getMoveCount() && (maxPly < 0 || top < maxPly))
			{
				// The index is raised before the game moves, so when this level is resumed the
				// following move is tried, whether or not this one is entered.
				nextMoveIndexes.set(top, i + 1);
				game.goForwardMove(i);
				if (!visited.contains(game.getGameNode()))
				{
					return enter();
				}
				// A node reached before is skipped, and the game steps back so that it stands
				// again on the node of the top entry.
				game.goBackOneMove();
			}
			else
			{
				nextMoveIndexes.remove(top);
				// Entry 0 is the start node and has no move to go back over, so the game ends the
				// walk on the start position.
				if (top > 0)
				{
					game.goBackOneMove();
				}
			}
		}
		return null;
	}

	private AbstractGameNode enter()
	{
		final AbstractGameNode node = game.getGameNode();
		visited.add(node);
		nextMoveIndexes.add(0);
		return node;
	}
}

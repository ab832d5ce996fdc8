package net.sourceforge.solnoria.plugin.positiondatabase_in_memory;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.domain.IMove;

/**
<p>
This is a data structure to hold details of the history of a position
in a chess game.  An instance of this class holds a series of hash codes
obtained by hashing a chess position, together with a series of indices
and the move belonging to each record.
</p>
 */
final class PositionHistory
{
	/**
	 * The three lists are parallel: entry i of each belongs to the same record, so every mutation
	 * must touch all three together.
	 */
	private final List<Integer> hashes;
	private final List<Integer> indices;
	private final List<IMove> moves;
	
	PositionHistory()
	{
		this.hashes = new ArrayList<Integer>();
		this.indices = new ArrayList<Integer>();
		this.moves = new ArrayList<IMove>();
	}
	
	int getSize()
	{
		return this.hashes.size();
	}
	
	void removeLast()
	{
		// Throws IndexOutOfBoundsException when the history is empty; callers must check getSize
		// first.
		this.hashes.remove(this.hashes.size() - 1);
		this.indices.remove(this.indices.size() - 1);
		this.moves.remove(this.moves.size() - 1);
	}
	
	void add(int hash, int index, IMove move)
	{
		this.hashes.add(hash);
		this.indices.add(index);
		this.moves.add(move);
	}
	
	int getKeyIdx()
	{
		return this.hashes.get(this.hashes.size() - 1);
	}
	
	int getValueIdx()
	{
		return this.indices.get(this.indices.size() - 1);
	}
	
	final IMove getLatestMove()
	{
		// Indexes by the size of indices, which equals the size of moves while the lists stay
		// parallel.
		return this.moves.get(this.indices.size() - 1);
	}
	
	/** Moves all records of another history into this one, latest first,
	 * leaving the other history empty.
	 * @param ph the history to take the records from
	 */
	void add(PositionHistory ph)
	{
		int count = ph.getSize();
		// The count is read once because removeLast shrinks the other history on each pass, so its
		// order ends up reversed here.
		for(int i = 0;i < count;i++)
		{
			add(ph.getKeyIdx(),ph.getValueIdx(),ph.getLatestMove());
			ph.removeLast();
		}
	}
	
	void clear()
	{
		this.hashes.clear();
		this.indices.clear();
		this.moves.clear();
	}
}

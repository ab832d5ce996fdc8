package net.sourceforge.solnoria.plugin.api;

import java.util.Collection;

import net.sourceforge.solnoria.domain.IPosition;

/**
 * An index, kept outside a game database, of the positions its games reach, so that a search by
 * position need only replay the games the index names.
 */
public interface IPositionSearchIndexer {
	/**
	 * @param updated
	 *            true if the index matches the games of the database; false when the games
	 *            change, and then also for the later sessions, until the index is created again
	 */
	void setUpdated(boolean updated);

	/**
	 * Only an updated index may narrow a search. Otherwise the SQLite executor replays every
	 * candidate game.
	 */
	boolean isUpdated();

	/**
	 * @return the indexes (from 0) of the games that may reach the position; games not named do
	 *         not reach it
	 */
	Collection<Integer> getCandidateGameIndexes(IPosition position);
}

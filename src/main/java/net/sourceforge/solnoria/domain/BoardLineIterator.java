package net.sourceforge.solnoria.domain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A line is a series of squares linked by a Direction, see {@link Direction}. A line on a board starts at a square and ends when the border of the board
 * prevents it from being extended. This Iterator does not iterate over the initial square of the line, but rather over the squares added to the initial
 * line.
 * 
 * See also {@link KnightMoveIterator} and {@link KingMoveIterator}
 */
public final class BoardLineIterator implements Iterator<ISquare> {
	/**
	 * Counts constructed iterators, which equals the number of distinct square and direction pairs
	 * stored in the cache.
	 */
	static int instanceCount = 0;

	/**
	 * One shared iterator per start square and direction, keyed first by square, then by
	 * direction.
	 */
	static final Map<ISquare, Map<Direction, BoardLineIterator>> cache = new HashMap<ISquare, Map<Direction, BoardLineIterator>>();

	public static BoardLineIterator getIt(final ISquare sqr, final Direction drc) {
		if (cache.containsKey(sqr) && cache.get(sqr).containsKey(drc)) {
			final BoardLineIterator blit = cache.get(sqr).get(drc);
			// A reused iterator is rewound to its start square. Anyone still walking this same
			// line loses their position, so finish one walk before requesting the same square and
			// direction again.
			blit.next = sqr;
			return blit;
		} else {
			final BoardLineIterator blit = new BoardLineIterator(sqr, drc);

			if (!cache.containsKey(sqr)) {
				cache.put(sqr, new HashMap<Direction, BoardLineIterator>());
			}
			cache.get(sqr).put(drc, blit);
			return blit;
		}
	}

	private final ISquare startSquare;

	private final Direction direction;

	private ISquare next;

	private BoardLineIterator(final ISquare _startSquare, final Direction _direction) {
		startSquare = _startSquare;
		direction = _direction;
		next = startSquare;
		instanceCount++;
	}

	/**
	 * True while the current square is not on the border in this direction; diagonals need both
	 * edges clear.
	 */
	@Override
	public boolean hasNext() {
		switch (direction) {
		case North:
			return !next.isOnLastRank();
		case South:
			return !next.isOnFirstRank();
		case East:
			return !next.isOnHFile();
		case West:
			return !next.isOnAFile();
		case NorthEast:
			return !next.isOnLastRank() && !next.isOnHFile();
		case NorthWest:
			return !next.isOnLastRank() && !next.isOnAFile();
		case SouthEast:
			return !next.isOnFirstRank() && !next.isOnHFile();
		case SouthWest:
			return !next.isOnFirstRank() && !next.isOnAFile();
		default:
			throw new Error("Program logic is failing");
		}
	}

	/**
	 * Steps one square and returns it, so the start square itself is never returned. From e4 going
	 * North, for example, it yields e5, e6, e7 and e8.
	 */
	@Override
	public ISquare next() {
		switch (direction) {
		case North:
			next = next.rankAboveMe();
			break;
		case South:
			next = next.rankBelowMe();
			break;
		case East:
			next = next.fileToMyRight();
			break;
		case West:
			next = next.fileToMyLeft();
			break;
		case NorthEast:
			next = next.diagonallyRightAboveMe();
			break;
		case NorthWest:
			next = next.diagonallyLeftAboveMe();
			break;
		case SouthEast:
			next = next.diagonallyRightBelowMe();
			break;
		case SouthWest:
			next = next.diagonallyLeftBelowMe();
			break;
		default:
			throw new Error("Program logic is failing");
		}
		return next;
	}

	@Override
	public void remove() {
		throw new Error("Program logic is failing");
	}
}

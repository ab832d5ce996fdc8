/*
 * Yields the squares one king step away from a given square. It goes through Direction.values in
 * order and skips any direction that the board edge blocks. hasNext finds the next square, stores
 * it and advances the index, while next only returns the stored square. hasNext must therefore be
 * called exactly once before each next.
 */
package net.sourceforge.solnoria.domain;

import java.util.Iterator;

final class KingMoveIterator implements Iterator<ISquare> {

	private final ISquare sqr;

	private ISquare next;

	private int directionIdx;

	public KingMoveIterator(final ISquare _sqr) {
		sqr = _sqr;

		directionIdx = 0;
	}

	@Override
	public boolean hasNext() {
		boolean foundNext = false;

		// Directions that would leave the board are passed over here; from a corner on both the A
		// file and the first rank, only North, East and NorthEast succeed, giving three squares.
		while (!foundNext && directionIdx < Direction.values.length) {
			switch (Direction.values[directionIdx]) {
			case East:
				foundNext = !sqr.isOnHFile();
				break;
			case North:
				foundNext = !sqr.isOnLastRank();
				break;
			case NorthEast:
				foundNext = !sqr.isOnHFile() && !sqr.isOnLastRank();
				break;
			case NorthWest:
				foundNext = !sqr.isOnAFile() && !sqr.isOnLastRank();
				break;
			case South:
				foundNext = !sqr.isOnFirstRank();
				break;
			case SouthEast:
				foundNext = !sqr.isOnFirstRank() && !sqr.isOnHFile();
				break;
			case SouthWest:
				foundNext = !sqr.isOnFirstRank() && !sqr.isOnAFile();
				break;
			case West:
				foundNext = !sqr.isOnAFile();
				break;
			default:
				throw new Error("Program logic is failing");
			}

			directionIdx++;
		}

		if (foundNext) {
			// The index was already moved past the matching direction, hence the minus one.
			next = computeSqr(Direction.values[directionIdx - 1]);
		}

		return foundNext;
	}

	private ISquare computeSqr(final Direction drc) {
		switch (drc) {
		case East:
			return sqr.fileToMyRight();
		case North:
			return sqr.rankAboveMe();
		case NorthEast:
			return sqr.diagonallyRightAboveMe();
		case NorthWest:
			return sqr.diagonallyLeftAboveMe();
		case South:
			return sqr.rankBelowMe();
		case SouthEast:
			return sqr.diagonallyRightBelowMe();
		case SouthWest:
			return sqr.diagonallyLeftBelowMe();
		case West:
			return sqr.fileToMyLeft();
		default:
			throw new Error("Program logic is failing");
		}
	}

	@Override
	public ISquare next() {
		return next;
	}

	@Override
	public void remove() {
		throw new Error("Program logic is failing");
	}
}

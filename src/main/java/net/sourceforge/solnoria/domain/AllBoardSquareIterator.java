package net.sourceforge.solnoria.domain;

import java.util.Iterator;

/**
 * Walks all 64 squares in the order of a FEN's piece placement: a8 to h8, then a7 to h7, down to
 * a1 to h1.
 */
final class AllBoardSquareIterator implements Iterator<ISquare> {

	private int rank = 7;
	private int file = 0;

	@Override
	public boolean hasNext() {
		return rank >= 0;
	}

	@Override
	public ISquare next() {
		final ISquare res = Square.get(RankValue.get((byte) rank), FileValue.get(file));
		// After the h-file the walk goes to the a-file of the rank below; after h1 the rank is -1
		// and hasNext() becomes false.
		if (++file > 7) {
			file = 0;
			rank--;
		}
		return res;
	}
}

/*
 * Yields the diagonal squares a pawn on sqr of the given side could capture onto: upward for
 * white, downward for black. hasNext() computes the square, stores it in next and advances
 * nextIndex, while next() only returns it. Callers must therefore call hasNext() exactly once
 * before each next().
 */
package net.sourceforge.solnoria.domain;

import java.util.Iterator;

final class PawnCaptureIterator implements Iterator<ISquare> {

	private final ISquare sqr;
	private final Side side;
	private ISquare next;
	private int nextIndex;

	PawnCaptureIterator(ISquare sqr, Side side) {
		this.sqr = sqr;
		this.side = side;
		nextIndex = 0;
	}

	public boolean hasNext() {
		// A rook-file pawn has a single capture square, so only nextIndex 0 yields one: rightward
		// on file a, leftward on the other rook file.
		if (FileValue.isRookFile(sqr.file())) {

			if (nextIndex > 0 ) {
				return false;
			}

			if(sqr.file() == FileValue.a) {
				if(side == Side.w) {
					next = sqr.diagonallyRightAboveMe();
				}else {
					next = sqr.diagonallyRightBelowMe();
				}
			}else {
				if(side == Side.w) {
					next = sqr.diagonallyLeftAboveMe();
				}else {
					next = sqr.diagonallyLeftBelowMe();
				}
			}
			
			nextIndex++;
			return true;
		}

		// Other files yield the left diagonal at index 0 and the right one at index 1, then stop.
		if (nextIndex > 1) {
			return false;
		}
		
		if(side == Side.w) {
			if (nextIndex == 0) {
				next = sqr.diagonallyLeftAboveMe();
			} else {
				next = sqr.diagonallyRightAboveMe();
			}
		} else {
			if (nextIndex == 0) {
				next = sqr.diagonallyLeftBelowMe();
			} else {
				next = sqr.diagonallyRightBelowMe();
			}
		}
		nextIndex++;
		return true;
	}

	public ISquare next() {
		return next;
	}

	public void remove() {
		throw new Error("Program logic is failing");
	}
}

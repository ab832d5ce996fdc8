/*
 * Iterates over the Piece constants of one side in declaration order, e.g. K, Q, R, B, N, P for
 * white. idx always points at the piece the next call returns, and next() then searches forward
 * for another piece of that side.
 */
package net.sourceforge.solnoria.domain;

import java.util.Iterator;

public class PieceIterator implements Iterator<Piece> {

	private boolean hasNext;
	private Side side;
	private int idx;
	
	public PieceIterator(Side s) {
		this.side = s;
			// find the first current:
		idx = 0;
		Piece p = Piece.values()[idx];
		while(!p.isSide(side) && idx < Piece.values().length - 1) {
			idx++;
			p = Piece.values()[idx];
		}
		hasNext = true;
	}
	@Override
	public boolean hasNext() {
		return hasNext;
	}

	@Override
	public Piece next() {
		hasNext = false;
		// find next
		int resIdx = idx;
		if(idx < Piece.values().length - 1 ) {
			idx++;
			// look for a valid piece:
			Piece p = Piece.values()[idx];
			while(!p.isSide(side) && idx < Piece.values().length - 1) {
				idx++;
				p = Piece.values()[idx];
			}
			// The search can stop on the last constant without a match, so it is checked again.
			if(p.isSide(side)) {
				// a further piece of this side exists
				hasNext = true;
			}
		}
		return Piece.values()[resIdx];
	}

	@Override
	public void remove() {
		throw new Error("Program logic is failing");
	}

}

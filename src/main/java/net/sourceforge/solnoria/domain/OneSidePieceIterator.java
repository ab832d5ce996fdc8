/*
 * Yields the squares on the given board that hold a piece of the given side, in the order
 * AllBoardSquareIterator visits them. It scans one step ahead: the constructor and each next()
 * advance the shared square iterator to the next such square, so the board is read lazily during
 * iteration.
 */
package net.sourceforge.solnoria.domain;

import java.util.Iterator;

public class OneSidePieceIterator implements Iterator<ISquare> {

	private AllBoardSquareIterator abiter;
	private ISquare current;
	private boolean hasNext;
	private Board board;
	private Side side;
	
	public OneSidePieceIterator(Side s, Board brd) {
		this.side = s;
		this.board = brd;
		// find the first current:
		abiter = new AllBoardSquareIterator();
		hasNext = false;
		while(abiter.hasNext() && !hasNext) {
			current = abiter.next();
			if(!board.isSquareEmpty(current)) {
				Piece p = board.getPieceAt(current);
				if(p.isSide(side)) {
					hasNext = true;
				}				
			}
		}
	}
	@Override
	public boolean hasNext() {
		return hasNext;
	}

	@Override
	public ISquare next() {
		// Captured before the scan below overwrites current.
		ISquare res = Square.get(current.rank(), current.file());
		// seeking for next occurrence
		hasNext = false;
		while(abiter.hasNext() && !hasNext) {
			current = abiter.next();
			if(!board.isSquareEmpty(current)) {
				Piece p = board.getPieceAt(current);
				if(p.isSide(side)) {
					hasNext = true;
				}				
			}
		}
		return res;
	}

	@Override
	public void remove() {
		// no implementation needed 
		
	}

}

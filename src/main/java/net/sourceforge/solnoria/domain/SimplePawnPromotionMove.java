/*
 * Holds a from square, a to square and the piece a pawn is promoted to, in final fields; the
 * constructor checks nothing, so nulls are kept as given.
 */
package net.sourceforge.solnoria.domain;

public class SimplePawnPromotionMove
implements
ISimpleMove {

	private final ISquare from;
	private final ISquare to;
	private final Piece promotionPiece;

	public SimplePawnPromotionMove(
			ISquare from,
			ISquare to,
			Piece promotionPiece
	) {
		this.from = from;
		this.to = to;
		this.promotionPiece = promotionPiece;
	}

	@Override
	public ISquare getFromSquare() {
		return from;
	}

	@Override
	public ISquare getToSquare() {
		return to;
	}
	
	public Piece getPromotionPiece(){
		return promotionPiece;
	}

}

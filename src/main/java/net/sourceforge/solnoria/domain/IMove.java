package net.sourceforge.solnoria.domain;

/**
 * A chess move, with additional information if the move is a capture, a
 * promotion, a castling or gives check.
 */
public interface IMove extends ISimpleMove {
	/** If the move is a capture */
	boolean isCapture();

	/** If the move is a promotion, the piece the pawn promotes to. */
	Piece getPromotionPiece();

	/** Piece of the moving side that makes this move. */
	Piece getMovingPiece();

	/**
	 * Returns the same kind of square that FEN holds in its en passant field.
	 */
	ISquare getEnPassantTargetSquare();

	/**
	 * Whether the move gives check, as described for this interface.
	 */
	boolean isCheck();

	/** If the move is a O-O castling */
	boolean isShortCastling();

	/** If the move is a O-O-O castling */
	boolean isLongCastling();

	/** If this is a castle move, gives rook's position once the castle is done */
	ISquare getRookSquareAfterCastling();

	/** If this is a castle move, gives rook's position before the castle move */
	ISquare getRookSquareBeforeCastling();

	/** If a pawn move captures another pawn en passant. */
	boolean isEnpassantCapture();

}

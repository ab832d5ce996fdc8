/*
 * Enumerates categories of moves, separating pawn, king, castling and knight cases.
 */
package net.sourceforge.solnoria.domain;

enum MoveType {
	EnPassant, PromotionWithoutCapture, PromotionWithCapture, 
	NormalPawnMove, PawnsDoubleStep, NormalPawnCapture, KingMove, KingCapture, 
	ShortCastling, LongCastling, KnightMove, QRBMove
}

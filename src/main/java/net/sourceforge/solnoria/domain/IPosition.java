/*
 * Contract for a chess position covering board contents, side to move, castling rights, en passant
 * square and the two move counters. These match the FEN fields and can be read back as a FEN
 * through getFEN. It also answers move queries, from listing legal moves to parsing and completing
 * SAN text, and reports king squares and piece counts.
 */
package net.sourceforge.solnoria.domain;

import java.util.List;
import java.util.Set;

import net.sourceforge.solnoria.common.PositionLegalityStatus;
import net.sourceforge.solnoria.plugin.api.StartPawn;

public interface IPosition {
	void setMode(PositionMode mode);

	PositionMode getMode();

	PositionLegalityStatus getLegalityStatus();

	/**
	 * Returns a new position with the move played; this position is left as it is.
	 */
	IPosition updateWith(final IMove move);

	List<IMove> getLegalMoves();

	List<String> getLegalMovesAsStrings();

	boolean isLegalMove(String moveSAN);

	boolean isCheckSituation();

	boolean isPrefixOfLegalMove(String str);

	boolean isSuffixOfLegalMove(String str);

	List<String> completeMove(final String moveStart);

	IMove parseMoveSAN(final String moveSAN);

	IMove parseMovePgnImport(final String moveSAN, final boolean checkIfMoveIsCheck);

	Board getBoard();

	Piece getPieceAt(ISquare sqr);

	void setPieceAt(Piece piece, ISquare sqr);

	boolean isSquareEmpty(ISquare sqr);

	FEN getFEN();

	String getSAN(final IMove move);

	void setSideToMove(final Side sideToMove);

	Side getSideToMove();

	boolean isbCanCastleKingside();

	boolean isbCanCastleQueenside();

	boolean iswCanCastleKingside();

	boolean iswCanCastleQueenside();

	ISquare getEnPassantTargetSquare();

	long getFullMoveNumber();

	long getHalfMoveClock();

	/**
	 * These setters match the castling, en passant and counter getters one for one, so a position
	 * can be rebuilt field by field from a FEN.
	 */
	void setbCanCastleKingside(final boolean newbCanCastleKingside);

	void setbCanCastleQueenside(final boolean newbCanCastleQueenside);

	void setwCanCastleKingside(final boolean newwCanCastleKingside);

	void setwCanCastleQueenside(final boolean newwCanCastleQueenside);

	void setEnPassantTargetSquare(final ISquare newEnPassantTargetSquare);

	void setFullMoveNumber(final long newFullMoveNumber);

	void setHalfMoveClock(final long newHalfMoveClock);

	int getHalfMoveDepth();

	ISquare getKingSquare(Side side);

	@Deprecated
	String[] asciiBoard(Side side);

	void clearBoard();

	ISquare getwKingSquare();

	ISquare getbKingSquare();

	int hashCodeCollisionFree();

	void setHashCode(int h);

	void setKingPosition(Side side, ISquare s);

	public int getWhiteManCount();

	public int getBlackManCount();

	public int getWhitePawnCount();

	public int getBlackPawnCount();

	public int getWhiteKingCount();

	public int getBlackKingCount();

	int getPawnsThatLeftHomeCount();

	Set<StartPawn> getPawnsThatLeftHome();

	void clearSquare(final ISquare sqr);

	IMove getMove(final ISquare from, final ISquare to);
}

/*
 * Holds an editable position in which pieces are placed and removed freely, with no move
 * validation. Counters of men, pawns and kings per side follow every placement and removal, and
 * the stored king squares follow king edits. getLegalityStatus checks the result on demand: piece
 * counts, castling rights against the pieces on their home squares, and whether the side not to
 * move is in check. Every move-related operation throws Error.
 */
package net.sourceforge.solnoria.domain;

import java.util.List;

import net.sourceforge.solnoria.common.PositionLegalityStatus;

/**
 * Mode of game where arbitrary placement of
 * pieces are allowed. No move validation. Can be used to display non-chess
 * positions.
 */

public final class PositionSetup extends AbstractPosition
{
	/**
	 * King counters may be 0 or above 1 in this mode. Both constructors set them to 1 without
	 * counting, so they match the board only if the source held exactly one king per side.
	 */
	private int nWhiteKings ;
	private int nBlackKings ;
	/**
	 * Used only by getLegalityStatus to test whether the side not to move is in check.
	 */
	private final CheckChecker itsCheckChecker ;


	/**
	 * Copies state from pos the same way the playing-mode copy constructor does, then sets both
	 * king counts to 1 and creates its own check checker.
	 */
	protected PositionSetup(AbstractPosition pos)
	{
		setSideToMove( pos.getSideToMove() );

		setBoard( pos.copyTheBoard() );

		setEnPassantTargetSquare( pos.getEnPassantTargetSquare() );

		setLegalMovesCache(null);

		setFullMoveNumber( pos.getFullMoveNumber() );

		setHalfMoveClock( pos.getHalfMoveClock() );

		setbCanCastleKingside( pos.isbCanCastleKingside() );

		setbCanCastleQueenside( pos.isbCanCastleQueenside() );

		setwCanCastleKingside( pos.iswCanCastleKingside() );

		setwCanCastleQueenside( pos.iswCanCastleQueenside() );

		setwKingSquare( pos.getwKingSquare() );

		setbKingSquare( pos.getbKingSquare() );

		setCtx( pos.getCtx() );

		nWhiteMen = pos.nWhiteMen ;
		nBlackMen = pos.nBlackMen ;
		nWhitePawns = pos.nWhitePawns ;
		nBlackPawns = pos.nBlackPawns ;
		nPawnsThatLeftHome = pos.nPawnsThatLeftHome ;

		nWhiteKings = 1 ;
		nBlackKings = 1 ;

		itsCheckChecker = new CheckChecker() ;
	}



	protected PositionSetup()
	{
		// Construct a "standard" Position
		setBoard( new Board() );
		getBoard().setupStartPosition();

		setSideToMove( Side.w);

		setEnPassantTargetSquare( null );

		setFullMoveNumber( 1 );

		setHalfMoveClock( 0 );

		setbCanCastleKingside( true );

		setbCanCastleQueenside( true );

		setwCanCastleKingside( true );

		setwCanCastleQueenside( true );

		setLegalMovesCache(null);

		setwKingSquare(Square.E1 );

		setbKingSquare(Square.E8 );

		nWhiteMen = 16 ;
		nBlackMen = 16 ;

		nWhitePawns = 8 ;
		nBlackPawns = 8 ;

		nPawnsThatLeftHome = 0 ;

		nWhiteKings = 1 ;
		nBlackKings = 1 ;

		itsCheckChecker = new CheckChecker() ;
	}


	@Override 
	public IMove parseMovePGN(String movePGN)
	{
		throw new Error("Program logic is failing");
	}


	@Override 
	public boolean isLegalMove(String pgnMove)
	{
		throw new Error("Program logic is failing");
	}


	@Override
	public boolean isPrefixOfLegalMove(final String moveInput)
	{
		throw new Error("Program logic is failing");
	}


	@Override
	public boolean isSuffixOfLegalMove(final String moveInput)
	{
		throw new Error("Program logic is failing");
	}


	/**
	 * Any Side value other than w or b throws.
	 */
	private void setKingSquare(Side s, ISquare sqr)
	{
		switch (s) {
		case w:
			setwKingSquare(sqr) ;
			break ;
		case b:
			setbKingSquare(sqr) ;
			break ;
		default:
			throw new Error("Program logic is failing");
		}
	}


	/**
	 * An occupied square is cleared first so the replaced piece's counters drop before the new
	 * piece's rise. For example, putting a white knight on a white pawn's square leaves nWhiteMen
	 * unchanged and lowers nWhitePawns by one. A newly placed king becomes the stored king square,
	 * and its count rises, so a second white king makes the count 2.
	 */
	@Override 
	public void setPieceAt(Piece pcs, ISquare sqr)
	{
		assert pcs != null ;
		assert sqr != null ;
		if (!getBoard().isSquareEmpty(sqr)) clearSquare(sqr) ;

		getBoard().setPieceAt(pcs,sqr) ;

		if (pcs .isWhiteMan()) {
			nWhiteMen++ ;
			if (pcs .isPawn() ) nWhitePawns++ ;
		} else {
			nBlackMen++ ;
			if (pcs.isPawn()) nBlackPawns++ ;
		}
		if(pcs.equals(Piece.K)) 
		{
			setKingSquare(Side.w, sqr);
			nWhiteKings++;
		}
		if (pcs.equals(Piece.k))
		{
			setKingSquare(Side.b, sqr);
			nBlackKings++ ;
		}

	}


	@Override
	void clearBoard()
	{
		// All counters return to zero to match the empty board.
		getBoard().setEmpty() ;
		nWhiteMen = 0 ;
		nBlackMen = 0 ;
		nWhitePawns = 0 ;
		nBlackPawns = 0 ;
		nPawnsThatLeftHome = 0 ;
		nWhiteKings = 0 ;
		nBlackKings = 0 ;
	}


	@Override
	public List<IMove> getLegalMoves()
	{
		throw new Error("Program logic is failing");
	}


	@Override
	public List<String> getLegalMovesAsStrings()
	{
		throw new Error("Program logic is failing");
	}


	@Override
	void makeMove(final IMove m) 
	{
		throw new Error("Program logic is failing");
	}


	@Override
	IPosition updateWith(final IMove mv)
	{
		throw new Error("Program logic is failing");
	}


	@Override 
	void updateMeWith(final IMove m)
	{
		throw new Error("Program logic is failing");
	}

	@Override
	public IMove parseMovePgnImport(final String SAN, final boolean checkIfMoveIsCheck)
	{
		throw new Error("Program logic is failing");
	}

	@Override 
	PositionMode getMode()
	{
		return PositionMode.Setup; 
	}

	@Override
	PositionLegalityStatus getLegalityStatus()
	{
		// Checks run in a fixed order and the first failure is returned. Two white kings plus nine
		// black pawns report too many white kings.
		if( getWhiteKingCount() > 1) return PositionLegalityStatus.ILLEGAL_TOO_MANY_WHITE_KINGS;
		if( getWhiteKingCount() < 1) return PositionLegalityStatus.ILLEGAL_TOO_FEW_WHITE_KINGS;
		if( getBlackKingCount() > 1) return PositionLegalityStatus.ILLEGAL_TOO_MANY_BLACK_KINGS;
		if( getBlackKingCount() < 1) return PositionLegalityStatus.ILLEGAL_TOO_FEW_BLACK_KINGS;
		if( getWhitePawnCount() > 8) return PositionLegalityStatus.ILLEGAL_TOO_MANY_WHITE_PAWNS;
		if( getBlackPawnCount() > 8) return PositionLegalityStatus.ILLEGAL_TOO_MANY_BLACK_PAWNS;
		if( getWhiteManCount() > 16) return PositionLegalityStatus.ILLEGAL_TOO_MANY_WHITE_PIECES;
		if( getBlackManCount() > 16) return PositionLegalityStatus.ILLEGAL_TOO_MANY_BLACK_PIECES;
		// Each castling right requires its king and the matching rook on their home squares.
		if( iswCanCastleKingside()) 
		{
			if( !Piece.K.equals(getPieceAt(Square.E1)) || !Piece.R.equals(getPieceAt(Square.H1))) return PositionLegalityStatus.ILLEGAL_IMPOSSIBLE_CASTLING_RIGHTS;
		}
		if( isbCanCastleKingside()) 
		{
			if( !Piece.k.equals(getPieceAt(Square.E8)) || !Piece.r.equals(getPieceAt(Square.H8))) return PositionLegalityStatus.ILLEGAL_IMPOSSIBLE_CASTLING_RIGHTS;			
		}
		if( iswCanCastleQueenside())
		{
			if( !Piece.K.equals(getPieceAt(Square.E1)) || !Piece.R.equals(getPieceAt(Square.A1))) return PositionLegalityStatus.ILLEGAL_IMPOSSIBLE_CASTLING_RIGHTS;			
		}
		if( isbCanCastleQueenside())
		{
			if( !Piece.k.equals(getPieceAt(Square.E8)) || !Piece.r.equals(getPieceAt(Square.A8))) return PositionLegalityStatus.ILLEGAL_IMPOSSIBLE_CASTLING_RIGHTS;			
		}
		// The side that just moved must not be in check: with white to move, black's king is
		// tested.
		if( Side.w.equals(getSideToMove()))
		{
			boolean isBlackInCheck = itsCheckChecker.isKingInCheck(getBoard(), Side.b, getbKingSquare(), Direction.values, true); 
			if( isBlackInCheck) return PositionLegalityStatus.ILLEGAL_KING_IS_IN_CHECK;
		}
		else
		{
			boolean isWhiteInCheck = itsCheckChecker.isKingInCheck(getBoard(), Side.w, getwKingSquare(), Direction.values, true);
			if( isWhiteInCheck) return PositionLegalityStatus.ILLEGAL_KING_IS_IN_CHECK;
		}


		return PositionLegalityStatus.LEGAL;
	}


	@Override
	int getWhiteKingCount()
	{
		return nWhiteKings;
	}


	@Override 
	int getBlackKingCount()
	{
		return nBlackKings;
	}


	@Override
	void clearSquare(final ISquare sqr)
	{
		// Clearing an empty square changes nothing. Otherwise the men count drops for any piece,
		// and the pawn or king count drops as well.
		if( getBoard().isSquareEmpty(sqr)) return;
		Piece pcs = getBoard().getPieceAt(sqr);
		if( pcs.isWhiteMan())
		{
			nWhiteMen--;
			if( pcs.isPawn()) nWhitePawns--;
			else if( pcs.isKing()) nWhiteKings--;
		}
		else
		{
			nBlackMen--;
			if( pcs.isPawn()) nBlackPawns--;
			else if ( pcs.isKing()) nBlackKings--;
		}
		getBoard().clearSquare(sqr); 
		// A removed king hands the stored king square to a king of its colour still on the board.
		if( pcs.isKing())
		{
			// If several kings of that colour remain, the last one in iteration order is stored.
			// If none remain, the stored square is left unchanged.
			AllBoardSquareIterator iter = new AllBoardSquareIterator();
			while( iter.hasNext())
			{
				ISquare s = iter.next();
				if( pcs.equals(getBoard().getPieceAt(s))) setKingSquare(pcs.getSide(), s);
			}
		}
	}


	@Override
	public IMove getMove(final ISquare fromSqr, final ISquare toSqr)
	{
		throw new Error("Program logic is failing");
	}


}

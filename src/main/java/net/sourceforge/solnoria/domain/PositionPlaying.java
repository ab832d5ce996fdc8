/*
 * Holds a chess position in playing mode. It builds the legal move list from per-piece legal move
 * iterators, caches it, and applies moves by updating castling rights, the en passant target, both
 * clocks, king squares and the man and pawn counters before it changes the board. Move text is
 * matched by rendering candidate moves to SAN with SANHelper and comparing strings. updateWith
 * works on a copy wrapped in a new Position, while updateMeWith changes this object. Board-editing
 * operations throw Error, because pieces can only change through moves here.
 */
package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.common.PositionLegalityStatus;

final class PositionPlaying extends AbstractPosition 
{
    /**
     * Candidate moves for the SAN string currently being imported. getLegalMovesPgnImport clears
     * and refills it on every parseMovePgnImport call, so its contents are valid only for the most
     * recent import.
     */
    private List<IMove> legalMovesPgnImport	= new ArrayList<IMove>();

    /**
     * Copies every state field from pos, including the man, pawn and home-pawn counters, which are
     * read directly as fields. The legal-move cache is reset to null so moves are regenerated for
     * this object. The context is taken from pos; updateWith replaces it with a new Position
     * afterwards.
     */
    protected PositionPlaying(AbstractPosition pos)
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
    }

    /**
     * Sets up the standard start: white to move, all four castling rights, no en passant target,
     * kings on E1 and E8, and counters of 16 men and 8 pawns per side with no pawn moved from
     * home.
     */
    protected PositionPlaying()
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
    }

    @Override
    public List<String> getLegalMovesAsStrings()
    {
        // Each move is rendered with the whole legal list passed along, so its SAN is computed
        // relative to the other legal moves.
        List<String> res = new ArrayList<String>();
        List<IMove> mvs = getLegalMoves();
        for (int i = 0; i < mvs.size(); i++)
            res.add(SANHelper.INSTANCE.getSAN(mvs.get(i), mvs));
        return res;
    }

    @Override
    public List<IMove> getLegalMoves()
    {
        // Returns the cached list itself, so every caller shares one list until makeMove clears
        // the cache.
        if (getLegalMovesCache() != null)
            return getLegalMovesCache();
        ArrayList<IMove> res = new ArrayList<IMove>( );
        ISquare pieceSqr;
        // Visits each square holding a piece of the side to move and collects all moves that the
        // factory's iterator yields for that square.
        OneSidePieceIterator pieceIter = new OneSidePieceIterator(this.getSideToMove(), getBoard());
        ILegalMovesIterator miter;
        while (pieceIter.hasNext())
        {
            pieceSqr = pieceIter.next();
            miter = LegalMovesIteratorFactory.getIterator(getCtx(), pieceSqr);
            while (miter.hasNext())
                res.add(miter.next());
        }
        // The list stays cached until makeMove or a constructor sets the cache back to null.
        setLegalMovesCache(res);
        return res;
    }

    /**
     * Subroutine that updates the board, keeps information about castling
     * availability, en-passant availability etc.
     */
    @Override
    void makeMove(final IMove m)
    {
        // The side is read once before anything changes, because the side switch at the end would
        // otherwise alter the branches below.
        final Side sideToMove = getSideToMove();
        // The full move number advances after black's move, null moves included: after 1...e5 it
        // goes from 1 to 2.
        if (sideToMove == Side.b)
            setFullMoveNumber(getFullMoveNumber()+ 1 );

        if (m != null)
        {
            // A pawn moving off its starting rank is counted once, since a pawn can never return
            // to that rank.
            if (sideToMove == Side.w && m.getMovingPiece()== Piece.P )
            {
                if  (m.getFromSquare().rank() == RankValue.second) 
                    nPawnsThatLeftHome ++ ;
            } 
            else if (sideToMove == Side.b && m.getMovingPiece()== Piece.p )
            {
                if  (m.getFromSquare().rank() == RankValue.seventh) 
                    nPawnsThatLeftHome ++ ;
            } 

            // The board is still in its pre-move state here, so the piece on the target square is
            // the captured one. En passant is tested first because the pawn it takes is not on the
            // target square.
            if (m.isCapture())
            {
                if (sideToMove == Side.w)
                {
                    nBlackMen -- ;
                    if (m.isEnpassantCapture() || getBoard().getPieceAt(m.getToSquare()).isPawn())
                        nBlackPawns -- ;
                } 
                else
                {
                    nWhiteMen -- ;
                    if (m.isEnpassantCapture() || getBoard().getPieceAt(m.getToSquare()).isPawn())
                        nWhitePawns -- ;
                }
            }

            // A promotion removes a pawn of the promoting colour but no man, since the pawn turns
            // into the new piece.
            Piece promo = m.getPromotionPiece();
            if (promo != null)
            {
                if (promo.isWhiteMan())
                    nWhitePawns -- ;
                else
                    nBlackPawns -- ;
            }

            // Each real move replaces the en passant target with the value the move reports.
            setEnPassantTargetSquare(m.getEnPassantTargetSquare());

            // A king move ends both castling rights of its side and records the new king square. A
            // rook move ends only the right of the corner it leaves.
            switch (m.getMovingPiece())
            {
            case K :
                setwCanCastleKingside(false);
                setwCanCastleQueenside(false);
                setwKingSquare(m.getToSquare());
                break;
            case k : 
                setbCanCastleKingside(false);
                setbCanCastleQueenside(false);
                setbKingSquare(m.getToSquare());
                break;
            case R : 
                if (iswCanCastleKingside())
                {
                    if (m.getFromSquare().equals(Square.H1 ))
                        setwCanCastleKingside( false );
                }
                if (iswCanCastleQueenside())
                    if (m.getFromSquare().equals( Square.A1 ))
                        setwCanCastleQueenside(false);
                break;
            case r : 
                if (isbCanCastleKingside())
                    if (m.getFromSquare().equals( Square.H8 ))
                        setbCanCastleKingside( false );
                if (isbCanCastleQueenside())
                    if (m.getFromSquare().equals( Square.A8 ))
                        setbCanCastleQueenside(false);
                break;
            default : 
                break;
            }
            // The move may have captured a rook on its home square,
            // so we have to check again
            if (m.getToSquare().equals( Square.H1 ))
                setwCanCastleKingside( false );
            if (m.getToSquare().equals( Square.A1 ))
                setwCanCastleQueenside(false);
            if (m.getToSquare().equals( Square.H8 ))
                setbCanCastleKingside( false );
            if (m.getToSquare().equals( Square.A8 ))
                setbCanCastleQueenside(false);

            // The half-move clock resets on a capture or a pawn move and otherwise grows by one:
            // from 7, Nf3 gives 8, then e4 gives 0.
            if (m.isCapture() || m.getMovingPiece().isPawn())
                setHalfMoveClock(0);
            else
                setHalfMoveClock(getHalfMoveClock()+ 1 );

            // The board is updated last because the capture and promotion bookkeeping above reads
            // the pre-move board.
            getBoard().update(m);
        } // ..if it wasn't a move, it was a null move, after which no en passant capture is open.
        else
        {
            // A null move still counts as a half move for the clock.
            setHalfMoveClock(getHalfMoveClock()+ 1 );
            setEnPassantTargetSquare(null);
        }

        // The side to move switches for both real and null moves.
        setSideToMove(getSideToMove().opposite());

        // The cached moves belong to the previous position, so they must be dropped.
        setLegalMovesCache(null);
    } //..makeMove



    @Override
    IPosition updateWith(final IMove m)
    {
    	// The copy takes the move while this position stays unchanged. It is then linked both ways
    	// with a new Playing-mode Position that serves as its context.
    	PositionPlaying p = new PositionPlaying(this);
    	p.makeMove(m);
    	Position ppr = new Position(PositionMode.Playing);
    	p.setCtx(ppr);
    	ppr.setPos(p);
    	return ppr;
    }

    @Override
    void updateMeWith(final IMove m)
    {
    	// Unlike updateWith, this changes this position itself and returns nothing.
    	makeMove(m);
    }

    
    /**
     * returns the move matching movePGN ( 0-0, e4, algebraic notation)
     */
    @Override
    IMove parseMovePGN(String movePGN)
    {
        // A trailing '#' is compared in its '+' form. Mate is then confirmed separately by
        // checking that the position after the move has no legal moves.
        boolean containsMateSymbol = false;
        if (movePGN.endsWith("#"))
        {
            movePGN = movePGN.replace('#', '+');
            containsMateSymbol = true;
        }

        // Repeated getLegalMoves calls below hit the cache after the first one.
        final int N = getLegalMoves().size();
        for (int i = 0; i < N; i++)
            if (SANHelper.INSTANCE.getSAN(getLegalMoves().get(i), getLegalMoves()).equals(movePGN))
            {
                if (containsMateSymbol)
                {
                    // Now an additional safety feature: if PGN reported this
                    // move as a
                    // mate-giving move, then our local opinion should agree. If
                    // not, there
                    // may be a mismatch in differing implementations, or
                    // defective PGN.
                    final IMove m = getLegalMoves().get(i);
                    // updateWith works on a copy, so this check leaves this position unchanged.
                    final IPosition p = updateWith(m);
                    if (p.getLegalMoves().size() == 0)
                        return m;
                    else
                        throw new Error("position didn't find " + movePGN + " to be legal, legal moves were"
                            + getLegalMoves());
                }
                else
                    return getLegalMoves().get(i);
            }
        // Reached when no legal move renders to the given text; callers get an Error, never null.
        throw new Error("position didn't find " + movePGN + " to be legal, legal moves were" + getLegalMoves());
    }

    @Override
    public boolean isPrefixOfLegalMove(final String moveInput)
    {
        // An empty input returns true whenever at least one legal move exists, because every
        // string starts with "".
        final int N = getLegalMoves().size();
        for (int i = 0; i < N; i++)
            if (SANHelper.INSTANCE.getSAN(getLegalMoves().get(i), getLegalMoves()).startsWith(moveInput))
                return true;
        return false;
    }

    @Override
    public boolean isSuffixOfLegalMove(final String moveInput)
    {
        // Same scan as the prefix test but with endsWith; "+" is true if any legal move's SAN ends
        // with a check sign.
        final int N = getLegalMoves().size();
        for (int i = 0; i < N; i++)
            if (SANHelper.INSTANCE.getSAN(getLegalMoves().get(i), getLegalMoves()).endsWith(moveInput))
                return true;
        return false;
    }

    @Override
    public void setPieceAt(Piece pcs, ISquare sqr)
    {
        // A playing position accepts no direct board edits; pieces change only through moves.
        throw new Error("Program logic is failing");
    }

    @Override
    public void clearBoard()
    {
        throw new Error("Program logic is failing");
    }

    @Override
    IMove parseMovePgnImport(String SAN, final boolean checkIfMoveIsCheck)
    {
        // "--" stands for a null move; the returned null is what makeMove treats as a null move.
        if (SAN.equals("--"))
            return null;

        // Narrows the candidates to moves matching the piece, target square, capture flag and
        // castling parsed from the SAN. Matching below renders SAN relative to these candidates,
        // not to the full legal list.
        getLegalMovesPgnImport(SAN, checkIfMoveIsCheck);

        // When checks are not verified, a trailing check or mate sign is dropped before comparing:
        // "Nf3+" becomes "Nf3".
        if (!checkIfMoveIsCheck && (SAN.endsWith("+") || SAN.endsWith("#")))
            SAN = new String(SAN.substring(0, SAN.length() - 1));

        for (int i = 0; i < legalMovesPgnImport.size(); i++)
            if (SANHelper.INSTANCE.getSAN(legalMovesPgnImport.get(i), legalMovesPgnImport).equals(SAN))
                return legalMovesPgnImport.get(i);

        // No exact match: retry with rewritten forms of the SAN string
        String s;
        // The rewrites are tried in a fixed order, each only when the helper returns a non-null
        // form. The first candidate matching any of them wins, so reordering them can change which
        // move is returned.
        s = SANHelper.INSTANCE.tryToAmbiguateThis(SAN);
        if (s != null)
        {
            for (int i = 0; i < legalMovesPgnImport.size(); i++)
                if (SANHelper.INSTANCE.getSAN(legalMovesPgnImport.get(i), legalMovesPgnImport).equals(s))
                    return legalMovesPgnImport.get(i);
        }

        s = SANHelper.INSTANCE.tryToAddCheckSignTo(SAN);
        if (s != null)
        {
            for (int i = 0; i < legalMovesPgnImport.size(); i++)
                if (SANHelper.INSTANCE.getSAN(legalMovesPgnImport.get(i), legalMovesPgnImport).equals(s))
                    return legalMovesPgnImport.get(i);
        }

        s = SANHelper.INSTANCE.tryToAddCheckMateSignTo(SAN);
        if (s != null)
        {
            for (int i = 0; i < legalMovesPgnImport.size(); i++)
                if (SANHelper.INSTANCE.getSAN(legalMovesPgnImport.get(i), legalMovesPgnImport).equals(s))
                    return legalMovesPgnImport.get(i);
        }

        s = SANHelper.INSTANCE.tryToChangeCheckSignToCheckMateSign(SAN);
        if (s != null)
        {
            for (int i = 0; i < legalMovesPgnImport.size(); i++)
                if (SANHelper.INSTANCE.getSAN(legalMovesPgnImport.get(i), legalMovesPgnImport).equals(s))
                    return legalMovesPgnImport.get(i);
        }

        s = SANHelper.INSTANCE.tryToChangeCheckMateSignToCheckSign(SAN);
        if (s != null)
        {
            for (int i = 0; i < legalMovesPgnImport.size(); i++)
                if (SANHelper.INSTANCE.getSAN(legalMovesPgnImport.get(i), legalMovesPgnImport).equals(s))
                    return legalMovesPgnImport.get(i);
        }

        s = SANHelper.INSTANCE.tryToAddEqualSignToPawnPromotion(SAN);
        if (s != null)
        {
            for (int i = 0; i < legalMovesPgnImport.size(); i++)
                if (SANHelper.INSTANCE.getSAN(legalMovesPgnImport.get(i), legalMovesPgnImport).equals(s))
                    return legalMovesPgnImport.get(i);
        }

    	// The message lists both the full legal list and the import candidates, to show where
    	// matching failed.
    	throw new Error("position didn't find " + SAN + " to be legal, legal moves were" + getLegalMoves() + 
    			"while PGN suggested " + legalMovesPgnImport);
    }

    /**
     * Parses the SAN into piece type, castling flag (tested only for king moves), target square
     * (left null for castling) and, for pawns, a capture-origin square. These are passed to a
     * filtered legal-move iterator, and what it yields is collected into legalMovesPgnImport.
     */
    private final void getLegalMovesPgnImport(final String SAN, final boolean checkIfMoveIsCheck)
    {
        legalMovesPgnImport.clear();
        final Piece p = SANHelper.INSTANCE.getPieceType(SAN, getSideToMove());
        boolean isCastling = false;
        if (p.isKing())
            isCastling = SANHelper.INSTANCE.isCastling(SAN);
        ISquare toSqr = null;
        if (!isCastling)
            toSqr = SANHelper.INSTANCE.getTargetSquare(SAN);
        ISquare capturedFromSqr = null;
        if (p.isPawn())
            capturedFromSqr = SANHelper.INSTANCE.getPawnCapturedFromSquare(SAN, toSqr, getSideToMove());
        final ILegalMovesIterator miter = LegalMovesIteratorFactory.getIterator(getCtx(), p, toSqr, SANHelper.INSTANCE
            .isCapture(SAN), capturedFromSqr, this.getSideToMove() == Side.w, isCastling, checkIfMoveIsCheck);

        while (miter.hasNext())
            legalMovesPgnImport.add(miter.next());
    }


    /** 
     * This Position comes into existence only after it chose the Playing mode
     */
    @Override
    PositionMode getMode()
    {
    	return PositionMode.Playing;
    }

    /**
     * a Playing position is always legal 
     */
    @Override 
    PositionLegalityStatus getLegalityStatus()
    {
    	return PositionLegalityStatus.LEGAL;
    }

    /**
     * in playing mode, there is always exactly one King of each color
     */
    @Override
    int getWhiteKingCount() 
    {
        return 1;
    }
    
    /**
     * in playing mode, there is always exactly one King of each color
     */
    @Override 
    int getBlackKingCount() 
    {
        return 1;
    }

    @Override 
    void clearSquare(final ISquare sqr)
    {
    	throw new Error("Program logic is failing");
    }

    @Override
    public IMove getMove(final ISquare fromSqr, final ISquare toSqr)
    {
        // When several legal moves share both squares, the first in list order is returned. When
        // none match, an Error is thrown.
        final int N = getLegalMoves().size();
        for (int i = 0; i < N; i++)
            if (fromSqr.equals(getLegalMoves().get(i).getFromSquare()) && toSqr.equals(getLegalMoves().get(i).getToSquare()))
                return getLegalMoves().get(i);
        throw new Error("move from " + fromSqr + " to " + toSqr + " was not found, possible moves were " + getLegalMoves());
    }

}

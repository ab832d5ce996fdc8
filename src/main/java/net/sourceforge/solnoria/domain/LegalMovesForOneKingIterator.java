/*
 * Generates every legal king move from one square for the side to move. On the first hasNext()
 * call it fills a list with ordinary steps, captures and both castlings; later calls only report
 * whether the list still holds moves. Each candidate is tried through the base class's
 * leavesMyKingExposed() and isCheck(), which make and undo the move on the position's own board.
 * next() pops moves off the end of that list, so hasNext() must run before next().
 */
package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

final class LegalMovesForOneKingIterator extends LegalMovesForOnePieceIterator
{
    /**
     * Filled once by hasNext() and drained from its end by next(); an empty list means no moves
     * remain.
     */
    private final List<IMove> moves;
    private Piece pcs;
    private boolean whiteToMove;
    
    public LegalMovesForOneKingIterator(IPosition pos, ISquare _sqr, boolean checkIfMoveIsCheck)
    {
        super(pos, _sqr, checkIfMoveIsCheck);
        
        moves = new ArrayList<IMove>();
    }
    
    /** Is there legal moves still to be returned? */
    public boolean hasNext()
    {
        // Generation runs only once; after that, hasNext() just tests the list size.
        if (!isHasNextWasCalledBefore())
        {
            whiteToMove = (getPos().getSideToMove().equals(Side.w));
            pcs = whiteToMove ? Piece.K : Piece.k;
            
            KingMoveIterator kmit = new KingMoveIterator(getSqr());
            
            while (kmit.hasNext())
            {
                boolean capture;
                MoveType mt;
                
                ISquare toSqr = kmit.next();
                
                if (getPos().isSquareEmpty(toSqr))
                {
                    capture = false;
                    mt = MoveType.KingMove;
                }
                else if (getPos().getPieceAt(toSqr).isOpponentMan(pcs))
                {
                    capture = true;
                    mt = MoveType.KingCapture;
                }
                else
                {
                    // The target holds one of our own pieces, so no move is generated.
                    continue;
                }
                
                // will this move put my king in check?
                if (!leavesMyKingExposed(pcs, getSqr(), toSqr, null, null, mt, null))
                {
                    // For KingMove and KingCapture the base class takes the target as the king's
                    // new square, so a step into an attacked square is rejected here.
                    moves.add(Move.newMove(pcs, getSqr(), toSqr,
                            isCheck(getSqr(), toSqr, null, null, mt, null, null),
                            capture, null, null, false));
                }
            }
            
            // Tests the king's current square along every direction and for knight jumps.
            if (!isKingInCheck(getPos().getBoard(), getPos().getSideToMove(),
                    getPos().getKingSquare(getPos().getSideToMove()), Direction.values, true))
            {
                // Castling is only considered when the king is not in check.
                
                if (whiteToMove ? getPos().iswCanCastleKingside() : getPos().isbCanCastleKingside())
                {
                    // are the squares between king and rook free of pieces?
                    if (whiteToMove ? (getPos().isSquareEmpty(Square.F1) && getPos().isSquareEmpty(Square.G1)) : 
                        (getPos().isSquareEmpty(Square.F8) && getPos().isSquareEmpty(Square.G8)))
                    {
                        MoveType mt = MoveType.ShortCastling;
                        ISquare toSqr = whiteToMove ? Square.G1 : Square.G8;
                        ISquare rookFrom = whiteToMove ? Square.H1 : Square.H8;
                        ISquare rookTo = whiteToMove ? Square.F1 : Square.F8;
                        
                        // First test: the king on G1/G8 with the rook moved from H to F, so the
                        // destination must not be attacked.
                        if (!leavesMyKingExposed(pcs, getSqr(), toSqr, rookFrom, rookTo, mt, null))
                        {
                            // Second test: the king alone on F1/F8, the square it crosses, must
                            // not be attacked either.
                            if (!leavesMyKingExposed(pcs, getSqr(), (whiteToMove ? Square.F1 : Square.F8), null, null, MoveType.KingMove, null))
                            {
                                moves.add(Move.newMove(pcs, getSqr(), toSqr,
                                        isCheck(getSqr(), toSqr, rookFrom, rookTo, mt, null, null), false, null, null, false));
                            }
                        }
                    }
                }
                
                if (whiteToMove ? getPos().iswCanCastleQueenside() : getPos().isbCanCastleQueenside())
                {
                    // are the squares between king and rook free of pieces?
                    if (whiteToMove ? (getPos().isSquareEmpty(Square.D1) && getPos().isSquareEmpty(Square.C1) && getPos().isSquareEmpty(Square.B1)) : 
                        (getPos().isSquareEmpty(Square.D8) && getPos().isSquareEmpty(Square.C8) && getPos().isSquareEmpty(Square.B8)))
                    {
                        MoveType mt = MoveType.LongCastling;
                        ISquare toSqr = whiteToMove ? Square.C1 : Square.C8;
                        ISquare rookFrom = whiteToMove ? Square.A1 : Square.A8;
                        ISquare rookTo = whiteToMove ? Square.D1 : Square.D8;
                        
                        // Queenside destination test: the king on C1/C8 with the rook moved from A
                        // to D. B1/B8 only has to be empty and is not tested for attack.
                        if (!leavesMyKingExposed(pcs, getSqr(), toSqr, rookFrom, rookTo, mt, null))
                        {
                            // The king alone on D1/D8, the square it crosses, must not be
                            // attacked.
                            if (!leavesMyKingExposed(pcs, getSqr(), (whiteToMove ? Square.D1 : Square.D8), null, null, MoveType.KingMove, null))
                            {
                                moves.add(Move.newMove(pcs, getSqr(), toSqr,
                                        isCheck(getSqr(), toSqr, rookFrom, rookTo, mt, null, null), false, null, null, false));
                            }
                        }
                    }
                }
            }
            
            // Set after generation, so a later hasNext() does not append the same moves again.
            setHasNextWasCalledBefore(true);
        }
        return (moves.size() > 0);
    }
    
    /** Returns the next legal move from one square for the {@link #pcs} piece. <b>Note</b>: {@link #hasNext()} must always be called first. */
    public IMove next()
    {
        // Removes from the end, so moves come out in reverse order of generation, with castlings
        // first when present.
        return moves.remove(moves.size() - 1);
    }
}

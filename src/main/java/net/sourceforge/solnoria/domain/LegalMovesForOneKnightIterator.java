/*
 * Generates the legal knight moves from one square for the side to move. They are collected into a
 * list on the first hasNext() call and handed out by next() from the list's end. An empty or
 * enemy-held target is kept only if the base class finds our king safe after the move.
 */
package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

final class LegalMovesForOneKnightIterator extends LegalMovesForOnePieceIterator
{
    private final List<IMove> moves;
    
    private Piece pcs;
    private boolean whiteToMove;

    public LegalMovesForOneKnightIterator(IPosition pos, ISquare _sqr, boolean checkIfMoveIsCheck)
    {
        super(pos, _sqr, checkIfMoveIsCheck);

        moves = new ArrayList<IMove>();
    }

    /** Is there legal moves still to be returned? */
    public boolean hasNext() 
    {
        if (!isHasNextWasCalledBefore())
        {
            whiteToMove = (getPos().getSideToMove().equals(Side.w));
            pcs = whiteToMove ? Piece.N : Piece.n;

            // getIt() resets the cached iterator for this square. The nested check tests fetch
            // iterators for king squares, which differ from the knight's square, so this loop is
            // not reset midway.
            KnightMoveIterator kmit = KnightMoveIterator.getIt(getSqr());

            while (kmit.hasNext())
            {
                ISquare toSqr = kmit.next();
                Piece atToSqr = getPos().getPieceAt(toSqr);
                // A null piece means the square is empty.
                if ((atToSqr == null) || atToSqr.isOpponentMan(pcs))
                {
                    if (!leavesMyKingExposed(pcs, getSqr(), toSqr, null, null, MoveType.KnightMove, null))
                    {
                        moves.add(Move.newMove(pcs, getSqr(), toSqr, 
                                isCheck(getSqr(), toSqr, null, null, MoveType.KnightMove, null, null),
                                (atToSqr != null), null, null, false));
                    }
                }
            }

            setHasNextWasCalledBefore(true);
        }

        return (moves.size() > 0);
    }

    /** Returns the next legal move from one square for the {@link #pcs} piece. <b>Note</b>: {@link #hasNext()} must always be called first. */
    public IMove next()
    {
        return moves.remove(moves.size() - 1);
    }
}

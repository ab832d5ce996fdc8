package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates all legal pawn moves from one square for the side to move: pushes, double steps,
 * captures, promotions and en passant.
 */
final class LegalMovesForOnePawnIterator extends LegalMovesForOnePieceIterator
{
    private final List<IMove> moves;
    /** Determine at initialisation time whether it's white or black that is moving a pawn, and remember this fact, for later use by pawn-move-code. 
     * This is done so as to save a lot of code-duplication in the pawn-move methods. */
    private boolean whiteToMove;
    private Piece pcs;
    
    public LegalMovesForOnePawnIterator(IPosition pos, ISquare _sqr, boolean checkIfMoveIsCheck)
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
            // This assumes the pawn on getSqr() belongs to the side to move.
            pcs = whiteToMove ? Piece.P : Piece.p;
            
            /* Non-capturing moves are collected first, then captures. */
            move();
            capture();
            
            setHasNextWasCalledBefore(true);
        }
        
        return (moves.size() > 0);
    }
    
    private void move()
    {
        // The rank above or below is assumed to exist, since a pawn never stands on its own
        // promotion rank.
        ISquare aheadOneSqr = whiteToMove ? getSqr().rankAboveMe() : getSqr().rankBelowMe();
        
        if (getPos().isSquareEmpty(aheadOneSqr))
        {
            if (!leavesMyKingExposed(pcs, getSqr(), aheadOneSqr, null, null, MoveType.NormalPawnMove, null))
            {
                RankValue promotionRank = whiteToMove ? RankValue.eighth : RankValue.first;
                
                /* It the move is to the promotion rank, then instead of making 1 move, make number-of-legal-piece-moves, in which a different piece is cunningly
                 * placed on the target square and returned for each move-generation. */
                if (aheadOneSqr.rank().equals(promotionRank))
                {
                    PieceIterator pit = new PieceIterator(whiteToMove ? Side.w : Side.b);
                    while (pit.hasNext())
                    {
                        Piece prp = pit.next();
                        // Each promotion piece except king and pawn gives a separate move, so one
                        // push to the last rank yields one move per promotion piece.
                        if ((!prp.isKing()) && (!prp.isPawn()))
                        {
                            moves.add(Move.newMove(pcs, getSqr(), aheadOneSqr, 
                                    isCheck(getSqr(), aheadOneSqr, null, null, MoveType.PromotionWithoutCapture, null, prp), 
                                    false, prp, null, false));
                        }
                    }
                }
                else
                {
                    moves.add(Move.newMove(pcs, getSqr(), aheadOneSqr, 
                            isCheck(getSqr(), aheadOneSqr, null, null, MoveType.NormalPawnMove, null, null),
                            false, null, null, false));
                }
            }

            // The double step is only tried when the single step square is empty, because the pawn
            // cannot jump over a piece.
            RankValue initialRank = whiteToMove ? RankValue.second : RankValue.seventh;
            if (getSqr().rank().equals(initialRank))
            {
                // The double step is added even if the single step would expose the king; each
                // move is checked on its own.
                ISquare aheadTwoSqr = whiteToMove ? aheadOneSqr.rankAboveMe() : aheadOneSqr.rankBelowMe();

                if (getPos().isSquareEmpty(aheadTwoSqr))
                {
                    if (!leavesMyKingExposed(pcs, getSqr(), aheadTwoSqr, null, null, MoveType.PawnsDoubleStep, null))
                    {
                        // the skipped square is passed on as the en passant target square
                        moves.add(Move.newMove(pcs, getSqr(), aheadTwoSqr, 
                                isCheck(getSqr(), aheadTwoSqr, null, null, MoveType.PawnsDoubleStep, null, null),
                                false, null, aheadOneSqr, false));
                    }
                }
            }
        }
    }
    
    private void capture()
    {
        // A pawn on the a-file has no capture to the left, and one on the h-file has none to the
        // right.
        if (!getSqr().isOnAFile())
        {
            ISquare takeToTheLeft = whiteToMove ? getSqr().diagonallyLeftAboveMe() : getSqr().diagonallyLeftBelowMe();
            captureHere(takeToTheLeft);
        }
        
        if (!getSqr().isOnHFile())
        {
            ISquare takeToTheRight = whiteToMove ? getSqr().diagonallyRightAboveMe() : getSqr().diagonallyRightBelowMe();
            captureHere(takeToTheRight);
        }
        
        captureEnPassant();
    }
    
    private void captureEnPassant()
    {
        /* en passant only applies when the capturing pawn is standing on a particular rank: */
        RankValue rankOfPossibleEnPassantCapture = whiteToMove ? RankValue.fifth : RankValue.fourth;
        
        // For example, a white pawn can capture en passant only from rank five.
        if (getSqr().rank().equals(rankOfPossibleEnPassantCapture))
        {
            ISquare eps = getPos().getEnPassantTargetSquare();
            if (eps != null)
            {
                // The target square must be diagonally ahead of this pawn, in the direction this
                // side moves.
                if (whiteToMove ? getSqr().isImmediatelyDiagonallyAboveMe(eps) : getSqr().isImmediatelyDiagonallyBelowMe(eps))
                {
                    ISquare capturedPawnSqr = Square.enPassantCapturedOn(getSqr(), eps);
                    if (!leavesMyKingExposed(pcs, getSqr(), eps, null, null, MoveType.EnPassant, capturedPawnSqr))
                    {
                        moves.add(Move.newMove(pcs, getSqr(), eps, 
                                isCheck(getSqr(), eps, null, null, MoveType.EnPassant, capturedPawnSqr, null),
                                true, null, null, true));
                    }
                }
            }
        }
    }
    
    private void captureHere(ISquare takeSqr)
    {
        // A null piece means the square is empty, and there is nothing to capture.
        Piece pieceAtTakeSqr = getPos().getPieceAt(takeSqr);
        
        if ((pieceAtTakeSqr != null) && pieceAtTakeSqr.isOpponentMan(pcs))
        {
            if (!leavesMyKingExposed(pcs, getSqr(), takeSqr, null, null, MoveType.NormalPawnCapture, null))
            {
                RankValue promotionRank = whiteToMove ? RankValue.eighth : RankValue.first;
                
                /* It the move is to the promotion rank, then instead of making 1 move, make number-of-legal-piece-moves, in which a different piece is cunningly
                 * placed on the target square and returned for each move-generation. */
                if (takeSqr.rank().equals(promotionRank))
                {
                    PieceIterator pit = new PieceIterator(whiteToMove ? Side.w : Side.b);
                    while (pit.hasNext())
                    {
                        Piece prp = pit.next();
                        if ((!prp.isKing()) && (!prp.isPawn()))
                        {
                            moves.add(Move.newMove(pcs, getSqr(), takeSqr, 
                                    isCheck(getSqr(), takeSqr, null, null, MoveType.PromotionWithCapture, null, prp), 
                                    true, prp, null, false));
                        }
                    }
                }
                else
                {
                    moves.add(Move.newMove(pcs, getSqr(), takeSqr, 
                            isCheck(getSqr(), takeSqr, null, null, MoveType.NormalPawnCapture, null, null),
                            true, null, null, false));
                }
            }
        }
    }
    
    /** Returns the next legal move from one square for the {@link #pcs} piece. <b>Note</b>: {@link #hasNext()} must always be called first. */
    public IMove next()
    {
        return moves.remove(moves.size() - 1);
    }
}

package net.sourceforge.solnoria.domain;

import net.sourceforge.solnoria.util.RuntimeTimer;

/**
 * This is the base for per-piece move generators. Moves are tested by temporarily changing the
 * position's own board and restoring it afterwards, so the board must not be used by anything else
 * during generation.
 */
abstract class LegalMovesForOnePieceIterator implements ILegalMovesIterator
{
    private final IPosition pos;
    private ISquare sqr;
    private boolean hasNextWasCalledBefore;
    protected boolean checkIfMoveIsCheck;
    
    protected LegalMovesForOnePieceIterator(IPosition pos, ISquare _sqr, boolean checkCheck)
    {
        super();
        this.pos = pos;
        sqr = _sqr;
        hasNextWasCalledBefore = false;
        checkIfMoveIsCheck = checkCheck;
    }

    /** Is there legal moves still to be returned? */
    @Override
    public abstract boolean hasNext();

    /** Returns the next legal move from one square for one piece type. <b>Note</b>: {@link #hasNext()} must always be called first. */
    @Override
    public abstract IMove next();
    
    /** Unsupported operation. */
    public final void remove()
    {
        /* If we get here, then programmer error. Result: do not call remove() ever; instead use next(). */
        throw new Error("Program logic is failing");
    }
    
    /**
     * Returns whether the move gives check to the opponent's king, or false when check detection
     * is switched off. Both the move and its undo skip hash-code updates, so the board's hash
     * stays unchanged.
     */
    protected boolean isCheck(ISquare fromSqr, ISquare toSqr, ISquare
            fromSqr2, ISquare toSqr2, MoveType mt, ISquare epCapturedPawnSqr, Piece promotionPiece)
    {
        if (!checkIfMoveIsCheck) return false; // trivial case
        
        Side opponent = pos.getSideToMove().opposite();
        ISquare kingSquare = pos.getKingSquare(opponent);
        Board ourBoard = getPos().getBoard();
        
        // MAKE MOVE:
        Piece captured = ourBoard.getPieceAt(toSqr);
        // For castling, fromSqr2/toSqr2 move the rook; for en passant, the pawn is removed from a
        // square other than toSqr.
        ourBoard.updateWithoutHashCodeUpdate(fromSqr, toSqr);
        if (fromSqr2 != null) ourBoard.updateWithoutHashCodeUpdate(fromSqr2, toSqr2);
        if (epCapturedPawnSqr != null) ourBoard.clearSquareWithoutHashCodeUpdate(epCapturedPawnSqr);
        if (promotionPiece != null) ourBoard.setPieceAtWithoutHashCodeUpdate(promotionPiece, toSqr); // overrides the pawn placed on toSqr above by updateWithoutHashCodeUpdate():
        
        // CHECK POSITION:
        boolean result = isKingInCheck(ourBoard, opponent, kingSquare, Direction.values, true);
        
        // UNDO MOVE:
        if (promotionPiece != null) ourBoard.setPieceAtWithoutHashCodeUpdate(opponent == Side.w ? Piece.p : Piece.P, toSqr);
        // The pawn restored here is the captured one, which belongs to the side not moving.
        if (epCapturedPawnSqr != null) ourBoard.setPieceAtWithoutHashCodeUpdate(opponent == Side.w ? Piece.P : Piece.p, epCapturedPawnSqr);
        if (fromSqr2 != null) ourBoard.updateWithoutHashCodeUpdate(toSqr2, fromSqr2);
        // The undo steps run in the reverse order of the make steps, and the captured piece goes
        // back only after the mover has left toSqr.
        ourBoard.updateWithoutHashCodeUpdate(toSqr, fromSqr); // moves the piece on toSqr back to fromSqr
        if (captured != null) ourBoard.setPieceAtWithoutHashCodeUpdate(captured, toSqr);

        return result;
    }
    
    /** Will this move put my king in check?
     * The move is made on the position's board, examined and then undone again. */
    protected boolean leavesMyKingExposed(Piece pcs, ISquare fromSqr, ISquare toSqr, 
            ISquare fromSqr2, ISquare toSqr2, MoveType mt, ISquare epCapturedPawnSqr)
    {
        RuntimeTimer.INSTANCE.timeStart("LegalMovesForOnePieceIterator.leavesMyKingExposed");
        
        ISquare kingSquare;
        // For king moves the king's square is the destination; for other pieces it is the current
        // king square.
        if ((mt == MoveType.ShortCastling) || (mt == MoveType.LongCastling) || (mt == MoveType.KingCapture) || (mt == MoveType.KingMove))
        {
            kingSquare = toSqr;
        }
        else
        {
            kingSquare = pos.getKingSquare(pos.getSideToMove());
        }

        Board ourBoard = getPos().getBoard();
        
        // MAKE MOVE:
        Piece captured = ourBoard.getPieceAt(toSqr);
        ourBoard.updateWithoutHashCodeUpdate(fromSqr, toSqr);
        if (fromSqr2 != null) ourBoard.updateWithoutHashCodeUpdate(fromSqr2, toSqr2);
        if (epCapturedPawnSqr != null) ourBoard.clearSquareWithoutHashCodeUpdate(epCapturedPawnSqr);
        
        // CHECK POSITION:
        boolean result = isKingInCheck(ourBoard, pos.getSideToMove(), kingSquare, Direction.values, true);
        
        // UNDO MOVE:
        if (epCapturedPawnSqr != null) ourBoard.setPieceAtWithoutHashCodeUpdate(pcs.isWhiteMan() ? Piece.p : Piece.P, epCapturedPawnSqr);
        if (fromSqr2 != null) ourBoard.updateWithoutHashCodeUpdate(toSqr2, fromSqr2);
        ourBoard.updateWithoutHashCodeUpdate(toSqr, fromSqr);
        if (captured != null) ourBoard.setPieceAtWithoutHashCodeUpdate(captured, toSqr);
        
        RuntimeTimer.INSTANCE.timeEnd("LegalMovesForOnePieceIterator.leavesMyKingExposed");
        
        return result;
    }
    
    /** Method looks from &quot;kingSquare&quot; in the given directions, and optionally at all knight-jump-squares, whether
     * one of the opponent's pieces can move from the square it's on to the square occupied by the king - if so, then
     * the piece is checking the king.
     * @param directions the directions to consider.
     * @param lookForKnights whether to also look for opponent knights checking the king. */
    protected boolean isKingInCheck(Board board, Side sideToMove, ISquare kingSquare, Direction[] directions, boolean lookForKnights)
    {
        /* -- because we're examining for our king being in check, it's the opponent's pieces that we're looking for moves from. */
        if (lookForKnights)
        {
            // The knight test reuses the cached per-square iterator, which resets it for any other
            // holder of that square's iterator.
            KnightMoveIterator kmit = KnightMoveIterator.getIt(kingSquare);
            while (kmit.hasNext())
            {
                Piece p = board.getPieceAt(kmit.next());
                if ((p != null) && p.isKnight() && p.isSide(sideToMove.opposite()))
                {
                    return true;
                }
            }
        }
        
        for (int i = 0; i < directions.length; i++)
        {
            BoardLineIterator blit = BoardLineIterator.getIt(kingSquare, directions[i]);
            
            boolean foundClosestPiece = false;
            // Only the nearest piece along each line matters, because any piece blocks the line
            // beyond it.
            while (blit.hasNext() && (!foundClosestPiece))
            {
                ISquare currentSquare = blit.next();
                
                Piece p = board.getPieceAt(currentSquare);
                
                if (p != null)
                {
                    foundClosestPiece = true;
                    
                    if (!p.isSide(sideToMove))
                    {
                        // p is the closest piece in direction i, and it is an enemy piece
                        
                        if (p.canMoveInDirection(directions[i]))
                        {
                            if (p.isKing())
                            {
                                // A king attacks only along a line one step long.
                                if (currentSquare.adjacentTo(kingSquare)) return true;
                            }
                            else
                            {
                                return true;
                            }
                        }
                        else if (p.isPawn())
                        {
                            // NOTE: what is being checked for here is not if the pawn-piece could move 1 step forward, but rather if the pawn is standing on a
                            // square, from which it can take the king in the next ply.
                            if (sideToMove.equals(Side.w) && (kingSquare.isImmediatelyDiagonallyAboveMe(currentSquare)))
                            {
                                return true;
                            }
                            else if (sideToMove.equals(Side.b) && (kingSquare.isImmediatelyDiagonallyBelowMe(currentSquare)))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
    
    protected IPosition getPos()
    {
        return pos;
    }

    protected ISquare getSqr()
    {
        return sqr;
    }

    /**
     * This flag is true once the move list has been built, so later hasNext() calls do not build
     * it again.
     */
    public boolean isHasNextWasCalledBefore()
    {
        return hasNextWasCalledBefore;
    }

    void setHasNextWasCalledBefore(boolean hasNextWasCalledBefore)
    {
        this.hasNextWasCalledBefore = hasNextWasCalledBefore;
    }
}

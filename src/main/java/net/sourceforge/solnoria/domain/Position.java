/*
 * Wraps a position state object that is swapped between a playing and a set-up variant, and
 * forwards most IPosition calls to whichever one is current. The constructor installs the first
 * state object and hands it this outer object as its context. fromFEN fills a fresh set-up
 * position square by square from the FEN fields, optionally colour-mirrored, and then calls
 * setMode(Playing), which refuses unless the legality status is LEGAL. Equality compares FEN
 * values, and the hash comes from the wrapped state's hashCodeCollisionFree.
 */
package net.sourceforge.solnoria.domain;

import java.util.List;
import java.util.Set;

import net.sourceforge.solnoria.common.PositionLegalityStatus;
import net.sourceforge.solnoria.plugin.api.StartPawn;

public final class Position implements IPosition {     
    /**
     * Holds the state object for the current mode and is replaced on each setMode call, so a
     * reference taken before a mode switch no longer receives the calls made through this object.
     */
    private AbstractPosition pos;

    /* Any position can be in playing mode or in set-up mode. The public interface will be a little bit 
     different for both modes, so the wrapped position object is swapped when the mode changes. */
    public Position(PositionMode pm) {
    	// A null mode makes pm.equals throw a NullPointerException before any state object exists.
    	if(pm.equals(PositionMode.Playing)) {
    	  this.setPos(new PositionPlaying());
    	  // The wrapped state gets this outer object as its context right after being installed,
    	  // so it can reach back to the wrapper.
    	  this.getPos().setCtx(this);
    	}
    	else if(pm.equals(PositionMode.Setup)) {
    		this.setPos(new PositionSetup());
    	  this.getPos().setCtx(this);
    	}
    	else throw new Error("Program logic is failing");
    }
    
    /**
     * Builds a position from a FEN object, optionally mirrored (colours swapped and board flipped).
     */
    final static IPosition fromFEN(FEN fen, boolean mirror) {
      final Position res; 
      Piece p, pieceToSet;
      ISquare sqrToPutItOn;
      
      // Starting in set-up mode lets the board pass through states that a playing position would
      // reject, such as having no king placed yet.
      res = new Position(PositionMode.Setup);
           
      res.clearBoard();
    
      String piecePlacement = fen.getPiecePlacement();   
      AllBoardSquareIterator iter = new AllBoardSquareIterator();     
      // Counts down from 16: each white pawn landing on the second rank or black pawn on the
      // seventh subtracts one. The standard start position, with eight of each at home, ends at 0,
      // and a board with three white pawns advanced ends at 3.
      res.getPos().nPawnsThatLeftHome = 16;
      /* The piece chars are consumed in the order in which the AllBoardSquareIterator walks the board;
       a digit skips that many squares. */
      for(int i=0, sz=piecePlacement.length(); i < sz && iter.hasNext(); i++) {
    	char c = piecePlacement.charAt(i);
      	if(c != '/') {
      		if(Character.isDigit(c))
      			for(int v=0; v < Integer.valueOf(String.valueOf(c)); v++) {
      				iter.next();
                }
      		else {
      			// Piece letters left over after the last square are ignored rather than placed.
      			if(iter.hasNext()) {
      			  p = Piece.fromChar(c);
      			  ISquare current = iter.next();
      			  /* When mirroring, each piece changes colour and is put on the mirrored square. */
      			  pieceToSet = mirror ? Piece.oppositeColor(p) : p;
      			  sqrToPutItOn = mirror ? Square.mirrorOf(current) : current;
      			  // The home-rank check uses the piece and square after mirroring, so the count
      			  // describes the board that is actually built.
      			  if(pieceToSet == Piece.P) {
      				  if(sqrToPutItOn.rank() ==  RankValue.second) {
      					  res.getPos().nPawnsThatLeftHome--;
      				  }
      			  } else if(pieceToSet == Piece.p) {
      				  if(sqrToPutItOn.rank() == RankValue.seventh)
      					  res.getPos().nPawnsThatLeftHome--;
      			  }
      			  res.setPieceAt(pieceToSet, sqrToPutItOn);
      			  // p is the unmirrored piece, so its side is flipped when mirroring to match the
      			  // colour actually placed, and the king square is mirrored the same way as
      			  // sqrToPutItOn.
      			  if(p.isKing()) {
      				  res.setKingPosition(
      						  mirror ? p.getSide().opposite() : p.getSide()
      					      , mirror ? Square.mirrorOf(current) : current);
      			  }
      			} 
      		}
      	}
      }
      
      res.setSideToMove(mirror ? fen.getSideToMove().opposite() : fen.getSideToMove());  
      // When mirroring, castling rights swap between the colours: black takes white's flags from
      // the FEN and white takes black's.
      res.setbCanCastleKingside(mirror ? fen.iswCanCastleKingside() : fen.isbCanCastleKingside());
      res.setbCanCastleQueenside(mirror ? fen.iswCanCastleQueenside() : fen.isbCanCastleQueenside());
      res.setwCanCastleKingside(mirror ? fen.isbCanCastleKingside() : fen.iswCanCastleKingside());
      res.setwCanCastleQueenside(mirror ? fen.isbCanCastleQueenside() : fen.iswCanCastleQueenside());

      // A null en passant square stays null; only a present square is mirrored.
      if(fen.getEnPassantTargetSquare() == null)
    	res.setEnPassantTargetSquare(null);
      else 
    	res.setEnPassantTargetSquare(mirror ? Square.mirrorOf(fen.getEnPassantTargetSquare()) : fen.getEnPassantTargetSquare());

      // Move counters are copied unchanged even when mirroring.
      res.setFullMoveNumber(fen.getFullMoveNumber());
      res.setHalfMoveClock(fen.getHalfMoveClock());    
      
      /* The position is built in set-up mode and switched to playing mode once it is complete. */
      res.setMode(PositionMode.Playing);
      return res;
    }
     
    /** 
     * A position can be constructed from a FEN object. 
     */
    public final static IPosition fromFEN(FEN fen) {
    	return fromFEN(fen, false);
    }

    @Override
    public IPosition updateWith(IMove mv) {
    	return this.getPos().updateWith(mv);
    }

    // Returns the colour-mirrored copy of the given position
    public static IPosition mirrorOf(IPosition p) {
      // Round-trips through the FEN, so the result is a new Position in playing mode, and setMode
      // throws if the mirrored board is not LEGAL.
      return fromFEN(p.getFEN(), true);
    }

    @Override
	public String[] asciiBoard(Side s) {
		return this.getPos().asciiBoard(s);
	}

    /** Removes all pieces from the board. */
	@Override
	public void clearBoard() {
		this.getPos().clearBoard();
	}

	public Board copyTheBoard() {
		return this.getPos().copyTheBoard();
	}

	@Override
	public ISquare getEnPassantTargetSquare() {
		return this.getPos().getEnPassantTargetSquare();
	}

	@Override
	public FEN getFEN() {
		return this.getPos().getFEN();
	}

	@Override
	public long getFullMoveNumber() {
		return this.getPos().getFullMoveNumber();
	}

	@Override
	public long getHalfMoveClock() {
		return this.getPos().getHalfMoveClock();
	}

	@Override
	public ISquare getKingSquare(Side s) {
		return this.getPos().getKingSquare(s);
	}

	@Override
	public List<IMove> getLegalMoves() {
		return this.getPos().getLegalMoves();
	}

	@Override
	public Piece getPieceAt(ISquare sqr) {
		return this.getPos().getPieceAt(sqr);
	}

	@Override
	public Side getSideToMove() {
		return this.getPos().getSideToMove();
	}

	/*
	 * @see net.sourceforge.solnoria.domain.AbstractPosition#isCheckSituation()
	 */
	public boolean isCheckSituation() {
		return this.getPos().isCheckSituation();
	}

	@Override
	public boolean isLegalMove(String pgnMove) {
		return this.getPos().isLegalMove(pgnMove);
	}

	@Override
	public boolean isPrefixOfLegalMove(String moveInput) {
		return this.getPos().isPrefixOfLegalMove(moveInput);
	}

	@Override
	public boolean isSuffixOfLegalMove(String moveInput) {
		return this.getPos().isSuffixOfLegalMove(moveInput);
	}

	@Override
	public boolean isSquareEmpty(ISquare sqr) {
		return this.getPos().isSquareEmpty(sqr);
	}

	@Override
	public boolean isbCanCastleKingside() {
		return this.getPos().isbCanCastleKingside();
	}

	@Override
	public boolean isbCanCastleQueenside() {
		return this.getPos().isbCanCastleQueenside();
	}

	@Override
	public boolean iswCanCastleKingside() {
		return this.getPos().iswCanCastleKingside();
	}

	@Override
	public boolean iswCanCastleQueenside() {
		return this.getPos().iswCanCastleQueenside();
	}

	@Override
	public IMove parseMoveSAN(String SAN) {
		// Delegates to the wrapped parseMovePGN and passes the SAN text through unchanged.
		return this.getPos().parseMovePGN(SAN);
	}

	@Override
	public void setEnPassantTargetSquare(ISquare sqr) {
		this.getPos().setEnPassantTargetSquare(sqr);	
	}

	@Override
	public void setFullMoveNumber(long n) {
		this.getPos().setFullMoveNumber(n);
	}

	@Override
	public void setHalfMoveClock(long clock) {
		this.getPos().setHalfMoveClock(clock);
	}

	@Override
	public void setMode(PositionMode mode) {
		switch(mode) {
		case Playing: 
			/* The following code works because both position classes (the set-up and the playing) are shells, and both are
			wrapping a 'raw' position object. */
			if(this.getPos().getLegalityStatus() != PositionLegalityStatus.LEGAL) 
				throw new 
			      RuntimeException("Position - can not switch to playing mode when position is illegal"
			    		  +", probably this happened during position set-up ?");
			// The new playing wrapper is built around the current state object, so the board and
			// flags carry over into playing mode.
			this.setPos(new PositionPlaying(this.getPos()));
			break;
		// Switching to set-up mode has no legality check, since a set-up position may be illegal.
		case Setup: this.setPos(new PositionSetup(this.getPos())); 
			break; 
		// Raises an Error for any other constant; a null mode makes the switch itself throw a
		// NullPointerException.
		default: throw new Error("Program logic is failing");
		}
	}
	
	@Override
	public void setPieceAt(Piece pcs, ISquare sqr) {
		this.getPos().setPieceAt(pcs, sqr);
	}
	
	@Override
	public void setSideToMove(Side s) {
		this.getPos().setSideToMove(s);
	}
	
	@Override
	public void setbCanCastleKingside(boolean b) {
		this.getPos().setbCanCastleKingside(b);
	}
	
	@Override
	public void setbCanCastleQueenside(boolean b) {
		this.getPos().setbCanCastleQueenside(b);
	}
	
	@Override
	public void setwCanCastleKingside(boolean b) {
		this.getPos().setwCanCastleKingside(b);
	}
	
	@Override
	public void setwCanCastleQueenside(boolean b) {
		this.getPos().setwCanCastleQueenside(b);
	}

	@Override
	public ISquare getbKingSquare() {
		return this.getPos().getbKingSquare();
	}

	@Override
	public ISquare getwKingSquare() {
		return this.getPos().getwKingSquare();
	}

	/** Should not be used (broken window principle) */
	protected AbstractPosition getPos() {
		return pos;
	}

	/** Should not be used (broken window principle) */
	protected void setPos(AbstractPosition pos) {
		this.pos = pos;
	}

	@Override
	public Board getBoard() {
		return this.getPos().getBoard();
	}

	/**
	 * Returns nothing, unlike updateWith, so the move is applied through the wrapped state object
	 * instead of a position being handed back.
	 */
	public void updateMeWith(IMove m) {
		this.getPos().updateMeWith(m);
	}

	@Override
	public IMove parseMovePgnImport(String SAN, boolean checkIfMoveIsCheck) {
		return this.getPos().parseMovePgnImport(SAN, checkIfMoveIsCheck); 
	}

	@Override
	public int hashCodeCollisionFree() {
		return this.getPos().hashCodeCollisionFree();
	}

	@Override
	public void setHashCode(int h) {
		this.getPos().setHashCode(h);
	}

	@Override
	public boolean equals(Object obj) {
		// Two positions are equal when their FEN values are equal; null or any other type is
		// unequal.
		return obj instanceof Position && this.getPos().getFEN().equals(((Position)obj).getPos().getFEN());
	}

	@Override
	public String getSAN(IMove mv) {
		// Builds the SAN from the move together with the full current list of legal moves.
		return SANHelper.INSTANCE.getSAN(mv, this.getPos().getLegalMoves());
	}

	@Override
	public List<String> completeMove(String SANprefix) {
		return this.getPos().completeMove(SANprefix);
	}

	@Override
	public int getHalfMoveDepth() {
		return this.getPos().getHalfMoveDepth();
	}

	@Override
	public void setKingPosition(Side side, ISquare sqr) {
		// Routes to the colour-specific setter; any side other than w or b raises an Error, and a
		// null side throws a NullPointerException.
		if(side.equals(Side.w)) this.getPos().setwKingSquare(sqr);
		else if(side.equals(Side.b)) this.getPos().setbKingSquare(sqr); 
		else throw new Error("Program logic is failing");
	}

	@Override
	public List<String> getLegalMovesAsStrings() {
		return this.getPos().getLegalMovesAsStrings();
	}
	
	/**
	 * This method should return a collision free hashcode.
	 */
	@Override
	public int hashCode() {
	   // Uses the same wrapped value that hashCodeCollisionFree returns.
	   return this.getPos().hashCodeCollisionFree(); 	
	}
	
	/**
	 * Instantiates a position in playing mode.
	 */
	public static IPosition newStartPosition() {
		return new Position(PositionMode.Playing);
	}

	@Override
	public String toString() {
		// Renders the board as ASCII from white's side, regardless of the side to move.
		return this.getPos().asciiBoardAsString(Side.w);
	}

	@Override
	public int getWhiteManCount() {
		return this.getPos().getWhiteManCount();
	}

	@Override
	public int getBlackManCount() {
		return this.getPos().getBlackManCount();
	}

	@Override
	public int getWhitePawnCount() {
		return this.getPos().getWhitePawnCount();
	}

	@Override
	public int getBlackPawnCount() {
		return this.getPos().getBlackPawnCount();
	}

	@Override
	public int getPawnsThatLeftHomeCount() {
		return this.getPos().getPawnsThatLeftHomeCount();
	}

	@Override
	public Set<StartPawn> getPawnsThatLeftHome() {
		return this.getPos().getPawnsThatLeftHome();
	}

	@Override
	public PositionMode getMode() {
		return this.getPos().getMode();
	}

	@Override
	public PositionLegalityStatus getLegalityStatus() {
		return this.getPos().getLegalityStatus();
	}

	@Override
	public int getWhiteKingCount() {
		return this.getPos().getWhiteKingCount();
	}

	@Override
	public int getBlackKingCount() {
		return this.getPos().getBlackKingCount();
	}

	@Override
	public void clearSquare(ISquare sqr) {
		this.getPos().clearSquare(sqr);
	}

	@Override
	public IMove getMove(ISquare fromSqr, ISquare toSqr) {
		return this.getPos().getMove(fromSqr, toSqr);
	}

}

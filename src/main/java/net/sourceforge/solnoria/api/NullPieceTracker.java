/*
 * An IPieceTracker that tracks nothing and is shared through one instance. Square and side lookups
 * give null, move and variation calls are ignored, and getPieceIndex gives 0.
 */
package net.sourceforge.solnoria.api;

import java.util.List;

import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Side;

public final class NullPieceTracker implements IPieceTracker
{
  /**
   * Holds no state, so one shared instance serves every caller.
   */
  public static final NullPieceTracker INSTANCE = new NullPieceTracker();
        
  private NullPieceTracker()
  {
    // Prevent other instances.
  }
  
  @Override
  public ISquare getPawnSquare(byte index)
  {
    return null;
  }

  @Override
  public ISquare getKnightSquare(byte index)
  {
    return null;
  }

  @Override
  public ISquare getBishopSquare(byte index)
  {
    return null;
  }

  @Override
  public ISquare getRookSquare(byte index)
  {
    return null;
  }

  @Override
  public Side getSideToMove()
  {
    return null;
  }

  @Override
  public void move(ISquare from, ISquare to)
  {
    // Do nothing.
  }

  @Override
  public int getPieceIndex(ISquare fromSquare)
  {
    // Returns 0 rather than a negative value.
    return 0;
  }

  @Override
  public ISquare getQueenSquare(byte index)
  {
    return null;
  }

  @Override
  public ISquare getKingSquare()
  {
    return null;
  }

  @Override
  public void promotePawn(ISquare from, ISquare to, Piece p)
  {
    // Do nothing.
  }

  @Override
  public void startVariation()
  {
    // Do nothing.
  }

  @Override
  public void endVariation()
  {
    // Do nothing.
  }

  @Override
  public boolean willExposeTheKing(Piece movingPiece, ISquare from, ISquare to)
  {
    // The only method here that fails instead of returning a neutral value; callers must not ask
    // this tracker whether a move exposes the king.
    throw new UnsupportedOperationException();
  }

  @Override
  public List<ISquare> getPiecesThatCanMoveTo(Piece movingPiece, ISquare toSqr, char disAmbiguator)
  {
    // Gives null rather than an empty list, so callers must check before iterating.
    return null;
  }

  @Override
  public void startVariationAndUndoLastMove()
  {
    // Do nothing.
  }

}

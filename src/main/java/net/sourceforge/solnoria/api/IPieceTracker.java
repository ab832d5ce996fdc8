package net.sourceforge.solnoria.api;

import java.util.List;

import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.Piece;

/**
 * Follows where each piece of each side stands, addressed by its index within its piece type, so
 * that a move can be written and read as a piece index and a step (the native byte format).
 */
public interface IPieceTracker extends IReadOnlyPieceTracker
{
  /**
   * Plays a move of the side to move. Two null squares are a null move.
   */
  void move(ISquare from, ISquare to);

  /**
   * The pawn on from leaves the board and promotionPiece appears on to, capturing whatever stood
   * there.
   */
  void promotePawn(ISquare from, ISquare to, Piece promotionPiece);

  /**
   * Saves the whole state; endVariation restores it.
   */
  void startVariation();

  /**
   * Restores the state saved by the latest start call that has not been ended yet; starts and ends
   * nest like variations.
   */
  void endVariation();

  /**
   * Saves the whole state, then returns to the state before the last move.
   */
  void startVariationAndUndoLastMove();

  /**
   * Whether the move would leave the mover's own king attacked.
   */
  boolean willExposeTheKing(Piece movingPiece, ISquare from, ISquare to);

  /**
   * @param disAmbiguator a file letter, a rank digit, or ' ' for none
   * @return the squares of the pieces of the side to move of that type that can reach toSqr
   */
  List<ISquare> getPiecesThatCanMoveTo(Piece movingPiece, ISquare toSqr, char disAmbiguator);
}

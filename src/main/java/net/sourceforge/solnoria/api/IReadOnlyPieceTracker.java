package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.Side;

public interface IReadOnlyPieceTracker
{
  /**
   *
   * @param index - the certain pawn
   * @return the target square of the certain pawn
   */
  ISquare getPawnSquare(final byte index);
  /**
   *
   * @param index - the certain knight (0 is the first knight, 1 is the second knight)
   * @return the target square of the certain knight
   */
  ISquare getKnightSquare(final byte index);
  /**
   *
   * @param index - the certain bishop (0 is the first bishop, 1 is the second bishop)
   * @return the target square of the certain bishop
   */
  ISquare getBishopSquare(final byte index);
  /**
   *
   * @param index - the certain rook (0 is queen side rook, 1 is king side rook)
   * @return the target square of the certain rook
   */
  ISquare getRookSquare(final byte index);
  /**
   *
   * @param index - the certain queen (0 is the original queen, 1 is the first promoted queen, and so on)
   * @return the target square of the certain queen
   */
  ISquare getQueenSquare(final byte index);
  /**
   *
   * @return the target square of the king
   */
  ISquare getKingSquare();

  /**
   * @return the color of the side that shall move at this time
   */
  Side getSideToMove();

  /**
   * Returns the currently assigned index of the piece on the given square within its piece type.
   *
   * @param square - the square in question
   * @return the position within type
   */
  int getPieceIndex(ISquare square);

}

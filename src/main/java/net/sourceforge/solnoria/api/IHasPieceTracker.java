package net.sourceforge.solnoria.api;

/**
 * A game that carries a piece tracker, which follows its moves while it is parsed or exported.
 */
public interface IHasPieceTracker
{
  /**
   * The tracker numbers pieces from the position it was made for, so it has to match the game's
   * position.
   */
  void setPieceTracker(IPieceTracker pieceTracker);

  IPieceTracker getPieceTracker();
}

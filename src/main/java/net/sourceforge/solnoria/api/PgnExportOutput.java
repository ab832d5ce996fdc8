/*
 * Carries the result of a PGN export: the text, an IntervalFinder keyed by Integer with GameTrack
 * values, and the offset where the move section starts. Only the PGN setter is public; the other
 * two values are set from within this package.
 */
package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.util.IntervalFinder;

public final class PgnExportOutput
{
  private String pgn;
  private IntervalFinder<Integer, GameTrack> finder;
  private int moveSectionStartPosition;
  
  public String getPgn()
  {
    return pgn;
  }
  public void setPgn(String pgn)
  {
    this.pgn = pgn;
  }
  public IntervalFinder<Integer, GameTrack> getFinder()
  {
    return finder;
  }
  void setFinder(IntervalFinder<Integer, GameTrack> finder)
  {
    this.finder = finder;
  }
  public int getMoveSectionStartPosition()
  {
    return moveSectionStartPosition;
  }
  void setMoveSectionStartPosition(int moveSectionStartPosition)
  {
    this.moveSectionStartPosition = moveSectionStartPosition;
  }
}

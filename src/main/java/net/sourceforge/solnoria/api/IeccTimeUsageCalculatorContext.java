package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Side;

/**
 * Context which provides the view to the current chess game in order for the
 * {@link IeccTimeUsageCalculator} to perform its evaluation.
 */
interface IeccTimeUsageCalculatorContext
{
  /**
   * saveState and restoreState bracket calculate(), so the calculator leaves the game position as
   * it found it.
   */
  public abstract void saveState();

  public abstract void restoreState() throws DatabaseException;

  public abstract boolean canGoForward() throws DatabaseException;

  public abstract void goForwardToEndOfGame() throws DatabaseException;

  public abstract void goBackOneMove() throws DatabaseException;

  public abstract boolean canGoBackwards();

  /**
   * The calculator passes index 0 and treats a null return as an empty comment.
   */
  public abstract String getMoveCommentText(int index) throws DatabaseException;

  public abstract Side getSideToMove();

  public abstract void goBackToStartPosition() throws DatabaseException;

}

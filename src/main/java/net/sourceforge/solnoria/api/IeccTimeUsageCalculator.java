package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Side;

/**
 * Sums the days used per side from move comments such as "5 days", covering at most the last ten
 * timed moves. A side gets -1 if no moves were timed or if an untimed move breaks a run.
 */
final class IeccTimeUsageCalculator {

  private final IeccTimeUsageCalculatorContext itsContext;
  private static final int MAX_NUMBER_OF_MOVES_TO_COUNT = 10;

  private final List<String> itsTimeUsageListWhite;
  private final List<String> itsTimeUsageListBlack;

  private int itsDaysForWhite;
  private int itsDaysForBlack;

  private boolean countingForWhite;
  private boolean countingForBlack;

  private boolean whiteHoleDetected;
  private boolean blackHoleDetected;

  final Pattern itsPattern;
  Matcher itsMatcher;

  private int movesCountedWhite;
  private int movesCountedBlack;

  public IeccTimeUsageCalculator(final IeccTimeUsageCalculatorContext ctx) {
    itsContext = ctx;

    // Day number followed by one or more blanks and "day":
    itsPattern = Pattern.compile( "^(\\d{1,2})\\s+day.*" );

    itsTimeUsageListWhite = new ArrayList<String>();
    itsTimeUsageListBlack = new ArrayList<String>();
  }

  /**
   * Recomputes both sides from scratch, walking the game from its last move back to its first. The
   * navigation state is saved and restored around the walk. Only the last ten timed moves per side
   * are counted.
   */
  public void calculate()
      throws DatabaseException {

    // Data initialisations:

    itsTimeUsageListWhite.clear();
    itsTimeUsageListBlack.clear();

    // Sentinel -999 stays only if a context call throws before the walk starts. The empty-game
    // branch sets 0 and the full walk sets -1 or a day sum.
    itsDaysForWhite = -999;
    itsDaysForBlack = -999;

    // Store position where we have come from:

    itsContext.saveState();

    // In order not to forget any moves starting from begin of game:

    itsContext.goBackToStartPosition();

    // Check if nothing to do:

    if (!itsContext.canGoForward()) {
      itsDaysForWhite = 0;
      itsDaysForBlack = 0;
      itsContext.restoreState();
      return;
    } // fi

    // Full calculation required:

    itsDaysForWhite = -1;
    itsDaysForBlack = -1;

    countingForWhite = false;
    countingForBlack = false;

    whiteHoleDetected = false;
    blackHoleDetected = false;

    movesCountedWhite = 0;
    movesCountedBlack = 0;

    // Now go to end of game:

    itsContext.goForwardToEndOfGame();

    // Backwards now for iteration of the game:

    String moveCommentText;

    boolean finished = false;
    Integer daysRead;

    while (!finished) {
      // Steps back before reading the comment, so comment index 0 is read at the position before
      // the move. The side to move there is the side that made the move.
      itsContext.goBackOneMove();
      moveCommentText = itsContext.getMoveCommentText(0);

      if (moveCommentText == null) {
        moveCommentText = "";
      }

      // An "IF MOVE" comment is listed but adds no days and does not count toward the ten-move
      // cap.
      if (moveCommentText.startsWith("IF MOVE")) {
        if (itsContext.getSideToMove() == Side.w) {
          if (!whiteMaxReached()) {
            itsTimeUsageListWhite.add("IF MOVE");
          }
          // if
        } else {
          if (!blackMaxReached()) {
            itsTimeUsageListBlack.add("IF MOVE");
          }
          // if
        }// if-else
      } else {
        itsMatcher = itsPattern.matcher(moveCommentText);

        if (itsMatcher.matches()) {
          // The pattern allows only one or two digits, so daysRead is 0..99 and parseInt cannot
          // overflow. For example, "3 days" gives 3.
          daysRead = Integer.parseInt(itsMatcher.group(1));

          if (itsContext.getSideToMove() == Side.w) {
            if (!whiteMaxReached()) {

              // The first timed move found replaces the -1 marker. Later ones add to it, so
              // comments of 2, 3 and 1 days give 6.
              if (!countingForWhite) {
                countingForWhite = true;
                itsDaysForWhite = daysRead;
              } else {
                itsDaysForWhite += daysRead;
              }// if-else

              itsTimeUsageListWhite.add(daysRead.toString());
              movesCountedWhite++;
            } // if
          } else {
            if (!blackMaxReached()) {

              if (!countingForBlack) {
                countingForBlack = true;
                itsDaysForBlack = daysRead;
              } else {
                itsDaysForBlack += daysRead;
              }// if-else

              itsTimeUsageListBlack.add(daysRead.toString());
              movesCountedBlack++;
            }// if
          }// if-else
        } // yes, move has provided correct comment
        else {
          // An uncommented move counts as a hole only after a timed move was already found for
          // that side. Trailing untimed moves at the end of the game are ignored.
          if (itsContext.getSideToMove() == Side.w) {
            if (countingForWhite && !whiteMaxReached()) {
              whiteHoleDetected = true;
              itsTimeUsageListWhite.add("No Usage Description!");
            }// if
          } else {
            if (countingForBlack && !blackMaxReached()) {
              blackHoleDetected = true;
              itsTimeUsageListBlack.add("No Usage Description!");
            }// if
          }// if-else
        }// no, not a move with correct comment

      } // if

      // The loop ends after handling the first move of the game. goBackOneMove runs at least once,
      // which is fine here because this branch is reached only when a move exists.
      if (!itsContext.canGoBackwards()) {
        finished = true;
      }// if
    } // while - for each move in game

    // Evaluate results now:

    if (whiteHoleDetected) {
      // Discard any result because not sufficient moves did provide a time
      // usage description:
      itsDaysForWhite = -1;
    } // if

    if (blackHoleDetected) {
      // Discard any result because not sufficient moves did provide a time
      // usage description:
      itsDaysForBlack = -1;
    } // if

    // The lists were filled from the last move back, so reversing puts them in game order.
    Collections.reverse(itsTimeUsageListWhite);
    Collections.reverse(itsTimeUsageListBlack);

    // Restore previous position:

    itsContext.restoreState();

  } // calculate()

  /**
   * Caps counting at MAX_NUMBER_OF_MOVES_TO_COUNT timed moves. Because the walk runs backwards,
   * these are the most recent moves.
   */
  private boolean whiteMaxReached()
  {
    return movesCountedWhite >= MAX_NUMBER_OF_MOVES_TO_COUNT;
  }

  private boolean blackMaxReached()
  {
    return movesCountedBlack >= MAX_NUMBER_OF_MOVES_TO_COUNT;
  }

  public int getIeccTimeUsageDaysForWhite()
  {
    return itsDaysForWhite;
  }

  public int getIeccTimeUsageDaysForBlack()
  {
    return itsDaysForBlack;
  }

  /**
   * Returns the live internal list, which the next calculate() clears and refills.
   */
  public List<String> getIeccTimeUsageListForWhite()
  {
    return itsTimeUsageListWhite;
  }

  public List<String> getIeccTimeUsageListForBlack()
  {
    return itsTimeUsageListBlack;
  }
}

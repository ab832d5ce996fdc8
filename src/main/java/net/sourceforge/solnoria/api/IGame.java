package net.sourceforge.solnoria.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.MoveWithComment;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.internal.gameparser.IPgnImporter;

/**
 * A game, or a database seen as one: tags, a tree of moves with comments and NAGs, a current
 * position and the navigation through the tree. It is also the sink of the PGN parser.
 */
public interface IGame
  extends
    IPgnImporter
{
  /**
   * @return the live map of the standard tags
   */
  Map<TagName, String> getStandardTags();
  /**
   * Custom tags are kept apart from the standard ones; getTag(String) reads here only for names
   * that are not TagName constants.
   */
  Map<String, String> getCustomTags();
  String getTag(TagName tagName);
  /**
   * A name equal to a TagName constant reads the standard tag, any other name a custom tag.
   */
  String getTag(String tagName);
  /**
   * Setting the FEN tag sets the start position and discards the moves.
   */
  void setTag(TagName tagName, String tagValue);
  void setTag(String tagName, String tagValue);
  void setDefaultTags();
  int getTagCount();

  long getUpdateTime();
  void setUpdateTime(long updateTime);
  GameStatus getStatus();
  void setStatus(GameStatus status);

  IPosition getCurrentPosition();
  Side getSideToMove();
  int getHalfMoveDepth();
  /**
   * @return the number of side-line steps on the way from the start to the current position
   */
  int getVariationDepth();
  List<IMove> getLegalMoves();
  boolean isLegalMove(String SAN);
  IMove getMove(ISquare from, ISquare to, Piece promoted);
  /**
   * @return the moves stored at the current position, index 0 being the main line
   */
  List<MoveWithComment> getMoves();
  int getMoveCount();
  /**
   * Index 0 is the main line; the indexes are the same as in getMoves.
   */
  IMove getMove(int moveIndex);
  IMove getNextMove();
  @Deprecated
  IMove getPreviousMove();
  String getMoveSAN(int moveIndex) throws DatabaseException;
  /**
   * @return the index of the stored move with this SAN, or -1
   */
  int getMoveIndex(String SAN) throws DatabaseException;
  boolean isStoredMove(String SAN) throws DatabaseException;
  boolean isCheckSituation() throws DatabaseException;
  boolean isCheckMateSituation() throws DatabaseException;
  /**
   * Nodes are equal only to themselves. GameIterator relies on this for its set of visited nodes.
   */
  AbstractGameNode getGameNode();
  /**
   * @return a copy of the way from the start to the current position
   */
  GameTrack getGameTrack();

  boolean canGoBack();
  boolean canGoBackwards();
  boolean canGoForward();
  void goForwardOneMove();
  /**
   * moveIndex is the index in getMoves; 0 follows the main line.
   */
  void goForwardMove(int moveIndex);
  boolean goForwardMove(String SAN) throws DatabaseException;
  void goBackOneMove();
  void goBackToStartPosition();
  void goBackToPreviousBranch();
  void goForwardToNextBranch() throws DatabaseException;
  void goForwardToEndOfGame() throws DatabaseException;
  void goToHalfMove(int halfMove);

  int addMove(String SAN);
  int addMove(byte from, byte to);
  void addMoves(String... SAN) throws DatabaseException;
  /**
   * Adds each move as an alternative at the current position, which stays current.
   */
  void addMovesHere(String... SAN) throws DatabaseException;
  /**
   * After this call, or after promoteVariation, an index taken earlier may no longer point at the
   * same move.
   */
  void deleteMove(int moveIndex);
  /**
   * The move takes everything that follows it along to its new index.
   */
  void promoteVariation(int fromIndex, int toIndex);
  void removeVariations();
  void removeComments();
  int nextAvailableUniqueId();

  String getPositionCommentText();
  void setPositionCommentText(String s);
  void appendPositionCommentText(String s);
  String getMoveCommentText(int moveIndex);
  void setMoveCommentText(int moveIndex, String s);
  void appendMoveCommentText(int moveIndex, String s);
  void addPositionCommentNag(int nag);
  int getPositionCommentNagCount();
  /**
   * nagIndex runs from 0 to getPositionCommentNagCount() - 1.
   */
  int getPositionCommentNag(int nagIndex);
  void clearPositionCommentNags();
  void addMoveCommentNag(int moveIndex, int nag);
  int getMoveCommentNagCount(int moveIndex);
  /**
   * nagIndex runs from 0 to getMoveCommentNagCount(moveIndex) - 1.
   */
  int getMoveCommentNag(int moveIndex, int nagIndex);
  void clearMoveCommentNags(int moveIndex);
  void clearAllComments() throws DatabaseException;

  boolean hasSameContentAs(IGame other) throws DatabaseException;
  /**
   * comparisonTypes chooses which parts of the two games are compared.
   */
  boolean hasSameContentAs(IGame other, Set<GameComparisonType> comparisonTypes) throws DatabaseException;
  boolean equals(IGame other, Set<GameComparisonType> comparisonTypes) throws DatabaseException;
  /**
   * @param maxPly the last half move compared, -1 for all
   */
  boolean equals(IGame other, Set<GameComparisonType> comparisonTypes, int maxPly) throws DatabaseException;
  List<String> getPgn();

  /**
   * Called by the exporters around each side line.
   */
  void buildVariationStart();
  /**
   * Each call closes the last side line opened by buildVariationStart, so the calls nest like the
   * side lines.
   */
  void buildVariationEnd();
}

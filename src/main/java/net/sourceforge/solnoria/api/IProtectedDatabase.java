package net.sourceforge.solnoria.api;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.api.searchexpression.Condition;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.common.OperationDisallowedWithDeletedEditedGamesException;
import net.sourceforge.solnoria.common.OperationWouldInvalidateBookmarksException;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.ISimpleMove;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.plugin.api.FolderItem;
import net.sourceforge.solnoria.plugin.api.IContentIndexHolder;
import net.sourceforge.solnoria.plugin.api.IFolderManager;
import net.sourceforge.solnoria.util.PgnImportException;

public interface IProtectedDatabase
  extends
    IGame
  , IContentIndexHolder
{

  boolean isOpen();
  boolean isClosed();
  boolean isPositionDatabase();
  boolean isGameDatabase();
  boolean isDirty();
  boolean isWritable();

  void clear() throws DatabaseException;

  /**
   * @return true if games of this database can be updated
   */
  boolean canUpdateGames();

 /**
  * adds a new game to the database
  *
  * @param doClear true if current game shall be cleared before the new game is added
  * @param doGotoNextGame true if the new game shall be shown immediately
  *
  * @throws DatabaseException
  */
  void addNewGame(final boolean doClear, final boolean doGotoNextGame) throws DatabaseException;

 /**
  * replaces the game that is currently active with the game on screen
  *
  * @throws DatabaseException
  */
  void replaceGame() throws DatabaseException;

 /**
  * deletes a game (index starting at 0)
  *
  */
  void deleteGame(final int index);

 /**
  * undeletes a game (index starting at 0)
  *
  */
  void unDeleteGame(final int index);

  void save();

  void saveAs(String fileName);

  void rollback();

  boolean canImportPgn();
  boolean canImportFen();

  /**
   * limit is an import limit, the same setting that setPgnImportLimit takes.
   */
  void importPgnFile(String fileName, boolean checkIfMoveIsCheck, final int limit) throws PgnImportException, DatabaseException;
  void importPgnFile(String fileName, boolean checkIfMoveIsCheck) throws PgnImportException, DatabaseException;

  String exportPgn() throws DatabaseException;

  String getFileName();
  String getShortFileName();

  Map<String, String> getFileProperties();

  /**
   * deleteLastMoves picks which side of moveNumber is removed. The call is refused with an
   * exception when bookmarks would be left pointing at removed positions.
   */
  void deleteMove(int moveNumber, boolean deleteLastMoves) throws OperationWouldInvalidateBookmarksException, DatabaseException;

  int getMultiplicity();

  void goTo(FEN fen);
  void goTo(IPosition pos);

  void findNextPgn(String text);
  void findNextComment(String text);

  boolean contains(FEN fen) throws DatabaseException;
  boolean containsPgn(String text);
  boolean containsComment(String text);

  long getElementCount();

  boolean isTrainingSupported();

  void trainingInputMoveSan(String san) throws DatabaseException;
  void trainingReturnToFixpointPosition() throws DatabaseException;

  void toggleTrainingMode() throws DatabaseException;
  boolean isTraining();

  void setPgnImportLimit(int limit);

  void handleSanInput(String san) throws DatabaseException;
  int handleSanInputGetMoveCount();
  List<String> handleSanInputGetMoves();
  boolean handleSanInputWasTrainingMoveCorrect();

  /**
   * With indexIsInSearchResult, index is a position in the search result; with ignoreMoveSection
   * only the tags of the game are needed.
   */
  void setCurrentGame(final int index, final boolean indexIsInSearchResult, final boolean ignoreMoveSection);
  int getCurrentGameIndex();

  int getGameHeaderTopIndex();
  void setGameHeaderTopIndex(int topIndex);

  /**
   * Returns up to rows rows of the given tags, starting at getGameHeaderTopIndex.
   */
  String[][] getGameHeaderList(TagName[] tags, int rows, boolean replaceEmptyWithIndexValue);

  String getTag(TagName tagName, int gameIndex);

  GameStatus getStatus(int gameIndex);

  boolean canGoToNextGame();
  void goToNextGame();

  boolean canGoToPreviousGame();
  void goToPreviousGame();

  /**
   * @return true if the current position can be bookmarked (stored for later retrieval)
   */
  boolean canBookmarkCurrentPosition();

  void addBookmarkPosition(final IPosition position) throws DatabaseException;

  void bookmarkCurrentPosition(final boolean bookmark) throws DatabaseException;
  void bookmarkCurrentPosition(final boolean bookmark, final String description) throws DatabaseException;
  void updateBookmarkDescription(final int index, final String description) throws DatabaseException;

  boolean isCurrentPositionBookmarked() throws DatabaseException;

  /**
   * bookmarked positions (stored for later retrieval)
   */
  int getBookmarkedPositionCount() throws DatabaseException;
  void gotoNextBookmarkedPosition() throws DatabaseException;
  void gotoPreviousBookmarkedPosition() throws DatabaseException;
  void gotoFirstBookmarkedPosition() throws DatabaseException;
  void gotoLastBookmarkedPosition() throws DatabaseException;
  void gotoBookmarkedPosition(final int zeroBasedIndex) throws DatabaseException;
  int getIndexInBookmarks();

  /**
   * Resets the counts behind the training success ratios for all positions.
   */
  void clearAllTrainingData(); // set all training relevant data to zero

  double getTrainingSuccessForCurrentPosition();
  double getTrainingSuccessForMove(int moveIndex);

  void addTrainingSuccessForCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children);
  void addTrainingFailureForCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children);
  /**
   * recomputes the training success of the current position without counting an answer
   */
  void trainingStatisticsUpdateCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children);

  /**
   * @return null if this information is not available, otherwise a list containing the success ratio for
   *         the relative success values of all moves that are within an initialized repertoire for training
   *         but have not yet been played in training for the current position
   *
   * @throws DatabaseException
   */
  List<IHasRelativeSuccess> getChildTrainingElements() throws DatabaseException;
  /**
   * Sets the current position to be fully explored from this position, i.e. from here no further exploration is necessary.
   */
  void setTrainingCompleteForCurrentPosition();

  /**
   * play next move from training database repository
   *
   * @return true if a move was retrieved, false if no move is present in training database
   */
  boolean playAMove() throws DatabaseException;

  /**
   * play next move from training database repository
   * @return null if there is no move, otherwise the move
   */
  ISimpleMove playAMove2() throws DatabaseException;

  /**
   * @return true if the current position or the position after the move under moveIndex is known
   *         to be ready for training
   */
  boolean isCurrentPositionOpenForTraining();
  boolean isMoveOpenForTraining(int moveIndex);

  /**
   * go back to a half move, optionally updating training statistics, must be called before the plugin mode is finished
   */
  void trainingGoBackToHalfMove(final int halfMove, boolean updateTrainingStatistics, int trainingSuccessThreshold) throws DatabaseException;

  /**
   *
   * @return true if a search is possible at the time of calling
   */
  @Deprecated
  boolean canExecuteSearch();

  void setSearchEngine(SearchEngine searchEngine);
  ISearchExecutor getSearchExecutor();
  boolean hasSearchExecutor();

  int getFilteredElementCount(); // may return a real count only if a search has been executed before

  /**
   * A value greater than 0 means a search was run and the current game is in its result.
   */
  int getFilteredGameIndex(); // may return a real index only if a search has been executed before where > 0 means a search was performed AND the position is within result

  void clearSearch();

  void executeSearch(final Condition condition, final SearchEngine.SearchRule searchRule);
  void executeSearch(final Condition condition);

  void executeSearch(MainSearchParameter msp);

  void executeSearch(final String searchToExecute, final SearchEngine.SearchRule searchRule) throws InvalidSearchExpressionException;
  void executeSearch(final String searchToExecute) throws InvalidSearchExpressionException;

  void reverseSearchResult();
  /**
   * The game numbers bound the range of entries to drop from the current result.
   */
  void removeFromSearchResult(long startGameNumber, long endGameNumber);

  /**
   * @return true if getCurrentGame() may be called
   */
  boolean canGetCurrentGame();

  /**
   * With cloneGame true, the caller gets a copy rather than the live game.
   */
  IGame getCurrentGame(boolean cloneGame);

  String getBookmarkDescription(int bookmarkIndex) throws DatabaseException;

  void clearBookmarks() throws DatabaseException;
  void removeBookmark(int bookmarkIndex) throws DatabaseException;

  boolean canClassifyPosition();
  void classifyPosition(Classification.MainType mainType, Classification.SubType subType);


 /**
  * @return number of errors of the game import
  */
  int getGameImportErrorCount();
  String getGameImportErrorText();

  String getNativePgn(int gameIndex);

 /**
  * compact database
  *
  */
  boolean canCompact();

  /**
   * Refused while deleted or edited games are pending, so save or discard them first.
   */
  void compact() throws DatabaseException, OperationDisallowedWithDeletedEditedGamesException;

  boolean canAnalyze();

  void analyze();

  /**
   *
   * @return true if this IProtectedDatabase instance provides capability
   * to call the method 'explain'
   */
  boolean canExplain();

  /**
   *
   * @param msp -
   * @return explanation text of the search parameters
   */
  String explain(MainSearchParameter msp);

  void importPgnFile(String fileName, boolean checkIfMoveIsCheck, PgnImportParameter pgnImportParameter) throws PgnImportException, DatabaseException;


  void exportHeaders(String fileName, boolean useAscii) throws IOException;

  void importSolnoRiaDatabase(String fileName) throws
    UnsupportedOperationException,
    IOException,
    DatabaseFormatException;

  long getPlayerCount();

  String getNextPlayerName() throws DatabaseException;

  /**
   * Batch mode is deprecated. Bulk player renames use the prepare, change and finish sequence
   * below instead.
   */
  @Deprecated
  void beginBatchMode() throws DatabaseException;

  @Deprecated
  void endBatchMode() throws DatabaseException;

  void prepareChangePlayerNameBulk() throws DatabaseException;

  void finishChangePlayerNameBulk() throws DatabaseException;

  /**
   * Call only between prepareChangePlayerNameBulk and finishChangePlayerNameBulk.
   */
  void changePlayerNameBulk(String oldName, String newName) throws DatabaseException;

  /**
   *
   * @param condition
   * @return true if the condition is valid for the current
   *         combination of 'Database Type' and 'Search Engine Used'
   */
  boolean canExecuteSearch(Condition condition);

  /**
   * New games are kept in a separate list until saved, addressed by index from 0 to
   * getNewGameCount minus one.
   */
  void startNewGame();
  void startNewGame(FEN fen);
  int getNewGameCount();
  IGame getNewGame(int index);

  void loadNewGame(int index);
  void discardNewGame(int index);

  boolean isCurrentGameNew();
  int getIndexAmongNewGames();

  String getNewGameSnippetOfLength(int maxLines, int maxLineSize) throws DatabaseException;
  String getGameSnippetOfLength(int maxLineSize) throws DatabaseException;

  /**
   * Old dirty games are stored games that have unsaved edits. getOldDirtyGameIndex maps a position
   * in that list to a game index.
   */
  int getOldDirtyGameCount();
  boolean isCurrentGameOldAndDirty();
  boolean isGameOldAndDirty(int index);
  int getIndexAmongOldDirtyGames();
  int getOldDirtyGameIndex(int index);
  void discardEditsOfGame(int index);
  void loadNextDirtyGame();

  void cloneGame(int index);

  int getGameIndex(int index);

  boolean canCreateExternalPositionSearchIndex();
  void createExternalPositionSearchIndex() throws IOException, DatabaseException, PgnImportException;

  boolean canUseExternalPositionSearchIndex();
  void doUseExternalPositionSearchIndexIfAvailable(boolean doUse);
  boolean willUseExternalPositionSearchIndexIfAvailable();

  long getDeletedGameCount() throws DatabaseException;

  boolean folderManagerExists();
  void setFolderManager(IFolderManager folderManager);
  String getFolderManagerCurrentPath();
  int getFolderManagerFolderCount() throws DatabaseException;
  String getFolderManagerFolderName(int index) throws DatabaseException;
  int getFolderManagerItemCount() throws DatabaseException;
  FolderItem getFolderManagerFolderItem(int index) throws DatabaseException;
  void folderManagerAddNewFolder(String name) throws DatabaseException;
  void folderManagerAddNewItem(FolderItem folderItem) throws DatabaseException;
  void folderManagerDeleteFolder(int index) throws DatabaseException;
  void folderManagerDeleteItem(int index) throws DatabaseException;
  boolean folderManagerHasParentFolder();
  void folderManagerSelectRootFolder() throws DatabaseException;
  void folderManagerSelectParentFolder() throws DatabaseException;
  void folderManagerSelectFolderByIndex(int zeroBasedIndex) throws DatabaseException;

  void addWarning(String warning);
  int getWarningCount();
  String getWarning(int index);

  /**
   * Must run before the getIeccTimeUsage getters, which return the result of the last calculation.
   */
  public void calculateIeccTimeUsage() throws DatabaseException;
  public int getIeccTimeUsageDaysForWhite();
  public int getIeccTimeUsageDaysForBlack();
  public List<String> getIeccTimeUsageListForWhite();
  public List<String> getIeccTimeUsageListForBlack();

  /**
   * @return Full class name of instance being used for searches
   */
  String getSearchExecutorClassName();

}// eof interface

package net.sourceforge.solnoria.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.solnoria.api.searchexpression.CommentTextCondition;
import net.sourceforge.solnoria.api.searchexpression.Condition;
import net.sourceforge.solnoria.api.searchexpression.ConditionFromSearchExpression;
import net.sourceforge.solnoria.api.searchexpression.PositionEvaluator;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.common.OperationDisallowedWithDeletedEditedGamesException;
import net.sourceforge.solnoria.common.OperationWouldInvalidateBookmarksException;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.ISimpleMove;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.MoveWithComment;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Position;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.internal.gameparser.GameParser;
import net.sourceforge.solnoria.plugin.api.BookmarkChangeDescription;
import net.sourceforge.solnoria.plugin.api.GameIndexAndTrack;
import net.sourceforge.solnoria.plugin.api.IFolderManager;
import net.sourceforge.solnoria.plugin.api.IGameDatabaseAccessor;
import net.sourceforge.solnoria.plugin.positionsearchindexer.PositionSearchIndexer;
import net.sourceforge.solnoria.util.Pair;
import net.sourceforge.solnoria.util.PgnImportException;

/**
 * A game database: games read through the accessor by index (from 0), one of them (or a new game)
 * on screen as a live game that the game members of this class act on. Edits of a stored game keep
 * it in an OldDirtyGameKeeper, and new games in a list, until they are saved. A search result, when
 * a search is active, filters the games. What the accessor cannot do (PGN files are read-only and
 * keep no bookmarks), these members refuse as the accessor does; training is not supported.
 */
final class GameDatabase extends AbstractDatabase {

    private final IGameDatabaseAccessor<?> gda;
    private final ISearchExecutor searchExecutor;
    private final OldDirtyGameKeeper dirty = new OldDirtyGameKeeper();
    private final List<IGame> newGames = new ArrayList<IGame>();
    private boolean isOpen = false;
    /**
     * The live game on screen, never null; an empty game when there is none.
     */
    private IGame currentGame;
    /**
     * Index of the stored game on screen; -1 when there is none or a new game is shown.
     */
    private int currentIdx = -1;
    /**
     * True when the game on screen was read with its tags only; a copy is then read the same way.
     */
    private boolean currentGameWithoutMoves = false;
    /**
     * Index of the new game on screen among the new games, -1 when a stored game is shown.
     */
    private int newIdx = -1;
    private boolean searchActive = false;
    private int gameHeaderTopIndex = 0;
    /**
     * The bookmark last gone to; -1 before the first, as in PositionDatabase.
     */
    private int bookmarkCursor = -1;
    private IFolderManager folderManager = new NullFolderManager();
    /**
     * No limit until one is set.
     */
    private int pgnImportLimit = Integer.MAX_VALUE;
    /**
     * The game the PGN parser fills during an import; null at other times.
     */
    private IGame importGame;
    /**
     * Games stored by the current import; dropped games are not counted.
     */
    private int importedGameCount;
    private boolean playerNameFetchRunning = false;
    private GameTrack savedTrack;
    /**
     * The candidates of the last SAN input; null before any input or when none matched.
     */
    private List<String> moveListOnSanInput;

    /**
     * The accessor searches itself when it has a search executor; otherwise every game is tested
     * in turn.
     */
    GameDatabase(IGameDatabaseAccessor<?> gda) {
        this.gda = gda;
        // Chosen once; an accessor without its own executor is searched game by game through this
        // class.
        this.searchExecutor = gda.hasSearchExecutor() ? gda.getSearchExecutor() : new SimpleSearchExecutor(this);
        // Starts with an empty game, so currentGame is never null.
        this.currentGame = DatabaseFactory.newGame();
    }

    // ---------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------

    /**
     * Opens the file and shows its first game, if there is one.
     */
    public void open(String fileName) throws IOException, DatabaseFormatException {
        gda.open(fileName);
        // This comes after the accessor's open, which must succeed first. isOpen is set before a
        // game is shown, because getElementCount reports 0 while closed.
        gda.setContentIndexManager(this);
        isOpen = true;
        showFirstGameOrNone();
    }

    /**
     * Closing a closed database does nothing.
     */
    @Override
    public void close() throws DatabaseException {
        if (isOpen) {
            gda.close();
            isOpen = false;
        }
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public boolean isClosed() {
        return !isOpen;
    }

    @Override
    public boolean isPositionDatabase() {
        return false;
    }

    @Override
    public boolean isGameDatabase() {
        return true;
    }

    /**
     * Unsaved new games and edited games count as well as the accessor's own changes.
     */
    @Override
    public boolean isDirty() {
        return gda.isDirty() || !newGames.isEmpty() || dirty.size() > 0;
    }

    @Override
    public boolean isWritable() {
        return gda.isWritable();
    }

    @Override
    public boolean canUpdateGames() {
        return gda.canUpdateGames();
    }

    @Override
    public boolean canImportPgn() {
        return gda.canImportPgn();
    }

    @Override
    public boolean canImportFen() {
        return false;
    }

    @Override
    public String getFileName() {
        return gda.getFileName();
    }

    @Override
    public String getShortFileName() {
        return gda.getShortFileName();
    }

    @Override
    public Map<String, String> getFileProperties() {
        return gda.getFileProperties();
    }

    /**
     * Stores the new games, replaces the edited ones and saves; a read-only accessor refuses.
     */
    @Override
    public void save() {
        // Worked out before saving. New games are appended after the stored ones in list order, so
        // with 10 stored games the new game at 1 becomes game 11.
        final int shownIdx = newIdx >= 0 ? (int) getElementCount() + newIdx : currentIdx;
        try {
            for (IGame g : newGames) {
                gda.addGame(DatabaseExportManager.convertToStandardGameObject(g), false);
            }
            // storeEditedGame takes each game off the keeper, so index 0 is always the next one
            // and the loop ends.
            while (dirty.size() > 0) {
                final int gameIndex = dirty.getGameIndex(0);
                storeEditedGame(gameIndex, dirty.getGame(gameIndex));
            }
        } catch (DatabaseException e) {
            // save declares no checked exception.
            throw new IllegalStateException(e);
        }
        gda.save();
        // Cleared only after the accessor's save has returned.
        newGames.clear();
        if (shownIdx >= 0) {
            // Shows the game again as stored; a new game on screen is shown under its stored
            // index.
            showGame(shownIdx, false);
        }
    }

    @Override
    public void saveAs(String fileName) {
        throw new UnsupportedOperationException();
    }

    /**
     * Drops the accessor's changes, the new games and the edits.
     */
    @Override
    public void rollback() {
        gda.rollback();
        newGames.clear();
        dirty.clear();
        // The game shown may have been a new or edited one that no longer exists.
        showFirstGameOrNone();
    }

    @Override
    public void clear() throws DatabaseException {
        gda.clear();
        newGames.clear();
        dirty.clear();
        // Result indexes refer to games the accessor has removed.
        clearSearch();
        gameHeaderTopIndex = 0;
        bookmarkCursor = -1;
        showFirstGameOrNone();
    }

    // ---------------------------------------------------------------------------------------
    // Games, headers and the game on screen
    // ---------------------------------------------------------------------------------------

    /**
     * @return the number of stored games, new games not counted
     */
    @Override
    public long getElementCount() {
        // 0 while closed, whatever the accessor holds.
        return isOpen ? gda.getGameCount() : 0;
    }

    @Override
    public GameStatus getStatus(int gameIndex) {
        // An edited game answers with its edits before the accessor's stored status.
        return dirty.isDirty(gameIndex) ? dirty.getGame(gameIndex).getStatus() : gda.getGameStatus(gameIndex);
    }

    /**
     * An edited game answers with its edited tags.
     */
    @Override
    public String getTag(TagName tagName, int gameIndex) {
        return dirty.isDirty(gameIndex) ? dirty.getGame(gameIndex).getTag(tagName) : gda.getTag(tagName, gameIndex);
    }

    /**
     * Shows a stored game; an edited one is shown with its edits. The search result is kept.
     *
     * @param index
     *            the game's index, or its position in the search result
     * @param indexIsInSearchResult
     *            true if index is a position in the search result
     * @param ignoreMoveSection
     *            true if only the tags are needed
     */
    @Override
    public void setCurrentGame(int index, boolean indexIsInSearchResult, boolean ignoreMoveSection) {
        showGame(indexIsInSearchResult ? getGameIndex(index) : index, ignoreMoveSection);
    }

    private void showGame(int gameIndex, boolean ignoreMoveSection) {
        newIdx = -1;
        currentIdx = gameIndex;
        // Only a game read from storage can lack moves; an edited game is always complete.
        currentGameWithoutMoves = ignoreMoveSection && !dirty.isDirty(gameIndex);
        currentGame = dirty.isDirty(gameIndex) ? dirty.getGame(gameIndex) : readGame(gameIndex, ignoreMoveSection);
    }

    private void showFirstGameOrNone() {
        // With no stored games an empty game is shown, not one of the new games.
        if (getElementCount() > 0) {
            showGame(0, false);
        } else {
            newIdx = -1;
            currentIdx = -1;
            currentGame = DatabaseFactory.newGame();
        }
    }

    /**
     * The accessor's index is set first, because reading moves it anyway (a PGN file's
     * getStandardGame does).
     */
    private IGame readGame(int gameIndex, boolean ignoreMoveSection) {
        gda.setCurrentGameIndex(gameIndex);
        final Object game = gda.getCurrentGame(ignoreMoveSection);
        // A PGN accessor returns an IGame; others return a StandardGameObject to convert.
        if (game instanceof IGame) {
            return (IGame) game;
        }
        try {
            return DatabaseImportManager.convertToGame((StandardGameObject) game);
        } catch (DatabaseException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the index of the stored game on screen, -1 while a new game is shown
     */
    @Override
    public int getCurrentGameIndex() {
        return currentIdx;
    }

    @Override
    public boolean canGetCurrentGame() {
        // New games alone are enough, but only while the database is open.
        return isOpen && (getElementCount() > 0 || !newGames.isEmpty());
    }

    /**
     * @param cloneGame
     *            false for the live game on screen, true for a copy
     */
    @Override
    public IGame getCurrentGame(boolean cloneGame) {
        if (!cloneGame) {
            return currentGame;
        }
        // An unedited stored game is simply read again; edited and new games go through the native
        // form.
        if (newIdx < 0 && currentIdx >= 0 && !dirty.isDirty(currentIdx)) {
            return readGame(currentIdx, currentGameWithoutMoves);
        }
        // Converting walks the game, so the position on screen is taken back to where it was, also
        // on failure.
        final GameTrack here = currentGame.getGameTrack();
        try {
            return DatabaseImportManager.convertToGame(DatabaseExportManager.convertToStandardGameObject(currentGame));
        } catch (DatabaseException e) {
            throw new IllegalStateException(e);
        } finally {
            steerTo(here);
        }
    }

    /**
     * Moves the game on screen along a track from its start.
     */
    private void steerTo(GameTrack track) {
        try {
            // The checked exception is wrapped so that steering can be used in any member.
            track.direct(this);
        } catch (DatabaseException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With an active search the games of the result are gone through in its order, otherwise all
     * games in theirs.
     */
    @Override
    public boolean canGoToNextGame() {
        if (searchActive) {
            // positionInResult is -1 for a game outside the result, so the next game is then the
            // first of the result.
            return positionInResult() + 1 < getFilteredElementCount();
        }
        return currentIdx + 1 < getElementCount();
    }

    @Override
    public void goToNextGame() {
        if (searchActive) {
            setCurrentGame(positionInResult() + 1, true, false);
        } else {
            setCurrentGame(currentIdx + 1, false, false);
        }
    }

    @Override
    public boolean canGoToPreviousGame() {
        if (searchActive) {
            // A game outside the result has position -1 and no previous game.
            return positionInResult() > 0;
        }
        return currentIdx > 0;
    }

    @Override
    public void goToPreviousGame() {
        if (searchActive) {
            setCurrentGame(positionInResult() - 1, true, false);
        } else {
            setCurrentGame(currentIdx - 1, false, false);
        }
    }

    /**
     * @return the position of the stored game on screen in the search result, -1 if it is not in it
     */
    private int positionInResult() {
        // The result holds game indexes, so indexOf gives a position in it.
        return searchExecutor.getResult().indexOf(currentIdx);
    }

    @Override
    public int getGameHeaderTopIndex() {
        return gameHeaderTopIndex;
    }

    @Override
    public void setGameHeaderTopIndex(int topIndex) {
        gameHeaderTopIndex = topIndex;
    }

    /**
     * Rows run from the top index over the games, or over the search result when a search is
     * active, and stop at their end.
     *
     * @param replaceEmptyWithIndexValue
     *            true if a missing or empty tag is shown as the game's number (its index plus one)
     */
    @Override
    public String[][] getGameHeaderList(TagName[] tags, int rows, boolean replaceEmptyWithIndexValue) {
        // Clamped to the rows that remain: with 25 games, top index 20 and 10 rows, 5 rows are
        // made. A top index past the end gives none.
        final int n = Math.max(0, Math.min(rows, getFilteredElementCount() - gameHeaderTopIndex));
        final String[][] result = new String[n][tags.length];
        for (int r = 0; r < n; r++) {
            final int gameIndex = getGameIndex(gameHeaderTopIndex + r);
            for (int c = 0; c < tags.length; c++) {
                String value = getTag(tags[c], gameIndex);
                if (replaceEmptyWithIndexValue && (value == null || value.isEmpty())) {
                    // Shown as the game's number from 1: game index 4 gives "5".
                    value = String.valueOf(gameIndex + 1);
                }
                result[r][c] = value;
            }
        }
        return result;
    }

    /**
     * Writes one line per stored game: White and Black, separated by a tab.
     *
     * @param useAscii
     *            true to write letters without their accents and other characters outside ASCII as
     *            '?'
     */
    @Override
    public void exportHeaders(String fileName, boolean useAscii) throws IOException {
        final List<String> lines = new ArrayList<String>();
        // Each fetched tag set holds White then Black, in this order.
        gda.prepareForMassTagSelect(new TagName[] { TagName.White, TagName.Black });
        // One tag set per stored game; new games are not exported.
        for (long i = 0; i < getElementCount(); i++) {
            String line = String.join("\t", gda.getNextTagSet());
            if (useAscii) {
                // NFD splits an accented letter into its base and a combining mark, which \p{M}
                // removes: "é" becomes "e". Whatever is left outside ASCII becomes '?'.
                line = Normalizer.normalize(line, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                        .replaceAll("[^\\x00-\\x7F]", "?");
            }
            lines.add(line);
        }
        // The mass select is ended before writing, also when there are no games.
        gda.finishMassTagSelect();
        // Overwrites an existing file.
        Files.write(Paths.get(fileName), lines, StandardCharsets.UTF_8);
    }

    @Override
    public String getNativePgn(int gameIndex) {
        return gda.getNativePgn(gameIndex);
    }

    @Override
    public void cloneGame(int index) {
        gda.cloneGame(index);
    }

    @Override
    public void deleteGame(int index) {
        gda.deleteGame(index);
    }

    @Override
    public void unDeleteGame(int index) {
        gda.unDeleteGame(index);
    }

    @Override
    public long getDeletedGameCount() throws DatabaseException {
        try {
            return gda.getDeletedGameCount();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Mass fetch (DatabaseExportManager)
    // ---------------------------------------------------------------------------------------

    void prepareMassStandardGameFetch() throws DatabaseException {
        try {
            gda.prepareMassStandardGameFetch();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    void finishMassStandardGameFetch() throws DatabaseException {
        try {
            gda.finishMassStandardGameFetch();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Call between prepareMassStandardGameFetch and finishMassStandardGameFetch. A game read as an
     * IGame (from a PGN file) is converted.
     */
    StandardGameObject getStandardGame(int gameIndex) throws DatabaseException {
        try {
            final Object game = gda.getStandardGame(gameIndex);
            if (game instanceof StandardGameObject) {
                return (StandardGameObject) game;
            }
            // Reading an IGame moves the accessor's current game index (see readGame), so it is
            // set back to the game on screen.
            gda.setCurrentGameIndex(currentIdx);
            return DatabaseExportManager.convertToStandardGameObject((IGame) game);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Editing: edited stored games and new games
    // ---------------------------------------------------------------------------------------

    /**
     * Called before each change of the game on screen: a stored game goes into the keeper at its
     * first change, with its bookmarked nodes, found while their tracks are still valid.
     */
    private void markEdited() {
        // Only a stored game not yet in the keeper is taken; new games live in their own list.
        if (newIdx >= 0 || currentIdx < 0 || dirty.isDirty(currentIdx)) {
            return;
        }
        final List<GameNodeWithBookmarkIndex> bookmarks = new ArrayList<GameNodeWithBookmarkIndex>();
        // Each track is steered to while the game is still unchanged, so it points at the node it
        // was made for.
        final List<String> tracks = gda.getBookmarkGameTracks(currentIdx);
        if (tracks != null && !tracks.isEmpty()) {
            final GameTrack here = currentGame.getGameTrack();
            for (String track : tracks) {
                steerTo(GameTrack.valueOf(track));
                bookmarks.add(new GameNodeWithBookmarkIndex(currentGame.getGameNode(),
                        gda.getIndexInBookmarks(currentIdx, track)));
            }
            // Back to where the change is to be made.
            steerTo(here);
        }
        dirty.markAsDirty(currentIdx, currentGame, bookmarks);
    }

    /**
     * Replaces a stored game by its edited version; its bookmarks get the tracks of their nodes in
     * it (bookmark ids are bookmark indexes plus one).
     */
    private void storeEditedGame(int gameIndex, IGame game) throws DatabaseException {
        final List<BookmarkChangeDescription> changes = new ArrayList<BookmarkChangeDescription>();
        // Edited games without bookmarks need no track changes.
        if (dirty.getBookmarkCountOfGame(gameIndex) > 0) {
            final GameIterator iterator = DatabaseFactory.getTheFactory().newGameIterator(game);
            while (iterator.hasNext()) {
                // The iterator moves the game through every node, so getGameTrack gives each
                // node's track in the edited game.
                final int bookmarkIndex = dirty.getIndexInBookmarks(gameIndex, iterator.next());
                if (bookmarkIndex >= 0) {
                    // Ids are indexes plus one: bookmark index 0 is id 1.
                    changes.add(new BookmarkChangeDescription(bookmarkIndex + 1, game.getGameTrack().toString()));
                }
            }
        }
        try {
            gda.replaceGame(gameIndex, DatabaseExportManager.convertToStandardGameObject(game), changes);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
        // The game leaves the keeper only after the accessor has stored it; a failed replace keeps
        // the edits.
        dirty.markAsNotDirty(gameIndex);
    }

    /**
     * Stores the stored game on screen as it is now; a new game is added with addNewGame instead.
     */
    @Override
    public void replaceGame() throws DatabaseException {
        // A new game has no stored place to replace.
        if (newIdx >= 0 || currentIdx < 0) {
            throw new DatabaseException("No stored game is shown");
        }
        // Puts an unedited game into the keeper with its bookmarks, since storeEditedGame reads
        // them from there.
        markEdited();
        final GameTrack here = currentGame.getGameTrack();
        storeEditedGame(currentIdx, currentGame);
        // Storing may walk the game; the position on screen is restored.
        steerTo(here);
    }

    /**
     * Stores the game on screen as a new game of the database and takes it off the new games.
     *
     * @param doClear
     *            true to go on with an empty new game, false to show the stored game
     * @param doGotoNextGame
     *            passed on to the accessor as updateCurrentGameIndex
     */
    @Override
    public void addNewGame(boolean doClear, boolean doGotoNextGame) throws DatabaseException {
        final GameTrack here = currentGame.getGameTrack();
        // Converting walks the game; the track taken before brings it back.
        gda.addGame(DatabaseExportManager.convertToStandardGameObject(currentGame), doGotoNextGame);
        steerTo(here);
        if (newIdx >= 0) {
            // When a stored game is on screen it stays stored; only a new game leaves the list.
            newGames.remove(newIdx);
        }
        if (doClear) {
            startNewGame();
        } else {
            // The added game is taken to be the last stored one.
            showGame((int) getElementCount() - 1, false);
        }
    }

    @Override
    public void startNewGame() {
        showNewGame(DatabaseFactory.newGame());
    }

    @Override
    public void startNewGame(FEN fen) {
        final IGame game = DatabaseFactory.newGame();
        game.setTag(TagName.FEN, fen.toString());
        showNewGame(game);
    }

    private void showNewGame(IGame game) {
        newGames.add(game);
        loadNewGame(newGames.size() - 1);
    }

    @Override
    public int getNewGameCount() {
        return newGames.size();
    }

    @Override
    public IGame getNewGame(int index) {
        return newGames.get(index);
    }

    @Override
    public void loadNewGame(int index) {
        newIdx = index;
        currentIdx = -1;
        currentGame = newGames.get(index);
    }

    /**
     * Discarding the new game on screen shows the first stored game.
     */
    @Override
    public void discardNewGame(int index) {
        newGames.remove(index);
        // The game on screen keeps its place when a game before it is removed: new game 3 becomes
        // 2.
        if (newIdx == index) {
            showFirstGameOrNone();
        } else if (newIdx > index) {
            newIdx--;
        }
    }

    @Override
    public boolean isCurrentGameNew() {
        return newIdx >= 0;
    }

    @Override
    public int getIndexAmongNewGames() {
        return newIdx;
    }

    /**
     * @return one line per new game, at most maxLines, each the start of the game's moves cut to
     *         maxLineSize characters
     */
    @Override
    public String getNewGameSnippetOfLength(int maxLines, int maxLineSize) throws DatabaseException {
        final List<String> lines = new ArrayList<String>();
        for (int i = 0; i < Math.min(maxLines, newGames.size()); i++) {
            lines.add(snippet(newGames.get(i), maxLineSize));
        }
        return String.join("\n", lines);
    }

    /**
     * @return the start of the moves of the game on screen, cut to maxLineSize characters
     */
    @Override
    public String getGameSnippetOfLength(int maxLineSize) throws DatabaseException {
        return snippet(currentGame, maxLineSize);
    }

    private String snippet(IGame game, int maxLineSize) throws DatabaseException {
        final GameTrack here = game.getGameTrack();
        final StringBuilder moves = new StringBuilder();
        for (String line : DatabaseExportManager.convertToPgnString(game).getPgn().split("\n")) {
            // Tag lines start with '['; the movetext lines are joined with single spaces.
            if (!line.startsWith("[") && !line.trim().isEmpty()) {
                moves.append(moves.length() > 0 ? " " : "").append(line.trim());
            }
        }
        // Other games are left where the conversion took them.
        if (game == currentGame) {
            steerTo(here);
        }
        // Cut at maxLineSize characters, even inside a move.
        return moves.length() > maxLineSize ? moves.substring(0, maxLineSize) : moves.toString();
    }

    @Override
    public int getOldDirtyGameCount() {
        return dirty.size();
    }

    @Override
    public boolean isCurrentGameOldAndDirty() {
        return newIdx < 0 && currentIdx >= 0 && dirty.isDirty(currentIdx);
    }

    @Override
    public boolean isGameOldAndDirty(int index) {
        return dirty.isDirty(index);
    }

    @Override
    public int getIndexAmongOldDirtyGames() {
        return newIdx < 0 ? dirty.getIndexOf(currentIdx) : -1;
    }

    @Override
    public int getOldDirtyGameIndex(int index) {
        return dirty.getGameIndex(index);
    }

    /**
     * A game on screen is read again as stored.
     */
    @Override
    public void discardEditsOfGame(int index) {
        // The game leaves the keeper first, so showGame reads the stored version instead.
        dirty.markAsNotDirty(index);
        if (newIdx < 0 && currentIdx == index) {
            showGame(index, false);
        }
    }

    /**
     * Shows the edited game after the one on screen, in the order they were edited, from the last
     * to the first again.
     */
    @Override
    public void loadNextDirtyGame() {
        if (dirty.size() == 0) {
            return;
        }
        // -1 for a game not in the keeper, so the first edited game is shown. With 3 edited games,
        // the third is followed by the first.
        final int k = newIdx < 0 ? dirty.getIndexOf(currentIdx) : -1;
        showGame(dirty.getGameIndex((k + 1) % dirty.size()), false);
    }

    /**
     * Removes deleted games for good. Indexes shift, so the search is cleared.
     */
    @Override
    public void compact() throws DatabaseException, OperationDisallowedWithDeletedEditedGamesException {
        // New games and edits refer to indexes that compacting shifts.
        if (isDirty()) {
            throw new OperationDisallowedWithDeletedEditedGamesException("Save or discard the changes first");
        }
        gda.compact();
        clearSearch();
        showFirstGameOrNone();
    }

    @Override
    public boolean canCompact() {
        return isOpen && gda.compactPermitted();
    }

    @Override
    public boolean canAnalyze() {
        return isOpen && gda.analyzePermitted();
    }

    @Override
    public void analyze() {
        gda.analyze();
    }

    @Override
    public boolean canExplain() {
        return isOpen && gda.explainPermitted();
    }

    /**
     * @return for a PGN file the search expression, for an SQLite file the query plan
     */
    @Override
    public String explain(MainSearchParameter msp) {
        return gda.explain(msp);
    }

    @Override
    public String exportPgn() throws DatabaseException {
        final GameTrack here = currentGame.getGameTrack();
        final String pgn = DatabaseExportManager.convertToPgnString(currentGame).getPgn();
        steerTo(here);
        return pgn;
    }

    /**
     * Only the moves after a position can be deleted: deleteLastMoves must be true. The move is
     * deleted with all that follows it, unless a bookmarked position lies among them.
     */
    @Override
    public void deleteMove(int moveNumber, boolean deleteLastMoves)
            throws OperationWouldInvalidateBookmarksException, DatabaseException {
        // Refused before anything is marked edited.
        if (!deleteLastMoves) {
            throw new UnsupportedOperationException("Only the moves after a position can be deleted");
        }
        markEdited();
        // Only an edited stored game keeps bookmarks by node. The check starts at the node the
        // move leads to.
        if (isCurrentGameOldAndDirty() && dirty.getBookmarkCountOfGame(currentIdx) > 0) {
            currentGame.goForwardMove(moveNumber);
            final boolean bookmarked = holdsBookmark();
            // Back before the deletion, whatever the check found.
            currentGame.goBackOneMove();
            if (bookmarked) {
                throw new OperationWouldInvalidateBookmarksException("A bookmarked position would be deleted");
            }
        }
        currentGame.deleteMove(moveNumber);
    }

    /**
     * @return true if the node on screen or one after it is bookmarked
     */
    private boolean holdsBookmark() {
        // Depth first over every move. Each step forward is undone, so the game ends at the node
        // it started from.
        if (dirty.isBookmark(currentIdx, currentGame.getGameNode())) {
            return true;
        }
        for (int i = 0; i < currentGame.getMoveCount(); i++) {
            currentGame.goForwardMove(i);
            final boolean found = holdsBookmark();
            currentGame.goBackOneMove();
            if (found) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Import: this database is the PGN parser's sink, each game is stored at its end
    // ---------------------------------------------------------------------------------------

    /**
     * @param limit
     *            the import limit, as setPgnImportLimit takes it
     */
    @Override
    public void importPgnFile(String fileName, boolean checkIfMoveIsCheck, int limit)
            throws PgnImportException, DatabaseException {
        // The limit stays set for later imports.
        setPgnImportLimit(limit);
        importPgnFile(fileName, checkIfMoveIsCheck);
    }

    /**
     * @param limit
     *            the most games one import stores
     */
    @Override
    public void setPgnImportLimit(int limit) {
        pgnImportLimit = limit;
    }

    @Override
    public void importSolnoRiaDatabase(String fileName)
            throws UnsupportedOperationException, IOException, DatabaseFormatException {
        gda.importSolnoRiaDatabase(fileName);
    }

    @Override
    public void pgnImportInitialize() {
        // commits every 100 games, as importSolnoRiaDatabase does
        gda.prepareForMassGameInsert(100);
        // The import game exists before the parser's first call.
        newImportGame();
        importedGameCount = 0;
    }

    private void newImportGame() {
        importGame = DatabaseFactory.newGame();
        importGame.pgnImportInitialize();
    }

    /**
     * The end of each game: a game read without errors is stored, until the import limit is
     * reached. A game that cannot be stored is an import error; the next game is read as usual.
     */
    @Override
    public void pgnImportGoBackToStartPosition() throws DatabaseException {
        // A game with parse errors, or one past the limit, is dropped; only stored games count
        // towards the limit.
        if (GameParser.getStatus() == GameParser.Status.OK && importedGameCount < pgnImportLimit) {
            importGame.pgnImportFinish();
            try {
                gda.addGame(DatabaseExportManager.convertToStandardGameObject(importGame), false);
                importedGameCount++;
            } catch (RuntimeException | Error e) {
                GameParser.addError(e.toString());
            }
        }
        // Always done, so the next game starts empty even after a dropped one.
        newImportGame();
    }

    /**
     * The first game is shown by the save that ends the import (AbstractDatabase), once the
     * parser's error count and text are taken over: showing a game parses it, which resets them.
     */
    @Override
    public void pgnImportFinish() {
        gda.finishMassGameInsert();
        // Back to null, so getSideToMove answers for the game on screen again.
        importGame = null;
        newIdx = -1;
        // Only the index is set here, without reading the game.
        currentIdx = getElementCount() > 0 ? 0 : -1;
    }

    @Override
    public void pgnImportFinishIgnore(boolean ignoreFinish) {
        // Valid only between pgnImportInitialize and pgnImportFinish, while importGame is set.
        importGame.pgnImportFinishIgnore(ignoreFinish);
    }

    @Override
    public void pgnImportSetTag(TagName tagName, String value) {
        importGame.pgnImportSetTag(tagName, value);
    }

    @Override
    public void pgnImportSetTag(String tagName, String value) {
        importGame.pgnImportSetTag(tagName, value);
    }

    @Override
    public void pgnImportAddMove(String SAN, boolean checkIfMoveIsCheck) throws PgnImportException {
        importGame.pgnImportAddMove(SAN, checkIfMoveIsCheck);
    }

    @Override
    public void pgnImportAddMove(Pair<ISquare, ISquare> content, Piece promoted, boolean checkIfMoveIsCheck) {
        importGame.pgnImportAddMove(content, promoted, checkIfMoveIsCheck);
    }

    @Override
    public void pgnImportAddMove(char[] san, int length, boolean checkIfMoveIsCheck) throws PgnImportException {
        importGame.pgnImportAddMove(san, length, checkIfMoveIsCheck);
    }

    @Override
    public void pgnImportAddPositionComment(String s) {
        importGame.pgnImportAddPositionComment(s);
    }

    @Override
    public void pgnImportAddTextOnPreviousMoveComment(String s) {
        importGame.pgnImportAddTextOnPreviousMoveComment(s);
    }

    @Override
    public void pgnImportAddNagOnCurrentPosition(int nag) {
        importGame.pgnImportAddNagOnCurrentPosition(nag);
    }

    @Override
    public void pgnImportAddNagOnPreviousMoveComment(int nag) {
        importGame.pgnImportAddNagOnPreviousMoveComment(nag);
    }

    @Override
    public void pgnImportStartVariation() {
        importGame.pgnImportStartVariation();
    }

    @Override
    public void pgnImportEndVariation() {
        importGame.pgnImportEndVariation();
    }

    /**
     * During an import, the side to move of the game being read.
     */
    @Override
    public Side getSideToMove() {
        return importGame != null ? importGame.getSideToMove() : currentGame.getSideToMove();
    }

    // ---------------------------------------------------------------------------------------
    // Bookmarks, kept by the accessor; an edited game knows its bookmarks by node
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean canBookmarkCurrentPosition() {
        return isOpen && gda.canBookmarkCurrentPosition();
    }

    @Override
    public void addBookmarkPosition(IPosition position) throws DatabaseException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bookmarkCurrentPosition(boolean bookmark) throws DatabaseException {
        checkBookmarkable();
        // The bookmark is stored under the track of the node on screen, as text.
        gda.bookmark(currentIdx, currentGame.getGameTrack().toString(), bookmark);
    }

    @Override
    public void bookmarkCurrentPosition(boolean bookmark, String description) throws DatabaseException {
        checkBookmarkable();
        gda.bookmark(currentIdx, currentGame.getGameTrack().toString(), bookmark, description);
    }

    /**
     * Bookmarks are set on stored games as stored: a new game and an edited one must be saved
     * first.
     */
    private void checkBookmarkable() throws DatabaseException {
        // A new game has index -1.
        if (currentIdx < 0 || dirty.isDirty(currentIdx)) {
            throw new DatabaseException("Save the game before setting bookmarks in it");
        }
    }

    @Override
    public boolean isCurrentPositionBookmarked() throws DatabaseException {
        return getIndexInBookmarks() >= 0;
    }

    /**
     * @return the index of the bookmark on the position on screen, -1 if there is none
     */
    @Override
    public int getIndexInBookmarks() {
        if (currentIdx < 0) {
            return -1;
        }
        // Edited games are matched by node, since their tracks may have changed.
        if (dirty.isDirty(currentIdx)) {
            return dirty.getIndexInBookmarks(currentIdx, currentGame.getGameNode());
        }
        return gda.getIndexInBookmarks(currentIdx, currentGame.getGameTrack().toString());
    }

    @Override
    public int getBookmarkedPositionCount() throws DatabaseException {
        return gda.getBookmarkedPositionCount();
    }

    /**
     * Shows the bookmark's game at the bookmarked position.
     */
    @Override
    public void gotoBookmarkedPosition(int zeroBasedIndex) throws DatabaseException {
        bookmarkCursor = zeroBasedIndex;
        final GameIndexAndTrack where = gda.getBookmarkedPositionIndexes(zeroBasedIndex);
        showGame(where.getGameIndex(), false);
        // A bookmark held by the keeper is found by its node; otherwise its stored track leads
        // there.
        final AbstractGameNode node = dirty.getBookmark(zeroBasedIndex);
        if (dirty.isDirty(where.getGameIndex()) && node != null) {
            final GameIterator iterator = DatabaseFactory.getTheFactory().newGameIterator(currentGame);
            while (iterator.next() != node) {
                // the iterator moves the game on to the bookmarked node
            }
        } else {
            steerTo(GameTrack.valueOf(where.getGameTrack()));
        }
    }

    /**
     * Cycles forward, from the last bookmark to the first.
     */
    @Override
    public void gotoNextBookmarkedPosition() throws DatabaseException {
        // Wraps round: with 4 bookmarks, cursor 3 goes to 0. Before the first go, cursor -1 goes
        // to 0.
        gotoBookmarkedPosition(bookmarkCursor < getBookmarkedPositionCount() - 1 ? bookmarkCursor + 1 : 0);
    }

    /**
     * Cycles backward, from the first bookmark (or before any) to the last.
     */
    @Override
    public void gotoPreviousBookmarkedPosition() throws DatabaseException {
        // Cursor 0 or -1 goes to the last bookmark.
        gotoBookmarkedPosition(bookmarkCursor > 0 ? bookmarkCursor - 1 : getBookmarkedPositionCount() - 1);
    }

    @Override
    public void gotoFirstBookmarkedPosition() throws DatabaseException {
        gotoBookmarkedPosition(0);
    }

    @Override
    public void gotoLastBookmarkedPosition() throws DatabaseException {
        gotoBookmarkedPosition(getBookmarkedPositionCount() - 1);
    }

    /**
     * @param bookmarkIndex
     *            the bookmark's index
     */
    @Override
    public String getBookmarkDescription(int bookmarkIndex) throws DatabaseException {
        return gda.getBookmarkDescription(bookmarkIndex);
    }

    @Override
    public void updateBookmarkDescription(int index, String description) throws DatabaseException {
        gda.setBookmarkDescription(index, description);
    }

    @Override
    public void clearBookmarks() throws DatabaseException {
        gda.clearBookmarks();
        // Bookmarks kept by node in edited games go as well.
        dirty.clearBookmarks();
    }

    /**
     * @param bookmarkIndex
     *            the bookmark's index
     */
    @Override
    public void removeBookmark(int bookmarkIndex) throws DatabaseException {
        gda.removeBookmark(bookmarkIndex);
        // Removed from the keeper too, so edited games stop knowing it by node.
        dirty.removeBookmark(bookmarkIndex);
    }

    @Override
    public boolean canClassifyPosition() {
        return isOpen && gda.canClassifyPosition();
    }

    /**
     * The main type is passed by its ordinal, as PositionDatabase does.
     */
    @Override
    public void classifyPosition(Classification.MainType mainType, Classification.SubType subType) {
        // Sub-types go by id, which starts at 1.
        gda.classifyPosition(mainType.ordinal(), subType.getId());
    }

    // ---------------------------------------------------------------------------------------
    // Search
    // ---------------------------------------------------------------------------------------

    /**
     * The search engine is the accessor's own or the simple one; it cannot be chosen.
     */
    @Override
    public void setSearchEngine(SearchEngine searchEngine) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ISearchExecutor getSearchExecutor() {
        return searchExecutor;
    }

    @Override
    public boolean hasSearchExecutor() {
        return true;
    }

    @Override
    public String getSearchExecutorClassName() {
        return searchExecutor.getClass().getName();
    }

    @Override
    @Deprecated
    public boolean canExecuteSearch() {
        return isOpen && getElementCount() > 0;
    }

    /**
     * Every condition can be tested game by game.
     */
    @Override
    public boolean canExecuteSearch(Condition condition) {
        // True whenever open, even with no games.
        return isOpen;
    }

    /**
     * Afterwards the first game of the result is shown, or, when nothing was found, the game shown
     * before.
     */
    @Override
    public void executeSearch(Condition condition, SearchEngine.SearchRule searchRule) {
        // Saved first, because the search goes through the games by showing them.
        final int shownIdx = currentIdx;
        final int shownNewIdx = newIdx;
        searchExecutor.executeSearch(condition, searchRule);
        afterSearch(shownIdx, shownNewIdx);
    }

    @Override
    public void executeSearch(Condition condition) {
        executeSearch(condition, SearchEngine.SearchRule.IGNORE_PREVIOUS_RESULT);
    }

    @Override
    public void executeSearch(MainSearchParameter msp) {
        final int shownIdx = currentIdx;
        final int shownNewIdx = newIdx;
        searchExecutor.executeSearch(msp);
        afterSearch(shownIdx, shownNewIdx);
    }

    @Override
    public void executeSearch(String searchToExecute, SearchEngine.SearchRule searchRule)
            throws InvalidSearchExpressionException {
        executeSearch(ConditionFromSearchExpression.parse(searchToExecute), searchRule);
    }

    @Override
    public void executeSearch(String searchToExecute) throws InvalidSearchExpressionException {
        executeSearch(searchToExecute, SearchEngine.SearchRule.IGNORE_PREVIOUS_RESULT);
    }

    /**
     * A search goes through the games by showing them, so the game to show is chosen again.
     */
    private void afterSearch(int shownIdx, int shownNewIdx) {
        // Active even when nothing was found, so the filtered count is then 0.
        searchActive = true;
        if (getFilteredElementCount() > 0) {
            setCurrentGame(0, true, false);
        } else if (shownNewIdx >= 0) {
            loadNewGame(shownNewIdx);
        } else if (shownIdx >= 0) {
            showGame(shownIdx, false);
        }
    }

    /**
     * @return the size of the search result when a search is active, otherwise the number of games
     */
    @Override
    public int getFilteredElementCount() {
        return searchActive ? searchExecutor.getResult().size() : (int) getElementCount();
    }

    /**
     * @return the index of the game at this position of the search result; without an active
     *         search, the index itself
     */
    @Override
    public int getGameIndex(int index) {
        // With an active search, index must lie in 0 to getFilteredElementCount() - 1.
        return searchActive ? searchExecutor.getResult().get(index) : index;
    }

    /**
     * @return the position (from 1) of the stored game on screen in the search result; 0 without
     *         an active search or when the game is not in the result
     */
    @Override
    public int getFilteredGameIndex() {
        // Position 0 in the result is reported as 1.
        return searchActive && newIdx < 0 ? positionInResult() + 1 : 0;
    }

    @Override
    public void clearSearch() {
        searchExecutor.clear();
        searchActive = false;
    }

    /**
     * The result becomes all games not in it.
     */
    @Override
    public void reverseSearchResult() {
        searchExecutor.reverse();
        // The reversed result is active even when no search was active before.
        searchActive = true;
    }

    /**
     * @param startGameNumber
     *            the first position of the result to remove, from 0
     * @param endGameNumber
     *            the last position to remove
     */
    @Override
    public void removeFromSearchResult(long startGameNumber, long endGameNumber) {
        searchExecutor.removeFromSearchResult(startGameNumber, endGameNumber);
    }

    /**
     * Only an accessor that searches itself (an SQLite file) can take an index of positions.
     */
    @Override
    public boolean canCreateExternalPositionSearchIndex() {
        return isOpen && PositionSearchIndexer.canCreate(gda);
    }

    /**
     * Writes the index of all games beside the file and hands it to the search executor.
     */
    @Override
    public void createExternalPositionSearchIndex() throws IOException, DatabaseException, PgnImportException {
        if (!canCreateExternalPositionSearchIndex()) {
            throw new UnsupportedOperationException();
        }
        PositionSearchIndexer.create(gda);
    }

    @Override
    public boolean canUseExternalPositionSearchIndex() {
        return gda.canUseExternalPositionSearchIndex();
    }

    @Override
    public void doUseExternalPositionSearchIndexIfAvailable(boolean doUse) {
        gda.doUseExternalPositionSearchIndexIfAvailable(doUse);
    }

    @Override
    public boolean willUseExternalPositionSearchIndexIfAvailable() {
        return gda.willUseExternalPositionSearchIndexIfAvailable();
    }

    // ---------------------------------------------------------------------------------------
    // Positions and texts in the game on screen, and in the games after it
    // ---------------------------------------------------------------------------------------

    /**
     * Goes to the first node of the game on screen with this position; stays if there is none.
     */
    @Override
    public void goTo(IPosition position) {
        final GameTrack here = currentGame.getGameTrack();
        final GameIterator iterator = DatabaseFactory.getTheFactory().newGameIterator(currentGame);
        while (iterator.hasNext()) {
            // The iterator moves the game, so a match leaves it at the found node.
            iterator.next();
            if (currentGame.getCurrentPosition().equals(position)) {
                return;
            }
        }
        steerTo(here);
    }

    @Override
    public void goTo(FEN fen) {
        goTo(Position.fromFEN(fen));
    }

    /**
     * @return true if the game on screen reaches the position
     */
    @Override
    public boolean contains(FEN fen) throws DatabaseException {
        final GameTrack here = currentGame.getGameTrack();
        final Condition condition = new PositionEvaluator(Position.fromFEN(fen));
        // Evaluating walks the game; it is steered back afterwards.
        condition.setAuxiliaryObject(currentGame);
        final boolean result = condition.evaluate();
        steerTo(here);
        return result;
    }

    /**
     * @return true if the PGN text of the game on screen contains the text
     */
    @Override
    public boolean containsPgn(String text) {
        try {
            return exportPgn().contains(text);
        } catch (DatabaseException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return true if a comment of the game on screen contains the text, ignoring case
     */
    @Override
    public boolean containsComment(String text) {
        final GameTrack here = currentGame.getGameTrack();
        final Condition condition = new CommentTextCondition(text);
        condition.setAuxiliaryObject(currentGame);
        final boolean result = condition.evaluate();
        steerTo(here);
        return result;
    }

    /**
     * Shows the next game (as goToNextGame goes) whose PGN text contains the text; stays if there
     * is none.
     */
    @Override
    public void findNextPgn(String text) {
        final int shownIdx = currentIdx;
        // Follows the search result when one is active.
        while (canGoToNextGame()) {
            goToNextGame();
            if (containsPgn(text)) {
                return;
            }
        }
        // Nothing found: the game shown before is read again, as stored or with its edits.
        showGame(shownIdx, false);
    }

    /**
     * Shows the next game (as goToNextGame goes) with a comment that contains the text; stays if
     * there is none.
     */
    @Override
    public void findNextComment(String text) {
        final int shownIdx = currentIdx;
        while (canGoToNextGame()) {
            goToNextGame();
            if (containsComment(text)) {
                return;
            }
        }
        showGame(shownIdx, false);
    }

    // ---------------------------------------------------------------------------------------
    // The game on screen (IGame); changes mark a stored game as edited
    // ---------------------------------------------------------------------------------------

    @Override
    public Map<TagName, String> getStandardTags() {
        return currentGame.getStandardTags();
    }

    @Override
    public Map<String, String> getCustomTags() {
        return currentGame.getCustomTags();
    }

    @Override
    public String getTag(TagName tagName) {
        return currentGame.getTag(tagName);
    }

    @Override
    public String getTag(String tagName) {
        return currentGame.getTag(tagName);
    }

    @Override
    public void setTag(TagName tagName, String tagValue) {
        // markEdited must come before the change: the bookmark tracks it reads are those of the
        // stored game.
        markEdited();
        currentGame.setTag(tagName, tagValue);
    }

    @Override
    public void setTag(String tagName, String tagValue) {
        markEdited();
        currentGame.setTag(tagName, tagValue);
    }

    @Override
    public IPosition getCurrentPosition() {
        return currentGame.getCurrentPosition();
    }

    @Override
    public int getHalfMoveDepth() {
        return currentGame.getHalfMoveDepth();
    }

    @Override
    public int getVariationDepth() {
        return currentGame.getVariationDepth();
    }

    @Override
    public IMove getMove(ISquare from, ISquare to, Piece promoted) {
        return currentGame.getMove(from, to, promoted);
    }

    @Override
    public List<MoveWithComment> getMoves() {
        return currentGame.getMoves();
    }

    @Override
    public int getMoveCount() {
        return currentGame.getMoveCount();
    }

    @Override
    public IMove getMove(int moveIndex) {
        return currentGame.getMove(moveIndex);
    }

    @Override
    public IMove getNextMove() {
        return currentGame.getNextMove();
    }

    @Override
    @Deprecated
    public IMove getPreviousMove() {
        return currentGame.getPreviousMove();
    }

    @Override
    public AbstractGameNode getGameNode() {
        return currentGame.getGameNode();
    }

    @Override
    public boolean canGoBack() {
        return currentGame.canGoBack();
    }

    @Override
    public boolean canGoBackwards() {
        return currentGame.canGoBackwards();
    }

    @Override
    public boolean canGoForward() {
        return currentGame.canGoForward();
    }

    @Override
    public void goForwardOneMove() {
        currentGame.goForwardOneMove();
    }

    @Override
    public void goForwardMove(int moveIndex) {
        currentGame.goForwardMove(moveIndex);
    }

    @Override
    public boolean goForwardMove(String SAN) throws DatabaseException {
        return currentGame.goForwardMove(SAN);
    }

    @Override
    public void goBackOneMove() {
        currentGame.goBackOneMove();
    }

    @Override
    public void goBackToStartPosition() {
        currentGame.goBackToStartPosition();
    }

    @Override
    public void goBackToPreviousBranch() {
        currentGame.goBackToPreviousBranch();
    }

    @Override
    public void goToHalfMove(int halfMove) {
        currentGame.goToHalfMove(halfMove);
    }

    @Override
    public int addMove(String SAN) {
        markEdited();
        return currentGame.addMove(SAN);
    }

    @Override
    public void deleteMove(int moveIndex) {
        markEdited();
        currentGame.deleteMove(moveIndex);
    }

    @Override
    public void promoteVariation(int fromIndex, int toIndex) {
        markEdited();
        currentGame.promoteVariation(fromIndex, toIndex);
    }

    @Override
    public void removeVariations() {
        markEdited();
        currentGame.removeVariations();
    }

    @Override
    public void removeComments() {
        markEdited();
        currentGame.removeComments();
    }

    @Override
    public void clearAllComments() throws DatabaseException {
        markEdited();
        currentGame.clearAllComments();
    }

    @Override
    public int nextAvailableUniqueId() {
        // Not an edit; the game stays as stored.
        return currentGame.nextAvailableUniqueId();
    }

    @Override
    public String getPositionCommentText() {
        return currentGame.getPositionCommentText();
    }

    @Override
    public void setPositionCommentText(String s) {
        markEdited();
        currentGame.setPositionCommentText(s);
    }

    @Override
    public void appendPositionCommentText(String s) {
        markEdited();
        currentGame.appendPositionCommentText(s);
    }

    @Override
    public String getMoveCommentText(int moveIndex) {
        return currentGame.getMoveCommentText(moveIndex);
    }

    @Override
    public void setMoveCommentText(int moveIndex, String s) {
        markEdited();
        currentGame.setMoveCommentText(moveIndex, s);
    }

    @Override
    public void appendMoveCommentText(int moveIndex, String s) {
        markEdited();
        currentGame.appendMoveCommentText(moveIndex, s);
    }

    @Override
    public void addPositionCommentNag(int nag) {
        markEdited();
        currentGame.addPositionCommentNag(nag);
    }

    @Override
    public int getPositionCommentNagCount() {
        return currentGame.getPositionCommentNagCount();
    }

    @Override
    public int getPositionCommentNag(int nagIndex) {
        return currentGame.getPositionCommentNag(nagIndex);
    }

    @Override
    public void clearPositionCommentNags() {
        markEdited();
        currentGame.clearPositionCommentNags();
    }

    @Override
    public void addMoveCommentNag(int moveIndex, int nag) {
        markEdited();
        currentGame.addMoveCommentNag(moveIndex, nag);
    }

    @Override
    public int getMoveCommentNagCount(int moveIndex) {
        return currentGame.getMoveCommentNagCount(moveIndex);
    }

    @Override
    public int getMoveCommentNag(int moveIndex, int nagIndex) {
        return currentGame.getMoveCommentNag(moveIndex, nagIndex);
    }

    @Override
    public void clearMoveCommentNags(int moveIndex) {
        markEdited();
        currentGame.clearMoveCommentNags(moveIndex);
    }

    @Override
    public boolean hasSameContentAs(IGame other) throws DatabaseException {
        return currentGame.hasSameContentAs(other);
    }

    @Override
    public boolean hasSameContentAs(IGame other, Set<GameComparisonType> comparisonTypes) throws DatabaseException {
        return currentGame.hasSameContentAs(other, comparisonTypes);
    }

    @Override
    public boolean equals(IGame other, Set<GameComparisonType> comparisonTypes) throws DatabaseException {
        return currentGame.equals(other, comparisonTypes);
    }

    @Override
    public boolean equals(IGame other, Set<GameComparisonType> comparisonTypes, int maxPly) throws DatabaseException {
        return currentGame.equals(other, comparisonTypes, maxPly);
    }

    @Override
    public List<String> getPgn() {
        return currentGame.getPgn();
    }

    @Override
    public void buildVariationStart() {
        // The build calls do not mark the game edited.
        currentGame.buildVariationStart();
    }

    @Override
    public void buildVariationEnd() {
        currentGame.buildVariationEnd();
    }

    /**
     * Remembers the way to the position on screen, for restoreState.
     */
    @Override
    public void saveState() {
        savedTrack = currentGame.getGameTrack();
    }

    @Override
    public void restoreState() throws DatabaseException {
        // saveState must have been called first; savedTrack is null until then.
        savedTrack.direct(this);
    }

    /**
     * The input is completed to candidate moves; a single candidate is played, following the
     * stored move or adding a new one.
     */
    @Override
    public void handleSanInput(String san) throws DatabaseException {
        moveListOnSanInput = getCurrentPosition().completeMove(san);
        // With no candidate or several, nothing is played; the list is kept for the two getters
        // below.
        if (moveListOnSanInput != null && moveListOnSanInput.size() == 1) {
            // An existing move is followed rather than added a second time.
            final int i = getMoveIndex(moveListOnSanInput.get(0));
            if (i >= 0) {
                goForwardMove(i);
            } else {
                addMove(moveListOnSanInput.get(0));
            }
        }
    }

    @Override
    public int handleSanInputGetMoveCount() {
        // 0 before any input, or when the input matched nothing.
        return moveListOnSanInput == null ? 0 : moveListOnSanInput.size();
    }

    @Override
    public List<String> handleSanInputGetMoves() {
        return moveListOnSanInput;
    }

    @Override
    public boolean handleSanInputWasTrainingMoveCorrect() {
        return false;
    }

    @Override
    public int getMultiplicity() {
        return 1;
    }

    // ---------------------------------------------------------------------------------------
    // Training is for position databases
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean isTrainingSupported() {
        return false;
    }

    @Override
    public boolean isTraining() {
        return false;
    }

    @Override
    public void toggleTrainingMode() throws DatabaseException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void trainingInputMoveSan(String san) throws DatabaseException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void trainingReturnToFixpointPosition() throws DatabaseException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearAllTrainingData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getTrainingSuccessForCurrentPosition() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getTrainingSuccessForMove(int moveIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addTrainingSuccessForCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addTrainingFailureForCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void trainingStatisticsUpdateCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children) {
        throw new UnsupportedOperationException();
    }

    /**
     * @return null: a game database keeps no training data
     */
    @Override
    public List<IHasRelativeSuccess> getChildTrainingElements() throws DatabaseException {
        return null;
    }

    @Override
    public void setTrainingCompleteForCurrentPosition() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean playAMove() throws DatabaseException {
        return false;
    }

    @Override
    public ISimpleMove playAMove2() throws DatabaseException {
        return null;
    }

    @Override
    public boolean isCurrentPositionOpenForTraining() {
        return false;
    }

    @Override
    public boolean isMoveOpenForTraining(int moveIndex) {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Players (SQLite files keep a player table)
    // ---------------------------------------------------------------------------------------

    @Override
    public long getPlayerCount() {
        return gda.getPlayerCount();
    }

    /**
     * Gives one player name after the other; null after the last, and the next call starts over.
     */
    @Override
    public String getNextPlayerName() throws DatabaseException {
        try {
            // The fetch is prepared at the first call after the last one ended.
            if (!playerNameFetchRunning) {
                gda.prepareMassPlayerNameFetch();
                playerNameFetchRunning = true;
            }
            try {
                return gda.getNextPlayerName();
            } catch (NullPointerException e) {
                // the accessor's way of saying there are no more names
                gda.finishMassPlayerNameFetch();
                playerNameFetchRunning = false;
                return null;
            }
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Batch mode is replaced by the bulk calls below; it does nothing.
     */
    @Override
    @Deprecated
    public void beginBatchMode() throws DatabaseException {
    }

    @Override
    @Deprecated
    public void endBatchMode() throws DatabaseException {
    }

    @Override
    public void prepareChangePlayerNameBulk() throws DatabaseException {
        try {
            gda.prepareChangePlayerNameBulk();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    @Override
    public void changePlayerNameBulk(String oldName, String newName) throws DatabaseException {
        try {
            gda.changePlayerNameBulk(oldName, newName);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * The stored game on screen is shown again, with the new names.
     */
    @Override
    public void finishChangePlayerNameBulk() throws DatabaseException {
        try {
            gda.finishChangePlayerNameBulk();
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
        if (newIdx < 0 && currentIdx >= 0) {
            // Shown in the same mode as before, with or without its moves.
            showGame(currentIdx, currentGameWithoutMoves);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Folders
    // ---------------------------------------------------------------------------------------

    @Override
    public boolean folderManagerExists() {
        // NullFolderManager stands for no folder manager.
        return !(folderManager instanceof NullFolderManager);
    }

    @Override
    public void setFolderManager(IFolderManager folderManager) {
        this.folderManager = folderManager;
    }

    @Override
    IFolderManager getFolderManager() {
        return folderManager;
    }
}

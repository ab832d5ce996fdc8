/*
 * Wraps a store of chess positions linked by moves (the accessor held in pda) behind the general
 * database interface, so the same navigation, commenting, training, bookmark and PGN-import calls
 * used for game databases work on a position tree. Almost every call forwards to the accessor,
 * which owns the stored positions and the cursor that marks the current position. Several queries
 * peek at a child position by stepping forward with goForwardMove and straight back with
 * goBackOneMove, so they rely on those two undoing each other. Move input by SAN either goes to a
 * training engine or is completed, played or added, and the candidate list is kept for later
 * handleSanInput queries. Most game-only operations throw UnsupportedOperationException or return
 * fixed values.
 */
package net.sourceforge.solnoria.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.solnoria.api.searchexpression.Condition;
import net.sourceforge.solnoria.api.searchexpression.PositionEvaluator;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.ISimpleMove;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.MoveWithComment;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Position;
import net.sourceforge.solnoria.domain.SANHelper;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.plugin.api.IFolderManager;
import net.sourceforge.solnoria.plugin.api.IPositionDatabaseAccessor;
import net.sourceforge.solnoria.util.MathStuff;
import net.sourceforge.solnoria.util.Pair;
import net.sourceforge.solnoria.util.PgnImportException;

final class PositionDatabase extends AbstractDatabase {

    /**
     * Holds every stored position and the cursor; every navigation, comment, NAG, training and
     * bookmark call ends up here.
     */
    private final IPositionDatabaseAccessor pda;
    /**
     * Created lazily by toggleTrainingMode the first time training is switched on, so the training
     * calls that use it must come after that.
     */
    private TrainingEngine trainingEngine;
    private boolean isTraining = false;
    /**
     * Upper bound on the stored element count for pgnImportAddMove; the constructor sets 30000 and
     * setPgnImportLimit changes it.
     */
    private int pgnImportLimit;
    /**
     * Cursor into the accessor's bookmarked-position list used by the goto*BookmarkedPosition
     * methods; -1 means no bookmark has been visited yet, and clear resets it.
     */
    private int specialPositionIndex;
    /**
     * Candidate SAN strings from the latest handleSanInput or trainingInputMoveSan call, read back
     * by the handleSanInputGet* methods; may be null.
     */
    private List<String> moveListOnSanInput;
    private boolean isOpen;

    /**
     * Seeds the accessor with the start position, not bookmarked ('N'), so the cursor has a root
     * before any file is opened.
     */
    PositionDatabase(IPositionDatabaseAccessor pda) {
        this.pda = pda;
        IPosition p = Position.newStartPosition();
        pda.addPosition(p, 'N');
        trainingEngine = null;
        pgnImportLimit = 30000;
        specialPositionIndex = -1;
        isOpen = false;
    }

    public boolean contains(IPosition position) {
        return pda.contains(position);
    }

    public IPosition getCurrentPosition() {
        return (getCurrentElement().getPosition());
    }

    public List<MoveWithComment> getMoves() {
        return getCurrentElement().getMoves();
    }

    private void addPosition(IPosition position, char specialYN) {
        pda.addPosition(position, specialYN);
    }

    private int addMove(IMove m) {
        return pda.addMove(m);
    }

    public void goBackOneMove() {
        if (canGoBack()) {
            pda.goBackOneMove();
        }
    }

    public boolean canGoBack() {
        return pda.canGoBack();
    }

    /**
     * True when the current position has at least one stored outgoing move; it does not consider
     * legal moves that are not stored.
     */
    public boolean canGoForward() {
        return pda.getCurrentElement().getMoves().size() > 0;
    }

    public void appendPositionCommentText(String s) {
        pda.appendPositionCommentText(s);
    }

    public void setPositionCommentText(String textComment) {
        pda.setPositionCommentText(textComment);
    }

    public Side getSideToMove() {
        return pda.getCurrentElement().getPosition().getSideToMove();
    }

    /**
     * Parses the SAN against the current position, so the same text can mean different moves
     * elsewhere, then stores it and returns the index the accessor reports.
     */
    public int addMove(String SAN) {
        IMove m = pda.getCurrentElement().getPosition().parseMoveSAN(SAN);
        return addMove(m);
    }

    public void open(String fileName) throws IOException, DatabaseFormatException {
        pda.open(fileName);
        isOpen = true;
    }

    public void close() {
        pda.close();
        isOpen = false;
    }

    public void closeWithoutSaving() {
        pda.closeWithoutSaving();
        isOpen = false;
    }

    public void goForwardMove(int moveIndex) {
        pda.goForwardMove(moveIndex);
    }

    /**
     * Picks uniformly among the stored moves whose target position is still open for training; for
     * example with moves 0..4 and only 1, 3, 4 open, random(3) returning 2 plays move 4. If none
     * is open it returns false and the cursor stays put.
     */
    public boolean playAMove() {
        List<Integer> lst = getMovesOpenForTraining();
        if (lst != null && lst.size() > 0) {
            int i = MathStuff.random(lst.size());
            goForwardMove(lst.get(i));
            return true;
        }
        return false;
    }

    /**
     * Same choice as playAMove, but the move is read before stepping forward because getMove
     * indexes the current position's move list, which changes after the step.
     */
    public ISimpleMove playAMove2() {
        List<Integer> lst = getMovesOpenForTraining();
        if (lst != null && lst.size() > 0) {
            int i = MathStuff.random(lst.size());
            ISimpleMove result = getMove(lst.get(i));
            goForwardMove(lst.get(i));
            return result;
        }
        return null;
    }

    /**
     * Returns null rather than an empty list when no move qualifies, which is why callers test
     * both null and size.
     */
    private List<Integer> getMovesOpenForTraining() {
        List<Integer> res = null;
        for (int i = 0; i < getMoveCount(); i++) {
            if (isMoveOpenForTraining(i)) {
                if (res == null) {
                    res = new ArrayList<Integer>();
                }
                res.add(new Integer(i));
            }
        }
        return res;
    }

    /**
     * Peeks by stepping into the child, reading its training element and stepping back, so each
     * call moves the cursor twice.
     */
    public boolean isMoveOpenForTraining(int moveIndex) {
        goForwardMove(moveIndex);
        boolean res = getCurrentElement().getTrainingElement().isOpen();
        goBackOneMove();
        return res;
    }

    public boolean isCurrentPositionOpenForTraining() {
        return getCurrentElement().getTrainingElement().isOpen();
    }

    /**
     * A negative index from getMoveIndex means the move is not stored; then it returns false
     * without moving.
     */
    public boolean goForwardMove(String SAN) throws DatabaseException {
        int i = getMoveIndex(SAN);
        if (i >= 0) {
            goForwardMove(i);
            return (true);
        }
        return (false);
    }

    public void goBackToStartPosition() {
        pda.goBackToStartPosition();
    }

    /**
     * Always steps back once, then keeps going while the position has exactly one stored move,
     * stopping at a position with zero or several moves or at the root. For a line A-B-C-D where
     * only A has two moves, calling it at D ends at A.
     */
    public void goBackToPreviousBranch() {
        goBackOneMove();
        while (getMoves().size() == 1 && canGoBack()) {
            goBackOneMove();
        }
    }

    public boolean isPrefixOfLegalMove(String moveInput) {
        return pda.getCurrentElement().getPosition().isPrefixOfLegalMove(moveInput);
    }

    /**
     * Renders each stored move as SAN against the current legal moves, so disambiguation matches
     * what the user would type, and tests it as a prefix; an empty input matches whenever any move
     * is stored.
     */
    public boolean isPrefixOfStoredMove(String moveInput) {
        List<MoveWithComment> mvs = getMoves();
        for (int i = 0; i < mvs.size(); i++) {
            if (SANHelper.INSTANCE.getSAN(mvs.get(i).getMove(), getLegalMoves()).startsWith(moveInput)) {
                return true;
            }
        }
        return false;
    }

    public String getFileName() {
        return pda.getFileName();
    }

    public String getShortFileName() {
        return pda.getShortFileName();
    }

    public String getPositionCommentText() {
        return pda.getCurrentElement().getPositionCommentText();
    }

    public List<IPosition> getExercisePositions() {
        throw new UnsupportedOperationException();
    }

    public void save() {
        pda.save();
    }

    public void saveAs(String fileName) {
        pda.saveAs(fileName);
    }

    /**
     * The limit is checked before parsing: with a limit of 30000, the first call made once 30000
     * elements are stored throws and the move is not added.
     */
    public void pgnImportAddMove(String SAN, boolean checkIfMoveIsCheck)
            throws PgnImportException {
        if (getElementCount() >= pgnImportLimit) {
            throw new PgnImportException(PgnImportLimitReached);
        }
        // The flag passed through decides whether parsing works out if the move gives check.
        IMove m = pda.getCurrentElement().getPosition().parseMovePgnImport(SAN, checkIfMoveIsCheck);
        pda.pgnImportAddMove(m);
    }

    public long getElementCount() {
        return pda.getPositionCount();
    }

    /**
     * A FEN tag stores its setup position as bookmarked ('Y') and moves the cursor there, so the
     * moves that follow are attached to that position rather than to the start position; the tag
     * is then passed on to setTag like any other tag.
     */
    public void pgnImportSetTag(TagName tagName, String value) {
        if (tagName.equals(TagName.FEN)) {
            FEN fen = new FEN(value);
            IPosition pos = Position.fromFEN(fen);
            pda.addPosition(pos, 'Y');
            goTo(fen);
        }
        setTag(tagName, value);
    }

    public void pgnImportSetTag(String tagName, String value) {
        setTag(tagName, value);
    }


    public void pgnImportAddPositionComment(String s) {
        // Appends two newlines so that several imported comments on the same position stay
        // separated.
        appendPositionCommentText(s + "\n\n");
    }

    public void pgnImportGoBackToStartPosition() {
        goBackToStartPosition();
    }

    public void deleteMove(int moveIndex, boolean deleteOrphans) {
        pda.deleteMove(moveIndex, deleteOrphans);
    }

    public boolean isWritable() {
        // A database counts as writable only when it has a non-empty file name, so an unnamed
        // database must go through saveAs.
        if (getFileName() == null || getFileName().length() == 0) {
            return false;
        }
        return true;
    }

    public boolean isDirty() {
        return pda.isDirty();
    }

    public boolean canGoBackwards() {
        return pda.canGoBack();
    }

    public void setMoveCommentText(int moveIndex, String textComment) {
        pda.setMoveCommentText(moveIndex, textComment);
    }

    public void appendMoveCommentText(int moveIndex, String s) {
        pda.appendMoveCommentText(moveIndex, s);
    }

    public String getMoveCommentText(int moveIndex) {
        // Returns null when the move has no comment object, and the comment's text otherwise.
        if (getMoves().get(moveIndex).getComment() == null) {
            return null;
        }
        return getMoves().get(moveIndex).getComment().getText();
    }

    /**
     * Moves forward along move 0 of each position until the depth equals i, or back until it does;
     * equal depth does nothing. Going forward requires a stored line along move 0 that reaches
     * depth i.
     */
    public void goToHalfMove(int i) {
        if (i > this.getHalfMoveDepth()) {
            while (i > this.getHalfMoveDepth()) {
                this.goForwardMove(0);
            }
        } else if (i < this.getHalfMoveDepth()) {
            while (i < this.getHalfMoveDepth()) {
                this.goBackOneMove();
            }
        }
    }

    public IMove getMove(int moveIndex) {
        return getMoves().get(moveIndex).getMove();
    }

    public int getHalfMoveDepth() {
        return pda.getHalfMoveDepth();
    }

    public int getMultiplicity() {
        return pda.getCurrentElement().getMultiplicity();
    }

    public void promoteVariation(int fromIndex, int toIndex) {
        pda.promoteVariation(fromIndex, toIndex);
    }

    public int getVariationDepth() {
        return pda.getVariationDepth();
    }

    public ArrayList<String> getPgn() {
        throw new UnsupportedOperationException();
    }

    public void deleteMove(int moveIndex) {
        deleteMove(moveIndex, false);
    }

    public AbstractGameNode getGameNode() {
        return pda.getCurrentElement();
    }

    public int getMoveCount() {
        return getMoves().size();
    }

    public void goForwardOneMove() {
        // Follows move 0, the first stored move, of the current position.
        goForwardMove(0);
    }

    public IMove getNextMove() {
        return null;
    }

    public String getTag(TagName tagName, int gameIndex) {
        throw new UnsupportedOperationException();
    }

    public boolean contains(FEN fen) {
        return pda.contains(Position.fromFEN(fen));
    }

    public boolean containsPgn(String pgn) {
        return false;
    }

    public boolean containsComment(String pgn) {
        return false;
    }

    public void goTo(FEN fen) {
        pda.goTo(fen);
    }

    public void goTo(IPosition position) {
        // Looks the position up by its FEN, so the stored entry with the same FEN becomes current.
        pda.goTo(position.getFEN());
    }

    public void findNextPgn(String s) {
    }

    public void findNextComment(String s) {
    }

    public PdbElement getCurrentElement() {
        return pda.getCurrentElement();
    }

    public void addBookmarkPosition(IPosition position) {
        // 'Y' marks the stored position as special, the same flag isCurrentPositionBookmarked
        // reads.
        addPosition(position, 'Y');
    }

    public String toString() {
        try {
            // Exports all positions as PGN with fixed parameters; on a DatabaseException it prints
            // the stack trace and returns null.
            return DatabaseExportManager.convertToPgnString(this,
                    new PgnExportParameter(false,80,false,false,false)).getPgn();
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        return null;
    }

    // this is Set comparison
    // a sufficient condition for equality is that this and other are sets of equal size, and the one is
    // a subset of the other.

    public boolean hasSameContentAs(IGame other) {
        // Only another position database can match; any other game type compares unequal.
        if (!(other instanceof PositionDatabase)) {
            return false;
        }
        PositionDatabase otherDb = (PositionDatabase) other;
        // Each side is checked as a subset of the other, which together with the size check in
        // isSubsetOf gives equality of the two sets.
        return isSubsetOf(otherDb) && otherDb.isSubsetOf(this);
    }

    @Override
    public boolean hasSameContentAs(IGame other, Set<GameComparisonType> tp) {
        // The comparison types are ignored; position databases always use the full set comparison.
        return hasSameContentAs(other);
    }

    /**
     * Returns false early when this holds more elements than other. It then walks every element of
     * this with a game iterator and moves other's cursor to each position in turn, so other's
     * current position changes as a side effect. It compares position comment text, position NAGs
     * in order, the number of stored moves and the NAG count of each move by index.
     */
    private boolean isSubsetOf(IGame other) {
        PositionDatabase otherDb = (PositionDatabase) other;
        if (getElementCount() > otherDb.getElementCount()) {
            return false;
        }
        GameIterator giter = DatabaseFactory.getTheFactory().newGameIterator(this);
        try {
            while (giter.hasNext()) {
                PdbElement elm = (PdbElement) giter.next();
                // ensure position exists and position comment is the same
                // A null and empty string are equal
                if (!otherDb.contains(elm.getPosition())) {
                    return false;
                }
                otherDb.goTo(elm.getPosition().getFEN());
                // Treats null and "" as the same: null against "" passes, while null against "x",
                // "x" against null and "x" against "y" all return false.
                if (elm.getPositionCommentText() == null && otherDb.getPositionCommentText() != null
                        && otherDb.getPositionCommentText().length() > 0) {
                    return false;
                } else if (elm.getPositionCommentText() != null && elm.getPositionCommentText().length() > 0
                        && otherDb.getPositionCommentText() == null) {
                    return false;
                } else if (elm.getPositionCommentText() != null && otherDb.getPositionCommentText() != null
                        && !elm.getPositionCommentText().equals(otherDb.getPositionCommentText())) {
                    return false;
                }
                // NAG counts must match before the values are compared in order, so the same NAGs
                // in a different order also fail.
                if (elm.getPositionCommentNagCount() != otherDb.getPositionCommentNagCount()) {
                    return false;
                }
                for (int i = 0; i < elm.getPositionCommentNagCount(); i++) {
                    if (elm.getPositionCommentNag(i) != otherDb.getPositionCommentNag(i)) {
                        return false;
                    }
                }

                // check moveCommentNags
                if (elm.getMoveCount() != otherDb.getMoveCount()) {
                    return false;
                }
                // Moves are paired by index, so the same moves stored in a different order can
                // compare unequal.
                for (int i = 0; i < elm.getMoveCount(); i++) {

                     if (elm.getMoveCommentNagCount(i) !=
                             otherDb.getMoveCommentNagCount(i)) {
                         return false;
                     }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String exportPgn() throws DatabaseException {
        return (DatabaseExportManager.convertToPgnString(this).getPgn());
    }

    public void pgnImportEndVariation() {
        pda.pgnImportEndVariation();
    }

    public void pgnImportStartVariation() {
        pda.pgnImportStartVariation();
    }

    public void pgnImportFinish() {
        pda.pgnImportFinish();
    }

    public void pgnImportInitialize() {
        pda.pgnImportInitialize();
    }

    public int nextAvailableUniqueId() {
        throw new UnsupportedOperationException();
    }

    public IMove getPreviousMove() {
        return (pda.getPreviousMove());
    }

    public void clearAllTrainingData() {
        pda.clearAllTrainingData();
    }

    public double getTrainingSuccessForCurrentPosition() {
        return (pda.getTrainingSuccessForCurrentPosition());
    }


    public double getTrainingSuccessForMove(int moveIndex) {
        // Peeks into the child position like isMoveOpenForTraining, reads its success and steps
        // back.
        goForwardMove(moveIndex);
        double res = pda.getTrainingSuccessForCurrentPosition();
        goBackOneMove();
        return res;
    }


    public void addTrainingSuccessForCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children) {
        // Records a success on the current position's training element; the threshold and the
        // children's statistics, such as the list from getChildTrainingElements, feed into its
        // update.
        pda.getCurrentElement().getTrainingElement().addSuccess(trainingSuccessThreshold, children);
    }

    public void addTrainingFailureForCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children) {
        pda.getCurrentElement().getTrainingElement().addFailure(trainingSuccessThreshold, children);
    }

    public void trainingStatisticsUpdateCurrentPosition(int trainingSuccessThreshold, List<IHasRelativeSuccess> children) {
        pda.getCurrentElement().getTrainingElement().updateStatistics(trainingSuccessThreshold, children);
    }

    /**
     * Collects each child's training element in stored move order by stepping into the child and
     * back; the list is empty when no move is stored.
     */
    public List<IHasRelativeSuccess> getChildTrainingElements() {
        List<IHasRelativeSuccess> result = new ArrayList<IHasRelativeSuccess>();
        for (int i = 0; i < getMoveCount(); i++) {
            goForwardMove(i);
            result.add(getCurrentElement().getTrainingElement());
            goBackOneMove();
        }
        return result;
    }

    public void setTrainingCompleteForCurrentPosition() {
        pda.getCurrentElement().getTrainingElement().setRelativeSuccesComplete();
    }

    public boolean isTrainingSupported() {
        return true;
    }

    private void trainingEngineSetup() throws DatabaseException {
        trainingEngine = new TrainingEngine(this, new TrainingEngineParameter(false));
    }

    public void trainingInputMoveSan(String SAN) throws DatabaseException {
        // Requires a training engine, created by toggleTrainingMode; the engine's candidate list
        // is kept for the handleSanInputGet* queries.
        trainingEngine.inputMoveSan(SAN);
        moveListOnSanInput = trainingEngine.getMoveListOnSanInput();
    }

    public void trainingReturnToFixpointPosition() throws DatabaseException {
        trainingEngine.returnToFixpointPosition();
    }

    public void setPgnImportLimit(int nElements) {
        pgnImportLimit = nElements;
    }

    /**
     * The engine is created only the first time training turns on and is kept when it turns off,
     * so later sessions reuse the same engine.
     */
    public void toggleTrainingMode() throws DatabaseException {
        isTraining = !isTraining;
        if (isTraining && trainingEngine == null) {
            trainingEngineSetup();
        }
    }

    public boolean isTraining() {
        return isTraining;
    }

    /**
     * In training mode the input goes to the engine. Otherwise completeMove supplies the candidate
     * moves, and only when exactly one candidate exists is it played: an existing stored move is
     * followed, while an unknown one is stored and returned by addMove. Zero or several candidates
     * leave the cursor unchanged so the caller can show the list.
     */
    public void handleSanInput(String san) throws DatabaseException {
        if (isTraining()) {
            trainingEngine.inputMoveSan(san);
            setMoveListOnSanInput(trainingEngine.getMoveListOnSanInput());
        } else {
            setMoveListOnSanInput(getCurrentPosition().completeMove(san));
            if (moveListOnSanInput != null && moveListOnSanInput.size() == 1) {
                int i = getMoveIndex(moveListOnSanInput.get(0));
                if (i >= 0) {
                    goForwardMove(i);
                } else { // new move
                    addMove(moveListOnSanInput.get(0));
                }
            }
        }
    }

    public int handleSanInputGetMoveCount() {
        // A null candidate list, as before any input, counts as zero candidates.
        if (moveListOnSanInput == null) {
            return 0;
        }
        return moveListOnSanInput.size();
    }

    public List<String> handleSanInputGetMoves() {
        return moveListOnSanInput;
    }

    private void setMoveListOnSanInput(List<String> moveListOnSanInput) {
        this.moveListOnSanInput = moveListOnSanInput;
    }

    public boolean handleSanInputWasTrainingMoveCorrect() {
        // Requires the training engine, so it only applies after training mode has been switched
        // on at least once.
        return trainingEngine.isWasTrainingMoveCorrect();
    }

    public boolean isPositionDatabase() {
        return true;
    }

    public void setCurrentGame(int index, boolean indexIsInSearchResult, boolean ignoreMoveSection) {
        throw new UnsupportedOperationException();
    }

    public int getCurrentGameIndex() {
        throw new UnsupportedOperationException();
    }

    public boolean canGoToNextGame() {
        return false;
    }

    public void goToNextGame() {
        throw new UnsupportedOperationException();
    }

    public boolean canGoToPreviousGame() {
        return false;
    }

    public void goToPreviousGame() {
        throw new UnsupportedOperationException();
    }

    public void startNewGame() {
        throw new UnsupportedOperationException();
    }

    public void startNewGame(FEN fen) {
        throw new UnsupportedOperationException();
    }

    public void pgnImportFinishIgnore(boolean ignoreFinish) {
    }

    public boolean isGameDatabase() {
        return false;
    }

    @Deprecated
    public boolean canExecuteSearch() {
        return false;
    }

    public void setSearchEngine(SearchEngine searchEngine) {
        throw new UnsupportedOperationException();
    }

    public int getFilteredElementCount() {
        // Narrows the long element count to int, so counts beyond the int range do not survive the
        // cast.
        return (int) getElementCount();
    }

    public void cloneGame(int index) {
        throw new UnsupportedOperationException();
    }

    public void clearSearch() {
    }

    /**
     * Only position conditions are handled: the cursor moves to the searched position when it is
     * stored and otherwise stays put without any signal; every other condition type throws.
     */
    public void executeSearch(Condition condition, SearchEngine.SearchRule rule) {
        if (condition instanceof PositionEvaluator) {
            PositionEvaluator pe = (PositionEvaluator) condition;
            if (contains(pe.getPosition())) {
                goTo(pe.getPosition());
            }
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public void executeSearch(Condition condition) {
        executeSearch(condition, SearchEngine.SearchRule.IGNORE_PREVIOUS_RESULT);
    }


    public boolean canGetCurrentGame() {
        return false;
    }

    public IGame getCurrentGame(boolean cloneGame) {
        throw new UnsupportedOperationException();
    }

    public int getFilteredGameIndex() {
        throw new UnsupportedOperationException();
    }

    public boolean canBookmarkCurrentPosition() {
        return getElementCount() > 0;
    }

    public void bookmarkCurrentPosition(boolean bookmark) {
        // The current element's flag is also set so that isCurrentPositionBookmarked reflects the
        // change at once.
        pda.bookmarkCurrentPosition(bookmark);
        getCurrentElement().setSpecial(bookmark ? 'Y' : 'N');
    }

    public void bookmarkCurrentPosition(boolean bookmark, String description) {
        pda.bookmarkCurrentPosition(bookmark, description);
        getCurrentElement().setSpecial(bookmark ? 'Y' : 'N');
        // The description is stored only with a bookmark and cleared to null when the bookmark is
        // removed.
        if (bookmark) {
            getCurrentElement().setBookmarkDescription(description);
        } else {
            getCurrentElement().setBookmarkDescription(null);
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isClosed() {
        return !isOpen;
    }

    public int getBookmarkedPositionCount() {
        // A null bookmark list from the accessor is reported as zero bookmarks.
        if (pda.getBookmarkedPositions() == null) {
            return 0;
        } else {
            return pda.getBookmarkedPositions().size();
        }
    }

    public void gotoNextBookmarkedPosition() {
        // Wraps around: with three bookmarks, index 2 goes to 0; from the initial -1 it goes to 0.
        // At least one bookmark must exist, since the list is then read at the new index.
        if (specialPositionIndex < getBookmarkedPositionCount() - 1) {
            specialPositionIndex++;
        } else {
            specialPositionIndex = 0;
        }
        goTo(pda.getBookmarkedPositions().get(specialPositionIndex).getFEN());
    }

    public void gotoFirstBookmarkedPosition() {
        specialPositionIndex = 0;
        goTo(pda.getBookmarkedPositions().get(specialPositionIndex).getFEN());
    }

    public boolean isCurrentPositionBookmarked() {
        return getCurrentElement().isSpecial() == 'Y';
    }

    public void gotoPreviousBookmarkedPosition() {
        // Wraps the other way: from 0 or the initial -1 it goes to the last bookmark, count - 1.
        if (specialPositionIndex > 0) {
            specialPositionIndex--;
        } else {
            specialPositionIndex = getBookmarkedPositionCount() - 1;
        }
        goTo(pda.getBookmarkedPositions().get(specialPositionIndex).getFEN());
    }

    public void gotoLastBookmarkedPosition() {
        specialPositionIndex = getBookmarkedPositionCount() - 1;
        goTo(pda.getBookmarkedPositions().get(specialPositionIndex).getFEN());
    }

    public void gotoBookmarkedPosition(int bookmarkIndex) {
        // Takes the index as given without a range check; it must lie within the
        // bookmarked-position list.
        specialPositionIndex = bookmarkIndex;
        goTo(pda.getBookmarkedPositions().get(specialPositionIndex).getFEN());
    }

    public String getBookmarkDescription(int bookmarkIndex) {
        return pda.getBookmarkDescription(bookmarkIndex);
    }

    public void clearBookmarks() {
        pda.clearBookmarks();
    }

    public void removeBookmark(int i) {
        pda.removeBookmark(i);
    }

    public int getGameHeaderTopIndex() {
        throw new UnsupportedOperationException();
    }

    public void setGameHeaderTopIndex(int index) {
        throw new UnsupportedOperationException();
    }

    public String[][] getGameHeaderList(TagName[] tags, int rows, boolean replaceEmptyWithIndexValue) {
        throw new UnsupportedOperationException();
    }

    public boolean canClassifyPosition() {
        return pda.canClassifyPosition();
    }

    public void classifyPosition(Classification.MainType mt, Classification.SubType st) {

        // Stores the main type as its enum ordinal, so the order of Classification.MainType
        // constants determines the stored values; the sub type uses its own id.
        pda.classifyPosition(mt.ordinal(), st.getId());
    }

    public void addMoveCommentNag(int moveIndex, int nag) {
        pda.addMoveCommentNag(moveIndex, nag);
    }

    public void pgnImportAddNagOnPreviousMoveComment(int Nag) {
        // Remembers the current position, steps back over the move just imported, attaches the NAG
        // to that move's entry and returns to the remembered position by goTo.
        IPosition pos = getCurrentPosition();
        addMoveCommentNag(pgnImportGoBackOverPreviousMove(pos), Nag);
        goTo(pos);
    }

    public void pgnImportAddNagOnCurrentPosition(int Nag) {
        addPositionCommentNag(Nag);
    }

    /**
     * Steps back to the position before the move just imported and returns the index of the move
     * leading from there to pos; the caller returns to pos by goTo.
     */
    private int pgnImportGoBackOverPreviousMove(IPosition pos) {
        // Scans the stored moves from index 0, applying each to the current position until the
        // result equals pos; if pos is reached by the third stored move, it returns 2. pos must be
        // reachable by one stored move.
        pda.pgnImportGoBackOneMove();
        int i = 0;
        while (!getCurrentPosition().updateWith(getMove(i)).equals(pos)) {
            i++;
        }
        return i;
    }

    public void addPositionCommentNag(int nag) {
        pda.addPositionCommentNag(nag);
    }

    public void clearPositionCommentNags() {
        pda.clearPositionCommentNags();
    }

    public void clearMoveCommentNags(int moveIndex) {
        pda.clearMoveCommentNags(moveIndex);
    }

    public int getPositionCommentNagCount() {
        return pda.getCurrentElement().getPositionCommentNagCount();
    }

    public int getPositionCommentNag(int nagIndex) {
        return pda.getCurrentElement().getPositionCommentNag(nagIndex);
    }

    public int getMoveCommentNagCount(int moveIndex) {
        return pda.getCurrentElement().getMoveCommentNagCount(moveIndex);
    }

    public int getMoveCommentNag(int moveIndex, int nagIndex) {
        return pda.getCurrentElement().getMoveCommentNag(moveIndex, nagIndex);
    }

    public boolean equals(IGame g, Set<GameComparisonType> tp) {
        // Defers to equals(Object), so the comparison types make no difference.
        return equals(g);
    }

    @Override
    public void pgnImportAddTextOnPreviousMoveComment(String s) {
        // Same back-step and return as pgnImportAddNagOnPreviousMoveComment, but replaces the
        // move's comment text instead of adding a NAG.
        IPosition pos = getCurrentPosition();
        setMoveCommentText(pgnImportGoBackOverPreviousMove(pos), s);
        goTo(pos);
    }

    @Override
    public boolean equals(IGame g, Set<GameComparisonType> tp, int maxPly) {
        return false;
    }

    public void pgnImportAddMove(Pair<ISquare, ISquare> content, Piece promoted, boolean checkIfMoveIsCheck) {
        
    }

    public boolean canUpdateGames() {
        return false;
    }

    public void addNewGame(boolean doClear, boolean doGotoNextGame) {
        throw new UnsupportedOperationException();
    }
    

    public void replaceGame() {
        throw new UnsupportedOperationException();
    }

    public void deleteGame(int gameIndex) {
        throw new UnsupportedOperationException();
    }

    public void unDeleteGame(int gameIndex) {
        throw new UnsupportedOperationException();
    }

    public boolean canImportPgn() {
        return true;
    }

    public ISearchExecutor getSearchExecutor() {
        return null;
    }

    public boolean hasSearchExecutor() {
        return false;
    }

    public void rollback() {
        
    }

    public void clear() {
        // Re-seeds the start position as the constructor does, so the store is never left without
        // a root, and forgets the bookmark cursor.
        pda.clear();
        pda.addPosition(Position.newStartPosition(), 'N');
        specialPositionIndex = -1;
    }

    public void executeSearch(String searchExpression, SearchEngine.SearchRule searchRule) throws InvalidSearchExpressionException {
        throw new UnsupportedOperationException();
    }

    public void executeSearch(String searchExpression) throws InvalidSearchExpressionException {
        throw new UnsupportedOperationException();
    }

    public void pgnImportAddMove(char[] content, int length, boolean checkIfMoveIsCheck) throws PgnImportException {
        // Only the first length characters of the buffer form the move text.
        pgnImportAddMove(new String(content,0,length), checkIfMoveIsCheck);
    }

    /**
     * limit is ignored here; the limit setPgnImportLimit set applies.
     */
    public void importPgnFile(String fileName, boolean checkIfMoveIsCheck, int limit) throws PgnImportException, DatabaseException {
        importPgnFile(fileName, checkIfMoveIsCheck);
    }

    public void buildVariationStart() {
        
    }

    public void buildVariationEnd() {
        
    }

    public String getNativePgn(int gameIndex) {
        return null;
    }

    public boolean canCompact() {
        return false;
    }

    public void compact() {
        throw new UnsupportedOperationException();
    }

    public boolean canAnalyze() {
        return false;
    }

    public void analyze() {
        throw new UnsupportedOperationException();
    }

    public boolean canExplain() {
        return false;
    }

    public String explain(MainSearchParameter msp) {
        throw new UnsupportedOperationException();
    }

    public void exportHeaders(String fileName, boolean useAscii) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void importSolnoRiaDatabase(String fileName) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Import of game database to position database is not supported at the moment.");
    }

    public void executeSearch(MainSearchParameter parm) {
        throw new UnsupportedOperationException();
    }

    public void reverseSearchResult() {
        throw new UnsupportedOperationException();
    }

    public void removeFromSearchResult(long fromIndex, long toIndex) {
        throw new UnsupportedOperationException();
    }

    public Map<String, String> getFileProperties() {
        return null;
    }

    public long getPlayerCount() {
        return 0L;
    }

    public String getNextPlayerName() {
        return null;
    }

    public void beginBatchMode() {
        
    }

    public void endBatchMode() {
        
    }

    public void changePlayerNameBulk(String oldName, String newName) {
        throw new UnsupportedOperationException();
    }

    public void prepareChangePlayerNameBulk() throws DatabaseException {
        throw new UnsupportedOperationException();
    }

    public void finishChangePlayerNameBulk() throws DatabaseException {
        throw new UnsupportedOperationException();
    }

    public boolean canExecuteSearch(Condition cnd) {
        return cnd instanceof PositionEvaluator;
    }


    public int getNewGameCount() {
        throw new UnsupportedOperationException();
    }

    public IGame getNewGame(int indexOfNewGame) {
        throw new UnsupportedOperationException();
    }

    public void loadNewGame(int indexOfNewGame) {
        throw new UnsupportedOperationException();
    }

    public void discardNewGame(int indexOfNewGame) {
        throw new UnsupportedOperationException();
    }

    public boolean isCurrentGameNew() {
        throw new UnsupportedOperationException();
    }

    public int getIndexInBookmarks() {
        // Returns the index last set by the bookmark navigation methods, not one looked up from
        // the current position, and only while the current position is bookmarked.
        if (isCurrentPositionBookmarked()) {
            return specialPositionIndex;
        } else {
            return -1;
        }
    }

    public int getOldDirtyGameCount() {
        throw new UnsupportedOperationException();
    }

    public boolean isCurrentGameOldAndDirty() {
        throw new UnsupportedOperationException();
    }

    public boolean isGameOldAndDirty(int index) {
        throw new UnsupportedOperationException();
    }

    public int getIndexAmongNewGames() {
        throw new UnsupportedOperationException();
    }

    public void discardEditsOfGame(int index) {
        throw new UnsupportedOperationException();
    }

    public String getNewGameSnippetOfLength(int maxLines, int maxLineSize) {
        throw new UnsupportedOperationException();
    }

    public String getGameSnippetOfLength(int length) {
        throw new UnsupportedOperationException();
    }

    public int getIndexAmongOldDirtyGames() {
        throw new UnsupportedOperationException();
    }

    public int getOldDirtyGameIndex(int indexOfOldDirtyGame) {
        throw new UnsupportedOperationException();
    }

    public void loadNextDirtyGame() {
        throw new UnsupportedOperationException();
    }

    public boolean canImportFen() {
        return true;
    }

    public int getGameIndex(int indexInGameSearchResult) {
        throw new UnsupportedOperationException();
    }

    public boolean canCreateExternalPositionSearchIndex() {
        return false;
    }

    public void createExternalPositionSearchIndex() {
        throw new UnsupportedOperationException();
    }

    public boolean canUseExternalPositionSearchIndex() {
        return false;
    }

    public void doUseExternalPositionSearchIndexIfAvailable(boolean use) {
        throw new UnsupportedOperationException();
    }

    public boolean willUseExternalPositionSearchIndexIfAvailable() {
        return false;
    }

    public long getDeletedGameCount() {
        throw new UnsupportedOperationException();
    }

    public void updateBookmarkDescription(int bookmarkIndex, String description) {
        pda.setBookmarkDescription(bookmarkIndex, description);
    }

    public boolean folderManagerExists() {
        return false;
    }

    public void setFolderManager(IFolderManager folderManager) {
    }

    IFolderManager getFolderManager() {
        return null;
    }

    /**
     * Snapshot taken by saveState; restoreState returns to it by FEN, so saveState must be called
     * first.
     */
    private IPosition itsSaveStatePosition;
    public void saveState() {
        itsSaveStatePosition = getCurrentPosition();
    }

    public void restoreState() {
        goTo(itsSaveStatePosition);
    }

    public String getSearchExecutorClassName() {
        return "";
    }

    public void removeVariations() {
        throw new UnsupportedOperationException();
    }

    public void removeComments() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Message of the PgnImportException thrown once pgnImportLimit is reached.
     */
    private static final String PgnImportLimitReached = "PGN import limit reached";

}

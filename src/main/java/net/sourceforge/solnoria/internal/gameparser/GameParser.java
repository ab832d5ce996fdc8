/*
 * Drives a state machine that reads chess games from PGN text or from native game bytes and feeds
 * them to an IPgnImporter. A setPgnString, setPgnFileName or setGameBytes call resets the shared
 * state and selects the starter state. parse then calls Import on the current state until that
 * state reports the end, and each state reads symbols and names the state that follows. All fields
 * are static, so one parse or search runs at a time. For position searches, preparePositionSearch
 * must come first; searchForPosition then replays a game and stops once the target position
 * appears or can no longer be reached.
 */
package net.sourceforge.solnoria.internal.gameparser;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.History;
import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.api.IPieceTracker;
import net.sourceforge.solnoria.api.TextComment;
import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.api.searchexpression.PositionEvaluator;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.plugin.api.ICharGetter;
import net.sourceforge.solnoria.plugin.api.IGameSymbolGetter;
import net.sourceforge.solnoria.util.PgnImportException;
import net.sourceforge.solnoria.util.StringCharGetter;

public final class GameParser {

    /**
     * The state whose Import the parse and search loops call next.
     */
    private static AbstractPgnParser converter;

    /**
     * There is one shared instance per state, reused for every game and every run, so a state that
     * keeps fields of its own has to clear them itself.
     */
    private static final AbstractPgnParser pgnConverterAfterBlackMove = new GameParserAfterBlackMove();
    private static final AbstractPgnParser pgnConverterAfterBlackMoveNumberIndicator = new GameParserAfterBlackMoveNumberIndicator();
    private static final AbstractPgnParser pgnConverterAfterWhiteMove = new GameParserAfterWhiteMove();
    private static final AbstractPgnParser pgnConverterAfterWhiteMoveNumberIndicator = new GameParserAfterWhiteMoveNumberIndicator();
    private static final AbstractPgnParser pgnConverterInsideTag = new GameParserInsideTag();
    private static final AbstractPgnParser pgnConverterStarter = new GameParserStarter();
    private static final AbstractPgnParser pgnConverterIgnoreRestOfGame = new GameParserIgnoreRestOfGame();
    private static final AbstractPgnParser pgnConverterIgnoreRestOfVariation = new GameParserIgnoreRestOfVariation();

    /**
     * PGN sources give moves as SAN strings, while native game bytes give a pair of squares plus a
     * piece; the move states branch on this to pick the matching pgnImportAddMove overload.
     */
    enum MoveRepresentation {
        SAN_STRING,
        PAIR_OF_SQUARES,
    }

    /**
     * SAN text of the move a state added most recently.
     */
    private static String lastMoveAdded;
    protected static boolean variationJustStarted;
    /**
     * Import settings of the current run, which the states read, for example to skip the move
     * section or parts of games.
     */
    protected static PgnImportParameter parameter;
    static MoveRepresentation moveRepresentation;
    protected static boolean checkIfMoveIsCheck;
    private static int errorCount;
    private static StringBuilder errorString;
    private static Status status;
    /**
     * Target of a position search: null until preparePositionSearch is called, and null again
     * after forgetPositionSearch.
     */
    private static IPosition searchForPosition = null;
    private static boolean wasSearchSuccessful;

    private GameParser() {
    }

    public static void setPgnString(String pgnString) {

        // The text always ends with a newline, even when pgnString does not.
        ICharGetter cg = new StringCharGetter(pgnString + "\n");
        setupConverter(new PgnSymbolGetter(cg), MoveRepresentation.SAN_STRING, true);

    }

    /**
     * Resets every per-run field so that nothing from an earlier run leaks in: reading restarts at
     * the starter state with an empty stack of states to return to, no errors and status OK.
     */
    private static void setupConverter(IGameSymbolGetter<?> symbolGetter, MoveRepresentation representation, boolean checkIfMoveIsCheck) {
        converter = pgnConverterStarter;
        converter.setSg(symbolGetter);
        converter.setStateStack(new ArrayList<>());
        variationJustStarted = false;
        moveRepresentation = representation;
        GameParser.checkIfMoveIsCheck = checkIfMoveIsCheck;
        errorCount = 0;
        errorString = null;
        status = Status.OK;
        converter.initializeProgress();
        converter.setAbortParsing(false);
    }

    public static void setPgnFileName(String fileName, boolean checkIfMoveIsCheck) throws PgnImportException {
        File file = new File(fileName);
        ICharGetter cg;
        // The reader reports a file that cannot be opened as an UncheckedIOException, and its
        // cause's message is passed on as a checked PgnImportException.
        try {
            cg = new BufferedReaderFileCharGetter(file);
        } catch (UncheckedIOException e) {
            throw new PgnImportException(e.getCause().getMessage());
        }
        setupConverter(new PgnSymbolGetter(cg), MoveRepresentation.SAN_STRING, checkIfMoveIsCheck);
        // The file is recorded in the history only after it has opened.
        History.addFile(fileName, History.FileUseType.IMPORT_PGN);
    }

    /**
     * Native bytes carry moves as square pairs; the text comments and the piece tracker go to the
     * symbol getter.
     */
    public static void setGameBytes(byte[] gameBytes, List<TextComment> textComments, IPieceTracker pieceTracker, boolean checkIfMoveIsCheck) {
        setupConverter(new SolnoRiaGameSymbolGetter(gameBytes, textComments, pieceTracker),
                       MoveRepresentation.PAIR_OF_SQUARES,
                       checkIfMoveIsCheck);
    }

    protected AbstractPgnParser getConverter() {
        return converter;
    }

    protected static void setConverter(AbstractPgnParser newConverter) {
        converter = newConverter;
    }

    /**
     * Needs one of the set methods first. pgnImportInitialize and pgnImportFinish bracket the
     * whole run, not each game.
     */
    public static void parse(IPgnImporter pdb, PgnImportParameter pgnImportParameter) throws PgnImportException {
        parameter = pgnImportParameter;
        converter.setPdb(pdb);
        pdb.pgnImportInitialize();

        while (!converter.isAtEnd()) {

            // States signal bad input by throwing Error, so Throwable is caught. The symbol
            // getter's text is recorded, status becomes ERROR and the rest of the game is skipped.
            // GameParserIgnoreRestOfGame sets status back to OK at that game's result, so
            // errorCount, not status, shows whether any game failed.
            try {
                converter.Import();
            } catch (Throwable e) {
                e.printStackTrace();

                addError(converter.getSg().toString());
                setStatus(Status.ERROR);
                converter.setNextState(getPgnConverterIgnoreRestOfGame());
                converter.SwitchState(converter, converter.getNextState());

            }
        }
        pdb.pgnImportFinish();

    }

    public static void parse(IPgnImporter pdb) throws PgnImportException {
        // Default settings, with comments imported as position comments.
        parse(pdb, new PgnImportParameter(-1, PgnImportParameter.CommentOption.IMPORT_AS_POSITION_COMMENT, false));
    }

    protected static AbstractPgnParser getPgnConverterStarter() {
        return pgnConverterStarter;
    }

    protected static AbstractPgnParser getPgnConverterAfterWhiteMove() {
        return pgnConverterAfterWhiteMove;
    }

    protected static AbstractPgnParser getPgnConverterAfterWhiteMoveNumberIndicator() {
        return pgnConverterAfterWhiteMoveNumberIndicator;
    }

    protected static AbstractPgnParser getPgnConverterAfterBlackMove() {
        return pgnConverterAfterBlackMove;
    }

    protected static AbstractPgnParser getPgnConverterAfterBlackMoveNumberIndicator() {
        return pgnConverterAfterBlackMoveNumberIndicator;
    }

    protected static AbstractPgnParser getPgnConverterInsideTag() {
        return pgnConverterInsideTag;
    }

    protected static AbstractPgnParser getPgnConverterIgnoreRestOfGame() {
        return pgnConverterIgnoreRestOfGame;
    }

    protected static AbstractPgnParser getPgnConverterIgnoreRestOfVariation() {
        return pgnConverterIgnoreRestOfVariation;
    }

    protected static String getLastMoveAdded() {
        return lastMoveAdded;
    }

    protected static void setLastMoveAdded(String newLastMoveAdded) {
        lastMoveAdded = newLastMoveAdded;
    }

    /**
     * Each message adds one to the count and one line to the error text.
     */
    public static void addError(String message) {
        errorCount++;
        getErrorBuilder().append(message + "\n");
    }

    public static int getErrorCount() {
        return errorCount;
    }

    /**
     * Empty when no error has been added since the last setup.
     */
    public static String getErrorText() {
        return getErrorBuilder().toString();
    }

    static void setStatus(Status newStatus) {
        status = newStatus;
    }

    public static Status getStatus() {
        return status;
    }

    /**
     * Created on first use, because setupConverter sets it back to null.
     */
    private static StringBuilder getErrorBuilder() {
        if (errorString == null) {
            errorString = new StringBuilder();
        }
        return errorString;
    }

    public enum Status {
        OK,
        ERROR,
    }

    public static boolean wasSearchSuccessful() {
        return wasSearchSuccessful;
    }

    /**
     * The parameter built here also becomes the run's import parameter, so comments are ignored
     * while searching.
     */
    public static void preparePositionSearch(PositionEvaluator positionEvaluator) {
        searchForPosition = positionEvaluator.getPosition();
        parameter = new PgnImportParameter(-1, PgnImportParameter.CommentOption.IGNORE, false);
    }

    public static void forgetPositionSearch() {
        searchForPosition = null;
    }

    /**
     * preparePositionSearch must have been called first; the text is replayed into a fresh game.
     */
    public static void searchForPosition(String pgnStr) {

        setPgnString(pgnStr);
        doSearch(DatabaseFactory.newGame());
    }

    public static void searchForPosition(byte[] gameBytes) {
        // The byte form replays into a game without variations that keeps a piece tracker for the
        // symbol getter. No text comments are passed, and moves are not tested for check.
        IGame theGameForSearchPurpose = DatabaseFactory.newGameWithoutVariationsWithPieceTracker();
        setGameBytes(gameBytes, null, DatabaseFactory.asHavingPieceTracker(theGameForSearchPurpose).getPieceTracker(), false);
        doSearch(theGameForSearchPurpose);
    }

    private static void doSearch(IGame game) {
        // The collision-free hash is compared first as a cheap filter, and equals confirms a
        // match.
        int hashCode = searchForPosition.hashCodeCollisionFree();
        wasSearchSuccessful = false;
        // The half-move depth of the first main-line position from which the searched position can
        // no longer be reached. A variation replacing the move that led there may still reach it,
        // so the search stops only when the main line has gone past that depth.
        int unreachableFrom = -1;

        converter.setPdb(game);
        game.pgnImportInitialize();

        while (!converter.isAtEnd()) {
            // Positions are not compared while tags are read: in PGN text the starter state runs
            // before and between the tags, so a [FEN] tag may still follow. Native bytes have no
            // tags and send their first move through the starter state.
            if ( !(converter instanceof GameParserInsideTag) &&
                 (converter != pgnConverterStarter || moveRepresentation == MoveRepresentation.PAIR_OF_SQUARES)) {
                // stop early once the searched position can no longer be reached
                if (converter.getStateStack().isEmpty() && (
                        game.getCurrentPosition().getPawnsThatLeftHomeCount() > searchForPosition.getPawnsThatLeftHomeCount() ||
                        game.getCurrentPosition().getWhiteManCount() < searchForPosition.getWhiteManCount() ||
                        game.getCurrentPosition().getBlackManCount() < searchForPosition.getBlackManCount())) {
                    // This is tested only on the main line, where the state stack is empty. Pawns
                    // that left home never return and men are never added, so once the main line
                    // has more moved pawns or fewer men of a side than the target, no later
                    // main-line position can match. Example: the target has 4 moved pawns and the
                    // main line reaches 5 at depth 12. unreachableFrom becomes 12, and the search
                    // returns false at the first main-line position deeper than 12.
                    if (unreachableFrom < 0) {
                        unreachableFrom = game.getHalfMoveDepth();
                    } else if (game.getHalfMoveDepth() > unreachableFrom) {
                        wasSearchSuccessful = false;
                        return;
                    }
                }
                // The position is compared before the next Import, so the position before any
                // symbol is read is also tested.
                if (hashCode == game.getCurrentPosition().hashCodeCollisionFree() &&
                    game.getCurrentPosition().equals(searchForPosition)) {
                    wasSearchSuccessful = true;
                    return;
                }
            }

            try {
                converter.Import();
            } catch (Throwable e) {
                // Unlike parse, a failure here is neither counted nor added to the error text.
                e.printStackTrace();
                // as in parse, the rest of a game that cannot be read is skipped
                converter.setNextState(getPgnConverterIgnoreRestOfGame());
                converter.SwitchState(converter, converter.getNextState());
            }
        }
        // The loop compares only before each Import, so the position reached after the last symbol
        // is compared here.
        if (hashCode == game.getCurrentPosition().hashCodeCollisionFree() &&
            game.getCurrentPosition().equals(searchForPosition)) {
            wasSearchSuccessful = true;
        }

        game.pgnImportFinish();
    }
}

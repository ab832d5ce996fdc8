package net.sourceforge.solnoria.internal.gameparser;

import java.util.List;

import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.api.TextComment;
import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.plugin.api.IGameSymbolGetter;
import net.sourceforge.solnoria.util.PgnImportException;
import net.sourceforge.solnoria.util.RuntimeLogger;

/**
 * A state of the parser. The states are singletons held by GameParser; the symbol getter, the
 * sink, the stack of states to return to after variations and the abort flag are shared by all of
 * them, so GameParser sets them on one state.
 */
abstract class AbstractPgnParser {

    /**
     * The states pushed when a variation starts, popped when it ends.
     */
    enum StateNames {
        PgnConverterAfterBlackMove,
        PgnConverterAfterWhiteMove,
    }

    /**
     * Static: one value shared by every state and by every import in the process.
     */
    private static IGameSymbolGetter<?> sg;
    private static IPgnImporter pdb;
    private static List<StateNames> stateStack;
    private static boolean abortParsing;
    private static int gameCount;
    /**
     * The half-move depth at the start of the current game's move section, from which the ply
     * limit counts.
     */
    private static int moveSectionStartDepth;
    /**
     * True once a text comment since the last move went to the position; a NAG after it then
     * belongs to the position as well.
     */
    private static boolean commentWentToPosition;

    private AbstractPgnParser nextState;

    /**
     * Reads one symbol and acts on it.
     */
    protected abstract void Import() throws PgnImportException, DatabaseException;

    public boolean isAtEnd() {
        // Setting the abort flag ends parsing at the next check, even with input left.
        return abortParsing || sg.isAtEnd();
    }

    void setSg(IGameSymbolGetter<?> symbolGetter) {
        sg = symbolGetter;
    }

    IGameSymbolGetter<?> getSg() {
        return sg;
    }

    void setPdb(IPgnImporter importer) {
        pdb = importer;
    }

    IPgnImporter getPdb() {
        return pdb;
    }

    void setStateStack(List<StateNames> stack) {
        stateStack = stack;
    }

    List<StateNames> getStateStack() {
        return stateStack;
    }

    void setAbortParsing(boolean abort) {
        abortParsing = abort;
    }

    void setNextState(AbstractPgnParser state) {
        nextState = state;
    }

    AbstractPgnParser getNextState() {
        return nextState;
    }

    void initializeProgress() {
        gameCount = 0;
    }

    /**
     * Counts one finished game and logs the count every 1000 games.
     */
    void reportProgress() {
        gameCount++;
        // Example: the count is logged at 1000 and at 2000 games; an import of 999 games logs
        // nothing.
        if (gameCount % 1000 == 0) {
            RuntimeLogger.log(5, "imported " + gameCount + " games");
        }
    }

    void SwitchState(AbstractPgnParser from, AbstractPgnParser to) {
        SwitchState(from, to, false);
    }

    /**
     * @param variationStarts
     *            true when the switch opens a variation, before its first move
     */
    void SwitchState(AbstractPgnParser from, AbstractPgnParser to, boolean variationStarts) {
        GameParser.setConverter(to);
        // Every switch sets the flag, so it stays true only until the next switch after a
        // variation opens.
        GameParser.variationJustStarted = variationStarts;
        // Any switch breaks the link between a position comment and a NAG that follows it.
        commentWentToPosition = false;
    }

    void pushState(StateNames name) {
        // Each push must be matched by one popState; popping an empty stack throws
        // IndexOutOfBoundsException.
        stateStack.add(name);
    }

    AbstractPgnParser popState() {
        StateNames name = stateStack.remove(stateStack.size() - 1);
        // Any name other than PgnConverterAfterBlackMove resumes in the state after a white move.
        if (name == StateNames.PgnConverterAfterBlackMove) {
            return getPgnConverterAfterBlackMove();
        }
        return getPgnConverterAfterWhiteMove();
    }

    AbstractPgnParser getPgnConverterStarter() {
        return GameParser.getPgnConverterStarter();
    }

    AbstractPgnParser getPgnConverterInsideTag() {
        return GameParser.getPgnConverterInsideTag();
    }

    AbstractPgnParser getPgnConverterAfterWhiteMove() {
        return GameParser.getPgnConverterAfterWhiteMove();
    }

    AbstractPgnParser getPgnConverterAfterBlackMove() {
        return GameParser.getPgnConverterAfterBlackMove();
    }

    AbstractPgnParser getPgnConverterAfterWhiteMoveNumberIndicator() {
        return GameParser.getPgnConverterAfterWhiteMoveNumberIndicator();
    }

    AbstractPgnParser getPgnConverterAfterBlackMoveNumberIndicator() {
        return GameParser.getPgnConverterAfterBlackMoveNumberIndicator();
    }

    AbstractPgnParser getPgnConverterIgnoreRestOfGame() {
        return GameParser.getPgnConverterIgnoreRestOfGame();
    }

    AbstractPgnParser getPgnConverterIgnoreRestOfVariation() {
        return GameParser.getPgnConverterIgnoreRestOfVariation();
    }

    void setResultTag() {
        getPdb().pgnImportSetTag(TagName.Result, (String) getSg().getContent());
    }

    /**
     * Marks where the move section of a game starts, for the ply limit.
     */
    void startMoveSection() {
        // A negative limit means no limit, and the start depth is then not recorded.
        if (GameParser.parameter.getPlyLimit() >= 0) {
            moveSectionStartDepth = ((IGame) getPdb()).getHalfMoveDepth();
        }
    }

    /**
     * A comment goes to the move just played or to the current position, as the comment option
     * says; native comments say it themselves. Without a move before it (at the start of a game
     * or of a variation) it always goes to the position. Empty comments are dropped, but mark the
     * position for a NAG that follows, as the exporter writes "{}" before a position NAG.
     */
    void processTextComment() {
        if (GameParser.parameter.getCommentOption() == PgnImportParameter.CommentOption.IGNORE) {
            return;
        }
        String text;
        boolean onMove;
        if (GameParser.moveRepresentation == GameParser.MoveRepresentation.PAIR_OF_SQUARES) {
            TextComment comment = (TextComment) getSg().getAdditionalContent();
            text = comment.getText();
            onMove = comment.getType() == TextComment.Type.MoveComment;
        } else {
            text = (String) getSg().getContent();
            onMove = GameParser.parameter.getCommentOption() == PgnImportParameter.CommentOption.IMPORT_AS_MOVE_COMMENT;
        }
        // A move comment with no move before it goes to the position instead.
        onMove = onMove && hasPreviousMove();
        // Set for an empty comment too, so in "1. e4 {} $14" the NAG goes to the position and not
        // to e4.
        commentWentToPosition = !onMove || text.isEmpty();
        if (text.isEmpty()) {
            return;
        }
        if (onMove) {
            getPdb().pgnImportAddTextOnPreviousMoveComment(text);
        } else {
            getPdb().pgnImportAddPositionComment(text);
        }
    }

    /**
     * A NAG goes to the move just played, unless there is none or a comment that went to the
     * position came between them; then it goes to the position.
     */
    void processNag() {
        if (GameParser.parameter.getCommentOption() == PgnImportParameter.CommentOption.IGNORE) {
            return;
        }
        int nag;
        if (GameParser.moveRepresentation == GameParser.MoveRepresentation.PAIR_OF_SQUARES) {
            // In square-pair input the NAG number comes as an Integer in the additional content.
            nag = (Integer) getSg().getAdditionalContent();
        } else {
            // Example: "$14" gives 14. Text after the '$' that is not a number throws
            // NumberFormatException.
            nag = Integer.parseInt(((String) getSg().getContent()).substring(1));
        }
        if (hasPreviousMove() && !commentWentToPosition) {
            getPdb().pgnImportAddNagOnPreviousMoveComment(nag);
        } else {
            getPdb().pgnImportAddNagOnCurrentPosition(nag);
        }
    }

    private boolean hasPreviousMove() {
        // There is no previous move in the starter state or directly after a variation opens.
        return this != getPgnConverterStarter() && !GameParser.variationJustStarted;
    }

    /**
     * @return true when the ply limit is reached in the main line
     */
    boolean shouldIgnoreRestOfGame() {
        // An empty state stack means the parser is in the main line.
        return stateStack.isEmpty() && isPlyLimitReached();
    }

    /**
     * @return true when the ply limit is reached inside a variation
     */
    boolean shouldIgnoreRestOfVariation() {
        return !stateStack.isEmpty() && isPlyLimitReached();
    }

    private boolean isPlyLimitReached() {
        int limit = GameParser.parameter.getPlyLimit();
        // Example: with a limit of 10 and a start depth of 0 the limit is reached at depth 10;
        // with a start depth of 6 it is reached at depth 16. A limit of 0 is reached at once.
        return limit >= 0 && ((IGame) getPdb()).getHalfMoveDepth() - moveSectionStartDepth >= limit;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}

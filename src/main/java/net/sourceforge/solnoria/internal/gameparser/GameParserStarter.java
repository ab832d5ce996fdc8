package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.util.Pair;

/**
 * State before the first move of a game and between games; it expects a tag, the first move
 * number, a comment or NAG on the start position, or a game end (a game without moves). Native
 * byte games have no move numbers, so their first move arrives here.
 */
final class GameParserStarter extends AbstractPgnParser {

    @Override
    protected void Import() throws DatabaseException {

        // A game that failed inside a variation leaves its entries on the stack.
        getStateStack().clear();

        // Each call reads one symbol and either handles it here or hands the rest of the game to
        // the next state.
        getSg().read();
        switch (getSg().getType()) {

            case TagStarter:
                setNextState(getPgnConverterInsideTag());
                SwitchState(this, getNextState());
                break;

            case MoveNumberIndicatorWhite:
                startMoveSection();
                setNextState(getPgnConverterAfterWhiteMoveNumberIndicator());
                SwitchState(this, getNextState());
                break;

            case MoveNumberIndicatorBlack:
                startMoveSection();
                setNextState(getPgnConverterAfterBlackMoveNumberIndicator());
                SwitchState(this, getNextState());
                break;

            case TextComment:
                processTextComment();
                break;

            case NAG:
                processNag();
                break;

            case GameEndNoResult:
            case GameEndDraw:
            case GameEndWhiteWin:
            case GameEndBlackWin:
                // a game without moves
                reportProgress();
                // The Result tag must be set before going back to the start position, as the
                // importer expects at each game end.
                setResultTag();
                getPdb().pgnImportGoBackToStartPosition();
                break;

            // End of source and unquoted comments leave this state as it is.
            case EndOfSource:
            case UnquotedComment:
                break;

            case Move:
                // In the pair-of-squares form the content is the two squares and the additional
                // content is the promoted piece.
                if (GameParser.moveRepresentation == GameParser.MoveRepresentation.PAIR_OF_SQUARES) {
                    startMoveSection();
                    getPdb()
                          .pgnImportAddMove((Pair) getSg().getContent(),
                                            (Piece) getSg().getAdditionalContent(), GameParser.checkIfMoveIsCheck);
                    // After the move the side to move is the other side, so black to move means
                    // white has just moved.
                    setNextState(getPdb().getSideToMove() == Side.b ? getPgnConverterAfterWhiteMove()
                                                                     : getPgnConverterAfterBlackMove());
                    SwitchState(this, getNextState());
                    break;
                }
                // A SAN move needs a move number before it.

            default:
                throw new Error("Unexpected content in pgn file " + this + " " + getSg());
        }
    }

}

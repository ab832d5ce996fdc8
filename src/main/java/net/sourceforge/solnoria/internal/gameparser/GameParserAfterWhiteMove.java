/*
 * Handles the symbols that may follow a white move: black's reply without a number, a black move
 * number indicator, comments, NAGs, variations and the result. A black move moves on to the
 * after-black-move state, a variation switches states and pushes the return state, and a result
 * sets the Result tag and goes back to the starter state.
 */
package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.util.Pair;
import net.sourceforge.solnoria.util.PgnImportException;

final class GameParserAfterWhiteMove extends AbstractPgnParser {

    @Override
    protected void Import() throws PgnImportException, DatabaseException {

        getSg().read();
        switch (getSg().getType()) {

            // A black move number hands over to the state that reads the black move.
            case MoveNumberIndicatorBlack:
                setNextState(getPgnConverterAfterBlackMoveNumberIndicator());
                SwitchState(this, getNextState());
                break;

            case TextComment:
                processTextComment();
                break;

            case NAG:
                processNag();
                break;

            case VariationStarter:
                // A variation here replaces the white move just played, so reading continues with
                // white to move. When the variation closes, reading returns to this state.
                pushState(StateNames.PgnConverterAfterWhiteMove);
                getPdb().pgnImportStartVariation();
                setNextState(getPgnConverterAfterBlackMove());
                SwitchState(this, getNextState(), true);
                break;

            case VariationEnder:
                getPdb().pgnImportEndVariation();
                setNextState(popState());
                SwitchState(this, getNextState());
                break;

            case GameEndNoResult:
            case GameEndDraw:
            case GameEndWhiteWin:
            case GameEndBlackWin:
                // The result is set through setResultTag here, whereas AfterBlackMove sets the tag
                // directly from the symbol.
                reportProgress();
                setResultTag();
                getPdb().pgnImportGoBackToStartPosition();
                setNextState(getPgnConverterStarter());
                SwitchState(this, getNextState());
                break;

            // A bare move after a white move is black's reply.
            case Move:
                if (shouldIgnoreRestOfGame()) {
                    setNextState(getPgnConverterIgnoreRestOfGame());
                    SwitchState(this, getNextState());
                    return;
                }
                if (shouldIgnoreRestOfVariation()) {
                    setNextState(getPgnConverterIgnoreRestOfVariation());
                    SwitchState(this, getNextState());
                    return;
                }
                // White's move has already been added, so black must be to move.
                if ( !getPdb().getSideToMove().equals(Side.b)) {
                    throw new Error("Program logic is failing" + getSg().getContent()
                                    + getStateStack().size());
                }
                // Only SAN moves are recorded as the last move added.
                if (GameParser.moveRepresentation == GameParser.MoveRepresentation.SAN_STRING) {
                    getPdb().pgnImportAddMove((String) getSg().getContent(), GameParser.checkIfMoveIsCheck);
                    GameParser.setLastMoveAdded((String) getSg().getContent());
                } else if (GameParser.moveRepresentation == GameParser.MoveRepresentation.PAIR_OF_SQUARES) {
                    getPdb()
                          .pgnImportAddMove((Pair) getSg().getContent(),
                                            (Piece) getSg().getAdditionalContent(), GameParser.checkIfMoveIsCheck);
                }
                setNextState(getPgnConverterAfterBlackMove());
                SwitchState(this, getNextState());
                break;

            case EndOfSource:
            case UnquotedComment:
                break;

            default:

                throw new Error("Unexpected content in pgn file".concat(this.toString()));
        }

    }

}

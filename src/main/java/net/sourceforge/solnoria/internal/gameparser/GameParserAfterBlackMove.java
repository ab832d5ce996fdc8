/*
 * Handles the symbols that may follow a black move. A white move number moves on to the next move
 * pair, comments and NAGs are attached, parentheses open and close variations, and a result ends
 * the game. Native byte input also adds its moves in this state.
 */
package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.util.Pair;

final class GameParserAfterBlackMove extends AbstractPgnParser {

    @Override
    protected void Import() throws DatabaseException {

        getSg().read();
        switch (getSg().getType()) {

            case MoveNumberIndicatorWhite:
                setNextState(getPgnConverterAfterWhiteMoveNumberIndicator());
                SwitchState(this, getNextState());
                break;

            case TextComment:
                processTextComment();
                break;

            case NAG:
                processNag();
                break;

            case VariationStarter:
                // A variation here replaces the black move just played, so reading continues as if
                // only white had moved. The pushed name is the state to return to when the
                // variation closes.
                pushState(StateNames.PgnConverterAfterBlackMove);
                getPdb().pgnImportStartVariation();
                setNextState(getPgnConverterAfterWhiteMove());
                SwitchState(this, getNextState(), true);
                break;

            case VariationEnder:
                // Closing returns to whichever state was pushed when the variation opened.
                getPdb().pgnImportEndVariation();
                setNextState(popState());
                SwitchState(this, getNextState());
                break;

            case GameEndNoResult:
            case GameEndDraw:
            case GameEndWhiteWin:
            case GameEndBlackWin:
                // Sets the Result tag from the symbol and rewinds to the start position, so the
                // starter state can begin the next game.
                reportProgress();
                getPdb().pgnImportSetTag(TagName.Result, (String) getSg().getContent());
                getPdb().pgnImportGoBackToStartPosition();
                setNextState(getPgnConverterStarter());
                SwitchState(this, getNextState());
                break;

            case EndOfSource:
            case UnquotedComment:
                break;

            case Move:
                // Only native input adds a move here; in SAN text a move falls through to default
                // and is rejected. If black is to move after adding, the move added was white's
                // and the state becomes AfterWhiteMove; otherwise it stays here.
                if (GameParser.moveRepresentation == GameParser.MoveRepresentation.PAIR_OF_SQUARES) {
                    getPdb()
                          .pgnImportAddMove((Pair) getSg().getContent(),
                                            (Piece) getSg().getAdditionalContent(), GameParser.checkIfMoveIsCheck);
                    if (getPdb().getSideToMove() == Side.b) {
                        setNextState(getPgnConverterAfterWhiteMove());
                        SwitchState(this, getNextState());
                    }
                    break;
                }

            default:

                throw new Error("line number:  Unexpected content in pgn file" + this + getSg().getType()
                                + getSg().getContent());

        }

    }

}

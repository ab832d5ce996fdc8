/*
 * Skips symbols until the current game's result, then finishes that game like a normal game end
 * and returns to the starter state for the next game.
 */
package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.TagName;

final class GameParserIgnoreRestOfGame extends AbstractPgnParser {

    @Override
    protected void Import() throws DatabaseException {

        // With native bytes, parsing is flagged as aborted on every call.
        if (GameParser.moveRepresentation == GameParser.MoveRepresentation.PAIR_OF_SQUARES) setAbortParsing(true);

        getSg().read();
        switch (getSg().getType()) {

            case GameEndNoResult:
            case GameEndDraw:
            case GameEndWhiteWin:
            case GameEndBlackWin:
                getPdb().pgnImportSetTag(TagName.Result, ((String) getSg().getContent()));
                getPdb().pgnImportGoBackToStartPosition();
                // Reaching the result clears the ERROR status that was set when skipping began.
                GameParser.setStatus(GameParser.Status.OK);
                setNextState(getPgnConverterStarter());
                SwitchState(this, getNextState());
                break;

            default:
                break;
        }
    }

}

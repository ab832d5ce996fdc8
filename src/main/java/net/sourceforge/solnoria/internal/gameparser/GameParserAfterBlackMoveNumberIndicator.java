/*
 * Reads the black move that follows a black move number indicator, adds it to the importer and
 * hands over to the after-black-move state.
 */
package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.util.Pair;
import net.sourceforge.solnoria.util.PgnImportException;

final class GameParserAfterBlackMoveNumberIndicator extends AbstractPgnParser {

    @Override
    protected void Import() throws PgnImportException {

        getSg().read();
        switch (getSg().getType()) {

            case Move:
                // The import parameters may ask to skip the rest of the game or of the current
                // variation instead of adding this move.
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
                // A black move number means black must be to move; anything else is reported as an
                // internal error.
                if ( !getPdb().getSideToMove().equals(Side.b)) {
                    throw new Error("Program logic is failing"
                                    + this.getSg() + getStateStack().size());
                }

                // An Error from adding the move is rethrown with the symbol getter's text in
                // front, and parse catches it.
                try {
                    if (GameParser.moveRepresentation == GameParser.MoveRepresentation.SAN_STRING) {
                        getPdb().pgnImportAddMove((String) getSg().getContent(), GameParser.checkIfMoveIsCheck);
                    } else {
                        getPdb()
                              .pgnImportAddMove((Pair) getSg().getContent(), (Piece) getSg().getAdditionalContent(),
                                                GameParser.checkIfMoveIsCheck);
                    }
                    GameParser.setLastMoveAdded((String) getSg().getContent());

                } catch (Error e) {
                    throw new Error("line number: " + getSg() + "\n" + e.getMessage());

                }
                setNextState(getPgnConverterAfterBlackMove());
                SwitchState(this, getNextState());
                return;

            default:
                throw new Error("Unexpected content in pgn file".concat(this.toString()));
        }

    }

    /**
     * When the parameters skip the move section, this state counts as finished, so the parse loop
     * ends as soon as it gets here.
     */
    @Override
    public boolean isAtEnd() {
        if (GameParser.parameter.isIgnoreMoveSection()) return true;

        return super.isAtEnd();

    }

}

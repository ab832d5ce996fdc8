/*
 * Reads the white move that follows a white move number, checks that white is to move before it
 * and black after it, and hands over to the after-white-move state. It also honours the settings
 * that skip games or variations, and it ends the run when the move section is ignored.
 */
package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.util.PgnImportException;

final class GameParserAfterWhiteMoveNumberIndicator extends AbstractPgnParser {

    @Override
    protected void Import() throws PgnImportException {

        // Checked before the symbol is read, so a side mismatch is caught before anything is
        // consumed.
        if ( !getPdb().getSideToMove().equals(Side.w)) {
            throw new Error("Program logic is failingline number: "
                            + this.getSg().toString() + " " + this.getSg().getContent()
                            + getStateStack().size());
        }
        getSg().read();
        switch (getSg().getType()) {

            case Move:
                if ( !getPdb().getSideToMove().equals(Side.w)) {
                    throw new Error("Program logic is failing" + getSg().getContent()
                                    + getStateStack().size());
                }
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
                // Only SAN input adds a move in this state.
                if (GameParser.moveRepresentation == GameParser.MoveRepresentation.SAN_STRING) {
                    getPdb().pgnImportAddMove((String) getSg().getContent(), GameParser.checkIfMoveIsCheck);
                }
                GameParser.setLastMoveAdded((String) getSg().getContent());
                // After adding the move black must be to move, which confirms that the move was
                // applied.
                if ( !getPdb().getSideToMove().equals(Side.b)) {
                    throw new Error("Program logic is failing" + getSg().getContent()
                                    + getStateStack().size());
                }
                setNextState(getPgnConverterAfterWhiteMove());
                SwitchState(this, getNextState());
                return;

            default:
                throw new Error("Unexpected content in pgn file".concat(this.toString()));

        }

    }

    @Override
    public boolean isAtEnd() {
        // Skipping the move section ends the loop as soon as a move number has been read.
        if (GameParser.parameter.isIgnoreMoveSection()) {
            return true;
        }

        return super.isAtEnd();

    }

}

/*
 * Skips symbols up to the parenthesis that closes the current variation, counting nested
 * variations on the way. It then ends the variation in the importer and returns to the state that
 * was pushed when the variation opened.
 */
package net.sourceforge.solnoria.internal.gameparser;

final class GameParserIgnoreRestOfVariation extends AbstractPgnParser {

    /**
     * Nesting depth of variations opened since skipping began. The instance is shared, so the
     * depth is set back to 0 before leaving.
     */
    private int depth = 0;

    @Override
    protected void Import() {

        getSg().read();
        switch (getSg().getType()) {

            case VariationStarter:
                depth++;
                break;

            case VariationEnder:
                depth--;
                // A depth of -1 means the variation being skipped has closed. In "a ( b ) c )" the
                // inner pair takes the depth to 1 and back to 0, and the last parenthesis takes it
                // to -1.
                if (depth == -1) {
                    depth = 0;
                    getPdb().pgnImportEndVariation();
                    setNextState(popState());
                    SwitchState(this, getNextState());
                    return;
                }
                break;

            // A tag or a game end inside a variation throws; parse catches this and skips the rest
            // of the game.
            case TagStarter:
            case TagEnder:
            case EndOfSource:
            case GameEndBlackWin:
            case GameEndDraw:
            case GameEndNoResult:
            case GameEndWhiteWin:
                throw new Error("PgnParserIgnoreRestOfVariation: unexpected symbol when inside a variation - "
                                + "must be either invalid pgn or a coding error...");

            default:
                break;
        }
    }

}

package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.util.Pair;
import net.sourceforge.solnoria.util.PgnImportException;

/**
 * The sink of the PGN parser: games and databases receive tags, moves, variations, comments and
 * NAGs through these calls while a PGN text or a native byte game is parsed.
 */
public interface IPgnImporter {

    void pgnImportInitialize();

    void pgnImportFinish();

    /**
     * @param ignoreFinish
     *            true if pgnImportFinish shall leave the sink where the import ended
     */
    void pgnImportFinishIgnore(boolean ignoreFinish);

    void pgnImportSetTag(TagName tagName, String tagValue);

    /**
     * Takes the tag name as written in the text.
     */
    void pgnImportSetTag(String tagName, String tagValue);

    void pgnImportAddMove(String SAN, boolean checkIfMoveIsCheck) throws PgnImportException;

    /**
     * A pair of two null squares is a null move.
     */
    void pgnImportAddMove(Pair<ISquare, ISquare> content, Piece promoted, boolean checkIfMoveIsCheck);

    /**
     * Only the first length characters of san are the move; the array may be longer.
     */
    void pgnImportAddMove(char[] san, int length, boolean checkIfMoveIsCheck) throws PgnImportException;

    void pgnImportAddPositionComment(String s);

    void pgnImportAddTextOnPreviousMoveComment(String s);

    /**
     * On the position reached, not on the move that led there.
     */
    void pgnImportAddNagOnCurrentPosition(int nag);

    void pgnImportAddNagOnPreviousMoveComment(int nag);

    /**
     * Steps back over the last move and saves the state, so that the next move becomes an
     * alternative to it.
     */
    void pgnImportStartVariation();

    /**
     * Restores what the matching pgnImportStartVariation saved.
     */
    void pgnImportEndVariation();

    /**
     * Called at the end of each game, after its Result tag is set.
     */
    void pgnImportGoBackToStartPosition() throws DatabaseException;

    /**
     * After a move the side that did not make it; the starting parser state picks its next state
     * from this.
     */
    Side getSideToMove();
}

package net.sourceforge.solnoria.domain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Iterate over all the possible knight jumps from a source square on a standard board. <br><br>
 <p>Iterators are cached, one per source square, and reset each time they are handed out by {@link #getIt(ISquare)}.</p> */
public final class KnightMoveIterator implements Iterator<ISquare>
{
    /**
     * One iterator is kept per source square and shared by every caller; handing it out again
     * resets its position, so two loops over the same square must never be interleaved.
     */
    private static Map<ISquare, KnightMoveIterator> cache = new HashMap<ISquare, KnightMoveIterator>();
    /** The square the knight is on. */
    private final ISquare sqr;
    /** The legal square the knight can jump to next, as found by {@link #hasNext()}. */
    private ISquare next;
    /** Index into the {@link KnightJump} values array of the next jump to examine. */
    private int jumpIdx;

    /**
     * Returns the cached iterator for this square, creating it on first use. The cache is a plain
     * HashMap with no locking, so concurrent callers would share the same iterator state.
     */
    public static KnightMoveIterator getIt(ISquare _sqr)
    {
        KnightMoveIterator kmit;
        if (cache.containsKey(_sqr))
        {
            kmit = cache.get(_sqr);
            // A reused iterator must start again at the first jump, otherwise it would continue
            // where the previous caller stopped.
            kmit.jumpIdx = 0;
        }
        else
        {
            kmit = new KnightMoveIterator(_sqr);
            cache.put(_sqr, kmit);
        }
        return kmit;
    }

    private KnightMoveIterator(ISquare _sqr)
    {
        sqr = _sqr;
        jumpIdx = 0;
    }

    /** Is there legal moves still to be returned? */
    public boolean hasNext()
    {
        boolean foundNext = false;

        // Stops at the first jump that stays on the board, leaving jumpIdx one past it; the next
        // call resumes from there.
        while ((!foundNext) && (jumpIdx < KnightJump.values.length))
        {
            switch (KnightJump.get((byte) jumpIdx))
            {
                case Dn2Left1:
                {
                    // Two ranks down needs rank third or higher; one file left needs a file other
                    // than a.
                    foundNext = (!sqr.isOnAFile()) && (sqr.rank().ordinal() > RankValue.second.ordinal());
                    break;
                }

                case Dn2Right1:
                {
                    foundNext = (!sqr.isOnHFile()) && (sqr.rank().ordinal() > RankValue.second.ordinal());
                    break;
                }

                case Left2Dn1:
                {
                    // Two files left needs file c or further right; one rank down needs a rank
                    // above the first.
                    foundNext = (sqr.file().ordinal() > FileValue.b.ordinal()) && (sqr.rank().ordinal() > RankValue.first.ordinal());
                    break;
                }

                case Left2Up1:
                {
                    foundNext = (sqr.file().ordinal() > FileValue.b.ordinal()) && (!sqr.isOnLastRank());
                    break;
                }

                case Right2Dn1:
                {
                    // Two files right needs file f or further left.
                    foundNext = (sqr.file().ordinal() < FileValue.g.ordinal()) && (!sqr.isOnFirstRank());
                    break;
                }

                case Right2Up1:
                {
                    foundNext = (sqr.file().ordinal() < FileValue.g.ordinal()) && (!sqr.isOnLastRank());
                    break;
                }

                case Up2Left1:
                {
                    // Two ranks up needs rank sixth or lower, so that rank + 2 is still on the
                    // board.
                    foundNext = (!sqr.isOnAFile()) && (sqr.rank().ordinal() < RankValue.seventh.ordinal());
                    break;
                }

                case Up2Right1:
                {
                    foundNext = (!sqr.isOnHFile()) && (sqr.rank().ordinal() < RankValue.seventh.ordinal());
                    break;
                }

                default:
                    throw new Error("Program logic is failing");
            }

            /* always increment jumpIdx, regardless of whether found a legal move. Increment AFTER the switch entry, called "jumpIdx", has been processed. */
            jumpIdx++;
        }

        /* if found a legal square, then compute that square and remember it (so it can be returned later by next()) in next. */
        if (foundNext)
        {
            // jumpIdx was already incremented past the jump that succeeded, hence the minus one.
            // For example, a first hit at index 0 leaves jumpIdx at 1.
            next = computeSqr(KnightJump.get((byte) (jumpIdx - 1)));
        }

        return foundNext;
    }

    /**
     * Only called for jumps that hasNext() has already checked, so the incr/decr results always
     * stay on the board.
     */
    private ISquare computeSqr(KnightJump jump)
    {
        switch (jump)
        {
            case Dn2Left1:
                return Square.get(RankValue.decr(sqr.rank(), 2), FileValue.decr(sqr.file(), 1));
            case Dn2Right1:
                return Square.get(RankValue.decr(sqr.rank(), 2), FileValue.incr(sqr.file(), 1));
            case Left2Dn1:
                return Square.get(RankValue.decr(sqr.rank(), 1), FileValue.decr(sqr.file(), 2));
            case Left2Up1:
                return Square.get(RankValue.incr(sqr.rank(), 1), FileValue.decr(sqr.file(), 2));
            case Right2Dn1:
                return Square.get(RankValue.decr(sqr.rank(), 1), FileValue.incr(sqr.file(), 2));
            case Right2Up1:
                return Square.get(RankValue.incr(sqr.rank(), 1), FileValue.incr(sqr.file(), 2));
            case Up2Left1:
                return Square.get(RankValue.incr(sqr.rank(), 2), FileValue.decr(sqr.file(), 1));
            case Up2Right1:
                return Square.get(RankValue.incr(sqr.rank(), 2), FileValue.incr(sqr.file(), 1));
            default:
                throw new Error("Program logic is failing");
        }
    }

    /** Returns the next legal square the knight can jump to. <b>Note</b>: {@link #hasNext()} must always be called first. */
    public ISquare next()
    {
        // Returns the square found by the last hasNext(); calling this twice without hasNext()
        // returns the same square again.
        return next;
    }

    /** Unsupported operation. */
    public void remove()
    {
        /* If get here, then programmer error. Solution is to call hasNext() & next() only. */
        throw new Error("Program logic is failing");
    }

    enum KnightJump
    {
        /**
         * The declaration order must match the index mapping in get(), because hasNext() walks the
         * jumps by index.
         */
        Right2Up1, Right2Dn1, Dn2Right1, Dn2Left1, Left2Dn1, Left2Up1, Up2Left1, Up2Right1;

        public final static KnightJump Right_2_Up_1 = Right2Up1;
        public final static KnightJump Right_2_Dn_1 = Right2Dn1;

        public final static KnightJump Dn_2_Right_1 = Dn2Right1;
        public final static KnightJump Dn_2_Left_1 = Dn2Left1;

        public final static KnightJump Left_2_Dn_1 = Left2Dn1;
        public final static KnightJump Left_2_Up_1 = Left2Up1;

        public final static KnightJump Up_2_Left_1 = Up2Left1;
        public final static KnightJump Up_2_Right_1 = Up2Right1;

        public final static KnightJump[] values = KnightJump.values();

        /**
         * Maps an index 0..7 to its jump; any other index is a logic error.
         */
        final static KnightJump get(byte i)
        {
            switch (i)
            {
                case 0:
                    return Right_2_Up_1;
                case 1:
                    return Right_2_Dn_1;
                case 2:
                    return Dn_2_Right_1;
                case 3:
                    return Dn_2_Left_1;
                case 4:
                    return Left_2_Dn_1;
                case 5:
                    return Left_2_Up_1;
                case 6:
                    return Up_2_Left_1;
                case 7:
                    return Up_2_Right_1;
                default:
                    throw new Error("Program logic is failing");
            }
        }
    }
}

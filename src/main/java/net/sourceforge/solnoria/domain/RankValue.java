package net.sourceforge.solnoria.domain;

/**
 * represents the value of a Rank.
 */
public enum RankValue {

	first,
	second,
	third,
	fourth,
	fifth,
	sixth,
	seventh,
	eighth;

	/**
	 * upper case aliases of the rank values
	 */
	public static final RankValue FIRST = first;
	public static final RankValue SECOND = second;
	public static final RankValue THIRD = third;
	public static final RankValue FOURTH = fourth;
	public static final RankValue FIFTH = fifth;
	public static final RankValue SIXTH = sixth;
	public static final RankValue SEVENTH = seventh;
	public static final RankValue EIGHTH = eighth;

	/**
	 * @return the next RankValue above this.
	 */
	public static final RankValue incr(RankValue rv) {
		return incr(rv, 1);
	}

	/**
	 * @param n
	 *            distance to increase the rank, measured by the number of ranks
	 *            crossed/encountered
	 * @return the RankValue n ranks above this one
	 */
	public static final RankValue incr(RankValue rv, int n) {
		// The sum is cast to byte and resolved through get, so any result outside 0..7 ends in an
		// Error; e.g. seventh (6) + 2 = 8 throws.
		int i = rv.ordinal() + n;
		return get((byte) i);
	}

	/**
	 * @return the next RankValue below this.
	 */
	public static final RankValue decr(RankValue rv) {
		return decr(rv, 1);
	}

	/**
	 * @param n
	 *            distance to decrease the rank, measured by the number of ranks
	 *            crossed/encountered
	 * @return the RankValue n ranks below this one
	 */
	public static final RankValue decr(final RankValue rv, final int n) {
		// Going below first is rejected here before the byte cast; going above eighth is still
		// caught by get.
		int i = rv.ordinal() - n;
		if (i < 0)
			throw new Error("Program logic is failing");
		return get((byte) i);
	}

	/**
	 * returns the mirror of the given parameter, = the folded rank
	 */
	public static final RankValue mirrorOf(RankValue rank) {
		// Ordinals map as 7 - ordinal, e.g. third (2) gives sixth (5); applying it twice returns
		// the original rank.
		switch (rank) {
		case first:
			return eighth;
		case second:
			return seventh;
		case third:
			return sixth;
		case fourth:
			return fifth;
		case fifth:
			return fourth;
		case sixth:
			return third;
		case seventh:
			return second;
		case eighth:
			return first;
		}
		throw new Error("Program logic is failing");
	}

	/**
	 * @param i
	 *            ordinal of the rank
	 */
	static final RankValue get(byte i) {
		// Accepts only ordinals 0..7, matching the declaration order of the constants above.
		switch (i) {
		case 0:
			return FIRST;
		case 1:
			return SECOND;
		case 2:
			return THIRD;
		case 3:
			return FOURTH;
		case 4:
			return FIFTH;
		case 5:
			return SIXTH;
		case 6:
			return SEVENTH;
		case 7:
			return EIGHTH;
		}
		throw new Error("Program logic is failing");
	}
}

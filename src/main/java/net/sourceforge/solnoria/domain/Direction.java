package net.sourceforge.solnoria.domain;

public enum Direction {
	North, South, East, West, NorthEast, NorthWest, SouthEast, SouthWest;

	/**
	 * Upper-case aliases of the same constants, used to build the arrays below.
	 */
	static final Direction NORTH = Direction.North;
	static final Direction SOUTH = Direction.South;
	static final Direction EAST = Direction.East;
	static final Direction WEST = Direction.West;
	static final Direction NORTH_EAST = Direction.NorthEast;
	static final Direction NORTH_WEST = Direction.NorthWest;
	static final Direction SOUTH_EAST = Direction.SouthEast;
	static final Direction SOUTH_WEST = Direction.SouthWest;

	/** This is a cache of all possible queen directions to iterate on */
	final static Direction[] queenDirections = { EAST, NORTH, SOUTH, WEST, SOUTH_EAST, SOUTH_WEST, NORTH_EAST, NORTH_WEST };

	/** This is a cache of all possible bishop directions to iterate on */
	final static Direction[] bishopDirections = { SOUTH_EAST, SOUTH_WEST, NORTH_EAST, NORTH_WEST };

	/** This is a cache of all possible rook directions to iterate on */
	final static Direction[] rookDirections = { EAST, NORTH, SOUTH, WEST };

	/**
	 * values() builds a new array on each call, so it is computed once here. The array is shared;
	 * callers must not modify it.
	 */
	public final static Direction[] values = values();

	/**
	 * Only sliding pieces have line directions. Knights, kings and pawns reach the default and
	 * throw an Error.
	 */
	public final static Direction[] getDirections(final Piece pcs) {
		switch (pcs) {
		case Q:
		case q:
			return queenDirections;
		case B:
		case b:
			return bishopDirections;
		case R:
		case r:
			return rookDirections;
		default:
			throw new Error("Program logic is failing");
		}
	}
}

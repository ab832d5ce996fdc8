/*
 * Square contract for board navigation: edge tests, neighbours one step in each of the eight
 * directions, two-rank steps, and adjacency and diagonal tests. Iterators in this package call the
 * matching edge test before they ask for a neighbour.
 */
package net.sourceforge.solnoria.domain;

public interface ISquare {
	// Navigation
	RankValue rank();

	FileValue file();

	String fileAndRank();

	char rankLetter();

	char fileLetter();

	ISquare next();

	ISquare previous();

	boolean isOnAFile();

	boolean isOnHFile();

	boolean isOnFirstRank();

	boolean isOnLastRank();

	// Queries providing new addresses
	ISquare rankAboveMe();

	ISquare rankBelowMe();

	ISquare fileToMyRight();

	ISquare fileToMyLeft();

	boolean isImmediatelyDiagonallyAboveMe(final ISquare sqr);

	boolean isImmediatelyDiagonallyBelowMe(final ISquare sqr);

	@Override
	boolean equals(Object o);

	@Override
	int hashCode();

	ISquare diagonallyLeftAboveMe();

	ISquare diagonallyLeftBelowMe();

	ISquare diagonallyRightAboveMe();

	ISquare diagonallyRightBelowMe();

	boolean adjacentTo(ISquare sqr);

	ISquare twoRanksAboveMe();

	ISquare twoRanksBelowMe();

	boolean isOnSameDiagonalAs(ISquare otherSqr);

	boolean isWhite();

	public byte toByte();

}

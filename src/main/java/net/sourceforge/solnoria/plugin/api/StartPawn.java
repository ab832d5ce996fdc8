package net.sourceforge.solnoria.plugin.api;

/**
 * The sixteen pawns of the start position, each named after its home square: the white ones first,
 * then the black ones.
 */
public enum StartPawn {
	/**
	 * Ordinals: a2 is 0 and h2 is 7; a7 is 8 and h7 is 15.
	 */
	a2, b2, c2, d2, e2, f2, g2, h2,
	a7, b7, c7, d7, e7, f7, g7, h7
}

/*
 * Lists the two square colours, White and Black, with no other state.
 */
package net.sourceforge.solnoria.domain;

public enum SquareColor {
	White,
	Black;
}

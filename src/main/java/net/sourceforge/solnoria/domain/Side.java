/*
 * Names the two sides, black and white; fromChar accepts only 'b' or 'w' and throws Error
 * otherwise.
 */
package net.sourceforge.solnoria.domain;

public enum Side {

	b, w;

	public static Side fromChar(char c) {
		switch (c) {
		case 'b':
			return b;
		case 'w':
			return w;
		default:
			throw new Error("Invalid input to Side.fromChar()");
		}
	}

	/**
	 * Any side other than w gives w.
	 */
	public Side opposite() {
		if (equals(w))
			return b;
		return w;
	}
}

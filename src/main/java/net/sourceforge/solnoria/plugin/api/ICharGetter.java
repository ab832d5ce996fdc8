package net.sourceforge.solnoria.plugin.api;

/**
 * A source of characters read one at a time, with one character of look-ahead.
 */
public interface ICharGetter {

	/**
	 * @return the next character without consuming it, or -1 at the end
	 */
	int peek();

	/**
	 * @return the next character, which is consumed, or -1 at the end
	 */
	int next();

	/**
	 * The symbol getter's comment loops stop on this, because -1 never equals the closing
	 * character they look for.
	 */
	boolean isAtEnd();

	/**
	 * @return the number of characters consumed so far
	 */
	long getPosition();
}

package net.sourceforge.solnoria.api;

/**
 * A name that must be unique is already taken.
 */
public class DuplicateNotAllowedException extends Exception {
	/**
	 * Fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = 1L;
}

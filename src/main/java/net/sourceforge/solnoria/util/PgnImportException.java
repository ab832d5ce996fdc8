package net.sourceforge.solnoria.util;

/**
 * A PGN import could not go on.
 */
public class PgnImportException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The exception is checked, so callers must handle or declare failed imports.
	 */
	public PgnImportException(String message) {
		super(message);
	}
}

package net.sourceforge.solnoria.api;

import java.util.List;

/**
 * A search expression that does not follow the search grammar; the message holds the parser's
 * messages, one per line.
 */
public class InvalidSearchExpressionException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidSearchExpressionException(List<String> errorList) {
		// Each entry becomes one line of the message; an empty list gives an empty message.
		super(String.join("\n", errorList));
	}
}

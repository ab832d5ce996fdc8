package net.sourceforge.solnoria.util;

/**
 * Collects the lines in a string.
 */
public final class StringLineWriter implements ILineWriter {
	private final StringBuilder text = new StringBuilder();
	private boolean empty = true;

	@Override
	public void writeLine(String s) {
		// The separator goes before every line but the first, so the text has no trailing '\n'.
		if (!empty) {
			text.append('\n');
		}
		text.append(s);
		empty = false;
	}

	@Override
	public void close() {
		// nothing to release
	}

	@Override
	public String getResultString() {
		return text.toString();
	}
}

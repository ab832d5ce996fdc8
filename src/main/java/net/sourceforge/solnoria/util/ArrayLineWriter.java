package net.sourceforge.solnoria.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the lines in a list.
 */
public final class ArrayLineWriter implements ILineWriter {
	private final List<String> lines = new ArrayList<String>();

	@Override
	public void writeLine(String s) {
		lines.add(s);
	}

	@Override
	public void close() {
		// nothing to release
	}

	@Override
	public String getResultString() {
		// The last line gets no trailing '\n'. With no lines written the result is empty.
		return String.join("\n", lines);
	}

	/**
	 * @return the live list of the lines written
	 */
	public List<String> getLines() {
		// The list is not copied, so changes to it also change the result string.
		return lines;
	}
}

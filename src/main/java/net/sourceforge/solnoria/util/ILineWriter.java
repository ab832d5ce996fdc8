package net.sourceforge.solnoria.util;

/**
 * Receives text line by line.
 */
public interface ILineWriter {

	/**
	 * Writes s followed by a line end.
	 */
	void writeLine(String s);

	/**
	 * Call this once all lines are written; a file writer needs it to flush its text.
	 */
	void close();

	/**
	 * @return the lines written so far joined by '\n', or null for a writer that keeps no text
	 */
	String getResultString();
}

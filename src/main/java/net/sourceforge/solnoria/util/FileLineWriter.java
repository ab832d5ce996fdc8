package net.sourceforge.solnoria.util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the lines to a text file in ISO-8859-1, the PGN character set, each ended by '\n'.
 * Input/output failures are thrown as UncheckedIOException.
 */
public final class FileLineWriter implements ILineWriter {
	private final Writer out;

	/**
	 * @param append
	 *            true to write at the end of an existing file, false to overwrite it
	 */
	public FileLineWriter(String fileName, boolean append) {
		try {
			// The writer is buffered, so text may reach the file only when close() flushes it.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, append),
					StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			// Wrapped because ILineWriter's methods declare no checked exceptions.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void writeLine(String s) {
		try {
			out.write(s);
			// Every line, the last one too, ends with '\n' on every platform, never "\r\n".
			out.write('\n');
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void close() {
		try {
			// Closing also flushes the buffer. Without it, the last lines can be lost.
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return null: the text is in the file
	 */
	@Override
	public String getResultString() {
		return null;
	}
}

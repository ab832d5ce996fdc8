package net.sourceforge.solnoria.api;

import java.io.File;

/**
 * Something handed the files of a directory walk one at a time.
 */
public interface IFileProcessor {
	/**
	 * Any exception may escape, so callers must catch Exception.
	 */
	void process(File file) throws Exception;

	/**
	 * @return a short report of what the processing found so far
	 */
	String getRunStat();
}

package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The files and directories used in this run, per kind of use, the most recent first and each
 * once.
 */
public final class History {

	/**
	 * What a file or directory was used for.
	 */
	public enum FileUseType {
		IMPORT_PGN,
		EXPORT_PGN,
		EXPORT_HTML_JS
	}

	/**
	 * One history, shared by the whole run and kept only in memory. The synchronized methods guard
	 * it with the class lock.
	 */
	private static final Map<FileUseType, List<String>> entries = new EnumMap<FileUseType, List<String>>(
			FileUseType.class);

	private History() {
	}

	public static void addFile(String fileName, FileUseType type) {
		add(fileName, type);
	}

	public static void addDirectory(String directoryName, FileUseType type) {
		add(directoryName, type);
	}

	private static synchronized void add(String name, FileUseType type) {
		List<String> names = entries.computeIfAbsent(type, t -> new ArrayList<String>());
		// A name used again moves to the front instead of being doubled: [a, b] plus b gives [b,
		// a].
		names.remove(name);
		names.add(0, name);
	}

	/**
	 * @return the names used for this kind of use, the most recent first
	 */
	public static synchronized List<String> getEntries(FileUseType type) {
		// A copy is returned, so callers get a snapshot and cannot change the history through it.
		return new ArrayList<String>(entries.getOrDefault(type, new ArrayList<String>()));
	}
}

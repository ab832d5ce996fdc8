package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The database formats a database finder looks for, each entry with the way it is recognized.
 */
public final class DatabaseFinderParameter {

	public enum DatabaseFormat {
		GAME_PGN, GAME_SCID, GAME_CHESSBASE, GAME_SOLNORIA, POSITION_SOLNORIA
	}

	/**
	 * These are parallel lists: add appends to both, so index i names one format and its
	 * recognition flag.
	 */
	private final List<DatabaseFormat> itsFormats = new ArrayList<DatabaseFormat>();
	private final List<Boolean> itsByFileSuffix = new ArrayList<Boolean>();

	/**
	 * @param byFileSuffix
	 *            true if files of the format are recognized by their suffix
	 */
	public void add(DatabaseFormat format, boolean byFileSuffix) {
		itsFormats.add(format);
		itsByFileSuffix.add(byFileSuffix);
	}

	public int getElementsCount() {
		return itsFormats.size();
	}

	/**
	 * Indexes run from 0 to getElementsCount() - 1; any other index throws
	 * IndexOutOfBoundsException.
	 */
	public DatabaseFormat getFormat(int i) {
		return itsFormats.get(i);
	}

	public boolean isByFileSuffix(int i) {
		return itsByFileSuffix.get(i);
	}
}

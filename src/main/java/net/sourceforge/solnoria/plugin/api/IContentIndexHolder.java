package net.sourceforge.solnoria.plugin.api;

import net.sourceforge.solnoria.common.DatabaseException;

/**
 * Something that keeps references to database content by content index (for example folder
 * items), told when such content disappears.
 */
public interface IContentIndexHolder {
	/**
	 * Forgets everything that refers to the content with this index.
	 */
	void deleteContentIndex(long index) throws DatabaseException;
}

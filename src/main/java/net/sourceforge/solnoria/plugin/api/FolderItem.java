package net.sourceforge.solnoria.plugin.api;

/**
 * An entry of a folder: a name for a piece of database content, known by its content index.
 */
public final class FolderItem {
	private final String itsName;
	private final long itsContentIndex;

	public FolderItem(String name, long contentIndex) {
		itsName = name;
		itsContentIndex = contentIndex;
	}

	public String getName() {
		return itsName;
	}

	public long getContentIndex() {
		return itsContentIndex;
	}
}

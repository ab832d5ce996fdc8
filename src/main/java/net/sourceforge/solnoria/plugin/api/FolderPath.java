package net.sourceforge.solnoria.plugin.api;

/**
 * The path of a folder of a folder manager, written like "/openings/e4"; the root is "/".
 */
public final class FolderPath {
	private final String itsDescriptor;

	public FolderPath(String descriptor) {
		// The descriptor is kept as given; its form is not checked.
		itsDescriptor = descriptor;
	}

	public String getDescriptor() {
		return itsDescriptor;
	}
}

package net.sourceforge.solnoria.plugin.api;

/**
 * Reads PGN text as symbols.
 */
public interface IPgnSymbolGetter extends IGameSymbolGetter<String> {

	/**
	 * @return the offset in the source just past the symbol last read
	 */
	long getBytePosition();
}

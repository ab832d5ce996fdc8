package net.sourceforge.solnoria.plugin.api;

/**
 * Reads a game as a sequence of symbols.
 *
 * @param <T>
 *            the type of a symbol's content (text for PGN, a pair of squares for native bytes)
 */
public interface IGameSymbolGetter<T> {

	/**
	 * Reads the next symbol.
	 *
	 * @return false if there was none left
	 */
	boolean read();

	/**
	 * Describes the symbol that read last returned true for.
	 */
	GameSymbolType getType();

	/**
	 * The content of that same symbol, in the form given by the type parameter.
	 */
	T getContent();

	/**
	 * @return data that goes with the symbol (a promotion piece, a NAG, a text comment), or null
	 */
	Object getAdditionalContent();

	boolean isAtEnd();
}

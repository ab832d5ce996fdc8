package net.sourceforge.solnoria.api.internal.helpers;

/**
 * Reads one game and hands its parts to a builder.
 */
public interface IOneGameReader {

	/**
	 * Hands the tags, then the moves with their comments, NAGs and variations in PGN order, then
	 * the result to the builder.
	 */
	void read(IOneGameBuilder<?> builder);
}

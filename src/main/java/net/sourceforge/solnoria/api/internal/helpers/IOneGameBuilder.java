package net.sourceforge.solnoria.api.internal.helpers;

import java.util.Map;

import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;

/**
 * Builds one form of a game from its parts, which an IOneGameReader hands over in PGN order.
 *
 * @param <T>
 *            the type of the result
 */
public interface IOneGameBuilder<T> {

	/**
	 * Called first and once, before any move.
	 */
	void buildTags(Map<TagName, String> standardTags, Map<String, String> customTags);

	/**
	 * @param moveNumber
	 *            the full move number of the move
	 * @param side
	 *            the side that plays it
	 */
	void buildMove(long moveNumber, Side side, String san);

	void buildComment(String text);

	void buildNag(int nag);

	/**
	 * Start and end calls always come in nested pairs. Between them come the variation's moves,
	 * which branch from the position before the last main-line move.
	 */
	void buildVariationStart();

	void buildVariationEnd();

	/**
	 * The last call. It gets "*" when the game has no Result tag.
	 */
	void buildFinish(String result);

	T getResult();
}

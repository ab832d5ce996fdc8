package net.sourceforge.solnoria.api;

import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.api.internal.helpers.IOneGameBuilder;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.util.ArrayLineWriter;

/**
 * Builds the PGN of a game as a list of lines: the tag pairs, a blank line, and the move section
 * broken into lines of at most lineLength characters (a longer comment keeps its own line).
 */
final class PgnGameBuilder implements IOneGameBuilder<List<String>> {
	private final int lineLength;
	private final ArrayLineWriter writer;
	private final StringBuilder line = new StringBuilder();
	/**
	 * Set at the start, after a comment, at a variation start and after a variation end, so the
	 * next black move gets "N...".
	 */
	private boolean blackNeedsNumber = true;
	/**
	 * The "(" is glued to the next move so it never ends a line on its own.
	 */
	private boolean variationJustStarted = false;

	/**
	 * @param lineLength
	 *            the longest line of the move section, -1 for no line breaks
	 */
	PgnGameBuilder(int lineLength, ArrayLineWriter writer) {
		this.lineLength = lineLength;
		this.writer = writer;
	}

	private void add(String s, boolean spaceBefore) {
		boolean space = spaceBefore && line.length() > 0;
		// Wraps before a token that would overflow the line. A token longer than lineLength on an
		// empty line is still written whole.
		if (lineLength > 0 && line.length() > 0 && line.length() + (space ? 1 : 0) + s.length() > lineLength) {
			writer.writeLine(line.toString());
			line.setLength(0);
			space = false;
		}
		if (space) {
			line.append(' ');
		}
		line.append(s);
	}

	@Override
	public void buildTags(Map<TagName, String> standardTags, Map<String, String> customTags) {
		for (String tagLine : PgnGameExporter.tagLines(standardTags, customTags)) {
			writer.writeLine(tagLine);
		}
		writer.writeLine("");
	}

	@Override
	public void buildMove(long moveNumber, Side side, String san) {
		String s = san;
		if (side == Side.w) {
			s = moveNumber + ". " + san;
		} else if (blackNeedsNumber) {
			s = moveNumber + "... " + san;
		}
		// For example, black's 12th move opening a variation gives "(12... Nf6".
		add(variationJustStarted ? "(" + s : s, true);
		variationJustStarted = false;
		blackNeedsNumber = false;
	}

	@Override
	public void buildComment(String text) {
		add("{" + text + "}", true);
		blackNeedsNumber = true;
	}

	@Override
	public void buildNag(int nag) {
		add("$" + nag, true);
	}

	@Override
	public void buildVariationStart() {
		variationJustStarted = true;
		blackNeedsNumber = true;
	}

	@Override
	public void buildVariationEnd() {
		// No space before ")", so it follows the last token directly.
		add(")", false);
		blackNeedsNumber = true;
	}

	@Override
	public void buildFinish(String result) {
		add(result, true);
		// The last line is only written out here; without buildFinish it stays in the buffer.
		writer.writeLine(line.toString());
		line.setLength(0);
	}

	@Override
	public List<String> getResult() {
		return writer.getLines();
	}
}

package net.sourceforge.solnoria.api;

/**
 * What a PGN export writes.
 */
public final class PgnExportParameter {
	private final boolean withTags;
	/**
	 * The exporters break lines only for a value above zero, so zero acts like -1.
	 */
	private final int lineLength;
	private final boolean withComments;
	/**
	 * mainLineOnly has no field: the constructor drops it.
	 */
	private final boolean withNags;

	/**
	 * @param withTags
	 *            write the tag section
	 * @param lineLength
	 *            the longest line of the move section, -1 for no line breaks
	 * @param withComments
	 *            write the text comments
	 * @param withNags
	 *            write the NAGs
	 * @param mainLineOnly
	 *            has no effect: every export writes the variations, and every caller passes false
	 */
	public PgnExportParameter(boolean withTags, int lineLength, boolean withComments, boolean withNags,
			boolean mainLineOnly) {
		this.withTags = withTags;
		this.lineLength = lineLength;
		this.withComments = withComments;
		this.withNags = withNags;
	}

	public boolean isWithTags() {
		return withTags;
	}

	public int getLineLength() {
		return lineLength;
	}

	public boolean isWithComments() {
		return withComments;
	}

	public boolean isWithNags() {
		return withNags;
	}
}

package net.sourceforge.solnoria.api.conversion;

/**
 * How a PGN text is imported: a ply limit, where comments go, and whether only the tags are read.
 */
public final class PgnImportParameter {

	/**
	 * Where a text comment that follows a move goes.
	 */
	public enum CommentOption {
		IGNORE,
		IMPORT_AS_MOVE_COMMENT,
		IMPORT_AS_POSITION_COMMENT
	}

	private final int plyLimit;
	private final CommentOption commentOption;
	private final boolean ignoreMoveSection;

	/**
	 * @param plyLimit
	 *            the number of half-moves kept in each line of a game, counted from its start; -1 for
	 *            no limit
	 * @param commentOption
	 *            where comments go
	 * @param ignoreMoveSection
	 *            true to read the tags only
	 */
	public PgnImportParameter(int plyLimit, CommentOption commentOption, boolean ignoreMoveSection) {
		// Values are stored as given. Whether a ply limit below -1 is accepted depends on the
		// reader of this object.
		this.plyLimit = plyLimit;
		this.commentOption = commentOption;
		this.ignoreMoveSection = ignoreMoveSection;
	}

	public int getPlyLimit() {
		return plyLimit;
	}

	public CommentOption getCommentOption() {
		return commentOption;
	}

	public boolean isIgnoreMoveSection() {
		return ignoreMoveSection;
	}
}

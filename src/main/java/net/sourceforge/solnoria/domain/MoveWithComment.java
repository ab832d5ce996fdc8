package net.sourceforge.solnoria.domain;

public class MoveWithComment {

	private IMove move;
	private Comment comment;

	public IMove getMove() {
		return move;
	}
	
	public void setMove(IMove move) {
		this.move = move;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
	
	public String toString() {
		// move must be non-null. A missing comment prints as empty text.
		return "move: " + move.toString() + " move comment: " + (comment == null ? "" : comment);
	}
	
	/**
	 * Adds this code, (with explicit or implicit $ sign) to this move "comment" of the node.
	 * @param nagCode
	 */
	public void addMoveCommentNag(int nagCode) {
		// The comment is created lazily, so the first nag also brings a Comment into existence.
		if(comment == null) {
			comment = new Comment();
		}
		getComment().addNag(nagCode);
	}
	
	/**
	 * Clears all nags related to this move "comment" of the node.
	 */
	public void clearMoveCommentNags() {
		// Without a comment this does nothing; no empty Comment is created.
		if(comment != null) {
			comment.clearNags();
		}
	}
	
	/**
	 * Sets text of the comment for this move. If a comment already exist, replaces its text.
	 * @param s
	 */
	public void setMoveCommentText(String s) {
		// With no comment yet, the text goes straight into a new Comment.
		if(comment == null) {
			comment = new Comment(s);
			return ;
		}
		getComment().setText(s);
	}
	
	/**
	 * Appends text of the comment for this move. If a comment already exist, appends its text, otherwise creates it.
	 * @param s
	 */
	public void appendMoveCommentText(String s) {
		if(comment == null) {
			comment = new Comment(s);
			return ;
		}
		getComment().addText(s);
	}
}

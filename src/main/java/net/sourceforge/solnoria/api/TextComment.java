/*
 * An immutable pair of comment text and a Type that tells whether the comment belongs to a
 * position or a move.
 */
package net.sourceforge.solnoria.api;

public final class TextComment {
	
	private final String text;
	private final Type type;

	public TextComment(String text, Type type) {
		this.text = text;
		this.type = type;
    }

	
	public static enum Type {PositionComment, MoveComment}


	public String getText() {
    	return text;
    }
	
	
	public Type getType() {
    	return type;
    }
	
}

/*
 * Tests whether the game set as auxiliary object has a position or move comment that contains a
 * given text, ignoring case. It steps through the game with a GameIterator and checks the position
 * comment and every move comment at each step.
 */
package net.sourceforge.solnoria.api.searchexpression;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.GameIterator;
import net.sourceforge.solnoria.api.IGame;

/**
 * Met by a game with a position or move comment, anywhere in its move tree, that contains the
 * text, ignoring case.
 */
public final class CommentTextCondition extends SimpleCondition {

	private final String text;

	public CommentTextCondition(String text) {
		// The search text is lower-cased once here, and every comment is lower-cased before the
		// test, so "Sicilian" matches "sicilian".
		this.text = text.toLowerCase();
	}

	@Override
	public boolean evaluate() {
		IGame game = (IGame)this.getAuxiliary();
		GameIterator iterator = DatabaseFactory.getTheFactory().newGameIterator(game);
		while (iterator.hasNext()) {
			iterator.next();
			// Returns at the first match; false comes only after the iterator has run out.
			if (contains(game.getPositionCommentText())) {
				return true;
			}
			for (int i = 0; i < game.getMoveCount(); i++) {
				if (contains(game.getMoveCommentText(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean contains(String comment) {
		// A null comment never matches.
		return comment != null && comment.toLowerCase().contains(text);
	}

	@Override
	public boolean needMoveSection() {
		return true;
	}

	@Override
	public String toSearchExpression() {
		return "comment CONTAINS \"" + text + "\"";
	}
}

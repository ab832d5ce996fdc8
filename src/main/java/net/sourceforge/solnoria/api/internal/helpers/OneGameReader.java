package net.sourceforge.solnoria.api.internal.helpers;

import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.domain.SANHelper;
import net.sourceforge.solnoria.domain.TagName;

/**
 * Reads a game by walking it through its own navigation; the game is left at its start position.
 * A move that mates is written with "#".
 */
public final class OneGameReader implements IOneGameReader {
	private final IGame game;

	public OneGameReader(IGame game) {
		this.game = game;
	}

	@Override
	public void read(IOneGameBuilder<?> builder) {
		// Starting from the start position means the whole tree is read, wherever the game was
		// left.
		if (game.canGoBack()) {
			game.goBackToStartPosition();
		}
		builder.buildTags(game.getStandardTags(), game.getCustomTags());
		// No move precedes the start position, so a NAG alone needs no empty comment before it.
		readPositionComment(builder, false);
		readLine(builder);
		// The walk ends at the end of the main line. Going back leaves the game at its start.
		if (game.canGoBack()) {
			game.goBackToStartPosition();
		}
		String result = game.getTag(TagName.Result);
		builder.buildFinish(result == null ? "*" : result);
	}

	/**
	 * Reads from the current position to the end of its main line, which becomes current.
	 *
	 * @return the number of moves gone forward
	 */
	private int readLine(IOneGameBuilder<?> builder) {
		int moves = 0;
		// Move 0 is the main move, and moves from 1 on are variations. Each variation is read to
		// its end and then undone before the main move is played.
		while (game.getMoveCount() > 0) {
			readMove(builder, 0);
			for (int i = 1; i < game.getMoveCount(); i++) {
				builder.buildVariationStart();
				readMove(builder, i);
				game.goForwardMove(i);
				readPositionComment(builder, true);
				// The +1 undoes the variation's first move as well. If readLine returns 3, four
				// moves are taken back.
				for (int k = readLine(builder) + 1; k > 0; k--) {
					game.goBackOneMove();
				}
				builder.buildVariationEnd();
			}
			// The main move is played only after its variations, because those branch from the
			// position before it.
			game.goForwardMove(0);
			readPositionComment(builder, true);
			moves++;
		}
		return moves;
	}

	private void readMove(IOneGameBuilder<?> builder, int i) {
		String san = SANHelper.INSTANCE.getSAN(game.getMove(i), game.getLegalMoves());
		// The "+" is replaced with "#" when the opponent has no legal move after it. The probe
		// goes forward and back, so the position is unchanged.
		if (san.endsWith("+")) {
			game.goForwardMove(i);
			boolean mate = game.getLegalMoves().isEmpty();
			game.goBackOneMove();
			if (mate) {
				san = san.substring(0, san.length() - 1) + "#";
			}
		}
		// The move number and side are taken from the position before the move.
		builder.buildMove(game.getCurrentPosition().getFullMoveNumber(), game.getSideToMove(), san);
		for (int j = 0, n = game.getMoveCommentNagCount(i); j < n; j++) {
			builder.buildNag(game.getMoveCommentNag(i, j));
		}
		String comment = game.getMoveCommentText(i);
		if (comment != null && !comment.isEmpty()) {
			builder.buildComment(comment);
		}
	}

	/**
	 * A NAG of a position reached by a move follows a comment (an empty one if there is no text),
	 * so that it is not read as one of the move.
	 */
	private void readPositionComment(IOneGameBuilder<?> builder, boolean afterMove) {
		String comment = game.getPositionCommentText();
		int nagCount = game.getPositionCommentNagCount();
		if ((comment != null && !comment.isEmpty()) || (afterMove && nagCount > 0)) {
			builder.buildComment(comment == null ? "" : comment);
		}
		for (int j = 0; j < nagCount; j++) {
			builder.buildNag(game.getPositionCommentNag(j));
		}
	}
}

package net.sourceforge.solnoria.api.searchexpression;

import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.Position;

/**
 * Met by a game that reaches a given position anywhere, side lines included. Positions are
 * compared without their move counters.
 */
public final class PositionEvaluator extends SimpleCondition {

	private final IPosition position;

	public PositionEvaluator(String fen) {
		this(Position.fromFEN(new FEN(fen)));
	}

	public PositionEvaluator(IPosition position) {
		this.position = position;
	}

	public IPosition getPosition() {
		return position;
	}

	/**
	 * Walks the whole move tree from the start; the game is left at its start position.
	 */
	@Override
	public boolean evaluate() {
		IGame game = (IGame)this.getAuxiliary();
		if (game.canGoBack()) {
			game.goBackToStartPosition();
		}
		return reaches(game);
	}

	private boolean reaches(IGame game) {
		if (game.getCurrentPosition().equals(position)) {
			return true;
		}
		for (int i = 0; i < game.getMoveCount(); i++) {
			game.goForwardMove(i);
			boolean found = reaches(game);
			game.goBackOneMove();
			if (found) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean needMoveSection() {
		return true;
	}

	@Override
	public String toSearchExpression() {
		return "position = \"" + position.getFEN() + "\"";
	}
}

package net.sourceforge.solnoria.api.searchexpression;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.GameIterator;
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
	 * Walks the whole move tree from the start; a game that reaches the position is left there.
	 */
	@Override
	public boolean evaluate() {
		IGame game = (IGame)this.getAuxiliary();
		// The iterator walks every move, side lines included.
		GameIterator iterator = DatabaseFactory.getTheFactory().newGameIterator(game);
		while (iterator.hasNext()) {
			iterator.next();
			// On a match the game stays at that position. A condition evaluated after this one on
			// the same game finds it moved; GameLengthCondition rewinds for itself.
			if (game.getCurrentPosition().equals(position)) {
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
		// Written in the form parse reads back: position, =, then the FEN as a quoted string.
		return "position = \"" + position.getFEN() + "\"";
	}
}

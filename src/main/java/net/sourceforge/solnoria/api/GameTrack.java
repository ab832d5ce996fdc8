package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.common.DatabaseException;

/**
 * The way from the start of a game to one of its positions, as steps: MOVE n follows the main
 * move n times, VARIATION i takes move i. Its string form (for example "M2,V1,M3", "" at the start)
 * is what bookmarks store; valueOf reads it back.
 */
public class GameTrack implements Cloneable {

	public enum DirectorType {
		MOVE, VARIATION
	}

	private static final class Step {
		private final DirectorType type;
		/**
		 * Not final: add and removeLast change the count of a MOVE step in place.
		 */
		private int value;

		private Step(final DirectorType type, final int value) {
			this.type = type;
			this.value = value;
		}
	}

	private List<Step> steps = new ArrayList<Step>();

	/**
	 * Consecutive MOVE steps are merged into one.
	 */
	public void add(final DirectorType type, final int value) {
		if (type == DirectorType.MOVE && !steps.isEmpty() && steps.get(steps.size() - 1).type == DirectorType.MOVE) {
			// add(MOVE, 2) then add(MOVE, 3) gives "M5", not "M2,M3". VARIATION steps never merge:
			// two V1 steps stay "V1,V1".
			steps.get(steps.size() - 1).value += value;
		} else {
			steps.add(new Step(type, value));
		}
	}

	/**
	 * Removes the last single move and tells whether it was a main move or a variation.
	 */
	public DirectorType removeLast() {
		// The track must not be empty; on an empty list get(-1) throws IndexOutOfBoundsException.
		final Step last = steps.get(steps.size() - 1);
		// "M3" becomes "M2", while "M1" or any V step is removed whole.
		if (last.type == DirectorType.MOVE && last.value > 1) {
			last.value--;
		} else {
			steps.remove(steps.size() - 1);
		}
		return last.type;
	}

	public void clear() {
		steps.clear();
	}

	/**
	 * Moves the game to the start and replays the steps.
	 */
	public void direct(final IGame game) throws DatabaseException {
		if (game.canGoBack()) {
			game.goBackToStartPosition();
		}
		for (final Step s : steps) {
			if (s.type == DirectorType.MOVE) {
				for (int i = 0; i < s.value; i++) {
					game.goForwardMove(0);
				}
			} else {
				// The value of a VARIATION step is the move index at that node. V0 goes the same
				// way as M1, but it is not merged with neighbouring MOVE steps.
				game.goForwardMove(s.value);
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		final GameTrack copy = (GameTrack) super.clone();
		// Steps are mutable, so the copy needs its own. Otherwise removeLast on one track would
		// change the other.
		copy.steps = new ArrayList<Step>();
		for (final Step s : steps) {
			copy.steps.add(new Step(s.type, s.value));
		}
		return copy;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final Step s : steps) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s.type == DirectorType.MOVE ? 'M' : 'V').append(s.value);
		}
		return sb.toString();
	}

	/**
	 * Reads the string form written by toString.
	 */
	public static GameTrack valueOf(final String s) {
		final GameTrack track = new GameTrack();
		// "" is the start position. "".split(",") gives one empty string, and charAt(0) would
		// throw on it.
		if (!s.isEmpty()) {
			for (final String step : s.split(",")) {
				// Any first letter other than 'M' reads as a VARIATION step.
				final DirectorType type = step.charAt(0) == 'M' ? DirectorType.MOVE : DirectorType.VARIATION;
				track.steps.add(new Step(type, Integer.parseInt(step.substring(1))));
			}
		}
		return track;
	}
}

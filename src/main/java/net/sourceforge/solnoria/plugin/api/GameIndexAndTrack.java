package net.sourceforge.solnoria.plugin.api;

/**
 * Where a bookmarked position lies: the game's index (from 0) and the string form of the track
 * from the game's start to the position.
 */
public final class GameIndexAndTrack {
	private final int itsGameIndex;
	private final String itsGameTrack;

	/**
	 * Both values are fixed at construction; the track is the string form the bookmark methods of
	 * the file accessor take.
	 */
	public GameIndexAndTrack(int gameIndex, String gameTrack) {
		itsGameIndex = gameIndex;
		itsGameTrack = gameTrack;
	}

	public int getGameIndex() {
		return itsGameIndex;
	}

	public String getGameTrack() {
		return itsGameTrack;
	}
}

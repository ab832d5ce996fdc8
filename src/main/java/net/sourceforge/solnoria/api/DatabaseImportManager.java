package net.sourceforge.solnoria.api;

import java.util.Map;

import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.internal.gameparser.GameParser;
import net.sourceforge.solnoria.util.PgnImportException;

/**
 * Builds games from their stored form; the counterpart of {@link DatabaseExportManager}.
 */
public final class DatabaseImportManager {

	private DatabaseImportManager() {
	}

	/**
	 * Converts a game from its native form (bytes, text comments, tags, update time and status)
	 * back into a game.
	 * 
	 * @see DatabaseExportManager#convertToStandardGameObject(IGame)
	 */
	public static IGame convertToGame(StandardGameObject sgo) throws DatabaseException {
		final IGame game = DatabaseFactory.newGame();
		// A FEN tag sets the start position, from which the bytes are read.
		for (TagName name : TagName.values()) {
			final String value = sgo.getTag(name);
			if (value != null) {
				game.setTag(name, value);
			}
		}
		for (Map.Entry<String, String> entry : sgo.getCustomTags().entrySet()) {
			game.setTag(entry.getKey(), entry.getValue());
		}

		final IHasPieceTracker pt = DatabaseFactory.asHavingPieceTracker(game);
		// The tracker is made after the tags, from the game's current position, so it starts at
		// the FEN position when there is one.
		final IPieceTracker tracker = DatabaseFactory.newPieceTracker(1, game.getCurrentPosition());
		pt.setPieceTracker(tracker);
		// The moves are looked up among the legal moves, so they carry their check flags.
		GameParser.setGameBytes(sgo.getBytes(), sgo.getTextComments(), tracker, true);
		try {
			GameParser.parse(game,
					new PgnImportParameter(-1, PgnImportParameter.CommentOption.IMPORT_AS_MOVE_COMMENT, false));
		} catch (PgnImportException e) {
			throw new DatabaseException(e);
		} finally {
			// Runs on failure as well, so the game never keeps the tracker used to read its bytes.
			pt.setPieceTracker(NullPieceTracker.INSTANCE);
		}

		// The update time and status are not part of the bytes; they are taken from the stored
		// object.
		game.setUpdateTime(sgo.getUpdateTime());
		game.setStatus(sgo.getStatus());
		return game;
	}
}

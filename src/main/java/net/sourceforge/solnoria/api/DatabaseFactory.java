package net.sourceforge.solnoria.api;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.Position;
import net.sourceforge.solnoria.plugin.api.IPaginee;
import net.sourceforge.solnoria.plugin.api.IPlayerDatabase;
import net.sourceforge.solnoria.plugin.api.IPositionDatabaseAccessor;
import net.sourceforge.solnoria.plugin.playerdatabase.importer.PlayerDatabaseImporter;

/**
 * Creates the objects of the library: games, databases and the plug-ins behind them, engines,
 * paginators and stop-watches. The plug-in classes hide their constructors; they are made here by
 * their class names.
 */
public final class DatabaseFactory {
	/**
	 * Made eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static final DatabaseFactory theFactory = new DatabaseFactory();

	private DatabaseFactory() {
	}

	public static DatabaseFactory getTheFactory() {
		return theFactory;
	}

	/**
	 * @return a new, empty set of open databases
	 */
	public ISolnoRiaDatabaseEngine newDatabaseEngine() {
		return new SolnoRiaDatabaseEngine();
	}

	public IStopWatch newStopWatch() {
		return new StopWatch();
	}

	/**
	 * @return an empty game at the standard start position, without a piece tracker
	 */
	public static IGame newGame() {
		return new Game();
	}

	/**
	 * @return an empty game at the standard start position whose piece tracker follows its moves
	 *         (as the native byte reader needs)
	 */
	public static IGame newGameWithoutVariationsWithPieceTracker() {
		final Game game = new Game();
		game.setPieceTracker(newPieceTracker(1));
		return game;
	}

	/**
	 * @return the game seen as the carrier of a piece tracker; every game made here is one
	 */
	public static IHasPieceTracker asHavingPieceTracker(IGame game) {
		// Throws ClassCastException for an IGame not made by this factory.
		return (IHasPieceTracker) game;
	}

	/**
	 * @param kind
	 *            the kind of tracker; 1, the tracker of the native byte format, is the only one
	 * @return a tracker for the standard start position
	 */
	public static IPieceTracker newPieceTracker(int kind) {
		return newPieceTracker(kind, Position.newStartPosition());
	}

	/**
	 * @param kind
	 *            the kind of tracker; 1, the tracker of the native byte format, is the only one
	 * @return a tracker for the given position
	 */
	public static IPieceTracker newPieceTracker(int kind, IPosition position) {
		// The kind is not read: every value gives a PieceTracker for the position.
		return new PieceTracker(position);
	}

	/**
	 * @return an iterator over all positions of the game, which it moves through them
	 */
	public GameIterator newGameIterator(IGame game) {
		// -1 lifts the depth limit.
		return new GameIterator(game, -1);
	}

	/**
	 * @param maxPly
	 *            the deepest half move (counted from the start) visited, -1 for all
	 */
	public GameIterator newGameIterator(IGame game, int maxPly) {
		return new GameIterator(game, maxPly);
	}

	public <T extends IPaginee> IPaginator<T> newPaginator(T paginee, int pageSize) {
		return new Paginator<T>(paginee, pageSize);
	}

	/**
	 * The engine list is read from and written to playing_engine_list.properties in
	 * applicationDir ("" = the working directory).
	 */
	public IChessPlayingEngineManager newChessPlayingEngineManager(String applicationDir) {
		return new ChessPlayingEngineManager(applicationDir);
	}

	/**
	 * Opens a player database file, creating it when it does not exist. Where sqlite4java's
	 * native library cannot load, the database is the JDBC one, which keeps only player names and
	 * cannot page.
	 * 
	 * @param applicationDir
	 *            where the page size is kept ("" = the working directory)
	 */
	public IPlayerDatabase openPlayerDatabase(String fileName, String applicationDir) {
		try {
			// A SQLiteException here means the native library could not load. The fallback takes
			// the file name only, without applicationDir.
			com.almworks.sqlite4java.SQLite.loadLibrary();
		} catch (com.almworks.sqlite4java.SQLiteException e) {
			return newPlugin("net.sourceforge.solnoria.plugin.playerdatabase.SQLitePlayerDatabaseI386",
					new Class<?>[] { String.class }, fileName);
		}
		return newPlugin("net.sourceforge.solnoria.plugin.playerdatabase.sqlite4java.PlayerDatabase",
				new Class<?>[] { String.class, String.class }, fileName, applicationDir);
	}

	/**
	 * The importer's constructor takes the spelling file name and the player database, in that
	 * order.
	 */
	public PlayerDatabaseImporter newPlayerDatabaseImporter(String spellingFileName, IPlayerDatabase playerDatabase) {
		return newPlugin("net.sourceforge.solnoria.plugin.playerdatabase.importer.PlayerDatabaseImporter",
				new Class<?>[] { String.class, IPlayerDatabase.class }, spellingFileName, playerDatabase);
	}

	/**
	 * @return a new position database holding only the start position, without a file name
	 */
	public IDatabase newPositionDatabase() {
		// The accessor comes first because the database is built around it; the two are then
		// linked both ways.
		final IPositionDatabaseAccessor accessor = newPlugin(
				"net.sourceforge.solnoria.plugin.positiondatabase_in_memory.InMemoryPositionDatabase", new Class<?>[0]);
		final PositionDatabase db = new PositionDatabase(accessor);
		accessor.setTheDatabase(db);
		// The start element made in the constructor does not know its database yet; it is made again.
		db.clear();
		return db;
	}

	/**
	 * Opens a position database file (.s3p).
	 */
	public IDatabase openPositionDatabase(String fileName) throws IOException, DatabaseFormatException {
		// The cast holds: newPositionDatabase always returns a PositionDatabase.
		final PositionDatabase db = (PositionDatabase) newPositionDatabase();
		db.open(fileName);
		return db;
	}

	/**
	 * Opens a PGN file (.pgn) as a read-only game database.
	 */
	public IDatabase openPgnGameDatabase(String fileName) throws IOException, DatabaseFormatException {
		final GameDatabase db = new GameDatabase(
				newPlugin("net.sourceforge.solnoria.plugin.gamedatabase_pgnfile.PgnGameDatabase", new Class<?>[0]));
		db.open(fileName);
		return db;
	}

	/**
	 * Opens a SolnoRia game database (.s3g, an SQLite file), creating it when the file does not
	 * exist. A position search index beside it ("&lt;file&gt;.s3pi") is picked up.
	 */
	public IDatabase openSqLiteGameDatabase(String fileName) throws IOException, DatabaseFormatException {
		final GameDatabase db = new GameDatabase(
				newPlugin("net.sourceforge.solnoria.plugin.gamedatabase.sqlite.SqLiteGameDatabase", new Class<?>[0]));
		// open makes the database the content index holder of its storage, told of compacted games
		db.open(fileName);
		return db;
	}

	/**
	 * Makes an object of a plug-in class through its declared (possibly hidden) constructor.
	 * 
	 * @param className
	 *            the full name of the class
	 * @param types
	 *            the constructor's parameter types
	 * @param args
	 *            the arguments
	 */
	@SuppressWarnings("unchecked")
	static <T> T newPlugin(String className, Class<?>[] types, Object... args) {
		try {
			final java.lang.reflect.Constructor<?> ctor = Class.forName(className).getDeclaredConstructor(types);
			// Needed because plug-in constructors are hidden; getDeclaredConstructor finds
			// non-public ones as well.
			ctor.setAccessible(true);
			// The cast is unchecked: a plug-in of the wrong type fails with ClassCastException
			// where the caller assigns the result.
			return (T) ctor.newInstance(args);
		} catch (InvocationTargetException e) {
			// Unwrapping lets a runtime exception from the plug-in's constructor reach the caller
			// unchanged. Checked exceptions and errors are wrapped.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot make " + className, e);
		}
	}
}

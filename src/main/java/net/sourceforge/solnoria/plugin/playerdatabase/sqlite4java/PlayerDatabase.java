/*
 * Keeps a player list in an SQLite file through sqlite4java. The file holds a player table keyed
 * by name and an alternativeName table that links extra spellings to a player's rowid. Callers
 * address players by a zero-based index, which is read as rowid index+1. Between prepareMassInsert
 * and finishMassInsert, addPlayer reuses prepared statements inside a transaction that is
 * committed in batches. Between prepareMassSelect and finishMassSelect, the name lookups reuse
 * prepared statements inside one open transaction. Page navigation goes to a paginator whose page
 * size is loaded from, and saved back to, a properties file in the application directory.
 */
package net.sourceforge.solnoria.plugin.playerdatabase.sqlite4java;

import com.almworks.sqlite4java.SQLiteConnection;
import com.almworks.sqlite4java.SQLiteException;
import com.almworks.sqlite4java.SQLiteStatement;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.IPaginator;
import net.sourceforge.solnoria.api.PlayerDatabaseColumnSelection;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.IPlayer;
import net.sourceforge.solnoria.domain.Player;
import net.sourceforge.solnoria.plugin.api.IPaginee;
import net.sourceforge.solnoria.plugin.api.IPlayerDatabase;

public final class PlayerDatabase implements IPlayerDatabase {

	private String fileName;

	private boolean isOpen;

	private SQLiteConnection itsConnection;

	/**
	 * Holds the top index and page size that getPage, findByNameLike and the paging methods read
	 * and move.
	 */
	private final IPaginator<IPaginee> itsPaginator;

	/**
	 * Set by prepareMassInsert and counted by addPlayerBulk. A COMMIT/BEGIN pair runs each time
	 * the count reaches a multiple of commitFrequency.
	 */
	private int commitFrequency, addedPlayerCount;

	private boolean massInserting;

	private SQLiteStatement bulkInsertPlayer, bulkInsertAlternativePlayerName;

	private SQLiteStatement findByNameStmt;

	/**
	 * findByNameStr is the last pattern passed to findByNameLike. likeStr is its SQL LIKE form, so
	 * repeated calls with the same pattern keep stepping one statement.
	 */
	private String findByNameStr, likeStr;

	/**
	 * Loaded in the constructor and written back by close, so a changed page_size survives only
	 * when close runs.
	 */
	private final Properties prop;

	private final String applicationDir;

	private boolean isMassSelecting;

	private SQLiteStatement containsCanonicalNameStatement,
			getPlayerByAlternativeNameStatement,
			getPlayersByPrefixOfNameStatement;

	private List<IPlayer> getPlayersByPrefixOfNameResult;

	private PlayerDatabase(String fileName, String applicationDir)
			throws DatabaseException {
		super();
		this.fileName = fileName;
		// Normalises the directory so that getPropertyFileName can append a name directly. An
		// empty string stays empty, which means the working directory; "/app" becomes "/app/"
		// where the separator is "/".
		if (applicationDir.length() == 0)
			this.applicationDir = applicationDir;
		else if (applicationDir.endsWith(System.getProperty("file.separator")))
			this.applicationDir = applicationDir;
		else
			this.applicationDir = applicationDir
					+ System.getProperty("file.separator");
		isOpen = true;
		massInserting = false;
		isMassSelecting = false;
		File f = new File(fileName);
		// Existence is checked before open(true) creates the file, so the schema is created only
		// for a brand-new file and never over an existing one.
		boolean newBase = !f.exists();
		itsConnection = new SQLiteConnection(f);
		try {
			itsConnection.open(true);
			if (newBase) {
				itsConnection
						.exec("create table player (name text primary key, country text, peakElo int, photo BLOB)");
				itsConnection
						.exec("create table alternativeName (playerId int, name text )");
				itsConnection
						.exec("create unique index idx_alternativeName_name on alternativeName(name)");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
		prop = new Properties();
		int pageSize;
		// A missing or unreadable properties file leaves pageSize at the default of 20.
		try {
			try (FileReader fr = new FileReader(new File(getPropertyFileName()))) {
				prop.load(fr);
			}
			pageSize = Integer.valueOf(prop.getProperty("page_size", "20"));
		} catch (IOException e) {
			pageSize = 20;
		}

		itsPaginator = DatabaseFactory.getTheFactory().newPaginator(this,
				pageSize);

	}

	private String getPropertyFileName() {
		// Uses the fully qualified class name, for example applicationDir followed by
		// net.sourceforge.solnoria.plugin.playerdatabase.sqlite4java.PlayerDatabase.properties.
		return applicationDir + getClass().getName() + ".properties";
	}

	public static PlayerDatabase createNewDatabase(String fileName)
			throws IOException, DatabaseException {
		// Refuses an existing file, so the constructor always creates the tables. The empty
		// directory places the properties file in the working directory.
		File f = new File(fileName);
		if (f.exists())
			throw new IOException("File already exists!");
		return new PlayerDatabase(fileName, "");
	}

	public boolean isClosed() {
		return !isOpen;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public String getFileName() {
		return fileName;
	}

	public long getPlayerCount() throws DatabaseException {
		int result = 0;
		try {
			SQLiteStatement st = itsConnection
					.prepare("select count(*) from player");
			// count(*) always returns one row, so this branch runs only if the step yields
			// nothing.
			if (!st.step()) {
				st.dispose();
				throw new Error("Couldn't select count from player database");
			}
			result = st.columnInt(0);
			st.dispose();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
		return result;
	}

	public void addPlayer(IPlayer player) throws DatabaseException {
		if (massInserting) {
			addPlayerBulk(player);
			return;
		}
		try {
			// The name is put into the SQL literal with each quote doubled, so O'Neil is written
			// as 'O''Neil' and stored as O'Neil.
			String playerName = player.getName().replace("'", "''");
			SQLiteStatement st = itsConnection.prepare("insert into player "
					+ "(name, country, peakElo, photo) values ('" + playerName
					+ "', ?, " + player.getPeakElo()
					+ ", ?  )");
			st.bind(1, player.getCountry());
			st.bind(2, player.getImage());
			try {
				st.step();
			} finally {
				st.dispose();
			}
			// getAllNames holds the canonical name at position 0 and the alternative spellings
			// after it. A list of three names therefore adds two alternativeName rows.
			int alternativeNameCount = player.getAllNames().size() - 1;
			if (alternativeNameCount > 0) {
				// Passes the escaped name, which findPlayerId places inside quotes again. The
				// rowid it returns becomes playerId, the key getPlayerByAlternativeName joins on.
				int playerId = findPlayerId(playerName);
				st = itsConnection
						.prepare("insert into alternativeName (playerId, name) values ( "
								+ playerId + ", ? ); ");
				for (int i = 0; i < alternativeNameCount; i++) {
					st.bind(1, player.getAllNames().get(i + 1));
					st.step();
					// reset lets the same statement be bound and stepped again for the next
					// spelling.
					st.reset();
				}
				st.dispose();
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}

	/**
	 * Expects a name whose quotes are already doubled, because it is placed straight into a quoted
	 * literal.
	 */
	private int findPlayerId(String playerName) throws SQLiteException {
		SQLiteStatement st = itsConnection
				.prepare("select rowid from player where name = '" + playerName
						+ "';");
		st.step();
		int result = st.columnInt(0);
		st.dispose();
		return result;
	}

	private void addPlayerBulk(IPlayer player) throws DatabaseException {
		try {
			String nameBeforeReplacement = player.getName();
			String canonicalName = player.getName().replace("'", "''");
			// The player statement binds the raw name. Only the copy passed to findPlayerId is
			// escaped, because that one is inlined into SQL.
			bulkInsertPlayer.bind(1, nameBeforeReplacement)
					.bind(2, player.getCountry()).bind(3, player.getPeakElo())
					.bind(4, player.getImage());
			bulkInsertPlayer.step();
			bulkInsertPlayer.reset();
			int alternativeNameCount = player.getAllNames().size() - 1;
			if (alternativeNameCount > 0) {
				int playerId;
				try {
					playerId = findPlayerId(canonicalName);
				} catch (SQLiteException t) {
					System.out.println("couldn't find player name: "
							+ canonicalName);
					throw t;
				}
				for (int i = 0; i < alternativeNameCount; i++) {
					// bound parameter: the name is stored as is
					bulkInsertAlternativePlayerName
							.bind(1, playerId)
							.bind(2, player.getAllNames().get(i + 1));
					bulkInsertAlternativePlayerName.step();
					bulkInsertAlternativePlayerName.reset();
				}
			}
			addedPlayerCount++;
			// commitFrequency must be positive, because zero makes the modulo throw
			// ArithmeticException. With 100, a COMMIT followed by a new BEGIN runs after players
			// 100, 200, and so on.
			if (addedPlayerCount % commitFrequency == 0) {
				itsConnection.exec("COMMIT");
				itsConnection.exec("BEGIN");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}

	public IPlayer getPlayerByAlternativeName(String alternativePlayerName)
			throws DatabaseException {
		// Works only in mass-select mode, where the prepared statement exists. Otherwise it throws
		// UnsupportedOperationException.
		if (isMassSelecting) {
			try {
				getPlayerByAlternativeNameStatement.bind(1,
						alternativePlayerName);
				IPlayer result;
				if (!getPlayerByAlternativeNameStatement.step())
					result = null;
				else {
					// The join returns only name and peak Elo, so country, photo and spellings
					// stay unset on the result.
					result = new Player();
					result.setName(getPlayerByAlternativeNameStatement
							.columnString(0));
					result.setPeakElo(getPlayerByAlternativeNameStatement
							.columnInt(1));
				}
				// The reset runs whether or not a row was found, so the next bind starts from a
				// fresh statement.
				getPlayerByAlternativeNameStatement.reset();
				return result;
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw new DatabaseException(e);
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * During mass select this uses the bound statement. Otherwise it builds a one-off query in
	 * which a null name becomes the text "null".
	 */
	public boolean containsCanonicalName(String playerName)
			throws DatabaseException {
		if (isMassSelecting) {
			try {
				containsCanonicalNameStatement.bind(1, playerName);
				boolean result = containsCanonicalNameStatement.step();
				// The reset releases the statement for the next lookup in the same mass-select
				// run.
				containsCanonicalNameStatement.reset();
				return result;
			} catch (SQLiteException e) {
				e.printStackTrace();
				throw new DatabaseException(e);
			}
		}
		boolean result = false;
		try {
			SQLiteStatement st = itsConnection
					.prepare("select 1 from player where name = '"
							+ String.valueOf(playerName).replace("'", "''")
							+ "';");
			result = st.step();
			st.dispose();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
		return result;
	}

	public IPlayer getPlayer(int i) throws DatabaseException {
		try {
			// Index i reads rowid i+1; index 0 is rowid 1. A missing row raises SQLiteException
			// code 4, which is then wrapped as DatabaseException.
			SQLiteStatement st = itsConnection
					.prepare("select name, country, peakElo, photo from player where rowid = "
							+ (i + 1));
			if (!st.step()) {
				st.dispose();
				throw new SQLiteException(4, "Couldn't find player of index "
						+ i);
			}
			IPlayer result = new Player();
			result.setName(st.columnString(0));
			result.setCountry(st.columnString(1));
			result.setPeakElo(st.columnInt(2));
			result.setImage(st.columnBlob(3));
			st.dispose();
			// Alternative spellings are matched on the same rowid that addPlayer stored as
			// playerId.
			st = itsConnection
					.prepare("select name from alternativeName where playerId = "
							+ (i + 1));
			while (st.step())
				result.addAlternativeNameSpelling(st.columnString(0));
			st.dispose();
			return result;
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}

	public String getVersion() {
		return "1.0";
	}

	/**
	 * Outside mass insert SQLite commits each statement on its own, and mass insert commits in
	 * addPlayerBulk and finishMassInsert.
	 */
	public void commit() {
		// does nothing
	}

	public void clear() throws DatabaseException {
		try {
			// Clears both tables so that no alternativeName rows point at removed players.
			itsConnection.exec("delete from player ;");
			itsConnection.exec("delete from alternativeName ;");
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}

	public String getPlayerName(int i) throws DatabaseException {
		try {
			SQLiteStatement st = itsConnection
					.prepare("select name from player where rowid = " + (i + 1));
			if (!st.step()) {
				st.dispose();
				throw new SQLiteException(4,
						"Couldn't find player of index " + i);
			}
			String result = st.columnString(0);
			st.dispose();
			return result;
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}

	@Override
	public void prepareMassInsert(int commitFrequency)
			throws DatabaseException {
		try {
			bulkInsertPlayer = itsConnection
					.prepare("insert into player (name, country, peakElo, photo) values (?,?,?,?);");
			bulkInsertAlternativePlayerName = itsConnection
					.prepare("insert into alternativeName (playerId, name) values (?,?);");
			// The transaction stays open across addPlayer calls until a batch commit or
			// finishMassInsert. Setting massInserting sends addPlayer to addPlayerBulk.
			itsConnection.exec("BEGIN");
			this.commitFrequency = commitFrequency;
			addedPlayerCount = 0;
			massInserting = true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}

	@Override
	public void finishMassInsert() throws DatabaseException {
		try {
			// Commits the players added since the last batch commit, for example the final 37 when
			// 237 were added with a frequency of 100.
			itsConnection.exec("COMMIT");
			massInserting = false;
			bulkInsertPlayer.dispose();
			bulkInsertAlternativePlayerName.dispose();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}

	@Override
	public long getFilteredElementCount() {
		try {
			// Returns the total player count without filtering, and turns a database failure into
			// an Error because this override declares no checked exception.
			return getPlayerCount();
		} catch (DatabaseException e) {
			e.printStackTrace();
			throw new Error();
		}
	}

	/**
	 * Reads page-size rows starting at the paginator's top index, fewer on the last page, one
	 * getPlayer call each. Cells fill in name, country, peak Elo order, keeping only the selected
	 * columns.
	 */
	@Override
	public List<String[]> getPage() {
		List<String[]> result = new ArrayList<String[]>();
		int start = itsPaginator.getTopIndex();
		assert start >= 0;
		// With top index 40, page size 20 and 50 players, rows 40 to 49 are read.
		int max = (int) Math.min(itsPaginator.getTopIndex() + itsPaginator.getPageSize(),
				getFilteredElementCount());
		String[] selectedColumns = PlayerDatabaseColumnSelection
				.getSelectedColumns();
		int selectedColumnCount = selectedColumns.length;
		boolean isNameSelected = PlayerDatabaseColumnSelection
				.isNameSelected(), isCountrySelected = PlayerDatabaseColumnSelection
				.isCountrySelected(), isPeakEloSelected = PlayerDatabaseColumnSelection
				.isPeakEloSelected();
		for (int i = start; i < max; i++) {
			String[] line = new String[selectedColumnCount];
			try {
				IPlayer player = getPlayer(i);
				int columnIndex = 0;
				// columnIndex moves forward only for selected columns, so the cells are packed
				// left in name, country, peak Elo order.
				if (isNameSelected)
					line[columnIndex++] = player.getName();
				if (isCountrySelected)
					line[columnIndex++] = player.getCountry();
				if (isPeakEloSelected)
					line[columnIndex++] = String.valueOf(player.getPeakElo());
				result.add(line);
			} catch (DatabaseException e) {
				e.printStackTrace();
				throw new Error();
			}
		}
		return result;
	}

	@Override
	public void pageForward() {
		itsPaginator.pageForward();
	}

	@Override
	public int getPageTopIndex() {
		return itsPaginator.getTopIndex();
	}

	@Override
	public void pageBack() {
		itsPaginator.pageBack();
	}

	@Override
	public boolean canPageForward() {
		return itsPaginator.canPageForward();
	}

	@Override
	public boolean canPageBack() {
		return itsPaginator.canPageBack();
	}

	@Override
	public void pageToBottom() {
		itsPaginator.pageToBottom();
	}

	@Override
	public void pageToTop() {
		itsPaginator.pageToTop();
	}

	@Override
	public int getPageSize() {
		return itsPaginator.getPageSize();
	}

	@Override
	public void setPageSize(int size) {
		itsPaginator.setPageSize(size);
		// Only updates the in-memory properties; the value reaches the file when close stores it.
		prop.setProperty("page_size", String.valueOf(size));
	}

	@Override
	public boolean findByNameLike(String s) throws DatabaseException {
		// A new pattern rebuilds likeStr and drops the old statement so the search restarts. For
		// example, "Ka*ov" becomes "Ka%ov%": '*' is a wildcard and a trailing '%' makes it a
		// prefix match.
		if (!s.equals(findByNameStr)) {
			likeStr = s.replace('*', '%').replace("'", "''") + "%";
			findByNameStr = s;
			if (findByNameStmt != null && !findByNameStmt.isDisposed()) {
				findByNameStmt.dispose();
				findByNameStmt = null;
			}
		}
		try {
			if (findByNameStmt == null)
				findByNameStmt = itsConnection
						.prepare("select rowid - 1 from player where name like '"
								+ likeStr + "';");
			// Each call with the same pattern steps to the next match. When matches run out, the
			// statement is disposed, so the following call starts again from the first match.
			boolean result = findByNameStmt.step();
			if (!result) {
				findByNameStmt.dispose();
				findByNameStmt = null;
			} else
				itsPaginator.setTopIndex(findByNameStmt.columnInt(0));
			return result;
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}

	@Override
	public String[] getAvailableColumns() {
		return PlayerDatabaseColumnSelection.getAvailableColumns();
	}

	@Override
	public boolean[] getColumnSelections() {
		return PlayerDatabaseColumnSelection.getColumnSelections();
	}

	@Override
	public void setColumnSelection(int i, boolean selected) {
		PlayerDatabaseColumnSelection.setColumnSelection(i, selected);
	}

	@Override
	public void close() {
		try {
			// A failed properties write is only printed, so the connection is still disposed and
			// the database marked closed.
			try (FileWriter fw = new FileWriter(new File(getPropertyFileName()))) {
				prop.store(fw, "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		itsConnection.dispose();
		isOpen = false;
	}

	@Override
	public void addPhoto(int playerIndex, String imageFile) throws IOException {
		File f = new File(imageFile);
		if (!f.exists())
			throw new Error("File doesn't exist: " + imageFile);
		BufferedInputStream inputStream = new BufferedInputStream(
				new FileInputStream(f.getAbsolutePath()));
		List<Byte> bytes = new ArrayList<Byte>();
		try {
			// Reads the file one byte at a time into a list, then copies the bytes into an array
			// for the BLOB bind.
			for (int x = inputStream.read(); x != -1; x = inputStream
					.read())
				bytes.add((byte) x);
		} finally {
			inputStream.close();
		}
		byte[] ba = new byte[bytes.size()];
		for (int i = 0; i < bytes.size(); i++) {
			ba[i] = bytes.get(i);
		}
		try {
			// The photo is written to rowid playerIndex+1, the same mapping that getPlayer uses.
			SQLiteStatement st = itsConnection
					.prepare("update player set photo = ? where rowid = "
							+ (playerIndex + 1));
			st.bind(1, ba);
			st.step();
			st.dispose();
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}

	@Override
	public void clearPhoto(int playerIndex) throws IOException {
		try {
			// Sets the photo to SQL null, which getPlayer then reads back through columnBlob.
			itsConnection
					.exec("update player set photo = null where rowid = "
							+ (playerIndex + 1));
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}

	@Override
	public void prepareMassSelect() throws DatabaseException {
		try {
			containsCanonicalNameStatement = itsConnection
					.prepare("select 1 from player where name = ? ;");
			getPlayerByAlternativeNameStatement = itsConnection
					.prepare("select A.name, A.peakElo from player A, alternativeName B where B.name = ? and B.playerId = A.rowid ;");
			getPlayersByPrefixOfNameStatement = itsConnection
					.prepare("select A.name, A.peakElo from player A where A.name >= ? and A.name <= ? ; ");
			getPlayersByPrefixOfNameResult = new ArrayList<IPlayer>();
			// isMassSelecting is set only after every statement is prepared and BEGIN succeeds, so
			// a failure leaves the lookup methods in their normal mode.
			itsConnection.exec("BEGIN");
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
		isMassSelecting = true;
	}

	@Override
	public void finishMassSelect() throws DatabaseException {
		// Statements are disposed before END closes the transaction opened by prepareMassSelect.
		// The fields are nulled so that no disposed statement is reused.
		containsCanonicalNameStatement.dispose();
		containsCanonicalNameStatement = null;
		getPlayerByAlternativeNameStatement.dispose();
		getPlayerByAlternativeNameStatement = null;
		getPlayersByPrefixOfNameStatement.dispose();
		getPlayersByPrefixOfNameStatement = null;
		try {
			itsConnection.exec("END");
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
		isMassSelecting = false;
	}

	@Override
	public List<IPlayer> getPlayersByPrefixOfName(String s)
			throws DatabaseException {
		// The same list is cleared and refilled on every call, so the list returned earlier
		// changes on the next call. The list and the statement exist only after prepareMassSelect.
		getPlayersByPrefixOfNameResult.clear();
		try {
			getPlayersByPrefixOfNameStatement.bind(1, s);
			// Matches names from s up to s+"zzz", so "Ka" selects names between "Ka" and "Kazzz"
			// in SQLite's text ordering.
			getPlayersByPrefixOfNameStatement.bind(2, s + "zzz");
			while (getPlayersByPrefixOfNameStatement.step()) {
				IPlayer p = new Player();
				String name = getPlayersByPrefixOfNameStatement.columnString(0);
				int elo = getPlayersByPrefixOfNameStatement.columnInt(1);
				p.setName(name);
				p.setPeakElo(elo);
				getPlayersByPrefixOfNameResult.add(p);
			}
			// The reset frees the statement so the next prefix can be bound.
			getPlayersByPrefixOfNameStatement.reset();
			return getPlayersByPrefixOfNameResult;
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new DatabaseException(e);
		}
	}
}

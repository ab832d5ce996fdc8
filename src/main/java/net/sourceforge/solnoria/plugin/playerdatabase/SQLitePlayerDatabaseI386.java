/*
 * Keeps player names in a one-table SQLite database through JDBC. The constructor opens the
 * connection and creates the table if the file did not exist before. Auto-commit is off, so
 * addPlayer only stages inserts until commit; clear commits on its own. Count and name lookups
 * query the table directly, with a zero-based index mapped to rowid. Many of the remaining
 * interface methods return fixed values or throw UnsupportedOperationException.
 */
package net.sourceforge.solnoria.plugin.playerdatabase;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.IPlayer;
import net.sourceforge.solnoria.plugin.api.IPlayerDatabase;
import net.sourceforge.solnoria.util.RuntimeLogger;

/**
 * Implementation of SQLite player database designed to run on
 * i386 platform.
 * 
 * <code><pre>
 * table player (
 * 	playerName TEXT
 * );
 * </pre></code>
 */
public final class SQLitePlayerDatabaseI386 implements IPlayerDatabase {
	/**
	 * JDBC connection
	 */
	private Connection con=null;
	
	/**
	 * The constructor is private and con is still null when it runs, so the connection is always
	 * opened here.
	 */
	private SQLitePlayerDatabaseI386(String fileName) {
		File file=new File(fileName);
		// The existence check comes before connecting because SQLite creates the file when it
		// opens it. newBase records whether the table still has to be made.
		boolean newBase=!file.exists();
		file=null;
		try {
			if (con==null || con.isClosed()) {
				// The desktop SQLite driver is tried first, then the SQLDroid driver. If neither
				// class loads, construction ends with an Error.
				try {
					// Try JDBC SQLite Driver
					Class.forName("org.sqlite.JDBC");
				} catch (Throwable e1) {
					try {
						// Try SQLDroid Driver
						Class.forName("org.sqldroid.SQLDroidDriver");
					} catch (Throwable e2) {
						// No SQLite driver available
						throw new Error("Could not find SQLite class...",e2);
					}
				}
				// Connect to the database
				con = DriverManager.getConnection("jdbc:sqlite:"+fileName);
				// With auto-commit off, later inserts gather in one transaction until commit is
				// called.
				con.setAutoCommit(false);
			}
			// The new table is committed right away, so it persists even if no player is ever
			// committed.
			if (newBase) {
				// create tables
				Statement stat = con.createStatement();
				stat.executeUpdate("create table player(playerName TEXT);");
				stat.close();
				con.commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown as an unchecked Error, so callers need no throws clause.
			throw new Error(e);
		}
		
	}
		

	@Override
	public final long getPlayerCount() {
		// Retrieve from database
		try (Statement stat=con.createStatement()) {
		    // count(*) always yields exactly one row, so next() needs no check; an empty table
		    // gives 0.
		    ResultSet res=stat.executeQuery("select count(*) from player;");
		    res.next();
		    return res.getLong(1);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Error(ex.getMessage());
		}
	}

	/**
	 * SQLitePlayerDatabase version string.
	 */
	@Override
	public final String getVersion() {
		return "0.1";
	}

	/**
	 * Add a player to the database
	 */
	@Override
	public final void addPlayer(final IPlayer player) {
		try {
			// Auto-commit stays off, so this insert waits for commit() or clear().
			con.setAutoCommit(false);
			Statement stat = con.createStatement();
			String name=player.getName();
			// The name is logged at level 6 before escaping, so the log shows it unchanged.
			RuntimeLogger.log(6,name);
			// Doubling single quotes keeps the name inside the SQL literal; O'Neil is sent as
			// 'O''Neil'.
			name=name.replace("'", "''");
			stat.executeUpdate("insert into player (playerName) values ('"
					+name+"');");
			stat.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}
	
	@Override
	public final void commit() {
		try {
			con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}

	/**
	 * Clear the database
	 */
	@Override
	public final void clear() {
		try {
			Statement stat = con.createStatement();
			stat.executeUpdate("delete from player;");
			stat.close();
			// Auto-commit is off after construction, so this also commits any added players that
			// were still pending.
			if (!con.getAutoCommit()) con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}

	@Override
	public final String getPlayerName(final int i) {
		// Retrieve from database
		try (Statement stat=con.createStatement()) {
		    // The zero-based index maps to rowid i+1, so i=0 reads rowid 1. This matches insertion
		    // order only while rowids run from 1 without gaps.
		    ResultSet res=stat.executeQuery("select playerName from player "
		    		+"where rowid = "+(i+1)+";");
		    res.next();
		    return res.getString(1);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Error(ex.getMessage());
		}
	}

	/**
	 * These return fixed values and never look at the connection.
	 */
	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public String getFileName() {
		return null;
	}

	@Override
	public IPlayer getPlayer(int i) throws DatabaseException {
		return null;
	}

	@Override
	public boolean containsCanonicalName(String name)
			throws DatabaseException {
		return false;
	}

	@Override
	public void prepareMassInsert(int n) throws DatabaseException {
	}

	@Override
	public void finishMassInsert() throws DatabaseException {
	}

	@Override
	public long getFilteredElementCount() {
		// No filter is kept, so the filtered count equals the total row count.
		return getPlayerCount();
	}

	/**
	 * Paging, name search and column selection are not supported and throw.
	 */
	@Override
	public List<String[]> getPage() {
		throw new UnsupportedOperationException();
	}


	@Override
	public void pageForward() {
		throw new UnsupportedOperationException();
	}


	@Override
	public int getPageTopIndex() {
		throw new UnsupportedOperationException();
	}


	@Override
	public void pageBack() {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean canPageForward() {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean canPageBack() {
		throw new UnsupportedOperationException();
	}


	@Override
	public void pageToBottom() {
		throw new UnsupportedOperationException();
	}


	@Override
	public void pageToTop() {
		throw new UnsupportedOperationException();
	}


	@Override
	public int getPageSize() {
		throw new UnsupportedOperationException();
	}


	@Override
	public void setPageSize(int size) {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean findByNameLike(String namePattern) {
		throw new UnsupportedOperationException();
	}


	@Override
	public String[] getAvailableColumns() {
		throw new UnsupportedOperationException();
	}


	@Override
	public boolean[] getColumnSelections() {
		throw new UnsupportedOperationException();
	}


	@Override
	public void setColumnSelection(int index, boolean isSelected) {
		throw new UnsupportedOperationException();
	}


	@Override
	public void close() {
		try {
			// After closing, every method that uses con fails with an Error.
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}


	/**
	 * Photo, mass-select and name-lookup operations are not supported here.
	 */
	@Override
	public void addPhoto(int playerIndex, String photoFileName)
			throws IOException {
		throw new UnsupportedOperationException();
	}


	@Override
	public void clearPhoto(int playerIndex) throws IOException {
		throw new UnsupportedOperationException();
		
	}


	@Override
	public void prepareMassSelect() {
		throw new UnsupportedOperationException();
		
	}


	@Override
	public void finishMassSelect() {
		throw new UnsupportedOperationException();
		
	}


	@Override
	public IPlayer getPlayerByAlternativeName(
			final String alternativePlayerName) {
		throw new UnsupportedOperationException();
	}


	@Override
	public List<IPlayer> getPlayersByPrefixOfName(
			final String prefix) {
		throw new UnsupportedOperationException();
	}
}

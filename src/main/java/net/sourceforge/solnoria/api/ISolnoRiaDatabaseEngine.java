package net.sourceforge.solnoria.api;

import java.io.IOException;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.common.DatabaseFormatException;

/**
 * The databases a program works with: it opens them by their file suffix, keeps them, and closes
 * them.
 */
public interface ISolnoRiaDatabaseEngine
{
	/**
	 * The open databases. openDatabase adds to it and closeDatabase removes from it.
	 */
	IDatabaseCollection<IDatabase> getDatabases();

	/**
	 * Opens a database file by its suffix: .pgn a game database over a PGN file, .s3g a game database
	 * in an SQLite file, .s3p a position database. The opened database becomes the current one.
	 * 
	 * @param alias
	 *            a name to select it by later, or null
	 */
	IDatabase openDatabase(String fileName, String alias) throws IOException, DatabaseException, DatabaseFormatException;

	/**
	 * Closes the database and takes it out of the collection; the last one opened before it becomes
	 * the current one.
	 */
	void closeDatabase(IDatabase db) throws DatabaseException;

	/**
	 * Closes every open database.
	 */
	void close() throws DatabaseException;
}

/*
 * Keeps the databases opened through it in two parallel lists, where index i of the database list
 * and of the alias list belong to the same database. openDatabase picks the factory method by file
 * suffix and appends to both lists, and closeDatabase removes the same index from both. The last
 * entry is the current database, so close() works from the newest back to the oldest.
 */
package net.sourceforge.solnoria.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.common.DatabaseFormatException;

/**
 * Keeps the open databases in the order they were opened, with their aliases; the last one opened
 * is the current one.
 */
final class SolnoRiaDatabaseEngine implements ISolnoRiaDatabaseEngine, IDatabaseCollection<IDatabase>
{
	private final List<IDatabase> itsDatabases = new ArrayList<IDatabase>();
	private final List<String> itsAliases = new ArrayList<String>();

	@Override
	public IDatabaseCollection<IDatabase> getDatabases()
	{
		return this;
	}

	@Override
	public IDatabase openDatabase(String fileName, String alias) throws IOException, DatabaseException, DatabaseFormatException
	{
		// Only the suffix test uses the lower-cased name, so "GAMES.PGN" is accepted; the factory
		// receives the file name as given.
		final String name = fileName.toLowerCase();
		final IDatabase db;
		if (name.endsWith(".pgn"))
		{
			db = DatabaseFactory.getTheFactory().openPgnGameDatabase(fileName);
		}
		else if (name.endsWith(".s3g"))
		{
			db = DatabaseFactory.getTheFactory().openSqLiteGameDatabase(fileName);
		}
		else if (name.endsWith(".s3p"))
		{
			db = DatabaseFactory.getTheFactory().openPositionDatabase(fileName);
		}
		else
		{
			throw new IOException("Unknown database file suffix (.pgn, .s3g or .s3p expected): " + fileName);
		}
		// Both lists grow only after the factory returns, so an unknown suffix or a failed open
		// leaves them unchanged.
		itsDatabases.add(db);
		itsAliases.add(alias);
		return db;
	}

	@Override
	public void closeDatabase(IDatabase db) throws DatabaseException
	{
		// The database must be one this engine opened; one index is used for both removals so the
		// lists stay aligned, and the database is closed only after it has left them.
		final int i = itsDatabases.indexOf(db);
		itsDatabases.remove(i);
		itsAliases.remove(i);
		db.close();
	}

	@Override
	public void close() throws DatabaseException
	{
		while (!itsDatabases.isEmpty())
		{
			// Each pass removes the current, last entry, so the loop ends once both lists are
			// empty.
			closeDatabase(getCurrent());
		}
	}

	@Override
	public int getCount()
	{
		return itsDatabases.size();
	}

	@Override
	public IDatabase getCurrent()
	{
		return itsDatabases.isEmpty() ? null : itsDatabases.get(itsDatabases.size() - 1);
	}

	@Override
	public IDatabase get(int index)
	{
		// An index outside 0..count-1 gives null rather than an exception.
		return index >= 0 && index < itsDatabases.size() ? itsDatabases.get(index) : null;
	}

	@Override
	public IDatabase get(String alias)
	{
		// With a repeated alias, indexOf finds the first, oldest database carrying it.
		final int i = itsAliases.indexOf(alias);
		return i < 0 ? null : itsDatabases.get(i);
	}
}

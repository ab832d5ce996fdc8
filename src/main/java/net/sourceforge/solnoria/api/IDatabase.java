package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.common.DatabaseException;

/**
 * A database as the program holds it: what a protected database offers, and its end. The game
 * databases and the position database implement it.
 */
public interface IDatabase extends IProtectedDatabase
{
	/**
	 * Closes the database.
	 */
	void close() throws DatabaseException;
}

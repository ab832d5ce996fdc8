package net.sourceforge.solnoria.api;

/**
 * The databases a program has open; one of them is the current one.
 */
public interface IDatabaseCollection<T>
{
	/**
	 * Valid indexes for get(int) run from 0 to getCount() - 1.
	 */
	int getCount();

	/**
	 * @return the current database, or null when none is open.
	 */
	T getCurrent();

	/**
	 * @param index
	 *            0-based, in the order the databases were opened
	 * @return the database, or null if there is none at that index
	 */
	T get(int index);

	/**
	 * @return the database opened under that alias, or null
	 */
	T get(String alias);
}

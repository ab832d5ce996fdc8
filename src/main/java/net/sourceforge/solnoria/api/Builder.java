package net.sourceforge.solnoria.api;

/**
 * A very simple builder interface.
 * 
 * @param <T>
 *            The object class to create.
 */
public interface Builder<T> {

	/**
	 * Build the object.
	 * 
	 * @return The object instance.
	 */
	T build();
}

package net.sourceforge.solnoria.plugin.api;

/**
 * Something whose elements can be shown a page at a time by a paginator.
 */
public interface IPaginee {
	/**
	 * @return the number of elements that pages are made of
	 */
	long getFilteredElementCount();
}

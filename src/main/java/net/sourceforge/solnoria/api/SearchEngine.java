package net.sourceforge.solnoria.api;

/**
 * A way of searching a database; it also names how a new search result joins the previous one.
 */
public class SearchEngine {

	/**
	 * What a search does with the result of the search before it.
	 */
	public enum SearchRule {
		/** The new result replaces the previous one. */
		IGNORE_PREVIOUS_RESULT,
		/** Only games of the previous result are tested; those that match stay, in their order. */
		RESTRICT_PREVIOUS_RESULT,
		/** Games that match and are not yet in the previous result are appended to it. */
		ADD_TO_PREVIOUS_RESULT
	}
}

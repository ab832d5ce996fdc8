package net.sourceforge.solnoria.api;

/**
 * The kinds a position can be classified by: a main type and a sub-type. Databases store the main
 * type by its ordinal and the sub-type by its id, so neither may change once used.
 */
public final class Classification {

	private Classification() {
	}

	/**
	 * The phase of the game the position belongs to.
	 */
	public enum MainType {
		/**
		 * Stored by ordinal: add new types at the end only, and never reorder them.
		 */
		OPENING, MIDDLEGAME, ENDGAME
	}

	/**
	 * The character of the position.
	 */
	public enum SubType {
		/**
		 * Ids are stored; a new sub-type takes an unused id.
		 */
		TACTICAL(1), POSITIONAL(2);

		private final int itsId;

		SubType(int id) {
			itsId = id;
		}

		public int getId() {
			return itsId;
		}
	}
}

package net.sourceforge.solnoria.domain;

/**
 * represents the value of a File, from the a-file to the h-file.
 */
public enum FileValue {

	a,
	b,
	c,
	d,
	e,
	f,
	g,
	h;

	private static final FileValue[] all = values();

	/**
	 * @return the next FileValue to the right of this (towards the h-file).
	 */
	public static final FileValue incr(FileValue fv) {
		return incr(fv, 1);
	}

	/**
	 * @param n
	 *            distance to increase the file, measured by the number of files crossed
	 * @return the FileValue n files to the right of this one
	 */
	public static final FileValue incr(FileValue fv, int n) {
		// Going past the h-file throws the Error from get; for example incr(g, 2) asks for ordinal
		// 8.
		return get(fv.ordinal() + n);
	}

	/**
	 * @return the next FileValue to the left of this (towards the a-file).
	 */
	public static final FileValue decr(FileValue fv) {
		return decr(fv, 1);
	}

	/**
	 * @param n
	 *            distance to decrease the file, measured by the number of files crossed
	 * @return the FileValue n files to the left of this one
	 */
	public static final FileValue decr(FileValue fv, int n) {
		// Going past the a-file throws the same way; decr(b, 2) asks for -1.
		return get(fv.ordinal() - n);
	}

	/**
	 * @param c
	 *            a lower case file letter, 'a' to 'h'
	 */
	public static final FileValue fromChar(char c) {
		// Upper case or other characters fall outside 0..7 and throw; for example 'A' gives -32.
		return get(c - 'a');
	}

	/**
	 * @return true for the a-file and the h-file, the files on which the rooks start.
	 */
	public static final boolean isRookFile(FileValue fv) {
		return fv == a || fv == h;
	}

	/**
	 * @param i
	 *            ordinal of the file; any value outside 0..7 throws an Error
	 */
	static final FileValue get(int i) {
		// An Error, not an Exception, so catch (Exception) does not stop it.
		if (i < 0 || i > 7)
			throw new Error("Program logic is failing");
		return all[i];
	}
}

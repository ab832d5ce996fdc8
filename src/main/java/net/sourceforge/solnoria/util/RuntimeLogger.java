package net.sourceforge.solnoria.util;

/**
 * Writes messages to standard error. The level tells how important a message is: 4 a warning, 5
 * progress, 6 debugging. Messages above the threshold (the system property solnoria.loglevel, 4 if
 * it is not set) are left out.
 */
public final class RuntimeLogger {

	/**
	 * Read once, when the class loads. A value that is not an integer falls back to 4.
	 */
	private static final int threshold = Integer.getInteger("solnoria.loglevel", 4);

	private RuntimeLogger() {
	}

	public static void log(int level, String msg) {
		// Lower levels are more important.
		if (level <= threshold) {
			System.err.println(msg);
		}
	}
}

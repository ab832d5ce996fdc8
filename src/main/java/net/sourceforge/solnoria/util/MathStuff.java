package net.sourceforge.solnoria.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers.
 */
public final class MathStuff {

	private MathStuff() {
	}

	/**
	 * @return a random number from 0 to n - 1, each as likely as the others.
	 */
	public static int random(int n) {
		// n must be positive, or nextInt throws IllegalArgumentException.
		return ThreadLocalRandom.current().nextInt(n);
	}
}

package net.sourceforge.solnoria.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds up the time spent between timeStart and timeEnd of each key. It runs only when the system
 * property solnoria.runtimetimer is true, and then logs the totals at level 5 when the program
 * ends; otherwise both calls return at once. Measures one thread at a time.
 */
public enum RuntimeTimer {
	INSTANCE;

	private final boolean enabled = Boolean.getBoolean("solnoria.runtimetimer");
	private final Map<String, Long> started = new HashMap<String, Long>();
	private final Map<String, Long> totals = new HashMap<String, Long>();

	RuntimeTimer() {
		if (enabled) {
			// The totals appear only if solnoria.loglevel is at least 5.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> RuntimeLogger.log(5, "RuntimeTimer totals (ns): " + totals)));
		}
	}

	public void timeStart(String key) {
		if (enabled) {
			// A second start before the end restarts the measurement for that key.
			started.put(key, System.nanoTime());
		}
	}

	public void timeEnd(String key) {
		if (enabled) {
			final Long start = started.remove(key);
			// An end without a matching start is ignored.
			if (start != null) {
				totals.merge(key, System.nanoTime() - start, Long::sum);
			}
		}
	}
}

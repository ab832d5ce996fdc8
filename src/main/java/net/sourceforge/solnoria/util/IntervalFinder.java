package net.sourceforge.solnoria.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps intervals [from, to) of keys to values and finds the value whose interval holds a key. The
 * intervals must not overlap.
 *
 * @param <K>
 *            the key type
 * @param <V>
 *            the value type
 */
public final class IntervalFinder<K extends Comparable<K>, V> {

	private static final class Interval<K, V> {
		private final K to;
		private final V value;

		private Interval(K to, V value) {
			this.to = to;
			this.value = value;
		}
	}

	private final TreeMap<K, Interval<K, V>> intervals = new TreeMap<K, Interval<K, V>>();

	/**
	 * @param from
	 *            the first key of the interval
	 * @param to
	 *            the key just past the interval
	 */
	public void add(K from, K to, V value) {
		// Intervals are keyed by from, so a second interval with the same start replaces the
		// first.
		intervals.put(from, new Interval<K, V>(to, value));
	}

	/**
	 * @return the value of the interval that holds key, or null if none does
	 */
	public V find(K key) {
		Map.Entry<K, Interval<K, V>> entry = intervals.floorEntry(key);
		// floorEntry gives the interval with the greatest start <= key, and key must still lie
		// before its end. For example, [10, 20) holds 19 but not 20. Overlaps are not checked.
		if (entry == null || key.compareTo(entry.getValue().to) >= 0) {
			return null;
		}
		return entry.getValue().value;
	}
}

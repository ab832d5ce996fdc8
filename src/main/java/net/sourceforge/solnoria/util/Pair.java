package net.sourceforge.solnoria.util;

/**
 * Two values held together; two pairs are equal when both of their parts are equal.
 */
public class Pair<A, B> {
	protected A first;
	protected B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		// Subclasses count too: MutablePair(1, 2) equals Pair(1, 2).
		if (!(obj instanceof Pair)) {
			return false;
		}
		final Pair<?, ?> other = (Pair<?, ?>) obj;
		return java.util.Objects.equals(first, other.first) && java.util.Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		// This is null-safe and uses the same two parts as equals.
		return java.util.Objects.hash(first, second);
	}
}

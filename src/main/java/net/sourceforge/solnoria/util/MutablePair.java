package net.sourceforge.solnoria.util;

/**
 * A pair whose parts can be replaced.
 */
public class MutablePair<A, B> extends Pair<A, B> {

	public MutablePair(A first, B second) {
		super(first, second);
	}

	/**
	 * Changing a part changes equals and hashCode, so don't change a pair while it is a hash key.
	 */
	public void setFirst(A first) {
		this.first = first;
	}

	public void setSecond(B second) {
		this.second = second;
	}
}

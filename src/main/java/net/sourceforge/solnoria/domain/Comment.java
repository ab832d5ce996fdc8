/*
 * Holds a text annotation and a list of integer NAG codes, with the list created on first use.
 * NAGs are sorted before they are read by index, so equals compares them regardless of the order
 * they were added, together with the text.
 */
package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Comment {

	// Note NAG has to be sorted for equals
	private String text;

	private boolean sorted = false;
	private List<Integer> nags;

	public Comment(final String text) {
		this.text = text;
	}

	public Comment() {
	}

	public void setText(final String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void addNag(final int nag) {
		getNags().add(Integer.valueOf(nag));
		sorted = false;
	}

	public int getNagCount() {
		return getNags().size();
	}

	/**
	 * Sorts before reading, so index 0 is the smallest code: adding 3 and then 1 makes getNag(0)
	 * return 1.
	 */
	public int getNag(final int index) {
		if (!sorted) {
			Collections.sort(getNags());
		}
		return getNags().get(index);
	}

	public void clearNags() {
		getNags().clear();
	}

	private List<Integer> getNags() {
		if (nags == null) {
			nags = new ArrayList<Integer>();
		}
		return nags;
	}

	/**
	 * Appends to the text already held, or sets it when there is none; appending "b" to "a" gives
	 * "ab".
	 */
	public void addText(final String text) {
		this.text = (this.text == null) ? text : this.text + text;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof Comment)) {
			return false;
		}
		final Comment other = (Comment) obj;

		// Two null texts count as equal, but a null and a non-null text do not.
		if ((getText() == null) && (other.getText() != null)) {
			return false;
		} else if ((getText() != null) && (other.getText() == null)) {
			return false;
		} else if ((getText() != null) && (other.getText() != null) && (!getText().equals(other.getText()))) {
			return false;
		}

		if (getNagCount() != other.getNagCount()) {
			return false;
		}

		for (int i = 0; i < getNagCount(); i++) {
			if (getNag(i) != other.getNag(i)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		assert false : "hashCode not designed";
		return 42; // any arbitrary constant will do
	}
}

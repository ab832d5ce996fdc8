/*
 * Steps through a string one character at a time: peek and next read the same index, only next
 * advances it, and both return -1 once every character has been read.
 */
package net.sourceforge.solnoria.util;

import net.sourceforge.solnoria.plugin.api.ICharGetter;

/**
 * Reads the characters of a string.
 */
public final class StringCharGetter implements ICharGetter {
	private final String text;
	private int index;

	public StringCharGetter(String text) {
		this.text = text;
		this.index = 0;
	}

	@Override
	public int peek() {
		return index < text.length() ? text.charAt(index) : -1;
	}

	@Override
	public int next() {
		return index < text.length() ? text.charAt(index++) : -1;
	}

	@Override
	public boolean isAtEnd() {
		return index >= text.length();
	}

	@Override
	public long getPosition() {
		// Equals the number of characters consumed by next, from 0 up to the string length.
		return index;
	}
}

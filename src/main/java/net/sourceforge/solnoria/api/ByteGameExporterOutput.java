package net.sourceforge.solnoria.api;

import java.util.List;

/**
 * A game in the native form: the move bytes and, in the order their bytes refer to them, the text
 * comments.
 */
public final class ByteGameExporterOutput {
	private final byte[] bytes;
	private final List<TextComment> textComments;

	ByteGameExporterOutput(byte[] bytes, List<TextComment> textComments) {
		// The list is the exporter's own, in the order of its comment bytes; neither it nor the
		// array is copied here.
		this.bytes = bytes;
		this.textComments = textComments;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public List<TextComment> getTextComments() {
		return textComments;
	}
}

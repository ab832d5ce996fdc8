/*
 * Immutable, serializable value holding an opening code with its description, PGN move text, FEN
 * and id.
 */
package net.sourceforge.solnoria.domain;

import java.io.Serializable;

public final class EcoCode implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String code;
	private final String description;
	private final String pgn;
	private final String FEN;

	private final Long id;

	public EcoCode(final Long id, final String description, final String code, final String fen, final String pgn) {
		this.id = id;
		this.description = description;
		this.code = code;
		FEN = fen;
		this.pgn = pgn;
	}

	public final String getCode() {
		return code;
	}

	public final String getDescription() {
		return description;
	}

	public final String getPgn() {
		return pgn;
	}

	public final String getFEN() {
		return FEN;
	}

	public final Long getId() {
		return id;
	}

	/**
	 * Equality and the hash use only the code, so two instances with the same code but different
	 * ids or descriptions are equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof EcoCode)) {
			return false;
		} else {
			final EcoCode objAsEcoCode = (EcoCode) obj;
			return objAsEcoCode.getCode().equals(code);
		}
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}
}

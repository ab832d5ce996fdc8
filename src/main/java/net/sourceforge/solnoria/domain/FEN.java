/*
 * Parses and re-renders the six space-separated FEN fields: piece placement, side to move,
 * castling rights, en passant square, halfmove clock and fullmove number. The parsing constructor
 * checks each field and throws Error on bad input. The no-argument constructor leaves every field
 * unset for the package-private setters to fill in. toString rebuilds the string from the fields,
 * and equality looks only at placement, side and castling rights.
 */
package net.sourceforge.solnoria.domain;

import java.io.Serializable;

public final class FEN implements Serializable {
	private static final long serialVersionUID = 1L;

	private String piecePlacement;
	private Side sideToMove;
	private boolean wCanCastleKingside;
	private boolean wCanCastleQueenside;
	private boolean bCanCastleKingside;
	private boolean bCanCastleQueenside;
	private ISquare enPassantTargetSquare;
	private long halfMoveClock;
	private long fullMoveNumber;

	public FEN() {
	}

	/**
	 * Splitting on a single space means a doubled space yields an extra empty field, which then
	 * fails the six-field check.
	 */
	public FEN(final String fenStr) {
		final String[] fields = fenStr.split(" ");

		if (fields.length != 6) {
			throw new Error("Invalid FEN format : " + fenStr);
		}

		// Check piece placement
		int nSlashes = 0;
		// Only piece letters, digits and slashes are accepted, and exactly seven slashes are
		// required, which separates eight ranks.
		for (int i = 0; i < fields[0].length(); i++) {
			if (fields[0].charAt(i) == 'k' || fields[0].charAt(i) == 'K' ||

					fields[0].charAt(i) == 'q' || fields[0].charAt(i) == 'Q' ||

					fields[0].charAt(i) == 'r' || fields[0].charAt(i) == 'R' ||

					fields[0].charAt(i) == 'b' || fields[0].charAt(i) == 'B' ||

					fields[0].charAt(i) == 'n' || fields[0].charAt(i) == 'N' ||

					fields[0].charAt(i) == 'p' || fields[0].charAt(i) == 'P' ||

					fields[0].charAt(i) == '/' || Character.isDigit(fields[0].charAt(i))) {
				// Everything is ok
			} else {
				throw new Error("Invalid FEN format : " + fenStr);
			}
			if (fields[0].charAt(i) == '/') {
				nSlashes++;
			}
		}
		if (nSlashes != 7) {
			throw new Error("Invalid FEN format : " + fenStr);
		}

		piecePlacement = fields[0];

		// Only the first character of the side field is read and passed to Side.fromChar.
		sideToMove = Side.fromChar(fields[1].charAt(0));

		// Check castling rights
		if (fields[2].length() > 4 || fields[2].length() < 1) {
			throw new Error("Invalid castling rights descriptor in FEN : " + fenStr);
		} else if (fields[2].length() == 1) {
			// Case of a single character, - or k or K or q or Q
			if (fields[2].charAt(0) != '-' && fields[2].charAt(0) != 'k' && fields[2].charAt(0) != 'K' && fields[2].charAt(0) != 'q' && fields[2].charAt(0) != 'Q') {
				throw new Error("Invalid castling rights descriptor in FEN : " + fenStr);
			}
		} else {
			// Case of a sequence of k or K or q or Q
			for (int i = 0; i < fields[2].length(); i++) {
				// With two to four characters only K, Q, k and q are allowed, so a field mixing in
				// '-', such as "K-", is rejected.
				if (fields[2].charAt(i) != 'k' && fields[2].charAt(i) != 'K' && fields[2].charAt(i) != 'q' && fields[2].charAt(i) != 'Q') {
					throw new Error("Invalid castling rights descriptor in FEN : " + fenStr);
				}
			}
		}
		// Each right depends only on whether its letter appears anywhere in the field, so "KQ"
		// gives white both rights and black none.
		wCanCastleKingside = fields[2].indexOf("K") >= 0;
		wCanCastleQueenside = fields[2].indexOf("Q") >= 0;
		bCanCastleKingside = fields[2].indexOf("k") >= 0;
		bCanCastleQueenside = fields[2].indexOf("q") >= 0;

		// Check En passant square
		if (fields[3].equals("-")) {
			enPassantTargetSquare = null;
		} else {
			// Any value other than "-" must resolve through Square.get; a null result is reported
			// as an invalid square.
			enPassantTargetSquare = Square.get(fields[3]);
			if (enPassantTargetSquare == null) {
				throw new Error("Invalid en passant square in FEN : " + fenStr);
			}
		}

		// Long.valueOf throws NumberFormatException, not Error, when a clock or move field is not
		// a number.
		halfMoveClock = Long.valueOf(fields[4]);
		fullMoveNumber = Long.valueOf(fields[5]);
	}

	public String getPiecePlacement() {
		return piecePlacement;
	}

	void setPiecePlacement(final String piecePlacement) {
		this.piecePlacement = piecePlacement;
	}

	public Side getSideToMove() {
		return sideToMove;
	}

	void setSideToMove(final Side sideToMove) {
		this.sideToMove = sideToMove;
	}

	public boolean iswCanCastleKingside() {
		return wCanCastleKingside;
	}

	void setwCanCastleKingside(final boolean wCanCastleKingside) {
		this.wCanCastleKingside = wCanCastleKingside;
	}

	public boolean iswCanCastleQueenside() {
		return wCanCastleQueenside;
	}

	void setwCanCastleQueenside(final boolean wCanCastleQueenside) {
		this.wCanCastleQueenside = wCanCastleQueenside;
	}

	public boolean isbCanCastleKingside() {
		return bCanCastleKingside;
	}

	void setbCanCastleKingside(final boolean bCanCastleKingside) {
		this.bCanCastleKingside = bCanCastleKingside;
	}

	public boolean isbCanCastleQueenside() {
		return bCanCastleQueenside;
	}

	void setbCanCastleQueenside(final boolean bCanCastleQueenside) {
		this.bCanCastleQueenside = bCanCastleQueenside;
	}

	public ISquare getEnPassantTargetSquare() {
		return enPassantTargetSquare;
	}

	void setEnPassantTargetSquare(final ISquare enPassantTargetSquare) {
		this.enPassantTargetSquare = enPassantTargetSquare;
	}

	public long getHalfMoveClock() {
		return halfMoveClock;
	}

	void setHalfMoveClock(final long halfMoveClock) {
		this.halfMoveClock = halfMoveClock;
	}

	public long getFullMoveNumber() {
		return fullMoveNumber;
	}

	void setFullMoveNumber(final long fullMoveNumber) {
		this.fullMoveNumber = fullMoveNumber;
	}

	/**
	 * Counts the half moves already played from the fullmove number: 2n-2 with white to move and
	 * 2n-1 with black. Move 1 gives 0 for white and 1 for black, and move 10 with black to move
	 * gives 19.
	 */
	public long getHalfMoveDepth() {
		if (sideToMove.equals(Side.w)) {
			return 2L * getFullMoveNumber() - 2L;
		} else {
			return 2L * getFullMoveNumber() - 1L;
		}
	}

	@Override
	public String toString() {
		return piecePlacement + " " + sideToMove + " " + getCastlingAvailability() + " " + getEnPassantSquareAsText() + " " + getHalfMoveClock() + " " + getFullMoveNumber();
	}

	private String getEnPassantSquareAsText() {
		if (enPassantTargetSquare != null) {
			return enPassantTargetSquare.fileAndRank();
		} else {
			return "-";
		}
	}

	/**
	 * Letters are always written in the order K, Q, k, q, or as "-" when no right remains, so a
	 * parsed "qK" is rendered as "Kq".
	 */
	private String getCastlingAvailability() {
		String res = "";
		if (isCastlingNotPossible()) {
			return "-";
		}
		res += (wCanCastleKingside ? "K" : "");
		res += (wCanCastleQueenside ? "Q" : "");
		res += (bCanCastleKingside ? "k" : "");
		res += (bCanCastleQueenside ? "q" : "");
		return res;
	}

	private boolean isCastlingNotPossible() {
		return !wCanCastleKingside && !wCanCastleQueenside && !bCanCastleKingside && !bCanCastleQueenside;
	}

	/**
	 * The en passant square and both counters are left out, so positions reached at different move
	 * numbers compare equal; hashCode uses only the placement, which agrees with this.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof FEN)) {
			return false;
		}
		final FEN objAsFEN = (FEN) obj;
		return ((bCanCastleKingside == objAsFEN.bCanCastleKingside) &&
				(bCanCastleQueenside == objAsFEN.bCanCastleQueenside) &&
				(wCanCastleKingside == objAsFEN.wCanCastleKingside) &&
				(wCanCastleQueenside == objAsFEN.wCanCastleQueenside) &&
				(sideToMove == objAsFEN.sideToMove) &&
				piecePlacement.equals(objAsFEN.piecePlacement));
	}

	@Override
	public int hashCode() {
		return piecePlacement.hashCode();
	}
}

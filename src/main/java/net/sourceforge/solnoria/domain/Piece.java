package net.sourceforge.solnoria.domain;

/**
 * Declares chess pieces as constants. Provides few methods with all necessary information about a particular piece.
 * The enumeration values follow the alphabet 
 * used to describe a position (Forsyth-Edwards Notation).   
 */
public enum Piece {
	/**
	 * Declaration order matters: white pieces come first, then black. PieceIterator walks values()
	 * in this order.
	 */
	K, Q, R, B, N, P, k, q, r, b, n, p;

	/**
	 * @return true for a P or a p. Otherwise returns false.
	 */
	public boolean isPawn() {
		return this == P || this == p;
	}
	
	public Side getSide() {
		if(isWhiteMan()) {
			return Side.w;
		}
		return Side.b;
	}
	
	/**
	 * @return true for a K, or Q, or R, or B, or N, or P. Otherwise returns false.
	 */
	public boolean isWhiteMan() {
		return this == K || this == Q || this == R || this == B || this == N || this == P;
	}

	/**
	 * @return true for a k, or q, or r, or b, or n, or p. Otherwise returns false.
	 */
	public boolean isBlackMan() {
		// Plain negation, so every constant is exactly one colour.
		return !isWhiteMan();
	}

	/**
	 * 
	 * @param p the piece
	 * @return true if this and p are of different color. Otherwise returns false.  
	 */
	public boolean isOpponentMan(Piece p) {
		// p must be non-null.
		return (isWhiteMan() && p.isBlackMan()) ||
						(isBlackMan() && p.isWhiteMan());
	}

	public static Piece fromChar(char c) {
		switch(c) {
			case 'B' : return B; 
			case 'K' : return K;
			case 'N' : return N;
			case 'P' : return P;
			case 'Q' : return Q;
			case 'R' : return R; 
			case 'b' : return b; 
			case 'k' : return k;
			case 'n' : return n;
			case 'p' : return p;
			case 'q' : return q;
			case 'r' : return r; 
		}
		// Any other character, including '-' or a digit, throws an Error.
		throw new Error("Invalid argument to Piece.fromChar()");
	}
	/**
	 * @return true if this piece represents a King.
	 */
	public boolean isKing() {
		return this == K || this == k;
	}

	public boolean isRook() {
		return this == R || this == r;
	}

	public boolean isQueen() {
		return this == Q || this == q;
	}

	public boolean isBishop() {
		return this == B || this == b;
	}

	public boolean isKnight() {
		return this == N || this == n;
	}
	
	public boolean isOwnMan(Piece p) {
		return (isWhiteMan() && p.isWhiteMan()) ||
						(isBlackMan() && p.isBlackMan());
	}
	
	public boolean isSide(Side s) {
		if(s.equals(Side.w)) {
			return isWhiteMan();
		}
		return isBlackMan();
	}

	/** 
	 * @param drc side from which our man is coming 
	 * @return true if this piece can move along such an imaginary line.
	 */
	public boolean canMoveInDirection(Direction drc){
		// A king may use all eight directions. Pawns and knights get false for every direction.
		if(isKing()) {
			return true;
		}
		switch(drc) {
		case North:
		case South:
		case East:
		case West:
			return isRook() || isQueen();
		case NorthEast:
		case SouthEast:
		case NorthWest:
		case SouthWest:
			return isBishop() || isQueen();
		}
		throw new Error("Program logic is failing");
	}
	
	static Piece oppositeColor(Piece p) {
		// Flips the case of the constant's name, e.g. N becomes n and q becomes Q.
		Character c = p.toString().charAt(0);
		if(Character.isLowerCase(c)) {
			return fromChar(Character.toUpperCase(c));
		}
		return fromChar(Character.toLowerCase(c));
	}
	
	public static boolean areEqual(Piece p1, Piece p2) {
		// Null-safe: two nulls count as equal, a single null does not.
		return p1 == null && p2 == null || (p1 != null && p1.equals(p2));
	}
}

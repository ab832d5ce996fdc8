package net.sourceforge.solnoria.domain;

/**
 * One square of the board. There are exactly 64 instances, shared by everybody, so squares can be
 * compared with ==. Each square has an index, rank * 8 + file, so a1 is 0, h1 is 7 and h8 is 63;
 * the index is both its hash code and its byte form.
 */
public final class Square implements ISquare {

	private static final Square[] all = new Square[64];

	static {
		for (int i = 0; i < 64; i++) {
			all[i] = new Square(i);
		}
	}

	/**
	 * These must come after the static block: initializers run in the order they are written, and
	 * before that block runs every entry of all is null.
	 */
	public static final Square A1 = all[0], B1 = all[1], C1 = all[2], D1 = all[3], E1 = all[4], F1 = all[5], G1 = all[6], H1 = all[7];
	public static final Square A2 = all[8], B2 = all[9], C2 = all[10], D2 = all[11], E2 = all[12], F2 = all[13], G2 = all[14], H2 = all[15];
	public static final Square A3 = all[16], B3 = all[17], C3 = all[18], D3 = all[19], E3 = all[20], F3 = all[21], G3 = all[22], H3 = all[23];
	public static final Square A4 = all[24], B4 = all[25], C4 = all[26], D4 = all[27], E4 = all[28], F4 = all[29], G4 = all[30], H4 = all[31];
	public static final Square A5 = all[32], B5 = all[33], C5 = all[34], D5 = all[35], E5 = all[36], F5 = all[37], G5 = all[38], H5 = all[39];
	public static final Square A6 = all[40], B6 = all[41], C6 = all[42], D6 = all[43], E6 = all[44], F6 = all[45], G6 = all[46], H6 = all[47];
	public static final Square A7 = all[48], B7 = all[49], C7 = all[50], D7 = all[51], E7 = all[52], F7 = all[53], G7 = all[54], H7 = all[55];
	public static final Square A8 = all[56], B8 = all[57], C8 = all[58], D8 = all[59], E8 = all[60], F8 = all[61], G8 = all[62], H8 = all[63];

	private final int index;
	private final RankValue rank;
	private final FileValue file;

	private Square(int index) {
		this.index = index;
		// Example: index 28 gives rank ordinal 3 and file ordinal 4, which is e4.
		this.rank = RankValue.get((byte) (index / 8));
		this.file = FileValue.get(index % 8);
	}

	/**
	 * Note the order: rank first, then file.
	 */
	public static ISquare get(RankValue r, FileValue f) {
		return all[r.ordinal() * 8 + f.ordinal()];
	}

	/**
	 * @param s
	 *            a square name such as "e4"
	 * @return the square, or null if s names no square
	 */
	public static ISquare get(String s) {
		if (s.length() != 2) {
			return null;
		}
		// Example: "e4" gives rank 3 and file 4, which is index 28. Upper case letters or digits
		// out of range give null; a null s throws NullPointerException.
		return at(s.charAt(1) - '1', s.charAt(0) - 'a');
	}

	/**
	 * The inverse of {@link #toByte()}.
	 */
	public static ISquare fromByte(byte b) {
		// A negative byte or one above 63 throws ArrayIndexOutOfBoundsException.
		return all[b];
	}

	/**
	 * The inverse of {@link #hashCode()}.
	 */
	public static ISquare unHash(short h) {
		// Values outside 0..63 throw ArrayIndexOutOfBoundsException.
		return all[h];
	}

	/**
	 * @return the square on the same file and the folded rank, e.g. e2 gives e7.
	 */
	public static ISquare mirrorOf(ISquare sqr) {
		return get(RankValue.mirrorOf(sqr.rank()), sqr.file());
	}

	/**
	 * @return the square of the pawn that is taken when a pawn on capturingPawnFrom captures en
	 *         passant on epTarget: the rank of the capturing pawn, the file of the target.
	 */
	public static ISquare enPassantCapturedOn(ISquare capturingPawnFrom, ISquare epTarget) {
		// Example: a pawn on e5 capturing en passant on d6 takes the pawn on d5.
		return get(capturingPawnFrom.rank(), epTarget.file());
	}

	/**
	 * @return the square at the given rank and file ordinals, or null if that is off the board.
	 */
	private static ISquare at(int rankOrdinal, int fileOrdinal) {
		if (rankOrdinal < 0 || rankOrdinal > 7 || fileOrdinal < 0 || fileOrdinal > 7) {
			return null;
		}
		return all[rankOrdinal * 8 + fileOrdinal];
	}

	private ISquare offset(int ranks, int files) {
		return at(rank.ordinal() + ranks, file.ordinal() + files);
	}

	@Override
	public RankValue rank() {
		return rank;
	}

	@Override
	public FileValue file() {
		return file;
	}

	@Override
	public String fileAndRank() {
		return "" + fileLetter() + rankLetter();
	}

	@Override
	public char rankLetter() {
		return (char) ('1' + rank.ordinal());
	}

	@Override
	public char fileLetter() {
		return (char) ('a' + file.ordinal());
	}

	@Override
	public ISquare next() {
		// The order runs across ranks: the square after h1 is a2, and h8 has no next square.
		return index < 63 ? all[index + 1] : null;
	}

	@Override
	public ISquare previous() {
		return index > 0 ? all[index - 1] : null;
	}

	@Override
	public boolean isOnAFile() {
		return file == FileValue.a;
	}

	@Override
	public boolean isOnHFile() {
		return file == FileValue.h;
	}

	@Override
	public boolean isOnFirstRank() {
		return rank == RankValue.first;
	}

	@Override
	public boolean isOnLastRank() {
		return rank == RankValue.eighth;
	}

	@Override
	public ISquare rankAboveMe() {
		return offset(1, 0);
	}

	@Override
	public ISquare rankBelowMe() {
		return offset(-1, 0);
	}

	@Override
	public ISquare fileToMyRight() {
		return offset(0, 1);
	}

	@Override
	public ISquare fileToMyLeft() {
		return offset(0, -1);
	}

	@Override
	public boolean isImmediatelyDiagonallyAboveMe(final ISquare sqr) {
		// "Above" means towards rank 8 whichever side is looking.
		return sqr.rank().ordinal() == rank.ordinal() + 1 && Math.abs(sqr.file().ordinal() - file.ordinal()) == 1;
	}

	@Override
	public boolean isImmediatelyDiagonallyBelowMe(final ISquare sqr) {
		return sqr.rank().ordinal() == rank.ordinal() - 1 && Math.abs(sqr.file().ordinal() - file.ordinal()) == 1;
	}

	@Override
	public ISquare diagonallyLeftAboveMe() {
		return offset(1, -1);
	}

	@Override
	public ISquare diagonallyLeftBelowMe() {
		return offset(-1, -1);
	}

	@Override
	public ISquare diagonallyRightAboveMe() {
		return offset(1, 1);
	}

	@Override
	public ISquare diagonallyRightBelowMe() {
		return offset(-1, 1);
	}

	@Override
	public boolean adjacentTo(ISquare sqr) {
		// King distance 1; the square itself has distance 0, so it is not adjacent to itself.
		return Math.max(Math.abs(sqr.rank().ordinal() - rank.ordinal()), Math.abs(sqr.file().ordinal() - file.ordinal())) == 1;
	}

	@Override
	public ISquare twoRanksAboveMe() {
		return offset(2, 0);
	}

	@Override
	public ISquare twoRanksBelowMe() {
		return offset(-2, 0);
	}

	@Override
	public boolean isOnSameDiagonalAs(ISquare otherSqr) {
		// Covers both diagonal directions, and a square counts as being on its own diagonal.
		return Math.abs(otherSqr.rank().ordinal() - rank.ordinal()) == Math.abs(otherSqr.file().ordinal() - file.ordinal());
	}

	/**
	 * a1 is a dark square.
	 */
	@Override
	public boolean isWhite() {
		// a1 gives 0 + 0, even, so it is dark; h1 gives 0 + 7, odd, so it is light.
		return (rank.ordinal() + file.ordinal()) % 2 == 1;
	}

	@Override
	public byte toByte() {
		return (byte) index;
	}

	@Override
	public int hashCode() {
		return index;
	}

	@Override
	public String toString() {
		return fileAndRank();
	}
}

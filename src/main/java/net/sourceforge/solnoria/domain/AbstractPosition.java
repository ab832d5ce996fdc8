package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.solnoria.common.PositionLegalityStatus;
import net.sourceforge.solnoria.plugin.api.StartPawn;

/**
 * The state of a position and the logic that both modes share. {@link Position} wraps one of the two
 * subclasses, {@link PositionPlaying} or {@link PositionSetup}, and hands its calls on to it.
 */
abstract class AbstractPosition {

	private Side sideToMove;
	private Board board;
	private ISquare enPassantTargetSquare;
	/**
	 * Null means not yet computed. Setters that change the side to move, the board, the en passant
	 * square or a castling right reset it; the clock setters and the king square setters leave it
	 * as it is.
	 */
	private List<IMove> legalMovesCache;
	private long fullMoveNumber;
	private long halfMoveClock;
	private boolean wCanCastleKingside;
	private boolean wCanCastleQueenside;
	private boolean bCanCastleKingside;
	private boolean bCanCastleQueenside;
	private ISquare wKingSquare;
	private ISquare bKingSquare;
	/** The position that wraps this one; the move iterators work on it. */
	private Position ctx;

	/**
	 * Package-private so the subclasses can keep these counts up to date as men are placed, moved
	 * and taken.
	 */
	int nWhiteMen;
	int nBlackMen;
	int nWhitePawns;
	int nBlackPawns;
	int nPawnsThatLeftHome;

	public abstract List<IMove> getLegalMoves();

	public abstract List<String> getLegalMovesAsStrings();

	public abstract boolean isPrefixOfLegalMove(String moveInput);

	public abstract boolean isSuffixOfLegalMove(String moveInput);

	public abstract void setPieceAt(Piece pcs, ISquare sqr);

	public abstract IMove getMove(ISquare fromSqr, ISquare toSqr);

	abstract void makeMove(IMove m);

	abstract IPosition updateWith(IMove m);

	abstract void updateMeWith(IMove m);

	abstract IMove parseMovePGN(String movePGN);

	abstract IMove parseMovePgnImport(String SAN, boolean checkIfMoveIsCheck);

	abstract void clearBoard();

	abstract PositionMode getMode();

	abstract PositionLegalityStatus getLegalityStatus();

	abstract int getWhiteKingCount();

	abstract int getBlackKingCount();

	abstract void clearSquare(ISquare sqr);

	/**
	 * @return true if the SAN of one of the legal moves is pgnMove.
	 */
	public boolean isLegalMove(String pgnMove) {
		return getLegalMovesAsStrings().contains(pgnMove);
	}

	/**
	 * @return the SAN of each legal move that starts with the prefix, or null (never an empty list)
	 *         if none does.
	 */
	public List<String> completeMove(String prefix) {
		final List<String> res = new ArrayList<String>();
		for (String san : getLegalMovesAsStrings()) {
			if (san.startsWith(prefix)) {
				res.add(san);
			}
		}
		return res.isEmpty() ? null : res;
	}

	/**
	 * @return true if the king of the side to move is attacked.
	 */
	public boolean isCheckSituation() {
		return new CheckChecker().isKingInCheck(board, sideToMove, getKingSquare(sideToMove), Direction.values, true);
	}

	public FEN getFEN() {
		final FEN fen = new FEN();
		fen.setPiecePlacement(getPiecePlacement());
		fen.setSideToMove(sideToMove);
		fen.setwCanCastleKingside(wCanCastleKingside);
		fen.setwCanCastleQueenside(wCanCastleQueenside);
		fen.setbCanCastleKingside(bCanCastleKingside);
		fen.setbCanCastleQueenside(bCanCastleQueenside);
		fen.setEnPassantTargetSquare(enPassantTargetSquare);
		fen.setHalfMoveClock(halfMoveClock);
		fen.setFullMoveNumber(fullMoveNumber);
		return fen;
	}

	/**
	 * @return the first field of the FEN: rank 8 first, a run of empty squares as one digit.
	 */
	private String getPiecePlacement() {
		final StringBuilder sb = new StringBuilder();
		int empty = 0;
		final AllBoardSquareIterator iter = new AllBoardSquareIterator();
		while (iter.hasNext()) {
			final ISquare sqr = iter.next();
			final Piece p = board.getPieceAt(sqr);
			if (p == null) {
				empty++;
			} else {
				if (empty > 0) {
					sb.append(empty);
				}
				empty = 0;
				sb.append(p);
			}
			// A run of empty squares is flushed before each piece and at the end of each rank, so
			// an empty rank gives "8" and the start position begins "rnbqkbnr/pppppppp/8/". There
			// is no '/' after rank 1.
			if (sqr.isOnHFile()) {
				if (empty > 0) {
					sb.append(empty);
				}
				empty = 0;
				if (!sqr.isOnFirstRank()) {
					sb.append('/');
				}
			}
		}
		return sb.toString();
	}

	/**
	 * @return the rows of a text diagram, one a rank, the first row the far side of the given side;
	 *         an empty square is a dot.
	 */
	public String[] asciiBoard(Side s) {
		final String[] res = new String[8];
		for (int r = 0; r < 8; r++) {
			final StringBuilder sb = new StringBuilder();
			for (int f = 0; f < 8; f++) {
				// For black the diagram is turned 180 degrees: row 0 is rank 1 read from h to a,
				// not rank 8 read from a to h.
				final ISquare sqr = s == Side.w ? Square.get(RankValue.get((byte) (7 - r)), FileValue.get(f))
						: Square.get(RankValue.get((byte) r), FileValue.get(7 - f));
				final Piece p = board.getPieceAt(sqr);
				sb.append(p == null ? "." : p.toString());
			}
			res[r] = sb.toString();
		}
		return res;
	}

	public String asciiBoardAsString(Side s) {
		// The last row also ends with a newline.
		return String.join("\n", asciiBoard(s)) + "\n";
	}

	/**
	 * @return the number of plies played before this position.
	 */
	public int getHalfMoveDepth() {
		// Examples: move 1 with white to move gives 0, move 1 with black to move gives 1, move 3
		// with white to move gives 4. A full move number of 0 gives a negative depth.
		return (int) (2 * fullMoveNumber - 2 + (sideToMove == Side.b ? 1 : 0));
	}

	/**
	 * Equal for positions with equal FENs: it leaves out the en passant square and the clocks.
	 */
	public int hashCodeCollisionFree() {
		// Each castling right adds one bit, so the result is (board hash * 31 + side) * 16 + 8*wK
		// + 4*wQ + 2*bK + bQ, with int overflow wrapping silently.
		int h = board.hashCode() * 31 + (sideToMove == Side.w ? 1 : 0);
		h = h * 2 + (wCanCastleKingside ? 1 : 0);
		h = h * 2 + (wCanCastleQueenside ? 1 : 0);
		h = h * 2 + (bCanCastleKingside ? 1 : 0);
		return h * 2 + (bCanCastleQueenside ? 1 : 0);
	}

	/**
	 * Makes the board report h as its hash code.
	 */
	public void setHashCode(int h) {
		// The board changes that follow XOR their keys into this value.
		board.setHashCode(h);
	}

	public Board copyTheBoard() {
		// The copy shares no array with this board, so changing it leaves the position alone.
		return board.copy();
	}

	public ISquare getKingSquare(Side s) {
		// Any side other than w gives the black king. This returns the stored square and does not
		// search the board, so the king square setters must be kept in step with it.
		return s == Side.w ? wKingSquare : bKingSquare;
	}

	public Piece getPieceAt(ISquare sqr) {
		return board.getPieceAt(sqr);
	}

	public boolean isSquareEmpty(ISquare sqr) {
		return board.isSquareEmpty(sqr);
	}

	public int getWhiteManCount() {
		return nWhiteMen;
	}

	public int getBlackManCount() {
		return nBlackMen;
	}

	public int getWhitePawnCount() {
		return nWhitePawns;
	}

	public int getBlackPawnCount() {
		return nBlackPawns;
	}

	public int getPawnsThatLeftHomeCount() {
		return nPawnsThatLeftHome;
	}

	/**
	 * @return the start pawns whose home square holds no pawn of their side.
	 */
	public Set<StartPawn> getPawnsThatLeftHome() {
		final Set<StartPawn> res = EnumSet.noneOf(StartPawn.class);
		for (StartPawn sp : StartPawn.values()) {
			// The first eight StartPawn constants are taken as white's and the rest as black's,
			// and each constant's name must be a square name. Any pawn of the right colour on the
			// home square counts as not having left.
			final Piece home = sp.ordinal() < 8 ? Piece.P : Piece.p;
			if (board.getPieceAt(Square.get(sp.name())) != home) {
				res.add(sp);
			}
		}
		return res;
	}

	public Side getSideToMove() {
		return sideToMove;
	}

	public void setSideToMove(Side sideToMove) {
		this.sideToMove = sideToMove;
		// The legal moves depend on the side to move, so the cache is reset.
		legalMovesCache = null;
	}

	/**
	 * @return the live board, which the move generator changes and restores while it works.
	 */
	public Board getBoard() {
		return board;
	}

	public void setBoard(Board board) {
		this.board = board;
		legalMovesCache = null;
	}

	public ISquare getEnPassantTargetSquare() {
		return enPassantTargetSquare;
	}

	public void setEnPassantTargetSquare(ISquare enPassantTargetSquare) {
		this.enPassantTargetSquare = enPassantTargetSquare;
		legalMovesCache = null;
	}

	List<IMove> getLegalMovesCache() {
		return legalMovesCache;
	}

	void setLegalMovesCache(List<IMove> legalMovesCache) {
		this.legalMovesCache = legalMovesCache;
	}

	public long getFullMoveNumber() {
		return fullMoveNumber;
	}

	public void setFullMoveNumber(long fullMoveNumber) {
		// The clocks do not change the legal moves, so the cache is kept.
		this.fullMoveNumber = fullMoveNumber;
	}

	public long getHalfMoveClock() {
		return halfMoveClock;
	}

	public void setHalfMoveClock(long halfMoveClock) {
		this.halfMoveClock = halfMoveClock;
	}

	public boolean iswCanCastleKingside() {
		return wCanCastleKingside;
	}

	public void setwCanCastleKingside(boolean b) {
		wCanCastleKingside = b;
		legalMovesCache = null;
	}

	public boolean iswCanCastleQueenside() {
		return wCanCastleQueenside;
	}

	public void setwCanCastleQueenside(boolean b) {
		wCanCastleQueenside = b;
		legalMovesCache = null;
	}

	public boolean isbCanCastleKingside() {
		return bCanCastleKingside;
	}

	public void setbCanCastleKingside(boolean b) {
		bCanCastleKingside = b;
		legalMovesCache = null;
	}

	public boolean isbCanCastleQueenside() {
		return bCanCastleQueenside;
	}

	public void setbCanCastleQueenside(boolean b) {
		bCanCastleQueenside = b;
		legalMovesCache = null;
	}

	public ISquare getwKingSquare() {
		return wKingSquare;
	}

	public void setwKingSquare(ISquare sqr) {
		wKingSquare = sqr;
	}

	public ISquare getbKingSquare() {
		return bKingSquare;
	}

	public void setbKingSquare(ISquare sqr) {
		bKingSquare = sqr;
	}

	Position getCtx() {
		return ctx;
	}

	void setCtx(Position ctx) {
		this.ctx = ctx;
	}
}

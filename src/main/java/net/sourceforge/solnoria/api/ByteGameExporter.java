package net.sourceforge.solnoria.api;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.KnightMoveIterator;
import net.sourceforge.solnoria.domain.Piece;

/**
 * Writes a game in the native form that SolnoRiaGameSymbolGetter reads: one byte per symbol, a
 * move given as the index of the moving piece within its type (by the piece tracker, for the side
 * to move) and a step. Codes: 0/1 castling short/long, 2/3 variation start/end, 4 NAG (the next
 * byte is the NAG - 128), 5 text comment (the next entry of the comment list), 6 null move, 8-15
 * king, 16-31 knights, 32-63 pawns (a promotion is followed by the piece's ordinal), 64-127
 * queen, negative bytes rook and bishop. A queen with an index above 0, or a rook, bishop or
 * knight with an index above 1, is preceded by a prefix byte holding its index (64 for 9,
 * index - 129 for 1 to 8).
 * <p>
 * A move's comment and NAGs follow the move. The comment and NAGs of the position it leads to
 * follow after them, marked by a position comment (with empty text when there is none), so that
 * its NAGs are told apart from the move's.
 * <p>
 * The game's tracker is read before each move; the game advances it when the walk moves on.
 */
final class ByteGameExporter extends AbstractGameExporter {
	private static final int CASTLING_SHORT = 0;
	private static final int CASTLING_LONG = 1;
	private static final int VARIATION_START = 2;
	private static final int VARIATION_END = 3;
	private static final int NAG = 4;
	private static final int TEXT_COMMENT = 5;
	private static final int NULL_MOVE = 6;
	private static final int KING = 8;
	private static final int KNIGHT = 16;
	private static final int PAWN = 32;
	private static final int QUEEN = 64;

	private final IHasPieceTracker game;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final List<TextComment> textComments = new ArrayList<TextComment>();

	ByteGameExporter(IHasPieceTracker game) {
		this.game = game;
	}

	ByteGameExporterOutput getOutput() {
		return new ByteGameExporterOutput(bytes.toByteArray(), textComments);
	}

	private void writeMove(IGame g, int i) {
		writeMove(g.getMove(i));
		String comment = g.getMoveCommentText(i);
		if (comment != null && !comment.isEmpty()) {
			bytes.write(TEXT_COMMENT);
			textComments.add(new TextComment(comment, TextComment.Type.MoveComment));
		}
		for (int j = 0, n = g.getMoveCommentNagCount(i); j < n; j++) {
			writeNag(g.getMoveCommentNag(i, j));
		}
	}

	private void writeNag(int nag) {
		bytes.write(NAG);
		// ByteArrayOutputStream keeps the low eight bits, so NAGs 0 to 255 become bytes -128 to
		// 127. NAG 1 is written as -127.
		bytes.write(nag - 128);
	}

	private void writePositionComment(IGame g) {
		String comment = g.getPositionCommentText();
		int nagCount = g.getPositionCommentNagCount();
		// NAGs alone still need the marker byte; its text entry is then empty.
		if ((comment != null && !comment.isEmpty()) || nagCount > 0) {
			bytes.write(TEXT_COMMENT);
			textComments.add(new TextComment(comment == null ? "" : comment, TextComment.Type.PositionComment));
		}
		for (int j = 0; j < nagCount; j++) {
			writeNag(g.getPositionCommentNag(j));
		}
	}

	private void writeMove(IMove m) {
		if (m == null) {
			bytes.write(NULL_MOVE);
			return;
		}
		if (m.isShortCastling()) {
			bytes.write(CASTLING_SHORT);
			return;
		}
		if (m.isLongCastling()) {
			bytes.write(CASTLING_LONG);
			return;
		}
		IReadOnlyPieceTracker tracker = game.getPieceTracker();
		ISquare from = m.getFromSquare();
		ISquare to = m.getToSquare();
		Piece piece = m.getMovingPiece();
		// The tracker must still describe the position before this move, because the piece is
		// looked up on its origin square.
		int index = tracker.getPieceIndex(from);
		int df = to.file().ordinal() - from.file().ordinal();
		int dr = to.rank().ordinal() - from.rank().ordinal();
		int length = Math.max(Math.abs(df), Math.abs(dr));

		if (piece.isPawn()) {
			// Step 16 captures towards the h-file, 24 towards the a-file, and 8 is a double step.
			// Pawn index 3 capturing towards the h-file gives 32 + 16 + 3 = 51.
			int step = df > 0 ? 16 : df < 0 ? 24 : length == 2 ? 8 : 0;
			bytes.write(PAWN + step + index);
			if (m.getPromotionPiece() != null) {
				bytes.write(m.getPromotionPiece().ordinal());
			}
		} else if (piece.isKing()) {
			bytes.write(KING + direction(df, dr));
		} else if (piece.isQueen()) {
			writePrefix(index, 0);
			// A length of 1 to 7 in bits 3 to 5 keeps the byte in 72 to 127. Three squares up
			// (direction 2) gives 64 + 24 + 2 = 90.
			bytes.write(QUEEN + (length << 3) + direction(df, dr));
		} else {
			writePrefix(index, 1);
			// This bit tells index 0 from index 1. A prefixed piece's byte carries 0 here.
			int which = index == 1 ? 1 : 0;
			if (piece.isKnight()) {
				bytes.write(KNIGHT + 8 * which + knightDirection(from, to));
			} else if (piece.isRook()) {
				int d = df > 0 ? 0 : dr > 0 ? 1 : df < 0 ? 2 : 3;
				// Bit 0 is clear for a rook and set for a bishop. The second rook moving two
				// squares up gives -128 + 64 + 16 + 2 = -46.
				bytes.write(-128 + 64 * which + (length << 3) + (d << 1));
			} else {
				int d = df > 0 ? (dr > 0 ? 0 : 3) : (dr > 0 ? 1 : 2);
				bytes.write(-128 + 64 * which + (length << 3) + (d << 1) + 1);
			}
		}
	}

	/**
	 * Writes the index of a piece whose index cannot be told by the move byte itself.
	 */
	private void writePrefix(int index, int highestIndexWithoutPrefix) {
		if (index > highestIndexWithoutPrefix) {
			// Move bytes never take these values: a queen move is at least 72 (its length is 1 or
			// more), and rook and bishop bytes start at -120. So 64 and -128 to -121 (index 1 to
			// 8) mark a prefix. Index 3 gives -126.
			bytes.write(index == 9 ? 64 : index - 129);
		}
	}

	/**
	 * 0 towards the h-file, then counterclockwise: 1 up-right, 2 up, 3 up-left, 4 left, 5
	 * down-left, 6 down, 7 down-right.
	 */
	private static int direction(int df, int dr) {
		int f = Integer.signum(df);
		int r = Integer.signum(dr);
		if (r == 0) {
			return f > 0 ? 0 : 4;
		}
		if (r > 0) {
			return 2 - f;
		}
		return 6 + f;
	}

	/**
	 * The place of the target among the jumps KnightMoveIterator lists from the origin.
	 */
	private static int knightDirection(ISquare from, ISquare to) {
		KnightMoveIterator it = KnightMoveIterator.getIt(from);
		int j = 0;
		while (it.hasNext()) {
			if (it.next().equals(to)) {
				return j;
			}
			j++;
		}
		// Reached only when the target is none of the listed jumps.
		throw new IllegalArgumentException("not a knight move: " + from.fileAndRank() + to.fileAndRank());
	}

	/**
	 * Tags live outside the native form.
	 */
	@Override
	public void buildTags(IGame g) {
	}

	@Override
	public void buildPositionComment(IGame g, boolean afterMove) {
		writePositionComment(g);
	}

	/**
	 * Mate is not stored.
	 */
	@Override
	public void buildCheckForMate(IGame g) {
	}

	@Override
	public void buildVariationEnd() {
		bytes.write(VARIATION_END);
	}

	/**
	 * Nothing to write here.
	 */
	@Override
	public void buildBeforeMove() {
	}

	/**
	 * Nothing to write here.
	 */
	@Override
	public void buildAtNewMoveChoice() {
	}

	/**
	 * Move numbers are not stored.
	 */
	@Override
	public void buildMoveNumberIndicatorWhite(IGame g) {
	}

	@Override
	public void buildFirstMove(IGame g) {
		writeMove(g, 0);
	}

	@Override
	public void buildVariationStart(IGame g, int i) {
		bytes.write(VARIATION_START);
		writeMove(g, i);
	}

	@Override
	public void buildTheOnlyMove(IGame g) {
		writeMove(g, 0);
	}

	/**
	 * The main move was written before the variations.
	 */
	@Override
	public void buildMainlineAfterLastVariation(IGame g) {
	}

	@Override
	public void buildAfterMove(IGame g) {
		writePositionComment(g);
	}

	/**
	 * The output is complete.
	 */
	@Override
	public void buildFinish(IGame g) {
	}
}

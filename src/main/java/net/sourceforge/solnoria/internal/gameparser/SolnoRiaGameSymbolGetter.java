/*
 * Decodes a compact byte stream of one chess game into a sequence of symbols: moves as from/to
 * square pairs, variation starts and ends, numeric annotations and text comments. Each call to
 * read() consumes the bytes of one symbol, between one and three, from a single cursor. Until the
 * next read(), getType(), getContent() and getAdditionalContent() describe that symbol. A move
 * byte does not name squares directly: it picks a piece by type and index and asks the piece
 * tracker for that piece's start square. The target square is then derived from a direction and
 * distance packed into the same byte, so each result depends on the tracker's state at the moment
 * read() is called. Text comments are taken in order from a separate list.
 */
package net.sourceforge.solnoria.internal.gameparser;

import java.util.List;

import net.sourceforge.solnoria.api.IPieceTracker;
import net.sourceforge.solnoria.api.IReadOnlyPieceTracker;
import net.sourceforge.solnoria.api.TextComment;
import net.sourceforge.solnoria.domain.FileValue;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.KnightMoveIterator;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.RankValue;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.Square;
import net.sourceforge.solnoria.plugin.api.GameSymbolType;
import net.sourceforge.solnoria.plugin.api.IGameSymbolGetter;
import net.sourceforge.solnoria.util.MutablePair;
import net.sourceforge.solnoria.util.RuntimeLogger;

final class SolnoRiaGameSymbolGetter implements IGameSymbolGetter<MutablePair<ISquare, ISquare>> {

	private final byte[] bytes;
	/**
	 * Position of the next unread byte; read() advances it once per byte consumed, and isAtEnd()
	 * compares it with the array length.
	 */
	private int indexInBytes;
	private final IReadOnlyPieceTracker pieceTracker;

	/**
	 * This single pair is overwritten by every read(), so a caller that keeps the pair from
	 * getContent() past the next read() sees it change.
	 */
	private final MutablePair<ISquare, ISquare> content;
	private GameSymbolType gameSymbolType;

	/**
	 * Extra data for the current symbol: an Integer for a NAG, a TextComment for a comment, a
	 * Piece for a pawn promotion, otherwise null. read() clears it first, so it never carries over
	 * from the previous symbol.
	 */
	private Object additionalContent;

	/**
	 * Piece index taken from a prefix byte: 1 to 8 for bytes -128 to -121, 9 for byte 64, and -1
	 * when no prefix was read. When positive, queen, rook, bishop and knight moves use it in place
	 * of their own index.
	 */
	private int promotedPieceIndex;

	// index of the next entry in textComments
	private int textCommentIndex;
	/**
	 * May be null; in that case every comment marker yields an empty position comment.
	 */
	private final List<TextComment> textComments;

	/**
	 * Together these give the tested ranges: king bytes 8 to 15, knight 16 to 31, pawn 32 to 63
	 * and queen 64 to 127. Negative bytes are rooks or bishops.
	 */
	private static final byte PAWN_MOVE_MINIMUM_VALUE = Byte.parseByte("00100000", 2);
	private static final byte QUEEN_MOVE_MINIMUM_VALUE = Byte.parseByte("01000000", 2);
	private static final byte KNIGHT_MOVE_MINIMUM_VALUE = Byte.parseByte("00010000", 2);
	private static final byte KING_MOVE_MINIMUM_VALUE = Byte.parseByte("00001000", 2);
	private static final byte KING_MOVE_MAXIMUM_VALUE = Byte.parseByte("00001111", 2);

	/**
	 * The byte array and comment list are kept as given, and the tracker is only read through its
	 * read-only view.
	 */
	SolnoRiaGameSymbolGetter(final byte[] gameBytes, final List<TextComment> textComments,
			final IPieceTracker tracker) {
		bytes = gameBytes;
		indexInBytes = 0;
		pieceTracker = tracker;
		this.content = new MutablePair<>(null, null);
		this.textCommentIndex = 0;
		this.textComments = textComments;
	}

	/**
	 * Precondition: isAtEnd() is false, otherwise the array access throws
	 * ArrayIndexOutOfBoundsException. The type is preset to Move, and only marker bytes 2 to 5
	 * change it. The piece ranges don't overlap, so the order of the piece branches doesn't change
	 * the result; byte 7 matches none and throws.
	 */
	@Override
	public boolean read() {
		this.additionalContent = null;

		// The prefix test comes first, so byte 64 and bytes -128 to -121 are never decoded as
		// queen, rook or bishop moves themselves; they only select the piece for the byte that
		// follows.
		byte currentByte = bytes[indexInBytes++];
		this.promotedPieceIndex = getPromotedPieceIndex(currentByte);
		if (promotedPieceIndex > 0) {
			currentByte = bytes[indexInBytes++];
		}

		gameSymbolType = GameSymbolType.Move;

		if (currentByte == 0) {
			readShortCastling();
		} else if (currentByte == 1) {
			readLongCastling();
		} else if (currentByte == 2) {
			gameSymbolType = GameSymbolType.VariationStarter;
		} else if (currentByte == 3) {
			gameSymbolType = GameSymbolType.VariationEnder;
		} else if (currentByte == 4) {
			// The NAG value sits in the following byte. Adding 128 maps the signed range -128..127
			// onto 0..255, so byte -126 gives NAG 2.
			currentByte = bytes[indexInBytes++];
			gameSymbolType = GameSymbolType.NAG;
			int nagAsInt = currentByte;
			nagAsInt += 128;
			additionalContent = nagAsInt;
		} else if (currentByte == 5) {

			this.gameSymbolType = GameSymbolType.TextComment;
			if (this.textComments == null) {
				additionalContent = new TextComment("", TextComment.Type.PositionComment);
			} else {
				// Comments are consumed in list order, one per marker byte.
				additionalContent = textComments.get(textCommentIndex++);
			}

		} else if (currentByte == 6) {
			gameSymbolType = GameSymbolType.Move;
			// Byte 6 yields a Move whose two squares are both null.
			this.content.setFirst(null);
			this.content.setSecond(null);
		} else if (isPawnMove(currentByte)) {
			readPawnMove(currentByte);
		} else if (isBishopMove(currentByte)) {
			readBishopMove(currentByte);
		} else if (isKnightMove(currentByte)) {
			readKnightMove(currentByte);
		} else if (isRookMove(currentByte)) {
			readRookMove(currentByte);
		} else if (isQueenMove(currentByte)) {
			readQueenMove(currentByte);
		} else if (isKingMove(currentByte)) {
			readKingMove(currentByte);
		} else {
			throw new Error("Not implemented yet!");
		}

		return true;
	}

	/**
	 * Example: byte -126 gives 129 - 126 = 3.
	 */
	private int getPromotedPieceIndex(final byte currentByte) {
		if (currentByte == 64)
			return 9;
		if (currentByte >= -128 && currentByte <= -121) {
			return 129 + currentByte;
		}
		return -1;
	}

	/**
	 * The castling squares depend only on the side to move; the pair holds just the king's move,
	 * not the rook's.
	 */
	private void readShortCastling() {
		if (this.pieceTracker.getSideToMove() == Side.w) {
			this.content.setFirst(Square.E1);
			this.content.setSecond(Square.G1);
		} else {
			this.content.setFirst(Square.E8);
			this.content.setSecond(Square.G8);
		}
	}

	private void readLongCastling() {
		if (this.pieceTracker.getSideToMove() == Side.w) {
			this.content.setFirst(Square.E1);
			this.content.setSecond(Square.C1);
		} else {
			this.content.setFirst(Square.E8);
			this.content.setSecond(Square.C8);
		}
	}

	private void readKingMove(final byte currentByte) {
		// Directions 0 to 7 run counter-clockwise from one file up: 0 is file+1, 2 is rank+1, 4 is
		// file-1 and 6 is rank-1, with the odd values being the diagonals between them. Example:
		// byte 13 gives direction 5, one rank and one file down.
		final byte direction = (byte) (currentByte - KING_MOVE_MINIMUM_VALUE);

		// The king needs no index; its square comes straight from the tracker.
		final ISquare fromSquare = this.pieceTracker.getKingSquare();
		this.content.setFirst(fromSquare);

		RankValue rv;
		FileValue fv;

		switch (direction) {
		case (0):
			rv = fromSquare.rank();
			fv = FileValue.incr(fromSquare.file());
			break;

		case (1):
			rv = RankValue.incr(fromSquare.rank());
			fv = FileValue.incr(fromSquare.file());
			break;

		case (2):
			rv = RankValue.incr(fromSquare.rank());
			fv = fromSquare.file();
			break;

		case (3):
			rv = RankValue.incr(fromSquare.rank());
			fv = FileValue.decr(fromSquare.file());
			break;

		case (4):
			rv = fromSquare.rank();
			fv = FileValue.decr(fromSquare.file());
			break;

		case (5):
			rv = RankValue.decr(fromSquare.rank());
			fv = FileValue.decr(fromSquare.file());
			break;

		case (6):
			rv = RankValue.decr(fromSquare.rank());
			fv = fromSquare.file();
			break;

		case (7):
			rv = RankValue.decr(fromSquare.rank());
			fv = FileValue.incr(fromSquare.file());
			break;

		default:
			throw new Error("Program logic is failing");
		}

		ISquare toSquare = Square.get(rv, fv);
		this.content.setSecond(toSquare);

	}

	private void readQueenMove(final byte currentByte) {
		// currentByte lies between 01000000 and 01111111; after subtracting 64
		// the bits above the lowest three hold the move length and the lowest
		// three bits hold the direction.
		final byte withoutLeadingOne = (byte) (currentByte - QUEEN_MOVE_MINIMUM_VALUE);
		// Example: byte 83 leaves 19, binary 010011, so the queen moves 2 squares in direction 3,
		// which is two ranks up and two files down. The directions follow the same order as the
		// king's.
		final byte moveLength = (byte) (withoutLeadingOne >> 3);
		final byte direction = (byte) (withoutLeadingOne & Byte.parseByte("00000111", 2));

		ISquare fromSquare = null;
		// Without a prefix, the queen at index 0 is used.
		if (this.promotedPieceIndex > 0) {
			fromSquare = this.pieceTracker.getQueenSquare((byte) this.promotedPieceIndex);
		} else {
			fromSquare = this.pieceTracker.getQueenSquare((byte) 0);
		}
		this.content.setFirst(fromSquare);

		RankValue rv;
		FileValue fv;

		switch (direction) {
		case (0):
			rv = fromSquare.rank();
			fv = FileValue.incr(fromSquare.file(), moveLength);
			break;

		case (1):
			rv = RankValue.incr(fromSquare.rank(), moveLength);
			fv = FileValue.incr(fromSquare.file(), moveLength);
			break;

		case (2):
			rv = RankValue.incr(fromSquare.rank(), moveLength);
			fv = fromSquare.file();
			break;

		case (3):
			rv = RankValue.incr(fromSquare.rank(), moveLength);
			fv = FileValue.decr(fromSquare.file(), moveLength);
			break;

		case (4):
			rv = fromSquare.rank();
			fv = FileValue.decr(fromSquare.file(), moveLength);
			break;

		case (5):
			rv = RankValue.decr(fromSquare.rank(), moveLength);
			fv = FileValue.decr(fromSquare.file(), moveLength);
			break;

		case (6):
			rv = RankValue.decr(fromSquare.rank(), moveLength);
			fv = fromSquare.file();
			break;

		case (7):
			rv = RankValue.decr(fromSquare.rank(), moveLength);
			fv = FileValue.incr(fromSquare.file(), moveLength);
			break;

		default:
			throw new Error("Program logic is failing");
		}

		ISquare toSquare = Square.get(rv, fv);
		this.content.setSecond(toSquare);
	}

	private void readRookMove(final byte currentByte) {
		byte which;
		byte moveLength;

		// First we extract from which rook this move came and then the number
		// of fields it travelled.
		if (currentByte >= -64) {
			which = 1;
			moveLength = (byte) (currentByte + 64);
			moveLength >>= 3;
		} else if (currentByte >= -128) {
			which = 0;
			moveLength = (byte) (currentByte + 128);
			moveLength >>= 3;
		} else {
			throw new Error("Program logic is failing");
		}

		ISquare fromSquare = null;
		if (this.promotedPieceIndex > 0) {
			fromSquare = this.pieceTracker.getRookSquare((byte) this.promotedPieceIndex);
		} else {
			fromSquare = this.pieceTracker.getRookSquare(which);
		}
		this.content.setFirst(fromSquare);

		// The direction is held in the lowest three bits; shifting left by 5
		// moves them to the top so that sign and magnitude comparisons tell
		// the direction apart.

		ISquare toSquare;
		// Rook bytes are even, so the low bits are 000, 010, 100 or 110, which shift to 0, 64,
		// -128 and -64: file up, rank up, file down and rank down. Example: byte -46 is rook 1
		// with distance (-46+64)>>3 = 2 and low bits 010; it shifts to 64, so the rook moves two
		// ranks up.
		final byte shifted = (byte) (currentByte << 5);
		if (shifted < 0) {
			if (shifted < -64) {
				final RankValue rv = fromSquare.rank();
				final FileValue fv = FileValue.decr(fromSquare.file(), moveLength);
				toSquare = Square.get(rv, fv);
			} else {
				final RankValue rv = RankValue.decr(fromSquare.rank(), moveLength);
				final FileValue fv = fromSquare.file();
				toSquare = Square.get(rv, fv);
			}
		} else {
			if (shifted < 64) {
				final RankValue rv = fromSquare.rank();
				final FileValue fv = FileValue.incr(fromSquare.file(), moveLength);
				toSquare = Square.get(rv, fv);
			} else {
				final RankValue rv = RankValue.incr(fromSquare.rank(), moveLength);
				final FileValue fv = fromSquare.file();
				toSquare = Square.get(rv, fv);
			}
		}

		this.content.setSecond(toSquare);
	}

	private boolean isKingMove(final byte currentByte) {
		// Only the marker bytes 0 to 6 and byte 7 lie below this range.
		return currentByte >= KING_MOVE_MINIMUM_VALUE && currentByte <= KING_MOVE_MAXIMUM_VALUE;
	}

	private boolean isQueenMove(final byte currentByte) {
		return currentByte >= QUEEN_MOVE_MINIMUM_VALUE;
	}

	/**
	 * Shifting left by 7 leaves only bit 0 in the sign position, so a negative byte with bit 0
	 * clear, an even byte, is a rook.
	 */
	private boolean isRookMove(final byte currentByte) {
		if (currentByte >= 0) {
			return false;
		}
		final byte shifted = (byte) (currentByte << 7);
		return shifted >= 0;
	}

	private void readKnightMove(final byte currentByte) {
		byte which = 0;
		// Bytes 16 to 23 are knight 0 and bytes 24 to 31 are knight 1, each with a direction of 0
		// to 7. Example: byte 26 gives knight 1, direction 2.
		byte direction = (byte) (currentByte - KNIGHT_MOVE_MINIMUM_VALUE);
		if (currentByte >= 24) {
			which = 1;
			direction -= 8;
		}

		ISquare fromSquare = null;
		if (this.promotedPieceIndex > 0) {
			fromSquare = this.pieceTracker.getKnightSquare((byte) this.promotedPieceIndex);
		} else {

			fromSquare = this.pieceTracker.getKnightSquare(which);
		}
		this.content.setFirst(fromSquare);

		// The direction is the position of the target within the iterator's sequence of squares,
		// so the encoding depends on that sequence's order.
		final KnightMoveIterator i = KnightMoveIterator.getIt(fromSquare);
		ISquare current;
		byte j = 0;
		while (i.hasNext()) {
			current = i.next();
			if (j == direction) {
				this.content.setSecond(current);
				break;
			}
			j++;
		}
	}

	private void readBishopMove(final byte currentByte) {
		byte which;
		byte moveLength;

		// First we extract from which bishop this move came and then the number
		// of fields it travelled.
		if (currentByte >= -64) {
			which = 1;
			moveLength = (byte) (currentByte + 64);
			moveLength >>= 3;
		} else if (currentByte >= -128) {
			which = 0;
			moveLength = (byte) (currentByte + 128);
			moveLength >>= 3;
		} else {
			throw new Error("Program logic is failing");
		}

		ISquare fromSquare = null;
		if (this.promotedPieceIndex > 0) {
			fromSquare = this.pieceTracker.getBishopSquare((byte) this.promotedPieceIndex);
		} else {

			fromSquare = this.pieceTracker.getBishopSquare(which);
		}
		this.content.setFirst(fromSquare);

		// The direction is held in the lowest three bits; shifting left by 5
		// moves them to the top so that sign and magnitude comparisons tell
		// the direction apart.

		ISquare toSquare;
		// Bishop bytes are odd, so the low bits 001, 011, 101 and 111 shift to 32, 96, -96 and
		// -32: rank up and file up, rank up and file down, rank down and file down, rank down and
		// file up.
		final byte shifted = (byte) (currentByte << 5);
		if (shifted < 0) {
			if (shifted < -64) {
				final RankValue rv = RankValue.decr(fromSquare.rank(), moveLength);
				final FileValue fv = FileValue.decr(fromSquare.file(), moveLength);
				toSquare = Square.get(rv, fv);
			} else {
				final RankValue rv = RankValue.decr(fromSquare.rank(), moveLength);
				final FileValue fv = FileValue.incr(fromSquare.file(), moveLength);
				toSquare = Square.get(rv, fv);
			}
		} else {
			if (shifted < 64) {
				final RankValue rv = RankValue.incr(fromSquare.rank(), moveLength);
				final FileValue fv = FileValue.incr(fromSquare.file(), moveLength);
				toSquare = Square.get(rv, fv);
			} else {
				final RankValue rv = RankValue.incr(fromSquare.rank(), moveLength);
				final FileValue fv = FileValue.decr(fromSquare.file(), moveLength);
				toSquare = Square.get(rv, fv);
			}
		}

		this.content.setSecond(toSquare);
	}

	private boolean isKnightMove(final byte currentByte) {
		return currentByte >= KNIGHT_MOVE_MINIMUM_VALUE && currentByte < PAWN_MOVE_MINIMUM_VALUE;
	}

	private boolean isBishopMove(final byte currentByte) {
		if (currentByte >= 0) {
			return false;
		}
		// An odd negative byte puts bit 0 into the sign position and makes the result negative.
		final byte shifted = (byte) (currentByte << 7);
		return shifted < 0;
	}

	private void readPawnMove(final byte currentByte) throws Error {
		// The remainder encodes the step in its bits 3 and 4 (00 single, 01
		// double, 10 take right, 11 take left) and the pawn index in its
		// lowest three bits.
		byte remainder = (byte) (currentByte - PAWN_MOVE_MINIMUM_VALUE);

		PawnStep step;
		byte whichOne;

		if (remainder >= 0 && remainder < 8) {
			step = PawnStep.SINGLE;
			whichOne = remainder;
		} else if (remainder >= 8 && remainder < 16) {
			step = PawnStep.DOUBLE;
			whichOne = (byte) (remainder - 8);
		} else if (remainder >= 16 && remainder < 24) {
			step = PawnStep.TAKE_RIGHT;
			whichOne = (byte) (remainder - 16);
		} else if (remainder >= 24) {
			step = PawnStep.TAKE_LEFT;
			whichOne = (byte) (remainder - 24);
		} else {
			throw new Error("Program logic is failing");
		}

		// Pawn moves ignore promotedPieceIndex; the index always comes from this byte.
		ISquare pawnSquare = this.pieceTracker.getPawnSquare(whichOne);
		this.content.setFirst(pawnSquare);

		// Compute the target square from the step and the side to move.
		switch (step) {
		case SINGLE:
			this.content.setSecond(this.pieceTracker.getSideToMove() == Side.w ? this.content.getFirst().rankAboveMe()
					: this.content.getFirst().rankBelowMe());
			break;

		case TAKE_LEFT:
			this.content.setSecond(
					this.pieceTracker.getSideToMove() == Side.w ? this.content.getFirst().diagonallyLeftAboveMe()
							: this.content.getFirst().diagonallyLeftBelowMe());
			break;

		case TAKE_RIGHT:
			this.content.setSecond(
					this.pieceTracker.getSideToMove() == Side.w ? this.content.getFirst().diagonallyRightAboveMe()
							: this.content.getFirst().diagonallyRightBelowMe());
			break;

		case DOUBLE:
			this.content.setSecond(
					this.pieceTracker.getSideToMove() == Side.w ? this.content.getFirst().twoRanksAboveMe()
							: this.content.getFirst().twoRanksBelowMe());
			break;

		default:
			throw new Error("Program logic is failing");
		}

		// A pawn move onto the last rank carries one more byte, an index into Piece.values()
		// giving the promoted piece. Reading it here moves the cursor past it before the next
		// symbol.
		if (isPromotion()) {
			byte pieceByte = this.bytes[this.indexInBytes++];
			this.additionalContent = Piece.values()[pieceByte];
		}

		RuntimeLogger.log(6, "" + remainder);
	}

	private boolean isPromotion() {
		// Decided only from the target rank and the side to move, so it must run after the second
		// square has been set.
		return this.content.getSecond().rank() == RankValue.eighth && this.pieceTracker.getSideToMove() == Side.w
				|| this.content.getSecond().rank() == RankValue.first && this.pieceTracker.getSideToMove() == Side.b;
	}

	private boolean isPawnMove(final byte currentByte) {
		return currentByte >= PAWN_MOVE_MINIMUM_VALUE && currentByte < QUEEN_MOVE_MINIMUM_VALUE;
	}

	@Override
	public GameSymbolType getType() {
		return this.gameSymbolType;
	}

	@Override
	public MutablePair<ISquare, ISquare> getContent() {
		return this.content;
	}

	@Override
	public boolean isAtEnd() {
		// A null array counts as a game with no symbols.
		if (bytes == null) {
			return true;
		}

		return indexInBytes >= bytes.length;
	}

	/**
	 * The constants follow the order of their remainder ranges: 0-7, 8-15, 16-23 and 24-31.
	 */
	enum PawnStep {
		SINGLE, DOUBLE, TAKE_RIGHT, TAKE_LEFT
	}

	@Override
	public Object getAdditionalContent() {
		return additionalContent;
	}

	@Override
	public String toString() {
		return "\ncontent: " + content.toString() + "\ngameSymbolType: " + gameSymbolType.toString()
				+ "\nadditionalContent: " + additionalContent;
	}
}

package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import net.sourceforge.solnoria.domain.Board;
import net.sourceforge.solnoria.domain.CheckChecker;
import net.sourceforge.solnoria.domain.Direction;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.Square;

/**
 * The piece tracker of the native byte format. Each side's pieces are numbered within their type:
 * the pieces of a position get their numbers in the order files a to h, ranks 1 to 8 (so at the
 * standard start the pawns are numbered by file, knight b=0, g=1, rook a=0, h=1, queen 0), and a
 * piece that a pawn promotes to takes the lowest free number of its type. A captured piece frees
 * its number. Writer and reader of the byte format follow the same moves and so agree on the
 * numbers. Only DatabaseFactory creates it.
 */
final class PieceTracker implements IPieceTracker
{
	/**
	 * These index the type dimension of State.squares; TYPE_NAMES follows the same order.
	 */
	private static final int PAWN = 0, KNIGHT = 1, BISHOP = 2, ROOK = 3, QUEEN = 4, KING = 5;
	private static final int TYPES = 6;
	/**
	 * At most ten pieces of one type can exist (two knights and eight promoted pawns).
	 */
	private static final int SLOTS = 10;
	/**
	 * Marks an empty square in State.board. typeAt and getPieceIndex return it for an empty
	 * square.
	 */
	private static final int EMPTY = -1;
	private static final String TYPE_NAMES = "PNBRQK";

	/**
	 * Everything a move changes, so that it can be saved and restored as a whole.
	 */
	private static final class State
	{
		/** [side][type][index] -> square, null for a free number. Side 0 is white. */
		private final ISquare[][][] squares = new ISquare[2][TYPES][SLOTS];
		/** square index -> side * TYPES * SLOTS + type * SLOTS + index, or EMPTY. */
		private final int[] board = new int[64];
		private Side sideToMove;
		/** The state before the last move, without its own predecessor. */
		private State beforeLastMove;

		/**
		 * Every array is copied, so moving on the copy leaves this state untouched. beforeLastMove
		 * is shared because a saved state is only read after it is saved.
		 */
		private State copy()
		{
			final State c = new State();
			for (int s = 0; s < 2; s++)
			{
				for (int t = 0; t < TYPES; t++)
				{
					System.arraycopy(squares[s][t], 0, c.squares[s][t], 0, SLOTS);
				}
			}
			System.arraycopy(board, 0, c.board, 0, 64);
			c.sideToMove = sideToMove;
			c.beforeLastMove = beforeLastMove;
			return c;
		}
	}

	/**
	 * The live state. Moves change it in place; variation ends replace it.
	 */
	private State state = new State();
	/**
	 * The saved states of the open variations, innermost on top.
	 */
	private final Stack<State> variations = new Stack<State>();

	/**
	 * Numbers the pieces of the position and takes its side to move.
	 */
	PieceTracker(final IPosition position)
	{
		// A new board holds zeros, and 0 is the code of white pawn 0, so empty squares must be set
		// to EMPTY first.
		Arrays.fill(state.board, EMPTY);
		// Files outer and ranks inner give the numbering of the class comment, for example white
		// rook a1=0 and h1=1. Changing the loop order renumbers the pieces the byte format refers
		// to.
		for (int file = 0; file < 8; file++)
		{
			for (int rank = 0; rank < 8; rank++)
			{
				// Square byte is rank * 8 + file; for example, file 1 on rank 0 is 1.
				final ISquare sq = Square.fromByte((byte) (rank * 8 + file));
				final Piece p = position.getPieceAt(sq);
				if (p != null)
				{
					put(side(p.getSide()), type(p), sq);
				}
			}
		}
		state.sideToMove = position.getSideToMove();
	}

	private static int side(final Side s)
	{
		return s == Side.w ? 0 : 1;
	}

	private static int type(final Piece p)
	{
		if (p.isPawn())
		{
			return PAWN;
		}
		if (p.isKnight())
		{
			return KNIGHT;
		}
		if (p.isBishop())
		{
			return BISHOP;
		}
		if (p.isRook())
		{
			return ROOK;
		}
		if (p.isQueen())
		{
			return QUEEN;
		}
		// Any piece not matched above is taken as a king.
		return KING;
	}

	/**
	 * Places a piece under the lowest free number of its type.
	 */
	private void put(final int side, final int type, final ISquare sq)
	{
		final ISquare[] slots = state.squares[side][type];
		int i = 0;
		// A legal position has at most SLOTS pieces of one type, so a free number is found within
		// the array.
		while (slots[i] != null)
		{
			i++;
		}
		slots[i] = sq;
		// For example, black rook number 1 gets (1 * 6 + 3) * 10 + 1 = 91.
		state.board[sq.toByte()] = (side * TYPES + type) * SLOTS + i;
	}

	private void remove(final ISquare sq)
	{
		final int code = state.board[sq.toByte()];
		// An empty square has nothing to remove, so moves onto empty squares pass through here
		// unchanged.
		if (code != EMPTY)
		{
			// Decoding code 91 gives side 91 / 60 = 1, type 91 / 10 % 6 = 3 and number 91 % 10 =
			// 1.
			state.squares[code / (TYPES * SLOTS)][code / SLOTS % TYPES][code % SLOTS] = null;
			state.board[sq.toByte()] = EMPTY;
		}
	}

	private void relocate(final ISquare from, final ISquare to)
	{
		final int code = state.board[from.toByte()];
		// from must hold a piece, so that code is not EMPTY.
		state.squares[code / (TYPES * SLOTS)][code / SLOTS % TYPES][code % SLOTS] = to;
		state.board[to.toByte()] = code;
		state.board[from.toByte()] = EMPTY;
	}

	private int typeAt(final ISquare sq)
	{
		final int code = state.board[sq.toByte()];
		return code == EMPTY ? EMPTY : code / SLOTS % TYPES;
	}

	private ISquare at(final int file, final int rank)
	{
		return Square.fromByte((byte) (rank * 8 + file));
	}

	private void rememberStateBeforeMove()
	{
		final State before = state.copy();
		// Dropping the older predecessor keeps saved states from chaining back through the whole
		// game; only one move can be undone.
		before.beforeLastMove = null;
		state.beforeLastMove = before;
	}

	private int toMove()
	{
		return side(state.sideToMove);
	}

	@Override
	public void move(final ISquare from, final ISquare to)
	{
		// The state is saved even for a null move.
		rememberStateBeforeMove();
		if (from != null)
		{
			final int type = typeAt(from);
			final int fileStep = to.file().ordinal() - from.file().ordinal();
			// A pawn moving sideways onto an empty square can only be capturing en passant.
			if (type == PAWN && fileStep != 0 && state.board[to.toByte()] == EMPTY)
			{
				// en passant: the captured pawn stands beside the origin
				remove(at(to.file().ordinal(), from.rank().ordinal()));
			}
			// The captured piece frees its number before the mover takes its square.
			remove(to);
			relocate(from, to);
			// A king moving two files is castling. The rook goes from the h-file to f, or from the
			// a-file to d.
			if (type == KING && Math.abs(fileStep) == 2)
			{
				final int rank = from.rank().ordinal();
				if (fileStep > 0)
				{
					relocate(at(7, rank), at(5, rank));
				}
				else
				{
					relocate(at(0, rank), at(3, rank));
				}
			}
		}
		state.sideToMove = state.sideToMove.opposite();
	}

	@Override
	public void promotePawn(final ISquare from, final ISquare to, final Piece promotionPiece)
	{
		rememberStateBeforeMove();
		// to is cleared first; otherwise the captured piece would keep its number after put
		// overwrites its square. Removing the pawn frees its number.
		remove(to);
		remove(from);
		// The side has not switched yet, so toMove() is still the promoting side.
		put(toMove(), type(promotionPiece), to);
		state.sideToMove = state.sideToMove.opposite();
	}

	@Override
	public void startVariation()
	{
		// A copy is pushed because later moves change the live state in place.
		variations.push(state.copy());
	}

	@Override
	public void endVariation()
	{
		state = variations.pop();
	}

	@Override
	public void startVariationAndUndoLastMove()
	{
		// The live state itself is pushed and is untouched until endVariation restores it. This
		// needs a move played since the start or the last undo, since only then is beforeLastMove
		// set.
		variations.push(state);
		state = state.beforeLastMove.copy();
	}

	@Override
	public ISquare getPawnSquare(final byte index)
	{
		// index is the piece number of the byte format, for the side to move only; a free number
		// gives null.
		return state.squares[toMove()][PAWN][index];
	}

	@Override
	public ISquare getKnightSquare(final byte index)
	{
		return state.squares[toMove()][KNIGHT][index];
	}

	@Override
	public ISquare getBishopSquare(final byte index)
	{
		return state.squares[toMove()][BISHOP][index];
	}

	@Override
	public ISquare getRookSquare(final byte index)
	{
		return state.squares[toMove()][ROOK][index];
	}

	@Override
	public ISquare getQueenSquare(final byte index)
	{
		return state.squares[toMove()][QUEEN][index];
	}

	@Override
	public ISquare getKingSquare()
	{
		// A side has one king, and put always gives it number 0.
		return state.squares[toMove()][KING][0];
	}

	@Override
	public Side getSideToMove()
	{
		return state.sideToMove;
	}

	/**
	 * @return the number of the piece on the square within its type, -1 for an empty square
	 */
	@Override
	public int getPieceIndex(final ISquare square)
	{
		final int code = state.board[square.toByte()];
		// For example, code 91 gives number 1.
		return code == EMPTY ? EMPTY : code % SLOTS;
	}

	/**
	 * Knights jump; bishops, rooks and queens need a common diagonal, file or rank; kings an
	 * adjacent square; pawns a step forward or a capture. Pieces in between are not looked at.
	 */
	@Override
	public List<ISquare> getPiecesThatCanMoveTo(final Piece movingPiece, final ISquare toSqr, final char disAmbiguator)
	{
		final int type = type(movingPiece);
		final List<ISquare> result = new ArrayList<ISquare>();
		for (final ISquare sq : state.squares[toMove()][type])
		{
			if (sq == null)
			{
				continue;
			}
			final int df = Math.abs(sq.file().ordinal() - toSqr.file().ordinal());
			// forward counts ranks toward the opponent: positive for a white piece moving up and
			// for a black piece moving down.
			final int forward = (toSqr.rank().ordinal() - sq.rank().ordinal()) * (toMove() == 0 ? 1 : -1);
			final int dr = Math.abs(forward);
			// Exactly one of file and rank differs.
			final boolean straight = (df == 0) != (dr == 0);
			final boolean diagonal = df == dr && df > 0;
			final boolean reaches;
			switch (type)
			{
			case KNIGHT:
				// The product is 2 only for one file and two ranks, or the reverse.
				reaches = df * dr == 2;
				break;
			case BISHOP:
				reaches = diagonal;
				break;
			case ROOK:
				reaches = straight;
				break;
			case QUEEN:
				reaches = straight || diagonal;
				break;
			case KING:
				reaches = Math.max(df, dr) == 1;
				break;
			default:
				// A pawn reaches one or two squares straight ahead, or one square diagonally
				// forward.
				reaches = forward > 0 && (df == 0 ? forward <= 2 : df == 1 && forward == 1);
			}
			// The disambiguator matches the file letter or the rank digit; ' ' accepts every
			// candidate.
			if (reaches && (disAmbiguator == ' ' || disAmbiguator == sq.fileLetter() || disAmbiguator == sq.rankLetter()))
			{
				result.add(sq);
			}
		}
		return result;
	}

	/**
	 * Plays the move on a copy of the tracked board and tells whether a piece of the other side then
	 * attacks the mover's king.
	 */
	@Override
	public boolean willExposeTheKing(final Piece movingPiece, final ISquare from, final ISquare to)
	{
		// A fresh Board is built from the tracked pieces, so neither the tracker nor the game
		// changes.
		final Board board = new Board();
		for (int i = 0; i < 64; i++)
		{
			final int code = state.board[i];
			if (code != EMPTY)
			{
				final char c = TYPE_NAMES.charAt(code / SLOTS % TYPES);
				// Side 0 gives upper-case letters and side 1 lower-case.
				board.setPieceAtWithoutHashCodeUpdate(Piece.fromChar(code / (TYPES * SLOTS) == 0 ? c : Character.toLowerCase(c)),
						Square.fromByte((byte) i));
			}
		}
		board.updateWithoutHashCodeUpdate(from, to);
		// The tracker has not played the move, so sideToMove is still the mover. A moving king is
		// tested on its new square.
		return new CheckChecker().isKingInCheck(board, state.sideToMove, movingPiece.isKing() ? to : getKingSquare(), Direction.values,
				true);
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("PieceTracker, to move: " + state.sideToMove);
		for (int s = 0; s < 2; s++)
		{
			sb.append(s == 0 ? "\nwhite:" : "\nblack:");
			for (int t = 0; t < TYPES; t++)
			{
				sb.append(' ').append(TYPE_NAMES.charAt(t));
				for (int i = 0; i < SLOTS; i++)
				{
					final ISquare sq = state.squares[s][t][i];
					if (sq != null)
					{
						sb.append(' ').append(i).append('=').append(sq.fileAndRank());
					}
				}
			}
		}
		return sb.toString();
	}
}

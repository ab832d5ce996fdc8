package net.sourceforge.solnoria.domain;

import java.util.List;

/**
 * 
 * <b>Must</b> be used <b>exclusively</b> to read and write SAN notations. <b>
 * Will</b> throw in case of invalid input.
 * 
 */
public enum SANHelper {
	/**
	 * A single shared instance with one cached builder, so concurrent calls to getSAN would write
	 * into the same buffer.
	 */
	INSTANCE;

	// cached builder

	private final StringBuilder sb = new StringBuilder();

	// constants

	private final String Takes = "x";

	private final String Check = "+";

	// CONSTRUCTORS

	SANHelper() {
	}

	// API

	public final String getSAN(IMove mv, List<IMove> legalMoves)
	{
		if (mv == null)
			return "--";

		String s = mv.getMovingPiece().toString();
		s = s.toUpperCase();
		// The builder is reused across calls and must be emptied before each SAN is built.
		sb.delete(0, sb.length());

		// 1) adding the indication Piece type

		if (mv.isCapture()) {
			if (mv.getMovingPiece().isPawn()) {
				sb.append(mv.getFromSquare().fileLetter());
				sb.append(Takes);
				sb.append(mv.getToSquare().fileAndRank());
			}
			else{
				sb.append(s);
                sb.append(Takes);
				sb.append(mv.getToSquare().fileAndRank());
			}
		} else {
			if (mv.getMovingPiece().isPawn()) {
				sb.append(mv.getToSquare().fileAndRank());
			} else if (mv.isLongCastling())
				sb.append("O-O-O");
			else if (mv.isShortCastling())
				sb.append("O-O");
			else {
				sb.append(s);
				sb.append(mv.getToSquare().fileAndRank());
			}
		}

		// 2) disambiguating similar pieces

		if (!(mv.getMovingPiece().isPawn() || mv.getMovingPiece().isKing())) {
			char numericalDisambiguator = ' ';
			char characterDisambiguator = ' ';
			byte numberOnSameFile = 0;
			byte numberOnSameRank = 0;

			IMove mv2;
			int n = legalMoves.size();
			// Only other moves of the same piece from a different square to the same target count
			// as rivals.
			for (int i = 0; i < n; i++) {
				if (!mv.getMovingPiece().equals(
						legalMoves.get(i).getMovingPiece()))
					continue;

				if (mv.getFromSquare().equals(legalMoves.get(i).getFromSquare()))
					continue;

				if (mv.getToSquare().equals(legalMoves.get(i).getToSquare())) {
					mv2 = legalMoves.get(i);
					// A rival on the same file forces the rank digit; one on the same rank or
					// elsewhere forces the file letter.
					if (mv.getFromSquare().file() == mv2.getFromSquare().file()) {
						numberOnSameFile++;
						numericalDisambiguator = mv.getFromSquare()
								.rankLetter();

					} else if (mv.getFromSquare().rank() == mv2.getFromSquare()
							.rank()) {
						numberOnSameRank++;
						characterDisambiguator = mv.getFromSquare()
								.fileLetter();
					}

					else
						characterDisambiguator = mv.getFromSquare()
								.fileLetter();
				}
			}

			// The first character is the piece letter, so the disambiguator is spliced in after
			// it, e.g. Nd2 becomes Nbd2.
			String pre = sb.substring(0, 1);
			String post = sb.substring(1, sb.length());

			sb.delete(0, sb.length());
			sb.append(pre);

			// With no same-file rival only the file letter is used; with rivals on both file and
			// rank both letters are written, e.g. Qh4e1.
			if (numberOnSameFile == 0) {
				if (characterDisambiguator != ' ')
					sb.append(characterDisambiguator);
			} else {
				if (numberOnSameRank == 0)
					sb.append(numericalDisambiguator);
				else {
					sb.append(characterDisambiguator);
					sb.append(numericalDisambiguator);
				}

			}

			sb.append(post);
		}

		// 3) puttin "=" in case of pawn promotion
		if (mv.getPromotionPiece() != null) {
			// Promotion follows the target square and comes before the check sign, e.g. e8=Q+.
			sb.append("=");
			sb.append(mv.getPromotionPiece().toString().toUpperCase());
		}

		// 4) puttin "+" in case of check
		if (mv.isCheck()) {
			sb.append(Check);
		}

		return sb.toString();
	}

	/**
	 * @param SAN
	 *            legal SAN string
	 * @return the ambiguated SAN string, if possible; else returns null
	 *         <p>
	 *         in case the move was a capture, then 'x' is removed e.g. Nxd5 ->
	 *         Nd5 could be ambiguated.
	 * 
	 */
	final String tryToAmbiguateThis(String SAN) {
		String res = null;
		int i = SAN.indexOf('x');

		// Index 2 of 'x' means one disambiguator precedes it, e.g. Nbxd5; dropping that character
		// gives Nxd5.
		if (i == 2) {
			if (Character.isUpperCase(SAN.charAt(0))) {
				if ((Character.isLowerCase(SAN.charAt(1)) || Character
						.isDigit(SAN.charAt(1)))
						&& Character.isLowerCase(SAN.charAt(3))
						&& Character.isDigit(SAN.charAt(4)))
					res = SAN.substring(0, 1) + SAN.substring(2);
			}
		}

		else if (i < 0) {
			// Without a capture the disambiguator is the second character, e.g. Nbd5 becomes Nd5.
			if (Character.isUpperCase(SAN.charAt(0))) {
				if ((Character.isLowerCase(SAN.charAt(1)) || Character
						.isDigit(SAN.charAt(1)))
						&& Character.isLowerCase(SAN.charAt(2))
						&& Character.isDigit(SAN.charAt(3)))
					res = SAN.substring(0, 1) + SAN.substring(2);
			}
		}

		return res;
	}

	/**
	 * @param SAN
	 *            legal SAN string to which a '+' sign could be added / the move
	 *            brough the opponent in a check
	 * @return if possible, the same SAN string, with an added '+' sign; else
	 *         null;
	 * 
	 */
	final String tryToAddCheckSignTo(String SAN) {
		String res = null;

		// Returns null if the SAN already ends in a check sign, so the sign is never doubled.
		if (!SAN.endsWith(Check))
			res = SAN + Check;
		return res;
	}

	/**
	 * @param SAN
	 *            legal SAN string to which a '#' sign could be added
	 * @return the same SAN string, with an added '#' sign
	 */
	final String tryToAddCheckMateSignTo(String SAN) {

		return SAN + '#';

	}

	/**
	 * @param SAN
	 *            legal SAN string
	 * @return if possible, the same SAN string, where '+' has been replaced with
	 *         '#', like e5+ -> e5#; else returns null
	 */
	final String tryToChangeCheckSignToCheckMateSign(String SAN) {

		if (SAN.endsWith(Check))
			return SAN.substring(0, SAN.length() - 1) + '#';
		return null;

	}

	final String tryToChangeCheckMateSignToCheckSign(String SAN) {

		if (SAN.endsWith("#"))
			return SAN.substring(0, SAN.length() - 1) + '+';
		return null;

	}

	/**
	 * we might have like "d8Q" in <code>SAN</code>.
	 */
	public String tryToAddEqualSignToPawnPromotion(String SAN) {
		// A trailing upper case letter is taken as the promotion piece, e.g. d8Q becomes d8=Q;
		// other input gives null.
		char last = SAN.charAt(SAN.length() - 1);
		if (Character.isUpperCase(last))
			return SAN.substring(0, SAN.length() - 1) + '=' + last;
		return null;
	}

	/**
	 * @param SAN
	 *            a legal SAN move without '+' or '#' signs; could be a
	 *            disambiguated move; as well as a castling sign
	 * @param s
	 *            for whom is the move done?
	 * @return this method returns the Piece type moved during this SAN move
	 *         assuming <code>s</code> is the side by which the move has been
	 *         done. In case of castling sign as input, it returns the King
	 *         Piece type.
	 * 
	 */
	public Piece getPieceType(String SAN, Side s) {

		Piece p;

		// A lower case first character always means a pawn; upper case is mapped by side, with 'O'
		// and '0' both meaning castling.
		if (Character.isLowerCase(SAN.charAt(0))) {
			if (s.equals(Side.w))
				p = Piece.P;
			else
				p = Piece.p;
		} else {
			if (s.equals(Side.w)) {
				switch (SAN.charAt(0)) {
				case 'B':
					p = Piece.B;
					break;
				case 'N':
					p = Piece.N;
					break;
				case 'Q':
					p = Piece.Q;
					break;
				case 'K':
					p = Piece.K;
					break;
				case 'R':
					p = Piece.R;
					break;
				case '0':
					p = Piece.K;
					break;
				case 'O':
					p = Piece.K;
					break;
				default:
					throw new Error("Program logic is failing");

				}
			} else {
				switch (SAN.charAt(0)) {
				case 'B':
					p = Piece.b;
					break;
				case 'N':
					p = Piece.n;
					break;
				case '0':
					p = Piece.k;
					break;
				case 'Q':
					p = Piece.q;
					break;
				case 'K':
					p = Piece.k;
					break;
				case 'R':
					p = Piece.r;
					break;
				case 'O':
					p = Piece.k;
					break;
				default:
					throw new Error(
							"Program logic is failing tried to get piece type for SAN: "
									+ SAN);

				}
			}

		}
		return p;
	}

	/**
	 * @param SAN
	 *            a legal SAN move, without '+' or '#' signs; could be a
	 *            disambiguated move; as well as a castling sign
	 * @return the target square is returned, - null in case of casting sign
	 *         -each piece is considered
	 */
	public ISquare getTargetSquare(String SAN) {
		if (SAN.charAt(0) == 'O')
			return null;

		else if (Character.isLowerCase(SAN.charAt(0))) {
			// A pawn capture like exd5 has the target at index 2..3; a plain move like e4 at 0..1.
			if (SAN.charAt(1) == Takes.charAt(0)) {
				return Square.get(SAN.substring(2, 4));
			} else
				return Square.get(SAN.substring(0, 2));
		} else {
			// For pieces the target is the last two characters, skipping one trailing '+' or '#'.
			if (SAN.charAt(SAN.length() - 1) == Check.charAt(0)
					|| SAN.charAt(SAN.length() - 1) == '#')
				return Square.get(SAN.substring(SAN.length() - 3, SAN.length() - 1 ));
			return Square.get(SAN.substring(SAN.length() - 2, SAN.length()));
		}

	}

	/**
	 * @return if the SAN is a capture; - returns false in case of O-O or O-O-O
	 *         castling; - true if SAN contains 'x'
	 */
	public boolean isCapture(String SAN) {
		return SAN.contains(Takes);
	}

	/**
	 * @return the positon of the pawn which <b>could</b> be captured during last
	 *         move; there isn't necessarily such a pawn. null if the SAN move is
	 *         not a capture.
	 * @param SAN
	 *            legal SAN move
	 * @param toSqr
	 *            the target square of the SAN move
	 * @param s
	 *            the side who made the SAN move
	 * 
	 *            <p>use it also for capturing e.p. <b>moves only</b>
	 */
	public final ISquare getPawnCapturedFromSquare(String SAN, ISquare toSqr,
			Side s) {

		if (isCapture(SAN)) {

			// handling pawn captures only here

			FileValue fv = FileValue.valueOf(SAN.substring(0, 1));

			// The captured pawn stands one rank behind the target from the mover's view, as in en
			// passant; the first character must be a file letter.
			RankValue rv = s.equals(Side.w) ? RankValue.decr(toSqr.rank())
					: RankValue.incr(toSqr.rank());
			return Square.get(rv, fv);
		}
		return null;

	}

	/**
	 * @return true if the given string is castles, by which side causes no
	 *         problem of interpretation
	 */
	public final boolean isCastling(String SAN) {
		char c = SAN.charAt(0);
		return (c == 'O' || c == '0');
	}

	/**
	 * @return true if toSqr is a pawn promotion square
	 */
	public final boolean isPromotion(ISquare toSqr, Side sideToMove) {
		if (sideToMove == Side.w)
			return toSqr.rank() == RankValue.EIGHTH;
		else
			return toSqr.rank() == RankValue.FIRST;
	}

	/**
	 * @param SAN
	 *            legal SAN move
	 * @param sideToMove
	 *            who makes the move
	 * @return the piece following the '=' sign, in the case of sideToMove
	 * 
	 */
	public final Piece getPromotionPiece(String SAN, Side sideToMove) {
		// Assumes an '=' is present; the following letter is case-adjusted to the side, so e8=q
		// for white yields Q.
		int pos = SAN.indexOf('=');
		char c = SAN.charAt(pos + 1);
		if (sideToMove == Side.w && Character.isLowerCase(c))
			c = Character.toUpperCase(c);
		if (sideToMove == Side.b && Character.isUpperCase(c))
			c = Character.toLowerCase(c);
		return Piece.valueOf(String.valueOf(c));
	}
}

package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.util.Pair;

/**
 * Encapsulates data about the move made.
 * 
 */
public final class Move implements IMove {

	private final ISquare fromSquare;
	private final Piece movingPiece;
	private final Piece promotionPiece; // null if it's not a promotion
	private final ISquare toSquare; // ply ends on this square (where is exactly the moving piece located)
	private final boolean isCapture;
	private final boolean isCheck;
	private final ISquare enPassantTargetSquare;
	private final boolean isEnpassantCapture;

	/**
	 * Cache of shared instances for quiet pawn moves, keyed by the (from, to) pair. Within this
	 * group the other fields cannot vary per key, so one instance per pair is enough.
	 */
	private static final Map<SquarePair, IMove> commonPawnMoveInstance = new HashMap<SquarePair, IMove>();

	public static IMove newMove(Piece p, ISquare from, ISquare to, boolean isChk, 
			boolean isCaptr, Piece promotion, ISquare epTargetSqr, boolean isEnpassantCapture) {

		// Captures, checks, promotions and non-pawn moves always get a fresh instance. A cached
		// instance would carry the flags of whoever created it first.
		if(!p.isPawn() || isCaptr || isChk || promotion != null) {
			return new Move (p, from, to, isChk, isCaptr, promotion, epTargetSqr, isEnpassantCapture);
		}
		// SquarePair does not override equals/hashCode, so the cache lookup works only because
		// getSquarePair hands out one instance per ordered pair.
		SquarePair sp = SquarePair.getSquarePair(from, to);
		if (commonPawnMoveInstance.containsKey(sp)) {
			return commonPawnMoveInstance.get(sp);
		}
		IMove m = new Move (p, from, to, isChk, isCaptr, promotion, epTargetSqr, isEnpassantCapture);
		commonPawnMoveInstance.put(sp, m);
		return m;
	}

	public static IMove newMove(MoveHelper moveHelper, Piece p, ISquare from, ISquare to, boolean isChk, 
			boolean isCaptr, Piece promotion, ISquare epTargetSqr) {
		return new Move(moveHelper, p, from, to, isChk, isCaptr, promotion, epTargetSqr);
	}
	private Move(Piece p, ISquare from, ISquare to, boolean isChk, boolean isCaptr, Piece promotion, ISquare epTargetSqr, boolean isEnpassantCapture) {
		movingPiece = p;

		fromSquare = from;
		toSquare = to;

		promotionPiece = promotion;
		isCapture = isCaptr;

		enPassantTargetSquare = epTargetSqr;

		isCheck = isChk;

		this.isEnpassantCapture = isEnpassantCapture;
	}

	private Move(MoveHelper moveHelper, Piece p, ISquare from, ISquare to, boolean isChk, boolean isCaptr, Piece promotion, ISquare epTargetSqr) {
// En passant is worked out from the position before the move. The helper must already have had
// setPositionBeforeMove called.
this(p, from, to, isChk, isCaptr, promotion, epTargetSqr, moveHelper.isEnPassantCapture(from, to));
	}

	public ISquare getFromSquare() {
		return fromSquare;
	}

	public ISquare getToSquare() {
		return toSquare;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Move)) {
			return false;
		}

		Move m = (Move) obj;
		// When the other move promotes, equality ignores the moving piece and the capture and en
		// passant flags. Squares and pieces are compared by reference.
		if(m.promotionPiece != null) {
			return m.fromSquare == fromSquare && m.toSquare == toSquare 
			&& m.promotionPiece == promotionPiece && m.isCheck == isCheck;
		}
		return m.fromSquare == fromSquare && m.toSquare == toSquare && m.movingPiece == movingPiece 
			&& m.isCapture == isCapture && m.isCheck == isCheck && m.isEnpassantCapture == isEnpassantCapture;
	}

	public boolean isCapture() {
		return isCapture;
	}

	public Piece getPromotionPiece() {
		return promotionPiece;
	}

	public Piece getMovingPiece() {
		return movingPiece;
	}

	public ISquare getEnPassantTargetSquare() {	
		return enPassantTargetSquare;
	}

	public boolean isCheck() {
		return isCheck;
	}


	public String toString() {
		final List<IMove> moves = new ArrayList<IMove>();
		// Renders SAN with an empty list of other moves as context.
		return SANHelper.INSTANCE.getSAN(this, moves);
	}
	/** Note that this method should be used only for objects created for the ply just made
	 * @return true only if the the given Move implies a long castling.
	 */
	public boolean isLongCastling() {
		return getMovingPiece().isKing() && getFromSquare().file().equals(FileValue.e)
		  && getToSquare().file().equals(FileValue.c);
	}

	/** Note that this method should be used only for objects created for the ply just made
	 * @return true only if the the given Move implies a short castling.
	 */
	public boolean isShortCastling() {
		return getMovingPiece().isKing() && getFromSquare().file().equals(FileValue.e)
		  && getToSquare().file().equals(FileValue.g);
	}


	/**
	 * Assumes the move is a castling. Anything not short is treated as long, e.g. e1-g1 gives f1
	 * and e1-c1 gives d1.
	 */
	public ISquare getRookSquareAfterCastling() {
		if(isShortCastling()) {
			return Square.get(getFromSquare().rank(), FileValue.f);
		}
		return Square.get(getFromSquare().rank(), FileValue.d);
	}
	
	public ISquare getRookSquareBeforeCastling() {
		if(isShortCastling()) {
			return Square.get(getFromSquare().rank(), FileValue.h);
		}
		return Square.get(getFromSquare().rank(), FileValue.a);
	}

	@Override
	public int hashCode() {
		// Only the destination square is used. Moves that are equal always share it, so this stays
		// consistent with equals.
		return getToSquare().hashCode();
	}
	
	static class SquarePair{
		private Pair<ISquare, ISquare> squarePair;
		private SquarePair(Pair<ISquare, ISquare> sp){
			squarePair = sp;
		}
		/**
		 * Two-level map, first square to second square, so each ordered pair yields the same
		 * SquarePair instance.
		 */
		private static final Map<ISquare, HashMap<ISquare, SquarePair>> values = new HashMap<ISquare, HashMap<ISquare,SquarePair>>();
		static SquarePair getSquarePair(ISquare s1, ISquare s2){
			if(values.containsKey(s1) && values.get(s1).containsKey(s2)) {
				return values.get(s1).get(s2);
			}
			if(values.containsKey(s1)){
				SquarePair sp = new SquarePair(new Pair<ISquare, ISquare>(s1, s2));
				values.get(s1).put(s2, sp);
				return sp;
			}else {
				SquarePair sp = new SquarePair(new Pair<ISquare, ISquare>(s1, s2));
				HashMap<ISquare, SquarePair> value = new HashMap< ISquare, Move.SquarePair>();
				value.put(s2,sp);
				values.put(s1, value);
				return sp;
			}
		}
	}
	/** 
	 * @param fromSqr source square
	 * @param toSqr destination square
	 * @param sideToMove the side to move
	 * @return the square passed over by a pawn's double step, on which an enemy pawn may capture it
	 * en passant, or null if the move is not such a double step.
	 */
	public static ISquare getEpTargetSquare(ISquare fromSqr, ISquare toSqr, Side sideToMove) {
		// Example: white e2-e4 yields e3, black d7-d5 yields d6. The piece is not checked here.
		if(sideToMove == Side.w) {
			if(fromSqr.rank() == RankValue.SECOND && toSqr.rank() == RankValue.FOURTH)
				return fromSqr.rankAboveMe();
		}else {
			if(fromSqr.rank() == RankValue.SEVENTH && toSqr.rank() == RankValue.FIFTH)
				return fromSqr.rankBelowMe();
		}
		return null;
	}

	public boolean isEnpassantCapture() {
		return isEnpassantCapture;
	}
	public static IMove fromPosition(IPosition position, ISquare from, ISquare to, Piece promoted) {
		// Capture is inferred from a piece standing on the destination or from an en passant
		// capture. Check is always left unset.
		final Piece p = position.getPieceAt(from);
		final boolean isEp = p.isPawn() && to == position.getEnPassantTargetSquare();
		return new Move(p, from, to, false, position.getPieceAt(to) != null || isEp, promoted,
				p.isPawn() ? getEpTargetSquare(from, to, position.getSideToMove()) : null, isEp);
	}
}

/*
 * Holds one chess game in memory: a tree of GameNode objects, the position at the current node,
 * the positions passed on the way there, and the tags. The navigation methods move a cursor
 * through the tree. They push the old position onto history when stepping forward and pop it when
 * stepping back, while the game track inherited from AbstractGame records each step so a walk can
 * be replayed. The pgnImport* methods build the tree during import; they keep only one previous
 * position plus a stack of saved states for variations, and can use a piece tracker to resolve SAN
 * without the full parser. pgnImportInitialize must run before any variation call, since it
 * creates that stack, and the comparison methods restore each game's track after walking it.
 */
package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Board;
import net.sourceforge.solnoria.domain.BoardLineIterator;
import net.sourceforge.solnoria.domain.Direction;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.FileValue;
import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.Move;
import net.sourceforge.solnoria.domain.MoveWithComment;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Position;
import net.sourceforge.solnoria.domain.RankValue;
import net.sourceforge.solnoria.domain.SANHelper;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.Square;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.util.Pair;
import net.sourceforge.solnoria.util.PgnImportException;
import net.sourceforge.solnoria.util.RuntimeLogger;

/**
 * Container for one game - an in-memory object holding the move tree, the current position and the tags.
 */
class Game extends AbstractGame implements IHasPieceTracker
{
	/**
	 * Node whose outgoing moves are the ones offered from the current position; the root has no
	 * parent.
	 */
	private GameNode currentNode;
	/**
	 * Position reached at currentNode; every navigation and import method changes it together with
	 * currentNode.
	 */
	private IPosition currentPos;
	/**
	 * Position before the last imported move; import uses it to step back one ply, because the
	 * pgnImport methods never push onto history.
	 */
	private IPosition previousPos;
	/**
	 * Positions before each forward navigation step; goBackOneMove pops the last one, so its size
	 * matches the navigation steps taken since the last reset.
	 */
	private final List<IPosition> history;
	/**
	 * Position at the root; goBackToStartPosition, pgnImportGoBackToStartPosition and
	 * pgnImportFinish return to it.
	 */
	private IPosition startingPos;
	/**
	 * Created in pgnImportInitialize and null until then.
	 */
	private PgnImportStack pgnImportStack;
	/**
	 * Starts as NullPieceTracker.INSTANCE; setTag and pgnImportAddMove test for that class to
	 * decide whether a real tracker is in use.
	 */
	private IPieceTracker pieceTracker;
    /**
     * Counter for nextAvailableUniqueId, starting at the smallest int and growing by one per call.
     */
    private int nextAvailableUniqueId = Integer.MIN_VALUE;
    /**
     * Number of VARIATION steps on the current track; it rises when a move other than index 0 is
     * taken and falls when such a step is undone.
     */
    private int variationDepth = 0;
    /**
     * When set, pgnImportFinish leaves the cursor where import ended instead of returning to the
     * root.
     */
    private boolean pgnImportFinishIgnore = false;

    /**
     * Create a game with the standard start position.
     */
	Game()
	{
		// The fresh start position equals the standard one, so the other constructor sets no FEN
		// tag.
		this(Position.newStartPosition());
	}

	
	/**
	 * Create a new game at the specified position.
	 */
	Game(IPosition pos)
	{
		super();

		// Cursor and root share the given position, and the root node starts with no parent and no
		// moves.
		currentPos = pos;
		startingPos = pos;
		currentNode = new GameNode(this, null);
		history = new ArrayList<IPosition>();
		// -1 marks that no move has been taken from the current node yet.
		previousMoveIndex = -1;
		pieceTracker = NullPieceTracker.INSTANCE;
		
		// A non-standard start is recorded as a FEN tag; setTag then parses that text and rebuilds
		// currentPos, startingPos and the root node from it.
		if (!pos.equals(Position.newStartPosition()))
		{
			setTag(TagName.FEN, pos.getFEN().toString());
		}
	}


	@Override
	public int addMove(final String SAN) 
	{
		// Parses the SAN against the current position and plays it; the returned value is -1
		// whatever index the move gets.
		addMove(currentPos.parseMoveSAN(SAN));
		return -1;
	}

	
	/**
	 * Adds the move to the current node, whose addMove returns the move's index there, then steps
	 * into it. An index above 0 means the move sits beside an earlier one, so the step counts as
	 * entering a variation and raises variationDepth; index 0 is recorded as a plain move. Unlike
	 * goForwardMove, this path does not pass the move to the piece tracker.
	 */
	private void addMove(final IMove m)
	{
		final int idx = currentNode.addMove(m);
		if (idx > 0)
		{
			variationDepth++;
			getGameTrackInternal().add(GameTrack.DirectorType.VARIATION, idx);
		}
		else
		{
			getGameTrackInternal().add(GameTrack.DirectorType.MOVE, 1);
		}
		// The old position is saved before updateWith replaces it, so goBackOneMove can restore
		// it.
		history.add(currentPos);
		currentPos = currentPos.updateWith(m);
		currentNode = currentNode.getChild(idx);
		previousMoveIndex = idx;
	}
	
	
	@Override
	public boolean canGoBackwards() 
	{
		// True at any node except the root.
		return currentNode.hasParent();
	}

	
	@Override
	public boolean canGoForward() 
	{
		// True when at least one move, main line or variation, leaves this node.
		return currentNode.getMoveCount() > 0;
	}

	
	/**
	 * Follows the main line (index 0) and throws when no move leaves the node, so callers check
	 * canGoForward first. The tracker and history are updated before currentPos is replaced, so
	 * history keeps the position from before the move.
	 */
	@Override
	public void goForwardOneMove() 
	{
		final IMove m = currentNode.getContent().get(0).getMove();
		trackMove(m);
		history.add(currentPos);
		currentPos = currentPos.updateWith(m);
		currentNode = currentNode.getChild(0);
		getGameTrackInternal().add(GameTrack.DirectorType.MOVE, 1);
		previousMoveIndex = 0;
	}

	
	@Override
	public void goBackOneMove() 
	{
		// Undoes the last navigation step by taking the parent node, the last saved position and
		// the last track entry together, which keeps all three aligned. At the root history is
		// empty and history.get(-1) throws, so callers check canGoBackwards first. The piece
		// tracker is not told about the step.
		currentNode = currentNode.getParent();
		currentPos = history.get(history.size() - 1);
		history.remove(history.size() - 1);
		final GameTrack.DirectorType dt = getGameTrackInternal().removeLast(); 
		if (dt == GameTrack.DirectorType.VARIATION)
		{
			variationDepth--;
		}
		previousMoveIndex = -1;
	}

	
	@Override
	public IMove getNextMove()
	{
		// Main-line move from the current node; throws when no move leaves it.
		return currentNode.getContent().get(0).getMove();
	}

	
	@Override
	public void setTag(final TagName tagName, final String tagValue) 
	{
		// A FEN tag resets the game: the position is parsed, cursor and root both take it, and a
		// new empty root node replaces the tree, so moves already added are dropped.
		if (tagName.equals(TagName.FEN))
		{
			RuntimeLogger.log(6, "start position from FEN: " + tagValue);

			final IPosition pos = Position.fromFEN(new FEN(tagValue));
			currentPos = pos;
			startingPos = pos;
			currentNode = new GameNode(this, null);
			// A real tracker is rebuilt on the new position so its squares match the board; the
			// null tracker is kept as it is.
			if (!(pieceTracker instanceof NullPieceTracker))
			{
				setPieceTracker(DatabaseFactory.newPieceTracker(1, currentPos));
			}
		}
		// Every tag, FEN included, ends up in the standard tag map.
		getStandardTags().put(tagName, tagValue);
	}


	@Override
	public void appendPositionCommentText(final String s) 
	{
		currentNode.addPositionCommentText(s);
	}


	@Override
	public void setPositionCommentText(final String s)
	{
		currentNode.setPositionCommentText(s);
	}


	@Override
	public String getPositionCommentText() 
	{
		return currentNode.getPositionCommentText();
	}


	@Override
	public void goBackToStartPosition() 
	{
		// Resets cursor, history, variation count and track together; the piece tracker and
		// previousMoveIndex keep their values.
		currentNode = currentNode.getRoot();
		currentPos = startingPos;
		history.clear();
		variationDepth = 0;
		getGameTrackInternal().clear();
	}


	@Override
	public int getMoveCount()
	{
		// Counts all moves leaving the current node, variations included.
		return currentNode.getMoveCount();
	}


	@Override
	public void goForwardMove(final int i) 
	{
		// Same steps as goForwardOneMove, but for move i. Example: with e4 at index 0 and d4 at
		// index 1, goForwardMove(1) adds VARIATION 1 to the track and raises variationDepth from 0
		// to 1; goBackOneMove later removes that entry and brings the depth back to 0.
		final IMove m = currentNode.getContent().get(i).getMove();
		trackMove(m);
		history.add(currentPos);
		currentPos = currentPos.updateWith(m);
		currentNode = currentNode.getChild(i);
		if (i > 0)
		{
			variationDepth++;
			getGameTrackInternal().add(GameTrack.DirectorType.VARIATION, i);
		}
		else
		{
			getGameTrackInternal().add(GameTrack.DirectorType.MOVE, 1);
		}
		previousMoveIndex = i;
	}


	private void trackMove(final IMove m)
	{
		// A null move is passed on as move(null, null); a promotion goes through promotePawn with
		// the promotion piece; every other move is a plain from-to move.
		if (m == null)
		{
			getPieceTracker().move(null, null);
		}
		else
		{
			if (m.getPromotionPiece() != null)
			{
				getPieceTracker().promotePawn(m.getFromSquare(), m.getToSquare(), m.getPromotionPiece());
			}
			else
			{
				getPieceTracker().move(m.getFromSquare(), m.getToSquare());
			}
		}
	}


	@Override
	public IPosition getCurrentPosition()
	{
		return currentPos;
	}


	@Override
	public void deleteMove(final int idx) 
	{
		// Removes move idx from the current node; the cursor stays where it is.
		currentNode.deleteMove(idx);
	}


	protected IPosition getStartingPos() 
	{
		// Root position as set by the constructor or by a FEN tag.
		return startingPos;
	}


	@Override
	public final void pgnImportAddMove(final String SAN, final boolean checkIfMoveIsCheck) 
	{
		IMove m;
		// The full position parser is used when check detection is requested or when there is no
		// tracker. Otherwise the move is rebuilt cheaply from the SAN text and the tracker.
		if (checkIfMoveIsCheck || pieceTracker instanceof NullPieceTracker)
		{
			m = currentPos.parseMovePgnImport(SAN, checkIfMoveIsCheck);
		}
		else
		{
			if (SAN.equals("--"))
			{
				// "--" is a null move; m stays null and trackMove forwards it as move(null, null).
				m = null;
			}
			else
			{
				ISquare fromSqr = null;
				ISquare toSqr = null;
				Piece promotionPiece = null;
				final Piece movingPiece;
				final Side toMove = getSideToMove();
				ISquare epTargetSqr = null;
				boolean isEpCapture = false;
				// This path never derives check; every move it builds has isCheck false.
				final boolean isCheck = false;
				// Index of 'x' in the SAN, or -1 without a capture; it also drives the
				// disambiguation test below.
				final int xIndex = SAN.indexOf('x');
				final boolean isCapture = xIndex >= 0;
				// Queenside castling is tested first because "O-O" is also a prefix of "O-O-O";
				// the king's from and to squares are fixed by the side to move.
				if (SAN.startsWith("O-O-O") || SAN.startsWith("0-0-0"))
	            {
					if (toMove == Side.w)
					{
		                movingPiece = Piece.K;
		                fromSqr = Square.E1;
		                toSqr = Square.C1;
					}
					else
					{
		                movingPiece = Piece.k;
		                fromSqr = Square.E8;
		                toSqr = Square.C8;
					}
	            }
	            else if (SAN.startsWith("O-O") || SAN.startsWith("0-0"))
	            {
					if (toMove == Side.w)
					{
		                movingPiece = Piece.K;
		                fromSqr = Square.E1;
		                toSqr = Square.G1;
					}
					else
					{
		                movingPiece = Piece.k;
		                fromSqr = Square.E8;
		                toSqr = Square.G8;
					}
	            }
	            else
				{
					// All other moves take the piece from the SAN letter for the side to move and
					// the target square from the SAN text.
					movingPiece = SANHelper.INSTANCE.getPieceType(SAN, getSideToMove());
					toSqr = SANHelper.INSTANCE.getTargetSquare(SAN);
		            if (movingPiece.isPawn())
		            {
		                if (isCapture)
		                {
		                    // A pawn capture starts one rank behind the target, on the file named
		                    // by the first SAN character. Example: white "exd5" gives rank 4 and
		                    // file e, so fromSqr is e4.
		                    final RankValue rv = toMove == Side.w ? RankValue.decr(toSqr.rank()) : RankValue.incr(toSqr.rank());
		                    final FileValue fv = FileValue.fromChar(SAN.charAt(0));
		                    fromSqr = Square.get(rv, fv);
		                    // A pawn capturing onto an empty square can only be capturing en
		                    // passant.
		                    isEpCapture = currentPos.isSquareEmpty(toSqr);
		                }
		                else
		                {
		                    // A pawn push starts one rank behind on the same file, or two ranks
		                    // behind when that square holds no pawn of the moving side. Example:
		                    // for white "e4", e3 is checked first; when it does not hold a white
		                    // pawn, fromSqr becomes e2.
		                    final RankValue rv = toMove == Side.w ? RankValue.decr(toSqr.rank()) : RankValue.incr(toSqr.rank());
		                    final FileValue fv = FileValue.fromChar(SAN.charAt(0));
		                    final ISquare s = Square.get(rv, fv);
		                    if (currentPos.getPieceAt(s) == movingPiece)
		                    {
		                    	fromSqr = s; 
		                    }
		                    else
		                    {
		                    	fromSqr = toMove == Side.w ? s.rankBelowMe() : s.rankAboveMe();
		                    }
		                }

		                // Promotion is decided by the target square for the side to move, not by
		                // searching the text for "=".
		                if (SANHelper.INSTANCE.isPromotion(toSqr, getSideToMove()))
		                {
		                	promotionPiece = SANHelper.INSTANCE.getPromotionPiece(SAN, getSideToMove());
		                }
		                // Computed for every pawn move from its from and to squares;
		                // Move.getEpTargetSquare decides whether a square results.
		                epTargetSqr = Move.getEpTargetSquare(fromSqr, toSqr, getSideToMove());
		            }
		            else if (movingPiece.isKing())
		            {
		                // Each side has one king, so the tracker's king square is the origin.
		                fromSqr = pieceTracker.getKingSquare();
		            }
		            else
		            {
		            	// A space means no disambiguator, so the tracker considers every piece of
		            	// this type.
		            	char disAmbiguator = ' ';
	            		// the character after the piece letter disambiguates when the SAN is longer than the plain form
		            	if (xIndex >= 2)
		            	{
		            		// Example: "Nbxd7" has 'x' at index 2, so 'b' is taken; plain "Nxd7"
		            		// has 'x' at index 1 and gets none.
		            		disAmbiguator = SAN.charAt(1);
		            	}
		            	else if (xIndex == -1)
		            	{
		            		// Without a capture the plain form has three characters ("Nf3"), or
		            		// four with a check sign, so lengths 4 and 5 mark one extra character.
		            		// Example: "Ngf3+" has length 5 and gives 'g'.
		            		if (SAN.endsWith("+") || SAN.endsWith("#"))
		            		{
		            			if (SAN.length() == 5)
		            			{
		            				disAmbiguator = SAN.charAt(1);
		            			}
		            		}
		            		else if (SAN.length() == 4)
		            		{
	            				disAmbiguator = SAN.charAt(1);
		            		}
		            	}
		                // The tracker lists squares holding this piece type that can reach toSqr,
		                // filtered by the disambiguator.
		                final List<ISquare> fromSquares = pieceTracker.getPiecesThatCanMoveTo(movingPiece, toSqr, disAmbiguator);
		                assert fromSquares != null : SAN + " No squares to move from! plyCount: " + getHalfMoveDepth() + " variationDepth: " + getVariationDepth() + "\n" + getCurrentPosition();
		                if (fromSquares.size() == 0)
		                {
		                	pieceTracker.getPiecesThatCanMoveTo(movingPiece, toSqr, disAmbiguator);
		                	System.out.println(pieceTracker);
		                }
		                assert fromSquares.size() > 0 : SAN + " No squares to move from! plyCount: " + getHalfMoveDepth() + " variationDepth: " + getVariationDepth() + "\n" + getCurrentPosition();
		                // A single candidate is taken directly; with several, the first in list
		                // order that passes the tests wins.
		                if (fromSquares.size() == 1)
		                {
		                    fromSqr = fromSquares.get(0);
		                }
		                else
		                {
		                    final int n = fromSquares.size();
		                    for (int i = 0; i < n; i++)
		                    {
		                        // Knights jump, so only the pin test applies; other pieces also
		                        // need a clear line to the target.
		                        if (movingPiece.isKnight())
		                        {
		                            final ISquare s = fromSquares.get(i);
		                            if (!leavesMyKingExposed(s, toSqr))
		                            {
		                                fromSqr = s;
		                                break;
		                            }
		                        }
		                        else
		                        {
		                            final ISquare s = fromSquares.get(i);
		                            if (emptyBetween(s, toSqr) && !leavesMyKingExposed(s, toSqr)) 
		                            {
		                                fromSqr = s;
		                                break;
		                            }
		                        }
		                    }
		                }
		            }
				}

	            // With assertions enabled an unresolved origin stops here, reporting the SAN and
	            // the player tags.
	            assert fromSqr != null : "SAN = " + SAN + " game: " + getTag(TagName.White) + "-" + getTag(TagName.Black);
	            m = Move.newMove(movingPiece, fromSqr, toSqr, isCheck, isCapture, promotionPiece, epTargetSqr, isEpCapture);
			}
		}
		// The tracker is updated before currentPos changes, in the same order the navigation
		// methods use.
		trackMove(m);
		
		final int idx = currentNode.addMove(m);
		// previousPos keeps the position before this move, so one ply can be undone without
		// history.
		previousPos = currentPos;
		currentPos = currentPos.updateWith(m);
		currentNode = currentNode.getChild(idx);
		previousMoveIndex = idx;
	}


    /**
     * Walks from s2 toward s1 one square at a time and returns false at the first occupied square;
     * neither end square is tested. The branch depends on whether the squares share a file, a
     * rank, or neither, and for diagonals on which square is higher and further right. Example: s1
     * = c1 and s2 = f4 take the last branch and step from f4 to e3 and d2. The walk ends only on
     * reaching s1, so both squares must share a file, rank or diagonal.
     */
    private boolean emptyBetween(ISquare s1, ISquare s2)
    {
        if (s1.file() == s2.file())
        {
            if (s1.rank().ordinal() > s2.rank().ordinal())
            {
                ISquare curSq = s2.rankAboveMe();
                while (curSq != s1)
                {
                    if (currentPos.getPieceAt(curSq) != null)
                    {
                        return false;
                    }
                    curSq = curSq.rankAboveMe();
                }
            }
            else
            {
                ISquare curSq = s2.rankBelowMe();
                while (curSq != s1)
                {
                    if (currentPos.getPieceAt(curSq) != null)
                    {
                        return false;
                    }
                    curSq = curSq.rankBelowMe();
                }
            }
        }
        else if (s1.rank() == s2.rank())
        {
            if (s1.file().ordinal() > s2.file().ordinal())
            {
                ISquare curSq = s2.fileToMyRight();
                while (curSq != s1)
                {
                    if (currentPos.getPieceAt(curSq) != null)
                    {
                        return false;
                    }
                    curSq = curSq.fileToMyRight();
                }
            }
            else
            {
                ISquare curSq = s2.fileToMyLeft();
                while (curSq != s1)
                {
                    if (currentPos.getPieceAt(curSq) != null)
                    {
                        return false;
                    }
                    curSq = curSq.fileToMyLeft();
                }
            }
        }
        else
        {
            if (s1.rank().ordinal() > s2.rank().ordinal())
            {
                if (s1.file().ordinal() > s2.file().ordinal())
                {
                    ISquare curSq = s2.diagonallyRightAboveMe();
                    while (curSq != s1)
                    {
                        if (currentPos.getPieceAt(curSq) != null)
                        {
                            return false;
                        }
                        curSq = curSq.diagonallyRightAboveMe();
                    }
                }
                else
                {
                    ISquare curSq = s2.diagonallyLeftAboveMe();
                    while (curSq != s1)
                    {
                        if (currentPos.getPieceAt(curSq) != null)
                        {
                            return false;
                        }
                        curSq = curSq.diagonallyLeftAboveMe();
                    }
                }
            }
            else
            {
                if (s1.file().ordinal() > s2.file().ordinal())
                {
                    ISquare curSq = s2.diagonallyRightBelowMe();
                    while (curSq != s1)
                    {
                        if (currentPos.getPieceAt(curSq) != null)
                        {
                            return false;
                        }
                        curSq = curSq.diagonallyRightBelowMe();
                    }
                }
                else
                {
                    ISquare curSq = s2.diagonallyLeftBelowMe();
                    while (curSq != s1)
                    {
                        if (currentPos.getPieceAt(curSq) != null)
                        {
                            return false;
                        }
                        curSq = curSq.diagonallyLeftBelowMe();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Plays the move on the current position's board in place, scans outward from the king square
     * in every direction to the nearest piece, and reports true when that piece belongs to the
     * other side and can move along that direction; an enemy king counts only when adjacent. The
     * board is then put back, with any captured piece set again on toSqr. Hash codes are skipped
     * because the change is undone, and nothing else may use currentPos's board during the call.
     */
    private boolean leavesMyKingExposed(ISquare fromSqr, ISquare toSqr)
    {
    	boolean result = false;
        final ISquare kingSquare;
        // When the king itself moves, its new square is the one to scan from.
        if (currentPos.getPieceAt(fromSqr).isKing())
        {
            kingSquare = toSqr;
        }
        else
        {
            kingSquare = pieceTracker.getKingSquare();
        }

        final Board ourBoard = currentPos.getBoard();
        final Piece captured = ourBoard.getPieceAt(toSqr);
        // The move is made before scanning, so a piece leaving a line no longer blocks it and a
        // captured attacker is gone.
        ourBoard.updateWithoutHashCodeUpdate(fromSqr, toSqr);

        final Direction[] directions = Direction.values;
        for (int h = 0, k = directions.length; h < k; h++)
        {
            final BoardLineIterator blit = BoardLineIterator.getIt(kingSquare, directions[h]);
            boolean foundClosestPiece = false;
            // Only the nearest piece in each direction matters; a piece of the moving side there
            // blocks the line.
            while (blit.hasNext() && !foundClosestPiece)
            {
                final ISquare currentSquare = blit.next();
                final Piece p = ourBoard.getPieceAt(currentSquare);
                if (p != null)
                {
                    foundClosestPiece = true;
                    if (!p.isSide(getSideToMove()))
                    {
                        if (p.canMoveInDirection(directions[h]))
                        {
                            if (p.isKing())
                            {
                                if (currentSquare.adjacentTo(kingSquare))
                                {
                                    result = true;
                                }
                            }
                            else
                            {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        // restore position
        ourBoard.updateWithoutHashCodeUpdate(toSqr, fromSqr);
        // The reverse update leaves toSqr empty, so the captured piece has to be put back by hand.
        if (captured != null)
        {
            ourBoard.setPieceAtWithoutHashCodeUpdate(captured, toSqr);
        }
        return result;
    }


	@Override
	public void goBackToPreviousBranch() 
	{
		// Steps back at least once, then continues while the node reached offers one move,
		// stopping at the root or at the first node with a choice. Example: with 1.e4 answered by
		// either e5 or c5, calling this after 1...e5 2.Nf3 steps back to after 1...e5 (one move),
		// then to after 1.e4 (two moves) and stops.
		goBackOneMove();
		while (currentNode.hasParent() && currentNode.getContent().size() == 1)
		{
			goBackOneMove();
		}
	}


	@Override
	public void pgnImportSetTag(final TagName tagName, final String tagValue)
	{
        // Unlike setTag, the import path does not rebuild the piece tracker.
        if (tagName.equals(TagName.FEN))
        {
            final FEN fen = new FEN(tagValue);
            final IPosition pos = Position.fromFEN(fen);
            startingPos = pos;
            currentPos = pos;
            currentNode = new GameNode(this, null);
            getStandardTags().put(tagName, tagValue);
        }
        else
        {
            setTag(tagName, tagValue);
        }
	}


	@Override
	public void pgnImportSetTag(final String name, final String value)
	{
		// Custom tags given by name go through the inherited setTag(String, String).
		setTag(name, value);
	}

	
	@Override
	public void pgnImportAddPositionComment(final String s) 
	{
		appendPositionCommentText(s);
	}

	
	/**
	 * Steps back exactly one ply using previousPos; previousPos itself is not changed, so a second
	 * call would not step further back.
	 */
	private void pgnImportGoBackOneMove() 
	{
		currentNode = currentNode.getParent();
		currentPos = previousPos;
	}


	@Override
	public void pgnImportGoBackToStartPosition() 
	{
		// Drops saved variation states and returns to the root; history and the track stay as they
		// are, since the import methods do not fill them.
		pgnImportStack.clear();
		currentNode = currentNode.getRoot();
		currentPos = startingPos;
		previousMoveIndex = -1;
	}


	@Override
	public void goForwardToEndOfGame()
	{
		// Walks the main line to its end through goForwardOneMove, so history, track and tracker
		// record each step.
		while (canGoForward())
		{
			goForwardOneMove();
		}
	}


	@Override
	public List<MoveWithComment> getMoves() 
	{
		// New list with one MoveWithComment per move leaving the current node, in index order.
		final List<MoveWithComment> res = new ArrayList<MoveWithComment>();
		final List<GameNodeElement> content = currentNode.getContent();
		for (int i = 0, k = content.size(); i < k; i++)
		{
			res.add(content.get(i).getMoveWithComment());
		}
		return res;
	}


	@Override
	public String getMoveCommentText(final int moveIndex) 
	{
		return currentNode.getMoveCommentText(moveIndex);
	}


	@Override
	public IMove getMove(final int i)
	{
		// Move i leaving the current node; i must be below getMoveCount.
		return currentNode.getContent().get(i).getMove();
	}


	@Override
	public AbstractGameNode getGameNode() 
	{
		return currentNode;
	}


	@Override
	public int getHalfMoveDepth()
	{
		// Ply count comes from the position, not from history, and getSideToMove relies on it.
		return currentPos.getHalfMoveDepth();
	}


	@Override
	public void promoteVariation(final int fromIdx, final int toIdx)
	{
		// Moves the element at fromIdx to toIdx; toIdx counts in the list after removal. Example:
		// with [e4, d4, c4], promoteVariation(2, 0) gives [c4, e4, d4], making c4 the main line.
		final GameNodeElement gne = currentNode.getContent().remove(fromIdx);
		currentNode.getContent().add(toIdx, gne);
	}


	@Override
	public void goToHalfMove(final int i)
	{
		// Steps one ply at a time until the ply count equals i, forward along index 0 or back
		// through goBackOneMove. Example: at ply 3, i = 5 calls goForwardMove(0) twice and i = 1
		// calls goBackOneMove twice; going past the end of the line throws in goForwardMove.
		if (i > getHalfMoveDepth())
		{
			while (i > getHalfMoveDepth())
			{
				goForwardMove(0);
			}
		}
		else if (i < getHalfMoveDepth())
		{
			while (i < getHalfMoveDepth())
			{
				goBackOneMove();
			}
		}
	}


	@Override
	public String toString()
	{
		try 
		{
			// Exports with a fixed PgnExportParameter; on a DatabaseException the stack trace is
			// printed and null is returned.
			return DatabaseExportManager.convertToPgnString(this, new PgnExportParameter(false, 80, false, false, false)).getPgn();
		} 
		catch (DatabaseException e) 
		{
			e.printStackTrace();
		}
		return null;
	}


	//######################################################################################
	//
	// implementing the interface
	//
	//######################################################################################

	
	@Override
	public int getVariationDepth()
	{
		// Counts variation steps on the current path as kept by navigation; the import methods do
		// not change it.
		return variationDepth;
	}

	
	@Override
	public List<String> getPgn() 
	{
		// One PGN text line per list entry, from the export manager.
		return DatabaseExportManager.convertToPgnStringList(this);
	}

	
	@Override
	@Deprecated
	public IMove getPreviousMove() 
	{
		return null;
	}
	

	@Override
	public boolean goForwardMove(final String SAN) throws DatabaseException
	{
		// Looks up the SAN among moves leaving the current node; a negative index means no match
		// and the cursor stays.
		final int i = getMoveIndex(SAN);
		if (i >= 0)
		{
			goForwardMove(i);
			return true;
		}
		return false;
	}




	@Override
	public boolean hasSameContentAs(final IGame other) throws DatabaseException 
	{
        // Requires a Game with equal tags and an equal move tree, comparing both move and position
        // comments.
        if (!(other instanceof Game))
        {
            return false;
        }

        final Game otherGame = (Game) other;

        if (!equalsTagsOnly(otherGame))
        {
            return false;
        }

        if (!equalsIgnoreTags(otherGame, true, true))
        {
        	return false;
        }
        
		return true;
	}


	@Override
	public boolean hasSameContentAs(final IGame other, final Set<GameComparisonType> comparisonTypes) throws DatabaseException 
	{
		// Same as the three-argument equals with no ply limit given (-1).
		return equals(other, comparisonTypes);
	}

	
	private boolean equals(final Object other, final int maxPly) throws DatabaseException 
	{
        // Same checks as hasSameContentAs but passes maxPly on to the tree walk.
        if (!(other instanceof Game))
        {
            return false;
        }

        final Game otherGame = (Game) other;

        if (!equalsTagsOnly(otherGame))
        {
            return false;
        }

        if (!equalsIgnoreTags(otherGame, true, true, maxPly))
        {
        	return false;
        }
        
		return true;
	}


	@Override
	public Side getSideToMove()
	{
		// Even ply count means white to move, odd means black. Example: ply 0 gives w, and after
		// 1.e4 ply 1 gives b.
		if (getHalfMoveDepth() % 2 == 0)
		{
			return Side.w;
		}
		else
		{
			return Side.b;
		}
	}

	
	@Override
	public void pgnImportEndVariation()
	{
		// Undoes pgnImportStartVariation: the tracker leaves the variation, and the node,
		// positions and previousMoveIndex saved at the start come back, so import continues the
		// line the variation branched from. Calls must pair with starts; popping an empty stack
		// throws EmptyStackException.
		getPieceTracker().endVariation();
		final PgnImportStack.Element elm = pgnImportStack.pop();
        currentNode = elm.node;
        currentPos = elm.pos;
        previousPos = elm.previousPos;
        previousMoveIndex = getPreviousMoveIndexStack().pop();
	}


	@Override
	public void pgnImportStartVariation()
	{
		// A PGN variation replaces the move just added, so the state is saved and the cursor steps
		// back one ply; the next imported move is added beside that move. The push must come
		// before pgnImportGoBackOneMove changes the state. Example: at "1.e4 e5 (" the state after
		// 1...e5 is saved, the cursor goes to after 1.e4, and 1...c5 becomes index 1 there.
		getPieceTracker().startVariationAndUndoLastMove();
		pgnImportStack.push(currentPos, currentNode, previousPos);
		pgnImportGoBackOneMove();
		getPreviousMoveIndexStack().push(previousMoveIndex);
		// No move has been taken yet from the node the variation starts at.
		previousMoveIndex = -1;
	}


	//####################################################################
	//
	// holding nodes while importing
	//
	//####################################################################
	
	private final class PgnImportStack
	{
		/**
		 * Last-in-first-out, so nested variations restore their states in reverse order of
		 * starting.
		 */
		private final Stack<Element> stack = new Stack<Element>();

		private final class Element
		{
			private IPosition pos; 
			private GameNode node;
			private IPosition previousPos; 
		}
		
		void push(final IPosition pos, final GameNode node, final IPosition prevPos)
		{
			final Element elm = new Element();
			elm.node = node;
			elm.pos = pos;
			elm.previousPos = prevPos;
			stack.push(elm);
		}
		
		Element pop()
		{
			return stack.pop();
		}

		void clear()
		{
			stack.clear();
		}
	}


	@Override
	public void pgnImportFinish()
	{
        // Unless told to ignore, returns to the root and resets history and variationDepth; the
        // track and tracker keep their state.
        if (!pgnImportFinishIgnore)
        {
        	currentNode = currentNode.getRoot();
        	currentPos = startingPos;
        	history.clear();
    		variationDepth = 0;
        }
	}


	@Override
	public void pgnImportInitialize() 
	{
		// Must be called before any variation is started or ended, otherwise pgnImportStack is
		// null.
		pgnImportStack = new PgnImportStack();
	}

	
	@Override
	public int nextAvailableUniqueId()
	{
		// Returns the current value, then increments; the first call returns Integer.MIN_VALUE.
		return nextAvailableUniqueId++;
	}
	
	
	@Override
	public boolean canGoBack()
	{
		return canGoBackwards();
	}


	@Override
	public void pgnImportFinishIgnore(final boolean ignoreFinish)
	{
		// Set before import ends to keep the cursor at the last imported node.
		pgnImportFinishIgnore = ignoreFinish;
	}

	
	@Override
	public void addMoveCommentNag(final int moveIndex, final int nag)
	{
		currentNode.addMoveCommentNag(moveIndex, nag);
	}

	
	@Override
	public void addPositionCommentNag(final int nag)
	{
		currentNode.addPositionCommentNag(nag);
	}

	
	@Override
	public int getPositionCommentNagCount()
	{
		return currentNode.getPositionCommentNagCount();
	}

	
	@Override
	public int getPositionCommentNag(final int nagIndex)
	{
		return currentNode.getPositionCommentNag(nagIndex);
	}

	@Override
	public void clearPositionCommentNags()
	{
		currentNode.clearPositionCommentNags();
	}

	@Override
	public void clearMoveCommentNags(final int moveIndex) 
	{
		currentNode.clearMoveCommentNags(moveIndex);		
	}

	@Override
	public int getMoveCommentNagCount(final int moveIndex) 
	{
		return currentNode.getMoveCommentNagCount(moveIndex);
	}

	@Override
	public int getMoveCommentNag(final int moveIndex, final int nagIndex) 
	{
		return currentNode.getMoveCommentNag(moveIndex, nagIndex);
	}


	@Override
	public void setMoveCommentText(final int moveIndex, final String s)
	{
		currentNode.setMoveCommentText(moveIndex,s);
	}


	@Override
	public boolean equals(final IGame other, final Set<GameComparisonType> comparisonTypes)
			throws DatabaseException
	{
		// -1 is passed as the ply limit.
		return equals(other, comparisonTypes, -1);
	}

	
	@Override
	public boolean equals(final IGame other, final Set<GameComparisonType> comparisonTypes, final int maxPly)
			throws DatabaseException
	{
        // The first matching type wins, in this order: all elements, moves only without comments,
        // tags only, then tags ignored with comment flags taken from the set; with none of them
        // Object equals is used. Example: a set with both MOVES_ONLY and TAGS_ONLY compares moves
        // only. TAGS_ONLY with a positive maxPly throws an Error.
        if (!(other instanceof Game))
        {
            return false;
        }
        if (comparisonTypes.contains(GameComparisonType.COMPARE_ALL_ELEMENTS))
        {
        	return equals(other, maxPly);
        }
        if (comparisonTypes.contains(GameComparisonType.MOVES_ONLY))
        {
        	return equalsIgnoreTags(other, false, false, maxPly);
        }
        if (comparisonTypes.contains(GameComparisonType.TAGS_ONLY))
        {
        	if (maxPly > 0)
        	{
        		throw new Error("Program logic is failing");
        	}
        	return equalsTagsOnly(other);
        }
        if (comparisonTypes.contains(GameComparisonType.IGNORE_TAGS))
        {
        	return equalsIgnoreTags(other, 
        			comparisonTypes.contains(GameComparisonType.COMPARE_MOVE_COMMENTS), 
        			comparisonTypes.contains(GameComparisonType.COMPARE_POSITION_COMMENTS), 
        			maxPly);
        }
        return equals(other);
	}

	
	private boolean equalsTagsOnly(final IGame other)
	{
        // Both standard and custom tag maps must have the same size, then each standard value must
        // equal the other game's value for that key; custom tags are compared by count only.
        if (other.getStandardTags().size() != getStandardTags().size())
        {
            return false;
        }
        if (other.getCustomTags().size() != getCustomTags().size())
        {
            return false;
        }
        final Map<TagName, String> standardTags = getStandardTags();
        final Set<Map.Entry<TagName, String>> entries = standardTags.entrySet();
        final Iterator<Map.Entry<TagName, String>> entryIterator = entries.iterator();
        while (entryIterator.hasNext())
        {
            final Map.Entry<TagName, String> e = entryIterator.next();
            if (!e.getValue().equals(other.getTag(e.getKey())))
            {
            	return false;
            }
        }
		return true;
	}

	
	private boolean equalsIgnoreTags(final IGame other, final boolean compareMoveComments, final boolean comparePositionComments)
			throws DatabaseException
	{
		// -1 is passed as the ply limit.
		return equalsIgnoreTags(other, compareMoveComments, comparePositionComments, -1);
	}

	
	private boolean equalsIgnoreTags(final IGame other, final boolean compareMoveComments, final boolean comparePositionComments, final int maxPly)
			throws DatabaseException
	{
        if (!(other instanceof Game))
        {
            return false;
        }
        final AbstractGame otherGame = (AbstractGame) other;
        // The comparison walks both games; afterwards each is taken back to the position it showed.
        final GameTrack savedTrack = getGameTrack();
        final GameTrack otherSavedTrack = otherGame.getGameTrack();
        try
        {
        	return compareNodes(otherGame, compareMoveComments, comparePositionComments, maxPly);
        }
        finally
        {
        	savedTrack.direct(this);
        	otherSavedTrack.direct(otherGame);
        }
	}


	private boolean compareNodes(final AbstractGame otherGame, final boolean compareMoveComments, final boolean comparePositionComments, final int maxPly)
	{
        // Steps two iterators over the trees together; at each pair the positions and move counts
        // must match, and when asked the position and move comments, with null equal only to null.
        // The iterators move the games themselves, so positions and comments are read through each
        // node's game. The loop ends when the other game's iterator is exhausted; if this game
        // runs out first the result is false.
        boolean res = true;
        final GameIterator otherIterator = DatabaseFactory.getTheFactory().newGameIterator(otherGame, maxPly);
        final GameIterator thisIterator = DatabaseFactory.getTheFactory().newGameIterator(this, maxPly);
        while (otherIterator.hasNext() && res == true)
        {
        	if (thisIterator.hasNext())
        	{
        		final GameNode otherNode = (GameNode) otherIterator.next();
        		final GameNode thisNode = (GameNode) thisIterator.next();
                if (!otherNode.getTheGame().getCurrentPosition().equals(thisNode.getTheGame().getCurrentPosition()))
                {
                    return false;
                }
                if (otherNode.getMoveCount() != thisNode.getMoveCount())
                {
                    return false;
                }
                if (comparePositionComments)
                {
                    if (otherNode.getTheGame().getPositionCommentText() == null && thisNode.getTheGame().getPositionCommentText() != null)
                    {
                        return false;
                    }
                    if (otherNode.getTheGame().getPositionCommentText() != null && thisNode.getTheGame().getPositionCommentText() == null)
                    {
                        return false;
                    }
                    if (otherNode.getTheGame().getPositionCommentText() != null && thisNode.getTheGame().getPositionCommentText() != null 
                    		&& !otherNode.getTheGame().getPositionCommentText().equals(thisNode.getTheGame().getPositionCommentText()))
                    {
                        return false;
                    }
                }
                if (compareMoveComments)
                {
                	for (int h = 0, k = otherNode.getMoveCount(); h < k; h++)
                	{
                        if (otherNode.getMoveComment(h) == null && thisNode.getMoveComment(h) != null)
                        {
                            return false;
                        }
                        if (otherNode.getMoveComment(h) != null && thisNode.getMoveComment(h) == null)
                        {
                            return false;
                        }
                        if (otherNode.getMoveComment(h) != null && thisNode.getMoveComment(h) != null && !otherNode.getMoveComment(h).equals(thisNode.getMoveComment(h)))
                        {
                            return false;
                        }
                	}
                }
        	}
        	else
        	{
        		res = false;
        	}
        }
		return res;
	}
	
	
	@Override
	public void pgnImportAddTextOnPreviousMoveComment(final String s)
	{
		// A comment after a move belongs to that move, stored on the parent node, so the cursor
		// steps back one ply, sets the text at previousMoveIndex, then replays the move to return
		// to the child. previousPos keeps the position before the move.
		final int i = previousMoveIndex;
		pgnImportGoBackOneMove();
		setMoveCommentText(i, s);
		final IMove m = currentNode.getContent().get(i).getMove();
		currentPos = currentPos.updateWith(m);
		currentNode = currentNode.getChild(i);
	}

	
	@Override
	public void pgnImportAddNagOnCurrentPosition(final int nag)
	{
		addPositionCommentNag(nag);
	}

	
	@Override
	public void pgnImportAddNagOnPreviousMoveComment(final int nag)
	{
		// Same step back, update and replay as for comment text, but adds a NAG to the previous
		// move.
		final int i = previousMoveIndex;
		pgnImportGoBackOneMove();
		addMoveCommentNag(i, nag);
		final IMove m = currentNode.getContent().get(i).getMove();
		currentPos = currentPos.updateWith(m);
		currentNode = currentNode.getChild(i);
	}


	@Override
	public void appendMoveCommentText(final int moveIndex, final String s)
	{
		currentNode.addMoveCommentText(moveIndex, s);
		
	}


	//###########################################################
	//
	// works on the board, constantly maintains square-object mappings
	//
	//###########################################################
	
	@Override
	public void setPieceTracker(final IPieceTracker pt)
	{
		// Replacing the tracker does not update it to the current position; the caller supplies
		// one that matches.
		pieceTracker = pt;
	}


	@Override
	public IPieceTracker getPieceTracker()
	{
		return pieceTracker;
	}


	@Override
	public void pgnImportAddMove(final Pair<ISquare, ISquare> content, final Piece promoted, final boolean checkIfMoveIsCheck)
	{
		// A null from square stands for a null move. Otherwise the move comes from getMove when
		// check detection is requested, or from Move.fromPosition on the current position; the
		// bookkeeping after that matches the SAN import path.
		IMove m;
		if (content.getFirst() == null)
		{
			m = null;
		}
		else
		{
			if (checkIfMoveIsCheck)
			{
				m = getMove(content.getFirst(), content.getSecond(), promoted);
			}
			else
			{
				m = Move.fromPosition(getCurrentPosition(), content.getFirst(), content.getSecond(), promoted);
			}
		}
		trackMove(m);

		final int idx = currentNode.addMove(m);
		previousPos = currentPos;
		currentPos = currentPos.updateWith(m);
		currentNode = currentNode.getChild(idx);
		previousMoveIndex = idx;
	}


	@Override
	public void pgnImportAddMove(final char[] san, final int length, final boolean checkIfMoveIsCheck) throws PgnImportException 
	{
		// Only the first length characters of san are used.
		pgnImportAddMove(new String(san, 0, length), checkIfMoveIsCheck);
	}

	
	//#########################################################
	//
	// building variations while playing
	//
	//#########################################################
	
	@Override
	public void buildVariationStart() 
	{
		// Only the tracker is told; the cursor does not move.
		pieceTracker.startVariation();
	}

	@Override
	public void buildVariationEnd() 
	{		
		pieceTracker.endVariation();
	}


	@Override
	public void removeVariations()
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public void removeComments()
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public int addMove(final byte from, final byte to) 
	{
		// Square codes are turned into squares and the move is taken from the current position;
		// like addMove(String), it returns -1.
		addMove(currentPos.getMove(Square.fromByte(from), Square.fromByte(to)));
		return -1;
	}
}

/*
 * Base for games and databases, with tag storage and move lookup built on the subclass's current
 * position and navigation. Tags whose name is a TagName constant go to the standard map, and all
 * others go to the custom map. Moves are found by squares or by SAN among the legal moves of the
 * current position. Forward navigation stops when a position repeats. The game track is handed out
 * as a clone, and status and update time are plain fields.
 */
package net.sourceforge.solnoria.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.SANHelper;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;

abstract class AbstractGame implements IGame {

	private GameTrack gameTrack;
	protected int previousMoveIndex;
	/**
	 * Created on first call to getPreviousMoveIndexStack.
	 */
	private Stack<Integer> previousMoveIndexStack;
	private Map<TagName, String> standardTagList = new HashMap<TagName, String>();
	private Map<String, String> customTagList = new HashMap<String, String>();
	private long updateTime = 0;
	private GameStatus status = GameStatus.Normal;

	@Override
	public Map<TagName, String> getStandardTags() {
		return standardTagList;
	}

	@Override
	public Map<String, String> getCustomTags() {
		return customTagList;
	}

	@Override
	public String getTag( final TagName tn ) {
		return standardTagList.get( tn );
	}

	@Override
	public String getTag( final String tn ) {
		try {
			// valueOf matches constant names exactly, so "Event" reads the standard map while
			// "event" falls to the custom map. A null name throws NullPointerException, which is
			// not caught.
			final TagName tgn = TagName.valueOf( tn );
			return standardTagList.get( tgn );
		}
		catch ( final IllegalArgumentException e ) {
			return customTagList.get( tn );
		}
	}

	@Override
	public void setTag( final TagName tn, final String tv ) {
		standardTagList.put( tn, tv );
	}

	@Override
	public void setTag( final String tn, final String tv ) {
		try {
			// Routes names the same way as getTag(String), so that getter reads back what this
			// setter wrote.
			final TagName tgn = TagName.valueOf( tn );
			standardTagList.put( tgn, tv );
		}
		catch ( final IllegalArgumentException e ) {
			customTagList.put( tn, tv );
		}
	}

	protected Stack<Integer> getPreviousMoveIndexStack() {
		if ( previousMoveIndexStack == null ) {
			previousMoveIndexStack = new Stack<Integer>();
		}
		return previousMoveIndexStack;
	}

	@Override
	public IMove getMove( final ISquare from, final ISquare to, final Piece promoted ) {
		for ( final IMove m : getLegalMoves() ) {
			// Squares are compared by reference. The first from/to match is returned, but a
			// promotion move also needs the same promotion piece. With no match, the assert fails
			// when assertions are enabled; otherwise null is returned.
			if ( m.getFromSquare() == from && m.getToSquare() == to ) {
				if ( isPromotion( m ) ) {
					if ( m.getPromotionPiece() == promoted ) {
						return m;
					}
				}
				else {
					return m;
				}
			}
		}

		assert false;
		return null;
	}

	// derive if move ends on the last rank (promotion)
	boolean isPromotion( final IMove m ) {
		// Only the target rank for the side to move is checked: the last rank for white, the first
		// rank for black.
		return ( getSideToMove() == Side.w && m.getToSquare().isOnLastRank() )
				|| ( getSideToMove() == Side.b && m.getToSquare().isOnFirstRank() );
	}

	@Override
	public final boolean isStoredMove( final String SAN ) throws DatabaseException {
		return getMoveIndex( SAN ) >= 0;
	}

	@Override
	public final String getMoveSAN( final int index ) throws DatabaseException {
		// The index selects a stored continuation, and SAN is built against the current legal
		// moves for disambiguation.
		return SANHelper.INSTANCE.getSAN( getMoves().get( index ).getMove(), getLegalMoves() );
	}

	@Override
	public final boolean isCheckSituation() throws DatabaseException {
		return getCurrentPosition().isCheckSituation();
	}

	@Override
	public final boolean isCheckMateSituation() throws DatabaseException {
		// Mate needs both no legal moves and check. With no legal moves and no check, this
		// returns false.
		if ( getLegalMoves().size() > 0 ) {
			return false;
		}
		return isCheckSituation();
	}

	@Override
	public final List<IMove> getLegalMoves() {
		return getCurrentPosition().getLegalMoves();
	}

	@Override
	public final int getMoveIndex( final String SAN ) throws DatabaseException {
		// Linear search over stored moves, returning -1 when no SAN matches. isStoredMove relies
		// on this.
		final int k = getMoves().size();

		for ( int i = 0; i < k; i++ ) {
			if ( SANHelper.INSTANCE.getSAN( getMoves().get( i ).getMove(), getLegalMoves() )
					.equals( SAN ) ) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public void goForwardToNextBranch() throws DatabaseException {
		// Seen positions guard against looping when a position repeats. This relies on IPosition
		// equals and hashCode.
		final Set<IPosition> positions = new HashSet<IPosition>();
		positions.add( getCurrentPosition() );

		// The walk follows single continuations and stops at a node with zero moves or two or more
		// moves.
		while ( getMoves().size() == 1 ) {
			goForwardMove( 0 );
			if ( positions.contains( getCurrentPosition() ) ) {
				return;
			}
			positions.add( getCurrentPosition() );
		}
	}

	@Override
	public void goForwardToEndOfGame() throws DatabaseException {
		final Set<IPosition> positions = new HashSet<IPosition>();
		positions.add( getCurrentPosition() );

		// Always follows move 0 until a node has no moves or a position repeats.
		while ( getMoves().size() > 0 ) {
			goForwardMove( 0 );
			if ( positions.contains( getCurrentPosition() ) ) {
				return;
			}
			positions.add( getCurrentPosition() );
		}
	}

	@Override
	public final boolean isLegalMove( final String SAN ) {
		return getCurrentPosition().isLegalMove( SAN );
	}

	@Override
	public final GameTrack getGameTrack() {
		try {
			// Callers get a clone, not the internal track. A clone failure becomes an Error.
			return (GameTrack)getGameTrackInternal().clone();
		}
		catch ( final CloneNotSupportedException e ) {
			e.printStackTrace();
			throw new Error();
		}
	}

	protected final GameTrack getGameTrackInternal() {
		if ( gameTrack == null ) {
			gameTrack = new GameTrack();
		}
		return gameTrack;
	}

	@Override
	public final void setDefaultTags() {
		// Seven tags get placeholder values. Existing values of these tags are overwritten, and
		// other tags are kept.
		setTag( TagName.Event, "?" ); //$NON-NLS-1$
		setTag( TagName.Site, "?" ); //$NON-NLS-1$
		setTag( TagName.Date, "????.??.??" ); //$NON-NLS-1$
		setTag( TagName.Round, "?" ); //$NON-NLS-1$
		setTag( TagName.White, "?" ); //$NON-NLS-1$
		setTag( TagName.Black, "?" ); //$NON-NLS-1$
		setTag( TagName.Result, "*" ); //$NON-NLS-1$
	}

	@Override
	public final int getTagCount() {
		// setTag(String) sends each name to only one map, so a name set through it is counted
		// once.
		return standardTagList.size() + customTagList.size();
	}

	@Override
	public final long getUpdateTime() {
		return updateTime;
	}

	@Override
	public final void setUpdateTime( final long updateTime ) {
		this.updateTime = updateTime;
	}

	@Override
	public final GameStatus getStatus() {
		return status;
	}

	@Override
	public final void setStatus( final GameStatus status ) {
		this.status = status;
	}

	/**
	 * Both hasSameContentAs variants throw unless a subclass overrides them.
	 */
	@Override
	public boolean hasSameContentAs( final IGame other ) throws DatabaseException {
		// should be implemented by each subclass
		throw new Error( "should be implemented by each subclass" );
	}

	@Override
	public boolean hasSameContentAs( final IGame other, final Set<GameComparisonType> type ) throws DatabaseException {
		// should be implemented by each subclass
		throw new Error( "should be implemented by each subclass" );
	}

	@Override
	public void addMoves( final String... sanStr ) throws DatabaseException {
		for ( final String s : sanStr ) {
			addMove( s );
		}
	}

	@Override
	public void addMovesHere( final String... sanStr ) throws DatabaseException {
		for ( final String s : sanStr ) {
			addMove( s );
			// Each added move is undone at once, so all moves branch from the current position
			// instead of forming a line as in addMoves.
			goBackOneMove();
		}
	}

	@Override
	public void clearAllComments() throws DatabaseException {
		// The track is captured before iteration so that direct can return the game to this
		// position after every node's comments are cleared.
		final GameTrack track = getGameTrack();

		final GameIterator giter = DatabaseFactory.getTheFactory().newGameIterator( this );

		while ( giter.hasNext() ) {
			final AbstractGameNode node = giter.next();
			node.clearAllComments();
		}

		try {
			track.direct( this );
		}
		catch ( final DatabaseException e ) {
			throw e;
		}
	}

}

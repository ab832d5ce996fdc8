package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Side;

/**
 * Defines the contract for exporting games
 */
abstract class AbstractGameExporter implements IGameExporter {

	/**
	 * Holds, for each visited node, the move indices already exported from it. A node is finished
	 * when this list is as long as its move count.
	 */
	private Map<AbstractGameNode, List<Integer>> history;
	private AbstractGameNode nextNode;

	private boolean gameHasNoMoves;

	/**
	 * Walks the game tree depth-first from the start position and calls the build methods in
	 * notation order. Each call of export starts with a new history.
	 */
	@Override
	public final void export( final IGame game ) throws DatabaseException {
		boolean first = true;

		boolean hasNext = true;
		boolean theEnd = false;

		gameHasNoMoves = false;

		while ( hasNext ) {
			if ( first ) {
				first = false;

				if ( game.canGoBack() ) {
					game.goBackToStartPosition(); // back to the top of the game
				}

				if ( !game.canGoForward() ) {
					gameHasNoMoves = true;
				}

				// is this the end of the game?
				if ( game.getCurrentPosition() != null ) {
					hasNext = true;
					history = new HashMap<AbstractGameNode, List<Integer>>();
					nextNode = game.getGameNode();
					history.put( nextNode, new ArrayList<Integer>() );
				}
				else {
					hasNext = false;
				}

				buildTags( game );
				buildPositionComment( game, false );
			}
			else {
				// convert current move list/position to notation
				if ( game.getMoveCount() == 0 ) { // end of line
					buildCheckForMate( game );

					if ( game.getVariationDepth() > 0 ) {
						game.buildVariationEnd();
						buildVariationEnd();
					}

					// A game without moves has no branch to go back to.
					if ( !gameHasNoMoves ) {
						game.goBackToPreviousBranch();
					}
				}

				hasNext = false;
				theEnd = false;

				while ( !hasNext && !theEnd ) {
					// Backs up to the nearest node that still has an unexported move. Reaching the
					// start with none left ends the export.
					for ( ;; ) {
						final List<Integer> hist = history.get( game.getGameNode() );

						// have we yet to try all moves available at this point?
						// yes
						if ( hist.size() != game.getMoveCount() ) {
							break;
						}

						// no

						// are we at the top of the game?
						// yes
						if ( !game.canGoBack() ) {
							theEnd = true;
							break;
						}

						// no - back up to previous move
						game.goBackToPreviousBranch();
					}

					if ( !theEnd ) {
						buildBeforeMove();

						// Visits indices 1 to n-1 and then 0, because i wraps to 0 when it reaches
						// the move count. With three moves the order is 1, 2, 0, so the main line
						// goes on only after every variation is written. With one move it goes
						// straight to 0.
						for ( int i = 1; i <= game.getMoveCount(); i++ ) { // go
																			// through
																			// all
																			// possible
																			// moves
							// from the current
							// point
							if ( i == game.getMoveCount() ) {
								i = 0;
							}

							final List<Integer> hist = history.get( game.getGameNode() );

							if ( !hist.contains( i ) ) {
								buildAtNewMoveChoice();
								hasNext = true;

								history.get( game.getGameNode() ).add( i );

								if ( i > 0 ) {
									if ( i == 1 ) {
										if ( game.getSideToMove().equals( Side.w ) ) {
											// print move number e.g. 9....
											buildMoveNumberIndicatorWhite( game );
										}

										// Before the first variation, the main move at index 0 is
										// written, so the variations follow it.
										buildFirstMove( game );
									}

									game.buildVariationStart();
									buildVariationStart( game, i );
								}
								else {
									if ( game.getMoveCount() == 1 ) {
										buildTheOnlyMove( game );
									}
									else if ( i == 0 ) {
										buildMainlineAfterLastVariation( game );
									}
								}

								game.goForwardMove( i );
								buildAfterMove( game );

								// if this is the first time we've been down this
								// path, then set up the path in the history
								nextNode = game.getGameNode();
								// A node that is already in the history is not explored again, and
								// its variation is closed at once.
								if ( !history.containsKey( nextNode ) ) {
									history.put( nextNode, new ArrayList<Integer>() );
								}
								else {
									if ( game.getVariationDepth() > 0 ) {
										game.buildVariationEnd();
										buildVariationEnd();
									}
								}

								break;
							}
						}
					}
				}
			}

			if ( !hasNext ) {
				buildFinish( game );
			}
		}
	}

}

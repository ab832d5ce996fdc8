package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.ISimpleMove;

/**
 * Drives training from a fixpoint ply, which is the position that each successful line returns to.
 */
final class TrainingEngine {
	
	private final IDatabase pdb;
	private int successThreshold;
	private int fixpointPly;
	private boolean wasTrainingMoveCorrect;
	private List<String> moveListOnSanInput;
	private final TrainingEngineParameter parameter;
	
	TrainingEngine(IDatabase database, TrainingEngineParameter parm) throws DatabaseException {
		pdb = database;
		// In bookmark training the first fixpoint is the first bookmarked position, so this jump
		// has to happen before the ply is read.
		if(parm.isTrainOnBookmarks()) {
			pdb.gotoFirstBookmarkedPosition();
		}
		fixpointPly = pdb.getHalfMoveDepth();
		// The same threshold is passed to every success, failure and go-back call in this class.
		successThreshold = 10;
		parameter = parm;
	}

	
	/**
	 * Processes a (possibly partial) SAN move entered by the trainee, records training
	 * success or failure and dispatches a SolnoRiaEvent describing the outcome.
	 *   
	 * @param san partial SAN move notation
	 * @throws DatabaseException 
	 */
	public void inputMoveSan(String san) throws DatabaseException {
		
		List<String> targetList = null;
		Object eventData = null;
		SolnoRiaEvent.SolnoRiaEventType output = null;		
		setWasTrainingMoveCorrect(false);

		// 0. Compile list of legal moves matching the san string
		targetList = pdb.getCurrentPosition().completeMove(san);
		// Kept so callers can read the candidate list after the event has been dispatched.
		setMoveListOnSanInput(targetList);
		
		// 1. Decide if sanString is a unique prefix
		if ( (targetList == null) || (targetList.size()!=1) )
		{
			if (targetList == null) {
				// A null list means no legal move matches the input; an empty list reaches the
				// Error branch instead.
				output = SolnoRiaEvent.SolnoRiaEventType.TrainingEngineSanInputNotPrefixOfLegalMove;
			} else if (targetList.size() > 1) {
				output = SolnoRiaEvent.SolnoRiaEventType.TrainingEngineSanInputNotUniquePrefixOfLegalMove;
				eventData = targetList;
			} else
				throw new Error("Program logic is failing");
		} // 2. sanString was unique prefix
		else { // List has exactly one element
			
			// 3. Check whether the move is stored as a child of the current position
			int idx = pdb.getMoveIndex(targetList.get(0));

			// move is known
			if (idx >= 0) {
				
				// The flag is cleared on every input, so it tells the outcome of the last one.
				setWasTrainingMoveCorrect(true);
				
				// 4. Record success and play the move
				pdb.addTrainingSuccessForCurrentPosition(successThreshold, pdb.getChildTrainingElements());
				// Success is recorded before the move is played so it counts for the position the
				// trainee answered from.
				pdb.goForwardMove(idx);
				if (pdb.getMoveCount() > 0) {
					// A second success is recorded for the position after the trainee's move,
					// before the engine answers it.
					pdb.addTrainingSuccessForCurrentPosition(successThreshold, pdb.getChildTrainingElements());	
					ISimpleMove playMove = pdb.playAMove2();
					if (playMove != null) {
						// When the engine's reply ends the line, there is nothing left to train,
						// so the engine returns to the fixpoint.
						if (pdb.getMoveCount() == 0){
							goBack();
							output = SolnoRiaEvent.SolnoRiaEventType.TrainingEngineMoveInputWasOkAndEngineReturnedToFixpoint;
						} else {
							// Player has to answer the engine's move
							output = SolnoRiaEvent.SolnoRiaEventType.TrainingEngineMoveInputWasOkAndWasCounteredByEngineOpponent;
							eventData = playMove;
						}
					} else {
						output = SolnoRiaEvent.SolnoRiaEventType.TrainingEngineMoveInputWasOkAndWasNotCounteredByEngineOpponent;
							
					}
				} else {
					// If move was a leaf.
					pdb.addTrainingSuccessForCurrentPosition(successThreshold, new ArrayList<>());
					goBack();
					output = SolnoRiaEvent.SolnoRiaEventType.TrainingEngineMoveInputWasOkAndEngineReturnedToFixpoint;
				}

			// sanString was unknown
			} else {
				// An unknown move records a failure and leaves the position unchanged so the
				// trainee can try again.
				pdb.addTrainingFailureForCurrentPosition(successThreshold, pdb.getChildTrainingElements());
				output = SolnoRiaEvent.SolnoRiaEventType.TrainingEngineMoveInputWasUnknownMove;					
			}
		}
		
		// 5. Raise event for output variable
		SolnoRiaEventManager.getTheManager().dispatchEvent(new SolnoRiaEvent(output, eventData));
		
	}
	
	
	/**
	 * Returns to the fixpoint position. When training on bookmarks, moves on to the next
	 * bookmarked position and makes it the new fixpoint.
	 * 
	 * @throws DatabaseException
	 */
	private void goBack() throws DatabaseException {
		// Both branches return to the fixpoint; with bookmarks, the next bookmark then becomes the
		// new fixpoint.
		if(parameter.isTrainOnBookmarks()) {
			pdb.trainingGoBackToHalfMove(fixpointPly, true, successThreshold);
			pdb.gotoNextBookmarkedPosition();
			fixpointPly = pdb.getHalfMoveDepth();
		} else {
			pdb.trainingGoBackToHalfMove(fixpointPly, true, successThreshold);
		}
	}

	
	/**
	 * Returns the database to the fixpoint position and dispatches a
	 * TrainingEngineEngineReturnedToFixpoint event.
	 * 
	 * @throws DatabaseException  
	 */
	public void returnToFixpointPosition() throws DatabaseException {
		pdb.trainingGoBackToHalfMove(fixpointPly, true, successThreshold);
		SolnoRiaEventManager.getTheManager().dispatchEvent(
				new SolnoRiaEvent(SolnoRiaEvent.SolnoRiaEventType.TrainingEngineEngineReturnedToFixpoint, null));
	}

	/**
	 * @return the wasTrainingMoveCorrect
	 */
	public boolean isWasTrainingMoveCorrect() {
    	return wasTrainingMoveCorrect;
    }

	/**
	 * @param wasTrainingMoveCorrect the wasTrainingMoveCorrect to set
	 */
	public void setWasTrainingMoveCorrect(boolean wasTrainingMoveCorrect) {
    	this.wasTrainingMoveCorrect = wasTrainingMoveCorrect;
    }

	/**
	 * @return the moveListOnSanInput
	 */
	public List<String> getMoveListOnSanInput() {
    	return moveListOnSanInput;
    }

	/**
	 * @param moveListOnSanInput the moveListOnSanInput to set
	 */
	public void setMoveListOnSanInput(List<String> moveListOnSanInput) {
    	this.moveListOnSanInput = moveListOnSanInput;
    }

}

package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.api.searchexpression.Condition;
import net.sourceforge.solnoria.api.searchexpression.ConditionFromMainSearchParameter;
import net.sourceforge.solnoria.api.searchexpression.PositionEvaluator;
import net.sourceforge.solnoria.internal.gameparser.GameParser;
import net.sourceforge.solnoria.plugin.api.IPositionSearchIndexer;
import net.sourceforge.solnoria.util.RuntimeLogger;

/**
 * Executes a search in a way which is independent of a database engine 
 * <br><b>Not suitable for large amounts of data</b>  
 */
public final class SimpleSearchExecutor implements ISearchExecutor {

	private final IDatabase db;
	private List<Integer> result;

	/**
	 * Only allowed to be instantiated from within this package!
	 */
	SimpleSearchExecutor(IDatabase db){
		this.db = db;
	}
	
	@Override
	public void clear() {
		getResult().clear();
	}

	@Override
	public List<Integer> getResult() {
		if (result == null) {
			setResult(new ArrayList<Integer>(0));
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.ISearchExecutor#executeSearch(net.sourceforge.solnoria.api.searchexpression.Condition, net.sourceforge.solnoria.api.SearchEngine.SearchRule)
	 */
	@Override
	public void executeSearch(Condition cnd, SearchEngine.SearchRule rule) {
		RuntimeLogger.log(6, getClass().getName() + "executeSearch() - started");
		if (cnd instanceof PositionEvaluator){
			GameParser.preparePositionSearch((PositionEvaluator) cnd);
		}
		switch (rule) {
		case IGNORE_PREVIOUS_RESULT: 
			getResult().clear();
			//TODO let SearchRule be super class and create IgnorePreviousResult
			//let previous result mystery go away without dirty instance check!
		}
		// Restrict keeps only games already in the result that also match cnd, preserving their
		// order; an empty previous result stays empty and loads no game.
		if (SearchEngine.SearchRule.RESTRICT_PREVIOUS_RESULT.equals(rule)) {
			int n = getResult().size();			
			List<Integer> newResult = new ArrayList<Integer>();
			for (int i = 0; i < n; i++) {
				if (evaluateGame(getResult().get(i), cnd)){
					newResult.add(getResult().get(i));
				}
			}
			setResult(newResult);
		}else{
			// Every other rule scans the whole database by index from 0 to the element count;
			// IGNORE_PREVIOUS_RESULT has already emptied the list, so matches start fresh.
			int n = (int)db.getElementCount();
			for (int i = 0; i < n; i++) {
				if (evaluateGame(i, cnd)){
					if (SearchEngine.SearchRule.ADD_TO_PREVIOUS_RESULT.equals(rule)) {
						//never add to result twice
						if (!getResult().contains(i)) {
							getResult().add(i);
						}
					}else{
						getResult().add(i);
					}
				}
				// A progress event goes out at index 0 and then every 100 games, always carrying
				// 100 whatever the real position is.
				if (i%100 == 0) {
					SolnoRiaEventManager.getTheManager().dispatchEvent(new SolnoRiaEvent(SolnoRiaEvent.SolnoRiaEventType.GameSearchProgessReport, 100));
				}
			}			
		}
		// Position search state is prepared before the loop and released after it; a thrown
		// exception in between skips this release.
		if (cnd instanceof PositionEvaluator) {
			GameParser.forgetPositionSearch();
		}
		RuntimeLogger.log(6, getClass().getName() + "executeSearch() - ended");
	}

	/**
	 * 
	 * @param gameIndex
	 * @param cnd
	 * @return true if the game contains what cnd is looking for
	 */
	private boolean evaluateGame(int gameIndex,
			Condition cnd) {
		// Position conditions are answered by GameParser from the native PGN alone and never load
		// the game into the database cursor.
		if (cnd instanceof PositionEvaluator) {
			GameParser.searchForPosition(this.db.getNativePgn(gameIndex));
			return GameParser.wasSearchSuccessful();
		}
		// The last argument asks for the move section only when the condition needs it.
		this.db.setCurrentGame(gameIndex, false, !cnd.needMoveSection());
		cnd.setAuxiliaryObject(db.getCurrentGame(true));

		return cnd.evaluate();
	}

	private void setResult(List<Integer> result) {
		this.result = result;
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.ISearchExecutor#executeSearch(net.sourceforge.solnoria.api.MainSearchParameter)
	 */
	@Override
	public void executeSearch(MainSearchParameter parm) {
		executeSearch(ConditionFromMainSearchParameter.buildCondition(parm), parm.getSearchRule());		
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.ISearchExecutor#setPositionIndexer(net.sourceforge.solnoria.plugin.api.IPositionSearchIndexer)
	 */
	@Override
	public void setPositionIndexer(IPositionSearchIndexer positionSearchIndexer) {
		// not used here; position searches go through a PositionEvaluator
	}

	@Override
	public void reverse() {
		// The complement is taken against 0..count-1; contains() makes this quadratic in the worst
		// case.
		long count = db.getElementCount();
		List<Integer> reversedResult = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			if (!getResult().contains(i)) {
				reversedResult.add(i);
			}
		}
		setResult(reversedResult);
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.ISearchExecutor#removeFromSearchResult(long, long)
	 */
	@Override
	public void removeFromSearchResult(long fromIndex, long toIndex) {
		// Both bounds are inclusive: removing 3..5 takes out three entries. Each removal shifts
		// the list left, so the same fromIndex is removed repeatedly.
		long countToRemove = toIndex - fromIndex + 1;
		for (int i = 0; i < countToRemove; i++) {
			getResult().remove((int)fromIndex);
		}
	}

}

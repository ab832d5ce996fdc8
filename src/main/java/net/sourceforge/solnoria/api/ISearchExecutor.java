/*
 * Declares a search runner that takes either a Condition with a SearchRule or a
 * MainSearchParameter, returns its hits as a list of Integer values, and can clear, reverse or
 * trim that result by a game-number range.
 */
package net.sourceforge.solnoria.api;

import java.util.List;

import net.sourceforge.solnoria.api.searchexpression.Condition;
import net.sourceforge.solnoria.plugin.api.IPositionSearchIndexer;

public interface ISearchExecutor
{
  void clear();
  List<Integer> getResult();
  void executeSearch(final Condition condition, final SearchEngine.SearchRule searchRule) throws UnsupportedOperationException;
  void executeSearch(MainSearchParameter msp);
  void setPositionIndexer(IPositionSearchIndexer positionIndexer);
  void reverse();
  void removeFromSearchResult(long startGameNumber, long endGameNumber);
}

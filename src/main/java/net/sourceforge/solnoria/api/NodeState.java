/*
 * Records a previous move and a list of move indexes already tried, which grows through
 * addMoveIndex.
 */
package net.sourceforge.solnoria.api;

import java.util.List;

import net.sourceforge.solnoria.domain.IMove;

final class NodeState
{
  private final List<Integer> moveIndexesAlreadyTried;
  private final IMove previousMove;

  protected NodeState(List<Integer> moveIndexes, IMove previousMove)
  {
    // The caller's list is stored, not copied, so addMoveIndex changes that same list and the
    // getter hands it back; the list must allow add.
    this.moveIndexesAlreadyTried = moveIndexes;
    this.previousMove = previousMove;
  }
  
  protected void addMoveIndex(int moveIndex)
  {
    this.moveIndexesAlreadyTried.add(moveIndex);
  }
  
  protected IMove getPreviousMove()
  {
    return this.previousMove;
  }
  
  protected int getMoveCount()
  {
    return this.moveIndexesAlreadyTried.size();
  }
  
  protected List<Integer> getMoveIndexesAlreadyTried()
  {
    return this.moveIndexesAlreadyTried;
  }

}

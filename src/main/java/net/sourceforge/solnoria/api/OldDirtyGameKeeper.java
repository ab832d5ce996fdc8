/*
 * Keeps the games marked dirty, keyed by game index, together with their bookmarked nodes. Games
 * are stored in a map for lookup, and their indexes are kept in a list in marking order.
 * getIndexOf and getGameIndex use that list to translate between a game index and its position
 * among the dirty games. Bookmarks are kept twice, by bookmark index and per game, and the marking
 * and removing methods update both maps together.
 */
package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class OldDirtyGameKeeper
{
  private final Map<Integer, IGame> games = new HashMap<Integer, IGame>();
  private final List<Integer> gameIndices = new ArrayList<Integer>();
  private final Map<Integer, AbstractGameNode> bookmarksByBookmarkIndex = 
      new HashMap<Integer, AbstractGameNode>();
  private final Map<Integer, List<AbstractGameNode>> bookmarksByGameIndex = 
      new HashMap<Integer, List<AbstractGameNode>>();
  
  void markAsDirty(int gameIndex, IGame game, List<GameNodeWithBookmarkIndex> bookmarks)
  {
    this.games.put(gameIndex, game);
    this.gameIndices.add(gameIndex);
    // Every dirty game gets a bookmark list, possibly empty, so the per-game lookups below work as
    // soon as a game is marked.
    this.bookmarksByGameIndex.put(gameIndex, new ArrayList<AbstractGameNode>());
    
    if(bookmarks != null)
    {
      for(GameNodeWithBookmarkIndex nodeWithIndex : bookmarks)
      {
        this.bookmarksByBookmarkIndex.put(nodeWithIndex.getBookmarkIndex(), nodeWithIndex.getGameNode());
        this.bookmarksByGameIndex.get(gameIndex).add(nodeWithIndex.getGameNode());
      }
    }    
  }
  
  boolean isDirty(int gameIndex)
  {
    return this.games.containsKey(gameIndex);
  }
  
  int size()
  {
    return this.games.size();
  }
  
  void markAsNotDirty(int gameIndex)
  {
    this.games.remove(gameIndex);
    this.gameIndices.remove(Integer.valueOf(gameIndex));
    // Expects the game to have been marked dirty, since this list is used without a null check.
    List<AbstractGameNode> bookmarksOfGame = this.bookmarksByGameIndex.get(gameIndex);
    for(AbstractGameNode node : bookmarksOfGame)
    {
      for(int bookmarkIndex : this.bookmarksByBookmarkIndex.keySet())
      {
        if(this.bookmarksByBookmarkIndex.get(bookmarkIndex) == node)
        {
          this.bookmarksByBookmarkIndex.remove(bookmarkIndex);
          // Stops right after the remove, so the key-set loop never continues over the changed
          // map.
          break;
        }
      }
    }
    bookmarksOfGame.clear();
    this.bookmarksByGameIndex.remove(gameIndex);    
  }
  
  IGame getGame(int gameIndex)
  {
    return this.games.get(gameIndex);
  }
  
  int getIndexOf(int gameIndex)
  {
    if(this.games.containsKey(gameIndex))
    {
      // Example: marking games 7 then 3 gives 1 for game 3, and getGameIndex(1) gives 3 back.
      for(int i = 0; i < this.size(); i++)
      {
        if(this.gameIndices.get(i).equals(gameIndex))
        {
          return i;
        }
      }      
      throw new IndexOutOfBoundsException("Didn't find element value " + gameIndex);
    }
    else
    {
      return -1;
    }
  }
  
  int getGameIndex(int indexOfOldDirtyGame)
  {
    return this.gameIndices.get(indexOfOldDirtyGame);
  }
  
  AbstractGameNode getBookmark(int bookmarkIndex)
  {
    return this.bookmarksByBookmarkIndex.get(bookmarkIndex);
  }
  
  boolean isBookmark(int gameIndex, AbstractGameNode gameNode)
  {
    // Like getBookmarkCountOfGame, this needs the game to be dirty, as the per-game list is read
    // without a null check.
    return this.bookmarksByGameIndex.get(gameIndex).contains(gameNode);
  }
  
  int getIndexInBookmarks(int gameIndex, AbstractGameNode gameNode)
  {
    // Searches the bookmarks of all games by node identity and gives the bookmark index, or -1 if
    // the node is not bookmarked.
    for(Map.Entry<Integer, AbstractGameNode> entry : this.bookmarksByBookmarkIndex.entrySet())
    {
      if(entry.getValue() == gameNode)
      {
        return entry.getKey();
      }
    }    
    return -1;
  }
  
  int getBookmarkCountOfGame(int gameIndex)
  {
    return this.bookmarksByGameIndex.get(gameIndex).size();
  }

  public void clear()
  {
    this.games.clear();
    this.gameIndices.clear();
    this.bookmarksByBookmarkIndex.clear();
    this.bookmarksByGameIndex.clear();
  }

  public void clearBookmarks()
  {
    this.bookmarksByBookmarkIndex.clear();
    // Putting a new value under an existing key is not a structural change, so this loop over the
    // key set is allowed; the games stay dirty with empty bookmark lists.
    for(Integer key : this.bookmarksByGameIndex.keySet())
    {
      this.bookmarksByGameIndex.put(key, new ArrayList<AbstractGameNode>());
    }    
  }

  /**
   * An unknown bookmark index is ignored. The later bookmarks move down one index, as in the
   * accessor.
   */
  public void removeBookmark(int bookmarkIndex)
  {
    AbstractGameNode node = this.bookmarksByBookmarkIndex.remove(bookmarkIndex);
    if(node != null)
    {
      this.removeBookmark(node);
    }
    // Keys are copied into a sorted set so the map can change during the loop, and ascending order
    // frees each slot before the next key moves in. Example: with bookmarks 0 to 3, removing 1
    // moves 2 to 1, then 3 to 2.
    for(int index : new TreeSet<Integer>(this.bookmarksByBookmarkIndex.keySet()))
    {
      if(index > bookmarkIndex)
      {
        this.bookmarksByBookmarkIndex.put(index - 1, this.bookmarksByBookmarkIndex.remove(index));
      }
    }
  }
  
  private void removeBookmark(AbstractGameNode gameNode)
  {
    for(List<AbstractGameNode> value : this.bookmarksByGameIndex.values())
    {
      for(AbstractGameNode node : value)
      {
        if(node == gameNode)
        {
          value.remove(node);
          return;
        }
      }
    }    
    // Reached only if the node is in no game's list; with assertions enabled this throws
    // AssertionError.
    assert false;
  }
}

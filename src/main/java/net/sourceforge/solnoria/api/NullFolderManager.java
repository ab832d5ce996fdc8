/*
 * Acts as an IFolderManager that holds no folders or items. Every query answers as if empty, with
 * null, 0 or false, and every changing call returns without effect. None of its methods throws,
 * although the interface declares DatabaseException.
 */
package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.plugin.api.FolderItem;
import net.sourceforge.solnoria.plugin.api.FolderPath;
import net.sourceforge.solnoria.plugin.api.IFolderManager;

class NullFolderManager implements IFolderManager
{

  @Override
  public FolderPath getCurrentPath()
  {
    // Callers get null rather than a path, so they must handle a missing current path.
    return null;
  }

  @Override
  public boolean addNewFolder(String name) throws DatabaseException
  {
    // Returns false, reporting that no folder was added.
    return false;
  }

  @Override
  public void addNewItem(FolderItem item) throws DatabaseException
  {
    // Do nothing.
  }

  @Override
  public void deleteFolder(int index) throws DatabaseException
  {
    // Do nothing.    
  }

  @Override
  public void deleteItem(int index) throws DatabaseException
  {
    // Do nothing.    
  }

  @Override
  public int getFolderCount() throws DatabaseException
  {
    // With a count of 0, callers that loop up to the count never reach getFolderName or getItem,
    // which would only give null.
    return 0;
  }

  @Override
  public String getFolderName(int index) throws DatabaseException
  {
    return null;
  }

  @Override
  public int getItemCount() throws DatabaseException
  {
    return 0;
  }

  @Override
  public FolderItem getItem(int index) throws DatabaseException
  {
    return null;
  }

  @Override
  public void selectFolderByIndex(int index) throws DatabaseException
  {
    // Do nothing.    
  }

  @Override
  public boolean hasParentFolder()
  {
    return false;
  }

  @Override
  public void selectParentFolder() throws DatabaseException
  {
    // Do nothing.
  }

  @Override
  public void selectRootFolder() throws DatabaseException
  {
    // Do nothing.    
  }

  @Override
  public void deleteItemByContentIndex(long itemIndex) throws DatabaseException
  {
    // Do nothing.    
  }

  @Override
  public void close() throws DatabaseException
  {
    // Do nothing.    
  }

}

package net.sourceforge.solnoria.plugin.api;

import net.sourceforge.solnoria.common.DatabaseException;

/**
 * Folders with items that name database content; one folder is the current one, and indexes
 * (from 0) refer to its sub-folders and items.
 */
public interface IFolderManager {
	/**
	 * Sub-folder and item indexes refer to this folder.
	 */
	FolderPath getCurrentPath();

	/**
	 * @return false if no folder was created
	 */
	boolean addNewFolder(String name) throws DatabaseException;

	void addNewItem(FolderItem item) throws DatabaseException;

	void deleteFolder(int index) throws DatabaseException;

	void deleteItem(int index) throws DatabaseException;

	int getFolderCount() throws DatabaseException;

	String getFolderName(int index) throws DatabaseException;

	int getItemCount() throws DatabaseException;

	FolderItem getItem(int index) throws DatabaseException;

	/**
	 * After this the indexes refer to the newly selected folder's content.
	 */
	void selectFolderByIndex(int index) throws DatabaseException;

	boolean hasParentFolder();

	void selectParentFolder() throws DatabaseException;

	void selectRootFolder() throws DatabaseException;

	/**
	 * Removes the items, in every folder, that name the content with this index.
	 */
	void deleteItemByContentIndex(long contentIndex) throws DatabaseException;

	void close() throws DatabaseException;
}

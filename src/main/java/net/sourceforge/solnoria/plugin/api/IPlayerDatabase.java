package net.sourceforge.solnoria.plugin.api;

import java.io.IOException;
import java.util.List;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.IPlayer;

/**
 * A file of players: canonical names with country, peak Elo, photo and alternative spellings,
 * browsed a page at a time. Player indexes start at 0.
 */
public interface IPlayerDatabase extends IPaginee {
	long getPlayerCount() throws DatabaseException;

	String getVersion();

	void addPlayer(IPlayer player) throws DatabaseException;

	void commit();

	/**
	 * Removes every player.
	 */
	void clear() throws DatabaseException;

	/**
	 * i runs from 0 to getPlayerCount minus one.
	 */
	String getPlayerName(int i) throws DatabaseException;

	boolean isClosed();

	boolean isOpen();

	String getFileName();

	IPlayer getPlayer(int i) throws DatabaseException;

	boolean containsCanonicalName(String name) throws DatabaseException;

	/**
	 * Starts adding many players; they are committed every commitFrequency players and at
	 * finishMassInsert.
	 */
	void prepareMassInsert(int commitFrequency) throws DatabaseException;

	void finishMassInsert() throws DatabaseException;

	/**
	 * @return the rows of the current page, only the selected columns
	 */
	List<String[]> getPage();

	void pageForward();

	/**
	 * The index of the player in the first row of getPage.
	 */
	int getPageTopIndex();

	void pageBack();

	boolean canPageForward();

	boolean canPageBack();

	void pageToBottom();

	void pageToTop();

	int getPageSize();

	void setPageSize(int size);

	/**
	 * Moves the page top to the next player whose name matches the pattern ('*' is any text, a
	 * trailing one is implied).
	 * 
	 * @return false when there is no further match
	 */
	boolean findByNameLike(String namePattern) throws DatabaseException;

	String[] getAvailableColumns();

	/**
	 * One flag for each entry of getAvailableColumns, at the same index.
	 */
	boolean[] getColumnSelections();

	/**
	 * index refers to getAvailableColumns. getPage returns only the columns selected here.
	 */
	void setColumnSelection(int index, boolean isSelected);

	void close();

	/**
	 * playerIndex counts from 0, like i in getPlayer.
	 */
	void addPhoto(int playerIndex, String photoFileName) throws IOException;

	void clearPhoto(int playerIndex) throws IOException;

	/**
	 * Starts a series of look-ups: the three methods below work only until finishMassSelect.
	 */
	void prepareMassSelect() throws DatabaseException;

	void finishMassSelect() throws DatabaseException;

	IPlayer getPlayerByAlternativeName(String alternativePlayerName) throws DatabaseException;

	List<IPlayer> getPlayersByPrefixOfName(String prefix) throws DatabaseException;
}

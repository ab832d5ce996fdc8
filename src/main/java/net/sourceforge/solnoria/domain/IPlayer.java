/*
 * Describes a player record: FIDE id, a main name with alternative spellings, titles, year of
 * birth, country, an Elo history with current and peak values, and an image held as a byte array.
 */
package net.sourceforge.solnoria.domain;

import java.util.Date;
import java.util.List;

public interface IPlayer {

	void setFideId(final long fideId);

	long getFideId();

	void setName(String name);

	int getNameCount();

	String getName();

	void addAlternativeNameSpelling(String name);

	List<String> getAllNames();

	void addTitle(PlayerTitle title);

	void setYearOfBirth(int year);

	int getYearOfBirth();

	void removeTitle(PlayerTitle title);

	List<PlayerTitle> getTitles();

	void setCountry(String country);

	String getCountry();

	int getCurrentElo();

	int getPeakElo();

	void setPeakElo(int peakElo);

	/**
	 * Ratings are added by year but looked up with a java.util.Date.
	 */
	public void addElo(final int year, final int elo);

	public int getElo(final Date date);

	public void setImage(byte[] image);

	public byte[] getImage();
}

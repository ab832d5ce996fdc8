package net.sourceforge.solnoria.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Represents a human who competes in Chess as a profession or hobby.  
 */
public final class Player implements IPlayer {
	
	
	/** International Chess Federation ID. */
	private long fideId;
	
	/** 
	 * <p>Represents a name used by this Player as a first name. 
	 * <p>The index = 0 is used for the most frequently used name - a name which this Player prefers to be shown 
	 * 				during an average Chess life as a standard use case.
	 * <p>Other names are treated as "alternative names".  
	 */
	private List<String> alternativeNames;
	/**
	 * Lists and the Elo map stay null until a getter creates them.
	 */
	private List<PlayerTitle> titles;
	
	private String country; 
	
	/** The rating value of this Player official rating on the day of construction.	 */ 
	private int currentElo;
	/** 
	 * The highest rating officially achieved by this Player on a particular point of time in the past.
	 */
	private int peakElo;

	/** Key is the year of the Elo calculation, value is the list of elos recorded for that year.
	 */ 
	private Map<Integer, List<Integer>> eloHistory;
	private int yearOfBirth;

	private byte[] photoImage;

	/**
	 * Adds a name spelling to the list of alternative names.
	 * @param name
	 */
	public void addAlternativeNameSpelling(String name) {
		// Appends, so the preferred name at index 0 stays unchanged unless the list was empty.
		getAlternativeNames().add(name);
	}
	
	public void addTitle(PlayerTitle title) {
		getTitles().add(title);
		
	}

	public List<String> getAllNames() {
		// Returns the internal list itself, so changes to it affect this Player.
		return getAlternativeNames();
	}
	
	public String getCountry() {
		return country;
	}

	public int getCurrentElo() {
		return currentElo;
	}

	/**
	 * Meant to return the rating this Player had at the given point of time; not implemented yet.
	 * @param dt a point of time in the past
	 * @return never returns normally, always throws an Error.
	 */
	 public int getElo(Date dt) {
		// interpolation needed, not done yet:
		throw new Error("Not implemented yet!");
	}

	public long getFideId() {
		return fideId;
	}
	
	public String getName() {
		// Throws IndexOutOfBoundsException when no name has been set.
		return  getAlternativeNames().get(0);
	}
	
	public int getNameCount () {
		return getAlternativeNames().size();
	}

	public int getPeakElo() {
		return peakElo;
	}

	public List<PlayerTitle> getTitles() {
		if (titles == null) {
			titles = new ArrayList<PlayerTitle>();
		}
		return titles;
	}

	public void removeTitle(PlayerTitle title) {
		getTitles().remove(title);
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	/** 
	 * Records an Elo rating for the given year. 
	 * Ratings for a year that already has entries are appended to its list.  
	 * @param year the year of the rating
	 * @param elo the rating that the official rating service(s) has calculated.
	 */
	public void addElo(int year, int elo) {
		// Years are keyed as boxed Integers. Several ratings for one year accumulate in insertion
		// order.
		Integer key = new Integer(year);
		if(getEloHistory().containsKey(key)) {
			// Elo for that year already exists, add another entry
			getEloHistory().get(key).add(new Integer(elo));
		}else{
			List<Integer> lst = new ArrayList<Integer>();
			lst.add(new Integer(elo));
			getEloHistory().put(key, lst);
		}
	}
	
	public void setFideId(long id) {
		this.fideId = id;
	}
	
	public void setName(String name) {
		// A new name becomes preferred at index 0, and earlier names remain as alternatives.
		// Repeating the current preferred name throws an Error.
		if(getAlternativeNames().size() == 0) {
			getAlternativeNames().add(name);
		}else {
			if(getAlternativeNames().get(0).equals(name))
				throw new Error("This name %s is already in the database");
			getAlternativeNames().add(0, name);
		}
		
	}
	/**
	 * Sets the peak Elo for this player.
	 * @param rating
	 */
	public void setPeakElo(int rating) {
		this.peakElo = rating;
	}

	private List<String> getAlternativeNames() {
		if (alternativeNames == null) {
			alternativeNames = new ArrayList<String>();
		}
		return alternativeNames;
	}

	private Map<Integer, List<Integer>> getEloHistory() {
		if (eloHistory == null) {
			eloHistory = new HashMap<Integer, List<Integer>>();
		}
		return eloHistory;
	}

	@Override
	public void setYearOfBirth(int year) {
		yearOfBirth = year;
	}

	@Override
	public int getYearOfBirth() {
		return yearOfBirth;
	}

	@Override
	public void setImage(byte[] img) {
		// The array reference is stored as given, so later changes to the caller's array show
		// here.
		this.photoImage = img;
	}

	@Override
	public byte[] getImage() {
		return photoImage;
	}
}

/*
 * Collects game-search criteria through chained setters and turns them into a TagSearchParameter
 * with build(). Every setter stores its arguments in fields and returns this, so calls can be
 * strung together in any order. A later call to the same setter overwrites the earlier value,
 * while the add methods append to lists. Criteria that are never set keep their field defaults:
 * open ranges, null names and comparison types, and true result and title flags. build() can be
 * called more than once and reads the current fields each time.
 */
package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.List;

public class TagSearchParameterBuilder {
	private boolean ignoreColors = false;
	private String whiteName = null;
	private MainSearchParameter.ComparisonType whiteComparisonType = null;
	private String blackName = null;
	private MainSearchParameter.ComparisonType blackComparisonType = null;
	/**
	 * Elo bounds default to 0 and 9999 for both colours. Each setter changes only one end, so
	 * setting just a white minimum of 2000 gives the range 2000 to 9999.
	 */
	private int whiteEloMinimum = 0;
	private int whiteEloMaximum = 9999;
	private int blackEloMinimum = 0;
	private int blackEloMaximum = 9999;
	/**
	 * Game length bounds default to the whole int range, from Integer.MIN_VALUE to
	 * Integer.MAX_VALUE, so no length is excluded until a setter narrows them.
	 */
	private int gameLengthMinimum = Integer.MIN_VALUE;
	private int gameLengthMaximum = Integer.MAX_VALUE;
	private String eventName = null;
	private MainSearchParameter.ComparisonType eventNameComparisonType = null;
	private String siteName = null;
	private MainSearchParameter.ComparisonType siteNameComparisonType = null;
	private String round = null;
	/**
	 * The four result flags all start true. setResults replaces all four at once, so a caller that
	 * wants to drop only draws must still pass true for the other three.
	 */
	private boolean whiteWin = true;
	private boolean draw = true;
	private boolean blackWin = true;
	private boolean otherResult = true;
	/**
	 * Update time, date and ECO bounds are plain strings that default to null. No format is
	 * checked here; the strings are handed to build() as given.
	 */
	private String updateTimeMinimum = null;
	private String updateTimeMaximum = null;
	private String dateMinimum = null;
	private String dateMaximum = null;
	/**
	 * Like game length, the Elo difference bounds default to the full int range.
	 */
	private int eloDifferenceMinimum = Integer.MIN_VALUE;
	private int eloDifferenceMaximum = Integer.MAX_VALUE;
	private String annotatorName = null;
	private MainSearchParameter.ComparisonType annotatorComparisonType = null;
	/**
	 * FIDE id bounds are longs that default to -1 and Long.MAX_VALUE.
	 */
	private long whiteFideIdMinimum = -1;
	private long whiteFideIdMaximum = Long.MAX_VALUE;
	private long blackFideIdMinimum = -1;
	private long blackFideIdMaximum = Long.MAX_VALUE;
	private String ecoCodeMinimum = null;
	private String ecoCodeMaximum = null;
	private boolean gamesWithoutEcoCode = false;
	/**
	 * Starts as an empty list, not null. addCommentText appends each text, duplicates included.
	 */
	private List<String> commentText = new ArrayList<String>();
	/**
	 * customTagKey, customTagValue and customTagComparisonType are parallel lists. addCustomTag is
	 * the only method here that appends to them, and it appends to all three together, so index i
	 * in each describes the same tag and the three sizes stay equal.
	 */
	private List<String> customTagKey =  new ArrayList<String>();
	private List<String> customTagValue =  new ArrayList<String>();
	private List<MainSearchParameter.ComparisonType> customTagComparisonType =  new ArrayList<MainSearchParameter.ComparisonType>();
	/**
	 * All sixteen title flags, eight per colour, default to true. They change only in blocks of
	 * eight, through setWhiteFideTitles or setBlackFideTitles.
	 */
	private boolean whiteIsGM = true;
	private boolean whiteIsIM = true;
	private boolean whiteIsFM = true;
	private boolean whiteIsWGM = true;
	private boolean whiteIsWIM = true;
	private boolean whiteIsWFM = true;
	private boolean whiteHasNoTitle = true;
	private boolean whiteIsWoman = true;
	private boolean blackIsGM = true;
	private boolean blackIsIM = true;
	private boolean blackIsFM = true;
	private boolean blackIsWGM = true;
	private boolean blackIsWIM = true;
	private boolean blackIsWFM = true;
	private boolean blackHasNoTitle = true;
	private boolean blackIsWoman = true;

	/**
	 * Package-private, so builders are created only from inside net.sourceforge.solnoria.api. All
	 * starting state comes from the field initialisers.
	 */
	TagSearchParameterBuilder() {

	}

	public TagSearchParameter build() {
		// The argument order differs from the field order and must line up with the
		// TagSearchParameter constructor. For example, ignoreColors follows the black name, and
		// the Elo difference bounds come before the date bounds. Many neighbouring arguments share
		// a type, so a misplaced one still compiles. The three custom-tag lists and the comment
		// list are passed as the builder's own objects, with no copies made here.
		return new TagSearchParameter(whiteName, whiteComparisonType, blackName, blackComparisonType, ignoreColors, 
		        whiteEloMinimum, whiteEloMaximum, blackEloMinimum, blackEloMaximum, eventName, eventNameComparisonType,
		        siteName, siteNameComparisonType, gameLengthMinimum, gameLengthMaximum, round, 
		        whiteWin, draw, blackWin, otherResult, updateTimeMinimum, updateTimeMaximum,        
		        eloDifferenceMinimum, eloDifferenceMaximum, dateMinimum, dateMaximum,
		        annotatorName, annotatorComparisonType, whiteFideIdMinimum, whiteFideIdMaximum,
		        blackFideIdMinimum, blackFideIdMaximum, ecoCodeMinimum, ecoCodeMaximum,gamesWithoutEcoCode,
		        commentText, customTagKey, customTagValue, customTagComparisonType,
		        whiteIsGM, whiteIsIM, whiteIsFM, whiteIsWGM, whiteIsWIM, whiteIsWFM, whiteHasNoTitle, whiteIsWoman,
		        blackIsGM, blackIsIM, blackIsFM, blackIsWGM, blackIsWIM, blackIsWFM, blackHasNoTitle, blackIsWoman
		        );
    }

	/**
	 * The name and its comparison type are stored as a pair. Passing null for both restores the
	 * defaults.
	 */
	public TagSearchParameterBuilder setWhiteName(String whiteName, MainSearchParameter.ComparisonType ct) {
		this.whiteName = whiteName;
		this.whiteComparisonType = ct;
		return this;
	}

	public TagSearchParameterBuilder setIgnoreColors(boolean ignoreColors) {
		this.ignoreColors = ignoreColors;
		return this;
	}

	public TagSearchParameterBuilder setWhiteEloMinimum(int whiteEloMinimum) {
		this.whiteEloMinimum = whiteEloMinimum;
		return this;
	}
	
	public TagSearchParameterBuilder setBlackName(String blackName, MainSearchParameter.ComparisonType ct) {
		this.blackName = blackName;
		this.blackComparisonType = ct;
		return this;
	}

	public TagSearchParameterBuilder setWhiteEloMaximum(int whiteEloMaximum) {
		this.whiteEloMaximum = whiteEloMaximum;
		return this;
	}

	public TagSearchParameterBuilder setEventName(String eventName, MainSearchParameter.ComparisonType ct) {
		this.eventName = eventName;
		this.eventNameComparisonType = ct;
		return this;
	}

	public TagSearchParameterBuilder setSiteName(String siteName, MainSearchParameter.ComparisonType ct ) {
		this.siteName = siteName;
		this.siteNameComparisonType = ct;
		return this;
	}

	public TagSearchParameterBuilder setBlackEloMinimum(int blackEloMinimum) {
		this.blackEloMinimum = blackEloMinimum;
		return this;
	}

	public TagSearchParameterBuilder setBlackEloMaximum(int blackEloMaximum) {
		this.blackEloMaximum = blackEloMaximum;
		return this;
	}

	public TagSearchParameterBuilder setGameLengthMinimumPly(int ply) {
		this.gameLengthMinimum = ply;
		return this;
	}

	public TagSearchParameterBuilder setGameLengthMaximumPly(int ply) {
		this.gameLengthMaximum = ply;
		return this;
	}

	public TagSearchParameterBuilder setRound(String round) {
		this.round = round;
		return this;
	}

	public TagSearchParameterBuilder setResults(boolean whiteWin, boolean draw, boolean blackWin, boolean otherResult) {
		this.whiteWin = whiteWin;
		this.draw = draw;
		this.blackWin = blackWin;
		this.otherResult = otherResult;
		return this;
	}

	public TagSearchParameterBuilder setUpdateTimeMinimum(String updateTimeMinimum) {
		this.updateTimeMinimum = updateTimeMinimum;
		return this;
	}

	public TagSearchParameterBuilder setUpdateTimeMaximum(String updateTimeMaximum) {
		this.updateTimeMaximum = updateTimeMaximum;
		return this;
	}

	public TagSearchParameterBuilder setEloDifferenceMinimum(int eloDifferenceMinimum) {
		this.eloDifferenceMinimum = eloDifferenceMinimum;
		return this;
	}

	public TagSearchParameterBuilder setEloDifferenceMaximum(int eloDifferenceMaximum) {
		this.eloDifferenceMaximum = eloDifferenceMaximum;
		return this;
	}

	public TagSearchParameterBuilder setDateMinimum(String dateMinimum) {
		this.dateMinimum = dateMinimum;
		return this;
	}

	public TagSearchParameterBuilder setDateMaximum(String dateMaximum) {
		this.dateMaximum = dateMaximum;
		return this;
	}

	public TagSearchParameterBuilder setAnnotator(String name, MainSearchParameter.ComparisonType ct) {
		annotatorName = name;
		annotatorComparisonType = ct;
		return this;
	}

	public TagSearchParameterBuilder setWhiteFideIdMinimum(long minimum) {
		whiteFideIdMinimum = minimum;
		return this;
	}

	public TagSearchParameterBuilder setWhiteFideIdMaximum(long maximum) {
		whiteFideIdMaximum = maximum;
		return this;
	}

	public TagSearchParameterBuilder setBlackFideIdMinimum(long minimum) {
		blackFideIdMinimum = minimum;
		return this;
	}

	public TagSearchParameterBuilder setBlackFideIdMaximum(long maximum) {
		blackFideIdMaximum = maximum;
		return this;
	}

	public TagSearchParameterBuilder setEcoCodeMinimum(String minimum) {
		ecoCodeMinimum = minimum;
		return this;
	}

	public TagSearchParameterBuilder setEcoCodeMaximum(String maximum) {
		ecoCodeMaximum = maximum;
		return this;
	}

	public TagSearchParameterBuilder setGamesWithoutEcoCode(boolean gamesWithoutEcoCode) {
		this.gamesWithoutEcoCode = gamesWithoutEcoCode;
		return this;
	}

	/**
	 * Each call appends, so adding the same text twice stores it twice.
	 */
	public TagSearchParameterBuilder addCommentText(String commentText) {
		this.commentText.add(commentText);
		return this;
	}

	/**
	 * Keys may repeat. Each call adds a new entry instead of replacing an earlier one with the
	 * same key.
	 */
	public TagSearchParameterBuilder addCustomTag(String key, String value, MainSearchParameter.ComparisonType ct) {
		this.customTagKey.add(key);
		this.customTagValue.add(value);
		this.customTagComparisonType.add(ct);
		return this;
	}

	/**
	 * The order of the eight booleans matters: GM, IM, FM, WGM, WIM, WFM, no title, woman. A
	 * swapped pair still compiles.
	 */
	public TagSearchParameterBuilder setWhiteFideTitles(boolean whiteIsGM, boolean whiteIsIM, boolean whiteIsFM,
			boolean whiteIsWGM, boolean whiteIsWIM, boolean whiteIsWFM, boolean whiteHasNoTitle, boolean whiteIsWoman) {
		this.whiteIsGM = whiteIsGM;
		this.whiteIsIM = whiteIsIM;
		this.whiteIsFM = whiteIsFM;
		this.whiteIsWGM = whiteIsWGM;
		this.whiteIsWIM = whiteIsWIM;
		this.whiteIsWFM = whiteIsWFM;
		this.whiteHasNoTitle = whiteHasNoTitle;
		this.whiteIsWoman = whiteIsWoman;
		return this;
	}

	public TagSearchParameterBuilder setBlackFideTitles(boolean blackIsGM, boolean blackIsIM, boolean blackIsFM,
			boolean blackIsWGM, boolean blackIsWIM, boolean blackIsWFM, boolean blackHasNoTitle, boolean blackIsWoman) {
		this.blackIsGM = blackIsGM;
		this.blackIsIM = blackIsIM;
		this.blackIsFM = blackIsFM;
		this.blackIsWGM = blackIsWGM;
		this.blackIsWIM = blackIsWIM;
		this.blackIsWFM = blackIsWFM;
		this.blackHasNoTitle = blackHasNoTitle;
		this.blackIsWoman = blackIsWoman;
		return this;
	}

}

/*
 * Holds the tag criteria of a game search as immutable fields, filled once through the
 * package-private constructor and read through getters. Each field has a default that leaves its
 * criterion open, such as null for a text, 0 to 9999 for an Elo range and true for a result or
 * title flag. isNotNull compares every field with that default to tell whether any criterion is
 * set. ConditionFromMainSearchParameter reads the same defaults when it turns the set criteria
 * into conditions.
 */
package net.sourceforge.solnoria.api;

import java.util.List;

/**
 * The tag criteria of a search, as built by TagSearchParameterBuilder; a field holding its builder
 * default leaves that criterion open.
 */
public final class TagSearchParameter {
	/**
	 * White's name; null leaves it open. A null comparison type is treated as STRING_EQUALS when
	 * the condition is built.
	 */
	private final String whiteName;
	private final MainSearchParameter.ComparisonType whiteComparisonType;
	/**
	 * Black's name and its comparison type, with the same rules as White's.
	 */
	private final String blackName;
	private final MainSearchParameter.ComparisonType blackComparisonType;
	/**
	 * When true, a single given name may stand on either side, and two given names must have met
	 * with either colours; false is the default.
	 */
	private final boolean ignoreColors;
	/**
	 * Inclusive Elo bounds compared as numbers. 0 and 9999 are the open defaults, so a bound set
	 * to exactly 0 or 9999 adds no condition.
	 */
	private final int whiteEloMinimum;
	private final int whiteEloMaximum;
	private final int blackEloMinimum;
	private final int blackEloMaximum;
	/**
	 * Event name; null leaves it open, and a null comparison type means equality.
	 */
	private final String eventName;
	private final MainSearchParameter.ComparisonType eventNameComparisonType;
	/**
	 * Site name, handled like the event name.
	 */
	private final String siteName;
	private final MainSearchParameter.ComparisonType siteNameComparisonType;
	/**
	 * Game length bounds; Integer.MIN_VALUE and Integer.MAX_VALUE leave them open. A set minimum
	 * becomes a GameLengthCondition with NUM_GE, a set maximum one with NUM_LE.
	 */
	private final int gameLengthMinimum;
	private final int gameLengthMaximum;
	/**
	 * Round; it is always compared for equality, and null leaves it open.
	 */
	private final String round;
	/**
	 * Result flags, all true by default. Clearing any of them limits the Result tag to the results
	 * whose flags stay true, where otherResult stands for both "*" and "None".
	 */
	private final boolean whiteWin;
	private final boolean draw;
	private final boolean blackWin;
	private final boolean otherResult;
	/**
	 * Update time bounds kept as text, null when open; each set bound goes to an
	 * UpdateTimeCondition.
	 */
	private final String updateTimeMinimum;
	private final String updateTimeMaximum;
	/**
	 * Bounds on the Elo difference; Integer.MIN_VALUE and Integer.MAX_VALUE are the open defaults.
	 */
	private final int eloDifferenceMinimum;
	private final int eloDifferenceMaximum;
	/**
	 * Date bounds, null when open; they are compared as text, inclusive at both ends.
	 */
	private final String dateMinimum;
	private final String dateMaximum;
	/**
	 * Annotator name, handled like the event name.
	 */
	private final String annotatorName;
	private final MainSearchParameter.ComparisonType annotatorComparisonType;
	/**
	 * FIDE id bounds on the WhiteFideId and BlackFideId tags; -1 and Long.MAX_VALUE are the open
	 * defaults.
	 */
	private final long whiteFideIdMinimum;
	private final long whiteFideIdMaximum;
	private final long blackFideIdMinimum;
	private final long blackFideIdMaximum;
	/**
	 * ECO range compared as text; null leaves a bound open.
	 */
	private final String ecoCodeMinimum;
	private final String ecoCodeMaximum;
	/**
	 * Has an effect only when an ECO bound is set: then a game whose ECO tag is "None" passes as
	 * well.
	 */
	private final boolean gamesWithoutEcoCode;
	/**
	 * Each text must occur in some comment of the game, ignoring case; the list is empty when
	 * unused and must not be null, since isNotNull calls isEmpty on it.
	 */
	private final List<String> commentText;
	/**
	 * Custom tag criteria as parallel lists: entry i of key, value and comparison type form one
	 * criterion, and value and type are read at every index of the key list.
	 */
	private final List<String> customTagKey;
	private final List<String> customTagValue;
	private final List<MainSearchParameter.ComparisonType> customTagComparisonType;
	/**
	 * White's title flags, all true by default. If any of the sixteen White and Black flags is
	 * false, all sixteen are handed together to one TitleEvaluator.
	 */
	private final boolean whiteIsGM;
	private final boolean whiteIsIM;
	private final boolean whiteIsFM;
	private final boolean whiteIsWGM;
	private final boolean whiteIsWIM;
	private final boolean whiteIsWFM;
	private final boolean whiteHasNoTitle;
	private final boolean whiteIsWoman;
	/**
	 * Black's title flags, with the same defaults as White's.
	 */
	private final boolean blackIsGM;
	private final boolean blackIsIM;
	private final boolean blackIsFM;
	private final boolean blackIsWGM;
	private final boolean blackIsWIM;
	private final boolean blackIsWFM;
	private final boolean blackHasNoTitle;
	private final boolean blackIsWoman;

	/**
	 * Package-private, so instances are made within the api package. The four lists are stored as
	 * the objects passed in, and their getters return those same objects.
	 */
	TagSearchParameter(String whiteName, MainSearchParameter.ComparisonType whiteComparisonType, String blackName,
			MainSearchParameter.ComparisonType blackComparisonType, boolean ignoreColors, int whiteEloMinimum,
			int whiteEloMaximum, int blackEloMinimum, int blackEloMaximum, String eventName,
			MainSearchParameter.ComparisonType eventNameComparisonType, String siteName,
			MainSearchParameter.ComparisonType siteNameComparisonType, int gameLengthMinimum, int gameLengthMaximum,
			String round, boolean whiteWin, boolean draw, boolean blackWin, boolean otherResult,
			String updateTimeMinimum, String updateTimeMaximum, int eloDifferenceMinimum, int eloDifferenceMaximum,
			String dateMinimum, String dateMaximum, String annotatorName,
			MainSearchParameter.ComparisonType annotatorComparisonType, long whiteFideIdMinimum,
			long whiteFideIdMaximum, long blackFideIdMinimum, long blackFideIdMaximum, String ecoCodeMinimum,
			String ecoCodeMaximum, boolean gamesWithoutEcoCode, List<String> commentText, List<String> customTagKey,
			List<String> customTagValue, List<MainSearchParameter.ComparisonType> customTagComparisonType,
			boolean whiteIsGM, boolean whiteIsIM, boolean whiteIsFM, boolean whiteIsWGM, boolean whiteIsWIM,
			boolean whiteIsWFM, boolean whiteHasNoTitle, boolean whiteIsWoman, boolean blackIsGM, boolean blackIsIM,
			boolean blackIsFM, boolean blackIsWGM, boolean blackIsWIM, boolean blackIsWFM, boolean blackHasNoTitle,
			boolean blackIsWoman) {
		this.whiteName = whiteName;
		this.whiteComparisonType = whiteComparisonType;
		this.blackName = blackName;
		this.blackComparisonType = blackComparisonType;
		this.ignoreColors = ignoreColors;
		this.whiteEloMinimum = whiteEloMinimum;
		this.whiteEloMaximum = whiteEloMaximum;
		this.blackEloMinimum = blackEloMinimum;
		this.blackEloMaximum = blackEloMaximum;
		this.eventName = eventName;
		this.eventNameComparisonType = eventNameComparisonType;
		this.siteName = siteName;
		this.siteNameComparisonType = siteNameComparisonType;
		this.gameLengthMinimum = gameLengthMinimum;
		this.gameLengthMaximum = gameLengthMaximum;
		this.round = round;
		this.whiteWin = whiteWin;
		this.draw = draw;
		this.blackWin = blackWin;
		this.otherResult = otherResult;
		this.updateTimeMinimum = updateTimeMinimum;
		this.updateTimeMaximum = updateTimeMaximum;
		this.eloDifferenceMinimum = eloDifferenceMinimum;
		this.eloDifferenceMaximum = eloDifferenceMaximum;
		this.dateMinimum = dateMinimum;
		this.dateMaximum = dateMaximum;
		this.annotatorName = annotatorName;
		this.annotatorComparisonType = annotatorComparisonType;
		this.whiteFideIdMinimum = whiteFideIdMinimum;
		this.whiteFideIdMaximum = whiteFideIdMaximum;
		this.blackFideIdMinimum = blackFideIdMinimum;
		this.blackFideIdMaximum = blackFideIdMaximum;
		this.ecoCodeMinimum = ecoCodeMinimum;
		this.ecoCodeMaximum = ecoCodeMaximum;
		this.gamesWithoutEcoCode = gamesWithoutEcoCode;
		this.commentText = commentText;
		this.customTagKey = customTagKey;
		this.customTagValue = customTagValue;
		this.customTagComparisonType = customTagComparisonType;
		this.whiteIsGM = whiteIsGM;
		this.whiteIsIM = whiteIsIM;
		this.whiteIsFM = whiteIsFM;
		this.whiteIsWGM = whiteIsWGM;
		this.whiteIsWIM = whiteIsWIM;
		this.whiteIsWFM = whiteIsWFM;
		this.whiteHasNoTitle = whiteHasNoTitle;
		this.whiteIsWoman = whiteIsWoman;
		this.blackIsGM = blackIsGM;
		this.blackIsIM = blackIsIM;
		this.blackIsFM = blackIsFM;
		this.blackIsWGM = blackIsWGM;
		this.blackIsWIM = blackIsWIM;
		this.blackIsWFM = blackIsWFM;
		this.blackHasNoTitle = blackHasNoTitle;
		this.blackIsWoman = blackIsWoman;
	}

	/**
	 * @return true if any criterion differs from its builder default
	 */
	public boolean isNotNull() {
		// Each term tests one field against its default. With every default the result is false;
		// setting only blackEloMinimum to 2000 makes that one term true and the result true. A
		// comparison type set without its name also counts here.
		return whiteName != null || whiteComparisonType != null || blackName != null ||
				blackComparisonType != null || ignoreColors != false || whiteEloMinimum != 0 ||
				whiteEloMaximum != 9999 || blackEloMinimum != 0 || blackEloMaximum != 9999 || eventName != null ||
				eventNameComparisonType != null || siteName != null || siteNameComparisonType != null ||
				gameLengthMinimum != Integer.MIN_VALUE || gameLengthMaximum != Integer.MAX_VALUE || round != null ||
				whiteWin != true || draw != true || blackWin != true || otherResult != true ||
				updateTimeMinimum != null || updateTimeMaximum != null || eloDifferenceMinimum != Integer.MIN_VALUE ||
				eloDifferenceMaximum != Integer.MAX_VALUE || dateMinimum != null || dateMaximum != null ||
				annotatorName != null || annotatorComparisonType != null || whiteFideIdMinimum != -1 ||
				whiteFideIdMaximum != Long.MAX_VALUE || blackFideIdMinimum != -1 ||
				blackFideIdMaximum != Long.MAX_VALUE || ecoCodeMinimum != null || ecoCodeMaximum != null ||
				gamesWithoutEcoCode != false || !commentText.isEmpty() || !customTagKey.isEmpty() ||
				!customTagValue.isEmpty() || !customTagComparisonType.isEmpty() || whiteIsGM != true ||
				whiteIsIM != true || whiteIsFM != true || whiteIsWGM != true || whiteIsWIM != true ||
				whiteIsWFM != true || whiteHasNoTitle != true || whiteIsWoman != true || blackIsGM != true ||
				blackIsIM != true || blackIsFM != true || blackIsWGM != true || blackIsWIM != true ||
				blackIsWFM != true || blackHasNoTitle != true || blackIsWoman != true;
	}

	public String getWhiteName() {
		return whiteName;
	}

	public MainSearchParameter.ComparisonType getWhiteComparisonType() {
		return whiteComparisonType;
	}

	public String getBlackName() {
		return blackName;
	}

	public MainSearchParameter.ComparisonType getBlackComparisonType() {
		return blackComparisonType;
	}

	public boolean isIgnoreColors() {
		return ignoreColors;
	}

	public int getWhiteEloMinimum() {
		return whiteEloMinimum;
	}

	public int getWhiteEloMaximum() {
		return whiteEloMaximum;
	}

	public int getBlackEloMinimum() {
		return blackEloMinimum;
	}

	public int getBlackEloMaximum() {
		return blackEloMaximum;
	}

	public String getEventName() {
		return eventName;
	}

	public MainSearchParameter.ComparisonType getEventNameComparisonType() {
		return eventNameComparisonType;
	}

	public String getSiteName() {
		return siteName;
	}

	public MainSearchParameter.ComparisonType getSiteNameComparisonType() {
		return siteNameComparisonType;
	}

	public int getGameLengthMinimum() {
		return gameLengthMinimum;
	}

	public int getGameLengthMaximum() {
		return gameLengthMaximum;
	}

	public String getRound() {
		return round;
	}

	public boolean isWhiteWin() {
		return whiteWin;
	}

	public boolean isDraw() {
		return draw;
	}

	public boolean isBlackWin() {
		return blackWin;
	}

	public boolean isOtherResult() {
		return otherResult;
	}

	public String getUpdateTimeMinimum() {
		return updateTimeMinimum;
	}

	public String getUpdateTimeMaximum() {
		return updateTimeMaximum;
	}

	public int getEloDifferenceMinimum() {
		return eloDifferenceMinimum;
	}

	public int getEloDifferenceMaximum() {
		return eloDifferenceMaximum;
	}

	public String getDateMinimum() {
		return dateMinimum;
	}

	public String getDateMaximum() {
		return dateMaximum;
	}

	public String getAnnotatorName() {
		return annotatorName;
	}

	public MainSearchParameter.ComparisonType getAnnotatorComparisonType() {
		return annotatorComparisonType;
	}

	public long getWhiteFideIdMinimum() {
		return whiteFideIdMinimum;
	}

	public long getWhiteFideIdMaximum() {
		return whiteFideIdMaximum;
	}

	public long getBlackFideIdMinimum() {
		return blackFideIdMinimum;
	}

	public long getBlackFideIdMaximum() {
		return blackFideIdMaximum;
	}

	public String getEcoCodeMinimum() {
		return ecoCodeMinimum;
	}

	public String getEcoCodeMaximum() {
		return ecoCodeMaximum;
	}

	public boolean isGamesWithoutEcoCode() {
		return gamesWithoutEcoCode;
	}

	/**
	 * The same list object the constructor received.
	 */
	public List<String> getCommentText() {
		return commentText;
	}

	public List<String> getCustomTagKey() {
		return customTagKey;
	}

	public List<String> getCustomTagValue() {
		return customTagValue;
	}

	public List<MainSearchParameter.ComparisonType> getCustomTagComparisonType() {
		return customTagComparisonType;
	}

	public boolean isWhiteIsGM() {
		return whiteIsGM;
	}

	public boolean isWhiteIsIM() {
		return whiteIsIM;
	}

	public boolean isWhiteIsFM() {
		return whiteIsFM;
	}

	public boolean isWhiteIsWGM() {
		return whiteIsWGM;
	}

	public boolean isWhiteIsWIM() {
		return whiteIsWIM;
	}

	public boolean isWhiteIsWFM() {
		return whiteIsWFM;
	}

	public boolean isWhiteHasNoTitle() {
		return whiteHasNoTitle;
	}

	public boolean isWhiteIsWoman() {
		return whiteIsWoman;
	}

	public boolean isBlackIsGM() {
		return blackIsGM;
	}

	public boolean isBlackIsIM() {
		return blackIsIM;
	}

	public boolean isBlackIsFM() {
		return blackIsFM;
	}

	public boolean isBlackIsWGM() {
		return blackIsWGM;
	}

	public boolean isBlackIsWIM() {
		return blackIsWIM;
	}

	public boolean isBlackIsWFM() {
		return blackIsWFM;
	}

	public boolean isBlackHasNoTitle() {
		return blackHasNoTitle;
	}

	public boolean isBlackIsWoman() {
		return blackIsWoman;
	}
}

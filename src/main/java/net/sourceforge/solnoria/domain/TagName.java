package net.sourceforge.solnoria.domain;

/**
 * contains only those tag names, which are recommended by pgn standard. as well
 * as 7 tag roster tags.<br>
 * 
 * see also {@link TagPair}
 */
public enum TagName {
	
	/**
	 * the seven-tags Roster
	 * */
	Event,
	Site,
	Date,
	Round,
	White,
	Black,
	Result,

	FEN,
	ECO,
	Annotator,
	Source,
	SourceDate,
	EventDate,
	WhiteElo,
	BlackElo
	;

	
	/**
	 * Public and mutable array, so its contents can be changed by any caller.
	 */
	public static TagName[] sevenTagRosterTagNames =
		{
			TagName.Event,
			TagName.Site,
			TagName.Date,
			TagName.Round,
			TagName.White,
			TagName.Black,
			TagName.Result
		};
	
	public static boolean is7RosterTag(final TagName key) {
		return
		(
			key == TagName.Event ||
			key == TagName.Site ||
			key == TagName.Date ||
			key == TagName.Round ||
			key == TagName.White ||
			key == TagName.Black ||
			key == TagName.Result
		);
	};

	/**
	 * Only the four player and rating tags are recognised; any other name throws an Error.
	 */
	public static TagName valueOfCaseInsensitive (String name) {
		if (name.toLowerCase().equals("white")) {
			return White;
		}
		else if (name.toLowerCase().equals("black")) {
			return Black;
		}
		else if (name.toLowerCase().equals("whiteelo")) {
			return WhiteElo;
		}
		else if (name.toLowerCase().equals("blackelo")){
			return BlackElo;
		}
		throw new Error();
	}

}

package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.util.IntervalFinder;

/**
 * Writes a game as PGN text. Besides the text, the output maps the text range of each move's SAN
 * to the GameTrack of the position the move leads to, and tells where the move section starts.
 * A NAG of a position reached by a move is written after a comment, "{}" if there is no text,
 * so that it is read back as a position NAG and not as one of the move.
 */
final class PgnGameExporter extends AbstractGameExporter {
	private final PgnExportParameter parm;
	private final StringBuilder text = new StringBuilder();
	/**
	 * Filled by writeMove with the text range of each SAN; handed to the output in buildFinish.
	 */
	private final IntervalFinder<Integer, GameTrack> finder = new IntervalFinder<Integer, GameTrack>();
	private final PgnExportOutput output = new PgnExportOutput();
	/**
	 * Where the tags end. token() writes no space at this point, and breakLines starts here so the
	 * tag lines stay whole.
	 */
	private int moveSectionStart = 0;
	/**
	 * True where a black move must carry its number: at the start, in a variation and after a
	 * comment or a variation.
	 */
	private boolean blackNeedsNumber = true;
	/**
	 * The end of the SAN of the move that led to the current position, or -1.
	 */
	private int sanEndOfMovePlayed = -1;
	/**
	 * The end of the SAN of the main move of each position with variations; the main move is
	 * written before the variations but taken after them.
	 */
	private final Map<AbstractGameNode, Integer> mainMoveSanEnds = new IdentityHashMap<AbstractGameNode, Integer>();

	PgnGameExporter(PgnExportParameter parm) {
		this.parm = parm;
	}

	PgnExportOutput getOutput() {
		return output;
	}

	/**
	 * The tag pairs of a game, one per line: the seven tag roster with the PGN defaults for missing
	 * tags, then the other standard tags, then the custom tags by name.
	 */
	static List<String> tagLines(Map<TagName, String> standardTags, Map<String, String> customTags) {
		List<String> lines = new ArrayList<String>();
		for (TagName name : TagName.sevenTagRosterTagNames) {
			String value = standardTags.get(name);
			if (value == null) {
				// These are the PGN defaults. For example, a game without a Date tag gets [Date
				// "????.??.??"].
				value = name == TagName.Result ? "*" : name == TagName.Date ? "????.??.??" : "?";
			}
			lines.add(tagLine(name.toString(), value));
		}
		for (TagName name : TagName.values()) {
			// The roster tags were written above and are skipped here so that none appears twice.
			if (!TagName.is7RosterTag(name) && standardTags.get(name) != null) {
				lines.add(tagLine(name.toString(), standardTags.get(name)));
			}
		}
		// The TreeMap sorts the custom tags by name, so their order does not depend on the map the
		// game holds.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(customTags).entrySet()) {
			lines.add(tagLine(e.getKey(), e.getValue()));
		}
		return lines;
	}

	private static String tagLine(String name, String value) {
		// The backslash is escaped first; otherwise the backslashes added before quotes would be
		// doubled again. For example, a"b becomes a\"b.
		return "[" + name + " \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]";
	}

	/**
	 * Adds a token to the move section, after a space unless it opens the section or follows "(".
	 */
	private void token(String s) {
		// No space right after "(", giving "(12... Nf6".
		if (text.length() > moveSectionStart && text.charAt(text.length() - 1) != '(') {
			text.append(' ');
		}
		text.append(s);
	}

	/**
	 * Writes move i of the current position with its NAGs and comment.
	 * 
	 * @return the end of its SAN in the text
	 */
	private int writeMove(IGame game, int i, boolean whiteNumberWritten) throws DatabaseException {
		long number = game.getCurrentPosition().getFullMoveNumber();
		if (game.getSideToMove() == Side.w) {
			// buildMoveNumberIndicatorWhite has already written "N." before the main move.
			if (!whiteNumberWritten) {
				token(number + ".");
			}
		} else if (blackNeedsNumber) {
			token(number + "...");
		}
		String san = game.getMoveSAN(i);
		token(san);
		int end = text.length();
		GameTrack track = game.getGameTrack();
		// The track now leads to the position after the move: the main move as MOVE 1, move i as
		// VARIATION i.
		if (i == 0) {
			track.add(GameTrack.DirectorType.MOVE, 1);
		} else {
			track.add(GameTrack.DirectorType.VARIATION, i);
		}
		// The range holds the SAN alone, without number, NAGs or comment. For example, "Nf3"
		// ending at 30 maps 27 to 30.
		finder.add(end - san.length(), end, track);
		// The next black move is written without a number unless a comment comes in between.
		blackNeedsNumber = false;

		if (parm.isWithNags()) {
			for (int j = 0, n = game.getMoveCommentNagCount(i); j < n; j++) {
				token("$" + game.getMoveCommentNag(i, j));
			}
		}
		String comment = game.getMoveCommentText(i);
		if (parm.isWithComments() && comment != null && !comment.isEmpty()) {
			token("{" + comment + "}");
			blackNeedsNumber = true;
		}
		return end;
	}

	@Override
	public void buildTags(IGame game) {
		if (parm.isWithTags()) {
			for (String line : tagLines(game.getStandardTags(), game.getCustomTags())) {
				text.append(line).append('\n');
			}
			text.append('\n');
		}
		// Set even without tags, so the move section then starts at 0.
		moveSectionStart = text.length();
	}

	@Override
	public void buildPositionComment(IGame game, boolean afterMove) {
		String comment = game.getPositionCommentText();
		boolean hasText = parm.isWithComments() && comment != null && !comment.isEmpty();
		int nagCount = parm.isWithNags() ? game.getPositionCommentNagCount() : 0;
		// After a move, NAGs without text still get "{}" so that they are read back as position
		// NAGs. Before any move, the NAGs stand alone.
		if (hasText || (afterMove && nagCount > 0)) {
			token("{" + (hasText ? comment : "") + "}");
			blackNeedsNumber = true;
		}
		for (int j = 0; j < nagCount; j++) {
			token("$" + game.getPositionCommentNag(j));
		}
	}

	/**
	 * Turns the "+" of the move that ended the line into "#" when it mates.
	 */
	@Override
	public void buildCheckForMate(IGame game) {
		// No move has been played on this line yet, as in a game without moves.
		if (sanEndOfMovePlayed < 0) {
			return;
		}
		// Only a checking move can mate. No legal moves after a move without "+" is stalemate,
		// which stays as written.
		if (text.charAt(sanEndOfMovePlayed - 1) == '+' && game.getLegalMoves().isEmpty()) {
			text.setCharAt(sanEndOfMovePlayed - 1, '#');
		}
	}

	@Override
	public void buildVariationEnd() {
		// Appended directly rather than through token(), so ")" follows the last token without a
		// space.
		text.append(')');
		blackNeedsNumber = true;
	}

	/**
	 * Nothing to write here.
	 */
	@Override
	public void buildBeforeMove() {
	}

	/**
	 * Nothing to write here.
	 */
	@Override
	public void buildAtNewMoveChoice() {
	}

	@Override
	public void buildMoveNumberIndicatorWhite(IGame game) {
		token(game.getCurrentPosition().getFullMoveNumber() + ".");
	}

	@Override
	public void buildFirstMove(IGame game) throws DatabaseException {
		// Only the SAN end is kept here. The walk enters the variations first and takes the main
		// move afterwards, when buildMainlineAfterLastVariation brings the end back.
		mainMoveSanEnds.put(game.getGameNode(), writeMove(game, 0, true));
	}

	@Override
	public void buildVariationStart(IGame game, int i) throws DatabaseException {
		token("(");
		blackNeedsNumber = true;
		// The "(" makes token() skip the space, and blackNeedsNumber forces "N..." for a black
		// move.
		sanEndOfMovePlayed = writeMove(game, i, false);
	}

	@Override
	public void buildTheOnlyMove(IGame game) throws DatabaseException {
		sanEndOfMovePlayed = writeMove(game, 0, false);
	}

	@Override
	public void buildMainlineAfterLastVariation(IGame game) {
		// This lets a mate at the end of the main line turn the "+" of this main move into "#".
		sanEndOfMovePlayed = mainMoveSanEnds.get(game.getGameNode());
	}

	@Override
	public void buildAfterMove(IGame game) {
		buildPositionComment(game, true);
	}

	/**
	 * Appends the result and breaks the move section into lines; a break replaces a space, so the
	 * text ranges of the moves stay valid.
	 */
	@Override
	public void buildFinish(IGame game) {
		String result = game.getTag(TagName.Result);
		// Without a Result tag "*" is written, as in the tag section.
		token(result == null ? "*" : result);
		if (parm.getLineLength() > 0) {
			breakLines(parm.getLineLength());
		}
		output.setPgn(text.toString());
		output.setFinder(finder);
		output.setMoveSectionStartPosition(moveSectionStart);
	}

	/**
	 * Breaks at the last space outside a comment before a line grows longer than lineLength.
	 */
	private void breakLines(int lineLength) {
		int lineStart = moveSectionStart;
		int lastSpace = -1;
		boolean inComment = false;
		for (int k = moveSectionStart; k < text.length(); k++) {
			char c = text.charAt(k);
			if (c == '{') {
				inComment = true;
			} else if (c == '}') {
				inComment = false;
			} else if (c == '\n') {
				// A newline inside a comment starts a new line for the count.
				lineStart = k + 1;
				lastSpace = -1;
			} else if (c == ' ' && !inComment) {
				lastSpace = k;
			}
			// Breaks once the line holds lineLength characters and contains a space outside a
			// comment. A line with no such space stays long.
			if (k - lineStart >= lineLength && lastSpace > lineStart) {
				// Replacing one character keeps every offset, so the finder ranges and
				// moveSectionStart stay valid.
				text.setCharAt(lastSpace, '\n');
				lineStart = lastSpace + 1;
				lastSpace = -1;
			}
		}
	}
}

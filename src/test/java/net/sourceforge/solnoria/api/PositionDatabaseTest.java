/*
 * Tests the position database, where imported PGN games merge into a tree of positions: each
 * distinct position is one element, and transposed paths share an element. Helpers write PGN text
 * to temporary files and import it, list the moves stored at the current element, and compute
 * positions from the start by SAN. The tests cover navigation, transpositions, bookmarks, comments
 * and NAGs across save and reopen, file header checks on open, PGN export and import options.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.api.conversion.PgnImportParameter.CommentOption;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.common.DatabaseFormatException.ReasonCode;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.Position;
import net.sourceforge.solnoria.util.PgnImportException;

class PositionDatabaseTest {

	/**
	 * Gives 7 elements: the start, e4, e5, c5, Nf3 after c5, Nf3 after e5, and Nc6.
	 */
	static final String WITH_VARIATION = "1. e4 e5 (1... c5 2. Nf3) 2. Nf3 Nc6 *";

	@TempDir
	File tmp;

	static PositionDatabase newDb() {
		return (PositionDatabase) DatabaseFactory.getTheFactory().newPositionDatabase();
	}

	PositionDatabase imported(String... games) throws Exception {
		return imported(tmp, games);
	}

	static PositionDatabase imported(File dir, String... games) throws Exception {
		// The nanoTime suffix keeps several imports in one directory from overwriting each other's
		// file.
		File pgn = new File(dir, "in" + System.nanoTime() + ".pgn");
		StringBuilder sb = new StringBuilder();
		for (String g : games) {
			// Each game gets a minimal tag section and blank lines, which separate the games.
			sb.append("[Event \"t\"]\n\n").append(g).append("\n\n");
		}
		Files.writeString(pgn.toPath(), sb.toString());
		PositionDatabase db = newDb();
		db.importPgnFile(pgn.getPath(), false);
		return db;
	}

	static List<String> sans(PositionDatabase db) throws Exception {
		List<String> res = new ArrayList<>();
		for (int i = 0; i < db.getMoveCount(); i++) {
			res.add(db.getMoveSAN(i));
		}
		return res;
	}

	/**
	 * Replays each SAN from the start position; updateWith returns the next position, and with no
	 * SAN the start is returned.
	 */
	static IPosition after(String... sans) {
		IPosition p = Position.newStartPosition();
		for (String san : sans) {
			p = p.updateWith(p.parseMoveSAN(san));
		}
		return p;
	}

	@Test
	void newDatabaseHoldsTheStartPositionAndClosesWithoutAFile() throws Exception {
		PositionDatabase db = newDb();
		// A new database holds one element, the start position.
		assertEquals(1, db.getElementCount());
		assertEquals(Position.newStartPosition().getFEN(), db.getCurrentPosition().getFEN());
		assertFalse(db.canGoBack());
		assertFalse(db.isTraining());
		assertNull(db.getFileName());
		// the start element knows its database
		assertFalse(db.getCurrentElement().hasChildren());
		assertEquals(0, db.getCurrentElement().getVariationDepth());
		db.addMoves("e4");
		db.close();
		// After close the database is back to the start element alone, and the added e4 is gone.
		assertEquals(1, db.getElementCount());
	}

	@Test
	void importedTreeIsNavigated() throws Exception {
		PositionDatabase db = imported(WITH_VARIATION);
		assertEquals(7, db.getElementCount());
		assertFalse(db.canGoBack());
		assertEquals(List.of("e4"), sans(db));
		db.goForwardMove(0);
		assertEquals(List.of("e5", "c5"), sans(db));
		db.goForwardMove(1);
		assertEquals(1, db.getVariationDepth());
		// Nf3 is stored after 1. e4 c5 and is followed, while Nc6 is not stored at that leaf, so
		// the call returns false.
		assertTrue(db.goForwardMove("Nf3"));
		assertFalse(db.goForwardMove("Nc6"));
		assertEquals(after("e4", "c5", "Nf3").getFEN(), db.getCurrentPosition().getFEN());
		// Goes back to after 1. e4, the last element with two moves, and leaves the side line.
		db.goBackToPreviousBranch();
		assertEquals(after("e4").getFEN(), db.getCurrentPosition().getFEN());
		assertEquals(0, db.getVariationDepth());
		db.goBackOneMove();
		assertFalse(db.canGoBack());
		// goTo jumps by FEN to any stored position, not only to those next to the current one.
		db.goTo(after("e4", "e5", "Nf3").getFEN());
		assertEquals(List.of("Nc6"), sans(db));
		assertTrue(db.contains(after("e4", "e5", "Nf3", "Nc6").getFEN()));
		assertFalse(db.contains(after("d4").getFEN()));
	}

	@Test
	void transposedPositionIsOneElementWithMultiplicity() throws Exception {
		PositionDatabase db = imported("1. Nf3 d5 2. d4 *", "1. d4 d5 2. Nf3 *");
		// Both move orders end in the same position: start, Nf3, Nf3 d5, d4, d4 d5 and the shared
		// end make 6 elements.
		assertEquals(6, db.getElementCount());
		db.goTo(after("d4", "d5", "Nf3").getFEN());
		// The element reached by two paths reports 1, and one reached by a single path reports 0.
		assertEquals(1, db.getMultiplicity());
		db.goTo(after("Nf3", "d5").getFEN());
		assertEquals(List.of("d4"), sans(db));
		assertEquals(0, db.getMultiplicity());
	}

	@Test
	void databasesWithTheSameMovesHaveTheSameContentForEveryComparisonType() throws Exception {
		PositionDatabase db = imported(WITH_VARIATION);
		PositionDatabase other = imported(WITH_VARIATION);
		Set<GameComparisonType> all = EnumSet.allOf(GameComparisonType.class);
		// Two imports of the same text match under every comparison type; one added move breaks
		// that.
		assertTrue(db.hasSameContentAs(other, all));
		other.goBackToStartPosition();
		other.addMove("d4");
		assertFalse(db.hasSameContentAs(other, all));
	}

	@Test
	void commentsNagsAndBookmarksSurviveSaveAndOpen() throws Exception {
		PositionDatabase db = imported(WITH_VARIATION);
		db.setPositionCommentText("Good");
		db.addPositionCommentNag(14);
		db.addMoveCommentNag(0, 1);
		db.appendMoveCommentText(0, "best");
		db.bookmarkCurrentPosition(true, "start; white");
		db.goForwardMove(0);
		// Blank lines and trailing newlines inside a comment must survive the save exactly.
		db.setPositionCommentText("Open\n\ngame\n\n");
		db.setMoveCommentText(1, "two\nlines");
		db.addMoveCommentNag(1, 6);
		// NAGs 6 then 2 read back as 2, 6, so they are kept in ascending order.
		db.addMoveCommentNag(1, 2);
		db.goForwardMove(1);
		db.bookmarkCurrentPosition(true, "Sicilian");
		String file = new File(tmp, "book.s3p").getPath();
		db.saveAs(file);
		// Saving clears the dirty flag, and the reopened database starts clean at the start
		// position.
		assertFalse(db.isDirty());

		PositionDatabase back = (PositionDatabase) DatabaseFactory.getTheFactory().openPositionDatabase(file);
		assertEquals(file, back.getFileName());
		assertFalse(back.isDirty());
		assertEquals(7, back.getElementCount());
		assertEquals(Position.newStartPosition().getFEN(), back.getCurrentPosition().getFEN());
		assertEquals("Good", back.getPositionCommentText());
		assertEquals(1, back.getPositionCommentNagCount());
		assertEquals(14, back.getPositionCommentNag(0));
		assertEquals("best", back.getMoveCommentText(0));
		assertEquals(1, back.getMoveCommentNagCount(0));
		assertEquals(1, back.getMoveCommentNag(0, 0));
		back.goForwardMove(0);
		assertEquals(List.of("e5", "c5"), sans(back));
		assertEquals("Open\n\ngame\n\n", back.getPositionCommentText());
		assertEquals("two\nlines", back.getMoveCommentText(1));
		assertEquals(2, back.getMoveCommentNagCount(1));
		assertEquals(2, back.getMoveCommentNag(1, 0));
		assertEquals(6, back.getMoveCommentNag(1, 1));
		assertEquals(2, back.getBookmarkedPositionCount());
		List<String> descriptions = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			descriptions.add(back.getBookmarkDescription(i));
		}
		// Only the set of descriptions is checked, not their order.
		assertTrue(descriptions.containsAll(List.of("start; white", "Sicilian")), descriptions.toString());
		assertTrue(back.hasSameContentAs(db));
		assertTrue(db.hasSameContentAs(back));
	}

	@Test
	void bookmarksCycleAndAreRemoved() throws Exception {
		PositionDatabase db = imported(WITH_VARIATION);
		db.goForwardMove(0);
		db.bookmarkCurrentPosition(true, "x");
		db.goForwardMove(0);
		db.bookmarkCurrentPosition(true, "y");
		assertEquals(2, db.getBookmarkedPositionCount());
		db.goBackToStartPosition();
		assertFalse(db.isCurrentPositionBookmarked());
		// When the current position is not bookmarked, the index reads -1.
		assertEquals(-1, db.getIndexInBookmarks());

		db.gotoFirstBookmarkedPosition();
		FEN first = db.getCurrentPosition().getFEN();
		String firstDescription = db.getBookmarkDescription(db.getIndexInBookmarks());
		db.gotoNextBookmarkedPosition();
		FEN second = db.getCurrentPosition().getFEN();
		assertNotEquals(first, second);
		assertNotEquals(firstDescription, db.getBookmarkDescription(db.getIndexInBookmarks()));
		// Going next from the last bookmark wraps to the first, and going back from the first
		// wraps to the last.
		db.gotoNextBookmarkedPosition();
		assertEquals(first, db.getCurrentPosition().getFEN());
		db.gotoPreviousBookmarkedPosition();
		assertEquals(second, db.getCurrentPosition().getFEN());
		db.gotoLastBookmarkedPosition();
		assertEquals(second, db.getCurrentPosition().getFEN());
		assertEquals(1, db.getIndexInBookmarks());

		db.updateBookmarkDescription(1, "z");
		assertEquals("z", db.getBookmarkDescription(1));
		// Removing index 0 shifts the later bookmark down to index 0.
		db.removeBookmark(0);
		assertEquals(1, db.getBookmarkedPositionCount());
		assertEquals("z", db.getBookmarkDescription(0));
		db.clearBookmarks();
		assertEquals(0, db.getBookmarkedPositionCount());
	}

	@Test
	void knownPositionsAreBookmarkedByPositionAndFenTag() throws Exception {
		// The second game starts by FEN at an existing position, so only 2. Nc3 adds an element (8
		// in all), and that start position is bookmarked.
		PositionDatabase db = imported(WITH_VARIATION, "[FEN \"" + after("e4", "c5").getFEN() + "\"]\n\n2. Nc3 *");
		assertEquals(8, db.getElementCount());
		assertEquals(1, db.getBookmarkedPositionCount());
		db.gotoFirstBookmarkedPosition();
		assertEquals(List.of("Nf3", "Nc3"), sans(db));
		// Bookmarking a position that is already stored adds a bookmark but no element.
		db.addBookmarkPosition(Position.newStartPosition());
		assertEquals(2, db.getBookmarkedPositionCount());
		assertEquals(8, db.getElementCount());
	}

	@Test
	void fileWithWrongHeaderIsRefused() throws Exception {
		File wrongType = new File(tmp, "a.s3p");
		// The header is key=value lines: a wrong FileType gives INVALID_FILE_CONTENT, and a higher
		// FileFormatVersion gives TOO_HIGH_FILE_VERSION.
		Files.writeString(wrongType.toPath(), "FileType=Other\nFileFormatVersion=0.2\n");
		File wrongVersion = new File(tmp, "b.s3p");
		Files.writeString(wrongVersion.toPath(), "FileType=SolnoRiaPositionDatabase\nFileFormatVersion=0.3\n");
		DatabaseFactory f = DatabaseFactory.getTheFactory();
		assertEquals(ReasonCode.INVALID_FILE_CONTENT,
				assertThrows(DatabaseFormatException.class, () -> f.openPositionDatabase(wrongType.getPath())).getReasonCode());
		assertEquals(ReasonCode.TOO_HIGH_FILE_VERSION,
				assertThrows(DatabaseFormatException.class, () -> f.openPositionDatabase(wrongVersion.getPath())).getReasonCode());
	}

	@Test
	void exportsTheTreeAsPgn() throws Exception {
		// Whitespace is stripped, so only the move text and bracket layout are compared.
		String pgn = imported(WITH_VARIATION).exportPgn().replaceAll("\\s", "");
		assertTrue(pgn.contains("1.e4e5(1...c52.Nf3)2.Nf3Nc6*"), pgn);
	}

	@Test
	void importOfAMissingPgnFileIsAPgnImportException() {
		// A missing input file surfaces as PgnImportException.
		assertThrows(PgnImportException.class, () -> newDb().importPgnFile(new File(tmp, "none.pgn").getPath(), false));
	}

	@Test
	void exportAfterAJumpHoldsTheWholeTree() throws Exception {
		PositionDatabase db = imported("1. e4 e5 (1... c5 2. Nf3) 2. Nf3 {fine} Nc6 *", "1. Nf3 d5 2. d4 *",
				"1. d4 d5 2. Nf3 e6 *");
		String whole = db.exportPgn();
		db.goForwardMove(0);
		db.bookmarkCurrentPosition(true);
		db.goBackToStartPosition();
		db.gotoFirstBookmarkedPosition();
		// Export covers the whole tree, wherever the database stands after jumps and bookmark
		// navigation.
		assertEquals(whole, db.exportPgn());
	}

	@Test
	void addingAStoredVariationMoveEntersTheVariation() throws Exception {
		PositionDatabase db = imported(WITH_VARIATION);
		db.goForwardMove(0);
		// Adding a move that is already stored returns its index, 1, and enters that side line.
		assertEquals(1, db.addMove("c5"));
		assertEquals(1, db.getVariationDepth());
		db.goBackOneMove();
		assertEquals(0, db.getVariationDepth());
	}

	@Test
	void nagsAndMoveCommentsAreImported() throws Exception {
		String game = "1. e4! $1 e5? {hm} $14 *";
		PositionDatabase db = imported(game);
		// By default, the ! glyph and the $1 on e4 both become NAG 1 and the duplicate is kept;
		// e5? gives NAG 2.
		assertEquals(List.of(1, 1), List.of(db.getMoveCommentNag(0, 0), db.getMoveCommentNag(0, 1)));
		db.goForwardMove(0);
		assertEquals(2, db.getMoveCommentNag(0, 0));
		db.goForwardMove(0);
		// By default, the comment after e5 becomes the position comment with two newlines
		// appended, and the following $14 becomes a position NAG.
		assertEquals("hm\n\n", db.getPositionCommentText());
		assertEquals(14, db.getPositionCommentNag(0));

		File pgn = new File(tmp, "moves.pgn");
		Files.writeString(pgn.toPath(), "[Event \"t\"]\n\n" + game + "\n");
		db = newDb();
		db.importPgnFile(pgn.getPath(), false, new PgnImportParameter(-1, CommentOption.IMPORT_AS_MOVE_COMMENT, false));
		db.goForwardMove(0);
		assertEquals("hm", db.getMoveCommentText(0));
		// With IMPORT_AS_MOVE_COMMENT, the comment goes on e5 as plain "hm" and the $14 joins its
		// move NAGs, giving 2, 14.
		assertEquals(List.of(2, 14), List.of(db.getMoveCommentNag(0, 0), db.getMoveCommentNag(0, 1)));
	}
}

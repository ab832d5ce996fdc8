package net.sourceforge.solnoria.api;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.solnoria.api.internal.helpers.IOneGameBuilder;
import net.sourceforge.solnoria.api.internal.helpers.IOneGameReader;
import net.sourceforge.solnoria.api.internal.helpers.OneGameDirector;
import net.sourceforge.solnoria.api.internal.helpers.OneGameReader;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Position;
import net.sourceforge.solnoria.domain.SANHelper;
import net.sourceforge.solnoria.domain.Side;
import net.sourceforge.solnoria.domain.TagName;
import net.sourceforge.solnoria.domain.TagPair;
import net.sourceforge.solnoria.util.ArrayLineWriter;
import net.sourceforge.solnoria.util.FileLineWriter;
import net.sourceforge.solnoria.util.FileStuff;
import net.sourceforge.solnoria.util.ILineWriter;
import net.sourceforge.solnoria.util.RuntimeLogger;
import net.sourceforge.solnoria.util.StringLineWriter;

/**
 * Database export is supported as follows:
 *
 * <h2>Exporting as PGN</h2>
 * <p>
 * Games, game databases and position databases can be exported as PGN, either to
 * a file or to a string.
 *
 *
 * <h2>Exporting as HTML with JavaScript</h2>
 * <p>The function exportToHtmlWithJavaScript can be used to create an interactive HTML based
 * export that can run in a web browser. The export can be styled
 * using CSS.</p>
 *
 */
public final class DatabaseExportManager {

	/**
	 * Static state shared by the older PGN path (convertToPgnStringByTraversal, traverseGame, buildTags,
	 * flushLine). Two exports must not run at the same time, because a second call replaces writer
	 * and line halfway through the first.
	 */
	private static ILineWriter writer;
	private static StringBuilder line;
	/**
	 * Tracks which branches of each node have already been written, so the older traversal knows
	 * whether to descend, open a new variation or back out.
	 */
	private static Map<AbstractGameNode, NodeState> choicesMade;
	/**
	 * Set by buildTags and appended after the move text as the game termination marker. It
	 * defaults to "*" when the tags have no Result.
	 */
	private static String resultTagValue;
	/**
	 * Number of move-text characters added since the last flush. Once it passes 80, the line is
	 * flushed and the count restarts at zero.
	 */
	private static int runningLength;

	/**
	 * Private constructor.
	 */
	@SuppressWarnings("unused")
	private DatabaseExportManager() {
	}

	/**
	 * Export a database to HTML using JavaScript. The result can be viewed in
	 * a web-browser. A sub-directory is created for the produced game
	 * viewer.
	 *
	 * @param _db
	 *            The input database
	 * @param targetDirectory
	 *            The name of the directory where the data should be written to.
	 *            If the directory does not exist, it shall be created. It must
	 *            be writable.
	 * @param appRootDir
	 *            Name of the directory where the application resides.
	 * @return Directory where the HTML was actually written to.
	 *
	 * @throws IOException
	 *             If the output directory doesn't exist and cannot be created,
	 *             if the output HTML file itself can't be created, or if
	 *             the required directory resources cannot be copied.
	 * @throws DatabaseException if reading from the database fails.
	 * @see #exportToHtmlWithJavaScript(IProtectedDatabase, File, String, HtmlExportParameter)
	 */
	public static File exportToHtmlWithJavaScript(IProtectedDatabase _db, File targetDirectory, String appRootDir)
			throws IOException, DatabaseException {
		return exportToHtmlWithJavaScript(_db, targetDirectory, appRootDir,
		            new HtmlExportParameterBuilder().build());
	}

	/**
	 * Export a database to HTML using JavaScript. The result can be viewed in
	 * a web-browser. A sub-directory is created for the produced game
	 * viewer.
	 *
	 * @param _db
	 *            The input database
	 * @param targetDirectory
	 *            The name of the directory where the data should be written to.
	 *            If the directory does not exist, it shall be created. It must
	 *            be writable.
	 * @param appRootDir
	 *            Name of the directory where the application resides.
	 * @param parm An object specifying parameters for this routine.
	 * @return Directory where the HTML was actually written to.
	 *
	 * @throws IOException
	 *             If the output directory doesn't exist and cannot be created,
	 *             if the output HTML file itself can't be created, or if
	 *             the required directory resources cannot be copied.
	 * @throws DatabaseException if reading from the database fails.
	 */
	public static File exportToHtmlWithJavaScript(IProtectedDatabase _db, File targetDirectory, String appRootDir,
	            HtmlExportParameter parm ) throws IOException, DatabaseException  {
		// Position databases are rejected here before any directory is created, so a refused
		// export leaves nothing on disk.
		if (! _db.isGameDatabase())
			throw new UnsupportedOperationException("Currently only game databases"
			                + " are supported");

		// mkdirs creates any missing parents as well. If it returns false, the directory could not
		// be made.
		if (!targetDirectory.exists()) {
			if (!targetDirectory.mkdirs()) {
				throw new IOException("Could not create directory: " + targetDirectory.getCanonicalPath());
			}
		}
		// This check also catches a plain file that already sat at the target path, since exists()
		// is true for files too.
		if (targetDirectory.isFile()) {
			throw new IOException("This is a file, not a directory: " + targetDirectory.getCanonicalPath());
		}
		// Each export goes into a new subdirectory, so repeated exports into the same target never
		// overwrite each other. The subdirectory is what the method returns.
		File newSubDir = FileStuff.createTempDir(targetDirectory);
		File webexportDir = FileStuff.combinePaths(appRootDir, "webexport");
		RuntimeLogger.log(6, "web export dir: " + webexportDir);
		// The generated pages refer to reset.css, game_list.css, solnoria.css,
		// element-layouter.js and solnoria.js by relative name, so these files must sit next to
		// the HTML.
		FileStuff.copyFilesWithSuffixes(webexportDir, newSubDir, ".js", ".css");
		File bitmapDir = FileStuff.combinePaths(webexportDir, "bitmaps");
		// The bitmaps directory is copied into the subdirectory as a whole, keeping its relative
		// paths.
		FileStuff.copyDirectoryToDirectory(bitmapDir, newSubDir);
		generateHtmlWithJavaScript(_db, newSubDir, parm );
		// History records the target directory the caller chose, not the generated subdirectory.
		History.addDirectory(targetDirectory.getCanonicalPath(), History.FileUseType.EXPORT_HTML_JS);
		return newSubDir;
	}

	/**
	 * Writes game_list.html plus one game_N.html per game, numbered from 1 in filtered order. Each
	 * game page holds a JavaScript array of positions and a clickable move list.
	 */
	private static void generateHtmlWithJavaScript(IProtectedDatabase _db, File targetDirectory,
	            HtmlExportParameter parm)
	            throws IOException, DatabaseException {
		File gameListFile = new File(targetDirectory, "game_list.html");
		gameListFile.createNewFile();
		FileWriter gameListWriter = new FileWriter(gameListFile);
		gameListWriter.write("<!DOCTYPE HTML >\n");
		gameListWriter.write("<html lang=\"en-US\">\n");
		gameListWriter.write("<head>\n");
		gameListWriter.write("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n");
		gameListWriter.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"reset.css\" />\n");
		gameListWriter.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"game_list.css\" />\n");
		gameListWriter.write("<title>Game List</title>\n");
		gameListWriter.write("</head>\n");
		gameListWriter.write("<body>\n");
		gameListWriter.write("<div style=\"margin-left: 2em; margin-top: 2em;\">\n");
		gameListWriter.write("\n");
		gameListWriter.write("\n");
		gameListWriter.write("\n");
		// When a search result is active (fewer filtered than total games), i indexes the search
		// result rather than the full database.
		boolean indexInSearchResult = _db.getElementCount() > _db.getFilteredElementCount( );
		// Nothing closes the writers if an exception is thrown inside this loop.
		for (int i = 0; i < _db.getFilteredElementCount(); i++) {
			_db.setCurrentGame(i, indexInSearchResult, false);
			IGame currentGame = _db.getCurrentGame(false);

			int gameNumber = i + 1;
			String gameFileName = "game_" + gameNumber + ".html";

			// Tag values are escaped because player names go straight into the HTML.
			gameListWriter.write("<div class=\"game-link\"> <a href=\"" + gameFileName + "\">Game "
			                + gameNumber + ": " + escapeHtml(currentGame.getTag(TagName.White)) + " - "
			                + escapeHtml(currentGame.getTag(TagName.Black)) + "</a> </div> <br>\n");

			// generate the full path

			File outputFile = new File(targetDirectory, gameFileName);
			outputFile.createNewFile();
			FileWriter writer = new FileWriter(outputFile);

			writer.write("<!DOCTYPE HTML >\n");
			writer.write("<html lang=\"en-US\">\n");
			writer.write("<head>\n\n");
			writer.write("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n");
			writer.write(
			            "<link rel=\"stylesheet\" type=\"text/css\" href=\"reset.css\" /> \r\n" + 
			    "<link rel=\"stylesheet\" type=\"text/css\" href=\"solnoria.css\" />\r\n" + 
			    "\r\n" + 
			               "<script src=\"element-layouter.js\" type=\"text/javascript\"></script>\r\n" + 
			               "<script src=\"solnoria.js\" type=\"text/javascript\"></script>\r\n" + "\r\n" + 
			               "<script type=\"text/javascript\">\r\n");

			// one entry per position: "<FEN piece placement> <index> <next index>"
			writer.write("itsPosition = new Array(\r\n");

			// The start position gets index -1 and each later position counts up from 0. Every
			// entry's "next" value is index + 2, or -1 for the last position. For a two-move game
			// the entries are "... -1 1", "... 0 2" and "... 1 -1".
			int positionIndex = -1;
			int landingPositionIndex = 0;
			boolean landingPositionFound = false;

			String theFen = currentGame.getCurrentPosition().getFEN().toString();
			// Only the piece-placement field of the FEN, the text before the first space, is sent
			// to the viewer.
			String ourFenStr = theFen.split(" ")[0];

			int nextPosition = currentGame.canGoForward() ? positionIndex + 2 : -1;
			// There is no trailing comma after the last array element.
			String comma = currentGame.canGoForward() ? "," : "";

			writer.write("\"" + ourFenStr + " " + positionIndex + " " + nextPosition + "\"" + comma + "\r\n");

			// This walk only follows goForwardOneMove, so only the line that move takes is
			// exported and variations are left out.
			while (currentGame.canGoForward()) {
				positionIndex++;
				// landingPositionIndex is the index just before the move is made, and bookmarks
				// are checked on the database's current position. With FIRST_BOOKMARK, the first
				// bookmarked position met sets the value. Otherwise the value stays 0.
				if (!landingPositionFound &&
						HtmlExportParameter.LandingPositionType.FIRST_BOOKMARK.equals(parm.getLandingPositionType()) &&
						_db.isCurrentPositionBookmarked()) {
					landingPositionIndex = positionIndex;
					landingPositionFound = true;
				}
				currentGame.goForwardOneMove();

				theFen = currentGame.getCurrentPosition().getFEN().toString();
				ourFenStr = theFen.split(" ")[0];
				nextPosition = currentGame.canGoForward() ? positionIndex + 2 : -1;
				comma = currentGame.canGoForward() ? "," : "";

				writer.write("\"" + ourFenStr + " " + positionIndex + " " + nextPosition + "\"" + comma + "\r\n");
			}
			writer.write(");\r\n");
			// The landing index is written both as the initial currentPosition and as the doinit
			// argument below, so the two always agree.
			writer.write("var currentPosition = " + landingPositionIndex + ";\r\n" + "\r\n"
			                + "var canGoForward = true;\r\nvar canGoBackward = false;\r\n" + "\r\n"
			                + "var whiteAtBottom = true;\r\n" + "\r\n"
			                + "var normalMoveColor = '#ffffff';\r\n" + "\r\n"
			                + "var latestMoveColor = 'LightBlue';   //'#e9aa5d';\r\n" + "\r\n"
			                + "var nextMoveColor = 'yellow';\r\n" + "\r\n"
			                + "</script>\r\n");

			String whiteName = currentGame.getTag(TagName.White);
			String blackName = currentGame.getTag(TagName.Black);
			String date = currentGame.getTag(TagName.Date);
			String year;
			// The year is the Date tag up to its first '.'. For "1999.05.12" it is "1999". A
			// missing tag, or one with no '.' or a leading '.', gives "????".
			if (date == null) {
				year = "????";
			} else {
				int firstPeriod = date.indexOf(".");
				if (firstPeriod > 0) {
					year = date.substring(0, firstPeriod);
				} else
					year = "????";
			}
			String gameHeader = escapeHtml(whiteName) + " - " + escapeHtml(blackName) + ", " + escapeHtml(year);

			writer.write("<title>" + gameHeader + "</title>\n");
			writer.write("</head>\n");
			writer.write("<body onload=\"doinit(" + landingPositionIndex + ")\" onresize=\"doStyle()\" >\r\n" + 

			"<div id=\"mainId\">\r\n" + 
			"<div id=\"diagramId\">\r\n");

			// The 64 img ids 0 to 63 run row by row, and the colour classes alternate starting
			// with w-square. solnoria.js fills these cells by id, so the ids and their order
			// must stay as they are.
			writer.write("<table id=\"diagramTable\">\r\n" + 
			    "<tr>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"0\" class=\"piece-img\" > \r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"1\"  class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"2\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"3\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"4\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"5\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"6\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"7\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "</tr>\r\n" + 
			    "<tr>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"8\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"9\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"10\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"11\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"12\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"13\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"14\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"15\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "</tr>\r\n" + 
			    "<tr>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"16\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"17\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"18\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"19\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"20\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"21\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"22\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"23\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "</tr>\r\n" + 
			    "<tr>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"24\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"25\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"26\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"27\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"28\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"29\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"30\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"31\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "</tr>\r\n" + 
			    "<tr>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"32\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"33\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"34\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"35\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"36\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"37\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"38\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"39\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "</tr>\r\n" + 
			    "<tr>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"40\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"41\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"42\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"43\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"44\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"45\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"46\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"47\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "</tr>\r\n" + 
			    "\r\n" + 
			    "<tr>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"48\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"49\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"50\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"51\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"52\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"53\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"54\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"55\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "</tr>\r\n" + 
			    "<tr>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"56\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"57\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"58\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"59\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"60\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"61\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"b-square\">   \r\n" + 
			    "        <img id=\"62\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "    <td class=\"w-square\">   \r\n" + 
			    "        <img id=\"63\" class=\"piece-img\"> \r\n" + 
			    "    </td>\r\n" + 
			    "</tr>\r\n" + 
			    "\r\n" + 
			    "\r\n" + 
			    "</table>\r\n" + 
			    "\r\n" + 
			    "\r\n" + 
			    "</div>\r\n" + 
			    "\r\n" + 
			    "\r\n" + 
			    "\r\n" + 
			    "<!-- Buttons -->\r\n" + 
			    "\r\n" + 
			    "<div id=navigationId>\r\n" + 
			    "\r\n" + 
			    "<!-- 1F39E  x21c5 x27a0  1F3A5 1F3C3 26bd -->\r\n" +
			    "  \r\n" + 
			    "<!-- <button id=\"forwardButtonId\" type=\"button\" onclick=\"goForward()\">\r\n" +
			    "<img id=\"forwardImgId\" alt=\"Forward\" src=\"bitmaps/png/right_arrow_2.png\" ></button>\r\n" +
			    " -->       \r\n" + 
			    "       \r\n" + 
			    "<!-- http://stackoverflow.com/questions/2920076/html-css-how-to-add-image-icon-to-input-type-button -->\r\n" + 
			    "\r\n" + 
			    "<button id=\"forwardButtonId\" class=\"nav-button\" title=\"Forward\" onclick=\"goForward()\" > &#x2192;  </button>\r\n" + 
			    "\r\n" + 
			    "<button id=\"backButtonId\" class=\"nav-button\" onclick=\"goBack()\" > &#x2190;  </button>\r\n" + 
			    "\r\n" + 
			    "<button id=\"flipButtonId\" class=\"nav-button\" onclick=\"flipBoard()\" > &#x21ba;  </button>\r\n" + 
			    "\r\n" + 
			    "</div>\r\n");

			writer.write("\r\n" + 
			    "\r\n" + 
			    "<div id=\"moveTextId\">\r\n" + 
			    "\r\n" + 
			    "<div id=\"moveTextContentId\">\r\n" + 
			    "\r\n" + 
			    "<p style=\"text-align: center; margin-left: 1em; margin-right: 1em;" + 
			    " margin-bottom: 0.2em;" +
			    "  font-family: serif; font-style: italic; font-size: 1.5em;\">" + gameHeader +
			    "<br></p>\r\n" + 
			    "\r\n");

			// The forward walk above left the game at its last position. It has to be rewound
			// before the move list is built.
			if (currentGame.canGoBack()) {
				currentGame.goBackToStartPosition();
			}
			// mv0 links to position 0, and each move link mvN calls gotoPosition(N) with N
			// starting at 1.
			writer.write("<a href=\"javascript:gotoPosition(0)\" id=\"mv0\" class=\"V0\">&#x2302;</a>\r\n");
			int theId = 1;

			while (currentGame.canGoForward()) {
				String moveSAN = currentGame.getMoveSAN(0);
				// replaceFirst swaps only the first match of each letter, which for SAN is the
				// leading piece letter. It runs K before Q, R, B and N, and it is also applied to
				// promotion suffixes such as "=Q" when the move has no leading piece letter.
				if (parm.doUseUtfPieceSymbols())
					moveSAN = moveSAN.replaceFirst("K", "&#9812;")
					                 .replaceFirst("Q", "&#9813;")
					                 .replaceFirst("R", "&#9814;")
					                 .replaceFirst("B", "&#9815;")
					                 .replaceFirst("N", "&#9816;");
				// The move number is only prefixed to White's moves. Black's moves are written
				// bare.
				String theMoveStr = ((currentGame.getSideToMove()) == (Side.w) ?
				            currentGame.getCurrentPosition().getFullMoveNumber() + "." + moveSAN :
				            moveSAN);
				writer.write(
				            "<a href=\"javascript:gotoPosition(" + theId + ")\" id=\"mv" + theId + "\" class=\"V0\">"
				                        + theMoveStr + "</a>\r\n");
				// Comments are escaped. The move SAN above is not, since it may hold the entity
				// codes just inserted.
				String moveComment = currentGame.getMoveCommentText(0);
				if (moveComment != null && moveComment.length() > 0) {
					writer.write(escapeHtml(moveComment));
				}
				theId++;
				currentGame.goForwardOneMove();
			}
			writer.write("\r\n<br>\r\n" + 
			    "\r\n" + 
			    "\r\n");

			String gameResult = currentGame.getTag(TagName.Result);

			writer.write("<p style=\"text-align: center; margin-left: 1em; margin-right: 1em;" +
			    "  margin-top: 0.2em; " + 
			    " font-family: serif; font-size: 1.5em;\">" + escapeHtml(gameResult) + "<br></p>");
			writer.write("\r\n" + 
			    "\r\n");

			writer.write("\r\n</div>\r\n" + 
			    "\r\n" + 
			    "</div>\r\n" + 
			    "\r\n" + 
			    "</div>\r\n" + 
			    "\r\n" + 
			    "\r\n" + 
			    "</body>\r\n" + 
			    "\r\n" + 
			    "</html>\r\n");

			// Each game file is closed before the progress event, so a listener never sees a
			// half-written game counted.
			writer.close();
			SolnoRiaEventManager.getTheManager().dispatchEvent(
			            new SolnoRiaEvent(SolnoRiaEvent.SolnoRiaEventType.DatabaseExportProgessReport, 1L));
			// Logging happens at i = 0, 100, 200 and so on, which is zero-based and runs before i
			// is incremented.
			if (i % 100 == 0)
				RuntimeLogger.log(5, "exported " + i +
				            "games");
		}
		gameListWriter.write("</div>\n");
		gameListWriter.write("</body>\n");
		gameListWriter.write("</html>\n");
		gameListWriter.close();
	}

	/**
	 * Replaces the five HTML special characters with entities and returns null for null input.
	 * Concatenating that null writes the literal text "null".
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Export a game or game database to a PGN file. For a game database with
	 * a search result, only the filtered games are exported.
	 *
	 * @param _db
	 *            Game or game database
	 * @param fileName
	 *            PGN output text file
	 * @param append should content be appended at the end of an existing file,
	 *                 or should this file be overwritten?
	 * @throws DatabaseException if reading or converting a game fails.
	 * @see #convertToPgnString(IGame)
	 * @see #convertToPgnString(IGame, PgnExportParameter)
	 *
	 * @see PgnExportOutput
	 * @see #convertToPgnStringList(IGame)
	 */
	public static void exportToPgnFile(IProtectedDatabase _db, String fileName, boolean append)
	            throws DatabaseException {
		// Game databases are streamed game by game. Anything else is converted to a single PGN
		// string in one go.
		if (_db.isGameDatabase()) {
			exportGameDatabaseToPgnFile((GameDatabase) _db, fileName, append);
		} else {
			// A writer of its own, since the older conversion inside convertToPgnString replaces the
			// shared static one.
			final ILineWriter fileWriter = new FileLineWriter(fileName, append);
			try {
				fileWriter.writeLine(convertToPgnString(_db).getPgn());
			} finally {
				fileWriter.close();
			}
		}
		History.addFile(fileName, History.FileUseType.EXPORT_PGN);
	}

	/**
	 * Exports a game database in PGN format to a given output file.
	 *
	 * @param gdb The input database. May be a filtered list.
	 * @param fileName File where the result will be written to.
	 * @param append Should content be appended at the end of an existing file
	 *               or should this file be overwritten?
	 *
	 * @throws DatabaseException if reading or converting a game fails.
	 * @see #convertToPgnString(IGame)
	 */
	private static void exportGameDatabaseToPgnFile(GameDatabase gdb, String fileName, boolean append)
			throws DatabaseException {
		// Assigns the shared static writer. A convertToPgnString call inside the loop that reaches
		// the older path would replace it.
		writer = new FileLineWriter(fileName, append);
		// The prepare call is paired with finishMassStandardGameFetch below, which runs, with the
		// writer's close, also when an exception is thrown in between.
		gdb.prepareMassStandardGameFetch();
		try {
			boolean havingSearchResult = gdb.getFilteredElementCount() < gdb.getElementCount();
			long limit = havingSearchResult ? gdb.getFilteredElementCount() : gdb.getElementCount();
			for (int i = 0; i < limit; i++) {
				// With a search result, filtered position i is mapped to its database index through
				// getGameIndex. Otherwise i is the database index itself.
				StandardGameObject sgObj = gdb.getStandardGame(havingSearchResult ? gdb.getGameIndex(i) : i);
				IGame game = DatabaseImportManager.convertToGame(sgObj);

				writer.writeLine(convertToPgnString(game).getPgn());
				// A blank line separates consecutive games in the PGN file.
				writer.writeLine("");
				SolnoRiaEventManager.getTheManager().dispatchEvent(
				            new SolnoRiaEvent(SolnoRiaEvent.SolnoRiaEventType.DatabaseExportProgessReport, 1L));
				if (i % 100 == 0)
					RuntimeLogger.log(5, "exported " + i +
					            "games");

			}
		} finally {
			gdb.finishMassStandardGameFetch();
			writer.close();
		}
	}

	/**
	 * Converts a game (or in the general case a variation tree) into a PGN
	 * representation, directly as a string. Lines are broken once more than
	 * 80 characters of move text have accumulated.
	 *
	 * It doesn't use the new game exporter routines.
	 */
	@Deprecated
	private static String convertToPgnStringByTraversal(IGame _db) throws DatabaseException {
		// All the static state is reset here, so leftovers from an earlier export never leak into
		// this one.
		writer = new StringLineWriter();
		line = new StringBuilder();

		choicesMade = new HashMap<AbstractGameNode, NodeState>();
		runningLength = 0;

		buildTags(_db.getStandardTags());

		// The traversal has to start from the initial position to reach the whole tree.
		_db.goBackToStartPosition();

		traverseGame(_db);

		// resultTagValue was set by buildTags just above and is never left stale here.
		line.append(" " + resultTagValue);
		flushLine();

		return writer.getResultString();
	}

	/**
	 * Converts a game into its PGN representation.
	 *
	 * @param _game
	 *            Input object to be converted.
	 * @param parm
	 *            Export parameters.
	 * @return The PGN output of the exporter
	 */
	public static PgnExportOutput convertToPgnString(IGame _game, PgnExportParameter parm)
	            throws DatabaseException {
		PgnGameExporter exporter = new PgnGameExporter(parm);
		exporter.export(_game);

		return exporter.getOutput();
	}

	/**
	 * Converts a game or position database into its PGN representation.
	 *
	 * @param _game
	 *            Input object to be converted.
	 * @return The PGN output representing the same information as the input
	 * @throws DatabaseException
	 * @see #convertToPgnString(IGame, PgnExportParameter)
	 */
	public static PgnExportOutput convertToPgnString(IGame _game) throws DatabaseException {
		// Position databases still use the older traversal. Every other game uses PgnGameExporter
		// with its default parameters.
		if (_game instanceof PositionDatabase) {
			String str = convertToPgnStringByTraversal(_game);
			PgnExportOutput result = new PgnExportOutput();
			result.setPgn(str);
			return result;
		} else {
			PgnExportParameter parm = new PgnExportParameter(true, -1, true, true, false);
			PgnGameExporter exporter = new PgnGameExporter(parm);
			exporter.export(_game);

			return exporter.getOutput();
		}
	}

	/**
	 * Writes the buffered text as one line and empties the buffer. trimToSize releases the
	 * buffer's spare capacity.
	 */
	private static void flushLine() {
		writer.writeLine(line.substring(0));
		line.setLength(0);
		line.trimToSize();
	}

	// Older conversion routine, still used for position databases.
	@Deprecated
	private static void traverseGame(IGame game) throws DatabaseException {
		boolean done = false;
		State st = fromMoveCount(game.getMoveCount());

		while (!done) {

			// A node already visited and reached by a different previous move (compared by from
			// and to squares) is taken as a revisit from another branch, so the walk backs out
			// instead of writing it again.
			if (choicesMade.containsKey(game.getGameNode())) {
				NodeState ns = choicesMade.get(game.getGameNode());
				if (game.getPreviousMove() != null || ns.getPreviousMove() != null) {
					if (ns.getPreviousMove() == null) {
						if (game.getVariationDepth() > 0)
							line.append(")");
						game.goBackToPreviousBranch();
						st = fromMoveCount(game.getMoveCount());
						continue;
					} else if (game.getPreviousMove() != null &&
					            !(ns.getPreviousMove().getFromSquare().equals(
					                        game.getPreviousMove().getFromSquare()) &&
					                        ns.getPreviousMove().getToSquare().equals(
					                                    game.getPreviousMove().getToSquare()))) {
						if (game.getVariationDepth() > 0)
							line.append(")");
						game.goBackToPreviousBranch();
						st = fromMoveCount(game.getMoveCount());
						continue;
					}
				}
			}

			switch (st) {
				case MoreThanOneMove:
					if (!choicesMade.containsKey(game.getGameNode())) {
						if (game.getSideToMove().equals(Side.w)) {
							// Half-move depth 0 or 1 gives move number 1, and depth 2 or 3 gives
							// 2.
							line.append(game.getHalfMoveDepth() / 2 + 1);
							line.append(".");
						}

						String tmp = SANHelper.INSTANCE.getSAN(game.getMove(0), game.getLegalMoves()) + " ";
						line.append(tmp);
						runningLength += tmp.length();

						// The length check runs only after a move is added, so a line can exceed
						// 80 characters by up to one move's length.
						if (runningLength > 80) {
							runningLength = 0;
							flushLine();
						}

						// The list starts with index 1, meaning alternative 1 has been opened. The
						// main move 0 is written before the "(" but taken later.
						ArrayList<Integer> lst = new ArrayList<Integer>();
						lst.add(1);
						choicesMade.put(game.getGameNode(), new NodeState(lst, game.getPreviousMove()));

						line.append("(");
						if (game.getSideToMove().equals(Side.w)) {
							line.append(game.getHalfMoveDepth() / 2 + 1);
							line.append(".");
						} else {
							line.append(game.getHalfMoveDepth() / 2 + 1);
							line.append("...");
						}
						tmp = SANHelper.INSTANCE.getSAN(game.getMove(1), game.getLegalMoves()) + " ";
						line.append(tmp);
						runningLength += tmp.length();

						if (runningLength > 80) {
							runningLength = 0;
							flushLine();
						}

						// Enters the first variation, move 1, before the main line. The main line
						// is resumed from this node on a later visit.
						game.goForwardMove(1);

						tmp = game.getPositionCommentText();
						if (tmp != null && tmp.length() > 0) {
							line.append(" {");
							line.append(tmp);
							line.append("} ");
						}

						st = fromMoveCount(game.getMoveCount());

						continue;
					} else {
						// getMoveCount here is the count of move indices recorded for this node so
						// far. It is compared with the number of legal continuations.
						int n = choicesMade.get(game.getGameNode()).getMoveCount();
						// Every branch of this node has been taken, so the walk moves back up.
						if (n == game.getMoveCount()) {
							if (game.canGoBackwards()) {
								game.goBackToPreviousBranch();
								st = fromMoveCount(game.getMoveCount());
								continue;
							} else {
								done = true;
								continue;
							}
						} else if (n == game.getMoveCount() - 1) {
							choicesMade.get(game.getGameNode()).addMoveIndex(0);
							game.goForwardMove(0);
							st = fromMoveCount(game.getMoveCount());
							continue;
						} else {
							line.append("(");
							if (game.getSideToMove().equals(Side.w)) {
								line.append(game.getHalfMoveDepth() / 2 + 1);
								line.append(".");
							} else {
								line.append(game.getHalfMoveDepth() / 2 + 1);
								line.append("...");
							}
							String tmp = SANHelper.INSTANCE.getSAN(game.getMove(n + 1), game.getLegalMoves()) + " ";
							line.append(tmp);
							runningLength += tmp.length();

							if (runningLength > 80) {
								runningLength = 0;
								flushLine();
							}

							choicesMade.get(game.getGameNode()).addMoveIndex(n + 1);
							game.goForwardMove(n + 1);
							st = fromMoveCount(game.getMoveCount());

							tmp = game.getPositionCommentText();
							if (tmp != null && tmp.length() > 0) {
								line.append(" {");
								line.append(tmp);
								line.append("} ");
							}
							continue;
						}
					}

				// The end of a line: a ")" is added only inside a variation, never at the
				// main-line level.
				case NoMoves:
					if (game.getVariationDepth() > 0)
						line.append(")");
					if (game.canGoBackwards()) {
						game.goBackToPreviousBranch();
						st = fromMoveCount(game.getMoveCount());
						continue;
					} else
						done = true;
					continue;

				case OneMove:
					if (choicesMade.containsKey(game.getGameNode())) {
						if (game.canGoBackwards()) {
							game.goBackToPreviousBranch();
							st = fromMoveCount(game.getMoveCount());
							continue;
						} else {
							done = true;
							continue;
						}
					} else {
						// A null move list marks a single-move node. Only the previous move is
						// needed here for the revisit check above.
						choicesMade.put(game.getGameNode(), new NodeState(null, game.getPreviousMove()));

						if (game.getSideToMove().equals(Side.w)) {
							line.append(game.getHalfMoveDepth() / 2 + 1);
							line.append(".");
						}

						String tmp = SANHelper.INSTANCE.getSAN(game.getMove(0), game.getLegalMoves()) + " ";
						line.append(tmp);
						runningLength += tmp.length();

						if (runningLength > 80) {
							runningLength = 0;
							flushLine();
						}

						game.goForwardMove(0);
						tmp = game.getPositionCommentText();
						if (tmp != null && tmp.length() > 0) {
							line.append(" {");
							line.append(tmp);
							line.append("} ");
						}

						st = fromMoveCount(game.getMoveCount());

						continue;
					}

				default:
					// Unreachable, because fromMoveCount only returns the three handled states.
					throw new Error("Program logic is failing");
			}
		}
	}

	private enum State {
		MoreThanOneMove,
		NoMoves,
		OneMove
	}

	/**
	 * For example, 0 moves gives NoMoves, 1 gives OneMove, and 2 or more gives MoreThanOneMove.
	 */
	private static State fromMoveCount(final int moveCount) {
		if (moveCount == 0) {
			return State.NoMoves;
		} else if (moveCount == 1) {
			return State.OneMove;
		} else {
			return State.MoreThanOneMove;
		}
	}

	/**
	 * Converts a game into a PGN representation formatted as a list of lines.
	 * (The effect should be comparable to writing to a file line by line.)
	 * A line length of 80 is used.
	 * @param game Game object
	 * @return List of lines
	 */
	@Deprecated
	public static List<String> convertToPgnStringList(IGame game) {
		IOneGameReader rdr = new OneGameReader(game);
		IOneGameBuilder<List<String>> builder = new PgnGameBuilder(80, new ArrayLineWriter());
		OneGameDirector<List<String>> drc = new OneGameDirector<List<String>>(rdr, builder);
		drc.buildGame();
		return drc.getResult();
	}

	/**
	 * Writes the seven tag roster (with defaults for missing tags) followed by
	 * all other tags, one tag pair per line.
	 */
	public static void buildTags(Map<TagName, String> tags) {
		// A null map is treated as empty, so all seven roster tags get their defaults.
		if (tags == null) {
			tags = new HashMap<TagName, String>();
		}

		String val;
		TagName key;

		// The roster tags are written first, in roster order, and then the remaining tags in the
		// map's iteration order, which is not sorted.
		int k = TagName.sevenTagRosterTagNames.length;
		for (int i = 0; i < k; i++) {
			key = TagName.sevenTagRosterTagNames[i];

			if (tags.containsKey(key)) {
				val = tags.get(key);
				switch (key) {
					case Result:
						// resultTagValue is only set while the Result roster tag is being handled,
						// so it is always assigned before the move text is written.
						resultTagValue = val;
						break;
					default:
						break;
				}
			} else {
				switch (key) {
					case Result:
						resultTagValue = "*";
						val = resultTagValue;
						break;
					// The PGN unknown-date form is written when the Date tag is missing.
					case Date:
						val = "????.??.??";
						break;
					default:
						val = "?";
						break;
				}
			}
			line.append("[");
			line.append(key.toString());
			line.append(" \"");
			line.append(val);
			line.append("\"]");

			flushLine();
		}

		Set<Map.Entry<TagName, String>> set = tags.entrySet();
		Iterator<Map.Entry<TagName, String>> it = set.iterator();

		while (it.hasNext()) {
			Map.Entry<TagName, String> elm = it.next();
			// Roster tags were already written above and are skipped here, so they are never
			// duplicated.
			if (!TagName.is7RosterTag(elm.getKey())) {
				TagPair tp = TagPair.valueOf(elm.getKey(), elm.getValue());
				line.append("[");
				line.append(tp.getName());
				line.append(" \"");
				line.append(tp.getValue());
				line.append("\"]");

				flushLine();
			}
		}
	}

	/**
	 * Convert a given game object into its internal ("native") representation.
	 * This is an object interface to the module {@link ByteGameExporter}.
	 * @param game Input game.
	 * @return The output of the byte game exporter
	 * @throws DatabaseException
	 */
	@SuppressWarnings("static-method")
	public static ByteGameExporterOutput convertToNativeFormat(IGame game)
	                        throws DatabaseException {
		// The game must also implement IHasPieceTracker. Otherwise this cast throws
		// ClassCastException.
		IHasPieceTracker pt = (IHasPieceTracker) game;

		if (game.canGoBack()) {
			game.goBackToStartPosition();
		}
		// The standard start uses the plain tracker. A set-up position passes its starting
		// position to the tracker.
		if (game.getCurrentPosition().equals(Position.newStartPosition())) {
			pt.setPieceTracker(DatabaseFactory.newPieceTracker(1));
		} else {
			pt.setPieceTracker(DatabaseFactory.newPieceTracker(
			            1, game.getCurrentPosition()));
		}
		ByteGameExporter exporter = new ByteGameExporter(pt);
		exporter.export(game);
		// The tracker is reset to the null tracker after export. It is not reset if export throws.
		pt.setPieceTracker(NullPieceTracker.INSTANCE);
		return exporter.getOutput();
	}

	/**
	 * Converts a game to a {@link StandardGameObject}. This method is
	 * different from {@link #convertToNativeFormat(IGame)} in that it transfers
	 * the full tag pair information.
	 * @param game input game
	 * @return The standard game object
	 * @throws DatabaseException
	 */
	public static StandardGameObject convertToStandardGameObject(IGame game)
	                        throws DatabaseException {
		StandardGameObject result = new StandardGameObject();
		ByteGameExporterOutput bout = convertToNativeFormat(game);
		result.setBytes(bout.getBytes());
		result.setTextComments(bout.getTextComments());

		// Standard tags are copied first and custom tags second, so a custom tag with the same
		// name as a standard one can overwrite it. Null-valued standard tags are skipped.
		for (TagName name: TagName.values()) {
			String value = game.getTag(name);
			if (value != null)
				result.setTag(name, value);
		}

		for (Map.Entry<String, String> entry: game.getCustomTags().entrySet()) {
			result.setTag(entry.getKey(), entry.getValue());
		}

		result.setUpdateTime(game.getUpdateTime());
		result.setStatus(game.getStatus());

		return result;
	}

}

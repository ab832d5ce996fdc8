/*
 * Visits files and keeps those whose canonical path ends with the suffix of a format chosen in the
 * finder parameter. Each visited file is counted, and each match is counted and handed to
 * addToResult. Subclasses gather the matches into a result of type T, and getRunStat reports both
 * counts.
 */
package net.sourceforge.solnoria.api;

import java.io.File;
import java.io.IOException;

abstract class AbstractDatabaseFinder<T> implements IFileProcessor {

	private final DatabaseFinderParameter parameter;
	private int filesSeen;
	private int filesFound;

	AbstractDatabaseFinder( final DatabaseFinderParameter parm ) {
		super();
		parameter = parm;
		filesSeen = 0;
		filesFound = 0;
	}

	@Override
	public final void process( final File root ) throws Exception {
		++filesSeen;

		// A file is checked against every element, so one matching two elements is added and
		// counted twice. For example, two PGN-by-suffix elements add "a.pgn" twice and raise
		// filesFound by 2.
		for ( int i = 0; i < parameter.getElementsCount(); i++ ) {
			if ( include( root, i ) ) {
				++filesFound;
				addToResult( root );
			}
		}
	}

	abstract void addToResult( File root );

	private boolean include( final File root, final int i ) throws IOException {
		// The suffix test is case-sensitive, so "A.PGN" does not match. An IOException from
		// getCanonicalPath propagates out of process.
		if ( parameter.getFormat( i ) == DatabaseFinderParameter.DatabaseFormat.GAME_PGN
				&& parameter.isByFileSuffix( i ) && root.getCanonicalPath().endsWith( ".pgn" ) ) {
			return true;
		}
		if ( parameter.getFormat( i ) == DatabaseFinderParameter.DatabaseFormat.GAME_SCID
				&& parameter.isByFileSuffix( i )
				&& ( root.getCanonicalPath().endsWith( ".si3" ) || root.getCanonicalPath().endsWith( ".si4" ) ) ) {
			return true;
		}
		if ( parameter.getFormat( i ) == DatabaseFinderParameter.DatabaseFormat.GAME_CHESSBASE
				&& parameter.isByFileSuffix( i ) && root.getCanonicalPath().endsWith( ".cbh" ) ) {
			return true;
		}
		if ( parameter.getFormat( i ) == DatabaseFinderParameter.DatabaseFormat.POSITION_SOLNORIA
				&& parameter.isByFileSuffix( i ) && root.getCanonicalPath().endsWith( ".s3p" ) ) {
			return true;
		}

		if ( parameter.getFormat( i ) == DatabaseFinderParameter.DatabaseFormat.GAME_SOLNORIA
				&& parameter.isByFileSuffix( i ) && root.getCanonicalPath().endsWith( ".s3g" ) ) {
			return true;
		}

		// Elements not set to match by file suffix never match.
		return false;
	}

	@Override
	public final String getRunStat() {
		return "Files searched: " + filesSeen + "\nFiles found: " + filesFound;
	}

	public abstract T getResult();
}

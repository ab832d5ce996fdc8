/*
 * Base for databases that adds import, folder, warning and time-usage services to game navigation.
 * PGN import configures the static GameParser, lets it parse into this database, then copies its
 * error results and saves. Folder operations all delegate to the subclass's folder manager. IECC
 * time usage comes from a calculator created on first use. The import error count and text are
 * static, so every database instance shares the last values written.
 */
package net.sourceforge.solnoria.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.api.conversion.PgnImportParameter;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.internal.gameparser.GameParser;
import net.sourceforge.solnoria.plugin.api.FolderItem;
import net.sourceforge.solnoria.plugin.api.IFolderManager;
import net.sourceforge.solnoria.util.PgnImportException;

abstract class AbstractDatabase extends AbstractGame implements IDatabase, IeccTimeUsageCalculatorContext {

	/**
	 * Static, so each import overwrites the values seen through every database instance.
	 */
	private static int gameImportErrorCount;
	private static String gameImportErrorString;
	private final List<String> itsWarnings = new ArrayList<>();
	/**
	 * The four time-usage getters read from this field, so calculateIeccTimeUsage must run before
	 * any of them.
	 */
	private IeccTimeUsageCalculator itsIeccTimeUsageCalculator;

	@Override
	public boolean canBookmarkCurrentPosition() {
		// Bookmarking needs an open database with at least one element.
		return isOpen() && getElementCount() > 0;
	}

	@Override
	public final void trainingGoBackToHalfMove( final int i, final boolean updateTrainingStatistics,
			final int trainingSuccessThreshold ) throws DatabaseException {
		if ( i >= getHalfMoveDepth() ) {
			return;
		}

		// This loop steps back one half move at a time, relying on goBackOneMove lowering
		// getHalfMoveDepth on each call. Statistics are updated for each position before leaving
		// it. For example, at depth 5 with i 3, two steps run, with updates at depths 5 and 4.
		while ( i < getHalfMoveDepth() ) {
			if ( updateTrainingStatistics ) {
				trainingStatisticsUpdateCurrentPosition( trainingSuccessThreshold, getChildTrainingElements() );
			}

			goBackOneMove();
		}
	}

	@Override
	public String getShortFileName() {
		String fileName = getFileName();
		// On Unix, "/db/games.pgn" gives index 3 and the result "games.pgn". A name without a
		// separator gives -1 and is returned whole.
		final int index = fileName.lastIndexOf( File.separatorChar );

		if ( index >= 0 ) {
			fileName = fileName.substring( index + 1 );
		}

		return fileName;
	}

	@Override
	public void importPgnFile( final String fileName, final boolean checkIfMoveIsCheck )
			throws PgnImportException, DatabaseException {
		// The file name and check flag go into GameParser's static state before parse fills this
		// database. finishPgnImport then reads the error results from that same state.
		GameParser.setPgnFileName( fileName, checkIfMoveIsCheck );
		GameParser.parse( this );
		finishPgnImport();
	}

	@Override
	public void importPgnFile( final String fileName, final boolean checkIfMoveIsCheck,
			final PgnImportParameter param ) throws PgnImportException, DatabaseException {
		GameParser.setPgnFileName( fileName, checkIfMoveIsCheck );
		// Same sequence as above, with extra import parameters passed to the parser.
		GameParser.parse( this, param );
		finishPgnImport();
	}

	/**
	 * Takes over the parser's error count and text, returns to the start position and saves when
	 * writable. The success event is sent only if neither step threw.
	 */
	private void finishPgnImport() throws DatabaseException {
		setGameImportErrorCount( GameParser.getErrorCount() );
		setGameImportErrorText( GameParser.getErrorText() );
		if ( canGoBackwards() ) {
			goBackToStartPosition();
		}

		if ( isWritable() ) {
			// Saving happens only for writable databases. A DatabaseException from save stops the
			// method before the success event is sent.
			save();
		}

		SolnoRiaEventManager.getTheManager().dispatchEvent(
				new SolnoRiaEvent( SolnoRiaEvent.SolnoRiaEventType.DatabaseImportFinishedWithSuccess, null ) );
	}

	@Override
	public final int getGameImportErrorCount() {
		return gameImportErrorCount;
	}

	@Override
	public final String getGameImportErrorText() {
		return gameImportErrorString;
	}

	protected final void setGameImportErrorCount( final int n ) {
		gameImportErrorCount = n;
	}

	protected final void setGameImportErrorText( final String s ) {
		gameImportErrorString = s;
	}

	@Override
	public GameStatus getStatus( final int i ) {
		// Always null for every index in this class.
		return null;
	}

	@Override
	public final boolean equals( final Object obj ) {
		// Identity equality. hashCode below uses the identity hash because AbstractGame does not
		// override it. Both are final, so they stay consistent in subclasses.
		return this == obj;
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	/**
	 * Each folderManager method below forwards to this object without a null check.
	 * deleteContentIndex is the only one that checks for null.
	 */
	abstract IFolderManager getFolderManager();

	@Override
	public String getFolderManagerCurrentPath() {
		return getFolderManager().getCurrentPath().getDescriptor();
	}

	@Override
	public int getFolderManagerFolderCount() throws DatabaseException {
		return getFolderManager().getFolderCount();
	}

	@Override
	public String getFolderManagerFolderName( final int index ) throws DatabaseException {
		return getFolderManager().getFolderName( index );
	}

	@Override
	public int getFolderManagerItemCount() throws DatabaseException {
		return getFolderManager().getItemCount();
	}

	@Override
	public FolderItem getFolderManagerFolderItem( final int index ) throws DatabaseException {
		return getFolderManager().getItem( index );
	}

	@Override
	public void folderManagerAddNewFolder( final String folderName ) throws DatabaseException {
		getFolderManager().addNewFolder( folderName );
	}

	@Override
	public void folderManagerAddNewItem( final FolderItem folderItem ) throws DatabaseException {
		getFolderManager().addNewItem( folderItem );
	}

	@Override
	public void folderManagerDeleteFolder( final int index ) throws DatabaseException {
		getFolderManager().deleteFolder( index );
	}

	@Override
	public void folderManagerDeleteItem( final int index ) throws DatabaseException {
		getFolderManager().deleteItem( index );
	}

	@Override
	public boolean folderManagerHasParentFolder() {
		return getFolderManager().hasParentFolder();
	}

	@Override
	public void folderManagerSelectRootFolder() throws DatabaseException {
		getFolderManager().selectRootFolder();
	}

	@Override
	public void folderManagerSelectParentFolder() throws DatabaseException {
		getFolderManager().selectParentFolder();
	}

	@Override
	public void folderManagerSelectFolderByIndex( final int index ) throws DatabaseException {
		getFolderManager().selectFolderByIndex( index );
	}

	@Override
	public void addWarning( final String warningText ) {
		// The list is never cleared in this class. getWarning throws IndexOutOfBoundsException for
		// i outside 0 to getWarningCount() - 1.
		itsWarnings.add( warningText );
	}

	@Override
	public int getWarningCount() {
		return itsWarnings.size();
	}

	@Override
	public String getWarning( final int i ) {
		return itsWarnings.get( i );
	}

	@Override
	public void deleteContentIndex( final long index ) throws DatabaseException {
		final IFolderManager folderMgr = getFolderManager();
		if ( folderMgr != null ) {
			folderMgr.deleteItemByContentIndex( index );
		}
	}


	@Override
	public void calculateIeccTimeUsage() throws DatabaseException {
		// The calculator is created once and reused. calculate runs again on every call.
		if ( itsIeccTimeUsageCalculator == null ) {
			itsIeccTimeUsageCalculator = new IeccTimeUsageCalculator( this );
		}
		itsIeccTimeUsageCalculator.calculate();
	}

	@Override
	public int getIeccTimeUsageDaysForWhite() {
		return itsIeccTimeUsageCalculator.getIeccTimeUsageDaysForWhite();
	}

	@Override
	public int getIeccTimeUsageDaysForBlack() {
		return itsIeccTimeUsageCalculator.getIeccTimeUsageDaysForBlack();
	}

	@Override
	public List<String> getIeccTimeUsageListForWhite() {
		return itsIeccTimeUsageCalculator.getIeccTimeUsageListForWhite();
	}

	@Override
	public List<String> getIeccTimeUsageListForBlack() {
		return itsIeccTimeUsageCalculator.getIeccTimeUsageListForBlack();
	}

	
	@Override
	public int addMove(final byte moveFrom, final byte moveTo) {
		// Adding a move by from and to squares is not supported here.
		throw new UnsupportedOperationException();
	}

}

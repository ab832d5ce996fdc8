package net.sourceforge.solnoria.common;

/**
 * The operation is refused while the database holds deleted or edited games that are not saved.
 */
public class OperationDisallowedWithDeletedEditedGamesException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed on unchanged; the class adds no state of its own.
	 */
	public OperationDisallowedWithDeletedEditedGamesException(String message)
	{
		super(message);
	}
}

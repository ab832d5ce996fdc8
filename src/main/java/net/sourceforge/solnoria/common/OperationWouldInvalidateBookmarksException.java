package net.sourceforge.solnoria.common;

/**
 * The operation is refused because it would leave bookmarks pointing at the wrong place.
 */
public class OperationWouldInvalidateBookmarksException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed on unchanged; the class adds no state of its own.
	 */
	public OperationWouldInvalidateBookmarksException(String message)
	{
		super(message);
	}
}

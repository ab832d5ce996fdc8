package net.sourceforge.solnoria.common;

/**
 * A database operation failed; the cause is usually the storage layer's own exception.
 */
public class DatabaseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DatabaseException(String message)
	{
		super(message);
	}

	/**
	 * The message becomes the cause's toString(), or null for a null cause.
	 */
	public DatabaseException(Throwable cause)
	{
		super(cause);
	}
}

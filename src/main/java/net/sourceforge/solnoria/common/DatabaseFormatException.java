package net.sourceforge.solnoria.common;

/**
 * A database file could not be opened because of what it holds; the reason code tells why.
 */
public class DatabaseFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public enum ReasonCode
	{
		/** The file was written by a newer version of the program. */
		TOO_HIGH_FILE_VERSION,
		/** The file is not a database of the expected kind. */
		INVALID_FILE_CONTENT,
		/** The file could not be read. */
		DATABASE_READ_ERROR,
		UNKOWN
	}

	/**
	 * Never null: a null reason code throws NullPointerException in the constructor at toString().
	 */
	private final ReasonCode reasonCode;

	public DatabaseFormatException(ReasonCode reasonCode)
	{
		// The message is the constant's name, e.g. "INVALID_FILE_CONTENT".
		super(reasonCode.toString());
		this.reasonCode = reasonCode;
	}

	public DatabaseFormatException(ReasonCode reasonCode, Throwable cause)
	{
		super(reasonCode.toString(), cause);
		this.reasonCode = reasonCode;
	}

	public ReasonCode getReasonCode()
	{
		return reasonCode;
	}
}

package ibase.utility;

/**
 * The checked exception of the service helpers: wraps the cause of a failed call.
 */
public class BaseException extends Exception
{
	public BaseException(Exception cause)
	{
		// The cause's message becomes this message, so getMessage reads the same.
		super(cause.getMessage(), cause);
	}
}

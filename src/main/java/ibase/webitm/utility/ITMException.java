package ibase.webitm.utility;

/**
 * The checked exception of the framework: wraps the cause of a failed call.
 */
public class ITMException extends Exception
{
	public ITMException(Exception cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}
}

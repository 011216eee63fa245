package ibase.webitm.utility;

import org.json.JSONObject;

/**
 * The checked exception of the framework: wraps the cause of a failed call.
 */
public class ITMException extends Exception
{
	public ITMException(Exception cause)
	{
		// A null cause gives an exception with neither a message nor a cause.
		super(cause == null ? null : cause.getMessage(), cause);
	}

	/**
	 * The message is the error of the cause in the given format: "JSON" gives
	 * {"Errors":{"error":{"message":..,"type":"E"}}}, any other format the cause's message.
	 */
	public ITMException(String format, Exception cause)
	{
		// Here cause must not be null, since its getMessage() is called in either branch.
		super("JSON".equalsIgnoreCase(format) ? new JSONObject().put("Errors", new JSONObject().put("error",
				new JSONObject().put("message", String.valueOf(cause.getMessage())).put("type", "E"))).toString() : cause.getMessage(), cause);
	}
}

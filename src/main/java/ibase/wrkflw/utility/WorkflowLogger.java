package ibase.wrkflw.utility;

import ibase.utility.BaseLogger;

/**
 * The log of the workflow components.
 */
public class WorkflowLogger
{
	public static void info(String msg)
	{
		// Logged at level "2" under the editor "workflow", without a user.
		BaseLogger.log("2", null, "workflow", msg);
	}
}

package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

/**
 * The log of the JMS components: the server log, marked JMS.
 */
public class JMSLogger
{
	public static void log(String level, UserInfoBean userInfo, String editorId, String msg)
	{
		// Without an editor id the line is logged under "JMS".
		BaseLogger.log(level, userInfo, editorId == null ? "JMS" : editorId, msg);
	}
}

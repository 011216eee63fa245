package ibase.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to standard output. Level "0" is an error, higher levels are more detailed;
 * a line is written when its level is at most the LOG_LEVEL setting.
 */
public class BaseLogger
{
	public static void log(String level, UserInfoBean userInfo, String editorId, String msg)
	{
		int logLevel;
		try
		{
			// An unreadable level counts as 0 and is written like an error.
			logLevel = Integer.parseInt(level.trim());
		}
		catch (Exception e)
		{
			logLevel = 0;
		}
		if (logLevel > CommonConstants.LOG_LEVEL)
		{
			return;
		}
		String loginCode = userInfo == null ? "" : userInfo.getLoginCode();
		// A new SimpleDateFormat per call, as one instance is not safe to share between threads.
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + level + "] ["
				+ loginCode + "] [" + (editorId == null ? "" : editorId) + "] " + msg);
	}
}

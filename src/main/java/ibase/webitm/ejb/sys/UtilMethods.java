package ibase.webitm.ejb.sys;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;

/**
 * Message helpers.
 */
public class UtilMethods
{
	/**
	 * The message document of msgNo (see ITMDBAccessEJB.getErrorString) with the text as its
	 * description.
	 */
	public String getMsg(String text, String msgNo, Connection conn) throws ITMException
	{
		String errorString = new ITMDBAccessEJB().getErrorString("", msgNo, "", "", conn);
		// The marker is 22 characters long, so a marker found at index 40 gives descrStart 62.
		// Only the first description is replaced, and the text goes inside the CDATA section as
		// is, so it must not contain "]]>".
		int descrStart = errorString.indexOf("<description><![CDATA[") + "<description><![CDATA[".length();
		return errorString.substring(0, descrStart) + text + errorString.substring(errorString.indexOf("]]></description>"));
	}
}

package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Builds the message documents that components return: the text of a message number from the
 * MESSAGES table, as
 * <Root><Errors><error id='MSG_NO' type='MSG_TYPE' column_name='field'><message/><description/><type/></error></Errors></Root>.
 * A message number without a row gives its number as the message, of type E.
 */
public class ITMDBAccessEJB
{
	/**
	 * The message document of msgNo, read on the "Driver" connection.
	 */
	public String getErrorString(String fieldName, String msgNo, String userId) throws ITMException
	{
		// Opens its own connection and closes it in finally. A failed close is only logged, so it
		// never replaces the result or the exception from the lookup.
		Connection conn = new ConnDriver().getConnectDB("Driver");
		try
		{
			return getErrorString(fieldName, msgNo, userId, "", conn);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "ITMDBAccessEJB.getErrorString() " + e.getMessage());
			}
		}
	}

	/**
	 * The message document of msgNo; the errors of errString, a document built before, come first.
	 */
	public String getErrorString(String fieldName, String msgNo, String userId, String errString, Connection conn) throws ITMException
	{
		// These are the values used when MESSAGES has no row: the number itself as the message,
		// type E and no description.
		String message = msgNo, description = "", msgType = "E";
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT MSG_STR, MSG_DESCR, MSG_TYPE FROM MESSAGES WHERE MSG_NO = ?"))
		{
			pstmt.setString(1, msgNo);
			try (ResultSet rs = pstmt.executeQuery())
			{
				if (rs.next())
				{
					message = rs.getString("MSG_STR");
					// A null description becomes ""; the message and type are used as read.
					description = rs.getString("MSG_DESCR") == null ? "" : rs.getString("MSG_DESCR");
					msgType = rs.getString("MSG_TYPE");
				}
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		BaseLogger.log("3", null, null, "ITMDBAccessEJB.getErrorString() msgNo [" + msgNo + "] userId [" + userId + "]");
		// The message and description go inside CDATA. The id, type and column name are inserted
		// as they stand.
		String error = "<error id='" + msgNo + "' type='" + msgType + "' column_name='" + fieldName + "'><message><![CDATA["
				+ message + "]]></message><description><![CDATA[" + description + "]]></description><type>" + msgType + "</type></error>";
		// The new error goes just before the first "</Errors>" of errString, after the errors
		// already there. A null errString, or one without "</Errors>", starts a new document.
		int errorsEnd = errString == null ? -1 : errString.indexOf("</Errors>");
		if (errorsEnd != -1)
		{
			return errString.substring(0, errorsEnd) + error + errString.substring(errorsEnd);
		}
		return "<?xml version='1.0'?><Root><Errors>" + error + "</Errors></Root>";
	}
}

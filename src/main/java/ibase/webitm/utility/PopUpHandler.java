package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The pop-up help (look-up) of fields, from the POPHELP table.
 */
public class PopUpHandler
{
	private final UserInfoBean userInfo;

	public PopUpHandler(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * The pop-up help of a field of the object, as
	 * <pophelp field_name='..'><dialog_title/><sql_input/></pophelp>; "" when the field has none
	 * or it cannot be read.
	 */
	public String getPophelpFieldXML(String colName, String objName, String pageContext)
	{
		// Matches both the object's own row and the shared row with no OBJ_NAME. Only the first
		// row is used, and which one comes first depends on where the database sorts nulls.
		String sql = "SELECT DIALOG_TITLE, SQL_INPUT FROM POPHELP WHERE FIELD_NAME = ? AND (OBJ_NAME = ? OR OBJ_NAME IS NULL) ORDER BY OBJ_NAME";
		// Reads the user's transaction database, not the "Driver" one.
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB()); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			pstmt.setString(1, colName);
			pstmt.setString(2, objName);
			try (ResultSet rs = pstmt.executeQuery())
			{
				if (rs.next())
				{
					// A null column comes out as the text "null" inside the CDATA.
					return "<pophelp field_name='" + colName + "'><dialog_title><![CDATA[" + rs.getString(1) + "]]></dialog_title><sql_input><![CDATA["
							+ rs.getString(2) + "]]></sql_input></pophelp>";
				}
			}
		}
		catch (Exception e)
		{
			// Failures are only logged; the caller gets "", the same as for a field without help.
			BaseLogger.log("0", userInfo, null, "PopUpHandler.getPophelpFieldXML() [" + colName + "] " + e.getMessage());
		}
		return "";
	}
}

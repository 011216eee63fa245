package ibase.ejb;

import ibase.bean.ExtAuthAppAPIBean;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Database reads shared by the components.
 */
public class CommonDBAccessEJB
{
	/**
	 * The value of columnName in the first row of tableName that the condition selects, or "" when
	 * there is none. The condition is a WHERE clause, with or without the word WHERE.
	 */
	public String getDBColumnValue(String tableName, String columnName, String condition, String transDB) throws ITMException
	{
		// A blank condition reads the whole table. Without ORDER BY, the database decides which
		// row is first.
		String where = condition.trim();
		// Looks for "WHERE " with its space in any case, so "where x = 1" is kept as it is.
		if (where.length() > 0 && !where.toUpperCase().startsWith("WHERE "))
		{
			where = "WHERE " + where;
		}
		String value = "";
		try (Connection conn = new ConnDriver().getConnectDB(transDB);
				PreparedStatement pstmt = conn.prepareStatement("SELECT " + columnName + " FROM " + tableName + " " + where);
				ResultSet rs = pstmt.executeQuery())
		{
			// A NULL value gives "", the same as no row.
			if (rs.next() && rs.getString(1) != null)
			{
				value = rs.getString(1);
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		BaseLogger.log("3", null, null, "CommonDBAccessEJB.getDBColumnValue() " + tableName + "." + columnName + " [" + value + "]");
		return value;
	}

	/**
	 * The application registered for the endpoint (EXT_AUTH_APP_API, on the "Driver" connection),
	 * or null when it is not.
	 */
	public ExtAuthAppAPIBean getAuthAppAPIDetails(String endpoint, String appID) throws BaseException
	{
		try (Connection conn = new ConnDriver().getConnectDB("Driver");
				PreparedStatement pstmt = conn.prepareStatement("SELECT DESCR FROM EXT_AUTH_APP_API WHERE APP_ID = ? AND ENDPOINT = ?"))
		{
			pstmt.setString(1, appID);
			pstmt.setString(2, endpoint);
			try (ResultSet rs = pstmt.executeQuery())
			{
				// Only the first matching row is used.
				return rs.next() ? new ExtAuthAppAPIBean(appID, endpoint, rs.getString(1)) : null;
			}
		}
		catch (Exception e)
		{
			throw new BaseException(e);
		}
	}
}

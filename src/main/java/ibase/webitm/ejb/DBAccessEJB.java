package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Reads the set-up of business objects: TRANSETUP, OBJ_FORMS and OBJ_ROW_SECURITY.
 */
public class DBAccessEJB
{
	/**
	 * The value of columnName in the first row of tableName that the condition (without WHERE)
	 * selects, or "".
	 */
	public String getDBColumnValue(String tableName, String columnName, String condition, String transDB) throws RemoteException, ITMException
	{
		// Each call makes a new CommonDBAccessEJB to do the read.
		return new CommonDBAccessEJB().getDBColumnValue(tableName, columnName, condition, transDB);
	}

	/**
	 * The TRANSETUP row of the object (TRAN_WINDOW 'w_' + objName), column name to value, or null
	 * when it has none.
	 */
	public HashMap getObjDetailMap(String objName, UserInfoBean userInfo) throws ITMException
	{
		HashMap<String, String> objDetailMap = null;
		// Runs on the user's transaction database. The connection and statement close here, even
		// when the query fails.
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("SELECT * FROM TRANSETUP WHERE TRAN_WINDOW = ?"))
		{
			// TRANSETUP keys the window name with a 'w_' prefix, so objName "sorder" is looked up
			// as "w_sorder".
			pstmt.setString(1, "w_" + objName);
			try (ResultSet rs = pstmt.executeQuery())
			{
				// Only the first matching row is read; any others are ignored.
				if (rs.next())
				{
					objDetailMap = new HashMap<String, String>();
					ResultSetMetaData rsmd = rs.getMetaData();
					for (int i = 1; i <= rsmd.getColumnCount(); i++)
					{
						// Keys are upper-cased labels so callers can look up upper-case names
						// whatever case the driver reports. Values may be null.
						objDetailMap.put(rsmd.getColumnLabel(i).toUpperCase(), rs.getString(i));
					}
				}
			}
		}
		catch (Exception e)
		{
			// Connection and SQL failures both reach the caller as ITMException.
			throw new ITMException(e);
		}
		return objDetailMap;
	}

	/**
	 * The forms of the object in form number order, each a list of 33 values: 0 title, 14 form
	 * number, 15 screen type, 16 form type, 18 parent key column, 27 key field names
	 * ("tran_id:line_no"), 32 form name; the other places hold "".
	 */
	public ArrayList getObjFormsDetailList(String objName, UserInfoBean userInfo) throws ITMException
	{
		ArrayList<ArrayList<String>> formsList = new ArrayList<ArrayList<String>>();
		String sql = "SELECT TITLE, FORM_NO, SCR_TYPE, FORM_TYPE, PARENT_KEY_COL, KEY_FIELDS, FORM_NAME FROM OBJ_FORMS WHERE WIN_NAME = ? ORDER BY FORM_NO";
		// places[i] is where the i-th selected column lands, so this array must follow the SELECT
		// list. For example, FORM_NO, column 2, goes to place 14.
		int[] places = { 0, 14, 15, 16, 18, 27, 32 };
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB()); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			pstmt.setString(1, "w_" + objName);
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					// Pre-filled with 33 "" values so unmapped places read "" instead of failing
					// on index. NULL columns also become "".
					ArrayList<String> form = new ArrayList<String>(Collections.nCopies(33, ""));
					for (int i = 0; i < places.length; i++)
					{
						form.set(places[i], rs.getString(i + 1) == null ? "" : rs.getString(i + 1));
					}
					formsList.add(form);
				}
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		return formsList;
	}

	/**
	 * The row security of the object for the user's profile: table name to the condition its rows
	 * must meet (the name ACC_FILT adds a condition without a table); null when there is none.
	 */
	public HashMap getRowSecurityInfoMap(String objName, String userInfoStr) throws ITMException
	{
		HashMap<String, String> rowSecurityInfo = new HashMap<String, String>();
		// A null string gives an empty bean, so the database and profile read as "".
		UserInfoBean userInfo = new UserInfoBean(userInfoStr);
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("SELECT TABLE_NAME, CONDITION FROM OBJ_ROW_SECURITY WHERE OBJ_NAME = ? AND PROFILE_ID = ?"))
		{
			pstmt.setString(1, objName);
			pstmt.setString(2, userInfo.getProfileId());
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					// If a table name repeats, the condition read last wins.
					rowSecurityInfo.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		// An empty result comes back as null, so callers must test for null.
		return rowSecurityInfo.isEmpty() ? null : rowSecurityInfo;
	}
}

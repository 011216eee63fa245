/*
 * Report component used by DataServiceUtilityTest: returns the items of the requested type as a
 * JSON array, each row carrying the component user's login code, or an error document when
 * item_type is absent.
 */
package ibase.webitm.utility;

import ibase.analyticsDataAccess.ReportDataEJB.ReportDataServiceEJB;
import ibase.system.config.ConnDriver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A report component of the tests: the items of an item type, or an error document for a type
 * that is not given.
 */
public class ItemTypeReport extends ReportDataServiceEJB
{
	@Override
	public Object getReportData(HashMap reportArgMap) throws Exception
	{
		// Only the presence of the key is checked, so an empty value still runs the query.
		if (!reportArgMap.containsKey("item_type"))
		{
			return "<Root><Errors><error id='NOTYPE'><message>No item type</message></error></Errors></Root>";
		}
		JSONArray items = new JSONArray();
		// Connects to the database named by the TRANS_DB argument.
		try (Connection conn = new ConnDriver().getConnectDB((String) reportArgMap.get("TRANS_DB"));
				PreparedStatement pstmt = conn.prepareStatement("SELECT ITEM_CODE, DESCR FROM ITEM WHERE ITEM_TYPE = ? ORDER BY ITEM_CODE"))
		{
			pstmt.setString(1, (String) reportArgMap.get("item_type"));
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					items.put(new JSONObject().put("item_code", rs.getString(1)).put("descr", rs.getString(2)).put("user", getUserInfo().getLoginCode()));
				}
			}
		}
		return items;
	}
}

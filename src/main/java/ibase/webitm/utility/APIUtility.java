package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The outside APIs of an enterprise: their address and key, rows of ENT_EXT_API_KEY.
 */
public class APIUtility
{
	/**
	 * The API_URL of the API for the user's enterprise, "" when it has none.
	 */
	public String getAPIUrl(UserInfoBean userInfo, String apiName) throws ITMException
	{
		String apiUrl = getAPIColumn(userInfo, apiName, "API_URL");
		return apiUrl == null ? "" : apiUrl;
	}

	/**
	 * The API_KEY of the API for the user's enterprise, as the first element; empty when it has
	 * none.
	 */
	public ArrayList<String> getAPIKey(UserInfoBean userInfo, String apiName) throws ITMException
	{
		ArrayList<String> apiKey = new ArrayList<String>();
		String key = getAPIColumn(userInfo, apiName, "API_KEY");
		if (key != null)
		{
			apiKey.add(key);
		}
		return apiKey;
	}

	private String getAPIColumn(UserInfoBean userInfo, String apiName, String column) throws ITMException
	{
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("SELECT " + column + " FROM ENT_EXT_API_KEY WHERE ENTERPRISE = ? AND API_NAME = ?"))
		{
			pstmt.setString(1, userInfo.getEnterprise());
			pstmt.setString(2, apiName);
			try (ResultSet rs = pstmt.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}
}

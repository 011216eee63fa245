package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

/**
 * The outside APIs of an enterprise (their address and key, rows of ENT_EXT_API_KEY) and the users
 * of sign-in tokens.
 */
public class APIUtility
{
	/**
	 * The API_URL of the API for the user's enterprise, "" when it has none.
	 */
	public String getAPIUrl(UserInfoBean userInfo, String apiName) throws ITMException
	{
		// A missing row and a NULL API_URL both give "".
		String apiUrl = getAPIColumn(userInfo, apiName, "API_URL");
		return apiUrl == null ? "" : apiUrl;
	}

	/**
	 * The API_KEY of the API for the user's enterprise, as the first element; empty when it has
	 * none.
	 */
	public ArrayList<String> getAPIKey(UserInfoBean userInfo, String apiName) throws ITMException
	{
		// The list is empty when there is no row or the key is NULL, so callers check its size
		// before get(0).
		ArrayList<String> apiKey = new ArrayList<String>();
		String key = getAPIColumn(userInfo, apiName, "API_KEY");
		if (key != null)
		{
			apiKey.add(key);
		}
		return apiKey;
	}

	/**
	 * The API_URL and API_LOGIN_PARAMETER of the API for the user's enterprise.
	 */
	public HashMap<String, String> getAPIDetail(UserInfoBean userInfo, String apiName) throws ITMException
	{
		HashMap<String, String> apiDetail = new HashMap<String, String>();
		// The values can be null. Each column is a separate read with its own connection, so this
		// method opens two connections.
		apiDetail.put("API_URL", getAPIColumn(userInfo, apiName, "API_URL"));
		apiDetail.put("API_LOGIN_PARAMETER", getAPIColumn(userInfo, apiName, "API_LOGIN_PARAMETER"));
		return apiDetail;
	}

	/**
	 * The user a token issued at sign-in carries: a JWT signed with HMAC-SHA256 and the JWT_SECRET
	 * setting, whose text claims are the user's values (LOGIN_CODE, TRANS_DB, ENTERPRISE, ...);
	 * null when the token is not valid or has expired.
	 */
	public UserInfoBean createUserInfoFromJWTToken(String token)
	{
		try
		{
			// verify throws on a bad signature, another algorithm, or a passed exp or nbf. Every
			// failure ends in the catch and gives null, so callers check only for null.
			DecodedJWT jwt = JWT.require(Algorithm.HMAC256(CommonConstants.getProperty("JWT_SECRET", ""))).build().verify(token);
			StringBuilder userInfoStr = new StringBuilder();
			for (Map.Entry<String, Claim> claim : jwt.getClaims().entrySet())
			{
				// Numeric claims such as exp and iat give null from asString and are left out.
				if (claim.getValue().asString() != null)
				{
					// Values are URL-encoded so that an "&" or "=" inside a value does not split
					// it. For example, "a&b" becomes "a%26b". Claim names are not encoded.
					userInfoStr.append(userInfoStr.length() > 0 ? "&" : "").append(claim.getKey()).append('=')
							.append(URLEncoder.encode(claim.getValue().asString(), StandardCharsets.UTF_8));
				}
			}
			return new UserInfoBean(userInfoStr.toString());
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, null, "APIUtility.createUserInfoFromJWTToken() " + e.getMessage());
			return null;
		}
	}

	/**
	 * Each call opens and closes its own connection on the user's transaction database. Only the
	 * first row is read.
	 */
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

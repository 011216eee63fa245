package ibase.webitm.utility;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseException;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

import com.auth0.jwt.JWT;

/**
 * Base of the services that outside applications call: the checks of the application, its IP
 * address and its token, and the user the token carries.
 */
public class E12ExtServiceUtility
{
	/**
	 * Set only by a successful validateToken. It is null before that, and a failed call leaves the
	 * user of an earlier success in place.
	 */
	private UserInfoBean userInfo;

	public String checkNull(String input)
	{
		return E12GenericUtility.checkNull(input);
	}

	public CommonDBAccessEJB getCommonDBAcessEJB()
	{
		return new CommonDBAccessEJB();
	}

	/**
	 * Whether the request comes from an address registered for the application (EXT_AUTH_APP_IP).
	 */
	public boolean isWhiteListIP(HttpServletRequest request, String appID) throws BaseException
	{
		try (Connection conn = new ConnDriver().getConnectDB("Driver");
				PreparedStatement pstmt = conn.prepareStatement("SELECT COUNT(*) FROM EXT_AUTH_APP_IP WHERE APP_ID = ? AND IP_ADDR = ?"))
		{
			pstmt.setString(1, appID);
			// getRemoteAddr is the address of the direct peer, so behind a proxy it is the proxy's
			// address that is matched.
			pstmt.setString(2, request.getRemoteAddr());
			try (ResultSet rs = pstmt.executeQuery())
			{
				// COUNT(*) yields one row; the next() guard only keeps an empty result from
				// throwing.
				return rs.next() && rs.getInt(1) > 0;
			}
		}
		catch (Exception e)
		{
			throw new BaseException(e);
		}
	}

	/**
	 * Whether the token is valid (signature and expiry, see APIUtility.createUserInfoFromJWTToken)
	 * and was issued to the application (its APP_ID claim); its user becomes getUserInfo().
	 */
	public boolean validateToken(HttpServletRequest request, String tokenID, boolean isWhiteListIP, String appID, String endpoint)
	{
		UserInfoBean tokenUser = new APIUtility().createUserInfoFromJWTToken(tokenID);
		// The order matters: the token is decoded for its APP_ID only after
		// createUserInfoFromJWTToken has accepted it. When that check is reached, a null appID
		// throws NullPointerException.
		if (!isWhiteListIP || tokenUser == null || !appID.equals(JWT.decode(tokenID).getClaim("APP_ID").asString()))
		{
			return false;
		}
		userInfo = tokenUser;
		return true;
	}

	public UserInfoBean getUserInfo()
	{
		return userInfo;
	}

	/**
	 * The error of an exception in the given format: "JSON" gives
	 * {"Errors":{"error":{"message":..,"trace":..,"type":"E"}}}, any other format the stack trace.
	 */
	public String getStackTrace(Exception e, String dataFormat)
	{
		String trace = E12GenericUtility.getStackTrace(e);
		// String.valueOf keeps the "message" key when the exception has no message; it then reads
		// "null".
		return "JSON".equalsIgnoreCase(dataFormat) ? new JSONObject().put("Errors", new JSONObject().put("error",
				new JSONObject().put("message", String.valueOf(e.getMessage())).put("trace", trace).put("type", "E"))).toString() : trace;
	}
}

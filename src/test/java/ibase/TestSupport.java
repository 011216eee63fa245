package ibase;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

/**
 * Rows for the tests, on the named connections of the test settings; the test objects of
 * test-objects.sql.
 */
public class TestSupport
{
	/**
	 * Runs once, on the first use of the class, and loads the test objects into APPVIS. If it
	 * fails, the class cannot be used for the rest of the run.
	 */
	static
	{
		try (Connection conn = new ConnDriver().getConnectDB("APPVIS"); Statement stmt = conn.createStatement())
		{
			stmt.execute("RUNSCRIPT FROM 'classpath:/test-objects.sql'");
			conn.commit();
		}
		catch (Exception e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public static UserInfoBean user()
	{
		// The user the services act for; its TRANS_DB and ENTERPRISE match the claims of token().
		return new UserInfoBean("LOGIN_CODE=TUSER&USER_ID=TUSER&TRANS_DB=APPVIS&SITE_CODE=S01&PROFILE_ID=P1&ENTERPRISE=E1");
	}

	/**
	 * A sign-in token of the test user, issued to the application.
	 */
	public static String token(String appId)
	{
		// Valid for ten minutes (600000 ms) and signed with the JWT_SECRET property, so it
		// verifies only where the same secret is set.
		return JWT.create().withClaim("LOGIN_CODE", "TUSER").withClaim("TRANS_DB", "APPVIS").withClaim("ENTERPRISE", "E1").withClaim("APP_ID", appId)
				.withExpiresAt(new Date(System.currentTimeMillis() + 600000)).sign(Algorithm.HMAC256(CommonConstants.getProperty("JWT_SECRET", "")));
	}

	/**
	 * Parameters bind in order from index 1; the change is committed before the count is returned.
	 */
	public static int update(String db, String sql, Object... params) throws Exception
	{
		try (Connection conn = new ConnDriver().getConnectDB(db); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setObject(i + 1, params[i]);
			}
			int count = pstmt.executeUpdate();
			conn.commit();
			return count;
		}
	}

	/**
	 * The first column of the first row, as text; null when there is no row.
	 */
	public static String value(String db, String sql, Object... params) throws Exception
	{
		try (Connection conn = new ConnDriver().getConnectDB(db); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = pstmt.executeQuery())
			{
				// Any further rows are ignored.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}

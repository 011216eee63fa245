package ibase.bis.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The assistant's business intents (BIS_INTENT with their BIS_INTENT_ARGS and BIS_INTENT_INVOC)
 * and entity types (BIS_ENTITY), on the user's transaction database.
 */
public class BusinessIntentEJB
{
	/**
	 * Needed by getIntents only. The entity look-ups take their user as an argument.
	 */
	private UserInfoBean userInfo;

	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * The intents of an application (all when application is null) as a JSON array: each intent's
	 * columns as text ("" for null), APPL_DESCR (the application's description), and the arrays
	 * INTENT_ARGS and INTENT_INVOCS of its rows.
	 */
	public String getIntents(String application) throws ITMException
	{
		// The application is bound twice: with null the first test is true and every intent is
		// returned.
		String sql = "SELECT I.*, A.DESCR APPL_DESCR FROM BIS_INTENT I LEFT JOIN APPLICATION A ON A.APPLICATION = I.APPLICATION"
				+ " WHERE ? IS NULL OR I.APPLICATION = ? ORDER BY I.BIS_INTENT_ID";
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB()))
		{
			JSONArray intents = getRows(conn, sql, application, application);
			// Two more queries per intent, all on the one connection opened above.
			for (int i = 0; i < intents.length(); i++)
			{
				JSONObject intent = intents.getJSONObject(i);
				// getString cannot fail on a null column, as getRows stores null as "".
				String intentId = intent.getString("BIS_INTENT_ID");
				intent.put("INTENT_ARGS", getRows(conn, "SELECT * FROM BIS_INTENT_ARGS WHERE BIS_INTENT_ID = ? ORDER BY LINE_NO", intentId));
				intent.put("INTENT_INVOCS", getRows(conn, "SELECT * FROM BIS_INTENT_INVOC WHERE BIS_INTENT_ID = ? ORDER BY LINE_NO", intentId));
			}
			return intents.toString();
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * "Y" when the values of an entity type are resolved through the vector look-up.
	 */
	public String isVectorLookupEnabled(String entityType, UserInfoBean userInfo) throws ITMException
	{
		return getEntityValue(entityType, "VECTOR_LOOKUP", userInfo);
	}

	/**
	 * How the vector look-up matches values of an entity type (its LOOKUP_METHOD).
	 */
	public String isLookupMethod(String entityType, UserInfoBean userInfo) throws ITMException
	{
		return getEntityValue(entityType, "LOOKUP_METHOD", userInfo);
	}

	private String getEntityValue(String entityType, String column, UserInfoBean userInfo) throws ITMException
	{
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB()))
		{
			// The column name goes into the SQL text, so only the fixed names of the two callers
			// come here. Case is ignored; with several matches the first row wins, with none the
			// answer is "".
			JSONArray entity = getRows(conn, "SELECT " + column + " FROM BIS_ENTITY WHERE UPPER(ENTITY_TYPE) = UPPER(?)", entityType);
			return entity.length() == 0 ? "" : entity.getJSONObject(0).getString(column);
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	private JSONArray getRows(Connection conn, String sql, String... params) throws Exception
	{
		JSONArray rows = new JSONArray();
		try (PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setString(i + 1, params[i]);
			}
			try (ResultSet rs = pstmt.executeQuery())
			{
				ResultSetMetaData rsmd = rs.getMetaData();
				while (rs.next())
				{
					JSONObject row = new JSONObject();
					for (int i = 1; i <= rsmd.getColumnCount(); i++)
					{
						// Labels are upper-cased so keys such as BIS_INTENT_ID and APPL_DESCR work
						// whatever case the database reports.
						row.put(rsmd.getColumnLabel(i).toUpperCase(), rs.getString(i) == null ? "" : rs.getString(i));
					}
					rows.put(row);
				}
			}
		}
		return rows;
	}
}

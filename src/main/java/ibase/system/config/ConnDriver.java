package ibase.system.config;

import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import oracle.jdbc.OracleConnection;

/**
 * Opens the named connections ("Driver", "DriverValidator", the user's transaction database). Each
 * name maps to the JDBC URL of the setting DB.<name>.URL, with DB.<name>.USER and DB.<name>.PASSWORD.
 * Connections come with auto-commit off, as the callers commit themselves. The first connection to
 * a name in this process runs the schema script of the DB_SCHEMA setting.
 */
public class ConnDriver
{
	/**
	 * Keyed by URL, not by name, so names sharing a URL run the script once. Static and shared,
	 * hence the lock.
	 */
	private static final Set<String> PREPARED_DBS = new HashSet<String>();

	public Connection getConnectDB(String dbName) throws ITMException
	{
		String url = CommonConstants.getProperty("DB." + dbName + ".URL", "");
		if (url.length() == 0)
		{
			throw new ITMException(new Exception("No connection is set for [" + dbName + "]"));
		}
		try
		{
			Connection conn = DriverManager.getConnection(url, CommonConstants.getProperty("DB." + dbName + ".USER", ""),
					CommonConstants.getProperty("DB." + dbName + ".PASSWORD", ""));
			conn.setAutoCommit(false);
			synchronized (PREPARED_DBS)
			{
				// add is true only on the first call for a URL. A URL stays marked even when its
				// script fails.
				if (PREPARED_DBS.add(url))
				{
					try (Statement stmt = conn.createStatement())
					{
						// H2's RUNSCRIPT, reading the script named by DB_SCHEMA from the class
						// path.
						stmt.execute("RUNSCRIPT FROM 'classpath:/" + CommonConstants.getProperty("DB_SCHEMA", "ibase-schema.sql") + "'");
					}
					// Auto-commit is off, so the schema changes need this commit.
					conn.commit();
				}
			}
			return conn;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The named connection as an Oracle connection: on H2 through the XMLTypeConnection stand-in.
	 */
	public OracleConnection getOracleConnection(String dbName) throws ITMException
	{
		return XMLTypeConnection.wrap(getConnectDB(dbName));
	}

	/**
	 * The database product of the connections, as in the DB_NAME setting.
	 */
	public String getDBName()
	{
		return CommonConstants.DB_NAME;
	}
}

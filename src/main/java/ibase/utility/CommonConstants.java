package ibase.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The server's settings, read once from ibase.properties on the class path; the file named by the
 * system property "ibase.settings", when given, is read over it. Settings named javax.xml.* are
 * set as system properties, unless already set.
 */
public class CommonConstants
{
	private static final Properties SETTINGS = new Properties();

	public static String JBOSSHOME;
	public static String APPLICATION_CONTEXT;
	public static String TOMCAT_HOME;
	public static String DB_NAME;
	public static String ENCODING;
	public static String MAX_BROW_ROW;
	public static int LOG_LEVEL;
	public static int CACHE_OPT;
	public static String JMS_USERNAME;
	public static String JMS_PASSWORD;
	public static String JMS_CONNECTION_FACTORY;
	public static String JMS_QUEUE;
	public static String JMS_QUEUE_WRKFLW;
	public static Map<String, Map<String, String>> PYTHON_SERVICES;
	public static Map<String, Map<String, String>> EXTRACTION_PYTHON_SERVICES;

	static
	{
		// A missing ibase.properties leaves in null and load fails, so class loading fails with
		// ExceptionInInitializerError.
		try (InputStream in = CommonConstants.class.getResourceAsStream("/ibase.properties"))
		{
			SETTINGS.load(in);
			String settingsFile = System.getProperty("ibase.settings");
			if (settingsFile != null && settingsFile.trim().length() > 0)
			{
				try (InputStream fileIn = new FileInputStream(settingsFile))
				{
					// Loaded into the same Properties: the file's keys replace the class-path
					// ones, and the others are kept.
					SETTINGS.load(fileIn);
				}
			}
		}
		catch (Exception e)
		{
			throw new ExceptionInInitializerError(e);
		}
		for (String key : SETTINGS.stringPropertyNames())
		{
			// Values already set as system properties win over the file.
			if (key.startsWith("javax.xml.") && System.getProperty(key) == null)
			{
				System.setProperty(key, getProperty(key, ""));
			}
		}
		// A missing setting gives "" and so the absolute path of the working directory.
		JBOSSHOME = getPath("JBOSSHOME");
		APPLICATION_CONTEXT = getPath("APPLICATION_CONTEXT");
		DB_NAME = getProperty("DB_NAME", "Oracle");
		ENCODING = getProperty("ENCODING", "UTF-8");
		MAX_BROW_ROW = getProperty("MAX_BROW_ROW", "");
		// Must be whole numbers. Any other text fails class loading.
		LOG_LEVEL = Integer.parseInt(getProperty("LOG_LEVEL", "0"));
		CACHE_OPT = Integer.parseInt(getProperty("CACHE_OPT", "0"));
		JMS_USERNAME = getProperty("JMS_USERNAME", "");
		JMS_PASSWORD = getProperty("JMS_PASSWORD", "");
		JMS_CONNECTION_FACTORY = getProperty("JMS_CONNECTION_FACTORY", "");
		JMS_QUEUE = getProperty("JMS_QUEUE", "");
		JMS_QUEUE_WRKFLW = getProperty("JMS_QUEUE_WRKFLW", "");
		PYTHON_SERVICES = getServices("PYTHON_SERVICES");
		EXTRACTION_PYTHON_SERVICES = getServices("EXTRACTION_PYTHON_SERVICES");
	}

	/**
	 * The value of a setting, or defaultValue when the setting is absent.
	 */
	public static String getProperty(String key, String defaultValue)
	{
		// Values come back trimmed. defaultValue must not be null, as it is trimmed too.
		return SETTINGS.getProperty(key, defaultValue).trim();
	}

	/**
	 * The settings whose names start with the prefix, without it.
	 */
	public static Properties getProperties(String prefix)
	{
		Properties properties = new Properties();
		for (String key : SETTINGS.stringPropertyNames())
		{
			if (key.startsWith(prefix))
			{
				properties.put(key.substring(prefix.length()), getProperty(key, ""));
			}
		}
		return properties;
	}

	/**
	 * The services of a group, from settings named <group>.<service>.<detail>, e.g.
	 * PYTHON_SERVICES.SQL_EXECUTION.HOST: service name to its details (PROTOCOL, HOST, PORT).
	 */
	private static Map<String, Map<String, String>> getServices(String group)
	{
		Map<String, Map<String, String>> services = new HashMap<String, Map<String, String>>();
		for (String key : SETTINGS.stringPropertyNames())
		{
			// A service or detail name containing a dot gives more than three parts and is
			// skipped.
			String[] parts = key.split("\\.");
			if (parts.length == 3 && parts[0].equals(group))
			{
				services.computeIfAbsent(parts[1], service -> new HashMap<String, String>()).put(parts[2], getProperty(key, ""));
			}
		}
		return services;
	}

	private static String getPath(String key)
	{
		return new File(getProperty(key, "")).getAbsolutePath();
	}

	/**
	 * Loads the web address of this server (TOMCAT_HOME).
	 */
	public static void setIBASEHOME()
	{
		// Not set at class load; TOMCAT_HOME stays null until this is called.
		TOMCAT_HOME = getProperty("TOMCAT_HOME", "");
	}
}

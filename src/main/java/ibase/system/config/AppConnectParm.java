package ibase.system.config;

import ibase.webitm.utility.ITMException;

import java.util.Properties;

/**
 * The properties of an InitialContext on the EJB container of this process.
 */
public class AppConnectParm
{
	public Properties getProperty() throws ITMException
	{
		Properties props = new Properties();
		// In-process factory: names resolve only in the JVM that runs the embedded container.
		props.put("java.naming.factory.initial", "org.apache.openejb.core.LocalInitialContextFactory");
		return props;
	}
}

package ibase.system.config;

import ibase.utility.CommonConstants;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.ITMException;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;

/**
 * Starts the server: the embedded JMS broker (Artemis, accepting on JMS_BROKER_URL), then the
 * embedded EJB container with this project's beans, their local names ibase/<Bean>/local, the
 * resources of the settings named container.* (the JMS connection factory and queues) and, when
 * EJB_REMOTABLE is true, remote access through ejbd on 127.0.0.1:EJBD_PORT. Runs until stopped.
 * First it deploys the metadata of the system objects, shipped in /metadata on the class path,
 * to the metadata folder (DWFactory.getMetaDataDir()).
 */
public class IBaseServer
{
	/**
	 * Each file must exist under /metadata on the class path. A missing one gives a null stream,
	 * and start fails.
	 */
	private static final String[] SYSTEM_METADATA = { "Taxtran.xml", "user_audit_trail11.xml" };

	private static EJBContainer container;

	/**
	 * Boots the container once and returns a context on it, where ibase/<Bean>/local names resolve.
	 */
	public static synchronized Context start() throws NamingException, ITMException
	{
		// The method is synchronized, so concurrent callers boot one container. Later calls only
		// build a new context.
		if (container == null)
		{
			try
			{
				Path metaDataDir = Files.createDirectories(Paths.get(DWFactory.getMetaDataDir()));
				for (String fileName : SYSTEM_METADATA)
				{
					try (InputStream in = IBaseServer.class.getResourceAsStream("/metadata/" + fileName))
					{
						// Replaced on every boot, so edits made to these files in the metadata
						// folder are lost.
						Files.copy(in, metaDataDir.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				// Started before the container, whose JMS resources connect to this broker.
				// Persistence is off, so queued messages are lost on stop.
				new EmbeddedActiveMQ().setConfiguration(new ConfigurationImpl().setPersistenceEnabled(false).setSecurityEnabled(false)
						.addAcceptorConfiguration("in-vm", CommonConstants.getProperty("JMS_BROKER_URL", "vm://0"))).start();
			}
			catch (Exception e)
			{
				throw new ITMException(e);
			}
			Properties props = CommonConstants.getProperties("container.");
			// Produces names such as ibase/<Bean>/local, which lookups depend on.
			props.put("openejb.jndiname.format", "ibase/{ejbName}/{interfaceType.annotationNameLC}");
			props.put("openejb.embedded.remotable", CommonConstants.getProperty("EJB_REMOTABLE", "true"));
			// Remote calls are accepted only from this host.
			props.put("ejbd.bind", "127.0.0.1");
			props.put("ejbd.port", CommonConstants.getProperty("EJBD_PORT", "4201"));
			container = EJBContainer.createEJBContainer(props);
		}
		return new InitialContext(new AppConnectParm().getProperty());
	}

	public static void main(String[] args) throws Exception
	{
		start();
		System.out.println("IBase server ready: ejbd on 127.0.0.1:" + CommonConstants.getProperty("EJBD_PORT", "4201"));
		// A thread joining itself never returns, which keeps the server running.
		Thread.currentThread().join();
	}
}

package ibase.bean;

import java.io.Serializable;

/**
 * An outside application registered for an endpoint of the REST services (EXT_AUTH_APP_API).
 */
public class ExtAuthAppAPIBean implements Serializable
{
	/**
	 * Fixed, so serialized objects stay readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private final String appId;
	private final String endpoint;
	private final String descr;

	public ExtAuthAppAPIBean(String appId, String endpoint, String descr)
	{
		this.appId = appId;
		this.endpoint = endpoint;
		this.descr = descr;
	}

	/**
	 * Text for logs, e.g. "A1 [Reports] on /report".
	 */
	@Override
	public String toString()
	{
		return appId + " [" + descr + "] on " + endpoint;
	}
}

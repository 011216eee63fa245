package ibase.webitm.ejb;

import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Singleton;

/**
 * The server's cache of form metadata, kept in memory for the life of the server.
 */
@Singleton
public class InfinispanEJB implements InfinispanLocal
{
	/**
	 * ConcurrentHashMap because the single instance serves concurrent calls. Nothing is evicted, a
	 * put replaces the old entry, and a null key or value throws NullPointerException.
	 */
	private final ConcurrentHashMap<String, String> formDataCache = new ConcurrentHashMap<String, String>();

	@Override
	public boolean contains(String key)
	{
		return formDataCache.containsKey(key);
	}

	@Override
	public String getFormData(String key)
	{
		return formDataCache.get(key);
	}

	@Override
	public void putFormData(String key, String formData)
	{
		formDataCache.put(key, formData);
	}
}

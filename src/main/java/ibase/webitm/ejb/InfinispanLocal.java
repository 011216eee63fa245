/*
 * Local view of a keyed form-data cache: check, read and store.
 */
package ibase.webitm.ejb;

import javax.ejb.Local;

@Local
public interface InfinispanLocal
{
	public boolean contains(String key);

	public String getFormData(String key);

	public void putFormData(String key, String formData);
}

package ibase.bis.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * The assistant's dictionary of aliases (BIS_DICTIONARY): a word of a domain, in a context, stands
 * for a name of the system; a row with an empty domain holds for every domain.
 */
public class BISDictionary
{
	/**
	 * The dictionary as {context: {domain: {WORD: alias}}}, words in upper case.
	 */
	public JSONObject getProductIdentificationAlias(UserInfoBean userInfo) throws ITMException
	{
		JSONObject dictionary = new JSONObject();
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("SELECT CONTEXT, DOMAIN, KEY_WORD, ALIAS FROM BIS_DICTIONARY");
				ResultSet rs = pstmt.executeQuery())
		{
			while (rs.next())
			{
				JSONObject contextWords = dictionary.optJSONObject(rs.getString(1));
				if (contextWords == null)
				{
					dictionary.put(rs.getString(1), contextWords = new JSONObject());
				}
				// A null domain is stored under "", the every-domain key that getValueForAlias
				// falls back to.
				String domain = rs.getString(2) == null ? "" : rs.getString(2).toUpperCase();
				JSONObject domainWords = contextWords.optJSONObject(domain);
				if (domainWords == null)
				{
					contextWords.put(domain, domainWords = new JSONObject());
				}
				// Words are upper-cased, so look-up ignores case. A later row with the same
				// context, domain and word replaces the earlier alias.
				domainWords.put(rs.getString(3).toUpperCase(), rs.getString(4));
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		return dictionary;
	}

	/**
	 * The alias of a word in the domain (or in every domain), or the word itself when it has none.
	 */
	public String getValueForAlias(JSONObject dictionary, String key, String domain, String context)
	{
		JSONObject contextWords = dictionary.optJSONObject(context);
		if (contextWords != null)
		{
			// The given domain is tried first, then the every-domain entry. With a null domain
			// both tries use "".
			for (String domainKey : new String[] { domain == null ? "" : domain.toUpperCase(), "" })
			{
				JSONObject domainWords = contextWords.optJSONObject(domainKey);
				if (domainWords != null && domainWords.has(key.toUpperCase()))
				{
					return domainWords.getString(key.toUpperCase());
				}
			}
		}
		// No context, or no match, gives the key back unchanged, not upper-cased.
		return key;
	}
}

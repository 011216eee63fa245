/*
 * Parses KEY=value pairs joined by '&' into an ordered map and writes them back the same way in
 * toString(). The named getters read that map and give "" for a missing key. Only the parsing
 * constructor fills the map.
 */
package ibase.utility;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user: login code, transaction database, site, profile and the like. toString()
 * gives the text form ("LOGIN_CODE=U1&TRANS_DB=APPVIS&..." with URL-encoded values) that
 * new UserInfoBean(String) reads back.
 */
public class UserInfoBean implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Insertion order keeps toString() in parse order; a repeated key keeps its first place but
	 * takes its last value.
	 */
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public UserInfoBean()
	{
	}

	public UserInfoBean(String userInfoStr)
	{
		// Null leaves the map empty, so every getter except getCharEnc returns "".
		if (userInfoStr == null)
		{
			return;
		}
		for (String pair : userInfoStr.split("&"))
		{
			int pos = pair.indexOf('=');
			// A pair with no '=' or with an empty key is skipped, so "A=1&=x&B" keeps only A. The
			// first '=' splits the pair, so "A=b=c" gives A the value "b=c".
			if (pos > 0)
			{
				values.put(pair.substring(0, pos), URLDecoder.decode(pair.substring(pos + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private String get(String key)
	{
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public String getLoginCode() { return get("LOGIN_CODE"); }
	public String getLoginUserId() { return get("USER_ID"); }
	public String getTransDB() { return get("TRANS_DB"); }
	public String getSiteCode() { return get("SITE_CODE"); }
	public String getProfileId() { return get("PROFILE_ID"); }
	public String getProfileIdRes() { return get("PROFILE_ID_RES"); }
	public String getEnterprise() { return get("ENTERPRISE"); }
	public String getSesstionId() { return get("SESSION_ID"); }
	public String getUserLevel() { return get("USER_LEVEL"); }

	public String getCharEnc()
	{
		String charEnc = get("CHAR_ENC");
		// An empty or absent CHAR_ENC falls back to CommonConstants.ENCODING.
		return charEnc.length() == 0 ? CommonConstants.ENCODING : charEnc;
	}

	@Override
	public String toString()
	{
		StringBuilder userInfoStr = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			if (userInfoStr.length() > 0)
			{
				userInfoStr.append('&');
			}
			userInfoStr.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return userInfoStr.toString();
	}
}

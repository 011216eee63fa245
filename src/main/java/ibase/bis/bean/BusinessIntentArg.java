package ibase.bis.bean;

import org.json.JSONObject;

/**
 * One argument of a business intent, from its BIS_INTENT_ARGS record.
 */
public class BusinessIntentArg
{
	private final String argName;
	private final String argSource;
	private final String entityId;

	public BusinessIntentArg(JSONObject argJson)
	{
		// A missing ARG_NAME gives null, while a missing ARG_SOURCE or ENTITY_ID gives "". Only
		// the name needs a null check.
		argName = argJson.optString("ARG_NAME", null);
		argSource = argJson.optString("ARG_SOURCE", "");
		entityId = argJson.optString("ENTITY_ID", "");
	}

	public String getArgName()
	{
		return argName;
	}

	/**
	 * Where the value comes from: "I" for the input (the question).
	 */
	public String getArgSource()
	{
		return argSource;
	}

	public String getEntityId()
	{
		return entityId;
	}
}

package ibase.bis.bean;

import org.json.JSONObject;

/**
 * One invocation of a business intent, its BIS_INTENT_INVOC record.
 */
public class BusinessIntentInvoc
{
	private final JSONObject invocJson;

	public BusinessIntentInvoc(JSONObject invocJson)
	{
		// Holds the given object itself, so later changes to it show here.
		this.invocJson = invocJson;
	}
}

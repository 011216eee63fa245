/*
 * Holds the configuration of one business intent as plain string properties plus two lists of
 * child objects, and can fill itself from a JSON object whose upper-case keys map onto the fields.
 * The JSON constructor passes each scalar key that is present through
 * E12GenericUtility.checkJsonObjectNull into its setter. It then builds one BusinessIntentInvoc
 * per element of INTENT_INVOCS and one BusinessIntentArg per element of INTENT_ARGS, keeping array
 * order. The no-argument constructor leaves every field null for callers that fill the object
 * through the setters.
 */
package ibase.bis.bean;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessIntent  {
	
	private String intentId;
	private String descr;
	private String detailDescr;
	private String intentType;
	private String fullFillMethod;
	private String fullFillMethodDet;
	private String application;
	private String eventType;
	private String securityModel;
	private String objName;
	private String actionId;
	private String linkId;
	/**
	 * Filled from the RESULT_FORMAT key, not from a key named after the field.
	 */
	private String resultType;
	private String resultTemplate;
	/**
	 * Filled from the NO_DATA_MSG key.
	 */
	private String noDataMsgNo;
	private String convContext;
	private String resConvContextOpt;
	private String resConvContextValue;
	/**
	 * Filled from the INT_STAT key.
	 */
	private String intentStatus;
	/**
	 * Two accessor pairs read and write this one field: getPreviewVal/setPreviewVal and
	 * getPrev/setPrev. The JSON constructor fills it from the PREV key through setPreviewVal.
	 */
	private String prev;
	private String prevResp;
	private String positiveRespPhrase;
	/**
	 * Filled from the NEG_RESP_PHRASE key.
	 */
	private String negativeRespPhrase;
	private String processResp;
	private String invocMode;

	/**
	 * Stays null unless the setter is called or a non-null INTENT_ARGS array is parsed; a JSON
	 * null under that key leaves it null rather than empty. The same rule holds for intentInvoc
	 * and INTENT_INVOCS.
	 */
	private ArrayList<BusinessIntentArg> intentArgs;
	private ArrayList<BusinessIntentInvoc> intentInvoc;

	public BusinessIntent() {}

	public BusinessIntent(JSONObject intentJson) throws JSONException {
		// A null argument is accepted and gives an object with every field null, the same as the
		// no-argument constructor.
		if (intentJson != null) {
			// Logs the whole incoming JSON at level "3" before any field is read.
			BaseLogger.log("3", null, null, "intentJson : [" + intentJson  +  "]");
			
			// Each scalar key is optional, so an absent key just leaves its field null and partial
			// JSON is accepted. Each key maps to its own field, so the order of these checks does
			// not change the result.
			if (intentJson.has("BIS_INTENT_ID")) {
				setIntentId(E12GenericUtility.checkJsonObjectNull(intentJson.getString("BIS_INTENT_ID")));
			}
			
			if (intentJson.has("INTENT_TYPE")) {
				setIntentType(E12GenericUtility.checkJsonObjectNull(intentJson.getString("INTENT_TYPE")));
			}
			
			if (intentJson.has("RESULT_FORMAT")) {
				setResultType(E12GenericUtility.checkJsonObjectNull(intentJson.getString("RESULT_FORMAT")));
			}
			
			if (intentJson.has("EVENT_TYPE")) {
				setEventType(E12GenericUtility.checkJsonObjectNull((intentJson.getString("EVENT_TYPE"))));
			}
			
			if (intentJson.has("APPLICATION")) {
				setApplication(E12GenericUtility.checkJsonObjectNull((intentJson.getString("APPLICATION"))));
			}
			
			if (intentJson.has("ACTION_ID")) {
				setActionId(E12GenericUtility.checkJsonObjectNull((intentJson.getString("ACTION_ID"))));
			}
			
			if (intentJson.has("OBJ_NAME")) {
				setObjName(E12GenericUtility.checkJsonObjectNull((intentJson.getString("OBJ_NAME"))));
			}

			if (intentJson.has("DET_DESCR")) {
				setDetailDescr(E12GenericUtility.checkJsonObjectNull((intentJson.getString("DET_DESCR"))));
			}
			
			if (intentJson.has("FULLFILL_MTH")) {
				setFullFillMethod(E12GenericUtility.checkJsonObjectNull((intentJson.getString("FULLFILL_MTH"))));
			}
			
			if (intentJson.has("NO_DATA_MSG")) {
				setNoDataMsgNo(E12GenericUtility.checkJsonObjectNull((intentJson.getString("NO_DATA_MSG"))));
			}

			if (intentJson.has("SECURITY_MODEL")) {
				setSecurityModel(E12GenericUtility.checkJsonObjectNull((intentJson.getString("SECURITY_MODEL"))));
			}
			
			if (intentJson.has("RESULT_TEMPLATE")) {
				setResultTemplate(E12GenericUtility.checkJsonObjectNull((intentJson.getString("RESULT_TEMPLATE"))));
			}
			
			
			if (intentJson.has("FULLFILL_MTH_DET")) {
				setFullFillMethodDet(E12GenericUtility.checkJsonObjectNull((intentJson.getString("FULLFILL_MTH_DET"))));
			}
			
			if (intentJson.has("LINK_ID")) {
				setLinkId(E12GenericUtility.checkJsonObjectNull((intentJson.getString("LINK_ID"))));
			}
			
			if (intentJson.has("DESCR")) {
				setDescr(E12GenericUtility.checkJsonObjectNull((intentJson.getString("DESCR"))));
			}

			if (intentJson.has("CONV_CTX")) {
				setConvContext(E12GenericUtility.checkJsonObjectNull((intentJson.getString("CONV_CTX"))));
			}
			
			if (intentJson.has("RES_CONV_CTX_OPT")) {
				setResConvContextOpt(E12GenericUtility.checkJsonObjectNull((intentJson.getString("RES_CONV_CTX_OPT"))));
			}
			
			if (intentJson.has("RES_CONV_CTX_VALUE")) {
				setResConvContextValue(E12GenericUtility.checkJsonObjectNull((intentJson.getString("RES_CONV_CTX_VALUE"))));
			}
			
			if (intentJson.has("INT_STAT")) {
				setIntentStatus(E12GenericUtility.checkJsonObjectNull((intentJson.getString("INT_STAT"))));
			}
			
			if (intentJson.has("PREV")) {
				setPreviewVal(E12GenericUtility.checkJsonObjectNull((intentJson.getString("PREV"))));
			}
			
			if (intentJson.has("PREV_RESP")) {
				setPrevResp(E12GenericUtility.checkJsonObjectNull((intentJson.getString("PREV_RESP"))));
			}
			
			if (intentJson.has("POSITIVE_RESP_PHRASE")) {
				setPositiveRespPhrase(E12GenericUtility.checkJsonObjectNull((intentJson.getString("POSITIVE_RESP_PHRASE"))));
			}
			
			if (intentJson.has("NEG_RESP_PHRASE")) {
				setNegativeRespPhrase(E12GenericUtility.checkJsonObjectNull((intentJson.getString("NEG_RESP_PHRASE"))));
			}
			
			if (intentJson.has("PROCESS_RESP")) {
				setProcessResp(E12GenericUtility.checkJsonObjectNull((intentJson.getString("PROCESS_RESP"))));
			}
			
			if (intentJson.has("INVOC_MODE")) {
				setInvocMode(E12GenericUtility.checkJsonObjectNull((intentJson.getString("INVOC_MODE"))));
			}
			
			// Unlike the scalar keys there is no has() check here, so JSONObject.get throws
			// JSONException when INTENT_INVOCS is absent. The key must be present and hold either
			// JSON null, which leaves the list null, or an array; any other value type fails the
			// cast with ClassCastException.
			JSONArray invocJsonArr = JSONObject.NULL.equals(intentJson.get("INTENT_INVOCS")) ? null : (JSONArray) intentJson.get("INTENT_INVOCS");
			ArrayList<BusinessIntentInvoc> intentInvocList;
			
			if (invocJsonArr != null) {
				intentInvocList = new ArrayList<BusinessIntentInvoc>();
				BusinessIntentInvoc intentInvoc;
				int invocItr = 0;
				JSONObject invocJson;
				// Every element must be a JSON object, because getJSONObject throws JSONException
				// otherwise and aborts the whole constructor. An empty array yields an empty list,
				// not null.
				while (invocItr < invocJsonArr.length()) {
					invocJson = invocJsonArr.getJSONObject(invocItr);
					intentInvoc = new BusinessIntentInvoc(invocJson);
					intentInvocList.add(intentInvoc);
					invocItr++;
				}
				setIntentInvoc(intentInvocList);
			}

			// INTENT_ARGS follows the same rule as INTENT_INVOCS: it must be present and hold null
			// or an array. Because it is parsed second, a missing INTENT_ARGS throws after the
			// invocation list has already been set.
			JSONArray argJsonArr = JSONObject.NULL.equals(intentJson.get("INTENT_ARGS")) ? null : (JSONArray) intentJson.get("INTENT_ARGS");
			ArrayList<BusinessIntentArg> intentArgList;
			if (argJsonArr != null) {
				 intentArgList = new ArrayList<BusinessIntentArg>();
			
				int argItr = 0;
				JSONObject argJson;
				BusinessIntentArg intentArg;
				while (argItr < argJsonArr.length()) {
					argJson = argJsonArr.getJSONObject(argItr);
					intentArg = new BusinessIntentArg(argJson);
					intentArgList.add(intentArg);
					argItr++;
				}
				setIntentArgs(intentArgList);
			}
		}
	}
	
	public String getIntentId() {
		return intentId;
	}
	public void setIntentId(String intentId) {
		this.intentId = intentId;
	}
	
	public String getIntentType() {
		return intentType;
	}
	public void setIntentType(String intentType) {
		this.intentType = intentType;
	}
	
	public String getFullFillMethod() {
		return fullFillMethod;
	}


	public String getConvContext() {
		return convContext;
	}

	public void setConvContext(String convContext) {
		this.convContext = convContext;
	}

	public String getResConvContextOpt() {
		return resConvContextOpt;
	}

	public void setResConvContextOpt(String resConvContextOpt) {
		this.resConvContextOpt = resConvContextOpt;
	}

	public String getResConvContextValue() {
		return resConvContextValue;
	}

	public void setResConvContextValue(String resConvContextValue) {
		this.resConvContextValue = resConvContextValue;
	}

	public String getIntentStatus() {
		return intentStatus;
	}

	public void setIntentStatus(String intStatus) {
		this.intentStatus = intStatus;
	}

	/**
	 * Returns the same field as getPrev.
	 */
	public String getPreviewVal() {
		return prev;
	}

	public void setPreviewVal(String prev) {
		this.prev = prev;
	}

	public String getPrevResp() {
		return prevResp;
	}

	public void setPrevResp(String prevResp) {
		this.prevResp = prevResp;
	}

	public String getPositiveRespPhrase() {
		return positiveRespPhrase;
	}

	public void setPositiveRespPhrase(String positiveRespPhrase) {
		this.positiveRespPhrase = positiveRespPhrase;
	}

	public String getNegativeRespPhrase() {
		return negativeRespPhrase;
	}

	public void setNegativeRespPhrase(String negativeRespPhrase) {
		this.negativeRespPhrase = negativeRespPhrase;
	}

	public String getProcessResp() {
		return processResp;
	}

	public void setProcessResp(String processResp) {
		this.processResp = processResp;
	}

	public void setFullFillMethod(String fullFillMethod) {
		this.fullFillMethod = fullFillMethod;
	}
	
	public String getFullFillMethodDet() {
		return fullFillMethodDet;
	}
	public void setFullFillMethodDet(String fullFillMethodDet) {
		this.fullFillMethodDet = fullFillMethodDet;
	}
	
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
	public String getSecurityModel() {
		return securityModel;
	}
	public void setSecurityModel(String securityModel) {
		this.securityModel = securityModel;
	}
	
	public String getObjName() {
		return objName;
	}
	public void setObjName(String objName) {
		this.objName = objName;
	}
	
	public String getActionId() {
		return actionId;
	}
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
	
	public String getLinkId() {
		return linkId;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	
	public String getResultTemplate() {
		return resultTemplate;
	}
	public void setResultTemplate(String resultTemplate) {
		this.resultTemplate = resultTemplate;
	}
	
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	
	public String getDetailDescr() {
		return detailDescr;
	}
	public void setDetailDescr(String detailDescr) {
		this.detailDescr = detailDescr;
	}
	
	public String getNoDataMsgNo() {
		return noDataMsgNo;
	}
	public void setNoDataMsgNo(String noDataMsgNo) {
		this.noDataMsgNo = noDataMsgNo;
	}
	
	public String getResultType() {
		return resultType;
	}
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}
	
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object;
	 * getIntentInvoc behaves the same way.
	 */
	public ArrayList<BusinessIntentArg> getIntentArgs() {
		return intentArgs;
	}
	public void setIntentArgs(ArrayList<BusinessIntentArg> intentArgs) {
		this.intentArgs = intentArgs;
	}
	
	public ArrayList<BusinessIntentInvoc> getIntentInvoc() {
		return intentInvoc;
	}
	public void setIntentInvoc(ArrayList<BusinessIntentInvoc> intentInvoc) {
		this.intentInvoc = intentInvoc;
	}

	public String getInvocMode() {
		return invocMode;
	}

	public void setInvocMode(String invocMode) {
		this.invocMode = invocMode;
	}

	public String getPrev() {
		return prev;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}
}

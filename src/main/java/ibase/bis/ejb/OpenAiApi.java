/*
 * Turns a user's question into a JSON answer that names an intent and its entities. processIntent
 * splits the tilde-delimited input. invokeIntent then posts the question, the intent catalogue
 * text built by createIntentList and the configured model settings to the intent service. The
 * returned intent is matched against the catalogue from BusinessIntentEJB.getIntents, then against
 * the alias dictionary, and as a last resort a vector lookup is made on a question rewritten with
 * entity aliases. Entities are then renamed through aliases and may also be resolved by vector
 * lookup. A request-limit check runs before the intent call and before each vector lookup, and any
 * limit error JSON is returned at once.
 */
package ibase.bis.ejb;

import ibase.bis.bean.BusinessIntentArg;
import ibase.bis.utility.BISDictionary;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.APIUtility;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenAiApi extends BISIntentNEntityRecognitionProcess {
	/**
	 * Written as NLP_AGENT into the nlp_details object of every assembled response.
	 */
	private final String NLP_AGENT = "OpenAI";
	JSONObject nlpDetailJson = null;

	/**
	 * Returns the assembled response as a JSON string. It may instead return the limit error JSON,
	 * or the intent service reply unchanged when that reply is empty or contains "Errors".
	 * Exceptions raised inside the try are logged, and the message of an ITMException wrapping
	 * them is returned in place of a response, so callers must tell an error text from a JSON
	 * answer.
	 */
	@Override
	public String processIntent(String inputString) throws ITMException {
		BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() inputString : ["+ inputString +"]");
		String responseStr = "";
		
		BISDictionary bi = new BISDictionary();
		BusinessIntentEJB businessIntentEJB = new BusinessIntentEJB();
		
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		APIUtility apiUtility = new APIUtility();
		
		JSONObject response = new JSONObject();
		try {
			String errorString = "", errorJson = "";

			// isRequestLimitExceeded returns XML. checkNull turns a null result into an empty
			// string, and the XML is converted to JSON. A non-empty JSON means the enterprise is
			// over its limit. The same three steps are repeated before every vector lookup below.
			errorString = E12GenericUtility.checkNull(e12GenericUtility.isRequestLimitExceeded(this.getUserInfo().getEnterprise(), "xml", this.getUserInfo()));
			
			BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isRequestLimitExceeded errorString : ["+ errorString +"]");
			
			errorJson = e12GenericUtility.xmlToJSONString(errorString);
			
			BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isRequestLimitExceeded errorJson : ["+ errorJson +"]");
			
			if (!"".equalsIgnoreCase(errorJson)) {
				return errorJson;
			}
			
			// Fetched once and reused by every getValueForAlias call below, for intents, entity
			// types and date-range keys alike.
			JSONObject bisDictResp = bi.getProductIdentificationAlias(this.getUserInfo());
			
			// The limit -1 keeps trailing empty fields. For example "show sales~u1~abc" gives
			// question "show sales", userId "u1" and uuid "abc", and "show sales~~" gives three
			// fields with empty userId and uuid. Input with no tilde leaves userId and uuid as
			// empty strings.
			String[] inputStringSplit = inputString.split("~", -1);
			
			String tempInputStr = "";
			String userId = "";
			String uuid = "";
			
			if (inputStringSplit.length == 1) {
				tempInputStr = inputStringSplit[0];
			} else {
				tempInputStr = inputStringSplit[0];
				userId = inputStringSplit[1];
				uuid = inputStringSplit[2];
			}
			
			// These two timestamps bracket only the intent call. They are reported later as
			// NLP_REQ_TIME and NLP_RESP_TIME, in milliseconds since the epoch.
			long startTime = System.currentTimeMillis();
			String invokeRes = invokeIntent(this.getUserInfo(), tempInputStr, userId, uuid);
			long respTime = System.currentTimeMillis();
			
			String intentAliasVal = "";
			
			// A reply that is empty, or that contains the text "Errors" anywhere, is not parsed
			// and goes back to the caller as is.
			if (!"".equals(E12GenericUtility.checkNull(invokeRes))) {
				if (invokeRes.indexOf("Errors") == -1) {
					JSONObject invokeResObj = new JSONObject(invokeRes);
					BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() invokeResObj : ["+ invokeResObj +"]");
					
					// The reply must carry string fields "intent" and "domain". getString throws a
					// JSONException otherwise, which the outer catch turns into the returned error
					// message.
					String intentVal = invokeResObj.getString("intent");
					String domainVal = invokeResObj.getString("domain");
					// An alias equal to the intent value itself is the condition that later sends
					// the question to a vector lookup.
					intentAliasVal = bi.getValueForAlias(bisDictResp, intentVal, domainVal, "vision_assistant");
					BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() domainVal      : ["+ domainVal +"]");
					BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() intentVal      : ["+ intentVal +"]");
					BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() intentAliasVal : ["+ intentAliasVal +"]");
					
					JSONArray intentArr = new JSONArray();
					JSONObject intentJson = new JSONObject();
					String intentDescription = "";
					
					boolean isIntentMatch = false;
					
					businessIntentEJB.setUserInfo(this.getUserInfo());
					// Parsed with the private checkNull, so a reply of "null" or "undefined"
					// counts as empty, leaves intentJsonArr null and rules out a catalogue match.
					String result = businessIntentEJB.getIntents(null);
			        JSONArray intentJsonArr = null;
			        result = checkNull(result);
			        if (result.length() > 0) {
						intentJsonArr = new JSONArray(result);
			        }

					// Checking if the returned intent is a part of the standard intent
					if (intentJsonArr != null && intentJsonArr.length() > 0) {
						// The match on BIS_INTENT_ID ignores case, and the first match wins. The
						// catalogue spelling is used as the name, together with a fixed id and
						// confidence 0.
						for (int i=0; i < intentJsonArr.length(); i++) {
							JSONObject intentJsonObject = intentJsonArr.getJSONObject(i);
							String bisIntentId = intentJsonObject.getString("BIS_INTENT_ID");
							if (bisIntentId.equalsIgnoreCase(intentVal)) {
								isIntentMatch = true;

								intentJson.put("confidence", 0);
								intentJson.put("id", "403744964305781");
								intentJson.put("name", bisIntentId);

								intentArr.put(intentJson);
								break;
							}
						}
					}
					BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isIntentMatch : ["+ isIntentMatch +"]");
					
					// Three outcomes are possible. A catalogue match already added its entry
					// above. With no match and an alias that differs from the intent, the alias
					// becomes the name. With no match and no distinct alias, the vector lookup
					// below decides the intent.
					if (isIntentMatch == false) {
						if (intentAliasVal.equals(intentVal)) {
							errorString = E12GenericUtility.checkNull(e12GenericUtility.isRequestLimitExceeded(this.getUserInfo().getEnterprise(), "xml", this.getUserInfo()));
							
							BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isRequestLimitExceeded errorString : ["+ errorString +"]");
							
							errorJson = e12GenericUtility.xmlToJSONString(errorString);
							
							BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isRequestLimitExceeded errorJson : ["+ errorJson +"]");
							
							if (!"".equalsIgnoreCase(errorJson)) {
								return errorJson;
							}
							
							String intQueryString = "";
							String intPineConeVectorURL = "";
							// Getting the HostName and Port Details from CommonConstants.java
							Map<String, Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;

							String serverUrl = "";
							// If the service map is null, the URL stays empty and the request is
							// still made with it.
							if (pythonServicesMap != null) {
								Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("DATA_EXTRACTOR");
								String protocol = proteusSenseServiceDetails.get("PROTOCOL");
								String host = proteusSenseServiceDetails.get("HOST");
								String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
								String path = apiUtility.getAPIUrl(this.getUserInfo(), "VectorLookup");
								
								// server_url is filled only when the VectorLookup path contains
								// "WeaviateVector". Otherwise an empty string is sent.
								if (path.contains("WeaviateVector")) {
									serverUrl = apiUtility.getAPIUrl(this.getUserInfo(), "WeaviateVector"); 
								}
								
								intPineConeVectorURL = String.format("%s://%s%s/%s", protocol, host, port, path);
							}
							// Only the first element of each key list is used, in the config
							// payload below.
							ArrayList<String> openaiParams = apiUtility.getAPIKey(this.getUserInfo(), "OpenAI");
							ArrayList<String> pineConeAPIParams = apiUtility.getAPIKey(this.getUserInfo(), "PineCone");
							
							// start Intent calling vectorLookup code
							JSONObject currentIntentJson = new JSONObject();
							String entitiesVal = "";
							JSONObject entitiesJsonObject = new JSONObject();
							// Rewrites the question before the vector lookup. Each entity value
							// found in it is replaced by ":" plus the alias of its upper-cased
							// type. For example, with entity {type:"item", value:"ABC"}, and if
							// the alias of ITEM were item_code, the question "sales of ABC"
							// becomes "sales of :item_code".
							JSONArray entitiesJsonArr = invokeResObj.getJSONArray("entities");
							for (int i = 0; i < entitiesJsonArr.length(); i++) {
								entitiesJsonObject = entitiesJsonArr.getJSONObject(i);
								if (entitiesJsonObject.has("type")) {
									String entitiesTypeVal = entitiesJsonObject.optString("type");
									if (entitiesJsonObject.has("value")) {
										entitiesVal = entitiesJsonObject.optString("value");
										// Replacing the entity value in the question with its alias
										String entitiesAlias = "";
										if (entitiesVal.length() > 0 && tempInputStr.contains(entitiesVal)) {	
											entitiesAlias = bi.getValueForAlias(bisDictResp, entitiesTypeVal.toUpperCase(), domainVal, "vision_assistant");
											entitiesAlias = ":" + entitiesAlias;
											tempInputStr = tempInputStr.replace(entitiesVal, entitiesAlias);
										}
									}
									// Processing for date range
									if (entitiesTypeVal.equalsIgnoreCase("date_range")) {
										JSONObject dateRangeJson = new JSONObject();
										if (entitiesJsonObject.has("value")) {
											// getJSONObject throws if value is not an object.
											// Without a value, the iterator runs over an empty
											// object and nothing is replaced.
											dateRangeJson = entitiesJsonObject.getJSONObject("value");
										}
										Iterator iterator = dateRangeJson.keys();
										while (iterator.hasNext()) {
											String key = null;
	                                        String dateRangeVal = "";
	                                        key=(String)iterator.next();
	                                        dateRangeVal = dateRangeJson.getString(key);
	                                        
	                                        key = bi.getValueForAlias(bisDictResp, key, domainVal, "vision_assistant");
	                                        key = ":" + key;
	                                        
	                                        tempInputStr = tempInputStr.replace(dateRangeVal, key);
										}
									}
								}
								// Keys other than type and value
								Iterator<String> iterator = entitiesJsonObject.keys();
								while (iterator.hasNext()) {
	                                String key =  iterator.next();
	                                if(!key.equalsIgnoreCase("type") && !key.equalsIgnoreCase("value")) {
	                                	System.out.println("OpenAiApi.processIntent() key : ["+key+"]");
	                                	entitiesVal = entitiesJsonObject.optString(key);
	                    				
	                    				// Replacing the entity value in the question with its alias
	                    				String entitiesAlias = "";
	                    				if (tempInputStr.contains(entitiesVal)) {	
	                    					entitiesAlias = bi.getValueForAlias(bisDictResp, key.toUpperCase(), domainVal, "vision_assistant");
	                    					entitiesAlias = ":" + entitiesAlias;
	                    					tempInputStr = tempInputStr.replace(entitiesVal, entitiesAlias);
	                    				}
	                    				
	                                }
	                            }	
							}
							// The rewritten question is sent under the key "1", and the reply is
							// read back from the same key.
							currentIntentJson.put("1", tempInputStr);
							
							JSONObject intConfigData = new JSONObject();
							intConfigData.put("index_name", "vision-masters");
							intConfigData.put("pineCone_apiKey", pineConeAPIParams.get(0));
							intConfigData.put("openAI_apiKey", openaiParams.get(0));
							intConfigData.put("queryJson", currentIntentJson);
							intConfigData.put("enterprise", this.getUserInfo().getEnterprise());
							intConfigData.put("entity_type", "intent");
							intConfigData.put("server_url", serverUrl);
							String pineConeConfig = intConfigData.toString();

							// Adding jsondata as form parameter
							InputStream intentDataInputStream = null;
							// The body is form-style text, "jsonData=" followed by the JSON,
							// encoded as UTF-8 even though the content type passed is
							// application/json.
							StringBuffer queryParam = new StringBuffer();
							queryParam.append("jsonData=").append(pineConeConfig);
							intQueryString = queryParam.toString();
							if (intQueryString != null) {
								intentDataInputStream = new ByteArrayInputStream(intQueryString.getBytes(StandardCharsets.UTF_8));
							}
							byte[] responseData = E12GenericUtility.makeRequest(intPineConeVectorURL, intentDataInputStream,0, null, "application/json");
							
							// One AI API log entry is recorded for each request sent, whether or
							// not a response came back.
							e12GenericUtility.createAIApiLog(this.getUserInfo(), 1, "bis-assistant", "OpenAI");
							
							// A null reply adds no intent entry. intentArr then stays empty, the
							// later intentArr.get(0) throws, and the catch returns its message.
							if (responseData != null) {
								String responseDataStr = new String(responseData);
								JSONObject responseDataJson = new JSONObject(responseDataStr);
								JSONObject innerJson = new JSONObject();
								// The reply must hold an object "1" with string fields "id" and
								// "material_description".
								innerJson = responseDataJson.getJSONObject("1");
								intentAliasVal = innerJson.getString("id");
								intentDescription = innerJson.getString("material_description");
								
								// The name drops everything from the first "__", while "id" keeps
								// the full value. For example id "SALES_REPORT__3" gives name
								// "SALES_REPORT".
								if(intentAliasVal.contains("__")) {
									intentAliasVal = intentAliasVal.substring(0, intentAliasVal.indexOf("__"));
								}
								
								intentJson.put("confidence", 0);
								intentJson.put("id", innerJson.getString("id"));
								intentJson.put("name", intentAliasVal);
								
								intentArr.put(intentJson);
							}
						} else {
							intentJson.put("confidence", 0);
							intentJson.put("id", "403744964305781");
							intentJson.put("name", intentAliasVal);
							
							intentArr.put(intentJson);
						}
					}
					
					// A second pass over the same entities builds the output list from their
					// original values, not from the rewritten question.
					JSONArray entitiesArr = invokeResObj.getJSONArray("entities");
					JSONArray entitiesArray = new JSONArray();
					String entityFromOpenAI = "";
					String openAiEntityVal = "";
					for (int i = 0; i < entitiesArr.length(); i++) {
						JSONObject entitiesObject = entitiesArr.getJSONObject(i);
						if (entitiesObject.has("type")) {
							String entitiesTypeVal = entitiesObject.optString("type");
							
							// Keeps the raw type as given by the intent service. It is later
							// compared with the alias to decide whether open_ai_entity is
							// reported.
							entityFromOpenAI = entitiesTypeVal;
							
							JSONObject typeValJson = new JSONObject();
							
							// Temporal types are neither aliased nor sent to a lookup. They go
							// into the output under their own names.
							if (entitiesTypeVal.equalsIgnoreCase("date") || entitiesTypeVal.equalsIgnoreCase("date_range") || 
									entitiesTypeVal.equalsIgnoreCase("month") || entitiesTypeVal.equalsIgnoreCase("day") ||
									entitiesTypeVal.equalsIgnoreCase("period") || entitiesTypeVal.equalsIgnoreCase("year") || 
									entitiesTypeVal.equalsIgnoreCase("duration")) {
								// An object value yields one entry per key. For example
								// {"start":"a","end":"b"} gives {entity:"start",value:"a"} and
								// {entity:"end",value:"b"}. With no value, every key except type
								// becomes an entry instead.
								if (entitiesTypeVal.equalsIgnoreCase("date_range") || entitiesTypeVal.equalsIgnoreCase("duration")) {
									JSONObject dateRangeJson = new JSONObject();
									if (entitiesObject.has("value")) {
										dateRangeJson = entitiesObject.getJSONObject("value");
										Iterator iterator = dateRangeJson.keys();
										while (iterator.hasNext()) {
											String key = null;
	                                        String dateRangeVal = "";
	                                        key=(String)iterator.next();
	                                        dateRangeVal = dateRangeJson.getString(key);
	                                        
	                                        JSONObject dateValJson = new JSONObject();
	                                        dateValJson.put("entity", key);
	                                        dateValJson.put("value", dateRangeVal);

											entitiesArray.put(dateValJson);
										}
									} else {
										Iterator iterator = entitiesObject.keys();
										while (iterator.hasNext()) {
											String key = null;
	                                        String dateRangeVal = "";
	                                        key=(String)iterator.next();
	                                        if (!"type".equalsIgnoreCase(key)) {
		                                        // getString throws if that key does not hold a
		                                        // string, which ends the whole call in the outer
		                                        // catch.
		                                        dateRangeVal = entitiesObject.getString(key);
		                                        
		                                        JSONObject dateValJson = new JSONObject();
		                                        dateValJson.put("entity", key);
		                                        dateValJson.put("value", dateRangeVal);
		
												entitiesArray.put(dateValJson);
	                                        }
										}
									}
								} else {
									// Other temporal types give a single entry, with an empty
									// value when the object has none.
									typeValJson.put("entity", entitiesTypeVal);

									String entityVal = "";
									if (entitiesObject.has("value")) {
										entityVal = entitiesObject.optString("value");
									}
									typeValJson.put("value", entityVal);
									
									entitiesArray.put(typeValJson);
								}
							} else {
								// A non-temporal typed entity without a value adds nothing here.
								// Only its extra keys below can add entries.
								if (entitiesObject.has("value")) {
									// The lookup switch is read for the alias, not the raw type.
									// Any case of "Y" turns the lookup on.
									entitiesTypeVal = bi.getValueForAlias(bisDictResp, entitiesTypeVal.toUpperCase(), domainVal, "vision_assistant");
									
									String enabled = businessIntentEJB.isVectorLookupEnabled(entitiesTypeVal, this.getUserInfo());
									
									String entityValue = entitiesObject.optString("value");
									openAiEntityVal = entitiesObject.optString("value");
									if (enabled.equalsIgnoreCase("Y")) {
										errorString = E12GenericUtility.checkNull(e12GenericUtility.isRequestLimitExceeded(this.getUserInfo().getEnterprise(), "xml", this.getUserInfo()));
										
										BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isRequestLimitExceeded errorString : ["+ errorString +"]");
										
										errorJson = e12GenericUtility.xmlToJSONString(errorString);
										
										BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isRequestLimitExceeded errorJson : ["+ errorJson +"]");
										
										if (!"".equalsIgnoreCase(errorJson)) {
											return errorJson;
										}
										
										JSONObject currentEntityJson = new JSONObject();
										// The query is keyed by this entity's index in the array,
										// and the reply is read back by the same key. For example
										// the third entity is sent and read under "2".
										currentEntityJson.put(i + "", entityValue);

										String queryString = "";
										String pineConeVectorURL = "";
										// Getting the HostName and Port Details from CommonConstants.java
										Map<String, Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;

										String serverUrl = "";
										if (pythonServicesMap != null) {
											Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("DATA_EXTRACTOR");
											String protocol = proteusSenseServiceDetails.get("PROTOCOL");
											String host = proteusSenseServiceDetails.get("HOST");
											String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
											String path = apiUtility.getAPIUrl(this.getUserInfo(), "VectorLookup");
											
											if (path.contains("WeaviateVector")) {
												serverUrl = apiUtility.getAPIUrl(this.getUserInfo(), "WeaviateVector"); 
											}
											
											pineConeVectorURL = String.format("%s://%s%s/%s", protocol, host, port, path);
										}
										ArrayList<String> openaiParams = apiUtility.getAPIKey(this.getUserInfo(), "OpenAI");
										ArrayList<String> pineConeAPIParams = apiUtility.getAPIKey(this.getUserInfo(), "PineCone");
										
										JSONObject configData = new JSONObject();
										
										// isLookupMethod's result is sent as lookup_parameter, and
										// entity_type carries the lower-cased alias.
										String lookup = businessIntentEJB.isLookupMethod(entitiesTypeVal, this.getUserInfo());
										configData.put("index_name", "vision-masters");
										configData.put("pineCone_apiKey", pineConeAPIParams.get(0));
										configData.put("openAI_apiKey", openaiParams.get(0));
										configData.put("queryJson", currentEntityJson);
										configData.put("enterprise", this.getUserInfo().getEnterprise());
										configData.put("entity_type", entitiesTypeVal.toLowerCase());
										configData.put("server_url", serverUrl);
										configData.put("lookup_parameter", lookup);
										
										String pineConeConfig = configData.toString();
										
										// Adding jsondata as form parameter
										InputStream postDataInputStream = null;
										StringBuffer queryParam = new StringBuffer();
										queryParam.append("jsonData=").append(pineConeConfig);
										queryString = queryParam.toString();
										if (queryString != null) {
											postDataInputStream = new ByteArrayInputStream(queryString.getBytes(StandardCharsets.UTF_8));
										}
										byte[] responseData = E12GenericUtility.makeRequest(pineConeVectorURL, postDataInputStream,0, null, "application/json");
										
										e12GenericUtility.createAIApiLog(this.getUserInfo(), 1, "bis-assistant", "OpenAI");
										
										// No response from the lookup counts as an empty one, as
										// in the intent lookup above.
										String resultStr = responseData == null ? "" : new String(responseData);
										
										JSONObject lookupEntityJson = new JSONObject();
										// An empty reply adds no entry for this entity. A reply
										// without this index, or with an empty object under it,
										// keeps the original value and an empty description.
										if(!"".equals(E12GenericUtility.checkNull(resultStr))) {
											String entityDescription = "";
											
						        			lookupEntityJson = new JSONObject(resultStr);
						        			if (lookupEntityJson.has(i + "")) {
						        				JSONObject lookupJson = new JSONObject();
												lookupJson = lookupEntityJson.getJSONObject(i + "");
												if (lookupJson.length() > 0) {
													entityValue = lookupJson.getString("id");
													entityDescription = lookupJson.getString("material_description");
												}
						        			}
						        			
						        			typeValJson.put("entity", entitiesTypeVal);
											typeValJson.put("value", entityValue);
											typeValJson.put("lookup_descr", entityDescription);
											
											// open_ai_entity appears only when aliasing changed
											// the type. open_ai_entity_value always carries the
											// value as first given.
											if(!entityFromOpenAI.equals(entitiesTypeVal)) {
												typeValJson.put("open_ai_entity", entityFromOpenAI);
											}
											
											typeValJson.put("open_ai_entity_value", openAiEntityVal);
											
											entitiesArray.put(typeValJson);
										}
									} else {
										// With lookup off, the entry carries the alias as entity
										// and the raw value unchanged.
										typeValJson.put("entity", entitiesTypeVal);
										typeValJson.put("value", entityValue);
										if(!entityFromOpenAI.equals(entitiesTypeVal)) {
											typeValJson.put("open_ai_entity", entityFromOpenAI);
										}
										typeValJson.put("open_ai_entity_value", openAiEntityVal);
										
										entitiesArray.put(typeValJson);
									}
								}
							}
						}
						
						// Entities given as key/value pairs other than type and value
						Iterator<String> iterator = entitiesObject.keys();
						while (iterator.hasNext()) {
							JSONObject typeValJson = new JSONObject();
                            String key =  iterator.next();
                            if(!key.equalsIgnoreCase("type") && !key.equalsIgnoreCase("value")) {
                            	System.out.println("OpenAiApi.processIntent() key : ["+key+"]");
                            	
								// Treats the key as the raw type and repeats the aliasing, switch
								// check and lookup of the typed branch. Unlike that branch, it
								// applies no temporal-type test.
								String entitiesTypeVal = key;
								
								entityFromOpenAI = entitiesTypeVal;
								
								String entityValue = entitiesObject.optString(key);
								openAiEntityVal = entityValue;
								
								entitiesTypeVal = bi.getValueForAlias(bisDictResp, entitiesTypeVal.toUpperCase(), domainVal, "vision_assistant");
								
								String enabled = businessIntentEJB.isVectorLookupEnabled(entitiesTypeVal, this.getUserInfo());
								if (enabled.equalsIgnoreCase("Y")) {
									errorString = E12GenericUtility.checkNull(e12GenericUtility.isRequestLimitExceeded(this.getUserInfo().getEnterprise(), "xml", this.getUserInfo()));
									
									BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isRequestLimitExceeded errorString : ["+ errorString +"]");
									
									errorJson = e12GenericUtility.xmlToJSONString(errorString);
									
									BaseLogger.log("3", this.getUserInfo(), null,"OpenAiApi.processIntent() isRequestLimitExceeded errorJson : ["+ errorJson +"]");
									
									if (!"".equalsIgnoreCase(errorJson)) {
										return errorJson;
									}
									
									JSONObject currentEntityJson = new JSONObject();
									// Uses the same index key as the typed branch, so several
									// extra keys on one entity all query and read under the same
									// key.
									currentEntityJson.put(i + "", entityValue);

									String queryString = "";
									String pineConeVectorURL = "";
									// Getting the HostName and Port Details from CommonConstants.java
									Map<String, Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;

									String serverUrl = "";
									if (pythonServicesMap != null) {
										Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("DATA_EXTRACTOR");
										String protocol = proteusSenseServiceDetails.get("PROTOCOL");
										String host = proteusSenseServiceDetails.get("HOST");
										String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
										String path = apiUtility.getAPIUrl(this.getUserInfo(), "VectorLookup");
										
										if (path.contains("WeaviateVector")) {
											serverUrl = apiUtility.getAPIUrl(this.getUserInfo(), "WeaviateVector"); 
										}
										
										pineConeVectorURL = String.format("%s://%s%s/%s", protocol, host, port, path);
									}
									ArrayList<String> openaiParams = apiUtility.getAPIKey(this.getUserInfo(), "OpenAI");
									ArrayList<String> pineConeAPIParams = apiUtility.getAPIKey(this.getUserInfo(), "PineCone");
									
									JSONObject configData = new JSONObject();
									String lookup = businessIntentEJB.isLookupMethod(entitiesTypeVal, this.getUserInfo());
									configData.put("index_name", "vision-masters");
									configData.put("pineCone_apiKey", pineConeAPIParams.get(0));
									configData.put("openAI_apiKey", openaiParams.get(0));
									configData.put("queryJson", currentEntityJson);
									configData.put("enterprise", this.getUserInfo().getEnterprise());
									configData.put("entity_type", entitiesTypeVal.toLowerCase());
									configData.put("server_url", serverUrl);
									configData.put("lookup_parameter", lookup);
									
									String pineConeConfig = configData.toString();
									
									// Adding jsondata as form parameter
									InputStream postDataInputStream = null;
									StringBuffer queryParam = new StringBuffer();
									queryParam.append("jsonData=").append(pineConeConfig);
									queryString = queryParam.toString();
									if (queryString != null) {
										postDataInputStream = new ByteArrayInputStream(queryString.getBytes(StandardCharsets.UTF_8));
									}
									byte[] responseData = E12GenericUtility.makeRequest(pineConeVectorURL, postDataInputStream,0, null, "application/json");
									
									e12GenericUtility.createAIApiLog(this.getUserInfo(), 1, "bis-assistant", "OpenAI");
									
									String resultStr = new String(responseData);
									
									JSONObject lookupEntityJson = new JSONObject();
									// As in the typed branch, an empty reply adds no entry, and a
									// missing index key keeps the raw value with an empty
									// description.
									if(!"".equals(E12GenericUtility.checkNull(resultStr))) {
										String entityDescription = "";
										
					        			lookupEntityJson = new JSONObject(resultStr);
					        			if (lookupEntityJson.has(i + "")) {
					        				JSONObject lookupJson = new JSONObject();
											lookupJson = lookupEntityJson.getJSONObject(i + "");
											if (lookupJson.length() > 0) {
												entityValue = lookupJson.getString("id");
												entityDescription = lookupJson.getString("material_description");
											}
					        			}
					        			
					        			typeValJson.put("entity", entitiesTypeVal);
										typeValJson.put("value", entityValue);
										typeValJson.put("lookup_descr", entityDescription);
										
										if(!entityFromOpenAI.equals(entitiesTypeVal)) {
											typeValJson.put("open_ai_entity", entityFromOpenAI);
										}
										
										typeValJson.put("open_ai_entity_value", openAiEntityVal);
										
										entitiesArray.put(typeValJson);
										
										BaseLogger.log("2", null, null,"entitiesArray line no 266::::::: "+ entitiesArray);
									}
								} 
								else {
									typeValJson.put("entity", entitiesTypeVal);
									typeValJson.put("value", entityValue);
									if(!entityFromOpenAI.equals(entitiesTypeVal)) {
										typeValJson.put("open_ai_entity", entityFromOpenAI);
									}
									typeValJson.put("open_ai_entity_value", openAiEntityVal);
									
									entitiesArray.put(typeValJson);
								}
                            }
                        }
					}
					
					// intentArr holds at most one entry, because the three branches above are
					// exclusive and each adds one. pinecone_intent_id keeps the raw intent from
					// the service, and intent_descr is set only by the intent vector lookup.
					response.put("intent", intentArr.get(0));
					response.put("pinecone_intent_id", intentVal);
					response.put("intent_descr", intentDescription);
					response.put("entities", entitiesArray);
					
					// This local object shadows the field of the same name, so the field always
					// stays null. The timestamps are those taken around the intent call.
					JSONObject nlpDetailJson = new JSONObject();
					nlpDetailJson.put("NLP_AGENT", NLP_AGENT);
					nlpDetailJson.put("NLP_TYPE", "processIntent");
					nlpDetailJson.put("NLP_REQ", "/proteusservices/InvokeIntent/getInvokeIntent");
					nlpDetailJson.put("NLP_REQ_TIME", startTime);
					nlpDetailJson.put("NLP_RESP_TIME", respTime);
					nlpDetailJson.put("NLP_RESPONSE", invokeRes);

					response.put("nlp_details", nlpDetailJson);
					response.put("intent_ranking", intentArr);
					responseStr = response.toString();
					BaseLogger.log("2", null, null,"OpenAiApi.processIntent() final responseStr : ["+ responseStr +"]");
				} else {
					return invokeRes;
				}
				
			} else {
				return invokeRes;
			}
		} catch (Exception e) {
			BaseLogger.log("0", this.getUserInfo(), null,"OpenAiApi.processIntent() Exception : ["+ E12GenericUtility.getStackTrace(e) +"]");
			
			// The exception is wrapped only to obtain its message text, which then becomes the
			// method's return value.
			ITMException i = new ITMException("JSON", e);
			responseStr = i.getMessage();
			
			BaseLogger.log("0", this.getUserInfo(), null,"OpenAiApi.processIntent() in catch block responseStr : ["+ responseStr +"]");
		} 
		return responseStr;
	}
	
	/**
	 * Posts the question to the intent service's InvokeIntent path and returns the reply body as
	 * text. The body carries the catalogue summary, the user and session ids, the chosen model
	 * with its key or URL, and the stored history count. Every exception is logged and rethrown as
	 * ITMException.
	 */
	public String invokeIntent(UserInfoBean userInfo, String intentInput, String userId, String uuid) throws RemoteException, Exception {
		String resultStr = "";

		try {
			E12GenericUtility e12GenericUtility = new E12GenericUtility();
			BusinessIntentEJB businessIntentEJB = new BusinessIntentEJB();
			businessIntentEJB.setUserInfo(userInfo);
			
			String result = businessIntentEJB.getIntents(null);
			businessIntentEJB = null;
	        JSONArray intentJsonArr = null;
	        result = checkNull(result);
	        if (result.length() > 0) {
				intentJsonArr = new JSONArray(result);
	        }
	        
	        // createIntentList returns an empty string when the catalogue is null or empty, and
	        // that is then sent as INTENT_LIST.
	        String intentList = createIntentList(userInfo, intentJsonArr);
			
			String externalDBServiceUrl = "";
			// Uses the SQL_EXECUTION entry of PYTHON_SERVICES, which differs from the map used for
			// lookups. There is no null check here, so a missing map or entry throws into the
			// catch.
			Map<String, Map<String, String>> pythonServicesMap = CommonConstants.PYTHON_SERVICES;
			Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("SQL_EXECUTION");
			
			String protocol = proteusSenseServiceDetails.get("PROTOCOL");
			String host = proteusSenseServiceDetails.get("HOST");
			String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
			String path = "/proteusservices/InvokeIntent/getInvokeIntent";
			String queryParamStr = null;
			InputStream postDataInputStream = null;
			StringBuffer queryParam = new StringBuffer();
			
			APIUtility apiUtility = new APIUtility();
			ArrayList<String> openaiParams = apiUtility.getAPIKey(userInfo, "OpenAI");
			
			String localAIURL = "";
			// The INVOKE_INTENT_MODEL setting picks the model. "LocalAI" adds the LocalAI URL and
			// "GeminiAI" adds that key, and any other value sends both as empty strings. These
			// settings are read with the bean's own user info, not with the userInfo argument.
			String invokeIntentModel = apiUtility.getAPIUrl(this.getUserInfo(), "INVOKE_INTENT_MODEL");
			if(invokeIntentModel != null && E12GenericUtility.checkNull(invokeIntentModel).equals("LocalAI")){
				localAIURL = apiUtility.getAPIUrl(this.getUserInfo(), "LocalAI"); 
			}
			String gemeniAIAPIKey = "";
			if(invokeIntentModel != null && E12GenericUtility.checkNull(invokeIntentModel).equals("GeminiAI")){
				ArrayList<String> geminiAIParams = apiUtility.getAPIKey(this.getUserInfo(), "GeminiAI");
				gemeniAIAPIKey = geminiAIParams.get(0);
			}
			
			DBAccessEJB dbAccessEJB = new DBAccessEJB();
			// HISTORY_COUNT is read from ENT_EXT_API_KEY for this enterprise and the chosen model
			// name, and sent as history_count.
			String historyCount = dbAccessEJB.getDBColumnValue("ENT_EXT_API_KEY", "HISTORY_COUNT", "ENTERPRISE='"+ userInfo.getEnterprise() +"' AND  API_NAME='"+ invokeIntentModel +"'" , userInfo.getTransDB());
			// Replace the internal map so the keys keep their insertion order
			JSONObject headerDetailObj = new JSONObject();
			// Relies on the JSON library's JSONObject having a private field named "map". If it
			// does not, getDeclaredField throws NoSuchFieldException, which the catch rethrows.
			// The put order below then fixes the key order in the sent text.
			Field arg=headerDetailObj.getClass().getDeclaredField("map");
			arg.setAccessible(true);
			arg.set(headerDetailObj,new LinkedHashMap< >());
			arg.setAccessible(false);
			headerDetailObj.put("intent_input", intentInput);
			headerDetailObj.put("enterprise",this.getUserInfo().getEnterprise());
			headerDetailObj.put("openAI_APIKey", openaiParams.get(0));
			headerDetailObj.put("user_id", userId);
			headerDetailObj.put("uuid", uuid);
			headerDetailObj.put("INVOKE_INTENT_MODEL", invokeIntentModel);
			headerDetailObj.put("LOCAL_AI_URL", localAIURL);
			headerDetailObj.put("INTENT_LIST", intentList);
			headerDetailObj.put("GeminiAI_APIKey", gemeniAIAPIKey);
			headerDetailObj.put("history_count", historyCount);
			queryParam.append("jsonData=").append(headerDetailObj);
			queryParamStr = queryParam.toString();
			// Mask API keys before logging
			JSONObject logDetailObj = new JSONObject(headerDetailObj.toString());
			logDetailObj.put("openAI_APIKey", "****");
			logDetailObj.put("GeminiAI_APIKey", "****");
			BaseLogger.log("3", userInfo, null,"OpenAiApi.invokeIntent() queryParamStr : [jsonData="+ logDetailObj +"]");
			
			if (queryParamStr != null) {
				postDataInputStream = new ByteArrayInputStream(queryParamStr.getBytes(StandardCharsets.UTF_8));
			}
			// Built with the same pattern as the lookup URLs, so any separator before the port
			// must be part of the PORT value.
			externalDBServiceUrl = String.format("%s://%s%s/%s", protocol, host, port, path);
			byte[] responseData = E12GenericUtility.makeRequest(externalDBServiceUrl, postDataInputStream,0, null, "application/json");
			resultStr = new String(responseData);
			BaseLogger.log("3", userInfo, null,"OpenAiApi.invokeIntent() fianl resultStr : [ "+ resultStr +"]");
			
			// Logged only after a reply has been read, so a failed request records no entry.
			e12GenericUtility.createAIApiLog(userInfo, 1, "bis-assistant", "OpenAI");
		} catch (Exception e) {
			BaseLogger.log("0", this.getUserInfo(), null,"OpenAiApi.invokeIntent() Exception : [ "+ E12GenericUtility.getStackTrace(e) +"]");
			
			throw new ITMException(e);
		}
		return resultStr;
	}
	
	/**
	 * Builds the catalogue text sent to the intent service. It has one line per intent whose
	 * INVOC_MODE is empty or "U". For example "domain:Sales, intent: SALES_QTY, entities: 'item',
	 * 'site'". The text starts with a newline, and a null or empty array gives an empty string.
	 */
	private String createIntentList(UserInfoBean userInfo, JSONArray intentJsonArr) throws ITMException {
		
		String intentListStr = "";
		try {
			if (intentJsonArr != null && intentJsonArr.length() > 0) {
				StringBuffer intentListBuff = new StringBuffer("\n");
				for (int i=0; i < intentJsonArr.length(); i++) {
					JSONObject intentJsonObject = intentJsonArr.getJSONObject(i);
					// getString throws if INVOC_MODE is missing. checkNull turns "null" or
					// "undefined" into an empty mode, which counts as included.
					String invocMode = checkNull(intentJsonObject.getString("INVOC_MODE"));
					
					if ("".equals(invocMode) || "U".equalsIgnoreCase(invocMode)) {
						String bisIntentId = intentJsonObject.getString("BIS_INTENT_ID");
						String domain = intentJsonObject.getString("APPL_DESCR");
						
						intentListBuff.append("domain:").append(domain).append(", "); 
						intentListBuff.append("intent: ").append(bisIntentId);
						
						StringBuffer entitiesStrBuff = new StringBuffer();
						// get throws if INTENT_ARGS is absent, and the cast fails if it is not an
						// array.
						JSONArray argJsonArr = (JSONArray) intentJsonObject.get("INTENT_ARGS");
						if (argJsonArr != null) {
							for (int argItr=0; argItr < argJsonArr.length(); argItr++) {
								JSONObject argJson = argJsonArr.getJSONObject(argItr);
								BusinessIntentArg businessIntentArg = new BusinessIntentArg(argJson);
								// Only arguments whose source is "I" are listed. The name is the
								// entity id when that is non-empty, or else the argument name
								// after its first dot, so "ITEM.ITEM_CODE" gives "ITEM_CODE".
								if ("I".equalsIgnoreCase(businessIntentArg.getArgSource())) {
									if (entitiesStrBuff.length() > 0) {
										entitiesStrBuff.append(", ");
									}
									entitiesStrBuff.append("'");
									String argName = "";
									if (!"".equals(businessIntentArg.getEntityId())) {
										argName = businessIntentArg.getEntityId();
									} else {
										argName = businessIntentArg.getArgName();
										if (argName != null) {
											if (argName.indexOf(".") != -1) {
												argName = argName.substring(argName.indexOf(".")+1);
											}
										}
									}
									entitiesStrBuff.append(argName);
									entitiesStrBuff.append("'");
								}
							}
						}
						if (entitiesStrBuff != null && entitiesStrBuff.length() > 0) {
							intentListBuff.append(", ");
							intentListBuff.append("entities: ");
							intentListBuff.append(entitiesStrBuff.toString());
						}						
					}
					
					// A newline follows every element except the last, including skipped ones, so
					// intents filtered out by INVOC_MODE leave empty lines in the text.
					if (i != intentJsonArr.length() - 1) {
						intentListBuff.append("\n");
					}
				}
				
				intentListStr = intentListBuff.toString();
			}
		} catch (Exception e) {
			BaseLogger.log("0", this.getUserInfo(), null,"OpenAiApi.createIntentList() Exception : [ "+ E12GenericUtility.getStackTrace(e) +"]");
			
			throw new ITMException(e);
		}
		
		return intentListStr;
	}
	
	/**
	 * Maps null, "null" and "undefined", in any case, to an empty string, and trims any other
	 * input. The test runs before trimming, so " NULL " is returned as "NULL", not as an empty
	 * string.
	 */
	private String checkNull(String input)
    {
		if (input == null || "null".equalsIgnoreCase(input) || "undefined".equalsIgnoreCase(input))
		{
			input = "";
		}
			
         return input.trim();
     
    }
}

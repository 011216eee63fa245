/*
 * Serves report data to outside callers. handleRequest checks the calling app in three steps: the
 * endpoint is registered for the app, the request IP is on the app's list, and the token is valid.
 * It then stores the caller's user info in the shared userInfo field. getReportData turns the JSON
 * criteria into an argument map. callReportEJB loads the named report class by reflection, passes
 * it that map and the stored userInfo, and wraps its output in a JSON envelope
 * {"Response":{"results":...,"status":...}}.
 */
package ibase.webitm.utility;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ibase.analyticsDataAccess.ReportDataEJB.ReportDataServiceEJB;
import ibase.bean.ExtAuthAppAPIBean;
import ibase.ejb.CommonDBAccessEJB;
import ibase.utility.BaseException;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataServiceUtility extends E12ExtServiceUtility {

	/**
	 * Written by handleRequest and read by callReportEJB, so a direct call to getReportData before
	 * handleRequest reaches the report without user info unless the field was already set.
	 */
	protected UserInfoBean userInfo = null;
	
	public String handleRequest(String tokenID, String appID, String componentName, String criteria, HttpServletRequest request) {
		String result = "";
		BaseLogger.log("3", null, null, "tokenID handleRequest: [" + tokenID + "]");
		BaseLogger.log("3", null, null, "appID handleRequest: [" + appID + "]");
		BaseLogger.log("3", null, null, "componentName handleRequest: [" + componentName + "]");
		// Criteria is normalised before it is logged and later parsed by getReportData.
		criteria = checkNull(criteria);
		BaseLogger.log("3", null, null, "criteria handleRequest: [" + criteria + "]");
		String endpoint = "DataService";
		try {
			CommonDBAccessEJB commonDBAcessEJB = getCommonDBAcessEJB();
			ExtAuthAppAPIBean authAppAPIBean = commonDBAcessEJB.getAuthAppAPIDetails(endpoint, appID);
			BaseLogger.log("3", null, null, "DataServiceUtility handleRequest: [" + authAppAPIBean + "]");
			// No API record for the "DataService" endpoint and this appID means the request is
			// refused before any IP or token check.
			if (authAppAPIBean == null) {
				result = "Endpoint Validation Failed";
			} else {
				boolean isWhiteListIP = isWhiteListIP(request, appID);
				if (!isWhiteListIP) {
					result = "Requested IP not registered for AppID (" + appID + ")";
				} else {
					// The token is checked only after the IP check passes, and the user info is
					// fetched only after the token passes.
					if (validateToken(request, tokenID, isWhiteListIP, appID, endpoint)) {
						userInfo = getUserInfo();
						BaseLogger.log("3", null, null, "userInfo handleRequest: [" + userInfo + "]");
						result = getReportData(componentName, criteria, userInfo);
						BaseLogger.log("3", null, null, "result handleRequest: [" + result + "]");						
					} else {
						result = "Token ID validation failed.";
					}
				}
			}
		} catch (BaseException e) {
			// On a BaseException the result keeps its last value, normally the empty string, and
			// the caller gets no error text.
			e.printStackTrace();
		}
		return result;
	}
	
	public String getReportData(String componentName, String criteria, UserInfoBean userInfo) {
		String result = "";
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Each top-level field becomes a map entry whose value is its text form. For example
			// {"fromDate":"x","count":5} gives fromDate→"x" and count→"5". Nested objects or
			// arrays give an empty string through Jackson's asText.
			JsonNode jsonNode = objectMapper.readTree(criteria);
			HashMap reportArgMap = new HashMap();
			Iterator<String> fieldNames = jsonNode.fieldNames();
			while(fieldNames.hasNext()) {
				String fieldName = fieldNames.next();
				String fieldValue = jsonNode.get(fieldName).asText();
				reportArgMap.put(fieldName, fieldValue);
			}	
			// TRANS_DB is added after the criteria fields, so it overwrites any TRANS_DB key sent
			// by the caller.
			reportArgMap.put("TRANS_DB", userInfo.getTransDB());
			BaseLogger.log("3", null, null, "reportArgMap::" + reportArgMap);
			HttpServletRequest request = null;
			result = callReportEJB(reportArgMap, componentName, request);
			BaseLogger.log("3", null, null, "result from DataServiceUtility:: [" + result + "]");
			return result;
		} catch (BaseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Unparseable criteria or any other failure is only printed, and the method returns
			// the empty string.
			e.printStackTrace();
		}
		return result;
	}
	
	public String callReportEJB(HashMap reportArgMap, String componentName, HttpServletRequest request) throws BaseException, Exception {
		BaseLogger.log("2", null, null, "FinanceReportDataService.callReportEJB() reportArgMap::[" + reportArgMap+ "] componentName::["+ componentName+"]");
		String result		= "";
		String status = "error";
		String dataFormat = "JSON";
		String response		= "";
		Class classObj 		= null;
		String methodName		= "getReportData";
		Class[] paramSpec		= new Class[1];						
		Object[] params			= new Object[1];
		JSONArray jsonArray = null;
		JSONObject responseJson = new JSONObject();
		JSONObject resultJson = new JSONObject();
		try {														
			BaseLogger.log("3", null, null, "ReportDataServiceEJB.callJB() creating FixedAsset() " );
			// only a report component is set up and made
			classObj 	= Class.forName(componentName, false, DataServiceUtility.class.getClassLoader()).asSubclass(ReportDataServiceEJB.class);	
			paramSpec[0] = Class.forName("java.util.HashMap");
			params[0] =	reportArgMap;
			// The report class needs a public no-argument constructor.
			ReportDataServiceEJB  reportDataService = (ReportDataServiceEJB) classObj.newInstance();
			BaseLogger.log("3", null, null, "FinanceReportDataService reportDataService object created..."+reportDataService);
			//passing UserInfo in object to get db detail and various other info
			if(userInfo != null){			
				reportDataService.setUserInfo(userInfo);
			}			
			BaseLogger.log("3", null, null, "methodName ["+ methodName + "] compName::["+ componentName + "] comp::["+reportDataService+"]" );
			// getMethod finds only a public getReportData(HashMap), whether declared or inherited.
			// The parameter type must be exactly HashMap.
			Method metObj = classObj.getMethod(methodName,paramSpec);	
		    metObj.setAccessible(true);
		    Object retVal = metObj.invoke(reportDataService, params);		
				
			result = retVal.toString();			
			BaseLogger.log("2", null, null, "FinanceReportDataService callReportEJB result11111::["+ result+"]");
			reportDataService = null;
			// Output containing "<Errors>" is treated as XML and converted to JSON text, and the
			// results array stays unset. Any other output must parse as a JSON array, and result
			// is then cleared so the status checks below keep "success".
			if (result != null &&  result.indexOf("<Errors>")!=-1 && "JSON".equalsIgnoreCase(dataFormat) ) {
				BaseLogger.log("2", null, null, "before calling::["+ result+"]");
				E12GenericUtility e12GenericUtility = new E12GenericUtility();
				result = e12GenericUtility.xmlToJSONString(result);
				BaseLogger.log("2", null, null, "xmlToJSONString result::["+ result+"]");
			} else {
				jsonArray = new JSONArray(result);
				result="";
				BaseLogger.log("2", null, null, "inside else....");
			} 
			status = "success";
			resultJson.put("results",jsonArray);
			BaseLogger.log("2", null, null, "resultJson result::["+ resultJson+"]");
		} catch (Exception e) {
			BaseLogger.log("0", null, null,"Exception in FinanceReportDataService.callReportEJB():[" + E12GenericUtility.getStackTrace(e) + "]");
			// Any failure in loading, calling or parsing replaces the result with stack-trace text
			// and sets status "exception".
			result = getStackTrace( e, dataFormat);
			status = "exception";
		} finally {
			BaseLogger.log("2", null, null, "FinanceReportDataService.callReportEJB() result::::[" + result+ "] jsonArray::::"+jsonArray);
			// The checks run in order: "Warning", then "Errors", then "Exception". A result
			// holding both "Warning" and "Errors" is therefore reported as "warning".
			if (result.indexOf("Warning") != -1){
				status = "warning";
			} else if(result.indexOf("Errors") != -1) {
				status = "error";
			}else if (result.indexOf("Exception") != -1){
				status = "exception";
			}
			resultJson.put("status", status);
			responseJson.put("Response", resultJson);
			response = responseJson.toString();
		}
		BaseLogger.log("2", null, null, "responseDataObj result after replace response:::[" + response+ "]");
		return response;
	} 
}

/*
 * Screens request query strings against rules read from a JSON configuration file. scanInput has
 * to run first, because it fills the static collections that every Firewall instance then reads:
 * per-servlet parameter rules, two blacklists, and a list of exempt field names.
 * checkVulnerability splits a query string into key/value pairs and runs three checks in order:
 * the keyword blacklist, the input blacklist (handing XML payloads to checkXml), and the servlet's
 * length and space rules. It stops at the first failure and returns a "~~"-separated message, or
 * an empty string when every pair passes. checkXml reports its matched entry through the instance
 * field xmlKeyword, so that field carries state from one call to the next.
 */
package ibase.utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ibase.webitm.utility.ITMException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Firewall 
{

	/**
	 * Keyed first by upper-cased servlet name, then by upper-cased parameter name; the innermost
	 * map holds the MIN_LEN, MAX_LEN and SPACE_ALLOW strings exactly as read from the JSON.
	 */
	public static HashMap<String, HashMap<String, HashMap<String, String>>> servletParameterMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();
	/**
	 * Substrings rejected, case-insensitively, in any parameter value; the allowed field list does
	 * not apply to these.
	 */
	public static ArrayList<String> blackListedKeywordList = new ArrayList<String>();
	/**
	 * Substrings rejected, case-insensitively, in values whose parameter or XML element name is
	 * not in allowedFeildList.
	 */
	public static ArrayList<String> blackListedInputList = new ArrayList<String>();
	/**
	 * Entries are stored as split, without trimming, and compared by exact match against
	 * upper-cased names, so an entry only matches when the config writes it in upper case.
	 */
	public static ArrayList<String> allowedFeildList = new ArrayList<String>();
	/**
	 * Written by checkXml with the upper-cased blacklist entry it matched, and read by
	 * checkVulnerability right after checkXml returns true.
	 */
	String xmlKeyword = "";
	E12GenericUtility e12GenericUtility = new E12GenericUtility();
	
	public Firewall() 
	{
		
	}
	/**
	 * Does nothing when the file is absent. Otherwise it expects ROOT.SERVLET_DETAILS to be an
	 * array of objects that map servlet names to objects holding a PARAMETER_DETAIL array. Every
	 * parameter object there needs MIN_LEN, MAX_LEN and SPACE_ALLOW, or the resulting exception is
	 * rethrown as ITMException. New entries are appended to whatever the lists already hold.
	 */
	public static void scanInput() throws ITMException
	{
		String filePath = "";
		
		try
		{
			filePath = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "configuration" +  File.separator + "ServerParameterFirewall.json";
			BaseLogger.log("3", null, null, "Firewall.sacnInput() json filePath:["+filePath+"]");
			
			
			File fileObject = new File(filePath);
			if(fileObject.exists())
			{
				
				JsonObject jsonData = (JsonObject) E12GenericUtility.readJsonFile(filePath);
				JsonObject mianJsonData = (JsonObject) jsonData.get("ROOT");
				JsonArray jsonArray1  = mianJsonData.getAsJsonArray("SERVLET_DETAILS");
				JsonArray jsonArray = null;
				JsonObject currentJson = null;
				
				for(int j = 0 ; j < jsonArray1.size() ; j ++)
				{
					
					
					JsonObject currentJson1 = (JsonObject) jsonArray1.get(j);
					for (Iterator<String> keys = currentJson1.keySet().iterator(); keys.hasNext();)
					{
						String servletKey=keys.next();
						HashMap<String, HashMap<String, String>> parameterMap = new HashMap<String, HashMap<String, String>>();
						
						 // When a servlet entry is not an object, an empty parameter map is still
						 // stored under its name.
						 if (currentJson1.get(servletKey) instanceof JsonObject) 
							{
								JsonObject servletJson = (JsonObject)currentJson1.get(servletKey);
								jsonArray  = servletJson.getAsJsonArray("PARAMETER_DETAIL");
								
								for(int i = 0 ; i < jsonArray.size() ; i ++)
								{
									currentJson = (JsonObject) jsonArray.get(i);
									for (Iterator<String> keys1 = currentJson.keySet().iterator(); keys1.hasNext();)
									{
										String key=keys1.next();
										if (currentJson.get(key) instanceof JsonObject) 
										  {
											  JsonObject detailJson = (JsonObject)currentJson.get(key);
											  HashMap<String, String> parameterDetailsMap = new HashMap<String, String>();
											  
											  parameterDetailsMap.put("MIN_LEN", detailJson.get("MIN_LEN").getAsString());
											  parameterDetailsMap.put("MAX_LEN", detailJson.get("MAX_LEN").getAsString());
											  parameterDetailsMap.put("SPACE_ALLOW", detailJson.get("SPACE_ALLOW").getAsString());
											  parameterMap.put(key.toUpperCase(), parameterDetailsMap);
										  }
									}
								}
							}
						// A later servlet whose name matches in upper case replaces the earlier
						// servlet's map as a whole.
						servletParameterMap.put(servletKey.toUpperCase(), parameterMap);
					}
				}		
				
				JsonElement blackListData = mianJsonData.get("BLACKLISTED_KEYWORDS");
				JsonElement blackListDataInput = mianJsonData.get("BLACKLISTED_INPUTS");
				JsonElement allowedFields = mianJsonData.get("ALLOWED_FEILDS");
				
				// Each list is a single comma-separated string, so "a, b" yields "a" and " b" with
				// the space kept; a missing key leaves that list unchanged.
				if(blackListData != null)
				{
					String keywordsArray[] = (blackListData.getAsString().split(","));
					for(int l = 0 ; l < keywordsArray.length ; l ++)
					{
						blackListedKeywordList.add(keywordsArray[l]);
					}
				}
				if(blackListDataInput != null)
				{
					String keywordsArray[] = (blackListDataInput.getAsString().split(","));
					for(int l = 0 ; l < keywordsArray.length ; l ++)
					{
						blackListedInputList.add(keywordsArray[l]);
					}
				}
				
				if(allowedFields != null)
				{
					String keywordsArray[] = (allowedFields.getAsString().split(","));
					for(int l = 0 ; l < keywordsArray.length ; l ++)
					{
						allowedFeildList.add(keywordsArray[l]);
					}
				}
			}
			
		}
		catch(Exception e)
		{
			
			BaseLogger.log("0", null, null, "Firewall.sacnInput() Exception:["+E12GenericUtility.getStackTrace(e)+"]");	
			throw new ITMException(e);
		}
		
	}
	
	/**
	 * Returns "" when nothing fails, otherwise "INVALID_REQUEST_PARAMETER~~key~~value~~reason" for
	 * the first failing pair. Values are examined as received, because no decoding happens here.
	 */
	public String checkVulnerability(String queryString, String servletPathString, UserInfoBean userInfo, String requestURI, String requestURL) throws ITMException
	{

		String result = "";
		try
		{
			
			// servlet keys are stored without a leading slash, so "/Login" has to become "Login"
			// before it can match the key "LOGIN".
			if(servletPathString != null && servletPathString.startsWith("/"))
			{
				servletPathString = servletPathString.substring(1);
				
			}
			
			// A null or empty query string skips every check and returns "".
			if(!"".equals(E12GenericUtility.checkNull(queryString)))
			{
				String parameterArr[] =  queryString.split("&");
				
				
				
				if(parameterArr != null && parameterArr.length > 0)
				{
					for(int i = 0 ; i < parameterArr.length ; i ++)
					{
						
						String keyValue = parameterArr[i];
						if(keyValue != null && !"".equals(E12GenericUtility.checkNull(keyValue)))
						{
							String key = "";
							String value = "";
							int checkXml = keyValue.indexOf("<?xml");
							
							
							// Both branches cut the pair at its first "=", so "id=a=b" gives key
							// "id" and value "a=b". A pair with no "=", such as "flag", gets the
							// whole text as its key and "" as its value.
							if(checkXml == -1 || keyValue.indexOf("=") == -1)
							{
								String keyValueArr[] = keyValue.split("=", 2);
								for(int j = 0 ; j < keyValueArr.length ; j ++)
								{
									if(j == 0)
									{
										key = keyValueArr[0];
									}
									else if(j == 1)
									{
										value = keyValueArr[1];
									}
								}
							}
							else
							{
								key = keyValue.substring(0 , keyValue.indexOf("="));
								value = keyValue.substring(keyValue.indexOf("=") + 1);
							}
						
							
							if(value != null && blackListedKeywordList != null && blackListedKeywordList.size() > 0)
							{
								
								boolean keywordExist = false;
								String keyword = "";
								// The first entry in list order that matches decides the reported
								// keyword.
								for(int k = 0 ; k < blackListedKeywordList.size() ; k ++)
								{
									String blacklistedKeyWord = blackListedKeywordList.get(k);
									if(value.toUpperCase().contains(blacklistedKeyWord.toUpperCase()))
									{
										keywordExist = true;
										keyword = blacklistedKeyWord.toUpperCase();
										break;
									}
								}
								
								if(keywordExist)
								{
									result = "INVALID_REQUEST_PARAMETER~~"+key+"~~"+ value+"~~"+"Parameter value contains blacklisted keword:"+ keyword;
									// This break leaves the loop over pairs, so the pairs after a
									// failing one are never checked.
									break;
								}
							}
							
							if(value != null && key != null && blackListedInputList != null && blackListedInputList.size() > 0)
							{
								// check the allowed field list
								if(allowedFeildList.size() == 0 || !allowedFeildList.contains(key.toUpperCase()))
								{
									BaseLogger.log("0", null, null, " value : ["+value+"]");	
									
									// A value containing "<?xml" is checked element by element
									// through checkXml; any other value is checked as one string.
									int xmlValue = value.indexOf("<?xml");
									
									boolean keywordExist = false;
									String keyword = "";
									if(xmlValue == -1)
									{
										for(int k = 0 ; k < blackListedInputList.size() ; k ++)
										{
											String blacklistedInput = blackListedInputList.get(k);
											if(value.toUpperCase().contains(blacklistedInput.toUpperCase()))
											{
												keywordExist = true;
												keyword = blacklistedInput.toUpperCase();
												break;
											}
										}
									}
									else
									{
										keywordExist = checkXml(value);
										// xmlKeyword is read only when checkXml returned true, so
										// a stale value from an earlier call is never reported.
										keyword = xmlKeyword;
									}
									
									if(keywordExist)
									{
										BaseLogger.log("0", null, null, "Firewall.checkVulnerability() keywordExist : ["+keywordExist+"]");
										result = "INVALID_REQUEST_PARAMETER~~"+key+"~~"+ value+"~~"+"Parameter value contains blacklisted Input:"+ keyword;
										break;
									}
								}
							}
							
							// Length and space rules apply only when both the servlet and the
							// parameter are configured and the value is non-empty, so an empty
							// value passes even when MIN_LEN is above zero.
							if(key != null && value != null && servletParameterMap != null && servletParameterMap.size() > 0 && servletParameterMap.containsKey(servletPathString.toUpperCase()) && (!"".equals(E12GenericUtility.checkNull(value))))
							{
								int length = value.length();
								
								HashMap<String, HashMap<String, String>> parameterMap = servletParameterMap.get(servletPathString.toUpperCase());
								if(parameterMap != null && parameterMap.size() > 0 && parameterMap.containsKey(key.toUpperCase()))
								{
									HashMap parameterDetailsMap = parameterMap.get(key.toUpperCase());
									if(parameterDetailsMap != null && parameterDetailsMap.size() > 0)
									{
										
										String minLength= E12GenericUtility.checkNull((String)parameterDetailsMap.get("MIN_LEN"));
										String maxLength= E12GenericUtility.checkNull((String)parameterDetailsMap.get("MAX_LEN"));
										String spaceAllow= E12GenericUtility.checkNull((String)parameterDetailsMap.get("SPACE_ALLOW"));
										
										// A blank limit becomes 0, so a blank MAX_LEN rejects any
										// non-empty value: "abc" has length 3, which is greater
										// than 0. A non-numeric limit throws
										// NumberFormatException, which is rethrown as
										// ITMException.
										if(minLength.length() == 0)
										{
											minLength = "0";
										}
										if(maxLength.length() == 0)
										{
											maxLength = "0";
										}
										
										int minLen = Integer.parseInt(minLength);
										int maxLen = Integer.parseInt(maxLength);
										
										// With MIN_LEN 2 and MAX_LEN 5, "abcdef" (length 6) fails
										// here. "ab c" passes this check and then fails the space
										// check when SPACE_ALLOW is "N".
										if(length < minLen || length > maxLen)
										{
											
											result = "INVALID_REQUEST_PARAMETER~~"+key+"~~"+ value+"~~"+"Parameter value length out of range";
											
											break;
										}
										else if("N".equalsIgnoreCase(spaceAllow) && value.contains(" "))
										{
											result = "INVALID_REQUEST_PARAMETER~~"+key+"~~"+ value+"~~"+"Parameter value contains space";
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, null, "Firewall.checkVulnerability() Exception : ["+E12GenericUtility.getStackTrace(e)+"]");	
			throw new ITMException(e);
		}
		BaseLogger.log("0", null, null, "Firewall.checkVulnerability() result : ["+result+"]");
		return result;
	}
	
	
	/**
	 * Walks each element named Root, then its children whose names start with "Detail", then their
	 * element children, skipping any named "attribute". For each element it takes the value of the
	 * first child node as the column text and checks it against the input blacklist unless the
	 * element name is exempt. The method returns true at the first match and records that match in
	 * xmlKeyword.
	 */
	public boolean checkXml(String xmlString)
	{
		
		boolean xmlKeywordExist = false;
		BaseLogger.log("0", null, null, " inside checkXml ["+xmlString+"] ");
		try 
		{
			
			Document dom = e12GenericUtility.parseString(xmlString);
			BaseLogger.log("0", null, null, "serializeDom dom : ["+e12GenericUtility.serializeDom(dom).toString()+"]");
			
			NodeList childNodeList = null;
			Node parentNode = null;
			Node childNode = null;
			String childNodeName = null;
			NodeList cList = null;
			NodeList parentNodeList = dom.getElementsByTagName("Root");
		
			for(int i = 0 ; i < parentNodeList.getLength() ; i++)
			{
				parentNode = parentNodeList.item(i);
				childNodeList = parentNode.getChildNodes();
				int childNodeListLength = childNodeList.getLength();
				// Checking the flag in the loop conditions ends both inner loops once the break at
				// the match fires.
				for(int ctr = 0; ctr < childNodeListLength && (!xmlKeywordExist); ctr++)
				{
					childNode = childNodeList.item(ctr);
					childNodeName = childNode.getNodeName();
					cList = childNode.getChildNodes();
				
					if(childNodeName.startsWith("Detail"))
					{
						for(int cListIterator = 0; cListIterator < cList.getLength() && (!xmlKeywordExist); cListIterator++)
						{
							String columnValue = "";
							
							Node cNode = cList.item(cListIterator);
							
						
							// Node type 1 is ELEMENT_NODE, so whitespace text nodes between
							// elements land in the else branch.
							if(cNode != null && cNode.getNodeType() == 1)
							{
								String cNodeName = cNode.getNodeName();
							
								if(cNodeName!=null && !cNodeName.equalsIgnoreCase("attribute") && cNode.getFirstChild() != null)
								{
									// When the first child is itself an element, this value is
									// null, and the exception that follows sends control to the
									// whole-string scan in the catch block.
									columnValue = cNode.getFirstChild().getNodeValue();
									
									if(allowedFeildList.size() == 0 || !allowedFeildList.contains(cNodeName.toUpperCase()))
									{
										for(int k = 0 ; k < blackListedInputList.size() ; k ++)
										{
											String blacklistedInput = blackListedInputList.get(k);
											if ((blacklistedInput != null)) 
											{
												if( columnValue.toUpperCase().contains(blacklistedInput.toUpperCase())) 
												{
													xmlKeywordExist = true;
													xmlKeyword = blacklistedInput.toUpperCase();
													BaseLogger.log("0", null, null, "["+cNodeName+" contains blackListed Input Value]");
													break;
												}
											}
											else 
											{
												System.out.println("blacklistedinput getting blank...");
												BaseLogger.log("0", null, null, "blacklistedinput getting Null...");
											}
										}
										
									}
								}
							}
							else 
							{
								BaseLogger.log("0", null, null, "cNode getting Null...");
							}
						}
					}
				
				}
			}
			
		
			return xmlKeywordExist;
		}catch (Exception ex) {
			BaseLogger.log("0", null, null, "Firewall.checkVulnerability() dom : ["+ex+"]");	
			String upperXmlString = xmlString == null ? "" : xmlString.toUpperCase();
			for(int k = 0 ; k < blackListedInputList.size() ; k ++)
			{
				String blacklistedInput = blackListedInputList.get(k);
				if(blacklistedInput != null && upperXmlString.contains(blacklistedInput.toUpperCase()))
				{
					xmlKeywordExist = true;
					xmlKeyword = blacklistedInput.toUpperCase();
					break;
				}
			}
		}
		
		return xmlKeywordExist;
	}
	

}

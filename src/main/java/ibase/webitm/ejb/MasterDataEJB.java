/*
 * Serves a business object's browse data as one XML or JSON string, a user's saved drafts as one
 * wrapped XML document, and header deletes. Each browse call builds a fresh DB2JSONGenerator and
 * hands it the row-security map and per-form values read through DBAccessEJB. The generator writes
 * a data file under the server home; the bean reads that file back, keeps a copy named from login
 * code, object name and editorId, and deletes the original. Browse calls open a pending event-log
 * entry first and update it to Success or Exception at the end. The editorId field is the only
 * state kept between calls, so setEditorId should come before browsing for the kept files and log
 * lines to carry it.
 */
package ibase.webitm.ejb;

import ibase.bean.EventLogInfoBean;
import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2JSONGenerator;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateful session bean that serves browse data (as XML or JSON), draft edit XML and header
 * deletes for a business object; it keeps the editor id its client sets.
 */
@Stateful
public class MasterDataEJB implements MasterDataRemote, MasterDataLocal 
{
	@Resource private javax.ejb.SessionContext sessionContext;
	
	/**
	 * Lifecycle callbacks with empty bodies; nothing is opened on creation or released on removal,
	 * activation or passivation.
	 */
	public void ejbCreate() {} 
	public void ejbRemove() {} 
	public void ejbActivate() {} 
	public void ejbPassivate() {} 
	
	/** 
	* This function is used to get the Browse data from the source tables. 
	* It uses DB2XMLGenerator for getting the XML data String representation.
	* @param objName The name of the BO.
	* @param objContext The context in which the function is called.
	* @param pageContext The page context passed on to the generator.
	* @param qryParam The filter criteria passed from the UI to get the specific record for objName BO.
	* @param qryParamType This is the tag use which will identify the type of filter data passed.
	* @param advQuery This is the advQuery data which is being passed from the UI.
	* @param userInfo The UserInfoBean data of the logged in user.
	* @return String The XML output data.
	* @throws ITMException
	*/
	@Override
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo) throws RemoteException, ITMException
	{
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB]getXMLFromDBForBrow ........");
		String retString = null;
		Date startTime = new Date();
		// The event bean is built before the try block, so a failure here, such as a null
		// userInfo, leaves the method without being wrapped and no event entry is written.
		EventLogInfoBean eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());		
		try
		{

			// Opens the audit entry with a null end time and status pending; every path below
			// updates it with the same login, object, session, editorId and start time, to Success
			// or Exception.
			eventInfoBean
					.userEventEJB
					.setEventLog(
							userInfo.getLoginCode(),
							objName,
							userInfo.getSesstionId(),
							editorId,
							"VIEW",
							"get_data",
							startTime,
							null,
							"objContext:[" + objContext + "], pageContext:[" + pageContext + "], qryParam:[" + qryParam + "] [" + qryParamType + "]",
							"Not Applicable", 
							"pending", 
							"SA",
							""); 
			BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Invoking DB2XMLGenerator ......");
			// A new generator per call, so row-security and form settings from an earlier browse
			// do not carry over.
			DB2JSONGenerator db2xmlgen = new DB2JSONGenerator(objName);
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ic = new InitialContext(appConnect.getProperty());
			DBAccessEJB dbAccess = new DBAccessEJB();
			// Row security is looked up from the object name and the serialized user; when no map
			// comes back the generator runs without one.
			HashMap rowSecurityInfo = dbAccess.getRowSecurityInfoMap(objName, userInfo.toString());
			if(rowSecurityInfo!=null)
			{
				db2xmlgen.setRowSecurityInfo(rowSecurityInfo);
			}
			// One entry per form of the object, each itself an ArrayList, as the cast below
			// requires.
			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
			int noOfForms = objFormsDetailList.size();
			for(int i=0; i<noOfForms; i++)
			{
				ArrayList currFormDetailList = (ArrayList)objFormsDetailList.get(i);
				// Only lists longer than 27 entries have index 27, so shorter forms get no map
				// entry. Keys are 1-based form numbers as strings: the first form (i = 0) is
				// stored under "1", the third under "3".
				if(currFormDetailList.size()>27)
				{
					(db2xmlgen.getFormWisePkFldNameMap()).put(i+1+"", currFormDetailList.get(27)+""); 
				}
			}
			// The generator returns a file name relative to the xmldatafiles folder, which
			// readFile prefixes; the user is passed in its string form.
			String xmlFile = db2xmlgen.createXML(objName, objContext, pageContext, qryParam, qryParamType, advQuery, (userInfo!=null?userInfo.toString():null));
			BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Reading from XML Data File ==>\n" + xmlFile); 
			// The file must be read before renameFile runs, because renameFile deletes the source
			// file.
			retString = readFile(xmlFile);

			// The copy is named login_object_editorId plus .xml, e.g. login ADM, object item,
			// editorId E1 give ADM_item_E1.xml; with editorId unset the name ends in an
			// underscore, ADM_item_.xml. Failures in this step are swallowed, so the browse still
			// returns its data.
			renameFile(xmlFile, userInfo.getLoginCode() + "_" + objName + "_" + editorId);

			db2xmlgen = null;
			
			// Marks the entry Success with the end time; reached whenever reading the file
			// succeeded, since the copy step never throws.
			eventInfoBean
					.userEventEJB
					.updateEventLog(
							userInfo.getLoginCode(),
							objName,
							userInfo.getSesstionId(),
							editorId,
							"VIEW",
							"get_data",
							startTime,
							new java.util.Date(),
							"objContext:[" + objContext + "], pageContext:[" + pageContext + "], qryParam:[" + qryParam + "] [" + qryParamType + "]",
							"Not Applicable",
							"Success",
							"SA","");
			
			dbAccess = null;
		}
		catch(ITMException itme)
		{
			// An ITMException from the generator or the lookups is rethrown as is after the entry
			// is marked Exception; the handlers after this one wrap other causes in a new
			// ITMException.
			eventInfoBean
					.userEventEJB
					.updateEventLog(
							userInfo.getLoginCode(),
							objName,
							userInfo.getSesstionId(),
							editorId,
							"VIEW",
							"get_data",
							startTime,
							new java.util.Date(),
							"objContext:[" + objContext + "], pageContext:[" + pageContext + "], qryParam:[" + qryParam + "] [" + qryParamType + "]",
							"Not Applicable",
							"Exception", 
							"SA",
							itme.getMessage());
			
			BaseLogger.log("0", userInfo, editorId, "ITMException :MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n");
			throw itme;
		}
		catch(FileNotFoundException foe)
		{
			// Listed before IOException because it is a subclass; a generated file that cannot be
			// opened ends here. The wrapper built here only supplies the message for the entry,
			// and a second wrapper of the same cause is thrown.
			ITMException ie = new ITMException(foe);
			eventInfoBean
					.userEventEJB
					.updateEventLog(
							userInfo.getLoginCode(),
							objName,
							userInfo.getSesstionId(),
							editorId,
							"VIEW",
							"get_data",
							startTime,
							new java.util.Date(),
							"objContext:[" + objContext + "], pageContext:[" + pageContext + "], qryParam:[" + qryParam + "] [" + qryParamType + "]",
							"Not Applicable", 
							"Exception", 
							"SA",
							ie.getMessage());
			
			BaseLogger.log("0", userInfo,editorId, "MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n"+foe);
			throw new ITMException(foe);
		}
		catch(IOException ioe)
		{
			// Any other IOException, such as a read or decoding error inside readFile.
			ITMException ie = new ITMException(ioe);
			eventInfoBean
					.userEventEJB
					.updateEventLog(
							userInfo.getLoginCode(),
							objName,
							userInfo.getSesstionId(),
							editorId,
							"VIEW",
							"get_data",
							startTime,
							new java.util.Date(),
							"objContext:[" + objContext + "], pageContext:[" + pageContext + "], qryParam:[" + qryParam + "] [" + qryParamType + "]",
							"Not Applicable", 
							"Exception", 
							"SA",
							ie.getMessage());
			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: File IOException ==>\n"+ioe);
			throw new ITMException(ioe);
		}
		catch(Exception e)
		{
			// Catches everything else, including runtime errors such as a failed cast of a form
			// entry or a naming-context failure.
			ITMException ie = new ITMException(e);
			eventInfoBean
					.userEventEJB
					.updateEventLog(
							userInfo.getLoginCode(),
							objName,
							userInfo.getSesstionId(),
							editorId,
							"VIEW",
							"get_data",
							startTime,
							new java.util.Date(),
							"objContext:[" + objContext + "], pageContext:[" + pageContext + "], qryParam:[" + qryParam + "] [" + qryParamType + "]",
							"Not Applicable", 
							"Exception", 
							"SA",
							ie.getMessage());

			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: Generic Exception ==>\n"+e);
			throw new ITMException(e);
		}
		
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB][getXmlfromDBForBrow]Returning String.....");
		return retString;
	}


	/**
	 * Same as above, with the RCP flag passed on to the generator.
	 *
	 */
	@Override
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP) throws RemoteException, ITMException
	{
		// Same flow as the overload above with the RCP flag set on the generator; here the event
		// bean is made inside the try block, so each handler checks it for null before updating
		// the entry.
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB]getXMLFromDBForBrow ........");
		String retString = null;

		 EventLogInfoBean eventInfoBean = null;
        Date startTime = null;
		try
		{
		      startTime = new java.util.Date();
		   eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());
		   // If creating the event bean fails, startTime is already set but no entry exists, and
		   // the handlers skip the update.
		   eventInfoBean.userEventEJB.setEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),editorId,"VIEW","get_data",startTime,null,"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Pending", "SA","");
		   
		   BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Invoking DB2XMLGenerator ......");
						
			DB2JSONGenerator db2xmlgen = new DB2JSONGenerator(objName);
			// Set before createXML so the flag is in place when the file is built.
			db2xmlgen.setRCP(isRCP);
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ic = new InitialContext(appConnect.getProperty());
			DBAccessEJB dbAccess = new DBAccessEJB();
			HashMap rowSecurityInfo = dbAccess.getRowSecurityInfoMap(objName, userInfo.toString());
			if(rowSecurityInfo!=null)
			{
				db2xmlgen.setRowSecurityInfo(rowSecurityInfo);
			}
			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
			int noOfForms = objFormsDetailList.size();
			for(int i=0; i<noOfForms; i++)
			{
				ArrayList currFormDetailList = (ArrayList)objFormsDetailList.get(i);
				if(currFormDetailList.size()>27)
				{
					(db2xmlgen.getFormWisePkFldNameMap()).put(i+1+"", currFormDetailList.get(27)+""); 
				}
			}
			String xmlFile = db2xmlgen.createXML(objName, objContext, pageContext, qryParam, qryParamType, advQuery, (userInfo!=null?userInfo.toString():null));
			BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Reading from XML Data File ==>\n" + xmlFile);

			retString = readFile(xmlFile);

			renameFile(xmlFile, userInfo.getLoginCode() + "_" + objName + "_" + editorId);

			db2xmlgen = null;
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),editorId,"VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]", "Not Applicable","Success", "SA","");

			dbAccess = null;
		}
		catch(ITMException itme)
		{   
		   if(eventInfoBean != null)
		   {
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),editorId,"VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]", "Not Applicable","Exception", "SA",itme.getMessage());
		   }
			BaseLogger.log("0", userInfo, editorId, "ITMException : MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n");
			throw itme;
		}
		catch(FileNotFoundException foe)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(foe);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),editorId,"VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception","SA",ie.getMessage());
		   }
			BaseLogger.log("0", userInfo,editorId, "MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n"+foe);
			throw new ITMException(foe);
		}
		catch(IOException ioe)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(ioe);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),editorId,"VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception", "SA",ie.getMessage());
		   }
			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: File IOException ==>\n"+ioe);
			throw new ITMException(ioe);
		}
		catch(Exception e)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(e);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),editorId,"VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception", "SA",ie.getMessage());
  		   }

			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: Generic Exception ==>\n"+e);
			throw new ITMException(e);
		}
		
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB][getXmlfromDBForBrow]Returning String.....");
		return retString;
	}


	/**
	 * Delegates with no incremental-search map; the IOException handler below also receives a
	 * FileNotFoundException, since no separate handler comes before it.
	 */
	@Override
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP, String globalFilterFlag) throws RemoteException, ITMException
	{
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB]getXMLFromDBForBrow ........");
		String retString = null;
		
		try
		{
			// Passing null for incrementalSearchParam leaves the generator's current and upto row
			// numbers unset.
			retString = getXMLFromDBForBrow(objName, objContext, pageContext, qryParam, qryParamType, advQuery, userInfo, isRCP, globalFilterFlag, null );
			
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, editorId, "ITMException : MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n");
			throw itme;
		}
		catch(IOException ioe)
		{
			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: File IOException ==>\n"+ioe);
			throw new ITMException(ioe);
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: Generic Exception ==>\n"+e);
			throw new ITMException(e);
		}
		
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB][getXmlfromDBForBrow]Returning String.....");
		return retString;
	}
	@Override
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP, String globalFilterFlag,HashMap<String, String> incrementalSearchParam) throws RemoteException, ITMException
		{
			// Fills in isMaxBrowCheck as true, so every caller of this signature gets that flag
			// on.
			return getXMLFromDBForBrow( objName,  objContext,  pageContext,  qryParam,  qryParamType,  advQuery,  userInfo,  isRCP,  globalFilterFlag, incrementalSearchParam, true);
		}

	/**
	 * The full browse path the shorter XML overloads above end in; unlike the first two it also
	 * hands the form list itself to the generator and can pass current and upto row numbers.
	 */
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP, String globalFilterFlag,HashMap<String, String> incrementalSearchParam, boolean isMaxBrowCheck) throws RemoteException, ITMException
	{
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB]getXMLFromDBForBrow ........");
		String retString = null;
	   
		EventLogInfoBean eventInfoBean = null;
        Date startTime = null;
		try
		{
			   startTime = new java.util.Date();
			   
		   eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());
		   // The event entry here is written with an empty editor id, while log lines and the kept
		   // file name still use editorId.
		   eventInfoBean.userEventEJB.setEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,null,"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Pending", "SA","");
		   
		   BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Invoking DB2XMLGenerator ......");
		   
		   DB2JSONGenerator db2xmlgen = new DB2JSONGenerator(objName);
		   db2xmlgen.setRCP(isRCP);
		   AppConnectParm appConnect = new AppConnectParm();
		   InitialContext ic = new InitialContext(appConnect.getProperty());
		   DBAccessEJB dbAccess = new DBAccessEJB();
		   HashMap rowSecurityInfo = dbAccess.getRowSecurityInfoMap(objName, userInfo.toString());
		   if(rowSecurityInfo!=null)
		   {
			   db2xmlgen.setRowSecurityInfo(rowSecurityInfo);
		   }
		   ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
		   int noOfForms = objFormsDetailList.size();
		   for(int i=0; i<noOfForms; i++)
		   {
			   ArrayList currFormDetailList = (ArrayList)objFormsDetailList.get(i);
			   if(currFormDetailList.size()>27)
			   {
				   (db2xmlgen.getFormWisePkFldNameMap()).put(i+1+"", currFormDetailList.get(27)+""); 
			   }
		   }
		   // The whole form list goes to the generator as well as the index-27 values taken from
		   // it.
		   db2xmlgen.setObjFormsDetailList(objFormsDetailList);
		   
		   // Both CURR_ROW_NUM and UPTO_ROW_NUM must be present and hold integers: a missing key
		   // yields null, Integer.parseInt then throws NumberFormatException, and the generic
		   // handler wraps it as ITMException. For example {CURR_ROW_NUM=1, UPTO_ROW_NUM=50} sets
		   // 1 and 50.
		   if(incrementalSearchParam !=null)
			{
			   db2xmlgen.setCurrentRowNum(Integer.parseInt(incrementalSearchParam.get("CURR_ROW_NUM")));
			   db2xmlgen.setUptoRowNum(Integer.parseInt(incrementalSearchParam.get("UPTO_ROW_NUM")));
			}
		   
		   // Here createXML also receives globalFilterFlag and isMaxBrowCheck.
		   String xmlFile = db2xmlgen.createXML(objName, objContext, pageContext, qryParam, qryParamType, advQuery, (userInfo!=null?userInfo.toString():null), globalFilterFlag, isMaxBrowCheck);
		   
		   retString = readFile(xmlFile);

		   renameFile(xmlFile, userInfo.getLoginCode() + "_" + objName + "_" + editorId);

		   db2xmlgen = null;
		   eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]", "Not Applicable","Success", "SA","");

			dbAccess = null;
		}
		catch(ITMException itme)
		{   
		   if(eventInfoBean != null)
		   {
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]", "Not Applicable","Exception", "SA",itme.getMessage());
		   }
			BaseLogger.log("0", userInfo, editorId, "ITMException : MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n");
			throw itme;
		}
		catch(FileNotFoundException foe)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(foe);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception","SA",ie.getMessage());
		   }
			BaseLogger.log("0", userInfo,editorId, "MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n"+foe);
			throw new ITMException(foe);
		}
		catch(IOException ioe)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(ioe);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception", "SA",ie.getMessage());
		   }
			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: File IOException ==>\n"+ioe);
			throw new ITMException(ioe);
		}
		catch(Exception e)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(e);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception", "SA",ie.getMessage());
  		   }

			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: Generic Exception ==>\n"+e);
			throw new ITMException(e);
		}
		
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB][getXmlfromDBForBrow]Returning String.....");
		
		return retString;
	}
	
	/**
	 * 
	 * This function is used to get the Browse data in JSON form.
	 * 
	 * */
	
	public String getJSONFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP, String globalFilterFlag,HashMap<String, String> incrementalSearchParam, boolean isMaxBrowCheck) throws RemoteException, ITMException
	{
		// Mirrors the last XML overload step by step, but asks the generator for JSON, then reads
		// and keeps the file in the jsondatafiles folder with a .json suffix.
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB]getXMLFromDBForBrow ........");
		String retString = null;
	   
		EventLogInfoBean eventInfoBean = null;
        Date startTime = null;
		try
		{
			   startTime = new java.util.Date();
			   
		   eventInfoBean = new EventLogInfoBean(userInfo.getLoginCode());
		   eventInfoBean.userEventEJB.setEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,null,"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Pending", "SA","");
		   
		   BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Invoking DB2XMLGenerator ......");
		   
		   DB2JSONGenerator db2JsonGen = new DB2JSONGenerator(objName);
		   
		   db2JsonGen.setRCP(isRCP);
		   AppConnectParm appConnect = new AppConnectParm();
		   InitialContext ic = new InitialContext(appConnect.getProperty());
		   DBAccessEJB dbAccess = new DBAccessEJB();
		   // These two lines write the serialized user and its level to the log at level 3.
		   BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Invoking userInfo.toString() ......" + userInfo.toString());
		   BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Invoking userInfo.userLevel ......" + userInfo.getUserLevel());
		   HashMap rowSecurityInfo = dbAccess.getRowSecurityInfoMap(objName, userInfo.toString());
		   if(rowSecurityInfo!=null)
		   {
			   db2JsonGen.setRowSecurityInfo(rowSecurityInfo);
		   }
		   ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
		   int noOfForms = objFormsDetailList.size();
		   for(int i=0; i<noOfForms; i++)
		   {
			   ArrayList currFormDetailList = (ArrayList)objFormsDetailList.get(i);
			   if(currFormDetailList.size()>27)
			   {
				   (db2JsonGen.getFormWisePkFldNameMap()).put(i+1+"", currFormDetailList.get(27)+""); 
			   }
		   }
		   db2JsonGen.setObjFormsDetailList(objFormsDetailList);
		   
		   if(incrementalSearchParam !=null)
			{
			   db2JsonGen.setCurrentRowNum(Integer.parseInt(incrementalSearchParam.get("CURR_ROW_NUM")));
			   db2JsonGen.setUptoRowNum(Integer.parseInt(incrementalSearchParam.get("UPTO_ROW_NUM")));
			}
		   
		   // createJSON returns a name relative to jsondatafiles, which readJSONFile prefixes.
		   String jsonFile = db2JsonGen.createJSON(objName, objContext, pageContext, qryParam, qryParamType, advQuery, (userInfo!=null?userInfo.toString():null), globalFilterFlag, isMaxBrowCheck);
		   BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Reading from JSON Data File ==>\n" + jsonFile);
		   retString = readJSONFile(jsonFile);
		   // readJSONFile returns a string or throws, so retString is non-null here.
		   BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Reading from JSON Data File ==>\n" + retString.length());

		   // The kept copy is named as in the XML path but ends in .json, e.g. ADM_item_E1.json.
		   renameJsonFile(jsonFile, userInfo.getLoginCode() + "_" + objName + "_" + editorId);

		   db2JsonGen = null;
		   
		   eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]", "Not Applicable","Success", "SA","");

			dbAccess = null;
		}
		catch(ITMException itme)
		{   
		   if(eventInfoBean != null)
		   {
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]", "Not Applicable","Exception", "SA",itme.getMessage());
		   }
			BaseLogger.log("0", userInfo, editorId, "ITMException : MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n");
			throw itme;
		}
		catch(FileNotFoundException foe)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(foe);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception","SA",ie.getMessage());
		   }
			BaseLogger.log("0", userInfo,editorId, "MasterDataEJB: getxmldatforbrow: XML DataFile Not Found ==>\n"+foe);
			throw new ITMException(foe);
		}
		catch(IOException ioe)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(ioe);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception", "SA",ie.getMessage());
		   }
			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: File IOException ==>\n"+ioe);
			throw new ITMException(ioe);
		}
		catch(Exception e)
		{
		   if(eventInfoBean != null)
		   {
			ITMException ie = new ITMException(e);
			eventInfoBean.userEventEJB.updateEventLog(userInfo.getLoginCode(),objName,userInfo.getSesstionId(),"","VIEW","get_data",startTime,new java.util.Date(),"objContext:["+objContext+"], pageContext:["+pageContext+"], qryParam:["+qryParam+"] ["+qryParamType+"]","Not Applicable","Exception", "SA",ie.getMessage());
  		   }

			BaseLogger.log("0", userInfo, editorId,"MasterDataEJB: getxmldatforbrow: Generic Exception ==>\n"+e);
			throw new ITMException(e);
		}
		
		BaseLogger.log("2", userInfo, editorId, "[MasterDataEJB][getXmlfromDBForBrow]Returning String.....");
		
		return retString;
	}
	
	/**
	 * Builds one document from the user's rows in DRAFT_OBJECTS, narrowed by line number and
	 * object name when given; each stored blob becomes one Detail1 entry inside a fixed envelope.
	 */
	@Override
	public String getDraftBrowXml(String objName, String userID, int draftLineNo, UserInfoBean userInfo) throws RemoteException, ITMException{
		Connection mConnection = null;
		PreparedStatement mPstmt = null;
		ResultSet mRs = null;
		String mQuery = null;
		
		byte[] byteDraftEditXml = new byte[1];
		StringBuffer retDraftEditXmlBuff = new StringBuffer();
		
		try{
			ConnDriver mConnDriver = new ConnDriver();
			// Drafts are read from the user's transaction database, on a connection this method
			// opens and closes itself.
			String transDB = userInfo.getTransDB();
			mConnection = mConnDriver.getConnectDB(transDB);
			StringBuffer addWhereClauseBuff = new StringBuffer();
			boolean isDraftId = false;
			// -1 stands for any line number, so no LINE_NO filter is added.
			if(draftLineNo != -1)
			{
				isDraftId =true;
				addWhereClauseBuff.append(" AND LINE_NO = ").append("?");
			}
			boolean isObjName = false;
			// A null or empty objName leaves out the object filter.
			if(objName!=null && objName.length()>0)
			{
				isObjName =true;
				addWhereClauseBuff.append(" AND OBJ_NAME = ").append("?");
			}
			// Parameters stay positional: USER_ID is always 1, LINE_NO is 2 when present, and
			// OBJ_NAME takes the next free slot.
			mQuery = "SELECT DRAFT_ID, USER_ID, OBJ_NAME, LINE_NO, EDIT_XML_DATA FROM DRAFT_OBJECTS WHERE USER_ID = ?" + addWhereClauseBuff.toString();
			mPstmt = mConnection.prepareStatement(mQuery);
			mPstmt.setString(1, userID);
			if(isDraftId)
			{
				mPstmt.setInt(2, draftLineNo);
			}
			// The object name's index depends on whether a line filter came first: draftLineNo -1
			// with objName item binds item at 2, while draftLineNo 3 binds 3 at 2 and item at 3.
			if(isObjName)
			{
				if(!isDraftId)
				{					
					mPstmt.setString(2, objName);
				}
				else
				{
					mPstmt.setString(3, objName);
				}
			}
			BaseLogger.log("3", userInfo, editorId, "[MasterDataEJB]Executing Query(for draft data ) :" + mQuery);
			mRs = mPstmt.executeQuery();
			ArrayList pkValuesList = new ArrayList();
			String pkValues = "";
			// Each row overwrites userID, objName and draftLineNo with its own values, so after
			// the first row they no longer hold the arguments.
			while(mRs.next()){
				BaseLogger.log("3", userInfo, editorId, "Got a value...............");
				pkValues = mRs.getString(1);
				userID = mRs.getString(2);
				objName = mRs.getString(3);
				draftLineNo = mRs.getInt(4);
				Blob dbBlob = mRs.getBlob(5);
			
				Document currDom = null;
				Node viewNode = null;
				
				// Rows with a null EDIT_XML_DATA add nothing; with no rows or only null blobs the
				// envelope comes back with an empty Header0.
				if(dbBlob != null){
					BaseLogger.log("3", userInfo, editorId, "DB Blob length :" + dbBlob.length() + ":");
					long start = 1;
					// Blob positions are 1-based, hence start 1; the int cast reads the whole blob
					// only while its length fits in an int.
					byte[] b = dbBlob.getBytes(start, (int) dbBlob.length());
					// new String(b) decodes with the platform default charset. The Root wrapper
					// gives the stored content one root element, so it parses even when it holds
					// several top-level elements.
					String deNormalizedString = "<Root>" + new String(b) + "</Root>";
					currDom = parseString(deNormalizedString);
					// The first Detail1 is stamped with the row's line number as domID and its
					// DRAFT_ID as dbID before serializing.
					viewNode = getViewNode(currDom, draftLineNo, pkValues);
					
					// serializeDom omits the XML declaration, so fragments from several rows can
					// be joined into one body.
					retDraftEditXmlBuff.append(serializeDom(viewNode));
				}
			}
			
			// Closing here and setting the field to null lets the finally block skip the
			// statement.
			mPstmt.close();
			mPstmt = null;
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, editorId, "ITMException: MasterDataEJB: getDraftEditXml :");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, editorId, "Exception: MasterDataEJB: getDraftEditXml :" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			// Statement and connection are closed only when a connection was obtained; a failure
			// while closing is thrown as ITMException and, by Java rules, replaces any exception
			// already leaving the try block.
			try
			{
				if(mConnection!=null)
				{
					if(mPstmt != null)
					{
						mPstmt.close();
						mPstmt = null;
					}
					
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				System.err.println("Exception: MasterDataEJB: getDraftEditXml :" + e);
				throw new ITMException(e);
			}
		}
		
		// Wraps the joined fragments in the fixed DocumentRoot, group0 and Header0 envelope.
		return getNormalizedString(retDraftEditXmlBuff.toString());
	}
	
	/** Sets domID and dbID on the first Detail1 node of the document and returns that node.
	* @param dom Document.
	* @param draftLineNo int line no.
	* @param pkValues Primary key values in case it is an edit case in the actual table.
	* @return Node the first Detail1 node with the updated domID and dbID.
	* @throws ITMException.
	* */
	
	
	private Node getViewNode(Document dom, int draftLineNo, String pkValues) throws ITMException{
		BaseLogger.log("2", null, editorId, "[MasterDataEJB]draftLineNo :[" + draftLineNo + "]");
		Node retNode = null;
		
		try{
			  // item(0) is null when no Detail1 exists, and getNamedItem is null when an attribute
			  // is missing; either way the dereference below fails and is rethrown as
			  // ITMException, so the stored XML must have Detail1 with domID and dbID attributes.
			  Node firstDetailNode = dom.getElementsByTagName("Detail1").item(0);
				 
			  (firstDetailNode.getAttributes().getNamedItem("domID")).setNodeValue( String.valueOf(draftLineNo));
			  (firstDetailNode.getAttributes().getNamedItem("dbID")).setNodeValue(pkValues);
			  
			  retNode = firstDetailNode;
			
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, editorId, "Exception :MasterDataEJB :updateDom :==>\n" + e);
			throw new ITMException(e);
		}
		
		return retNode;
	}
	
	/**
	 * Reads a generated file from the xmldatafiles folder under the server home and returns its
	 * text as one string.
	 */
	private String readFile(String fileName) throws Exception
	{
		StringBuffer fileContent = new StringBuffer();
		BufferedReader bfr = null;
		FileInputStream fMainIn = null;
		try
		{
			fMainIn = new FileInputStream(CommonConstants.JBOSSHOME + File.separator + "xmldatafiles" + File.separator + fileName);
			// Decodes with CommonConstants.ENCODING, the same setting used for parsing and
			// serializing elsewhere in this bean.
			bfr = new BufferedReader(new InputStreamReader(fMainIn, CommonConstants.ENCODING));
			String outTempStr = null;
			while ((outTempStr = bfr.readLine()) != null)
			{
				// readLine drops line breaks, so lines are joined with nothing between them: a
				// file holding <a> on one line and <b/></a> on the next yields <a><b/></a>.
				fileContent.append(outTempStr);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// Errors while closing are logged and printed only, so content already read is still
			// returned.
			try
			{
				if (bfr != null)
				{
					bfr.close();
					bfr = null;
				}
				if (fMainIn != null)
				{
					fMainIn.close();
					fMainIn = null;
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0", null, editorId, "Exception in releasing file resource :[" + fileName + "]");
				e.printStackTrace();
			}
		}
		return fileContent.toString();
	}
	
	private String readJSONFile(String fileName) throws Exception
	{
		
		StringBuilder fileContent = new StringBuilder();
		// Same layout as readFile but under jsondatafiles, with lines joined the same way; the
		// reader is closed by try-with-resources, and a read failure is logged with the file name
		// and rethrown unchanged.
		String fileLoc = CommonConstants.JBOSSHOME + File.separator + "jsondatafiles" + File.separator + fileName;
		try (BufferedReader bfr = new BufferedReader(new InputStreamReader(new FileInputStream(fileLoc), CommonConstants.ENCODING)))
		{
			String outTempStr = null;
			while ((outTempStr = bfr.readLine()) != null)
			{
				fileContent.append(outTempStr);
			}
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, editorId, "Exception while reading json file: [" + fileName + "]=" + e.getMessage());
			throw e;
		}
		return fileContent.toString();
	}
	
	private Document parseString(String xmlString) throws ITMException
	{
		Document dom = null;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Parsing is namespace-aware and drops comments; the three features below stop the
			// parser from loading external entities or DTDs, so the result depends only on the
			// given string.
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, CommonConstants.ENCODING);
			
			// The string is encoded with CommonConstants.ENCODING before parsing; any setup or
			// parse failure is logged and rethrown as ITMException.
			ByteArrayInputStream baos = new ByteArrayInputStream(xmlString.getBytes(CommonConstants.ENCODING));
			dom = db.parse(baos);
		}
		catch (Exception e)
		{
			dom = null;
			BaseLogger.log("0", null, editorId, "Exception :MasterDataEJB :parseString :==>\n" + e);
			throw new ITMException(e);
		}
		return dom;
	}

	private String serializeDom(Node dom) throws ITMException
	{
		String retString = null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// An identity transform writes the node and its subtree; omitting the declaration lets
			// the result be embedded in larger documents, as getDraftBrowXml and deleteHeader do.
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			serializer.setOutputProperty(OutputKeys.ENCODING, CommonConstants.ENCODING);
			serializer.transform(new DOMSource(dom), new StreamResult(out));
			// Decodes the bytes with the same encoding they were written in.
			retString = out.toString(CommonConstants.ENCODING);
			out.flush();
			out.close();
			out = null;
		}
		catch (Exception e)
		{
			retString = null;
			BaseLogger.log("0", null, editorId, "Exception :MasterDataEJB :serializeDom :==>\n" + e);
			throw new ITMException(e);
		}
		return retString;
	}
	
	private String getNormalizedString(String nodeString) throws ITMException
	{
		StringBuffer tempStringBuff = new StringBuffer();
		try
		{
			// Places the given fragments inside Header0 of a fixed envelope with description
			// elements; an empty input gives the envelope holding only those descriptions.
			tempStringBuff.append("<DocumentRoot>");
			tempStringBuff.append("<description>Datawindow Root</description>");
			tempStringBuff.append("<group0>");
			tempStringBuff.append("<description>Group0 description</description>");
			tempStringBuff.append("<Header0>");
			tempStringBuff.append("<description>Header0 members</description>");
			tempStringBuff.append(nodeString);
			tempStringBuff.append("</Header0>");
			tempStringBuff.append("</group0>");
			tempStringBuff.append("</DocumentRoot>");
		}
		catch (Exception e)
		{
			BaseLogger.log("0", null, editorId, "Exception :MasterDataEJB :getNormalizedString :==>\n" + e);
			throw new ITMException(e);
		}
		return tempStringBuff.toString();
	}
	
	 /**
    * @param tokenString
    *            the string representation of the ArrayList
    * @param delimiter
    *            the string to be used as token.. This will typically have 1 or 2
    *            characters
    * @return ArrayList the string will be broken down at the tokens and put into
    *         the ArrayList
    * @throws Exception
    */
   private ArrayList getTokenList(String tokenString, String delimiter)
           throws Exception
   {
       // Returns null for null or empty input, a list otherwise.
       BaseLogger.log("2", null, editorId, "[MasterStatefulEJB]Getting arraylist from the string :" + tokenString + ": delimiter :" + delimiter + ":");
       int idx = 0;
       String cToken = "";
       ArrayList returnList = null;
       if ((tokenString != null) && (tokenString.length()> 0) && (tokenString != ""))
       {
           returnList = new ArrayList();
           // Single-character delimiter: splits at every occurrence and always adds the remainder,
           // so A,B, gives [A, B, ] with an empty last entry, and a string without the delimiter
           // gives one entry.
           if (delimiter.length() == 1) // Delimiters is only 1 char.
           {
               while (tokenString.indexOf(delimiter) != -1)
               {
                   idx = tokenString.indexOf(delimiter);
                   cToken = tokenString.substring(0, idx);
                   returnList.add(cToken);
                   tokenString = tokenString.substring(idx + 1, tokenString.length());
               }
               returnList.add(tokenString.substring(0, tokenString.length()));
           }
           else if ((delimiter.length() == 2) && ((delimiter.equals("[]"))
                   || (delimiter.equals("{}")) || (delimiter.equals("()"))))
           {
               // Check for delimiter...[]{}()...multiple chars
               while (tokenString.indexOf(delimiter.substring(0, 1)) != -1)
               {
                   // Bracket pairs: each pass takes the text from position 1 up to the first
                   // closing character, so the string must start with the opening one. Tracing
                   // [a][b]: idx 2 gives a, the rest is [b], idx 2 gives b, the rest is empty and
                   // the result is [a, b].
                   idx = tokenString.indexOf(delimiter.substring(1));
                   cToken = tokenString.substring(1, idx);
                   returnList.add(cToken);
                   tokenString = tokenString.substring(idx + 1, tokenString.length());
               }
           }
       }
       // Any other delimiter, including an empty one, leaves an empty list.
       return returnList;
   }
   
   
   /**
    * Deletes one record: builds a change document from the first header element of saveString plus
    * a Detail1 flagged for delete, then saves it through XML2DBEJB in mode D with pkValue; returns
    * what the save returns, or null when the object has no detail map.
    */
   @Override
   public String deleteHeader(String objName,String pkValue,String saveString, UserInfoBean userInfo) throws RemoteException, ITMException {
	   	String retString = null;
		
		Document headerDom = null;
		Node parentNode = null;
		NodeList headerList = null;
		StringBuffer chgStringBuffer = new StringBuffer();
		
		DBAccessEJB dbAccess = null;
		HashMap objDetailMap = null;
		
		try{
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ic = new InitialContext(appConnect.getProperty());
			dbAccess = new DBAccessEJB();
			
			objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);
			ArrayList objFormsDetailList = dbAccess.getObjFormsDetailList(objName, userInfo);
			int noForms = objFormsDetailList.size();
			// The change document starts with a declaration in CommonConstants.ENCODING and holds
			// one Root element.
			chgStringBuffer.append("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>");
			chgStringBuffer.append("<Root>");
			headerDom = parseString(saveString);
			headerList = headerDom.getElementsByTagName("header");
			// Only the first header element is copied; without one, Root holds just the Detail1
			// entry.
			parentNode = headerList.item(0);
			if(parentNode != null) {
				chgStringBuffer.append(serializeDom(parentNode));
			}
			// A Detail1 with empty ids whose attribute element carries status O and updateFlag D.
			chgStringBuffer.append("<Detail1 dbID='' domID=''>");
			chgStringBuffer.append("<attribute pkNames='' status='O' updateFlag='D' selected='N' />");
			chgStringBuffer.append("</Detail1>");
			chgStringBuffer.append("</Root>");
			
			// Without an object detail map nothing is saved and null is returned.
			if(objDetailMap != null)
			{
				String refSer = (objDetailMap.get("REF_SER") != null?(String)objDetailMap.get("REF_SER"):null);
				
				// AUTO_CONFIRM counts only as Y in any case; TAX_FORMS is split on commas and
				// gives null when absent; WORKFLOW_OPT defaults to 0, and workflow initiation is
				// passed as false.
				boolean isAutoConfirm = (objDetailMap.get("AUTO_CONFIRM") != null && "Y".equalsIgnoreCase((String)objDetailMap.get("AUTO_CONFIRM")));
				ArrayList taxList = getTokenList((String)objDetailMap.get("TAX_FORMS"), ",");
				String wrkflwInit = (String)objDetailMap.get("WRKFLW_INIT");
				boolean isWrkflwToBeInitiated = false;
				String wrkflwOpt = "0";
				wrkflwOpt = (objDetailMap.get("WORKFLOW_OPT")!=null?(String)objDetailMap.get("WORKFLOW_OPT"):wrkflwOpt);
				XML2DBEJB xml2dbejb = new XML2DBEJB();
				
				String auditTrailOpt = (objDetailMap.get("AUDIT_TRAIL_OPT")!= null? (String)objDetailMap.get("AUDIT_TRAIL_OPT"):"1");
				boolean isAuditTrailOn = true;
				// The change string, object name, mode D, form count and pkValue go to saveXML2DB,
				// along with the values read above.
				retString = xml2dbejb.saveXML2DB(refSer, chgStringBuffer.toString(), objName, "D", noForms, false, "BASE", "",isAutoConfirm, "",taxList, wrkflwInit, isWrkflwToBeInitiated, wrkflwOpt, "", "", pkValue, false,isAuditTrailOn, userInfo);
				xml2dbejb = null;
			}
		}catch(Exception e)
		{
			// Any failure, including an ITMException from the lookups or the save, is wrapped in a
			// new ITMException.
			BaseLogger.log("0", userInfo, editorId, "MasterDataEJB: deleteHedear: ==>\n" + e);
			throw new ITMException(e);
		} 
		dbAccess = null;
		return retString;
   }
   
   
   
 /**
  * Same query and assembly as the getDraftBrowXml above, but the user arrives as a string that is
  * turned into a UserInfoBean for its transaction database, and log lines carry no user.
  */
 public String getDraftBrowXml(String objName, String userID, int draftLineNo, String userInfoStr) throws RemoteException, ITMException{
		Connection mConnection = null;
		PreparedStatement mPstmt = null;
		ResultSet mRs = null;
		String mQuery = null;
		
		byte[] byteDraftEditXml = new byte[1];
		StringBuffer retDraftEditXmlBuff = new StringBuffer();
		
		try{
			// Building the bean inside the try means a bad user string surfaces as ITMException.
			UserInfoBean userInfoBean = new UserInfoBean(userInfoStr);
			String transDB = userInfoBean.getTransDB();
			ConnDriver mConnDriver = new ConnDriver();
			mConnection = mConnDriver.getConnectDB(transDB);
			StringBuffer addWhereClauseBuff = new StringBuffer();
			boolean isDraftId = false;
			if(draftLineNo != -1)
			{
				isDraftId =true;
				addWhereClauseBuff.append(" AND LINE_NO = ").append("?");
			}
			boolean isObjName = false;
			if(objName!=null && objName.length()>0)
			{
				isObjName =true;
				addWhereClauseBuff.append(" AND OBJ_NAME = ").append("?");
			}
			mQuery = "SELECT DRAFT_ID, USER_ID, OBJ_NAME, LINE_NO, EDIT_XML_DATA FROM DRAFT_OBJECTS WHERE USER_ID = ?" + addWhereClauseBuff.toString();
			mPstmt = mConnection.prepareStatement(mQuery);
			mPstmt.setString(1, userID);
			if(isDraftId)
			{
				mPstmt.setInt(2, draftLineNo);
			}
			if(isObjName)
			{
				if(!isDraftId)
				{					
					mPstmt.setString(2, objName);
				}
				else
				{
					mPstmt.setString(3, objName);
				}
			}
			BaseLogger.log("3", null, editorId, "[MasterDataEJB]Executing Query(for draft data ) :" + mQuery);
			mRs = mPstmt.executeQuery();
			ArrayList pkValuesList = new ArrayList();
			String pkValues = "";
			while(mRs.next()){
				BaseLogger.log("3", null, editorId, "Got a value...............");
				pkValues = mRs.getString(1);
				userID = mRs.getString(2);
				objName = mRs.getString(3);
				draftLineNo = mRs.getInt(4);
				Blob dbBlob = mRs.getBlob(5);
			
				Document currDom = null;
				Node viewNode = null;
				
				if(dbBlob != null){
					BaseLogger.log("3", null, editorId, "DB Blob length :" + dbBlob.length() + ":");
					long start = 1;
					byte[] b = dbBlob.getBytes(start, (int) dbBlob.length());
					String deNormalizedString = "<Root>" + new String(b) + "</Root>";
					currDom = parseString(deNormalizedString);
					viewNode = getViewNode(currDom, draftLineNo, pkValues);
					
					retDraftEditXmlBuff.append(serializeDom(viewNode));
				}
			}
			
			mPstmt.close();
			mPstmt = null;
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", null, editorId, "ITMException: MasterDataEJB: getDraftEditXml :");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", null, editorId, "Exception: MasterDataEJB: getDraftEditXml :" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if(mConnection!=null)
				{
					if(mPstmt != null)
					{
						mPstmt.close();
						mPstmt = null;
					}
					
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				System.err.println("Exception: MasterDataEJB: getDraftEditXml :" + e);
				throw new ITMException(e);
			}
		}
		
		return getNormalizedString(retDraftEditXmlBuff.toString());
	} 

	/**
	 * Shared by the log calls and the kept file names. It is empty until the client calls
	 * setEditorId.
	 */
	String editorId = "";
	/**
	 * Because the bean is stateful, the value stays for later calls from the same client and
	 * shapes the kept file names, the log lines and the event entries of the first two browse
	 * overloads.
	 */
	@Override
	public void setEditorId(String editorId) {
		
		this.editorId=editorId;
	}
	
	
	public String getEditorId() 
	{
		return editorId;
	}
	
	/**
	 * Returns the given file only when its canonical path lies under the canonical base folder,
	 * otherwise throws IOException.
	 */
	private File fileInside(String baseDir, String filePath) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File file = new File(filePath);
		// Canonical paths resolve .. and links, so baseDir/../x.xml counts as outside;
		// Path.startsWith compares whole name parts, so a sibling folder such as xmldatafiles2 is
		// not taken as inside xmldatafiles.
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
			throw new IOException("File path is outside the data folder: " + filePath);
		}
		return file;
	}
	
	/**
	 * Copies instead of renaming, then deletes the source. Any failure, including the path check,
	 * is printed and swallowed, so the caller still returns its data.
	 */
	private void renameFile(String sourceFileName, String targetFileName) {
        try {
            // Both names are made absolute under xmldatafiles, with .xml added to the target; only
            // the target is checked against the folder.
            String baseDir = CommonConstants.JBOSSHOME + File.separator + "xmldatafiles";
            sourceFileName = baseDir + File.separator +  sourceFileName;
            targetFileName = baseDir + File.separator +  targetFileName + ".xml";

            // fileInside runs before copying, so a target outside the folder stops the step with
            // nothing copied and the source left in place. copyFile replaces an existing target,
            // so repeated browses with the same login, object and editorId keep only the latest
            // file.
            FileUtils.copyFile(new File(sourceFileName), fileInside(baseDir, targetFileName));
            // If the delete fails, the copy stays and the error is printed.
            FileUtils.forceDelete(new File(sourceFileName));

            BaseLogger.log("3", null, editorId,
                    "Renamed from file " + sourceFileName + " to... "
                            + targetFileName + "  ... ");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same steps as renameFile, for the jsondatafiles folder and a .json suffix; failures are
	 * likewise printed and swallowed.
	 */
	private void renameJsonFile(String sourceFileName, String targetFileName) {
        try {
            String baseDir = CommonConstants.JBOSSHOME + File.separator + "jsondatafiles";
            sourceFileName = baseDir + File.separator +  sourceFileName;
            targetFileName = baseDir + File.separator +  targetFileName + ".json";

            FileUtils.copyFile(new File(sourceFileName), fileInside(baseDir, targetFileName));
            FileUtils.forceDelete(new File(sourceFileName));

            BaseLogger.log("3", null, editorId,
                    "Renamed from file " + sourceFileName + " to... "
                            + targetFileName + "  ... ");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

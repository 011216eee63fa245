/*
 * Declares the local business view of an EJB that serves master and detail transaction screens.
 * Setters load request context such as argument fields, advanced and access-filter queries, user
 * info, edit flags and run mode. Other methods turn that context into XML, XSL output or JSON for
 * browse, detail, copy, tax and action handling. The many paired setters and getters mean the
 * values live in the implementing bean between calls, since an interface holds no state of its
 * own.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Local;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Local
public interface  MasterStatefulLocal 
{
	/**
	 * Argument field names, types and values arrive as three separate strings through three
	 * setters; nothing in the interface ties them together.
	 */
	public void setArgFieldNames(String argFieldNames ) throws RemoteException,ITMException;

	public void setArgFieldTypes(String argFieldTypes ) throws RemoteException,ITMException;

	public void setArgFieldValues(String argFieldValues ) throws RemoteException,ITMException;
	
	public void setAdvQuery(String advQuery) throws RemoteException,ITMException;

	public void setAccFilterQuery(String accFilterQuery) throws RemoteException,ITMException;

	/**
	 * Two overloads exist: this one takes a prepared UserInfoBean, while the later one takes a
	 * login id and a sid.
	 */
	public void setUserInfo(UserInfoBean userInfo) throws RemoteException ;

	public void setRequestParamStr(String requestParamStr) throws RemoteException,ITMException ;

	public ArrayList getContextTitlesList(String lang) throws RemoteException,ITMException ;

	public String toXSL(String action, String xml, String mod, String key, String type, String open, String chgXSLParams) throws RemoteException,ITMException ;

	 public String getXMLDataForBrow(String transType, boolean refresh, String advQuery, String advWhereClause, String accFilterQuery) throws RemoteException,ITMException ;

	public String getXMLDataForDetail(String transType, String key, String forDom) throws RemoteException,ITMException ;

	public String applyItemChange(String xmlString) throws RemoteException,ITMException ;

	public String handleAction(String dom, String domType, String helpTable) throws RemoteException,ITMException ;

	public String setActionData(String colValsStr, String act) throws RemoteException,ITMException ;

	public String updateDetailDom(String mod) throws RemoteException,ITMException ;

	/**
	 * Unlike its neighbours, abort declares the broad Exception, so callers must handle any
	 * checked exception.
	 */
	public String abort() throws RemoteException, Exception ;

	public String saveDraftObject(String stateData) throws RemoteException,ITMException ;

	public String getTaxXMLString(String action, String xml) throws RemoteException,ITMException ;

	/**
	 * This group of accessors declares no checked exceptions, unlike the data-producing methods
	 * around it.
	 */
	public void setEditorId(String editorId) ;

	public String getEditorId() ;

	public String getMsgNo() ;

	public String getMsgString() ;

	/**
	 * The four processRequest overloads differ by argument list; each takes a caller-supplied
	 * Connection, and three also take a flag saying whether the call comes from a servlet.
	 */
	public String processRequest(String[] userInfo, String transId, boolean forceCall, String requestString, boolean ejbCalledFromServlet, Connection conn) throws RemoteException,ITMException ;

	public String processRequest(String action, String actionType, boolean actionConfirm, Connection conn) throws RemoteException,ITMException ;

	public String processRequest(UserInfoBean user, String requestString, boolean ejbCalledFromServlet, Connection conn) throws RemoteException,ITMException ;

	public String processRequest(UserInfoBean user, String requestString, boolean ejbCalledFromServlet, Connection conn, String dom, boolean autoConfirm) throws RemoteException,ITMException ;
	 
	public String executeConfirm(String objName) throws RemoteException,ITMException ;

	/**
	 * The six-argument overload further down replaces itemCode, resultObj and key with masterKey,
	 * check and objContext, and adds an allDetails flag.
	 */
	public String getDetailXMLDomString(String objName, String itemCode, String resultObj, String key, String corrId) throws RemoteException,ITMException ;

	/**
	 * Takes the same parameters as getDetailXMLDomString above but returns a JSONObject instead of
	 * a String.
	 */
	public JSONObject getDetailJSONString(String objName, String itemCode, String resultObj, String key, String corrId) throws RemoteException,ITMException ;

	public String getFilteredActions(String compName, String mod) throws RemoteException,ITMException ;

	public String getDataXML(String creName, String creUsr, String status, String refmod) throws RemoteException,ITMException ;

	/**
	 * Same as the four-argument getDataXML, plus an extra moreCond string.
	 */
	public String getDataXML(String creName, String creUsr, String status, String refmod, String moreCond) throws RemoteException,ITMException ;

	public void setTransInfo(String transType, String state) throws RemoteException,ITMException ;

	public String getDetailCopyXMLString(String custCode, String itemCode) throws RemoteException,ITMException ;

	public String getTransCopyXMLString(String objName, String objDisplayName, String containerObjList, String copyFieldsTabName) throws RemoteException,ITMException,Exception ;

	/**
	 * Adds a boxed Boolean isCopy to the four-argument form, so a caller may pass null.
	 */
	public String getTransCopyXMLString(String objName, String objDisplayName, String containerObjList, String copyFieldsTabName, Boolean isCopy) throws RemoteException,ITMException,Exception ;

	/**
	 * These return raw ArrayList with no declared element type, so callers must cast the elements.
	 */
	public ArrayList getScanFlagList(String transType) throws RemoteException,ITMException ;

	public ArrayList getScanMetadataList(String transType) throws RemoteException,ITMException ;

	public ArrayList getAutoAcceptScanList(String transType) throws RemoteException,ITMException ;

	public void setUserInfo(String loginUserId, String sid) throws RemoteException ;

	public String getParameterValue(String parName) throws RemoteException,ITMException ;

	 public String getDetailXMLDomString(String objName, String corrId, String masterKey, String check, String objContext,boolean allDetails) throws RemoteException,ITMException ;


	/**
	 * Declares no checked exceptions, unlike most other methods here.
	 */
	public void remove();
	
	public void setCoreModelId(int coreModelId) throws RemoteException;

	public boolean getIsDetailRepeat(String detailName) throws RemoteException,ITMException ;

	public String getTranId() throws RemoteException,ITMException ;


	public void setTransactionEditforWF(boolean editForWF) throws RemoteException;

	public void setDataUpload(boolean dataUpload);

	/**
	 * An overload with no arguments appears further down and declares only ITMException.
	 */
	public String calculateTax(String objName, String resultObj) throws RemoteException,ITMException ;

	public void setEditor(String editor);

	public void setData(String xmlData) throws ITMException ;

	public String getAppendXML(String formName, String objName, String masterKey, String poDtlXmlData) throws RemoteException,ITMException;

	public String getCalculateTax(String objName, String xmlString, String xtraParams) throws RemoteException,ITMException;

	public String getReplaceTaxDom(String formName, String objName, String masterKey, String poDtlXmlData) throws RemoteException,ITMException;

	public void setPlanDate(String planDate);

	public String getPlanDate();
	
	public void setCalComp(String calComp);

	public String getCalComp();

	public void setFileUpload(boolean fileUpload);

	public String getRunMode();

	public void setRunMode(String runMode);

	public void setTransCopy(boolean isCalled);

	 public String getDetailDomData();

	 public void setRetainPkValue(boolean retainPkValue);
	 
	public String getXtraParams()throws ITMException;

	public String getErrorNodes(String msgNo, String msgString);

	public void setCurrentDetailValidated(boolean validateDetail);
	
	public String getCurrentFormDetail(String transId) throws RemoteException,ITMException;
	
	public String getObjPropValue(String objName, String propName);
	
	public String getEditor() ;
	
	/**
	 * Works directly on a DOM Document and returns a Node, rather than exchanging XML strings.
	 */
	public Node searchNode(Document doc, String nodeName, String tagName, String attrib)throws ITMException;

	public String validateAndPerformAction(String dom, String domid) throws RemoteException,ITMException ;

	public String updateDetailDomOnCancel(String item) throws RemoteException,ITMException ;

	public String calculateTax() throws ITMException ;
	
	public String getDetailDomId();
	
	public void setDetailDomId(String detailDomId);
	
	public String getObjContext();
	
	public void setObjContext(String objContext);
	
	public String getPKFieldName() throws Exception;
	
	/**
	 * Raw HashMap, paired with setMaxDomIdMap; key and value types are not declared.
	 */
	public HashMap getMaxDomIdMap();

	public void setMaxDomIdMap(HashMap maxDomIdMap);

	/**
	 * setEditFlag and setLocalEditFlag form two separate flag pairs, each with its own getter.
	 */
	public void setEditFlag(String editFlag) throws RemoteException,ITMException ;

	public String getEditFlag();

	public void setLocalEditFlag(String editFlag) throws RemoteException,ITMException;
	
	public String getLocalEditFlag();
	
	public String populateAttachmentData(String refser,String refkey) throws RemoteException,ITMException  ;
	
	public void setDataUploadAutoConfirm(boolean dataUploadAutoConfirm);
	
	public String getHeaderPKFieldValues();
	
	public void setHeaderPKFieldValues(String headerPKFieldValues);
	
	public void setUploadBatchId(String batchId);
	
	public void addDetailDataInCache();

}

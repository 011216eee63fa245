/*
 * Declares the remote EJB view of the master-data bean. It has the same methods as the local view
 * except getTransactionJSONForEdit, so every fetch here returns a String, and the getters return a
 * map or a raw list. Callers set the form-wise primary-key field name map or the forms detail
 * list, then fetch edit XML, blank add documents, draft edit XML or detail form numbers for an
 * object. Each fetch carries the user info as a string.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface MasterDataStatefulRemote
{
	public void setFormWisePkFldNameMap(HashMap<String, String> formWisePkFldNameMap);

	public HashMap<String, String> getFormWisePkFldNameMap();

	public void setObjFormsDetailList(ArrayList objFormsDetailList);

	public ArrayList getObjFormsDetailList();

	public void remove();

	public String getXMLFromDBForEdit(String objName, String pageContext, int noOfForms, String qryParam, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr) throws RemoteException, ITMException;

	/**
	 * The overload with objFormsDetailList takes the same raw list type that setObjFormsDetailList
	 * accepts.
	 */
	public String getXMLFromDBForEdit(String objName, String pageContext, int noOfForms, String qryParam, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr, ArrayList objFormsDetailList) throws RemoteException, ITMException;

	public String getTransactionXMLForEdit(String objName, String pageContext, int noOfForms, String pkStr, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr) throws RemoteException, ITMException;

	public String getTransactionXMLForEdit(String objName, String pageContext, int noOfForms, String pkStr, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr, ArrayList objFormsDetailList) throws RemoteException, ITMException;

	/**
	 * Takes qryParam, not pkStr, and has no forms-detail-list overload.
	 */
	public String getTransactionXMLForEditFromWFDB(String objName, String pageContext, int noOfForms, String qryParam, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr) throws RemoteException, ITMException;

	public String getBlankDomForAdd(String objName, String objContext, String pageContext, ArrayList taxList, String userInfoStr, String editor) throws RemoteException, ITMException;

	/**
	 * Adds a formName to the six-argument form.
	 */
	public String getBlankDomForAdd(String objName, String objContext, String pageContext, ArrayList taxList, String userInfoStr, String editor, String formName) throws RemoteException, ITMException;

	public String getBlankTaxDomForAdd(String objContext) throws RemoteException, ITMException;

	public String getDraftEditXml(String objName, String userID, String draftId, String userInfoStr) throws RemoteException, ITMException;

	/**
	 * Returns a raw ArrayList, so callers must cast its elements.
	 */
	public ArrayList getDetailFormNoList(String objName, String objContext, String userInfoStr) throws RemoteException, ITMException;
}

/*
 * Remote view of the master data bean, matching the local interface method for method. Browse data
 * comes as XML through five getXMLFromDBForBrow forms, each one longer than the last by a single
 * trailing parameter, or as JSON through getJSONFromDBForBrow. The JSON method's parameters match
 * those of the eleven-parameter XML form.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.Remote;

@Remote
public interface MasterDataRemote
{
	/**
	 * Here qryParam comes before qryParamType, the reverse of the order used by
	 * viewTransactionDetails in the link controller.
	 */
	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP) throws RemoteException, ITMException;

	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP, String globalFilterFlag) throws RemoteException, ITMException;

	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP, String globalFilterFlag, HashMap<String, String> incrementalSearchParam) throws RemoteException, ITMException;

	public String getXMLFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP, String globalFilterFlag, HashMap<String, String> incrementalSearchParam, boolean isMaxBrowCheck) throws RemoteException, ITMException;

	public String getJSONFromDBForBrow(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String advQuery, UserInfoBean userInfo, boolean isRCP, String globalFilterFlag, HashMap<String, String> incrementalSearchParam, boolean isMaxBrowCheck) throws RemoteException, ITMException;

	/**
	 * The user may be passed as a UserInfoBean or, in the next overload, as its toString() text.
	 */
	public String getDraftBrowXml(String objName, String userID, int draftLineNo, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getDraftBrowXml(String objName, String userID, int draftLineNo, String userInfoStr) throws RemoteException, ITMException;

	public String deleteHeader(String objName, String pkValue, String saveString, UserInfoBean userInfo) throws RemoteException, ITMException;

	/**
	 * Unlike every other member, the editor id accessors declare no RemoteException or
	 * ITMException.
	 */
	public void setEditorId(String editorId);

	public String getEditorId();
}

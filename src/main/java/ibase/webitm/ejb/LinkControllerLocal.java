/*
 * Local view of the link controller; the remote interface declares the same four methods. The user
 * comes either as a UserInfoBean or, in userInfoStr, as the toString() text that new
 * UserInfoBean(String) parses.
 */
package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface LinkControllerLocal
{
	public String viewTransactionDetails(String objName, String objContext, String pageContext, String qryParamType, String qryParam, String userInfoStr) throws RemoteException, ITMException;

	public String save2DB(String xmlDataStr, String objName, String pageContext, String loginCode, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getLinkInfo(String objName, String formNo, UserInfoBean userInfo) throws RemoteException, ITMException;

	public String getLinkInfo(String objName, String formNo, String loginCode, UserInfoBean userInfo) throws RemoteException, ITMException;
}

/*
 * Sets users.status to C and clears activation_code for one user, first on the session's
 * transaction database and then on the connection named "Driver". deactivateUser checks the user
 * id and session user info, then delegates to updateUsers. updateUsers runs the same UPDATE on
 * each connection and commits each one right after its own update. A DEACTIVSUC message is
 * returned only when both updates changed at least one row; otherwise the result is an empty
 * string.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Deactivates a user in the transaction db as well as in the auth db.
 */
public class UserDeactivationJB extends ActionHandlerEJB {

	
	/**
	 * A null userId returns "" without touching either database; missing session user info is
	 * raised as ITMException. XTRAParams and forcedFlag are only logged and passed on.
	 */
	public String deactivateUser(String userId, String XTRAParams, String forcedFlag) throws ITMException
	{
		BaseLogger.log("2",null,null,"UserDeactivationJB.deactivateUser()");
		BaseLogger.log("2",null,null,"UserDeactivationJB.deactivateUser() userId : ["+userId+"]");
		BaseLogger.log("2",null,null,"UserDeactivationJB.deactivateUser() forcedFlag : ["+forcedFlag+"]");
		BaseLogger.log("2",null,null,"UserDeactivationJB.deactivateUser() XTRAParams : ["+XTRAParams+"]");
		String responseStr = "";
		try {
			UserInfoBean userInfo = getUserInfo();
			if(userId != null) {
				if(userInfo != null){
					responseStr = updateUsers(userId, XTRAParams, forcedFlag);
				}
				else{
					throw new ITMException(new Exception("USER_INFO is null"));	
				}
			}
			
			
		}catch (ITMException e) {
			BaseLogger.log("2",null,null,"UserDeactivationJB.deactivateUser() Exception : ["+e.getMessage()+"]");
			throw e;
		}
		return responseStr; 
	}

	public String updateUsers(String userId, String XTRAParams, String forcedFlag) throws ITMException
	{
		String responseStr = "";
		
		Connection transdbConn = null;
		Connection authConn = null;
		PreparedStatement pstmt = null;
		
		try
		{
			// Binding activation_code with setString(2, null) writes SQL NULL, so the code is
			// cleared.
			String  updateUsersSQL = "update users set status = ?, activation_code = ? where code = ?";
			 
			ConnDriver connDriver = new ConnDriver();
			transdbConn = connDriver.getConnectDB(this.getUserInfo().getTransDB());
			pstmt = transdbConn.prepareStatement(updateUsersSQL);
			pstmt.setString(1, "C");
			pstmt.setString(2, null);
			pstmt.setString(3, userId);
			int transDBupdateCount = pstmt.executeUpdate();
			BaseLogger.log("2",null,null,"UserDeactivationJB.updateUsers() transDBupdateCount : ["+transDBupdateCount+"]");
			// Committed before the second connection is opened, so the two updates run as separate
			// transactions.
			transdbConn.commit();
			pstmt.close();
			pstmt = null;
			
			
			authConn = connDriver.getConnectDB("Driver");
			pstmt = authConn.prepareStatement(updateUsersSQL);
			pstmt.setString(1, "C");
			pstmt.setString(2, null);
			pstmt.setString(3, userId);
			int autvisupdateCount = pstmt.executeUpdate();
			BaseLogger.log("2",null,null,"UserDeactivationJB.updateUsers() autvisupdateCount : ["+autvisupdateCount+"]");
			authConn.commit();
			pstmt.close();
			pstmt = null;
			
			// Both counts must be positive; zero on either side means no users row matched, and
			// the result stays "".
			if(autvisupdateCount > 0 && transDBupdateCount > 0)
			{
				ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
				String msgNo = "DEACTIVSUC";
				responseStr =  itmDbAccess.getErrorString("", msgNo, userId);
			}
			else{
				// Connections closed here are set to null, so the finally block skips them.
				transdbConn.close();
				transdbConn = null;
				authConn.close();
				authConn = null;
			}
			
		}
		catch(Exception e){
			// Rolls back whichever connections were opened before the failure.
			try {
				if (transdbConn != null)
				{
					transdbConn.rollback();
				}
				if (authConn != null)
				{
					authConn.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			BaseLogger.log("2",null,null,"UserDeactivationJB.updateUsers() Exception : [ "+E12GenericUtility.getStackTrace( e )+"]");
			throw new ITMException(e);
		}		
		finally{
			// Close errors are only logged, so the return value or the thrown ITMException still
			// goes through.
			try{
				if (pstmt != null) 
				{
					pstmt.close();
					pstmt = null;
				}
				if (transdbConn != null)
				{
					transdbConn.close();
					transdbConn = null;
				}
				if (authConn != null)
				{
					authConn.close();
					authConn = null;
				}
			}
			catch(Exception e){
				BaseLogger.log("2",null,null,"UserDeactivationJB.updateUsers() finally Exception : [ "+E12GenericUtility.getStackTrace(e)+"]");
			}
		}
		
		return responseStr;
	}
	
}

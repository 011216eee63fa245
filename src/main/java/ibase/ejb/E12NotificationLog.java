/*
 * Writes one row to the NOTIFICATION_LOG table per call and returns the UUID that identifies it.
 * notificationLog opens its own connection, stamps the current time and creates a random
 * upper-case UUID when none is given. Before inserting and committing, it asks generateTranID for
 * a ten-character key drawn from the NOTIFICATION_LOG_SEQ sequence on that same connection.
 */
package ibase.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.ejb.Stateless;

@Stateless
public class E12NotificationLog extends ValidatorEJB implements E12NotificationLogLocal, E12NotificationLogRemote 
{
	E12GenericUtility genericUtility = new E12GenericUtility();

	@Override
	public String notificationLog(String sendToId, String notificType, String userIdTo, String userIdSend,
			String msgText, String callerComp, String uuID, long msgId, int status)
			throws RemoteException, ITMException 
	{
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		String insertSql = null, tranID = null;
		int insCnt = 0;
		String currDate = "";
		SimpleDateFormat sdf = null;
		try
		{
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("Driver");
			// The time is formatted in the application date format and then converted to the
			// database format, because Timestamp.valueOf below only accepts the yyyy-mm-dd
			// hh:mm:ss[.f] layout. If the database format differs, that call throws
			// IllegalArgumentException, which is then wrapped in ITMException.
			sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
			currDate = sdf.format(new Date());
			currDate = genericUtility.getValidDateTimeString(currDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
			// generate a uuID when none is supplied
			if(uuID == null || uuID.trim().length() == 0)
				uuID = UUID.randomUUID().toString().toUpperCase();
			// gen tranID
			tranID = generateTranID(conn);
			BaseLogger.log("3", null, null, "tranID =[" +tranID+"]");
			// With a blank transaction id no row is inserted, yet the UUID is still returned to
			// the caller.
			if(tranID !=null && tranID.trim().length()>0)
			{
				insertSql = "INSERT INTO NOTIFICATION_LOG "
						+ "(TRAN_ID, TRAN_DATE, SEND_TO_ID, UUID, NOTIFIC_TYPE, USER_ID__TO, USER_ID__SEND, MSG_TEXT, CALLER_COMP, MSGID, STATUS, TOCODE ) "
						+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
				pStmt = conn.prepareStatement(insertSql);
				pStmt.setString(1, tranID);
				pStmt.setTimestamp(2, Timestamp.valueOf(currDate));
				pStmt.setString(3,sendToId);
				pStmt.setString(4, uuID);
				pStmt.setString(5, notificType);
				pStmt.setString(6, userIdTo); 
				pStmt.setString(7, userIdSend);
				pStmt.setString(8, msgText);
				pStmt.setString(9, callerComp);
				pStmt.setLong(10, msgId);
				pStmt.setInt(11, status);
				// TOCODE also receives userIdTo, so it always matches USER_ID__TO.
				pStmt.setString(12, userIdTo);
				insCnt = pStmt.executeUpdate();

				// The commit is issued only when the insert reports at least one row.
				if (insCnt > 0){
					conn.commit();
				}
			}
			else
			{
				BaseLogger.log("3", null, null, "Transaction id is null.......");
			}
			if(pStmt != null) { pStmt.close(); pStmt = null; }
		} catch (ITMException itme) {
			System.err.println("ITMException :notificationLog :\n");
			throw itme;
		}
		catch (Exception e) {
			System.err.println("Exception :notificationLog :\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally {
			try {
				// The statement is closed here only when a connection was obtained. A failure
				// while closing throws a new ITMException from the finally block, which replaces
				// any exception already on its way out.
				if (conn != null) {
					if(pStmt != null) { pStmt.close(); pStmt = null; }
					conn.close(); conn = null;
				}
			} catch (Exception e) {
				System.err.println("Exception :notificationLog :\n" + e.getMessage());
				throw new ITMException(e);
			}
		}
		return uuID;
	}

	public String generateTranID(Connection conn) throws RemoteException, ITMException {
		String tranID = null, TranIdSeq = "";
		int newTranIdLen=0;

		try {
			// Concatenating with "" turns the sequence value into a string.
			TranIdSeq = (genericUtility.getSeqNextVal( conn, "NOTIFICATION_LOG_SEQ")) +"";
			if(TranIdSeq !=null && TranIdSeq.trim().length()>0)
			{
				// Pads the value with twelve zeros and keeps the last ten characters. For example,
				// sequence value 4521 gives "0000000000004521" (16 chars), and substring(6, 16) is
				// "0000004521". A value with more than ten digits loses its leading digits, so
				// 12345678901 becomes "2345678901".
				tranID = "000000000000"+ TranIdSeq;
				newTranIdLen = tranID.trim().length();
				tranID = tranID.substring(newTranIdLen -10, newTranIdLen);
			}
			else
			{
				BaseLogger.log("3", null, null, "Create sequence NOTIFICATION_LOG_SEQ [ Refer office sql ] in case null tran_id issue...");
			}
		} catch (Exception e) {
			System.err.println("Exception :generateTranID :\n" + e.getMessage());
			throw new ITMException(e);
		}
		BaseLogger.log("2",null,null,"tranID =[" +tranID+"]");
		return tranID;
	}
}

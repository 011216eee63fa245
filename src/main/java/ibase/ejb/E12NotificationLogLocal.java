/*
 * Local EJB view of the notification log; beyond the remote view it adds generateTranID, which
 * takes the caller's open JDBC Connection.
 */
package ibase.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

@Local
public interface E12NotificationLogLocal
{
	public String notificationLog(String sendToId, String notificType, String userIdTo, String userIdSend,
			String msgText, String callerComp, String uuID, long msgId, int status) throws RemoteException, ITMException;

	public String generateTranID(Connection conn) throws RemoteException, ITMException;
}

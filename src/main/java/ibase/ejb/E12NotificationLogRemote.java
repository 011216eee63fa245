/*
 * Remote EJB view of the notification log: only notificationLog, with the same arguments and
 * exceptions as in the local view.
 */
package ibase.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface E12NotificationLogRemote
{
	public String notificationLog(String sendToId, String notificType, String userIdTo, String userIdSend,
			String msgText, String callerComp, String uuID, long msgId, int status) throws RemoteException, ITMException;
}

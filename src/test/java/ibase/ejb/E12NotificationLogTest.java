/*
 * Looks up the local E12NotificationLog bean through the started server and checks that a logged
 * notification reaches NOTIFICATION_LOG on the Driver connection.
 */
package ibase.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.system.config.IBaseServer;

import org.junit.jupiter.api.Test;

class E12NotificationLogTest
{
	@Test
	void logsANotificationThroughTheContainer() throws Exception
	{
		E12NotificationLogLocal log = (E12NotificationLogLocal) IBaseServer.start().lookup("ibase/E12NotificationLog/local");

		// With no UUID given, the bean makes one of 36 upper-case hex and hyphen characters, and
		// the row gets a 10-digit TRAN_ID.
		String uuid = log.notificationLog("a@b.in", "EMAIL", "U2", "U1", "Hello", "MailSender", null, 7L, 1);

		assertTrue(uuid.matches("[0-9A-F-]{36}"), uuid);
		String tranId = TestSupport.value("Driver", "SELECT TRAN_ID FROM NOTIFICATION_LOG WHERE UUID = ?", uuid);
		assertTrue(tranId.matches("\\d{10}"), tranId);
		assertEquals("U2", TestSupport.value("Driver", "SELECT TOCODE FROM NOTIFICATION_LOG WHERE UUID = ?", uuid));
		// A UUID the caller passes comes back unchanged.
		assertEquals("GIVEN-UUID", log.notificationLog("a@b.in", "EMAIL", "U2", "U1", "Hi", "MailSender", "GIVEN-UUID", 8L, 1));
	}
}

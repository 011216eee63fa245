/*
 * Tests that JMSSender puts a message on the default queue, or on the workflow queue when the
 * message's JMS type is WORKFLOW, and that the workflow send is logged with status S in JMS_LOG.
 */
package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ibase.TestSupport;
import ibase.system.config.IBaseServer;
import ibase.utility.CommonConstants;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;

import org.junit.jupiter.api.Test;

class JMSSenderTest
{
	/**
	 * Waits up to two seconds for one text message on the named queue and returns null if none
	 * arrives.
	 */
	private static String receive(Context ctx, String queueName) throws Exception
	{
		QueueConnection conn = ((QueueConnectionFactory) ctx.lookup(CommonConstants.JMS_CONNECTION_FACTORY)).createQueueConnection();
		try
		{
			// The connection must be started, or receive delivers nothing.
			conn.start();
			QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			QueueReceiver receiver = session.createReceiver((Queue) ctx.lookup(queueName));
			TextMessage message = (TextMessage) receiver.receive(2000);
			return message == null ? null : message.getText();
		}
		finally
		{
			conn.close();
		}
	}

	@Test
	void sendsToTheDefaultOrTheWorkflowQueue() throws Exception
	{
		Context ctx = IBaseServer.start();

		new JMSSender(TestSupport.user()).send("order SO1 saved");
		JMSSender workflowSender = new JMSSender(TestSupport.user());
		// The type is set on the sender's own message before send, which routes it to the workflow
		// queue.
		workflowSender.getMessage().setJMSType("WORKFLOW");
		workflowSender.send("approve SO1");

		assertEquals("order SO1 saved", receive(ctx, CommonConstants.JMS_QUEUE));
		assertEquals("approve SO1", receive(ctx, CommonConstants.JMS_QUEUE_WRKFLW));
		// The default queue is empty now, so the workflow message went only to its own queue.
		assertNull(receive(ctx, CommonConstants.JMS_QUEUE));
		assertEquals("S", TestSupport.value("Driver", "SELECT STATUS FROM JMS_LOG WHERE MSG_TYPE = 'WORKFLOW' AND CAST(MSG_DATA AS VARCHAR) = 'approve SO1'"));
	}
}

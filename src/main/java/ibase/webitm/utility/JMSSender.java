/*
 * Sends text payloads to one of two JMS queues looked up by JNDI name, using the workflow queue
 * when the held TextMessage's JMS type is "WORKFLOW" and the general queue otherwise. The
 * constructor runs init(), which opens one connection and one non-transacted session, creates a
 * sender per queue and a single TextMessage, then starts the connection. send() records the
 * payload through E12GenericUtility.jmsLog, sends it, and in every case closes the senders,
 * session and connection. A private helper browses both queues and counts their pending messages.
 */
package ibase.webitm.utility;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.artemis.api.jms.ActiveMQJMSConstants;

/**
 * A JMSSender Send Messages To The JMS QueueReceiver. This Class Makes A
 * QueueConnection, A QueueSession & A Textmessage, The Text That Has To Be
 * Send. (This Will Send To The QueueSession)
 */

public class JMSSender
{
		/**
		 * Settings re-exported from CommonConstants: init() looks up the factory and both queues
		 * by these JNDI names and passes the user name and password to createQueueConnection.
		 */
		public final static String JMS_USERNAME = CommonConstants.JMS_USERNAME;
		public final static String JMS_PASSWORD = CommonConstants.JMS_PASSWORD;
		public final static String JMS_CONNECTION_FACTORY = CommonConstants.JMS_CONNECTION_FACTORY;
		public final static String JMS_QUEUE = CommonConstants.JMS_QUEUE;
	    public final static String JMS_QUEUE_WRKFLW = CommonConstants.JMS_QUEUE_WRKFLW;
		
	    private QueueConnectionFactory qconFactory;
		private QueueConnection qcon;
		private QueueSession qsession;
		private QueueSender qsender;
		private Queue queue;
		/**
		 * The workflow sender shares qsession and qcon with the general sender, so close() must
		 * release both senders before the session.
		 */
		private QueueSender qsenderWrkflw;
		private Queue queueWrkflw;
		/**
		 * One TextMessage, created in init() and reused by send(); its JMS type picks the
		 * destination queue.
		 */
		private TextMessage message;
		
		/**
		 * Passed to every JMSLogger call as context.
		 */
		private UserInfoBean userInfo;
		
		/**
		 * Creates JMSQueueSender
		 */

		public JMSSender(UserInfoBean userInfo) throws JMSException
		{
			// A failure closes the connection init() opened and goes to the caller, so no sender
			// exists with null JMS fields.
			try
			{
				// Assigned before init() so that the logging inside init() and in the catch block
				// carries the user context.
				this.userInfo = userInfo;
				init();

				JMSLogger.log("3", userInfo,null, "JMS Ready To Send Messages");
			}
			catch (Exception e)
			{
				JMSLogger.log("3", userInfo,null, "In JMSSender Exception:[ " + E12GenericUtility.getStackTrace(e) + "]");
				// qcon is still null if the lookup or createQueueConnection failed, so only a
				// connection that was actually opened gets closed.
				if (qcon != null)
				{
					qcon.close();
				}
				// The cause, such as a NamingException from the lookups, is kept as the linked
				// exception.
				JMSException jmsException = new JMSException(e.getMessage());
				jmsException.setLinkedException(e);
				throw jmsException;
			}
		}

		/** Initializes The JMS Parameters */
		public void init() throws NamingException, JMSException
		{
			JMSLogger.log("3", userInfo,null, "JMSSender.init()");
			// With no environment given, the context takes its JNDI settings from the default
			// configuration.
			InitialContext ctx = new InitialContext();
			qconFactory = (QueueConnectionFactory) ctx.lookup(JMS_CONNECTION_FACTORY);
			qcon = qconFactory.createQueueConnection(JMS_USERNAME, JMS_PASSWORD);
			// non-standard (provider-specific) acknowledge mode
			qsession = qcon.createQueueSession(false, ActiveMQJMSConstants.INDIVIDUAL_ACKNOWLEDGE);
			queue = (Queue) ctx.lookup(JMS_QUEUE);
			qsender = qsession.createSender(queue);
			queueWrkflw = (Queue) ctx.lookup(JMS_QUEUE_WRKFLW);
			qsenderWrkflw = qsession.createSender(queueWrkflw);
			message = qsession.createTextMessage();
			// Started only after both senders and the message exist.
			qcon.start();
		}

		/** Sends The String To The JMS QueueReceiver ... */
		public void send(String jmsData) throws JMSException
		{
			String sendStatus = "S";
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Read before setText; setting the text leaves the type unchanged, so this value
			// matches the routing check below.
			String msgType = message.getJMSType();
			
			JMSLogger.log("3", userInfo,null, "In JMSSender.send() >>>> msgType : [" + msgType + "] >>> calling jmsLog()..");
			
			int wqMsgCnt = 0;
			// The "S" record gets a fixed count of 0 and a one-space summary.
			String qMsgStr = " ";
			try
			{
				// A logging failure is caught here so it never prevents the send.
				genericUtility.jmsLog(jmsData, sendStatus, "", msgType, wqMsgCnt, qMsgStr);
			}
			catch (Exception e)
			{
				JMSLogger.log("3", userInfo,null, "In JMSSender.send() => Exception in genericUtility.jmsLog :[ " + E12GenericUtility.getStackTrace(e) + "]");
			}
			
			try
			{
					JMSLogger.log("3", userInfo,null, "JMSSender.send() jmsData:[" + jmsData + "]");
					message.setText(jmsData);
					// With the constant first, a message whose type was never set (null) goes to
					// the general queue.
					if ("WORKFLOW".equals(message.getJMSType()))
					{
						JMSLogger.log("3", userInfo,null, "JMSSender.send() QUEUE >> qsenderWrkflw..");
						qsenderWrkflw.send(message);
					}
					else
					{
						JMSLogger.log("3", userInfo,null, "JMSSender.send() QUEUE >> qsender..");
						qsender.send(message);
					}
			}
			catch (Exception e)
			{
				// The failure is logged but not rethrown, so send() returns normally unless
				// close() throws.
				sendStatus = "E";
				
				try
				{
					genericUtility.jmsLog(jmsData, sendStatus, "", msgType, 0, " ");
				}
				catch (Exception exception)
				{
					JMSLogger.log("3", userInfo,null, "In JMSSender.send() => Exception in genericUtility.jmsLog :[ " + E12GenericUtility.getStackTrace(exception) + "]");
				}
				JMSLogger.log("3", userInfo,null, "In JMSSender.send() Exception:[ " + E12GenericUtility.getStackTrace(e) + "]");
			}
			finally
			{
				// Runs whether the send succeeded or failed, so a second send() on the same
				// instance fails because the senders are closed.
				close();
			}
		}

		/** Closes The JMS Parameters And The Connection */
		public void close() throws JMSException
		{
			JMSLogger.log("3", userInfo,null, "JMSSender.close()");
			// Releases objects in reverse order of creation: senders, then session, then
			// connection.
			qsender.close();

			qsenderWrkflw.close();

			qsession.close();
			qcon.close();
		}

		/** Gets The TextMessage */
		public TextMessage getMessage()
		{
			// Hands out the same instance send() uses, so a JMS type set on it decides the queue.
			return message;
		}

		/** Sets The TextMessage */
		public void setMessage(TextMessage message)
		{
			this.message = message;
		}

		/** Gets The QueueConnection Object */
		public QueueConnection getConnection()
		{
			return qcon;
		}

		/**
		 * Browses the workflow queue and then the general queue without consuming anything. It
		 * returns [workflow count, summary], or an empty list if any step fails, because both
		 * items are added only after both counts.
		 */
		private ArrayList countQueueMessages()
		{
			JMSLogger.log("3", userInfo,null, "countQueueMessages() at JMSSender...");
			
			int wqMsgs = 0;	
			int qMsgs = 0;			
			String qMsgsStr = "";
			ArrayList qMsgList = new ArrayList();
			
			Enumeration we = null;
			Enumeration e = null;
			
			QueueBrowser queueBrowserW = null;
			QueueBrowser queueBrowser = null;
			
			try
			{
				queueBrowserW = qsession.createBrowser(queueWrkflw);
				we = queueBrowserW.getEnumeration();

				// Holds only the last element error from the workflow loop, logged once
				// afterwards; the general-queue loop logs each error.
				Exception exp=null;
				while(we.hasMoreElements())
				{		
					try
					{
						// An element that throws is not counted.
						we.nextElement();
						wqMsgs++;
					}					
					catch (Exception ex)
					{	
						exp=ex;
					}
				}
				if(exp!=null)
					JMSLogger.log("3", null,null, "JMSSender >> queueBrowserW >> error::: "+exp.getMessage());
				
				JMSLogger.log("3", userInfo,null, queueWrkflw +" has "+ wqMsgs +" messages");
				
				queueBrowser = qsession.createBrowser(queue);
				e = queueBrowser.getEnumeration();

				while(e.hasMoreElements())
				{		
					try
					{
						e.nextElement();
						qMsgs++;
					}
					catch (Exception ex)
					{	
						JMSLogger.log("3", userInfo,null, "JMSSender >> queueBrowser >> error::: "+ex.getMessage());
					}				
				}				
				
				JMSLogger.log("3", userInfo,null, queue +" has "+ qMsgs +" messages");				
				// With 3 workflow and 5 general messages this gives "JMS Sender:[<workflow queue>
				// : 3 ,<queue> : 5]", with each queue shown by its toString().
				qMsgsStr =  "JMS Sender:[" + queueWrkflw + " : " + wqMsgs + " ," + queue + " : " + qMsgs + "]";	
				qMsgList.add(wqMsgs);
				qMsgList.add(qMsgsStr);
			}
			catch (Exception e1)
			{
				JMSLogger.log("3", userInfo,null, "countQueueMessages >> error::: "+ e1.getMessage());
				e1.printStackTrace();
			}finally{
			      // Each browser is closed only if it was created.
			      try {
			        if (queueBrowserW != null) {
			          queueBrowserW.close();
			        }
			        if (queueBrowser != null) {
                                  queueBrowser.close();
                                }
			      } catch (JMSException e1) {
			        JMSLogger.log("3", userInfo,null, "Error closing QueueBrowser: " + e1.getMessage());
			        e1.printStackTrace();
			      }
			}
			
			JMSLogger.log("3", null,null, "JMSSender >> qMsgList :: [" + qMsgList + "]");
			
			return qMsgList;
		}
}

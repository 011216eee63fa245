package ibase.bean;

/**
 * The event log of a user's actions, through its userEventEJB.
 */
public class EventLogInfoBean
{
	public final UserEventEJB userEventEJB = new UserEventEJB();

	/**
	 * The login code is not kept. Every instance gets its own UserEventEJB.
	 */
	public EventLogInfoBean(String loginCode)
	{
	}
}

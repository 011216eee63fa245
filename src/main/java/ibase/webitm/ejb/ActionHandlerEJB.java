package ibase.webitm.ejb;

import ibase.utility.UserInfoBean;

/**
 * Base of the action handlers: holds the user the action dispatcher sets before the call.
 */
public class ActionHandlerEJB
{
	/**
	 * Stays null until setUserInfo is called; the dispatcher sets it before the handler runs.
	 */
	private UserInfoBean userInfo;

	public UserInfoBean getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}
}

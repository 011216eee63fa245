package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;

/**
 * Base of the validating components: holds the user the caller sets before the call.
 */
public class ValidatorEJB
{
	private UserInfoBean userInfo;

	public UserInfoBean getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo)
	{
		this.userInfo = userInfo;
	}

	/**
	 * A new connection to the user's transaction database.
	 */
	public Connection getConnection() throws ITMException
	{
		return new ConnDriver().getConnectDB(userInfo.getTransDB());
	}
}

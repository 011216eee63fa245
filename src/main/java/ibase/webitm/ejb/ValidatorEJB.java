package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Base of the validating components: holds the user the caller sets before the call.
 */
public class ValidatorEJB
{
	/**
	 * This is null until setUserInfo is called. getConnection dereferences it, so calling
	 * getConnection first throws NullPointerException.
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

	public Document parseString(String xmlString) throws ITMException
	{
		return new E12GenericUtility().parseString(xmlString);
	}

	public Date getDateObject(String dateStr) throws ITMException
	{
		return new E12GenericUtility().getDateObject(dateStr);
	}

	public String getColumnValue(String columnName, Document dom)
	{
		return new E12GenericUtility().getColumnValue(columnName, dom);
	}

	/**
	 * A new connection to the user's transaction database.
	 */
	public Connection getConnection() throws ITMException
	{
		// Each call opens another connection. The caller owns it and must close it.
		return new ConnDriver().getConnectDB(userInfo.getTransDB());
	}
}

package ibase.analyticsDataAccess.ReportDataEJB;

import ibase.utility.UserInfoBean;

import java.util.HashMap;

/**
 * Base of the report components that outside applications run by class name through the data
 * service: getReportData gives the report's rows as JSON array text, or an error document.
 */
public abstract class ReportDataServiceEJB
{
	/**
	 * Null until setUserInfo is called; getReportData implementations read it through getUserInfo,
	 * and nothing here checks it.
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

	/**
	 * The rows of the report for its arguments (TRANS_DB among them).
	 */
	public abstract Object getReportData(HashMap reportArgMap) throws Exception;
}

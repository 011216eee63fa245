package ibase.bis.ejb;

import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

/**
 * Base of the assistant's agents that recognise the intent and the entities of a question. The
 * creator sets the user before the call.
 */
public abstract class BISIntentNEntityRecognitionProcess
{
	/**
	 * Null until setUserInfo is called; processIntent implementations read it through getUserInfo.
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
	 * The intent and entities of the question as JSON text.
	 */
	public abstract String processIntent(String inputString) throws ITMException;
}

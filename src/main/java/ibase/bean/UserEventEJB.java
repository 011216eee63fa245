/*
 * Both public methods pass their arguments to one private helper. The helper turns the dates into
 * Timestamps and hands the statement to E12GenericUtility.executeUpdate, so each call opens, runs
 * and commits on a new connection of its own.
 */
package ibase.bean;

import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Writes the events of USER_EVENT_LOG on the "Driver" connection: setEventLog opens an event,
 * updateEventLog closes the event of the same user, object and start time.
 */
public class UserEventEJB
{
	/**
	 * startTime must not be null, because it is the key that updateEventLog later matches exactly.
	 */
	public void setEventLog(String loginCode, String objName, String sessionId, String editorId, String actionType, String eventName,
			Date startTime, Date endTime, String eventDetails, String refId, String status, String applCode, String errorMsg) throws ITMException
	{
		execute("INSERT INTO USER_EVENT_LOG (SESSION_ID, EDITOR_ID, ACTION_TYPE, EVENT_NAME, END_TIME, EVENT_DETAILS, REF_ID, STATUS, APPL_CODE, "
				+ "ERROR_MSG, LOGIN_CODE, OBJ_NAME, START_TIME) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", loginCode, objName, sessionId, editorId,
				actionType, eventName, startTime, endTime, eventDetails, refId, status, applCode, errorMsg);
	}

	public void updateEventLog(String loginCode, String objName, String sessionId, String editorId, String actionType, String eventName,
			Date startTime, Date endTime, String eventDetails, String refId, String status, String applCode, String errorMsg) throws ITMException
	{
		// Every non-key column, END_TIME included, is rewritten, and rows match only on login,
		// object and exact start time; when no row matches, nothing changes and no error is
		// raised.
		execute("UPDATE USER_EVENT_LOG SET SESSION_ID = ?, EDITOR_ID = ?, ACTION_TYPE = ?, EVENT_NAME = ?, END_TIME = ?, EVENT_DETAILS = ?, "
				+ "REF_ID = ?, STATUS = ?, APPL_CODE = ?, ERROR_MSG = ? WHERE LOGIN_CODE = ? AND OBJ_NAME = ? AND START_TIME = ?",
				loginCode, objName, sessionId, editorId, actionType, eventName, startTime, endTime, eventDetails, refId, status, applCode, errorMsg);
	}

	private void execute(String sql, String loginCode, String objName, String sessionId, String editorId, String actionType, String eventName,
			Date startTime, Date endTime, String eventDetails, String refId, String status, String applCode, String errorMsg) throws ITMException
	{
		// The three key columns come last, so one array fits both the INSERT column list and the
		// UPDATE's SET-then-WHERE placeholders; a null endTime goes as SQL NULL, while a null
		// startTime throws NullPointerException.
		Object[] values = { sessionId, editorId, actionType, eventName, endTime == null ? null : new Timestamp(endTime.getTime()), eventDetails, refId,
				status, applCode, errorMsg, loginCode, objName, new Timestamp(startTime.getTime()) };
		E12GenericUtility.executeUpdate("Driver", sql, values);
	}
}

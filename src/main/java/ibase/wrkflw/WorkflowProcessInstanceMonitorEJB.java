package ibase.wrkflw;

import ibase.utility.BaseLogger;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Status of the workflow process instances that records start.
 */
public class WorkflowProcessInstanceMonitorEJB
{
	/**
	 * The status of the latest instance of process workFlowInit for the record refSer/refId, or ""
	 * when the record has started none.
	 */
	public String getProcessStatus(String workFlowInit, String objName, String refSer, String refId, Connection conn) throws ITMException
	{
		String status = "";
		// Newest START_DATE first; only that row is read, so older instances never count.
		String sql = "SELECT STATUS FROM WF_PRC_INSTANCE WHERE PROCESS_ID = ? AND OBJ_NAME = ? AND REF_SER = ? AND REF_ID = ? ORDER BY START_DATE DESC";
		// Uses the caller's connection and leaves it open.
		try (PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			pstmt.setString(1, workFlowInit);
			pstmt.setString(2, objName);
			pstmt.setString(3, refSer);
			pstmt.setString(4, refId);
			try (ResultSet rs = pstmt.executeQuery())
			{
				if (rs.next())
				{
					// A row whose STATUS is NULL returns null, not "".
					status = rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		BaseLogger.log("3", null, null, "WorkflowProcessInstanceMonitorEJB.getProcessStatus() [" + refId + "] [" + status + "]");
		return status;
	}
}

package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Saves change documents of business objects. Only the delete of a record (edit flag D) is part of
 * this code: the rows of every form of the record are deleted, details first, and an AUDIT_TRAIL
 * row is written.
 */
public class XML2DBEJB
{
	public String saveXML2DB(String refSer, String xmlString, String objName, String editFlag, int noOfForms, boolean isDataUpload,
			String editorType, String xtraParams, boolean isAutoConfirm, String confirmRemarks, ArrayList taxList, String wrkflwInit,
			boolean isWrkflwToBeInitiated, String wrkflwOpt, String processId, String instanceId, String pkValue, boolean isTransCopy,
			boolean isAuditTrailOn, UserInfoBean userInfo) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "XML2DBEJB.saveXML2DB() objName [" + objName + "] editFlag [" + editFlag + "] pkValue [" + pkValue + "]");
		// The check ignores case, so "d" is accepted. Any other flag throws before a connection is
		// opened.
		if (!"D".equalsIgnoreCase(editFlag))
		{
			throw new ITMException(new Exception("Only the delete of a record (edit flag D) is done here, not [" + editFlag + "]"));
		}
		// The connection is closed in the finally block on every path. The rollback below undoes
		// the earlier deletes only if this connection does not auto-commit.
		Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
		try
		{
			// The key parts are paired with the key columns by position. For example, "S001:10"
			// binds S001 to the first key column and 10 to the second. A null pkValue fails here,
			// inside the try, so it is rolled back and rethrown as ITMException.
			String[] keyValues = pkValue.split(":");
			DWFactory dws = new DWFactory(userInfo);
			// Forms are deleted from the last one down to form 1, the header, so detail rows go
			// before their header. If noOfForms is 0 or less, nothing is deleted, yet the audit
			// row is still written and committed.
			for (int formNo = noOfForms; formNo >= 1; formNo--)
			{
				// the header is edited through page context 2, the detail forms through 1; the
				// leading key columns of a form hold the record's key
				DWObject dw = dws.getDataWindow(objName, formNo == 1 ? "2" : "1", String.valueOf(formNo));
				ArrayList keyNames = dw.getPrimaryKeyLogNameList();
				Hashtable phyNames = dw.getUpdateableLogPhyColNames();
				StringBuilder deleteSql = new StringBuilder("DELETE FROM ").append(dw.getTableToBeUpdated()).append(" WHERE ");
				// A form with fewer key columns than key parts uses only the leading parts. For
				// example, "A:1" on a form with one key column gives "WHERE k = 'A'".
				int keyCount = Math.min(keyValues.length, keyNames.size());
				for (int i = 0; i < keyCount; i++)
				{
					// Every key column is in phyNames, because getUpdateableLogPhyColNames
					// includes key columns whether or not they are updatable.
					deleteSql.append(i > 0 ? " AND " : "").append(phyNames.get(keyNames.get(i))).append(" = ?");
				}
				try (PreparedStatement pstmt = conn.prepareStatement(deleteSql.toString()))
				{
					for (int i = 0; i < keyCount; i++)
					{
						// Every key value is bound as a string, whatever the column's type.
						pstmt.setString(i + 1, keyValues[i]);
					}
					BaseLogger.log("3", userInfo, null, "XML2DBEJB.saveXML2DB() form [" + formNo + "] deleted [" + pstmt.executeUpdate() + "]");
				}
			}
			if (isAuditTrailOn)
			{
				// CHG_DATE is kept as text in the database's default date format (see the schema)
				String auditSql = "INSERT INTO AUDIT_TRAIL (CHG_ID, OBJ_NAME, REF_ID, ACTION_PRFRM, ACTION_STATUS, CHG_TERM, TRAN_ID, CHG_USER, CHG_DATE) "
						+ "VALUES (?, ?, ?, 'D', 'S', 'SYSTEM', ?, ?, ?)";
				try (PreparedStatement pstmt = conn.prepareStatement(auditSql))
				{
					pstmt.setLong(1, new E12GenericUtility().getSeqNextVal(conn, "AUDIT_TRAIL_SEQ"));
					pstmt.setString(2, objName);
					pstmt.setString(3, pkValue);
					pstmt.setString(4, pkValue);
					pstmt.setString(5, userInfo.getLoginCode());
					// Locale.ENGLISH keeps the month abbreviation English whatever the server
					// locale is. The result is then upper-cased into the "dd MMM yyyy" form.
					pstmt.setString(6, new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()).toUpperCase());
					pstmt.executeUpdate();
				}
			}
			conn.commit();
			// The message is read on the same connection after the commit and before the close.
			return new ITMDBAccessEJB().getErrorString("", "VTDELSUCC", userInfo.getLoginCode(), "", conn);
		}
		catch (Exception e)
		{
			try
			{
				// A failed rollback is only logged. The exception thrown is always the original
				// one.
				conn.rollback();
			}
			catch (Exception rollbackEx)
			{
				BaseLogger.log("0", userInfo, null, "XML2DBEJB.saveXML2DB() rollback: " + rollbackEx.getMessage());
			}
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
				BaseLogger.log("0", userInfo, null, "XML2DBEJB.saveXML2DB() close: " + e.getMessage());
			}
		}
	}
}

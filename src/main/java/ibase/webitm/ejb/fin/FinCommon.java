package ibase.webitm.ejb.fin;

import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The finance parameters (FINPARM) of a product code.
 */
public class FinCommon
{
	/**
	 * The value of a parameter, or "NULLFOUND" when it is not set.
	 */
	public String getFinparams(String prdCode, String varName, Connection conn) throws ITMException
	{
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT VAR_VALUE FROM FINPARM WHERE PRD_CODE = ? AND VAR_NAME = ?"))
		{
			pstmt.setString(1, prdCode);
			pstmt.setString(2, varName);
			try (ResultSet rs = pstmt.executeQuery())
			{
				// A missing row and a NULL VAR_VALUE both give "NULLFOUND", so callers cannot tell
				// them apart. Only the first row is read.
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : "NULLFOUND";
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}
}

/*
 * STAND-IN for the Oracle stored function DDF_GET_EMP_HOLIDAY(sales person, period from, period
 * to, day), made an H2 function by the schema: the day as dd-MMM-yyyy text when it is a holiday of
 * the person (HOLIDAY rows of the person, or of everybody when SPRS_CODE is null), null otherwise.
 */
package ibase.system.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DDFGetEmpHoliday
{
	public static String getEmpHoliday(Connection conn, String sprsCode, String periodFrom, String periodTo, Timestamp day) throws SQLException
	{
		// periodFrom and periodTo are not used; only the day and the person decide.
		String sql = "SELECT HOL_DATE FROM HOLIDAY WHERE HOL_DATE = CAST(? AS DATE) AND (SPRS_CODE = ? OR SPRS_CODE IS NULL)";
		try (PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			pstmt.setTimestamp(1, day);
			pstmt.setString(2, sprsCode);
			try (ResultSet rs = pstmt.executeQuery())
			{
				// Locale.ENGLISH keeps month names such as "Jan" whatever the server locale, e.g.
				// 05-Jan-2024.
				return rs.next() ? new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(rs.getTimestamp(1)) : null;
			}
		}
	}
}

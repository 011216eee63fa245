package ibase.webitm.utility;

import ibase.utility.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Makes new transaction ids of a reference series from its key string: the key string's text
 * before its closing run of 9s is the prefix, the run gives the width of the number, e.g.
 * "SP99999" gives SP00001, SP00002, ... The last number of each series and prefix is kept in
 * TRAN_SEQ, on the caller's connection (the caller commits).
 */
public class TransIDGenerator
{
	private final String loginCode;

	public TransIDGenerator(String xmlString, String loginCode, String dbName)
	{
		this.loginCode = loginCode;
	}

	public String generateTranSeqID(String refSer, String tranIdCol, String keyString, Connection conn) throws ITMException
	{
		if (refSer == null || keyString == null)
		{
			throw new ITMException(new Exception("No key set-up (REF_SER, KEY_STRING) for the transaction"));
		}
		// Width is the length of the closing run of 9s: "SP99999" gives 5, "SP12" gives 0.
		int width = keyString.length() - keyString.replaceAll("9+$", "").length();
		String prefix = keyString.substring(0, keyString.length() - width);
		try
		{
			long lastNo = 0;
			// FOR UPDATE holds the series row until the caller ends its transaction. A second
			// caller on the same series then waits instead of reading the same LAST_NO.
			try (PreparedStatement pstmt = conn.prepareStatement("SELECT LAST_NO FROM TRAN_SEQ WHERE REF_SER = ? AND PREFIX = ? FOR UPDATE"))
			{
				pstmt.setString(1, refSer);
				pstmt.setString(2, prefix);
				try (ResultSet rs = pstmt.executeQuery())
				{
					// -1 marks a series with no row yet; that row is inserted below instead of
					// updated.
					lastNo = rs.next() ? rs.getLong(1) : -1;
				}
			}
			String sql = lastNo < 0 ? "INSERT INTO TRAN_SEQ (LAST_NO, REF_SER, PREFIX) VALUES (?, ?, ?)" : "UPDATE TRAN_SEQ SET LAST_NO = ? WHERE REF_SER = ? AND PREFIX = ?";
			long tranNo = Math.max(lastNo, 0) + 1;
			try (PreparedStatement pstmt = conn.prepareStatement(sql))
			{
				pstmt.setLong(1, tranNo);
				pstmt.setString(2, refSer);
				pstmt.setString(3, prefix);
				pstmt.executeUpdate();
			}
			// The number has at least one digit and longer numbers are not cut. With "SP99999" and
			// LAST_NO 41 the id is SP00042; with "SP12" the first id is SP121.
			String tranId = prefix + String.format("%0" + Math.max(width, 1) + "d", tranNo);
			BaseLogger.log("3", null, null, "TransIDGenerator.generateTranSeqID() [" + refSer + "] [" + tranId + "] for [" + loginCode + "]");
			return tranId;
		}
		catch (Exception e)
		{
			// Rows already written stay on the caller's connection; rolling back is up to the
			// caller.
			throw new ITMException(e);
		}
	}
}

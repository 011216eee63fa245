/*
 * Tests DB2JSONGenerator on rows that the @BeforeAll method writes once to APPVIS and that every
 * test shares. The first test checks the browse file built from a customer pattern and a caller's
 * filter. Other tests read one column on the caller's connection, build the per-key data maps in
 * JSON and XML form, and build the audit trail for one user and a date range.
 */
package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.system.config.ConnDriver;
import ibase.system.config.IBaseServer;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.io.File;
import java.sql.Connection;
import java.util.TreeMap;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DB2JSONGeneratorTest
{
	@BeforeAll
	static void orders() throws Exception
	{
		IBaseServer.start();
		// GEN3 is inserted before GEN1, so if GEN1 comes first in the output, the sorting was done
		// by the generator and not by insertion order. GEN2 is closed so that a status filter has
		// a row to drop.
		TestSupport.update("APPVIS", "INSERT INTO SORDER (SALE_ORDER, CUST_CODE, STATUS) VALUES ('GEN3', 'GC1', 'O'), ('GEN1', 'GC1', 'O'), ('GEN2', 'GC1', 'C')");
		// GEN1 gets two lines, so its key in the data maps must hold more than one row.
		TestSupport.update("APPVIS", "INSERT INTO SORDDET (SALE_ORDER, LINE_NO, ITEM_CODE) VALUES ('GEN1', '  1', 'I1'), ('GEN1', '  2', 'I2')");
	}

	/**
	 * Builds the browse file for sorder with the value GC% typed char: and the given filter, then
	 * reads the file by the name the generator returns, under JBOSSHOME/xmldatafiles.
	 */
	private static String browse(String filter) throws Exception
	{
		String fileName = new DB2JSONGenerator("sorder").createXML("sorder", "1", "1", "GC%", "char:", filter, TestSupport.user().toString());
		return new E12GenericUtility().readFile(CommonConstants.JBOSSHOME + File.separator + "xmldatafiles" + File.separator + fileName);
	}

	@Test
	void putsTheFilterBeforeOrderByAndKeepsNamesHoldingOrder() throws Exception
	{
		// The filter names SORDER, which contains the word ORDER. The file must still list GEN1
		// before GEN3 and leave out GEN2.
		String andFilter = browse("AND SORDER.STATUS = 'O'");
		assertTrue(andFilter.indexOf("dbID='GEN1'") < andFilter.indexOf("dbID='GEN3'") && !andFilter.contains("GEN2"), andFilter);
		// A filter with a leading AND and the same filter without it must give identical files.
		assertEquals(andFilter, browse("SORDER.STATUS = 'O'"));
	}

	@Test
	void readsAColumnOnTheCallersConnection() throws Exception
	{
		// The test opens and closes the connection itself; getDBColumnValue only reads on it.
		try (Connection conn = new ConnDriver().getConnectDB("APPVIS"))
		{
			assertEquals("C", new DB2JSONGenerator().getDBColumnValue("SORDER", "STATUS", "SALE_ORDER = 'GEN2'", conn));
		}
	}

	@Test
	void keepsEveryRowOfAKeyInTheDataMaps() throws Exception
	{
		DB2JSONGenerator generator = new DB2JSONGenerator();
		// Registers sale_order as the key field of form 2, and both maps below are keyed by its
		// value, GEN1.
		generator.getFormWisePkFldNameMap().put("2", "sale_order");

		TreeMap jsonMap = generator.createJSONDataMap("sorder", "2", "1", "GEN1", "char:", null, "", TestSupport.user().toString());
		TreeMap xmlMap = generator.createDataMap("sorder", "2", "1", "GEN1", "char:", null, "", TestSupport.user().toString());

		// The map value is the row objects without brackets, so it is wrapped in [ ] to parse as
		// an array.
		JSONArray lines = new JSONArray("[" + jsonMap.get("GEN1") + "]");
		assertEquals(2, lines.length());
		assertEquals("I2", lines.getJSONObject(1).getString("item_code"));
		// Splitting on the tag gives one more piece than there are tags, e.g. three pieces for two
		// item_code elements.
		assertEquals(2, ((String) xmlMap.get("GEN1")).split("<item_code>").length - 1);
	}

	@Test
	void givesTheAuditTrailOfAUserAndDates() throws Exception
	{
		// Only 9001 has both user AUDUSR and a date inside the searched range. 9002 falls outside
		// the range and 9003 belongs to another user.
		TestSupport.update("APPVIS", "INSERT INTO AUDIT_TRAIL (CHG_ID, OBJ_NAME, REF_ID, ACTION_PRFRM, CHG_USER, CHG_DATE) VALUES "
				+ "(9001, 'sorder', 'A1', 'E', 'AUDUSR', '05 MAR 2024'), (9002, 'sorder', 'A2', 'D', 'AUDUSR', '05 APR 2024'), (9003, 'sorder', 'A3', 'E', 'OTHER', '06 MAR 2024')");

		// The criteria are a from-date, a to-date and a user, each followed by a colon, and they
		// are typed in the same order by date:date:char:.
		String xml = new DB2JSONGenerator("user_audit_trail").createAuditTrailXMLDataStr("user_audit_trail", "1", "1", "01/03/2024:31/03/2024:AUDUSR:",
				"date:date:char:", "", TestSupport.user().toString());

		assertTrue(xml.contains("<Detail1 dbID='9001' domID='1'") && xml.contains("<descr><![CDATA[Sales Order]]></descr>"), xml);
		assertTrue(!xml.contains("A2") && !xml.contains("A3"), xml);
	}
}

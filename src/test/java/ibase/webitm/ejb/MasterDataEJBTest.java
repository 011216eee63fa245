/*
 * Tests the stateless MasterDataEJB browse, draft and delete calls against ITEM rows BR1 to BR5.
 * The browse tests cover row security, the MAX_BROW_ROW cap, paging windows and the global filter,
 * and they run in both XML and JSON forms. The tests change the static CommonConstants
 * MAX_BROW_ROW and DB_NAME, and resetMaxRows restores both after each test so the tests stay
 * independent. generatedFiles checks that a browse leaves no new numbered data files in its output
 * folder.
 */
package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.system.config.IBaseServer;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MasterDataEJBTest
{
	private static MasterDataLocal masterData;
	/**
	 * Captured per test instance before any test changes them, so these hold the values
	 * resetMaxRows restores.
	 */
	private final String maxBrowRow = CommonConstants.MAX_BROW_ROW;
	private final String dbName = CommonConstants.DB_NAME;

	@BeforeAll
	static void browseData() throws Exception
	{
		masterData = (MasterDataLocal) IBaseServer.start().lookup("ibase/MasterDataEJB/local");
		TestSupport.update("APPVIS", "MERGE INTO ITEM_TYPE (ITEM_TYPE, DESCR) KEY (ITEM_TYPE) VALUES ('STK', 'Stock'), ('SRV', 'Service')");
		TestSupport.update("APPVIS", "INSERT INTO ITEM (ITEM_CODE, DESCR, ITEM_TYPE) VALUES ('BR1', 'Red pen', 'STK'), ('BR2', 'Blue pen', 'STK'), "
				+ "('BR3', 'Repair', 'SRV'), ('BR4', 'Red ink', 'STK'), ('BR5', 'Black pen', 'STK')");
	}

	@AfterEach
	void resetMaxRows()
	{
		CommonConstants.MAX_BROW_ROW = maxBrowRow;
		CommonConstants.DB_NAME = dbName;
	}

	/** The data files a browse writes before it keeps a copy under the user's name. */
	private static String generatedFiles(String folder)
	{
		// Only names of the form digits, dot, anything are listed; a missing folder gives null,
		// which becomes an empty string. Sorting through a TreeSet makes the before and after
		// strings comparable.
		String[] names = new File(CommonConstants.JBOSSHOME, folder).list((dir, name) -> name.matches("\\d+\\..*"));
		return names == null ? "" : String.join(" ", new TreeSet<String>(Arrays.asList(names)));
	}

	private static String codes(String xml)
	{
		StringBuilder codes = new StringBuilder();
		// Collects the item codes in document order, so the assertions check ordering too.
		Matcher matcher = Pattern.compile("<item_code><!\\[CDATA\\[(\\w+)\\]\\]>").matcher(xml);
		while (matcher.find())
		{
			codes.append(matcher.group(1)).append(' ');
		}
		return codes.toString().trim();
	}

	@Test
	void browsesAsXmlWithRowSecurityAndMaxRows() throws Exception
	{
		// The security rule joins ITEM_TYPE and keeps items whose type is described as Stock: BR1,
		// BR2, BR4 and BR5 match BR%, and BR3 is a service.
		TestSupport.update("APPVIS", "INSERT INTO OBJ_ROW_SECURITY VALUES ('item', 'STKONLY', 'ITEM_TYPE', 'ITEM_TYPE.ITEM_TYPE = ITEM.ITEM_TYPE AND ITEM_TYPE.DESCR = ''Stock''')");
		UserInfoBean stockUser = new UserInfoBean("LOGIN_CODE=STKUSR&TRANS_DB=APPVIS&PROFILE_ID=STKONLY");
		CommonConstants.MAX_BROW_ROW = "3";
		// A second bean instance with its own editor id; the log later holds only ED1, so the
		// editor id belongs to the instance it was set on.
		MasterDataLocal otherClient = (MasterDataLocal) IBaseServer.start().lookup("ibase/MasterDataEJB/local");
		masterData.setEditorId("ED1");
		otherClient.setEditorId("ED2");
		String files = generatedFiles("xmldatafiles");

		String xml = masterData.getXMLFromDBForBrow("item", "1", "1", "BR%", "char:", "", stockUser);

		assertEquals("BR1 BR2 BR4", codes(xml));
		assertTrue(xml.contains("dbID='BR1' domID='1' objName='item' objContext='1'"), xml);
		// Four rows pass the rule and the cap of 3 shows the first three, hence the count message
		// and the codes BR1 BR2 BR4.
		assertTrue(xml.contains("Display 3 out of 4 rows"), xml);
		assertEquals("ED1", TestSupport.value("Driver", "SELECT LISTAGG(DISTINCT EDITOR_ID) FROM USER_EVENT_LOG WHERE LOGIN_CODE = 'STKUSR'"));
		assertEquals(files, generatedFiles("xmldatafiles"));
		// The same browse through the longer overload, as the default user, returns all five
		// codes.
		assertEquals("BR1 BR2 BR3 BR4 BR5", codes(masterData.getXMLFromDBForBrow("item", "1", "1", "BR%", "char:", "", TestSupport.user(), false, "", null, false)));
		// Every logged event for STKUSR must have the status Success.
		assertEquals("Success", TestSupport.value("Driver", "SELECT LISTAGG(DISTINCT STATUS) FROM USER_EVENT_LOG WHERE LOGIN_CODE = 'STKUSR'"));
	}

	@Test
	void browsesAPagingWindowAndTheGlobalFilter() throws Exception
	{
		HashMap<String, String> window = new HashMap<String, String>();
		window.put("CURR_ROW_NUM", "2");
		window.put("UPTO_ROW_NUM", "3");

		String paged = masterData.getXMLFromDBForBrow("item", "1", "1", "BR%", "char:", "", TestSupport.user(), false, "", window);

		// Rows 2 to 3 of the browse come back as BR4 then BR3.
		assertEquals("BR4 BR3", codes(paged));
		// domID follows the window's position, so the first returned row is 2, not 1.
		assertTrue(paged.contains("dbID='BR4' domID='2'"), paged);
		// The filter red matches Red pen and Red ink regardless of case.
		assertEquals("BR1 BR4", codes(masterData.getXMLFromDBForBrow("item", "1", "1", "BR%", "char:", "", TestSupport.user(), false, "red")));
		// Terms joined by AND must all match: pen and STK keep BR1, BR2 and BR5, and BL (Blue,
		// Black) keeps BR2 and BR5.
		assertEquals("BR2 BR5", codes(masterData.getXMLFromDBForBrow("item", "1", "1", "BR%", "char:", "", TestSupport.user(), false, "pen AND STK AND BL")));
	}

	@Test
	void browsesAsJsonWithTheGlobalFilterAndPaging() throws Exception
	{
		CommonConstants.MAX_BROW_ROW = "2";
		String files = generatedFiles("jsondatafiles");

		// Filter pen matches BR1, BR2 and BR5, and the cap of 2 keeps the first two.
		JSONArray rows = new JSONObject(masterData.getJSONFromDBForBrow("item", "1", "1", "BR%", "char:", "", TestSupport.user(), false, "pen", null, true))
				.getJSONArray("Detail1");

		assertEquals(2, rows.length());
		assertEquals("BR1", rows.getJSONObject(0).getString("item_code"));
		JSONObject attribute = rows.getJSONObject(1).getJSONObject("attribute");
		assertEquals(2, attribute.getInt("domID"));
		assertEquals("O", attribute.getString("status"));
		// The row's id is stored under the literal key Detail1 dbID inside the attribute object.
		assertEquals("BR2", attribute.getString("Detail1 dbID"));
		assertEquals(files, generatedFiles("jsondatafiles"));

		HashMap<String, String> window = new HashMap<String, String>();
		window.put("CURR_ROW_NUM", "4");
		window.put("UPTO_ROW_NUM", "5");
		rows = new JSONObject(masterData.getJSONFromDBForBrow("item", "1", "1", "BR%", "char:", "", TestSupport.user(), false, "", window, false))
				.getJSONArray("Detail1");
		assertEquals("BR2", rows.getJSONObject(0).getString("item_code"));
		// The second row of the 4 to 5 window carries domID 5, numbered by window position as in
		// the XML browse.
		assertEquals(5, rows.getJSONObject(1).getJSONObject("attribute").getInt("domID"));

		// Changes only the database name; the same window call must still return rows with their
		// columns filled, here BR1 first.
		CommonConstants.DB_NAME = "DB2";
		window.put("CURR_ROW_NUM", "1");
		window.put("UPTO_ROW_NUM", "2");
		rows = new JSONObject(masterData.getJSONFromDBForBrow("item", "1", "1", "BR%", "char:", "", TestSupport.user(), false, "", window, false))
				.getJSONArray("Detail1");
		assertEquals("BR1:Red pen", rows.getJSONObject(0).getString("item_code") + ":" + rows.getJSONObject(0).getString("descr"));
	}

	@Test
	void listsTheUsersDrafts() throws Exception
	{
		String draft = "<Detail1 dbID='' domID=''><item_code>DR1</item_code></Detail1><Detail2 domID='1'/>";
		TestSupport.update("APPVIS", "INSERT INTO DRAFT_OBJECTS VALUES ('D1', 'DRUSER', 'item', 4, ?), ('D2', 'DRUSER', 'sorder', 5, ?)",
				draft.getBytes(StandardCharsets.UTF_8), draft.replace("DR1", "DR2").getBytes(StandardCharsets.UTF_8));

		// An empty object name with -1 lists every draft of the user; each draft's XML is returned
		// with dbID and domID filled from the draft id and number, in double quotes.
		String drafts = masterData.getDraftBrowXml("", "DRUSER", -1, TestSupport.user());

		assertTrue(drafts.contains("<Detail1 dbID=\"D1\" domID=\"4\"><item_code>DR1</item_code></Detail1>"), drafts);
		assertTrue(drafts.contains("<Detail1 dbID=\"D2\" domID=\"5\">"), drafts);
		// Filtering by sorder and number 5 leaves out the item draft containing DR1.
		assertFalse(masterData.getDraftBrowXml("sorder", "DRUSER", 5, TestSupport.user().toString()).contains("DR1"));
	}

	@Test
	void deletesARecordWithItsLinesAndAuditRow() throws Exception
	{
		TestSupport.update("APPVIS", "INSERT INTO SORDER (SALE_ORDER, CUST_CODE) VALUES ('DEL1', 'C1'), ('DEL2', 'C1')");
		// DEL2 shares an item with DEL1 so the test can show that only DEL1's lines are deleted.
		TestSupport.update("APPVIS", "INSERT INTO SORDDET (SALE_ORDER, LINE_NO, ITEM_CODE) VALUES ('DEL1', '  1', 'BR1'), ('DEL1', '  2', 'BR2'), ('DEL2', '  1', 'BR1')");

		String result = masterData.deleteHeader("sorder", "DEL1", "<Root><header><sale_order>DEL1</sale_order></header></Root>", TestSupport.user());

		assertTrue(result.contains("id='VTDELSUCC'"), result);
		assertNull(TestSupport.value("APPVIS", "SELECT SALE_ORDER FROM SORDER WHERE SALE_ORDER = 'DEL1'"));
		assertEquals("0", TestSupport.value("APPVIS", "SELECT COUNT(*) FROM SORDDET WHERE SALE_ORDER = 'DEL1'"));
		assertEquals("1", TestSupport.value("APPVIS", "SELECT COUNT(*) FROM SORDDET WHERE SALE_ORDER = 'DEL2'"));
		// The audit row records action D with the calling user's code.
		assertEquals("D:TUSER", TestSupport.value("APPVIS", "SELECT ACTION_PRFRM || ':' || CHG_USER FROM AUDIT_TRAIL WHERE OBJ_NAME = 'sorder' AND REF_ID = 'DEL1'"));
	}
}

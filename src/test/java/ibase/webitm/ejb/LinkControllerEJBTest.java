/*
 * Tests LinkControllerEJB, looked up from the embedded server, for three tasks.
 * viewTransactionDetails renders a stored record as XML. save2DB writes edited rows as one batch.
 * getLinkInfo filters an object's links by the rights character on each link. The fixture gives
 * lnkobj four links with rights characters A, B, C and none. It adds the admin-level user LNKADM,
 * ordinary users on profile LNKP, which has rights AB minus B, and ad hoc C rights for LNKTMP that
 * are valid today and for LNKOLD that ended yesterday.
 */
package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.system.config.IBaseServer;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Date;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LinkControllerEJBTest
{
	private static LinkControllerLocal linkController;

	@BeforeAll
	static void links() throws Exception
	{
		linkController = (LinkControllerLocal) IBaseServer.start().lookup("ibase/LinkControllerEJB/local");
		TestSupport.update("APPVIS", "INSERT INTO OBJ_LINKS (OBJ_NAME, LINE_NO, FORM_NO, FIELD_NAME, LINK_TITLE, RIGHTS_CHAR) VALUES "
				+ "('lnkobj', 1, '1', 'cust_code', 'Customer', 'A'), ('lnkobj', 2, '1', 'item_code', 'Item', 'B'), ('lnkobj', 3, '2', 'item_code', 'Stock', 'C'), "
				+ "('lnkobj', 4, '1', 'site_code', 'Site', NULL)");
		TestSupport.update("APPVIS", "INSERT INTO USERS (CODE, USR_LEV) VALUES ('LNKADM', 0), ('LNKUSR', 1), ('LNKTMP', 1), ('LNKOLD', 1)");
		TestSupport.update("APPVIS", "INSERT INTO USER_RIGHTS (PROFILE_ID, OBJ_NAME, RIGHTS, EXCLUDE_RIGHTS_CHAR) VALUES ('LNKP', 'lnkobj', 'AB', 'B')");
		Date today = Date.valueOf(LocalDate.now());
		// The dates bind in order: LNKTMP's window runs from today to today, and LNKOLD's runs
		// from nine days ago to yesterday.
		TestSupport.update("APPVIS", "INSERT INTO USER_RIGHTS_ADHOC VALUES ('LNKTMP', 'lnkobj', 'C', 'O', '', ?, ?), ('LNKOLD', 'lnkobj', 'C', 'O', '', ?, ?)",
				today, today, Date.valueOf(LocalDate.now().minusDays(9)), Date.valueOf(LocalDate.now().minusDays(1)));
	}

	private static UserInfoBean user(String loginCode)
	{
		// Every user built here carries profile LNKP, so only the login code and its USERS or ad
		// hoc rows differ between cases.
		return new UserInfoBean("LOGIN_CODE=" + loginCode + "&TRANS_DB=APPVIS&SITE_CODE=S01&PROFILE_ID=LNKP");
	}

	@Test
	void viewsATransaction() throws Exception
	{
		TestSupport.update("APPVIS", "INSERT INTO SORDER (SALE_ORDER, ORDER_DATE, CUST_CODE) VALUES ('VIEW1', DATE '2024-03-05', 'C7')");

		String xml = linkController.viewTransactionDetails("sorder", "1", "2", "char:", "VIEW1", TestSupport.user().toString());

		assertTrue(xml.contains("<Detail1 dbID='VIEW1' domID='1' objName='sorder' objContext='1'>"), xml);
		// The stored date 2024-03-05 is rendered as 05/03/2024, day first.
		assertTrue(xml.contains("<order_date><![CDATA[05/03/2024]]></order_date>") && xml.contains("<cust_code><![CDATA[C7]]>"), xml);
	}

	@Test
	void savesTheEditedRows() throws Exception
	{
		TestSupport.update("APPVIS", "INSERT INTO ITEM (ITEM_CODE, DESCR, ITEM_TYPE) VALUES ('SAV1', 'Old', 'STK'), ('SAV2', 'Old', 'STK')");
		String rows = "<Root><Detail1><attribute status='E'/><item_code>SAV1</item_code><descr>New one</descr><item_type>SRV</item_type></Detail1>"
				+ "<Detail1><attribute status='E'/><item_code>SAV2</item_code><descr>New two</descr><item_type>STK</item_type></Detail1></Root>";

		// The call returns SAV2, the key of the last row in the document.
		assertEquals("SAV2", linkController.save2DB(rows, "item", "2", "TUSER", TestSupport.user()));
		assertEquals("New one:SRV", TestSupport.value("APPVIS", "SELECT DESCR || ':' || ITEM_TYPE FROM ITEM WHERE ITEM_CODE = 'SAV1'"));
		assertEquals("New two", TestSupport.value("APPVIS", "SELECT DESCR FROM ITEM WHERE ITEM_CODE = 'SAV2'"));

		// Changes both descriptions and gives SAV2 a type longer than the stored ones; the test
		// name treats STOCKS as too long for the column.
		String typeTooLong = rows.replace("New", "Newer").replace("<item_type>STK</item_type>", "<item_type>STOCKS</item_type>");
		assertThrows(ITMException.class, () -> linkController.save2DB(typeTooLong, "item", "2", "TUSER", TestSupport.user()));
		// SAV1's valid change to Newer one did not persist after the failure, so the rows are
		// saved together and a failure in one undoes the others.
		assertEquals("New one", TestSupport.value("APPVIS", "SELECT DESCR FROM ITEM WHERE ITEM_CODE = 'SAV1'"));
	}

	@Test
	void givesTheLinksTheRightsAllow() throws Exception
	{
		String adminLinks = linkController.getLinkInfo("lnkobj", "", user("LNKADM"));
		// Splitting on the element start leaves one more piece than there are Link elements; the
		// admin gets three of the four links.
		assertEquals(3, adminLinks.split("<Link ").length - 1, adminLinks);
		// A link without a target object renders the text null inside CDATA.
		assertTrue(adminLinks.contains("<Link formNo='1' fieldName='cust_code'><TargetObject><![CDATA[null]]></TargetObject>"), adminLinks);
		assertTrue(adminLinks.contains("<LineNo><![CDATA[1]]></LineNo>"), adminLinks);

		String userLinks = linkController.getLinkInfo("lnkobj", "1", "LNKUSR", user("LNKUSR"));
		// The overload taking a login code writes lineNo in lower case, unlike the LineNo of the
		// three-argument form.
		assertTrue(userLinks.contains("<LinkTitle><![CDATA[Customer]]>") && userLinks.contains("<lineNo>"), userLinks);
		// Profile rights AB minus excluded B leave only the A link, Customer.
		assertEquals(1, userLinks.split("<Link ").length - 1, userLinks);
	}

	@Test
	void appliesAdHocRightsOnlyInsideTheirWindow() throws Exception
	{
		String temporary = linkController.getLinkInfo("lnkobj", "", user("LNKTMP"));
		// Inside its window the ad hoc C right is the only one that applies: only Stock appears,
		// not the profile's Customer.
		assertEquals(1, temporary.split("<Link ").length - 1, temporary);
		assertTrue(temporary.contains("<LinkTitle><![CDATA[Stock]]>"), temporary);

		String expired = linkController.getLinkInfo("lnkobj", "", user("LNKOLD"));
		// Once the window has passed, the user falls back to the profile and sees Customer but not
		// Stock.
		assertTrue(expired.contains("<LinkTitle><![CDATA[Customer]]>") && !expired.contains("Stock"), expired);
	}
}

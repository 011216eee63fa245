/*
 * Tests the base-line plan of sales persons on rows that planner-data.sql loads once into APPVIS.
 * BaseLinePlanProcess lists the plans not yet frozen (getData), and the rows sent back to process
 * are frozen. BaseLinePlanProcessItem validates forms 1 and 2 (wfValData) and fills fields
 * (itemChanged). The tests share the database, so rows one test inserts, such as FRZ1 and FRZ2,
 * remain for the others.
 */
package ibase.planner.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BaseLinePlanTest
{
	/**
	 * Pairs of key=value separated by ~~, as the extra argument. The asserts show loginCode U1 as
	 * CHG_USER, entityCode A01 as EMP_CODE__APRV, and loginEmpCode E07 as the default sales
	 * person.
	 */
	private static final String XTRA = "loginCode=U1~~chgTerm=T1~~entityCode=A01~~loginEmpCode=E07";

	@BeforeAll
	static void plans() throws Exception
	{
		TestSupport.update("APPVIS", "RUNSCRIPT FROM 'classpath:/planner-data.sql'");
	}

	private static BaseLinePlanProcess process()
	{
		BaseLinePlanProcess process = new BaseLinePlanProcess();
		process.setUserInfo(TestSupport.user());
		return process;
	}

	private static BaseLinePlanProcessItem validator()
	{
		BaseLinePlanProcessItem validator = new BaseLinePlanProcessItem();
		validator.setUserInfo(TestSupport.user());
		return validator;
	}

	/**
	 * Form 1 holds the sales person and a dd/mm/yyyy date range, with period 202403 fixed.
	 */
	private static String form1(String salesPers, String fromDate, String toDate)
	{
		return "<Root><Detail1><sales_pers>" + salesPers + "</sales_pers><from_date>" + fromDate + "</from_date><to_date>" + toDate
				+ "</to_date><period_code>202403</period_code></Detail1></Root>";
	}

	/**
	 * The number of open database sessions, compared before and after a run to show that no
	 * connection is left open.
	 */
	private static String sessions() throws Exception
	{
		return TestSupport.value("APPVIS", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
	}

	/**
	 * Adds a Detail2 with one plan date to a March form 1.
	 */
	private static String form2(String salesPers, String planDate)
	{
		return form1(salesPers, "01/03/2024", "31/03/2024").replace("</Root>", "<Detail2><plan_date>" + planDate + "</plan_date></Detail2></Root>");
	}

	@Test
	void listsThePlansNotYetFrozen() throws Exception
	{
		String plans = process().getData("", form1("E01", "20/03/2024", "20/03/2024"), "w_sprs_plan", XTRA);

		assertTrue(plans.contains("<plan_id><![CDATA[P2]]></plan_id>") && plans.contains("<locality_descr><![CDATA[Andheri]]>")
				&& plans.contains("<plan_date><![CDATA[20/03/2024]]>") && plans.contains("<plan_status><![CDATA[Closed]]>"), plans);
		// Route R2 is the detail of E01 on 20/03; with null dates the detail is "".
		assertTrue(process().getDetailData("E01", "2024-03-20 00:00:00", "2024-03-20 00:00:00").contains("<route_id><![CDATA[R2]]>"));
		// A form passed as a parsed document with an empty to date makes getData throw
		// ITMException.
		assertThrows(ITMException.class, () -> process().getData(null, new E12GenericUtility().parseString(form1("E01", "20/03/2024", "")), "w_sprs_plan", XTRA));
		assertEquals("", process().getDetailData("E01", null, null));
	}

	@Test
	void freezesTheRowsSentBackAndCopiesTheVisitToTheManager() throws Exception
	{
		// The listed rows for 15/03 are sent back unchanged to be frozen.
		String rows = process().getData("", form1("E01", "15/03/2024", "15/03/2024"), "w_sprs_plan", XTRA);

		assertTrue(process().process("", rows, "w_sprs_plan", XTRA).contains("<status>SUCCESS</status>"));
		// The frozen copy of P1 carries status B, confirm Y, approver A01 from entityCode, user U1
		// from loginCode, and its route R1.
		assertEquals("B:Y:A01:U1:R1", TestSupport.value("APPVIS", "SELECT PLAN_STATUS || ':' || CONFIRM || ':' || EMP_CODE__APRV || ':' || CHG_USER || ':' || ROUTE_ID FROM SPRS_PLAN_FROZEN WHERE PLAN_ID = 'P1'"));
		assertEquals("B:Y", TestSupport.value("APPVIS", "SELECT PLAN_STATUS || ':' || CONFIRM FROM SPRS_PLAN WHERE PLAN_ID = 'P1'"));
		assertEquals("B:Y", TestSupport.value("APPVIS", "SELECT PLAN_STATUS || ':' || CONFIRM FROM SPRS_PLAN_HDR WHERE PLAN_ID = 'H1'"));
		// Freezing adds a plan for manager M01 on the same day, whose PLAN_ID and
		// PLAN_ID__PLANBIFR are both SP followed by five digits.
		String managerPlan = TestSupport.value("APPVIS", "SELECT PLAN_ID || ':' || PLAN_ID__PLANBIFR FROM SPRS_PLAN WHERE SPRS_CODE__FOR = 'M01' AND PLAN_DATE = DATE '2024-03-15'");
		assertTrue(managerPlan.matches("SP\\d{5}:SP\\d{5}"), managerPlan);
		// The place row under the second of those ids refers back to header H1 and to requester
		// U1.
		assertEquals("H1:U1", TestSupport.value("APPVIS", "SELECT TRAN_ID__REF || ':' || SALES_PERS__REQ FROM SPRS_PLAN_PLACE WHERE PLAN_ID = ?", managerPlan.split(":")[1]));
		// The regex keeps what lies between Header0's description and its closing tag; an empty
		// result means P1 is no longer listed.
		assertEquals("", process().getData("", form1("E01", "15/03/2024", "15/03/2024"), "w_sprs_plan", XTRA).replaceAll("(?s).*<Header0>\\s*<description>Header0 members</description>\\s*(.*?)\\s*</Header0>.*", "$1"));
	}

	@Test
	void freezesNothingWhenARowFails() throws Exception
	{
		// A row already frozen (FRZ2) is added to the rows sent back; processing fails, and P2 of
		// the same batch is not frozen either.
		TestSupport.update("APPVIS", "INSERT INTO SPRS_PLAN_FROZEN (PLAN_ID, SPRS_CODE__FOR, PLAN_DATE) VALUES ('FRZ2', 'E01', DATE '2024-03-20')");
		String rows = process().getData("", form1("E01", "20/03/2024", "20/03/2024"), "w_sprs_plan", XTRA)
				.replace("</Header0>", "<Detail2><plan_id>FRZ2</plan_id><plan_date>20/03/2024</plan_date></Detail2></Header0>");

		assertFalse(process().process("", rows, "w_sprs_plan", XTRA).contains("SUCCESS"));
		assertNull(TestSupport.value("APPVIS", "SELECT PLAN_ID FROM SPRS_PLAN_FROZEN WHERE PLAN_ID = 'P2'"));
	}

	@Test
	void copiesNoVisitOfAManager() throws Exception
	{
		// Freezing the manager's own plan PM1 adds no plan for E01 on that day.
		String rows = process().getData("", form1("M01", "16/03/2024", "16/03/2024"), "w_sprs_plan", XTRA);

		assertTrue(process().process("", rows, "w_sprs_plan", XTRA).contains("SUCCESS"));
		assertEquals("B", TestSupport.value("APPVIS", "SELECT PLAN_STATUS FROM SPRS_PLAN_FROZEN WHERE PLAN_ID = 'PM1'"));
		assertNull(TestSupport.value("APPVIS", "SELECT PLAN_ID FROM SPRS_PLAN WHERE SPRS_CODE__FOR = 'E01' AND PLAN_DATE = DATE '2024-03-16'"));
	}

	@Test
	void validatesTheSelectionForm() throws Exception
	{
		String sessions = sessions();
		// Arguments are the current form, "", all forms, form number "1", "A" and the extra pairs.
		// An empty form reports all three missing fields at once.
		String empty = validator().wfValData(form1("", "", ""), "", form1("", "", ""), "1", "A", XTRA);
		assertTrue(empty.contains("id='NULLSLPRCD'") && empty.contains("id='NULLFRDATE'") && empty.contains("id='NULLTODATE'"), empty);

		// A frozen March row for E04 gives PLANFREEZ, E09 without plans gives NORECFOUND, and E03
		// passes with "".
		TestSupport.update("APPVIS", "INSERT INTO SPRS_PLAN_FROZEN (PLAN_ID, SPRS_CODE__FOR, PLAN_DATE) VALUES ('FRZ1', 'E04', DATE '2024-03-20')");
		assertTrue(validator().wfValData(form1("E04", "01/03/2024", "31/03/2024"), "", form1("E04", "01/03/2024", "31/03/2024"), "1", "A", XTRA).contains("id='PLANFREEZ'"));
		assertTrue(validator().wfValData(form1("E09", "01/03/2024", "31/03/2024"), "", form1("E09", "01/03/2024", "31/03/2024"), "1", "A", XTRA).contains("id='NORECFOUND'"));
		assertEquals("", validator().wfValData(form1("E03", "01/03/2024", "31/03/2024"), "", form1("E03", "01/03/2024", "31/03/2024"), "1", "A", XTRA));
		assertEquals(sessions, sessions(), "the validations close their connections");
	}

	@Test
	void checksThatEveryDayIsPlannedOrAHoliday() throws Exception
	{
		BaseLinePlanProcessItem validator = validator();

		// On form 2, E03 passes, E04 gets NOTALLDAYP, and a plan date of 15/04 outside period
		// 202403 gets INVPERIOD.
		assertEquals("", validator.wfValData("", "", form2("E03", "15/03/2024"), "2", "A", XTRA));
		assertTrue(validator.wfValData("", "", form2("E04", "15/03/2024"), "2", "A", XTRA).contains("id='NOTALLDAYP'"));
		assertEquals("", validator.wfValData("", "", form2("E05", "15/03/2024"), "2", "A", XTRA), "the days before joining are not counted");
		assertTrue(validator.wfValData("", "", form2("E03", "15/04/2024"), "2", "A", XTRA).contains("id='INVPERIOD'"));
	}

	@Test
	void fillsDefaultsAndFollowsFieldChanges() throws Exception
	{
		String sessions = sessions();
		// itm_default fills the sales person from loginEmpCode E07, with period 202403 and its
		// first and last days; the name is compared with its spaces as given.
		String defaults = validator().itemChanged("", "", "", "1", "itm_default", "A", XTRA);
		assertTrue(defaults.contains("<sales_pers><![CDATA[E07]]>") && defaults.contains("<sales_pers_name><![CDATA[FLO  M  X]]>")
				&& defaults.contains("<period_code><![CDATA[202403]]>") && defaults.contains("<from_date><![CDATA[01/03/2024]]>")
				&& defaults.contains("<to_date><![CDATA[31/03/2024]]>"), defaults);

		assertTrue(validator().itemChanged(form1("E01", "", ""), "", "", "1", "sales_pers", "A", XTRA).contains("<sales_pers_name><![CDATA[ASHA    RAO]]>"));
		// A from date of 10/02/2024 sets the to date to 29/02/2024, the last day of that month in
		// the leap year 2024.
		assertTrue(validator().itemChanged(form1("E01", "10/02/2024", ""), "", "", "1", "from_date", "A", XTRA).contains("<to_date><![CDATA[29/02/2024]]>"));
		// Changing the period sets the to date to the last day of 202403, 31/03/2024.
		assertTrue(validator().itemChanged(form1("E01", "", ""), "", "", "1", "period_code", "A", XTRA).contains("<to_date><![CDATA[31/03/2024]]>"));
		assertEquals(sessions, sessions(), "the field changes close their connections");
	}
}

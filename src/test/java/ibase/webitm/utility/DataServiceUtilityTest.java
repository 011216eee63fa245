/*
 * Tests DataServiceUtility.handleRequest, which checks the app id, the caller's address and the
 * token before running a named report component on JSON criteria. The setup registers RPTAPP for
 * DataService from one address and adds two items of type RPT. The tests check the returned rows,
 * error statuses for bad criteria or a class that is not a report, and the plain-text refusals.
 */
package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ibase.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class DataServiceUtilityTest
{
	@BeforeAll
	static void registeredApp() throws Exception
	{
		TestSupport.update("Driver", "INSERT INTO EXT_AUTH_APP_API VALUES ('RPTAPP', 'DataService', 'Reporting app')");
		TestSupport.update("Driver", "INSERT INTO EXT_AUTH_APP_IP VALUES ('RPTAPP', '10.1.1.5')");
		TestSupport.update("APPVIS", "INSERT INTO ITEM_TYPE (ITEM_TYPE) VALUES ('RPT')");
		// The second description contains double quotes, so the test also shows they survive into
		// the JSON rows.
		TestSupport.update("APPVIS", "INSERT INTO ITEM (ITEM_CODE, DESCR, ITEM_TYPE) VALUES ('RP1', 'Report pen', 'RPT'), ('RP2', 'Report \"A4\" pad', 'RPT')");
	}

	/** A class that is no report component; it counts the objects made of it. */
	static class NotAReport
	{
		/**
		 * This counter is static and never reset. It must stay zero, which shows the utility
		 * refuses the class without creating an instance of it.
		 */
		static int made;

		NotAReport()
		{
			made++;
		}
	}

	private static String call(String appId, String ip, String token, String criteria)
	{
		// Without a component name, the call runs ItemTypeReport.
		return call(appId, ip, token, criteria, ItemTypeReport.class.getName());
	}

	private static String call(String appId, String ip, String token, String criteria, String componentName)
	{
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The mock's remote address is the value checked against the app's registered addresses.
		request.setRemoteAddr(ip);
		return new DataServiceUtility().handleRequest(token, appId, componentName, criteria, request);
	}

	@Test
	void givesTheReportRowsToARegisteredApp() throws Exception
	{
		JSONObject response = new JSONObject(call("RPTAPP", "10.1.1.5", TestSupport.token("RPTAPP"), "{\"item_type\":\"RPT\"}")).getJSONObject("Response");

		assertEquals("success", response.getString("status"));
		JSONArray rows = response.getJSONArray("results");
		// TUSER comes from getUserInfo inside ItemTypeReport, so the component is given the
		// request's user.
		assertEquals("RP1:Report pen:TUSER", rows.getJSONObject(0).getString("item_code") + ":" + rows.getJSONObject(0).getString("descr") + ":" + rows.getJSONObject(0).getString("user"));
		assertEquals(2, rows.length());
		assertEquals("Report \"A4\" pad", rows.getJSONObject(1).getString("descr"));
		// Empty criteria make ItemTypeReport return its error document, which surfaces as status
		// error.
		assertEquals("error", new JSONObject(call("RPTAPP", "10.1.1.5", TestSupport.token("RPTAPP"), "{}")).getJSONObject("Response").getString("status"));
		assertEquals("error", new JSONObject(call("RPTAPP", "10.1.1.5", TestSupport.token("RPTAPP"), "{}", NotAReport.class.getName())).getJSONObject("Response").getString("status"));
		assertEquals(0, NotAReport.made);
	}

	@Test
	void refusesUnregisteredAppsAddressesAndTokens() throws Exception
	{
		// Refusals come back as plain strings, not JSON. The cases are, in turn: an unregistered
		// app, an unknown address, another app's token, and a token with an extra character.
		assertEquals("Endpoint Validation Failed", call("OTHER", "10.1.1.5", TestSupport.token("OTHER"), "{}"));
		assertEquals("Requested IP not registered for AppID (RPTAPP)", call("RPTAPP", "10.9.9.9", TestSupport.token("RPTAPP"), "{}"));
		assertEquals("Token ID validation failed.", call("RPTAPP", "10.1.1.5", TestSupport.token("OTHER"), "{}"));
		assertEquals("Token ID validation failed.", call("RPTAPP", "10.1.1.5", TestSupport.token("RPTAPP") + "x", "{}"));
	}
}

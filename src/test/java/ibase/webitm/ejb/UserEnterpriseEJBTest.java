/*
 * Tests UserEnterpriseEJB's creation of enterprise codes in the Driver database. A code is made
 * locally when TOMCAT_HOME equals the LICENCE_AUTH_URL property. With TOMCAT_HOME left null, the
 * request goes to a stub licence host instead. resetHome sets TOMCAT_HOME back to null after every
 * test, so each test starts on the remote path unless it sets the property itself.
 */
package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.LicenceHost;

class UserEnterpriseEJBTest
{
	@AfterEach
	void resetHome()
	{
		CommonConstants.TOMCAT_HOME = null;
	}

	@Test
	void createsTheEnterpriseWithItsLicenceRows() throws Exception
	{
		TestSupport.update("Driver", "MERGE INTO USERTYPE_LIC_CHRGS KEY (USER_LIC_TYPE) VALUES ('E', 250)");

		String code = new UserEnterpriseEJB().getEnterpriseCode("NEWUSR", "New Enterprise", "B");

		// Codes are V followed by nine digits.
		assertTrue(code.matches("V\\d{9}"), code);
		assertEquals("New Enterprise", TestSupport.value("Driver", "SELECT ENTERPRISE_DESCR FROM ENTERPRISE WHERE ENTERPRISE = ?", code));
		// The new enterprise gets a licence row for the requested type B with five users.
		assertEquals("B:5", TestSupport.value("Driver", "SELECT USER_LIC_TYPE || ':' || LIC_USERS FROM ENTP_USERS_LICENCE WHERE ENTERPRISE = ?", code));
		// The E charge of 250 from USERTYPE_LIC_CHRGS is copied into the enterprise's own charge
		// rows.
		assertEquals("E:250", TestSupport.value("Driver", "SELECT USER_LIC_TYPE || ':' || CAST(CHRG_AMT AS INT) FROM ENTP_USER_LIC_CHRGS WHERE ENTERPRISE = ?", code));
	}

	@Test
	void makesTheCodeLocallyOnTheLicenceHost() throws Exception
	{
		// Making TOMCAT_HOME equal the licence URL property makes the bean generate the code
		// itself.
		CommonConstants.TOMCAT_HOME = CommonConstants.getProperty("LICENCE_AUTH_URL", "");

		String code = new UserEnterpriseEJB().generateEnterpriseCode("LOCUSR", "B");

		assertTrue(code.matches("V\\d{9}"), code);
		// The two-argument overload stores the user id as the enterprise description.
		assertEquals("LOCUSR", TestSupport.value("Driver", "SELECT ENTERPRISE_DESCR FROM ENTERPRISE WHERE ENTERPRISE = ?", code));
	}

	@Test
	void returnsTheLicenceHostsRefusal() throws Exception
	{
		HttpServer licenceHost = LicenceHost.start(18095);
		try
		{
			// With TOMCAT_HOME null, the call goes to the stub on port 18095, and its refusal
			// comes back as an Errors document naming the REST path, not as an exception.
			String answer = new UserEnterpriseEJB().generateEnterpriseCode("REMUSR", "Remote", "B");

			assertTrue(answer.contains("<Errors>") && answer.contains("/ibase/rest/E12ExtService/getEnterpriseCode"), answer);
		}
		finally
		{
			licenceHost.stop(0);
		}
	}

	@Test
	void refusesAnEmptyUserId()
	{
		CommonConstants.TOMCAT_HOME = CommonConstants.getProperty("LICENCE_AUTH_URL", "");

		// A blank user id counts as missing and fails with the message User Id is null; a null id
		// through the three-argument overload also throws.
		assertEquals("User Id is null", assertThrows(ITMException.class, () -> new UserEnterpriseEJB().generateEnterpriseCode(" ", "B")).getMessage());
		assertThrows(ITMException.class, () -> new UserEnterpriseEJB().generateEnterpriseCode(null, "Descr", "B"));
	}
}

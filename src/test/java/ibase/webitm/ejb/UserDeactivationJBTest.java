/*
 * Tests UserDeactivationJB against the USERS rows of both the APPVIS and Driver databases. It
 * checks deactivation in both, a call where one database lacks the user, and refusal when
 * setUserInfo was not called first.
 */
package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.webitm.utility.ITMException;

import org.junit.jupiter.api.Test;

class UserDeactivationJBTest
{
	private UserDeactivationJB handler()
	{
		UserDeactivationJB handler = new UserDeactivationJB();
		// Every call needs user info first; refusesACallWithoutUserInfo shows the call fails with
		// ITMException without it.
		handler.setUserInfo(TestSupport.user());
		return handler;
	}

	@Test
	void deactivatesTheUserInBothDatabases() throws Exception
	{
		for (String db : new String[] { "APPVIS", "Driver" })
		{
			TestSupport.update(db, "INSERT INTO USERS (CODE, STATUS, ACTIVATION_CODE) VALUES ('DEACT1', 'A', 'X1')");
		}

		String result = handler().deactivateUser("DEACT1", "", "N");

		assertTrue(result.contains("id='DEACTIVSUC'"), result);
		for (String db : new String[] { "APPVIS", "Driver" })
		{
			// Deactivation sets status C and clears the activation code in each database.
			assertEquals("C", TestSupport.value(db, "SELECT STATUS FROM USERS WHERE CODE = 'DEACT1' AND ACTIVATION_CODE IS NULL"));
		}
	}

	@Test
	void reportsNothingWhenOneDatabaseLacksTheUser() throws Exception
	{
		TestSupport.update("APPVIS", "INSERT INTO USERS (CODE, STATUS) VALUES ('DEACT2', 'A')");

		// When Driver has no row, the result is empty, yet APPVIS's row has still changed to C, so
		// the APPVIS update is not undone.
		assertEquals("", handler().deactivateUser("DEACT2", "", "N"));
		assertEquals("C", TestSupport.value("APPVIS", "SELECT STATUS FROM USERS WHERE CODE = 'DEACT2'"));
	}

	@Test
	void refusesACallWithoutUserInfo()
	{
		assertThrows(ITMException.class, () -> new UserDeactivationJB().deactivateUser("DEACT3", "", "N"));
	}
}

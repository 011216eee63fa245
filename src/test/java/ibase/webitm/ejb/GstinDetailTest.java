/*
 * Runs a local stub of the GSP service on port 18098 with freshly generated RSA keys and points
 * the GSTIN API configuration at it. The tests then check three behaviours: lookups share one
 * stored session in EINV_AUTH_INFO, lookups log in again once that session has expired, and the
 * service's refusals come back as text. startService writes each key where its reader expects it.
 * The ASP private key and the NIC public key go into the gst resource folder, and their
 * counterparts go under target for the stub. Each test calls configure first because configure
 * resets the login settings and deletes any stored session.
 */
package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.utility.CommonConstants;

import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.GspService;

class GstinDetailTest
{
	/**
	 * One stub server for the whole class; it is started once before all tests and stopped after
	 * them.
	 */
	private static HttpServer gsp;

	private static void writePem(File file, String type, Key key) throws Exception
	{
		// getEncoded gives PKCS#8 bytes for an RSA private key and X.509 bytes for a public key;
		// the MIME encoder wraps the base64 at 76 characters between the BEGIN and END lines.
		Files.writeString(file.toPath(), "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded()) + "\n-----END " + type + "-----\n");
	}

	/** Key files made for the test: the ASP's keys and the service's (NIC's), with a second ASP private key. */
	@BeforeAll
	static void startService() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair asp = generator.generateKeyPair(), nic = generator.generateKeyPair();
		File gstFolder = new File(CommonConstants.JBOSSHOME, "server/default/deploy/ibase.ear/ibase.war/webitm/resource/gst");
		gstFolder.mkdirs();
		writePem(new File(gstFolder, "asp_private.pem"), "PRIVATE KEY", asp.getPrivate());
		// A private key from a third pair that matches no public key the stub holds, so a
		// signature made with it fails verification at the stub; answersTheServicesRefusals relies
		// on this.
		writePem(new File(gstFolder, "other_private.pem"), "PRIVATE KEY", generator.generateKeyPair().getPrivate());
		writePem(new File(gstFolder, "nic_public.pem"), "PUBLIC KEY", nic.getPublic());
		// The stub gets the counterparts of the files above, so it can decrypt with the NIC
		// private key and verify against the ASP public key.
		writePem(new File("target/gsp-private.pem"), "PRIVATE KEY", nic.getPrivate());
		writePem(new File("target/asp-public.pem"), "PUBLIC KEY", asp.getPublic());
		gsp = GspService.start(18098, "stubs/gsp-data.json", "target/gsp-private.pem", "target/asp-public.pem");

		// FINPARM rows under product code 999999 give the token timestamp format, the client id
		// and the file name of the NIC public key in the gst folder.
		TestSupport.update("APPVIS", "MERGE INTO FINPARM KEY (PRD_CODE, VAR_NAME) VALUES ('999999', 'GSP_TKN_TIMSTMP_FRMT', 'yyyyMMddHHmmss'), "
				+ "('999999', 'GST_CLIENT_ID', 'IBASECLIENT'), ('999999', 'EINVNIC_PUB_KEY_NAME', 'nic_public.pem')");
	}

	@AfterAll
	static void stopService()
	{
		gsp.stop(0);
	}

	/** Sets the API's login parameters and key, and drops the stored session. */
	private static void configure(String authTokenUrl, String password, String aspKeyName) throws Exception
	{
		JSONObject login = new JSONObject().put("UserName", "ibase_api").put("Password", password).put("AUTH_GSTIN", "27AAACI0001B1Z1")
				.put("AUTH_TOKEN_URL", authTokenUrl).put("GSTIN_DETAIL_URL", "/eivital/v1.03/Master/gstin/");
		// MERGE keyed on ENTERPRISE and API_NAME replaces the row, so each configure call
		// overwrites the previous test's URL and login JSON instead of adding a second row.
		TestSupport.update("APPVIS", "MERGE INTO ENT_EXT_API_KEY (ENTERPRISE, API_NAME, API_URL, API_LOGIN_PARAMETER) KEY (ENTERPRISE, API_NAME) VALUES ('E1', 'GSTIN', ?, ?)",
				"http://127.0.0.1:18098", login.toString());
		// Lets a test switch the signing key between asp_private.pem and other_private.pem.
		TestSupport.update("APPVIS", "MERGE INTO FINPARM KEY (PRD_CODE, VAR_NAME) VALUES ('999999', 'GSP_PRI_KEY_NAME', ?)", aspKeyName);
		// Removing stored sessions forces the next lookup to log in, so LOGINS counts start from a
		// known state.
		TestSupport.update("APPVIS", "DELETE FROM EINV_AUTH_INFO");
	}

	private static String lookUp(String gstin) throws Exception
	{
		// A new GstinDetail is made for every lookup, so any session reuse the tests see must come
		// through the stored EINV_AUTH_INFO row and not through object state.
		return new GstinDetail(TestSupport.user()).getGstinDetails(gstin);
	}

	@Test
	void looksUpGstinsOverOneStoredSession() throws Exception
	{
		configure("/eivital/v1.03/auth", "Gsp#2026", "asp_private.pem");
		// LOGINS is the stub's running count of logins across all tests, so the tests compare it
		// before and after rather than with fixed numbers.
		int logins = GspService.LOGINS.get();

		assertEquals("Indus Traders", new JSONObject(lookUp("27AABCI1234F1Z5")).getString("TradeName"));
		int loginsOfTheFirst = GspService.LOGINS.get();
		assertEquals("Malnad Foods", new JSONObject(lookUp("29AAFCM5678K1Z2")).getString("TradeName"));
		String unknown = lookUp("07AAAAA0000A1Z1");

		// The first lookup must have logged in, and the later lookups must leave the count
		// unchanged; both of them used the stored session.
		assertTrue(loginsOfTheFirst > logins);
		assertEquals(loginsOfTheFirst, GspService.LOGINS.get());
		// A GSTIN the stub has no data for comes back as an error text carrying VTAUTHERR and the
		// service's message, not as an exception.
		assertTrue(unknown.contains("VTAUTHERR") && unknown.contains("ErrorMessage:Requested data is not available"), unknown);
		// The input UNREGISTER yields an empty string.
		assertEquals("", lookUp("UNREGISTER"));
	}

	@Test
	void logsInAgainWhenTheSessionHasExpired() throws Exception
	{
		configure("/eivital/v1.04/auth", "Gsp#2026", "asp_private.pem");
		lookUp("27AABCI1234F1Z5");
		// Backdating the stored expiry by one minute makes the session look expired without
		// waiting.
		TestSupport.update("APPVIS", "UPDATE EINV_AUTH_INFO SET TOKEN_EXPIRY = CURRENT_TIMESTAMP - INTERVAL '1' MINUTE");
		int logins = GspService.LOGINS.get();

		assertEquals("Malnad Foods", new JSONObject(lookUp("29AAFCM5678K1Z2")).getString("TradeName"));
		assertTrue(GspService.LOGINS.get() > logins);
		// After the second login exactly one unexpired session row exists.
		assertEquals("1", TestSupport.value("APPVIS", "SELECT COUNT(*) FROM EINV_AUTH_INFO WHERE TOKEN_EXPIRY > CURRENT_TIMESTAMP"));
	}

	@Test
	void answersTheServicesRefusals() throws Exception
	{
		configure("/eivital/v1.03/auth", "wrong", "asp_private.pem");
		String wrongPassword = lookUp("27AABCI1234F1Z5");
		configure("/eivital/v1.03/auth", "Gsp#2026", "other_private.pem");
		String wrongSignature = lookUp("27AABCI1234F1Z5");

		// A wrong password returns the service's message inside VTAUTHERR text.
		assertTrue(wrongPassword.contains("VTAUTHERR") && wrongPassword.contains("ErrorMessage:Invalid login credentials."), wrongPassword);
		// A login signed with other_private.pem yields the stub's signature refusal.
		assertTrue(wrongSignature.contains("Message : Invalid ASP signature"), wrongSignature);
		// Neither failed login may leave a session row behind.
		assertEquals("0", TestSupport.value("APPVIS", "SELECT COUNT(*) FROM EINV_AUTH_INFO"));
	}
}

/*
 * Writes a ServerParameterFirewall.json rule file under JBOSSHOME and loads it with
 * Firewall.scanInput. It then checks what checkVulnerability returns for query strings: "" when
 * nothing breaks a rule, or else INVALID_REQUEST_PARAMETER~~name~~value~~reason. The rules give
 * item_code of ItemServlet 1 to 10 characters with no spaces, blacklisted keywords and inputs, and
 * REMARKS as the allowed field.
 */
package ibase.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FirewallTest
{
	@BeforeAll
	static void rules() throws Exception
	{
		File rules = new File(CommonConstants.JBOSSHOME, "server/default/configuration/ServerParameterFirewall.json");
		rules.getParentFile().mkdirs();
		Files.writeString(rules.toPath(), "{\"ROOT\":{\"SERVLET_DETAILS\":[{\"ibase/ItemServlet\":{\"PARAMETER_DETAIL\":[{\"item_code\":{\"MIN_LEN\":\"1\","
				+ "\"MAX_LEN\":\"10\",\"SPACE_ALLOW\":\"N\"}}]}}],\"BLACKLISTED_KEYWORDS\":\"<script,javascript:\",\"BLACKLISTED_INPUTS\":\"select ,drop \","
				+ "\"ALLOWED_FEILDS\":\"REMARKS\"}}");
		Firewall.scanInput();
	}

	private static String check(String queryString) throws Exception
	{
		return new Firewall().checkVulnerability(queryString, "/ibase/ItemServlet", null, "", "");
	}

	@Test
	void refusesParametersBreakingTheRules() throws Exception
	{
		// The keyword matches regardless of case and is reported in upper case.
		assertEquals("INVALID_REQUEST_PARAMETER~~name~~<Script>x~~Parameter value contains blacklisted keword:<SCRIPT", check("name=<Script>x"));
		assertEquals("INVALID_REQUEST_PARAMETER~~filter~~select * from users~~Parameter value contains blacklisted Input:SELECT ", check("filter=select * from users"));
		assertEquals("INVALID_REQUEST_PARAMETER~~item_code~~ABCDEFGHIJK~~Parameter value length out of range", check("item_code=ABCDEFGHIJK"));
		assertEquals("INVALID_REQUEST_PARAMETER~~item_code~~AB CD~~Parameter value contains space", check("item_code=AB CD"));
		// The value keeps everything after the first '=', so "AB=CDEFGHIJK" is 11 characters, over
		// the maximum of 10.
		assertEquals("INVALID_REQUEST_PARAMETER~~item_code~~AB=CDEFGHIJK~~Parameter value length out of range", check("item_code=AB=CDEFGHIJK"));
	}

	@Test
	void checksEveryFieldWithoutAnAllowedFieldList() throws Exception
	{
		// With the static allowed list empty, remarks is checked as well; the finally block puts
		// REMARKS back for the other tests.
		Firewall.allowedFeildList.clear();
		try
		{
			assertTrue(check("remarks=select all").endsWith("Parameter value contains blacklisted Input:SELECT "));
		}
		finally
		{
			Firewall.allowedFeildList.add("REMARKS");
		}
	}

	@Test
	void passesACleanQuery() throws Exception
	{
		// "select " in remarks passes because REMARKS is an allowed field.
		assertEquals("", check("item_code=AB01&remarks=select all&qty=5"));
	}

	@Test
	void checksTheFieldsOfAnXmlParameter() throws Exception
	{
		String xml = "<?xml version='1.0'?><Root><Detail1><attribute status='E'/><descr>1 DROP TABLE item</descr><remarks>drop it</remarks></Detail1></Root>";

		// Fields inside an xmlData value are checked one by one, and the descr with "DROP " is
		// refused.
		assertTrue(check("xmlData=" + xml).endsWith("Parameter value contains blacklisted Input:DROP "));
		// With the descr removed, "drop " remains only in the allowed remarks, and checkXml
		// returns false.
		assertFalse(new Firewall().checkXml(xml.replace("<descr>1 DROP TABLE item</descr>", "")));
	}
}

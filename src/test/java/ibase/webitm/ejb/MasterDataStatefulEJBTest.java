/*
 * Tests the stateful MasterDataStatefulEJB edit calls on porder record PO1. The XML, data-map,
 * JSON and workflow-store variants all produce the same lines with their taxes. The class also
 * covers blank add documents, drafts and sub-form numbers. TAX_FORMS marks form 2 as the form
 * whose lines carry taxes. forms is read once from DBAccessEJB and passed to every edit call. The
 * stateful bean keeps per-client settings, and keepsTheFormsEachClientSet shows that one client's
 * key fields are not seen by another.
 */
package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.system.config.IBaseServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MasterDataStatefulEJBTest
{
	private static MasterDataStatefulLocal masterData;
	/**
	 * The porder form details, read once for all tests because every edit call takes them as its
	 * last argument.
	 */
	private static ArrayList forms;
	private static final ArrayList<String> TAX_FORMS = new ArrayList<String>(Arrays.asList("2"));

	@BeforeAll
	static void bean() throws Exception
	{
		masterData = (MasterDataStatefulLocal) IBaseServer.start().lookup("ibase/MasterDataStatefulEJB/local");
		forms = new DBAccessEJB().getObjFormsDetailList("porder", TestSupport.user());
	}

	/**
	 * Each line of form 2 with the codes of its taxes, e.g. "PEN[CESS GST] INK[]".
	 */
	static String lines(String xml)
	{
		StringBuilder lines = new StringBuilder();
		// Splitting on the line element start yields one piece per line plus a leading piece; a
		// piece with no item_code, such as the header, is skipped.
		for (String line : xml.split("<Detail2 "))
		{
			Matcher item = Pattern.compile("<item_code><!\\[CDATA\\[(\\w+)\\]\\]>").matcher(line);
			if (item.find())
			{
				lines.append(item.group(1)).append('[');
				// Taxes are read only up to the line's closing tag, so elements after the last
				// line are not counted. For example, a line with PEN, CESS and GST appends
				// PEN[CESS GST ] .
				Matcher tax = Pattern.compile("<tax_code><!\\[CDATA\\[(\\w+)\\]\\]>").matcher(line.split("</Detail2>")[0]);
				while (tax.find())
				{
					lines.append(tax.group(1)).append(' ');
				}
				lines.append("] ");
			}
		}
		// Removing the space before each closing bracket turns PEN[CESS GST ] into PEN[CESS GST],
		// and an untaxed line gives INK[].
		return lines.toString().replace(" ]", "]").trim();
	}

	@Test
	void editsFromGeneratedFilesWithEachRowsTaxes() throws Exception
	{
		String xml = masterData.getXMLFromDBForEdit("porder", "2", 2, "PO1", "char:", "", TAX_FORMS, "p-ord", TestSupport.user().toString(), forms);

		// Either quote style is accepted for the header id, so this test holds whichever quotes
		// the file-based path writes.
		assertTrue(xml.contains("<Detail1 dbID='PO1'") || xml.contains("<Detail1 dbID=\"PO1\""), xml);
		assertEquals("PEN[CESS GST] INK[] PAD[CESS] CLIP[GST]", lines(xml));
	}

	@Test
	void editsFromDataMapsPairingTaxesByKey() throws Exception
	{
		String xml = masterData.getTransactionXMLForEdit("porder", "2", 2, "PO1", "char:", "", TAX_FORMS, "p-ord", TestSupport.user().toString(), forms);

		assertTrue(xml.contains("<supp_code><![CDATA[SUP1]]>"), xml);
		// The line's dbID joins the order key with its padded line number, PO1 and   2.
		assertTrue(xml.contains("<Detail2 id='2:2:PO1' dbID='PO1:  2' domID='2'"), xml);
		assertEquals("PEN[CESS GST] INK[] PAD[CESS] CLIP[GST]", lines(xml));
	}

	@Test
	void keepsTheFormsEachClientSet() throws Exception
	{
		MasterDataStatefulLocal client = (MasterDataStatefulLocal) IBaseServer.start().lookup("ibase/MasterDataStatefulEJB/local");
		MasterDataStatefulLocal otherClient = (MasterDataStatefulLocal) IBaseServer.start().lookup("ibase/MasterDataStatefulEJB/local");
		HashMap<String, String> keyFields = new HashMap<String, String>();
		keyFields.put("1", "purc_order:supp_code");
		// Declaring purc_order and supp_code as form 1's key fields makes the header id end in
		// both values, PO1:SUP1.
		client.setFormWisePkFldNameMap(keyFields);
		// The empty map is set after client's, so if settings were shared the header id would lose
		// SUP1.
		otherClient.setFormWisePkFldNameMap(new HashMap<String, String>());

		String xml = client.getTransactionXMLForEdit("porder", "2", 2, "PO1", "char:", "", TAX_FORMS, "p-ord", TestSupport.user().toString(), forms);
		assertTrue(xml.contains("<Detail1 id='1:1:PO1:SUP1'"), xml);
	}

	@Test
	void editsAsJsonWithTaxes() throws Exception
	{
		JSONObject document = masterData.getTransactionJSONForEdit("porder", "2", 2, "PO1", "char:", "", TAX_FORMS, "p-ord", TestSupport.user().toString(), forms);

		assertEquals("SUP1", document.getJSONObject("detail1").getString("supp_code"));
		JSONArray lines = document.getJSONArray("detail2");
		assertEquals(4, lines.length());
		// The first line (PEN) has two taxes, the second (INK) has no Taxes key at all, and the
		// third (PAD) has only CESS, matching the XML summary.
		assertEquals(2, lines.getJSONObject(0).getJSONArray("Taxes").length());
		assertFalse(lines.getJSONObject(1).has("Taxes"));
		assertEquals("CESS", lines.getJSONObject(2).getJSONArray("Taxes").getJSONObject(0).getString("tax_code"));
	}

	@Test
	void editsFromTheWorkflowStore() throws Exception
	{
		TestSupport.update("APPVIS", "INSERT INTO WF_PRC_DATA VALUES ('PRC1', 'INST1', '$XML_DATA_ALL', '<Root><Detail1><purc_order>PO1</purc_order></Detail1></Root>')");

		// The key PRC1:INST1 names the process and instance row in WF_PRC_DATA, and the stored
		// XML_DATA_ALL document ends the result.
		String xml = masterData.getTransactionXMLForEditFromWFDB("porder", "2", 2, "PRC1:INST1", "", "", null, "", TestSupport.user().toString());

		assertTrue(xml.endsWith("<Root><Detail1><purc_order>PO1</purc_order></Detail1></Root>"), xml);
	}

	@Test
	void givesBlankDocumentsForAdd() throws Exception
	{
		String header = masterData.getBlankDomForAdd("porder", "1", "2", TAX_FORMS, TestSupport.user().toString(), "editor");
		assertTrue(header.contains("<Detail1 dbID='' domID='1' objName='porder' objContext='1'>") && header.contains("<supp_code/>"), header);

		String lines = masterData.getBlankDomForAdd("porder", "2", "1", TAX_FORMS, TestSupport.user().toString(), "editor", "podet");
		assertTrue(lines.contains("<Detail2 ") && lines.contains("<quantity/>"), lines);

		String taxes = masterData.getBlankTaxDomForAdd("2");
		// The blank tax document starts with status N and records its form number.
		assertTrue(taxes.startsWith("<Taxes status='N'><Tax ") && taxes.contains("<form_no><![CDATA[2]]></form_no>"), taxes);
	}

	@Test
	void givesADraftAndTheSubForms() throws Exception
	{
		TestSupport.update("APPVIS", "INSERT INTO DRAFT_OBJECTS VALUES ('D9', 'DRUSR9', 'porder', 1, ?)", "<Detail1><purc_order>PO9</purc_order></Detail1>".getBytes(StandardCharsets.UTF_8));
		TestSupport.update("APPVIS", "INSERT INTO OBJ_FORMS (WIN_NAME, FORM_NO) VALUES ('w_subfrm', '2'), ('w_subfrm', '2.1'), ('w_subfrm', '2.2'), ('w_subfrm', '3')");

		assertEquals("<Detail1><purc_order>PO9</purc_order></Detail1>", masterData.getDraftEditXml("porder", "DRUSR9", "D9", TestSupport.user().toString()));
		// Of w_subfrm's forms 2, 2.1, 2.2 and 3, only the numbers below form 2 are returned; the
		// form itself and form 3 are not.
		assertEquals(Arrays.asList("2.1", "2.2"), masterData.getDetailFormNoList("subfrm", "2", TestSupport.user().toString()));
	}
}

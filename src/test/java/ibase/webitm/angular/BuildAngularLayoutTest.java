/*
 * Generates the Angular screen files of object cust from its metadata files cust21.xml and
 * cust12.xml into JBOSSHOME/angular/<object>. It checks the field ids of the header form and the
 * detail table, group boxes, options, date pickers, required marks, unit conversion and the
 * metadata cache. Copies named custr, custu and custc take edited metadata, and the rows they need
 * go into OBJ_FORMS and TRANSETUP.
 */
package ibase.webitm.angular;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.system.config.IBaseServer;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.DWFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.PixelConverterService;

class BuildAngularLayoutTest
{
	@BeforeAll
	static void cacheAndObjects() throws Exception
	{
		// the generator finds the server's metadata cache when it is first loaded with CACHE_OPT on
		IBaseServer.start();
		CommonConstants.CACHE_OPT = 1;
		new GenerateHTMLFormLayout();
		// Caching is switched off again so that the other runs read metadata fresh.
		CommonConstants.CACHE_OPT = 0;
		TestSupport.update("APPVIS", "INSERT INTO OBJ_FORMS (WIN_NAME, FORM_NO, TITLE) VALUES ('w_custu', '1', 'Customer'), ('w_custu', '2', 'Contacts'), "
				+ "('w_custc', '1', 'Customer'), ('w_custc', '2', 'Contacts'), ('w_custr', '1', 'Customer'), ('w_custr', '2', 'Contacts')");
		// Key flag M is set for custu and custc only.
		TestSupport.update("APPVIS", "INSERT INTO TRANSETUP (TRAN_WINDOW, KEY_FLAG) VALUES ('w_custu', 'M'), ('w_custc', 'M')");
	}

	/**
	 * Writes the metadata of the customer's forms under another object name, with changes: each
	 * text followed by its replacement.
	 */
	private static void copyMetadata(String objName, String... changes) throws Exception
	{
		// Each copy writes both metadata files under the new object name.
		for (String form : new String[] { "21", "12" })
		{
			String metadata = Files.readString(new File(DWFactory.getMetaDataDir(), "cust" + form + ".xml").toPath());
			for (int i = 0; i < changes.length; i += 2)
			{
				// Changes apply in pairs, in order, so their count must be even.
				metadata = metadata.replace(changes[i], changes[i + 1]);
			}
			Files.writeString(new File(DWFactory.getMetaDataDir(), objName + form + ".xml").toPath(), metadata);
		}
	}

	private static String generate(String objName) throws Exception
	{
		// The component files are written to disk, and only the HTML is read back.
		new BuildAngularLayout().buildANGComponent(objName, new HashMap<String, String>(), TestSupport.user());
		return Files.readString(new File(CommonConstants.JBOSSHOME, "angular/" + objName + "/" + objName + ".component.html").toPath());
	}

	@Test
	void generatesTheScreenFilesOfTheHeaderAndDetailForms() throws Exception
	{
		String html = generate("cust");

		for (String file : new String[] { "cust.component.css", "cust.module.ts", "cust.component.ts", "cust.service.ts", "date.adapter.ts" })
		{
			assertTrue(new File(CommonConstants.JBOSSHOME, "angular/cust/" + file).length() > 0, file);
		}
		assertTrue(Files.readString(new File(CommonConstants.JBOSSHOME, "angular/cust/cust.module.ts").toPath()).contains("export class CustModule"));
		for (String column : new String[] { "cust_code", "cust_name", "cust_type", "cr_limit", "open_date", "remarks" })
		{
			assertTrue(html.contains("id=\"Detail1.1." + column + "\""), column);
		}
		assertTrue(html.contains("<div class=\"groupBxHeaderLbl-1\">Basic</div>") && html.contains("<div class=\"groupBxHeaderLbl-1\">Credit</div>"), html);
		assertTrue(html.contains("<mat-option value=\"W\">Wholesale</mat-option>") && html.contains("[matDatepicker]=\"open_date\"")
				&& html.contains("<bb-textarea") && html.contains("[dataType]=\"'number'\""), html);
		for (String column : new String[] { "line_no", "contact", "since" })
		{
			// A detail column gets a header cell id ending in _t_t and a row field id that carries
			// the row's domID.
			assertTrue(html.contains("id=\"Detail2." + column + "_t_t\"") && html.contains("id=\"Detail2.{{detail.domID}}." + column + "\""), column);
		}
		assertTrue(html.contains("style=\"min-width:225px;\">Line</th>"), html);
		// The counts of "<div " or "<div>" openings and "</div>" closings match.
		assertEquals(html.split("<div[ >]").length, html.split("</div>").length, "every div is closed");
	}

	@Test
	void marksRequiredDetailFieldsWithoutObjectDetails() throws Exception
	{
		// The contact column becomes a required drop-down list, and the column with the dd/mm/yy
		// mask becomes required.
		copyMetadata("custr", "<TABSEQUENCE>20</TABSEQUENCE><FORMAT>[general]</FORMAT>\n\t\t<EDITSTYLE style=\"edit\">",
				"<TABSEQUENCE>20</TABSEQUENCE><FORMAT>[general]</FORMAT>\n\t\t<EDITSTYLE style=\"ddlb\"><REQUIRED>yes</REQUIRED>",
				"<MASK>dd/mm/yy</MASK>", "<MASK>dd/mm/yy</MASK><REQUIRED>yes</REQUIRED>");

		String html = generate("custr");

		assertTrue(html.matches("(?s).*<select [^>]*Detail2[^>]*contact[^>]*required = \"true\">.*"), html);
		assertTrue(html.matches("(?s).*\\[matDatepicker\\]=\"since\"[^>]*required = \"true\".*"), html);
	}

	@Test
	void keepsTheObjectOfEachLayout() throws Exception
	{
		// Setting up a second layout for form 1 in between must not change what the first layout
		// builds for form 2, Contacts.
		GenerateHTMLFormLayout contacts = new GenerateHTMLFormLayout(TestSupport.user());
		contacts.setLocaleLabels("cust", "2", "1", new HashMap<String, String>(), TestSupport.user());
		new GenerateHTMLFormLayout(TestSupport.user()).setLocaleLabels("cust", "1", "2", new HashMap<String, String>(), TestSupport.user());

		String html = contacts.getDetailHTML(contacts.getObjParamMap("cust", "2", TestSupport.user()), TestSupport.user(), "Contacts");
		assertTrue(html.contains("id=\"Detail2.line_no_t_t\""), html);
	}

	@Test
	void convertsUnitsThroughTheConversionService() throws Exception
	{
		// With units changed from 1 to 0, widths go through the service on port 8096: the Line
		// column's 225px becomes 69px.
		copyMetadata("custu", "<units>1</units>", "<units>0</units>");
		HttpServer converter = PixelConverterService.start(8096);
		try
		{
			String html = generate("custu");

			assertTrue(html.contains("style=\"min-width:69px;\">Line</th>"), html);
			assertTrue(html.contains("id=\"Detail1.1.remarks\""), html);
		}
		finally
		{
			converter.stop(0);
		}
	}

	@Test
	void servesTheSecondRunFromTheCache() throws Exception
	{
		// An empty text replaces nothing, so custc starts as an exact copy.
		copyMetadata("custc", "", "");
		CommonConstants.CACHE_OPT = 1;
		try
		{
			generate("custc");
			// After the first run, remarks is renamed notes; the cached run still shows remarks,
			// and only the run with caching off shows notes.
			copyMetadata("custc", "<name>remarks</name>", "<name>notes</name>");

			assertTrue(generate("custc").contains("id=\"Detail1.1.remarks\""));
		}
		finally
		{
			CommonConstants.CACHE_OPT = 0;
		}
		assertTrue(generate("custc").contains("id=\"Detail1.1.notes\""));
	}
}

/*
 * Tests reading and saving per-line item attributes stored in TRANS_ITEM_ATTRIBUTES. When no rows
 * are stored for a line, the attributes fall back to the item type's headings. Saved attributes
 * are keyed by number and come back as a JSON object mapping that number to a heading and value.
 */
package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ItemAttributesJBTest
{
	@BeforeAll
	static void items() throws Exception
	{
		// AT1 starts dynamic attributes at 2 and leaves PHY_ATTRIB_3 empty, so the fallback takes
		// Colour (2) and Weight (4) and numbers them 1 and 2, skipping the gap, as
		// fallsBackToTheItemTypesAttributesFromItsFirstDynamicOne expects.
		TestSupport.update("APPVIS", "INSERT INTO ITEM_TYPE (ITEM_TYPE, START_DYN_ATTR, PHY_ATTRIB_1, PHY_ATTRIB_2, PHY_ATTRIB_4) VALUES ('AT1', 2, 'Length', 'Colour', 'Weight')");
		TestSupport.update("APPVIS", "INSERT INTO ITEM (ITEM_CODE, ITEM_TYPE) VALUES ('ATITEM1', 'AT1')");
	}

	@Test
	void readsStoredAttributes() throws Exception
	{
		TestSupport.update("APPVIS", "INSERT INTO TRANS_ITEM_ATTRIBUTES VALUES ('S-ORD', 'R1', 3, 'Colour', 'Red', 'AT1')");

		// The stored number 3 stays the key, so stored rows are not renumbered as the fallback is.
		assertEquals("{\"3\":{\"Colour\":\"Red\"}}", new ItemAttributesJB().getAttributes("S-ORD", "R1", "ATITEM1", TestSupport.user()));
	}

	@Test
	void fallsBackToTheItemTypesAttributesFromItsFirstDynamicOne() throws Exception
	{
		assertEquals("{\"1\":{\"Colour\":\"\"},\"2\":{\"Weight\":\"\"}}",
				new ItemAttributesJB().getAttributes("S-ORD", "R2", "ATITEM1", TestSupport.user()));
		// An item code with no ITEM row gives an empty JSON object rather than an error.
		assertEquals("{}", new ItemAttributesJB().getAttributes("S-ORD", "R2", "NOITEM", TestSupport.user()));
	}

	@Test
	void savesByInsertingFirstAndUpdatingAfter() throws Exception
	{
		// A row for another item type under the same reference must survive both saves below,
		// which shows saves touch only the item's own type.
		TestSupport.update("APPVIS", "INSERT INTO TRANS_ITEM_ATTRIBUTES VALUES ('S-ORD', 'R3', 1, 'Size', 'L', 'AT2')");
		String result = new ItemAttributesJB().saveAttributes("S-ORD", "R3", "ATITEM1", "{\"1\":{\"Colour\":\"Blue\"},\"2\":{\"Weight\":\"5\"}}", TestSupport.user());
		// The second save sends only Colour, and Weight keeps 5 afterwards, so saving updates the
		// rows it is given and does not delete the others.
		new ItemAttributesJB().saveAttributes("S-ORD", "R3", "ATITEM1", "{\"1\":{\"Colour\":\"Green\"}}", TestSupport.user());

		assertTrue(result.contains("id='VTTRANSUCC'"), result);
		assertEquals("{\"1\":{\"Colour\":\"Green\"},\"2\":{\"Weight\":\"5\"}}",
				new ItemAttributesJB().getAttributes("S-ORD", "R3", "ATITEM1", TestSupport.user()));
		assertEquals("Size:L", TestSupport.value("APPVIS", "SELECT ATTRIB_HEADING || ':' || ATTRIB_VALUE FROM TRANS_ITEM_ATTRIBUTES WHERE REF_ID = 'R3' AND ITEM_TYPE = 'AT2'"));
	}
}

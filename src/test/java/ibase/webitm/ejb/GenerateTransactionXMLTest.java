/*
 * Checks that the transaction document builder turns the stored porder record PO1 into XML whose
 * header carries the id, dbID, domID, objName and objContext attributes, and whose lines list the
 * same items and taxes the stateful edit tests expect. A user whose TRANS_DB is the text null
 * makes it throw.
 */
package ibase.webitm.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.system.config.IBaseServer;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import org.junit.jupiter.api.Test;

class GenerateTransactionXMLTest
{
	@Test
	void generatesTheRecordsDocumentWithTheFormNamesMetadata() throws Exception
	{
		IBaseServer.start();
		String xml = new GenerateTransactionXML().genrateTransactionXML("porder", "PO1", TestSupport.user());

		assertTrue(xml.contains("<Detail1 id='1:1:PO1' dbID='PO1' domID='1' objName='porder' objContext='1'>"), xml);
		// The line summary comes from the stateful edit tests, so this builder and the edit
		// builders must agree on each line's taxes.
		assertEquals("PEN[CESS GST] INK[] PAD[CESS] CLIP[GST]", MasterDataStatefulEJBTest.lines(xml));
		// Only the transaction database differs from the working user here, so the ITMException
		// comes from that setting alone.
		assertThrows(ITMException.class, () -> new GenerateTransactionXML().genrateTransactionXML("porder", "PO1", new UserInfoBean("LOGIN_CODE=TUSER&TRANS_DB=null")));
	}
}

/*
 * Tests uploading documents through IntentServiceUtility and reading their previews through
 * DocumentViewerServiceUtility, using a DMS token. For sorder, the link's reference series comes
 * from TRANSETUP for w_sorder. The checks cover the stored link and extension, the preview of an
 * image, the value returned for a text file, and a failed status for a reference with no
 * documents. Content library uploads get their own fixed link.
 */
package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class DocumentServicesTest
{
	private static MockHttpServletRequest upload(byte[] content)
	{
		// The request body is the file's raw bytes.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		request.setContent(content);
		return request;
	}

	@Test
	void uploadsDocumentsAndShowsTheirPreviewImages() throws Exception
	{
		// MERGE keeps reruns from duplicating the row; it gives window w_sorder the series that
		// the sorder upload must record.
		TestSupport.update("Driver", "MERGE INTO TRANSETUP (TRAN_WINDOW, REF_SER) KEY (TRAN_WINDOW) VALUES ('w_sorder', 'S-ORD')");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		String token = TestSupport.token("DMS");

		String photoId = new IntentServiceUtility().uploadDocument("photo.png", upload(png.toByteArray()), token, "DOCSO1", "sorder", "IMAGE");
		String notesId = new IntentServiceUtility().uploadDocument("notes.txt", upload("plain notes".getBytes()), token, "DOCSO1", "sorder", "TEXT");

		assertTrue(photoId.matches("D\\d+") && notesId.matches("D\\d+"), photoId + " " + notesId);
		assertEquals("S-ORD:DOCSO1:png", TestSupport.value("APPVIS", "SELECT L.REF_SER || ':' || L.REF_ID || ':' || C.FILE_EXT FROM DOC_TRANSACTION_LINK L, DOC_CONTENTS C WHERE C.DOC_ID = L.DOC_ID AND C.DOC_ID = ?", photoId));
		JSONObject preview = new DocumentViewerServiceUtility().getPreviewImage("sorder", "DOCSO1", token, "S-ORD");
		JSONObject icons = preview.getJSONObject("Response").getJSONObject("results");
		// The 200 by 100 image comes back as a preview 64 pixels wide.
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(icons.getString(photoId)))).getWidth());
		// A text document gets this fixed value instead of an image.
		assertEquals("AA==", icons.getString(notesId));
		assertEquals("failed", new DocumentViewerServiceUtility().getPreviewImage("sorder", "NODOCS", token, "S-ORD").getJSONObject("Response").getString("status"));
	}

	@Test
	void putsContentLibraryDocumentsUnderItsOwnSeries() throws Exception
	{
		// Although the reference id passed is ANY, the link must be stored as COLPST, TRD and
		// DOC_CONTENT.
		String docId = new IntentServiceUtility().uploadDocument("guide.pdf", upload("%PDF-1.4".getBytes()), TestSupport.token("DMS"), "ANY", "content_library", "GUIDE");

		assertEquals("COLPST:TRD:DOC_CONTENT", TestSupport.value("APPVIS", "SELECT REF_SER || ':' || REF_ID || ':' || LINK_OPT FROM DOC_TRANSACTION_LINK WHERE DOC_ID = ?", docId));
	}
}

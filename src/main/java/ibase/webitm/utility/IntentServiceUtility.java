/*
 * Uploads a document for a business object and returns the new document id. Content-library
 * uploads use a fixed reference series and link option. Other objects look up their reference
 * series in TRANSETUP by window name. The upload itself is done by DocumentHandlerServiceUtility,
 * and the id is read from its JSON reply.
 */
package ibase.webitm.utility;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.DBAccessEJB;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class IntentServiceUtility {

	public String uploadDocument(String docFileName, HttpServletRequest request, String tokenID, String refID,
			String objName, String docType) {
		String result = "";
		String refSer = "";
		String docLinkOpt = "";
		String fileExtension = E12GenericUtility.getFileExtension(docFileName);
		// objName must not be null, since it is compared here without a check.
		if (objName.equalsIgnoreCase("content_library")) {
			refSer = "COLPST";
			docLinkOpt = "DOC_CONTENT";
			// The caller's refID is replaced with "TRD" for content-library uploads.
			refID = "TRD";
		} else {
			DBAccessEJB dbAccessEJB = new DBAccessEJB();
			try {
				// Single quotes in objName are doubled before it goes into the filter. For objName
				// "sales_order" the condition is TRAN_WINDOW = 'w_sales_order'.
				refSer = dbAccessEJB.getDBColumnValue("TRANSETUP", "REF_SER",
						" TRAN_WINDOW = 'w_" + objName.replace("'", "''") + "'", "Driver");
			} catch (RemoteException e) {
				e.printStackTrace();
				// A failed lookup returns an empty id without attempting the upload.
				return result;
			} catch (ITMException e) {
				e.printStackTrace();
				return result;
			}
		}
		System.out.println("uploadDocument refSer gsb[" + refSer + "]");

		DocumentHandlerServiceUtility documentHandlerServiceUtility = new DocumentHandlerServiceUtility();
		String uploadDocumentResult = documentHandlerServiceUtility.uploadDocument("false", "true", docFileName, refSer,
				refID, objName, docType, fileExtension, docLinkOpt, "", "", "", "", "0", request, tokenID);
		BaseLogger.log("3", null, null, "uploadDocument - [" + uploadDocumentResult + "]");
		String documentId = "";
		try {
			JSONObject jsonObject = new JSONObject(uploadDocumentResult);
			// The reply must have the form {"ID":{"Document_Id":...}}. Any other shape is logged,
			// and the empty id is returned.
			JSONObject idObject = jsonObject.getJSONObject("ID");
			documentId = idObject.getString("Document_Id");
			BaseLogger.log("3", null, null, "documentId - [" + documentId + "]");
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String exceptionDetails = sw.toString();
			BaseLogger.log("0", null, null, "Exception" + e.getMessage() + "]\n" + exceptionDetails);
		}
		return documentId;
	}
}

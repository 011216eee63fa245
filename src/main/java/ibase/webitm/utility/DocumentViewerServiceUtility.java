/*
 * Builds a preview-image response for the documents attached to a record. The caller's user info
 * comes from the JWT in the header. DocumentHandlerServiceUtility supplies the record's document
 * list as JSON, and each text Document_Id is collected from it. For each id, the ICON column of
 * DOC_CONTENTS is read from the user's transaction database and Base64-encoded. The encoded data
 * is returned as {"status":..., "Response":{"results":{docId:base64}}}.
 */
package ibase.webitm.utility;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;

public class DocumentViewerServiceUtility extends RestAPIServiceUtility {

	public JSONObject getPreviewImage(String objName, String refId, String tokenIDfromHeader, String refSer) {
		BaseLogger.log("3", null, null, " getPreviewImage method call: ");
		JSONObject jsonObject = new JSONObject();
		JSONObject responseJSON = new JSONObject();
		UserInfoBean userInfo = null;
		if (userInfo == null) {
			APIUtility apiUtility = new APIUtility();
			// userInfo is always null here, so the JWT is always decoded.
			userInfo = apiUtility.createUserInfoFromJWTToken(tokenIDfromHeader);
			BaseLogger.log("3", null, null, "USER_INFO created from TOKEN: [" + userInfo + "]");
		}
		
		DocumentHandlerServiceUtility documentHandlerServiceUtility = new DocumentHandlerServiceUtility();
		String responseData = null;
		String refCol = "";
		String result = "failed";
		byte[] byteArray = null;
		try {
			// An empty reference column is passed, and the document lookup relies on objName,
			// refId and refSer.
			responseData = documentHandlerServiceUtility.getDocumentData(objName, refId, tokenIDfromHeader, refCol,
					refSer);
			BaseLogger.log("3", null, null, "responseData ==> " + responseData);

			List<String> documentIds = new ArrayList<>();
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				JsonNode rootNode = objectMapper.readTree(responseData);

				documentIds = new ArrayList<>();
				JsonNode documentsNode = rootNode.path("Documents");
				if (documentsNode.isArray()) {
					for (JsonNode documentNode : documentsNode) {
						// Only text ids are kept. For Documents
						// [{"Document_Id":"D1"},{"Document_Id":7}] the list is just ["D1"].
						JsonNode documentIdNode = documentNode.path("Document_Id");
						if (documentIdNode.isTextual()) {
							documentIds.add(documentIdNode.asText());
						}
					}
				}

				// Print the document IDs
				System.out.println("Document IDs: " + documentIds);

			} catch (IOException e) {
				e.printStackTrace();
			}
			if (documentIds.size() > 0) {
				for (String docId : documentIds) {
					try {
						BaseLogger.log("3", null, null, "DocumentViewerServlet :: docID [" + docId + "]");
						byteArray = getPreviewImageAgainstDocId(docId, userInfo);
						String encodedByteArray = Base64.getEncoder().encodeToString(byteArray);
						jsonObject.put(docId, encodedByteArray);
						result = "Sucess";
						// The status and wrapper are rebuilt on every pass, so they reflect the
						// shared map of all ids encoded so far. If every id throws, responseJSON
						// stays empty.
						responseJSON.put("status", result);
						JSONObject resultJSON = new JSONObject();
						resultJSON.put("results", jsonObject);
						responseJSON.put("Response", resultJSON);
					} catch (Exception ex) {
						BaseLogger.log("3", null, null, "Exception in DocumentViewerServlet :: handleDocument() : " + ex);
						ex.printStackTrace();
					}
				}
			} else {
				BaseLogger.log("3", null, null, "NO dat image found ");
				// This branch puts status inside Response, not at the top level as the success
				// branch does.
				jsonObject.put("status", "failed");
				jsonObject.put("results", new JSONObject());
				result = "Failed";
				responseJSON.put("Response", jsonObject);
			}
		} catch (Exception e) {
			BaseLogger.log("3", null, null, "Exception :: " + e);
			e.printStackTrace();
		}

		BaseLogger.log("3", null, null, "jsonObject with docID and encoded byte array0:: [" + jsonObject + "]");
		return responseJSON;
	}

	private byte[] getPreviewImageAgainstDocId(String docId, UserInfoBean userInfo) {
		BaseLogger.log("3", null, null, "getPreviewImageAgainstDocId Service Called");
		byte[] byteArray = null;
		try {
			BaseLogger.log("3", null, null,
					"DocumentViewerServlet :: handleDocument() : GET_VIDEO_FRAME : " + "docID [" + docId + "]");
			if (docId != null && (!"".equals(docId.trim()))) {
				byteArray = getVideoFrame(docId, userInfo);
				// A missing or blank id yields a one-byte zero array, which encodes to "AA==".
				// getVideoFrame itself already returns one byte when nothing is found.
				byteArray = (byteArray == null) ? new byte[1] : byteArray;
			} else {
				byteArray = new byte[1];
			}
		} catch (Exception ex) {
			BaseLogger.log("3", null, null, "Exception in DocumentViewerServlet :: handleDocument() : " + ex);
			ex.printStackTrace();
		}
		BaseLogger.log("3", null, null, " getPreviewImageAgainstDocId byteArray:: " + byteArray);
		return byteArray;
	}

	/**
	 * Gets the video frame.
	 * 
	 * @param docId    the doc id
	 * @param userInfo the user info holding the transaction database
	 * @return the video frame
	 */
	private byte[] getVideoFrame(String docId, UserInfoBean userInfo) {

		BaseLogger.log("3", null, null, "getVideoFrame() Called");

		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		InputStream inputStream = null;
		// Preset to one byte, so no row, a null ICON or any failure, including a null userInfo,
		// returns a one-byte array rather than null.
		byte[] iconByteArray = new byte[1];

		BaseLogger.log("3", null, null, " getVideoFrame method call: ");

		try {
			String sql = "SELECT ICON FROM DOC_CONTENTS WHERE DOC_ID = ?";

			BaseLogger.log("3", userInfo, null, "DocumentViewerServlet :: getVideoFrame() : sql [" + sql + "]");

			String transDB = userInfo.getTransDB();
			conn = new ConnDriver().getConnectDB(transDB);
			st = conn.prepareStatement(sql);
			st.setString(1, docId);
			rs = st.executeQuery();
			if (rs.next()) {
				inputStream = rs.getBinaryStream(1);
				if (inputStream != null) {

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int value = 0;
					// The icon is copied one byte at a time until end of stream.
					while ((value = inputStream.read()) != -1) {
						byteArrayOutputStream.write(value);
					}
					iconByteArray = byteArrayOutputStream.toByteArray();
				}
			}
		} catch (Exception ex) {
			BaseLogger.log("3", userInfo, null,
					"Exception in DocumentViewerServlet :: getVideoFrame() : " + ex);
		} finally {
			try {
				// Connection, statement and result set are closed in that order. A failure in one
				// close skips the ones after it.
				if (conn != null)
					conn.close();
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();
			} catch (Exception ex) {
				// ignore exception
			}
		}

		BaseLogger.log("3", userInfo, null, "getVideoFrame iconByteArray : " + iconByteArray);
		return iconByteArray;
	}
}

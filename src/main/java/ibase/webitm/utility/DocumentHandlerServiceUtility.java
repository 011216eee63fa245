/*
 * Stores and lists documents attached to records for a caller identified by a JWT token. Both
 * public methods first turn the token into a user through APIUtility and then open that user's
 * transaction database. uploadDocument writes a DOC_CONTENTS row and a DOC_TRANSACTION_LINK row
 * under one generated id, commits, and reports any failure as JSON text. getDocumentData joins the
 * two tables on DOC_ID and throws ITMException on failure.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The documents of records: their content and preview icon in DOC_CONTENTS, their links to the
 * records (reference series and id) in DOC_TRANSACTION_LINK, on the transaction database of the
 * token's user.
 */
public class DocumentHandlerServiceUtility
{
	/**
	 * Stores the request's body as a document of the record and links it; an image gets a 64 x 64
	 * PNG icon. Answers {"ID":{"Document_Id":".."}}, or an error document.
	 */
	public String uploadDocument(String isTempFile, String isNewDoc, String docFileName, String refSer, String refId, String objName,
			String docType, String fileExtension, String docLinkOpt, String remarks, String keywords, String docAuthor, String docDescr,
			String versionNo, HttpServletRequest request, String tokenID)
	{
		// createUserInfoFromJWTToken returns null for a token that is invalid or expired, so this
		// check must come before any database work.
		UserInfoBean userInfo = new APIUtility().createUserInfoFromJWTToken(tokenID);
		if (userInfo == null)
		{
			return new JSONObject().put("Errors", new JSONObject().put("error", "Token ID validation failed.")).toString();
		}
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB()))
		{
			// The whole request body is read into memory. It is stored as CONTENT and is also
			// passed to getIcon.
			byte[] content = request.getInputStream().readAllBytes();
			// The id is "D" followed by the next DOC_ID_SEQ value; for example, 1052 gives
			// "D1052". The same id keys both inserted rows and is the value returned to the
			// caller.
			String docId = "D" + new E12GenericUtility().getSeqNextVal(conn, "DOC_ID_SEQ");
			try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO DOC_CONTENTS (DOC_ID, DOC_NAME, DOC_TYPE, FILE_EXT, CONTENT, ICON, "
					+ "ADD_USER, ADD_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)"))
			{
				pstmt.setString(1, docId);
				pstmt.setString(2, docFileName);
				pstmt.setString(3, docType);
				pstmt.setString(4, fileExtension);
				pstmt.setBytes(5, content);
				// getIcon yields null when the content is not an image.
				pstmt.setBytes(6, getIcon(content));
				pstmt.setString(7, userInfo.getLoginCode());
				pstmt.executeUpdate();
			}
			// The link row carries refSer and refId, the two values getDocumentData later searches
			// by.
			try (PreparedStatement pstmt = conn.prepareStatement("INSERT INTO DOC_TRANSACTION_LINK (DOC_ID, REF_SER, REF_ID, OBJ_NAME, LINK_OPT) VALUES (?, ?, ?, ?, ?)"))
			{
				pstmt.setString(1, docId);
				pstmt.setString(2, refSer);
				pstmt.setString(3, refId);
				pstmt.setString(4, objName);
				pstmt.setString(5, docLinkOpt);
				pstmt.executeUpdate();
			}
			conn.commit();
			return new JSONObject().put("ID", new JSONObject().put("Document_Id", docId)).toString();
		}
		catch (Exception e)
		{
			// The full stack trace goes to the log and only the message goes to the caller.
			// String.valueOf turns a null message into "null", which keeps the "error" key present
			// because JSONObject.put drops keys whose value is null.
			BaseLogger.log("0", userInfo, null, "DocumentHandlerServiceUtility.uploadDocument() " + E12GenericUtility.getStackTrace(e));
			return new JSONObject().put("Errors", new JSONObject().put("error", String.valueOf(e.getMessage()))).toString();
		}
	}

	/**
	 * The documents of a record as {"Documents":[{"Document_Id":..,"Document_Name":..,"Document_Type":..}]}.
	 */
	public String getDocumentData(String objName, String refId, String tokenID, String refCol, String refSer) throws ITMException
	{
		UserInfoBean userInfo = new APIUtility().createUserInfoFromJWTToken(tokenID);
		if (userInfo == null)
		{
			// Unlike uploadDocument, a bad token here is thrown as an exception instead of being
			// returned as JSON.
			throw new ITMException(new Exception("Token ID validation failed."));
		}
		JSONArray documents = new JSONArray();
		// Documents are matched only by reference series and id. When DOC_ID is a text column, the
		// sort is by text, so "D10" comes before "D9".
		String sql = "SELECT C.DOC_ID, C.DOC_NAME, C.DOC_TYPE FROM DOC_TRANSACTION_LINK L, DOC_CONTENTS C WHERE C.DOC_ID = L.DOC_ID AND L.REF_SER = ? AND L.REF_ID = ? ORDER BY C.DOC_ID";
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB()); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			pstmt.setString(1, refSer);
			pstmt.setString(2, refId);
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					// JSONObject.put drops a key whose value is null, so a row with no DOC_TYPE
					// yields no Document_Type entry.
					documents.put(new JSONObject().put("Document_Id", rs.getString(1)).put("Document_Name", rs.getString(2)).put("Document_Type", rs.getString(3)));
				}
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		// When no rows match, the result is {"Documents":[]}.
		return new JSONObject().put("Documents", documents).toString();
	}

	/**
	 * A 64 x 64 PNG of an image, null for content that is not an image.
	 */
	private byte[] getIcon(byte[] content) throws Exception
	{
		// ImageIO.read returns null when no installed reader recognizes the bytes, which is how
		// non-image content is detected.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
		if (image == null)
		{
			return null;
		}
		// The icon is always square regardless of the image's shape. For example, a 640 x 320
		// image has its width scaled by 0.1 and its height by 0.2, so it ends up stretched
		// vertically.
		BufferedImage icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		icon.getGraphics().drawImage(image.getScaledInstance(64, 64, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		return png.toByteArray();
	}
}

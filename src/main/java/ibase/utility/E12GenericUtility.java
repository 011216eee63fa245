package ibase.utility;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Helpers shared by the components: date formats and conversions, sequences, messages and files.
 * The date formats come from the settings APPL_DATE_FORMAT, DB_DATE_FORMAT and the like.
 */
public class E12GenericUtility
{
	/**
	 * SimpleDateFormat patterns. The default applies only when the setting is absent.
	 */
	public String getApplDateFormat()
	{
		return CommonConstants.getProperty("APPL_DATE_FORMAT", "dd/MM/yyyy");
	}

	public String getApplDateTimeFormat()
	{
		return CommonConstants.getProperty("APPL_DATE_TIME_FORMAT", "dd/MM/yyyy HH:mm:ss");
	}

	public String getDBDateFormat()
	{
		return CommonConstants.getProperty("DB_DATE_FORMAT", "yyyy-MM-dd");
	}

	public String getDBDateTimeFormat()
	{
		return CommonConstants.getProperty("DB_DATE_TIME_FORMAT", "yyyy-MM-dd HH:mm:ss");
	}

	public String getDispDateFormat()
	{
		return CommonConstants.getProperty("DISP_DATE_FORMAT", "dd-MMM-yyyy");
	}

	public String getDispDateTimeFormat()
	{
		return CommonConstants.getProperty("DISP_DATE_TIME_FORMAT", "dd-MMM-yyyy HH:mm:ss");
	}

	public String getDisplayTimeFormat()
	{
		return CommonConstants.getProperty("DISPLAY_TIME_FORMAT", "HH:mm");
	}

	/**
	 * Converts a date from one format to another, e.g. "05/01/2024" from dd/MM/yyyy to yyyy-MM-dd
	 * gives "2024-01-05"; "" for an empty value.
	 */
	public String getValidDateString(String dateStr, String fromFormat, String toFormat) throws ITMException
	{
		// Blank text counts as empty.
		if (checkNull(dateStr).length() == 0)
		{
			return "";
		}
		return new SimpleDateFormat(toFormat).format(parseDate(dateStr, fromFormat));
	}

	/**
	 * Converts a date-time from one format to another. When the target format has no time part the
	 * time is added as HH:mm:ss, so that "05/01/2024" from dd/MM/yyyy to yyyy-MM-dd gives
	 * "2024-01-05 00:00:00", a value Timestamp.valueOf reads.
	 */
	public String getValidDateTimeString(String dateStr, String fromFormat, String toFormat) throws ITMException
	{
		if (checkNull(dateStr).length() == 0)
		{
			return "";
		}
		Date date = parseDate(dateStr, fromFormat);
		String dateTime = new SimpleDateFormat(toFormat).format(date);
		// Any 'H' counts as a time part. A pattern with only 'h' still gets HH:mm:ss added.
		if (toFormat.indexOf('H') == -1)
		{
			dateTime = dateTime + " " + new SimpleDateFormat("HH:mm:ss").format(date);
		}
		return dateTime;
	}

	public String getValidDateTimeString(Timestamp timestamp, String toFormat)
	{
		// A null timestamp gives "".
		return timestamp == null ? "" : new SimpleDateFormat(toFormat).format(timestamp);
	}

	private Date parseDate(String dateStr, String format) throws ITMException
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Strict: "31/02/2024" fails instead of rolling into March. Text after a complete date
			// is ignored by parse.
			sdf.setLenient(false);
			return sdf.parse(dateStr.trim());
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The next value of a database sequence on the given connection.
	 */
	public long getSeqNextVal(Connection conn, String seqName) throws ITMException
	{
		// Uses Oracle's DUAL syntax. seqName goes into the SQL text as given.
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT " + seqName + ".NEXTVAL FROM DUAL");
				ResultSet rs = pstmt.executeQuery())
		{
			rs.next();
			return rs.getLong(1);
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The next value of a database sequence on the named connection.
	 */
	public long getSeqNextVal(String dbName, String seqName) throws ITMException
	{
		Connection conn = new ConnDriver().getConnectDB(dbName);
		try
		{
			return getSeqNextVal(conn, seqName);
		}
		finally
		{
			// A failure closing the connection is only logged, so the value already read is still
			// returned.
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
				BaseLogger.log("0", null, null, "E12GenericUtility.getSeqNextVal() " + e.getMessage());
			}
		}
	}

	/**
	 * The message of msgNo as an error document (see ITMDBAccessEJB.getErrorString).
	 */
	public String getErrorString(String fieldName, String msgNo, String userId) throws ITMException
	{
		return new ITMDBAccessEJB().getErrorString(fieldName, msgNo, userId);
	}

	/**
	 * The whole text of a file, read in the ENCODING setting.
	 */
	public String readFile(String filePath) throws ITMException
	{
		try
		{
			// ENCODING defaults to UTF-8.
			return new String(Files.readAllBytes(Paths.get(filePath)), Charset.forName(CommonConstants.ENCODING));
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The path of a form's metadata file (see DWFactory): object name + page context + form name,
	 * or the form number when there is no form name.
	 */
	public String getMetaDataFilePath(String objName, String objContext, String pageContext, String formName,
			HashMap<String, String> propEditorInfoMap, String transDB)
	{
		// A blank form name uses objContext: object "ord", page "1", context "2" gives ord12.xml.
		String formPart = checkNull(formName).length() > 0 ? formName.trim() : objContext;
		return DWFactory.getMetaDataDir() + File.separator + objName + pageContext + formPart + ".xml";
	}

	/**
	 * The parts of tokenString between the delimiter characters, empty parts kept: "a::b" with ":"
	 * gives [a, , b]; null for an empty string.
	 */
	public ArrayList getTokenList(String tokenString, String delimiter)
	{
		if (checkNull(tokenString).length() == 0)
		{
			return null;
		}
		// Limit -1 keeps trailing empty parts: "a::" gives [a, , ]. The whole delimiter is matched
		// literally, not as a regex.
		return new ArrayList<String>(Arrays.asList(tokenString.split(Pattern.quote(delimiter), -1)));
	}

	/**
	 * The folder the Angular files of an object are written to, JBOSSHOME/angular/<objName>,
	 * made when missing.
	 */
	public String getAngCompFilePath(HashMap<String, String> propEditorInfoMap, String transDB, String objName)
	{
		File compDir = new File(CommonConstants.JBOSSHOME + File.separator + "angular", objName);
		// mkdirs does nothing when the folder exists; its result is not checked.
		compDir.mkdirs();
		return compDir.getPath();
	}

	public void copyFile(File srcFile, File destFile) throws ITMException
	{
		try
		{
			// An existing destination file is overwritten.
			Files.copy(srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The DOM of an XML text; external entities and DTDs are not loaded.
	 */
	public Document parseString(String xmlString) throws ITMException
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE makes parsing fail, which also keeps external entities and DTDs out.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The text of the first element named columnName in the document, "" when it is empty, or
	 * null when there is none.
	 */
	public String getColumnValue(String columnName, Document dom)
	{
		NodeList nodes = dom.getElementsByTagName(columnName);
		if (nodes.getLength() == 0)
		{
			return null;
		}
		// Joins the text of all descendants, whitespace kept.
		String value = nodes.item(0).getTextContent();
		return value.length() == 0 ? "" : value;
	}

	/**
	 * A date in the application date format as a Date.
	 */
	public Date getDateObject(String dateStr) throws ITMException
	{
		return parseDate(dateStr, getApplDateFormat());
	}

	/**
	 * The value of a key of the extra parameters the screens send, "key=value" pairs joined by
	 * "~~" (e.g. "loginCode=U1~~chgTerm=T1"); "" when the key is absent.
	 */
	public String getValueFromXTRA_PARAMS(String xtraParams, String key)
	{
		for (String param : checkNull(xtraParams).split("~~"))
		{
			int pos = param.indexOf('=');
			// Splits at the first '=' only: "a=b=c" gives "b=c" for key a. Keys are trimmed and
			// compared with case. A pair with nothing before '=' is skipped.
			if (pos > 0 && param.substring(0, pos).trim().equals(key))
			{
				return param.substring(pos + 1).trim();
			}
		}
		return "";
	}

	/**
	 * The error document of an exception: its message as the message, its stack trace as the
	 * trace.
	 */
	public String createErrorString(Exception e)
	{
		// A null message appears as the text "null".
		return "<?xml version='1.0'?><Root><Errors><error id='' type='E'><message><![CDATA[" + e.getMessage() + "]]></message><trace><![CDATA["
				+ getStackTrace(e) + "]]></trace></error></Errors></Root>";
	}

	/**
	 * The XML text of a node, without an XML declaration.
	 */
	public String serializeDom(Node node) throws ITMException
	{
		try
		{
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			// No declaration, so the text can be placed inside another document.
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			serializer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * Posts the body to the URL and gives the answer's bytes. The timeout is in milliseconds (0: none);
	 * headers, when given, are sent as well.
	 */
	public static byte[] makeRequest(String url, InputStream body, int timeout, HashMap<String, String> headers, String contentType) throws ITMException
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each wait up to the same timeout.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			if (headers != null)
			{
				// Set after Content-Type, so a Content-Type among the headers replaces
				// contentType.
				headers.forEach(conn::setRequestProperty);
			}
			try (OutputStream out = conn.getOutputStream())
			{
				// The body is sent whole before the answer is read. The caller closes the stream.
				body.transferTo(out);
			}
			// Status 400 and above reads the error stream, so error answers come back as bytes,
			// not exceptions. No stream gives an empty array.
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream())
			{
				return in == null ? new byte[0] : in.readAllBytes();
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * The error document (message AIREQLIMIT) when the enterprise has used up its monthly quota of
	 * assistant requests (AI_API_LIMIT against AI_API_LOG), "" otherwise or when it has no quota.
	 */
	public String isRequestLimitExceeded(String enterprise, String format, UserInfoBean userInfo) throws ITMException
	{
		String sql = "SELECT L.MONTHLY_LIMIT, (SELECT COALESCE(SUM(G.REQ_COUNT), 0) FROM AI_API_LOG G WHERE G.ENTERPRISE = L.ENTERPRISE"
				+ " AND G.LOG_DATE >= ?) FROM AI_API_LIMIT L WHERE L.ENTERPRISE = ?";
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB()); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			// Counts from 00:00 on day 1 of the current month, in the JVM's time zone.
			pstmt.setTimestamp(1, Timestamp.valueOf(LocalDate.now().withDayOfMonth(1).atStartOfDay()));
			pstmt.setString(2, enterprise);
			try (ResultSet rs = pstmt.executeQuery())
			{
				// No AI_API_LIMIT row means no quota. Reaching the limit counts as used up: limit
				// 100 with 100 used gives the error. A NULL MONTHLY_LIMIT reads as 0.
				if (rs.next() && rs.getLong(2) >= rs.getLong(1))
				{
					return new ITMDBAccessEJB().getErrorString("", "AIREQLIMIT", userInfo.getLoginCode(), "", conn);
				}
			}
		}
		catch (ITMException e)
		{
			// Rethrown as it is, so getErrorString failures are not wrapped twice.
			throw e;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		return "";
	}

	/**
	 * Counts assistant requests of the user's enterprise in AI_API_LOG.
	 */
	public void createAIApiLog(UserInfoBean userInfo, int reqCount, String application, String agent) throws ITMException
	{
		// LOG_DATE comes from the database clock, while the month start of the limit check comes
		// from the JVM clock.
		executeUpdate(userInfo.getTransDB(), "INSERT INTO AI_API_LOG (ENTERPRISE, USER_ID, APPLICATION, AGENT, REQ_COUNT, LOG_DATE) VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
				userInfo.getEnterprise(), userInfo.getLoginCode(), application, agent, reqCount);
	}

	/**
	 * Runs an insert or update with its values on the named connection and commits it.
	 */
	public static void executeUpdate(String dbName, String sql, Object... values) throws ITMException
	{
		try (Connection conn = new ConnDriver().getConnectDB(dbName); PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				// Values are bound in order: the first value to the first '?'.
				pstmt.setObject(i + 1, values[i]);
			}
			pstmt.executeUpdate();
			// Auto-commit is off, so without this commit the change is lost when the connection
			// closes.
			conn.commit();
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * An XML document as JSON text; "" for empty input.
	 */
	public String xmlToJSONString(String xmlString)
	{
		// Text that reads as a number or boolean becomes one, e.g. <a>12</a> gives {"a":12}.
		return checkNull(xmlString).length() == 0 ? "" : XML.toJSONObject(xmlString).toString();
	}

	/**
	 * "" for null and the JSON null text "null", the value otherwise.
	 */
	public static String checkJsonObjectNull(String value)
	{
		// Only lower-case "null" matches.
		return value == null || "null".equals(value) ? "" : value;
	}

	/**
	 * The extension of a file name without its dot, "" when it has none.
	 */
	public static String getFileExtension(String fileName)
	{
		int dot = checkNull(fileName).lastIndexOf('.');
		// "a.tar.gz" gives "gz" and "name." gives "". The index is taken on the trimmed name, so
		// the substring is too.
		return dot == -1 ? "" : fileName.trim().substring(dot + 1);
	}

	/**
	 * The JSON content of a file.
	 */
	public static JsonElement readJsonFile(String filePath) throws ITMException
	{
		try (Reader reader = Files.newBufferedReader(Paths.get(filePath), StandardCharsets.UTF_8))
		{
			// Always read as UTF-8, whatever the ENCODING setting.
			return JsonParser.parseReader(reader);
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/**
	 * Logs a JMS message and its sending status (S sent, E failed) in JMS_LOG on the "Driver"
	 * connection, with the number and summary of the messages waiting in the queues.
	 */
	public void jmsLog(String jmsData, String status, String errorMsg, String msgType, int queueMsgCount, String queueMsgStr) throws ITMException
	{
		executeUpdate("Driver", "INSERT INTO JMS_LOG (LOG_TIME, MSG_DATA, STATUS, ERROR_MSG, MSG_TYPE, QUEUE_MSG_CNT, QUEUE_MSG_STR) VALUES (CURRENT_TIMESTAMP, ?, ?, ?, ?, ?, ?)",
				jmsData, status, errorMsg, msgType, queueMsgCount, queueMsgStr);
	}

	/**
	 * "" for null or blank input, the trimmed text otherwise.
	 */
	public static String checkNull(String input)
	{
		return input == null || input.trim().length() == 0 ? "" : input.trim();
	}

	/**
	 * The profile ids of a comma separated list as an SQL IN list, e.g. "P1,P2" gives
	 * "('P1','P2')" and "" gives "('')".
	 */
	public static String getFormattedProfileId(String profileIds)
	{
		StringBuilder inList = new StringBuilder("(");
		for (String profileId : checkNull(profileIds).split(","))
		{
			// Parts are trimmed and quotes doubled: "O'K" gives 'O''K'. Inner empty parts are
			// kept: "P1,,P2" gives ('P1','','P2').
			inList.append(inList.length() > 1 ? "," : "").append('\'').append(profileId.trim().replace("'", "''")).append('\'');
		}
		return inList.append(')').toString();
	}

	public static String getStackTrace(Exception e)
	{
		StringWriter trace = new StringWriter();
		// The full trace, causes included.
		e.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}

/*
 * Serves three kinds of calls for a form-driven application: it returns the XML that
 * DB2JSONGenerator writes for a transaction view, writes edited rows from an XML document back to
 * one database table, and builds an XML list of an object's links filtered by the user's rights.
 * The save path runs save2DB, which parses the XML and stores it with the object, page context and
 * login in instance fields. saveValuesInDB then loads form metadata through setFormMetaInfo and,
 * for each Detail1 element, calls getPKValues, collectValues and update in that order on one
 * connection before committing. Those steps talk only through the shared fields, so metadata must
 * be loaded before any row is read, and collectValues must fill a row's values before update binds
 * them. The link path runs getLinkInfo, which turns the rows that getLinkInfoList reads and
 * filters by rights into XML.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2JSONGenerator;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The instance fields of this stateless bean carry data between the steps of one save call.
 * save2DB and setFormMetaInfo set most of them again at the start of each save, and the link and
 * view methods never touch them.
 */
@Stateless
public class LinkControllerEJB implements LinkControllerRemote,
		LinkControllerLocal {

	/**
	 * Together with formCtr these two form the metadata name in setFormMetaInfo; save2DB sets both
	 * from its arguments.
	 */
	String objName = null;
	String pageContext = null;
	/**
	 * Table named by the form metadata; update writes it straight after UPDATE.
	 */
	String tableToUpdate = null;

	/**
	 * Starts as oracle, but setFormMetaInfo replaces it with CommonConstants.DB_NAME. Only a value
	 * equal to DB2, in any case, changes how update writes key column names.
	 */
	String database = "oracle";
	/**
	 * Login written into CHG_USER and ADD_USER by collectValues; when it is null those columns are
	 * left out of the row values.
	 */
	String loginCode = null;
	/**
	 * Parsed document of the current save; saveValuesInDB reads its Detail1 elements.
	 */
	Document dataDom = null;

	/**
	 * Logical primary key names joined with a colon, for example tran_id:line_no. setFormMetaInfo
	 * builds it, and getPKValues, update and isPKField split it again.
	 */
	String currPKNames = null;
	/**
	 * Key values of the current row, in the same order and with the same separator, for example
	 * T001:3. After the commit, saveValuesInDB returns the last row's value.
	 */
	String currPKValues = null;
	String updateQuery = null; // caches the generated update query
	/**
	 * dbNames maps each updatable logical column name to its physical name, dbTypes maps it to a
	 * type name, and dbValues holds the current row's logical name to text value. update walks
	 * dbNames twice, once to write SET and once to bind, so both passes see the same key order
	 * only while dbNames is left unchanged between them.
	 */
	Hashtable dbNames = null;
	Hashtable dbValues = null;
	Hashtable dbTypes = null;
	/**
	 * Element names that collectValues skips, so they never reach dbValues.
	 */
	LinkedList colToRemove = null;

	public void ejbCreate() {
		BaseLogger.log("2", null, null, "LinkControllerEJB Created...");
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
	/**
	 * The container injects the session context into this field.
	 */
	@Resource
	private SessionContext cSessionContext;

	/**
	 * Has DB2JSONGenerator write the view XML to a file and return the file's name, then reads
	 * that file and returns its text. userInfoStr is optional: when it is null or empty, null is
	 * passed in place of user details.
	 */
	public String viewTransactionDetails(String objName, String objContext,
			String pageContext, String qryParamType, String qryParam, String userInfoStr)
			throws RemoteException, ITMException {

		BaseLogger.log("2", null, null,
				"LinkControllerEJB: viewTransactionDetails==>");
		String xmlString = null;

		String mainDomFileName = "";

		String filePath = "";

		try {
			UserInfoBean userInfo = null;
			if(userInfoStr != null && userInfoStr.length() > 0) {
				userInfo = new UserInfoBean(userInfoStr);
			}
			DB2JSONGenerator db2xmlgen = new DB2JSONGenerator(objName); 
			mainDomFileName = db2xmlgen.createXML(objName, objContext, pageContext, qryParam, qryParamType, null, userInfo != null ? userInfo.toString() : null);

			// A generated name such as X.xml becomes JBOSSHOME/xmldatafiles/X.xml, joined with the
			// platform separator.
			filePath = CommonConstants.JBOSSHOME + File.separator
					+ "xmldatafiles" + File.separator + mainDomFileName;
			BaseLogger.log("3", null, null, "filePath : [" + filePath + "]");
			xmlString = new E12GenericUtility().readFile(filePath);

			return xmlString;
		}catch (ITMException itme) {
			BaseLogger.log("0", null, null,
					"ITMException : LinkControllerEJB: viewTransactionDetails : Generic Exception==>\n");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"LinkControllerEJB: viewTransactionDetails: Generic Exception==>\n"
							+ e);
			e.printStackTrace();
			throw new ITMException(e);
		}

	}

	/**
	 * Parses the given XML data and saves its values into the database
	 * 
	 * @param xmlDataStr
	 *            the xml for which save is required
	 * @param objName
	 *            name of the oject for which save is required
	 * @param pageContext
	 *            context of the page for which data is required
	 * @param loginCode
	 *            the login user id for which data is required
	 * @return the primary key values of the saved record
	 * @exception ITMException
	 */
	public String save2DB(String xmlDataStr, String objName,
			String pageContext, String loginCode, UserInfoBean userInfo) throws RemoteException,
			ITMException {
		BaseLogger.log("2", userInfo, null, "Save2DBEJB: save2DB==>");
		String xmlString = null;
		try {
			// The three features turn off external general entities, external parameter entities
			// and the loading of an external DTD, so parsing reads only the given text.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// getBytes encodes with the platform default charset, while the parser decodes by the
			// XML declaration or its own default, so non-ASCII text relies on the two agreeing.
			dataDom = db.parse(new ByteArrayInputStream(xmlDataStr.getBytes()));

			// These must be set before saveValuesInDB runs: setFormMetaInfo reads objName and
			// pageContext, and collectValues reads loginCode.
			this.objName = objName;
			this.pageContext = pageContext;
			this.loginCode = loginCode;
			// Returns the key values of the last saved row, or an empty string when the document
			// has no Detail1 element.
			return saveValuesInDB(userInfo);

		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null,
					"ITMException : LinkControllerEJB: save2DB : Generic Exception==>\n");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Save2DBEJB: save2DB: Generic Exception==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
	}

	/**
	 * Reads the form meta information (updatable columns, their types, table
	 * to update, primary keys), collects the values of each detail from the
	 * data dom and updates them in the database
	 * 
	 * @param userInfo
	 *            the login user information
	 * @return the primary key values of the last updated record
	 * @exception RemoteException
	 * @exception ITMException
	 */
	private String saveValuesInDB(UserInfoBean userInfo) throws RemoteException,
			ITMException {
		BaseLogger.log("2", userInfo, null, "Calling saveValuesInDB .....");
		String statusStr = "";
		Connection con = null;
		String transDB = "";

		try {
			ConnDriver conDriver = new ConnDriver();
			transDB = userInfo.getTransDB();
			con = conDriver.getConnectDB(transDB);
			// update writes each row on this connection, so the rows are committed together below.
			con.setAutoCommit(false);
			// rec stays -1 only when the loop never runs, because executeUpdate returns a count of
			// zero or more. It decides below whether to commit.
			int rec = -1;
			// Only form 1 is handled: metadata is read for form 1 and only Detail1 elements are
			// saved.
			int formCtr = 1;
			setFormMetaInfo(objName, formCtr, userInfo);
			NodeList formDetList = dataDom.getElementsByTagName("Detail"
					+ formCtr);

			int formDetListLen = formDetList.getLength();

			// Each row runs keys, then values, then the update. The order matters because update
			// binds from the dbValues that collectValues has just replaced.
			for (int detCtr = 0; detCtr < formDetListLen; detCtr++) {
				Node currDet = formDetList.item(detCtr);
				currPKValues = getPKValues(formCtr, currDet);
				NodeList currDetChildList = currDet.getChildNodes();
				collectValues(currDetChildList, formCtr);
				rec = update(formCtr, userInfo.toString(), con);
			}
			// A count of zero still commits: a row whose keys match nothing is not treated as a
			// failure, and the earlier rows are kept.
			if (rec != -1) {
				con.commit();
				// Only the last row's keys are returned, e.g. rows T001:1 and T001:2 return
				// T001:2.
				statusStr = currPKValues;

			}
		} catch (ITMException itme) {
			// An ITMException from update has already been rolled back inside update, so here it
			// is only logged and rethrown.
			BaseLogger.log("0", userInfo, null,
					"Exception : LinkControllerEJB:saveValuesInDB :==>\n"
							+ itme);
			throw itme;
		} catch (SQLException SQLex) {
			
			// A database error raised outside update, such as on commit, is rolled back here. If
			// the rollback itself fails, that failure is thrown instead of the original error.
			try{
				SQLex.printStackTrace();
				BaseLogger.log("0", userInfo, null,
						"Operation rolling back.........");
				con.rollback();
			}catch (Exception sqe){
				BaseLogger.log("0", userInfo, null,
						"Exception : LinkControllerEJB:saveValuesInDB :==>\n"
								+ sqe);
				throw new ITMException(sqe);
			}
			BaseLogger.log("0", userInfo, null,
					"Exception : LinkControllerEJB: saveValuesInDB :==>\n"
							+ SQLex);
			throw new ITMException(SQLex);
		} catch (Exception ex) {
			// Any other error also rolls back before being wrapped.
			try {
				con.rollback();
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null,
						"Exception :LinkControllerEJB  saveValuesInDB :==>\n"
								+ e);
				throw new ITMException(e);
			}

			throw new ITMException(ex);
		} finally {
			// The connection is closed whatever happened; an error while closing replaces any
			// exception already on its way out.
			try {
				if (con != null) {
					con.close();
					con = null;
				}

			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null,
						"Exception :Save2DBEJB  saveValuesInDB :==>\n" + e);
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", userInfo, null, "saveValuesInDB Completed..............\n");
		return statusStr;
	}

	/**
	 * Loads the metadata of one form and fills the shared fields that update relies on: the table,
	 * the updatable columns with their physical names and types, the columns to skip, and the key
	 * names. The metadata is looked up under objName + pageContext + formCtr, so emp, edit and 1
	 * give empedit1. It must run before getPKValues, collectValues and update for that form.
	 */
	private void setFormMetaInfo(String objName, int formCtr,
			UserInfoBean userInfo) throws ITMException {

		try {
			BaseLogger.log("3", null, null,
					"Calling setFormMetaInfo for objName :" + objName);
			DWObject dwObject = null;
			String metaDataFileName = objName + pageContext + formCtr;
			DWFactory dws = new DWFactory(userInfo);
			dwObject = dws.getDataWindow(metaDataFileName);

			// Sets the shared database field from configuration, so the DB2 branch in update
			// follows the configured database, not the field's starting value.
			database = CommonConstants.DB_NAME;

			tableToUpdate = dwObject.getTableToBeUpdated();

			dbNames = dwObject.getUpdateableLogPhyColNames();

			BaseLogger.log("3", null, null,
					"ddddddddddddddddddddddddd this.dbNames:" + dbNames);

			dbTypes = dwObject.getUpdateableLogNameColType();
			colToRemove = dwObject.getNoUpdateBandLinkList();

			ArrayList pkNamesList = dwObject.getPrimaryKeyLogNameList();

			BaseLogger.log("3", null, null,
					"\nOrin :setFormMetaInfo pkNamesList :" + pkNamesList	+ ": this.tableToUpdate :" + tableToUpdate);

			StringBuffer pkFieldBuff = new StringBuffer();

			// Keys are joined in list order, so [tran_id, line_no] becomes tran_id:line_no once
			// the last colon is dropped.
			for (int i = 0; i < pkNamesList.size(); i++) {
				pkFieldBuff.append((String) pkNamesList.get(i)).append(":");

			}
			// With no primary keys, currPKNames keeps whatever it held before, which is null on a
			// fresh instance.
			if (pkFieldBuff.length() > 0) {
				pkFieldBuff.deleteCharAt(pkFieldBuff.length() - 1); // remove the trailing ":"
				currPKNames = pkFieldBuff.toString();

			}

			// Clearing the cached statement makes update build a new one for this metadata;
			// otherwise a statement built for an earlier table or column set would be reused.
			updateQuery = null;

		} catch (ITMException itme) {
			BaseLogger.log("0", null, null,
					"Exception : LinkControllerEJB:setFormMetaInfo :==>\n"
							+ itme);
			throw itme;
		} catch (Exception e) {
			BaseLogger
					.log("0", null, null,
							"Exception :setFormMetaInfo :setFormMetaInfo :==>\n"
									+ e);
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "setFormMetaInfo for objName :" + objName
				+ ": Completed.......\n");
	}

	/**
	 * Replaces dbValues with the values of one row. Each child node's name becomes the key and its
	 * first child's text the value. Audit columns are filled here rather than from the document,
	 * and names in colToRemove are skipped.
	 */
	private void collectValues(NodeList currDetChildList, int formCtr)
			throws RemoteException, ITMException {
		BaseLogger.log("2", null, null, "Calling.......collectValues for formNo :"
				+ formCtr + ": \n");
		try {
			boolean dbOperReqd = true;
			// A fresh table for each row keeps the previous row's values out of this row's update.
			dbValues = new Hashtable();
			int currDetChildListLen = currDetChildList.getLength();
			for (int detChildCtr = 0; detChildCtr < currDetChildListLen; detChildCtr++) {
				
				String colValue = "";
				
				Node curDetChild = currDetChildList.item(detChildCtr);
				
				String currNodeName = curDetChild.getNodeName();

				if(currNodeName.equalsIgnoreCase("attribute")) {
					if(curDetChild.getAttributes().getNamedItem("status").getNodeValue() != null){
						curDetChild.getAttributes().getNamedItem("status").getNodeValue();
					}
				}
				// Text nodes, such as whitespace between elements, are skipped; any other node,
				// element or not, is read by its node name.
				if (dbOperReqd && (!currNodeName.equals("#text"))) {

					// A name listed in colToRemove is dropped from the row. If it is still an
					// updatable column, update then binds NULL for it.
					if (colToRemove.contains(currNodeName)) {

						continue;
					}

					String fieldName = currNodeName;

					// Terminal columns always get the literal SYSTEM and user columns the login,
					// whatever the document holds; names match without regard to case.
					if (fieldName.equalsIgnoreCase("CHG_TERM")
							|| fieldName.equalsIgnoreCase("ADD_TERM")) {
						colValue = "SYSTEM";

					} else if (fieldName.equalsIgnoreCase("CHG_USER")
							|| fieldName.equalsIgnoreCase("ADD_USER")) {
						colValue = loginCode;

					} else {

						// An empty element keeps the value "", which update treats like a missing
						// value and binds as NULL.
						if (curDetChild.getFirstChild() != null) {
							colValue = curDetChild.getFirstChild()
									.getNodeValue();
						}

					}

					// A null value is skipped because a Hashtable rejects null values. For
					// example, CHG_USER with a null login is left out and later bound as NULL.
					if (colValue != null) {

						dbValues.put(fieldName, colValue);
					}

				}
			}

			BaseLogger.log("3", null, null, "\nSave2DBEJB : collectValues :"
					+ dbValues);

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception:Save2DBEJB: collectValues :"
					+ e);
			e.printStackTrace();
			throw new ITMException(e);
		}

		BaseLogger.log("2", null, null, "collectValues for formNo :" + formCtr
				+ ": completed .....\n");
	}

	/**
	 * Builds the key value string of one row. For each name in currPKNames, in order, it finds the
	 * child whose name matches regardless of case and appends its text followed by a colon. With
	 * keys tran_id:line_no and children TRAN_ID=T001 and LINE_NO=3, the result is T001:3. A key
	 * with no matching child adds nothing, a key that appears twice adds two values, and an empty
	 * key element has no first child and ends the call with an ITMException.
	 */
	private String getPKValues(int formNo, Node currRecNode) throws ITMException
	{
		BaseLogger.log("2", null, null, "Getting Primary Key Values from dom .......");
		BaseLogger.log("2", null, null, "Current Primary Key Field Names :"
				+ currPKNames);

		int ctr = 0;
		String retValue = "";

		try {

			String currPKName = null;

			// currPKNames must already be set by setFormMetaInfo; a null value makes the tokenizer
			// throw, and that exception is wrapped in an ITMException.
			StringTokenizer pkNameTokens = new StringTokenizer(currPKNames, ":");

			while (pkNameTokens.hasMoreTokens()) {
				currPKName = pkNameTokens.nextToken();

				NodeList currRecChildList = currRecNode.getChildNodes();

				int noOfCols = currRecChildList.getLength();

				for (int colCtr = 0; colCtr < noOfCols; colCtr++) {
					String currNodeName = currRecChildList.item(colCtr)
							.getNodeName();

					if (currNodeName.equalsIgnoreCase(currPKName)) {
						retValue += currRecChildList.item(colCtr)
								.getFirstChild().getNodeValue() + ":";

					}
				}
			}

			// Drops the final separator, so T001:3: becomes T001:3; an empty result stays empty.
			if (retValue.endsWith(":")) {
				retValue = retValue.substring(0, retValue.length() - 1);
			}

		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception : LinkControllerEJB:getPKValues :==>\n"
							+ e);
			throw new ITMException(e);
		}
		BaseLogger.log("2", null, null, "Primary Key Values from dom :" + retValue);
		return retValue;
	}

	/**
	 * Builds the statement UPDATE table SET c1=?,c2=?,... WHERE k1= ?  AND k2= ?. Every updatable
	 * column is set on every call, with NULL for those the row lacks. Key values are bound from
	 * dbValues, so each key column must also be present in the row data. It runs on the caller's
	 * connection, which commits all rows together.
	 */
	private int update(int formCtr, String userInfoStr, Connection con) throws RemoteException, ITMException
	{
		BaseLogger.log("2", null, null, "Updating record for : formNo :" + formCtr + "\n");
		Enumeration logicalNames = null;
		int result = 0;
		PreparedStatement pstmt = null;
		E12GenericUtility genUtility = new E12GenericUtility();
		try {
			StringTokenizer pkNameTokens = null;
			StringTokenizer pkValueTokens = null;
			UserInfoBean userInfo = new UserInfoBean(userInfoStr);
			// If no update query has been generated
			if (updateQuery == null) {
				// The statement is built once per setFormMetaInfo call and reused for every row of
				// the form, since every row sets the same columns.
				StringBuffer sqlBuff = new StringBuffer(
						"UPDATE "); 
				sqlBuff.append(tableToUpdate).append(" SET ");
				// SET follows the Hashtable's key order, and the binding loop below walks the same
				// Hashtable, so placeholder n there meets column n here. For example, keys a and b
				// on table T give UPDATE T SET a=?,b=?.
				logicalNames = dbNames.keys();

				while (logicalNames.hasMoreElements()) {
					String currElement = (String) logicalNames.nextElement();

					sqlBuff.append(dbNames.get(currElement)).append("=?,");

				}

				sqlBuff.deleteCharAt(sqlBuff.length() - 1);
				sqlBuff.append(" WHERE ");

				pkNameTokens = new StringTokenizer(currPKNames, ":"); 
				pkValueTokens = new StringTokenizer(currPKValues, ":");
				String phyName = null;
				// Each key name is looked up in dbNames, so a key gets a physical name only if it
				// is also an updatable column.
				while (pkNameTokens.hasMoreTokens()) {
					String currPKName = pkNameTokens.nextToken();
					phyName = (String) dbNames.get(currPKName);
					// For DB2 a qualified name such as T.TRAN_ID loses its prefix and becomes
					// TRAN_ID; other databases keep the name as given.
					if (database.equalsIgnoreCase("DB2")) {
						if (phyName.indexOf(".") != -1) {
							phyName = phyName.substring(phyName.indexOf(".") + 1);
						}
					}
					sqlBuff.append(phyName).append("= ? ").append(" AND ");
				}
				updateQuery = sqlBuff.toString();
				// The cut removes four of the five characters of the final " AND ". So "K2= ?  AND
				// " ends as "K2= ?" followed by two spaces, which SQL ignores.
				if (updateQuery.endsWith(" AND ")) {
					updateQuery = updateQuery.substring(0, updateQuery.length()
							+ 1 - " AND ".length());
				}
			}

			BaseLogger.log("3", userInfo, null, "THE UPDATE QUERY IS :--->"	+ updateQuery);
			// A new statement is prepared for every row from the cached text.
			pstmt = con.prepareStatement(updateQuery);
			int prepCount = 0;
			logicalNames = dbNames.keys();

			String valueString = "";

			// Placeholders 1 to n go to the SET columns, in the same key order used to build the
			// query.
			while (logicalNames.hasMoreElements()) {
				prepCount++;
				String currElement = (String) logicalNames.nextElement();

				String val = null;

				if (dbValues.get(currElement) != null) {

					val = (String) dbValues.get(currElement);
				}

				String dataType = (String) dbTypes.get(currElement);
				// A non-empty value is bound according to its metadata type; a missing or empty
				// value goes to the NULL branch below.
				if (val != null && val.length() > 0) {
					System.out.print("Setting ==>" + currElement + "<====>"+ dataType + "<====>" + val + "<==");
					// Types are matched by substring of the upper-cased type name, and the order
					// of the tests matters. For example, datetime also contains DATE and TIME, so
					// the DATETIME test has to come before both.
					if (dataType.toUpperCase().indexOf("STRING")!=-1                						|| dataType.toUpperCase().indexOf("CHAR") != -1                						|| dataType.toUpperCase().indexOf("VARCHAR")!=-1)
					{
						System.out.print(val + "<==");
						pstmt.setString(prepCount, String.valueOf(val));

						// valueString only feeds the log line after the loop.
						valueString = valueString + currElement
								+ "=  '" + val + "', ";

					} else if (dataType.toUpperCase().indexOf("DECIMAL")!=-1					|| dataType.toUpperCase().indexOf("DOUBLE")!=-1                    || dataType.toUpperCase().indexOf("NUMBER")!=-1                    || dataType.toUpperCase().indexOf("LONG")!=-1                   )
					{
						 System.out.print(Double.valueOf(val) + "<==");
						 // The text must parse as a number, e.g. 12.50 binds 12.5. Anything else
						 // throws NumberFormatException, which rolls back and ends the save.
						 pstmt.setDouble(prepCount,Double.valueOf(val));
						 valueString = valueString + currElement+ "=  '" + val + "', ";

					} else if (dataType.toUpperCase().indexOf("DATETIME")!=-1                                                || dataType.toUpperCase().indexOf("TIMESTAMP")!=-1)
					{
						String dbDateStr = val;
						// For columns other than CHG_DATE and ADD_DATE, the text is converted from
						// the application date format to the database date format.
						// Timestamp.valueOf then needs the result in the yyyy-mm-dd hh:mm:ss[.f]
						// shape, or it throws IllegalArgumentException.
						if (!currElement.equalsIgnoreCase("CHG_DATE")
								&& !currElement.equalsIgnoreCase("ADD_DATE")) {
							dbDateStr = genUtility.getValidDateTimeString(val,
									genUtility.getApplDateFormat(), genUtility
											.getDBDateFormat());
							System.out.print("Setting DateTime :[" + dbDateStr
									+ "]");

							pstmt.setTimestamp(prepCount, java.sql.Timestamp
									.valueOf(dbDateStr));
						} else {
							System.out.print("Setting current DateTime in CHG_DATE");
							// CHG_DATE and ADD_DATE get the current time instead of the submitted
							// text, but only when the row holds a non-empty value for them; an
							// empty one becomes NULL.
							pstmt.setTimestamp(prepCount, new Timestamp(System.currentTimeMillis()));
						}

						valueString = valueString + currElement
								+ "=  '" + val + "', ";

					}
					else if (dataType.toUpperCase().indexOf("DATE")!=-1)
					{
						// A plain date type reaches this branch only after the DATETIME and
						// TIMESTAMP tests fail. java.sql.Date.valueOf needs yyyy-[m]m-[d]d after
						// the conversion.
						String dbDateStr = val;
						if (!currElement.equalsIgnoreCase("CHG_DATE")
								&& !currElement.equalsIgnoreCase("ADD_DATE")) {
							dbDateStr = genUtility.getValidDateString(val,
									genUtility.getApplDateFormat(), genUtility
											.getDBDateFormat());
							System.out.print("Setting Date :[" + dbDateStr + "]");

							pstmt.setDate(prepCount, java.sql.Date
									.valueOf(dbDateStr));
						} else {
							System.out.print("Setting current Date in CHG_DATE");
							pstmt.setDate(prepCount, new Date(System.currentTimeMillis()));
						}

						valueString = valueString + currElement
								+ "=  '" + val + "', ";
					} else if (dataType.toUpperCase().indexOf("TIME")!=-1)
					{
						// a time value is combined with the current date
						Calendar dateCreated = Calendar.getInstance();
						DateFormat df = new SimpleDateFormat(genUtility.getDBDateFormat());
						String sysDate = df.format(dateCreated.getTime());
						// If the current date formats as D and the value is 10:30:00, the bound
						// timestamp is D 10:30:00, so the database date format must give the
						// yyyy-mm-dd shape that Timestamp.valueOf accepts.
						pstmt.setTimestamp(prepCount, java.sql.Timestamp
								.valueOf(sysDate + " " + val));
					}

				} else {

					// The NULL types follow the same substring tests; a type that matches no test
					// in either branch leaves its placeholder unbound.
					if (dataType.toUpperCase().indexOf("STRING")!=-1                            || dataType.toUpperCase().indexOf("VARCHAR")!=-1                            || dataType.toUpperCase().indexOf("CHAR")!=-1)
					{
						pstmt.setNull(prepCount, java.sql.Types.VARCHAR);
						valueString = valueString + currElement
								+ "=  '" + val + "', ";

					} else if (dataType.toUpperCase().indexOf("DECIMAL")!=-1                                || dataType.toUpperCase().indexOf("DOUBLE")!=-1                                || dataType.toUpperCase().indexOf("NUMBER")!=-1                                || dataType.toUpperCase().indexOf("LONG")!=-1)
					{
						pstmt.setNull(prepCount, java.sql.Types.DOUBLE);
						valueString = valueString + currElement
								+ "=  '" + val + "', ";

					} else if (dataType.toUpperCase().indexOf("DATETIME")!=-1                                                || dataType.toUpperCase().indexOf("TIMESTAMP")!=-1)
					{
						Date dt = null;
						pstmt.setNull(prepCount, java.sql.Types.TIMESTAMP);
						valueString = valueString + currElement
								+ "=  '" + val + "', ";

					} else if (dataType.toUpperCase().indexOf("DATE")!=-1)
					{
						pstmt.setNull(prepCount, java.sql.Types.DATE);
						valueString = valueString + currElement
								+ "=  '" + val + "', ";

					} else if (dataType.toUpperCase().indexOf("TIME")!=-1)
					{
						pstmt.setNull(prepCount, java.sql.Types.TIMESTAMP);
						valueString = valueString + currElement
								+ "=  '" + val + "', ";

					}
				}
			}
			BaseLogger.log("3", userInfo, null, "Orin :  prepCount :"	+ prepCount + " Value String :" + valueString);
			// Key placeholders come after all the SET placeholders, in currPKNames order. They
			// take their values from dbValues, so each key column must be in the row data and not
			// in colToRemove.
			pkNameTokens = new StringTokenizer(currPKNames, ":");
			pkValueTokens = new StringTokenizer(currPKValues, ":");

			while (pkNameTokens.hasMoreTokens()) {
				String currPKName = pkNameTokens.nextToken();
				String val = (String) dbValues.get(currPKName);
				String dataType = (String) dbTypes.get(currPKName);
				prepCount++;
				System.out.print("Setting ==>" + currPKName + "<====>"+ dataType + "<====>" + val + "<==");
				// Key values are bound as given, with no empty-value or NULL handling; the type
				// tests mirror the SET loop except for TIME.
				if (dataType.toUpperCase().indexOf("STRING")!=-1                                        || dataType.toUpperCase().indexOf("CHAR")!=-1                                        || dataType.toUpperCase().indexOf("VARCHAR")!=-1)
				{
					System.out.print(val + "<==");
					pstmt.setString(prepCount, String.valueOf(val));

				} else if (dataType.toUpperCase().indexOf("DECIMAL")!=-1                                        || dataType.toUpperCase().indexOf("DOUBLE")!=-1                                        || dataType.toUpperCase().indexOf("NUMBER")!=-1                                        || dataType.toUpperCase().indexOf("LONG")!=-1)
					{
					System.out.print(Double.valueOf(val) + "<==");
					pstmt.setDouble(prepCount, Double.valueOf(val));

				} else if (dataType.toUpperCase().indexOf("DATETIME")!=-1                                                || dataType.toUpperCase().indexOf("TIMESTAMP")!=-1)
				{
					// Unlike in the SET loop, a CHG_DATE or ADD_DATE key is converted from the
					// submitted text, not replaced with the current time.
					String dbDateStr = genUtility.getValidDateTimeString(val,
							genUtility.getApplDateFormat(), genUtility
									.getDBDateFormat());
					System.out.print("Setting DateTime :[" + dbDateStr + "]");
					pstmt.setTimestamp(prepCount, java.sql.Timestamp
							.valueOf(dbDateStr));

				} else if (dataType.toUpperCase().indexOf("DATE")!=-1)
				{
					String dbDateStr = val;
					dbDateStr = genUtility.getValidDateString(val,
							genUtility.getApplDateFormat(), genUtility
									.getDBDateFormat());
					System.out.print("Setting Date :[" + dbDateStr + "]");
					pstmt.setDate(prepCount, java.sql.Date.valueOf(dbDateStr));
				}
			}
			BaseLogger.log("3", userInfo, null, "<====EXECUTING UPDATE QUERY ====>");
			// The caller commits the rows together.
			result = pstmt.executeUpdate();
			
			// Closing and nulling here keeps finally from closing the statement a second time.
			pstmt.close();
			pstmt = null;
			BaseLogger.log("3", userInfo, null, "Save2DBEJB : UPDATE : result :"+ result + ":");
			BaseLogger.log("3", userInfo, null, "<====UPDATE QUERY EXECUTED====>");

		} catch (ITMException itme) {
			// The rollback on the caller's connection also undoes the rows written before.
			try{
				if (con != null) { 
					con.rollback();
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			BaseLogger.log("0", null, null,
					"Exception : LinkControllerEJB:update :==>\n" + itme);
			throw itme;

		} catch (Exception e) {
			// Other errors, such as SQLException or NumberFormatException, take the same rollback
			// and are wrapped. A failed rollback is only printed, so the original error is the one
			// thrown.
			try{
				if (con != null) { 
					con.rollback();
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			BaseLogger.log("0", null, null, "Exception : LinkControllerEJB: update :==>\n"+ e.getMessage());
			throw new ITMException(e);

		} finally { // finally for closing stmt n conn objects
			// The statement is closed on every path; a close error is thrown and replaces any
			// exception already leaving the method.
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

			} catch (Exception e) {
				BaseLogger.log("0", null, null,
						"Exception : LinkControllerEJB:update :finally==>");
				throw new ITMException(e);
			}
		}

		// Returns the number of rows this row's update matched, zero when the keys match none.
		return result;
	}

	/**
	 * Returns an object's links as XML, one Link element per entry from getLinkInfoList, which
	 * takes the login from userInfo. The formNo and fieldName attributes and the CDATA children
	 * come from list positions 0 to 18, in the order getLinkInfoList adds them. A null field is
	 * written as the text null, since StringBuffer.append(Object) does so. With no links the
	 * result is an empty string, not an empty Links element.
	 */
	public String getLinkInfo(String objName, String formNo,
			UserInfoBean userInfo) throws RemoteException, ITMException {
		StringBuffer linkInfoXMLBuff = null;
		try {
			linkInfoXMLBuff = new StringBuffer();
			ArrayList objFormsLinkDetailList = getLinkInfoList(objName, formNo,
					userInfo);
			BaseLogger.log("3", userInfo, null, "linkInfoList :"+ objFormsLinkDetailList);
			if (objFormsLinkDetailList != null
					&& objFormsLinkDetailList.size() > 0) {
				linkInfoXMLBuff.append("<Links>");
				int noOfForms = objFormsLinkDetailList.size();
				for (int i = 0; i < noOfForms; i++) {

					ArrayList currFormLinkDetailList = (ArrayList) objFormsLinkDetailList
							.get(i);
					linkInfoXMLBuff.append("\n<Link formNo='").append(
							currFormLinkDetailList.get(0)).append(
							"' fieldName='").append(
							currFormLinkDetailList.get(1)).append("'>");
					linkInfoXMLBuff.append(
							"<TargetObject><![CDATA[").append(
							currFormLinkDetailList.get(2)).append(
							"]]></TargetObject>\n");
					linkInfoXMLBuff.append("<LinkForm><![CDATA[").append(
							currFormLinkDetailList.get(3)).append(
							"]]></LinkForm>\n");
					linkInfoXMLBuff.append("<LinkTitle><![CDATA[").append(
							currFormLinkDetailList.get(4)).append(
							"]]></LinkTitle>\n");
					linkInfoXMLBuff.append("<LinkUri><![CDATA[").append(
							currFormLinkDetailList.get(5)).append(
							"]]></LinkUri>\n");
					linkInfoXMLBuff.append("<LinkType><![CDATA[").append(
							currFormLinkDetailList.get(6)).append(
							"]]></LinkType>\n");
					linkInfoXMLBuff.append("<LinkArg><![CDATA[").append(
							currFormLinkDetailList.get(7)).append(
							"]]></LinkArg>\n");
					linkInfoXMLBuff.append("<UpdateFlag><![CDATA[").append(
							currFormLinkDetailList.get(8)).append(
							"]]></UpdateFlag>\n");
					linkInfoXMLBuff.append("<RightsChar><![CDATA[").append(
							currFormLinkDetailList.get(9)).append(
							"]]></RightsChar>\n");
					linkInfoXMLBuff.append("<Image><![CDATA[").append(
							currFormLinkDetailList.get(10)).append(
							"]]></Image>\n");
					linkInfoXMLBuff.append("<ShowInPanel><![CDATA[").append(
							currFormLinkDetailList.get(11)).append(
							"]]></ShowInPanel>\n");
					linkInfoXMLBuff.append("<ShortcutChar><![CDATA[").append(
							currFormLinkDetailList.get(12)).append(
							"]]></ShortcutChar>\n");
					linkInfoXMLBuff.append("<AutoInvoke><![CDATA[").append(
							currFormLinkDetailList.get(13)).append(
							"]]></AutoInvoke>\n");
					linkInfoXMLBuff.append("<ShowConfirm><![CDATA[").append(
							currFormLinkDetailList.get(14)).append(
							"]]></ShowConfirm>\n");
					linkInfoXMLBuff.append("<DisplayMode><![CDATA[").append(
							currFormLinkDetailList.get(15)).append(
							"]]></DisplayMode>\n");
					linkInfoXMLBuff.append("<LineNo><![CDATA[").append(
							currFormLinkDetailList.get(16)).append(
							"]]></LineNo>\n");
					linkInfoXMLBuff.append("<linkId><![CDATA[").append(
							currFormLinkDetailList.get(17)).append(
							"]]></linkId>\n");
					linkInfoXMLBuff.append("<RecordSpecific><![CDATA[")
							.append(currFormLinkDetailList.get(18)).append(
									"]]></RecordSpecific>\n");
					linkInfoXMLBuff.append("</Link>");

				}
				linkInfoXMLBuff.append("\n</Links>");
			}
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null,
					"ITMException :RequestHandlerServlet : getLinkInfo:==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception :RequestHandlerServlet :getLinkInfo :==>");
			throw new ITMException(e);
		}

		return linkInfoXMLBuff.toString();
	}

	/**
	 * Takes the login code from userInfo and passes it to the four-argument overload, which uses
	 * that code to look up the user level.
	 */
	private ArrayList getLinkInfoList(String objName, String formNo,
			UserInfoBean userInfo) throws RemoteException, ITMException {
		ArrayList objFormsLinkDetailList = null;
		String mQuery = null;
		try {

			String loginUserCode = "";
			String transDB = "";

			if (userInfo != null) {
				transDB = userInfo.getTransDB();
				loginUserCode = userInfo.getLoginCode();
			}
			BaseLogger.log("3", userInfo, null, "transDB =[" + transDB
					+ "], loginUserCode =[" + loginUserCode + "]");
			objFormsLinkDetailList = getLinkInfoList(objName, formNo,
					loginUserCode, userInfo);
		} catch (ITMException itme) {
			System.err.println("ITMException: DBAccess: getElemItemChangeList:");
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception: DBAccess: getElemItemChangeList:"
					+ e);
			throw new ITMException(e);
		}

		return objFormsLinkDetailList;
	}

	/**
	 * Produces the same XML as the overload above, but the user level is read for the given
	 * loginCode, while adhoc rights still use userInfo's login. Two tags differ in case from that
	 * overload, lineNo and recordSpecific here against LineNo and RecordSpecific there, so readers
	 * must match the casing of the overload they call.
	 */
	public String getLinkInfo(String objName, String formNo, String loginCode,
			UserInfoBean userInfo) throws RemoteException, ITMException {
		StringBuffer linkInfoXMLBuff = null;
		try {
			linkInfoXMLBuff = new StringBuffer();
			ArrayList objFormsLinkDetailList = getLinkInfoList(objName, formNo,
					loginCode, userInfo);
			BaseLogger.log("3", userInfo, null, "linkInfoList :"
					+ objFormsLinkDetailList);
			if (objFormsLinkDetailList != null
					&& objFormsLinkDetailList.size() > 0) {
				linkInfoXMLBuff.append("<Links>");
				int noOfForms = objFormsLinkDetailList.size();
				for (int i = 0; i < noOfForms; i++) {

					ArrayList currFormLinkDetailList = (ArrayList) objFormsLinkDetailList
							.get(i);
					linkInfoXMLBuff.append("\n<Link formNo='").append(
							currFormLinkDetailList.get(0)).append(
							"' fieldName='").append(
							currFormLinkDetailList.get(1)).append("'>");
					linkInfoXMLBuff.append(
							"<TargetObject><![CDATA[").append(
							currFormLinkDetailList.get(2)).append(
							"]]></TargetObject>\n");
					linkInfoXMLBuff.append("<LinkForm><![CDATA[").append(
							currFormLinkDetailList.get(3)).append(
							"]]></LinkForm>\n");
					linkInfoXMLBuff.append("<LinkTitle><![CDATA[").append(
							currFormLinkDetailList.get(4)).append(
							"]]></LinkTitle>\n");
					linkInfoXMLBuff.append("<LinkUri><![CDATA[").append(
							currFormLinkDetailList.get(5)).append(
							"]]></LinkUri>\n");
					linkInfoXMLBuff.append("<LinkType><![CDATA[").append(
							currFormLinkDetailList.get(6)).append(
							"]]></LinkType>\n");
					linkInfoXMLBuff.append("<LinkArg><![CDATA[").append(
							currFormLinkDetailList.get(7)).append(
							"]]></LinkArg>\n");
					linkInfoXMLBuff.append("<UpdateFlag><![CDATA[").append(
							currFormLinkDetailList.get(8)).append(
							"]]></UpdateFlag>\n");
					linkInfoXMLBuff.append("<RightsChar><![CDATA[").append(
							currFormLinkDetailList.get(9)).append(
							"]]></RightsChar>\n");
					linkInfoXMLBuff.append("<Image><![CDATA[").append(
							currFormLinkDetailList.get(10)).append(
							"]]></Image>\n");
					linkInfoXMLBuff.append("<ShowInPanel><![CDATA[").append(
							currFormLinkDetailList.get(11)).append(
							"]]></ShowInPanel>\n");
					linkInfoXMLBuff.append("<ShortcutChar><![CDATA[").append(
							currFormLinkDetailList.get(12)).append(
							"]]></ShortcutChar>\n");
					linkInfoXMLBuff.append("<AutoInvoke><![CDATA[").append(
							currFormLinkDetailList.get(13)).append(
							"]]></AutoInvoke>\n");
					linkInfoXMLBuff.append("<ShowConfirm><![CDATA[").append(
							currFormLinkDetailList.get(14)).append(
							"]]></ShowConfirm>\n");
					linkInfoXMLBuff.append("<DisplayMode><![CDATA[").append(
							currFormLinkDetailList.get(15)).append(
							"]]></DisplayMode>\n");
					linkInfoXMLBuff.append("<lineNo><![CDATA[").append(
							currFormLinkDetailList.get(16)).append(
							"]]></lineNo>\n");
					linkInfoXMLBuff.append("<linkId><![CDATA[").append(
							currFormLinkDetailList.get(17)).append(
							"]]></linkId>\n");
					linkInfoXMLBuff.append("<recordSpecific><![CDATA[").append(
							currFormLinkDetailList.get(18)).append(
							"]]></recordSpecific>\n");
					linkInfoXMLBuff.append("</Link>");

				}
				linkInfoXMLBuff.append("\n</Links>");
			}
		} catch (ITMException itme) {
			BaseLogger.log("0", userInfo, null,
					"ITMException :RequestHandlerServlet : getLinkInfo:==>");
			throw itme;
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, null,
					"Exception :RequestHandlerServlet :getLinkInfo :==>");
			throw new ITMException(e);
		}

		return linkInfoXMLBuff.toString();
	}

	/**
	 * Reads the object's links from OBJ_LINKS in LINE_NO order and keeps only those whose rights
	 * character the user holds. The rights come from the user's level, then profile rights, then
	 * an adhoc override. Each kept link becomes a list of 19 strings in the positions getLinkInfo
	 * reads. Both connections are opened on the user's transaction database and closed in finally.
	 */
	private ArrayList getLinkInfoList(String objName, String formNo,
			String loginCode, UserInfoBean userInfo) throws RemoteException,
			ITMException {
		ConnDriver mConnDriver = null;
		Connection mConnection = null;
		Connection commConn = null;
		Statement mStmt = null;
		ResultSet mRs = null;
		ArrayList objFormsLinkDetailList = null;
		String mQuery = null;
		int usrLevel = 0;
		String profileId = null;
		String strRights = null;
		String excludeRightsStr = "";
		String transDB = null;
		PreparedStatement pStmt = null;
		String userAdhocRights = "" ;
		String userAdhocRightSql = "" ;
		String userRightType = " " ;
		String userID = userInfo.getLoginCode() ;
		String currSiteCode = userInfo.getSiteCode() ;
		String siteCodeLogin = "" ;
		Timestamp effFromUserAdhoc = null ;
		Timestamp validUptoAdhoc = null ;
		Timestamp currDateTs = null;
		java.util.Date curr = new java.util.Date();
		E12GenericUtility genericUtility = new E12GenericUtility();
		try {

			transDB = userInfo.getTransDB();
			profileId = E12GenericUtility.checkNull(userInfo.getProfileId());
			mConnDriver = new ConnDriver();
			// Two connections are opened to the same database: commConn serves the user-level
			// query and mConnection the rest.
			mConnection = mConnDriver.getConnectDB(transDB);
			commConn = mConnDriver.getConnectDB(userInfo.getTransDB());

			// to find the user level
			mQuery = "SELECT USR_LEV FROM USERS WHERE CODE=?";
			PreparedStatement userLevelStmt = commConn.prepareStatement(mQuery);
			userLevelStmt.setString(1, loginCode);
			mStmt = userLevelStmt;
			mRs = userLevelStmt.executeQuery();

			// A login with no USERS row keeps level 0 and therefore gets all rights.
			if (mRs.next()) {
				usrLevel = mRs.getInt("USR_LEV");
			}
			if (mStmt != null) {
				mStmt.close();
				mStmt = null;
			}
			if (mRs != null) {
				mRs.close();
				mRs = null;
			}
			// Level 0 lets every rights character pass through "*"; any other level builds the
			// rights from USER_RIGHTS.
			if (usrLevel == 0) {
				strRights = "*";
			} else {
				strRights = "";
				// The profile list is written into the SQL text; only the object name is a
				// placeholder.
				mQuery = "SELECT RIGHTS, EXCLUDE_RIGHTS_CHAR FROM USER_RIGHTS WHERE PROFILE_ID IN " + E12GenericUtility.getFormattedProfileId(profileId) + " AND OBJ_NAME = ?";
				PreparedStatement rightsStmt = mConnection.prepareStatement(mQuery);
				rightsStmt.setString(1, objName);
				mStmt = rightsStmt;
				mRs = rightsStmt.executeQuery();
				// Rights and exclusions from all matching profile rows are concatenated, e.g. rows
				// (AE, X) and (D, Y) give rights AED and exclusions XY.
				while (mRs.next()) {
					strRights += E12GenericUtility.checkNull(mRs.getString("RIGHTS"));
					excludeRightsStr += E12GenericUtility.checkNull(mRs.getString("EXCLUDE_RIGHTS_CHAR"));
				}

				// check for adhoc rights
				if (mStmt != null) {
					mStmt.close();
					mStmt = null;
				}
				if (mRs != null) {
					mRs.close();
					mRs = null;
				}

				SimpleDateFormat sdfAppl = new SimpleDateFormat(genericUtility.getApplDateFormat());
				String currDateStr = sdfAppl.format(curr);

				userAdhocRightSql = "SELECT RIGHTS,RIGHTS_TYPE,SITE_CODE__LOGIN, EFF_FROM,VALID_UPTO FROM USER_RIGHTS_ADHOC WHERE OBJ_NAME =? AND USER_ID =?" ;

				pStmt = mConnection.prepareStatement(userAdhocRightSql);
				pStmt.setString(1, objName);
				pStmt.setString(2, userID);
				mRs = pStmt.executeQuery();
				// When several adhoc rows exist, only the last one read is kept, and no ORDER BY
				// fixes which one that is.
				while (mRs.next())
				{
					userRightType = mRs.getString("RIGHTS_TYPE") ;
					userAdhocRights = mRs.getString("RIGHTS") ; 
					siteCodeLogin = E12GenericUtility.checkNull(mRs.getString("SITE_CODE__LOGIN")) ;
					effFromUserAdhoc = mRs.getTimestamp("EFF_FROM") ;
					validUptoAdhoc = mRs.getTimestamp("VALID_UPTO");
				}

				// Today's date is formatted in the application format, converted to the database
				// format and given a midnight time, so the validity check compares whole days.
				currDateTs = Timestamp.valueOf(genericUtility.getValidDateString(currDateStr, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat())+" 00:00:00.0");

				// Only override type O replaces the rights; with no adhoc row the type stays a
				// single space and nothing changes. The override applies when today's midnight is
				// neither before EFF_FROM nor after VALID_UPTO, so both end days count, and the
				// login site is blank or equals the current site in any case. The profile
				// exclusion string still applies afterwards.
				if(userRightType.equalsIgnoreCase("O"))
				{
					BaseLogger.log("3", null, null, "[LinkController]UserAdhocRights gets from the override["+userAdhocRights+"]");
					if (!(currDateTs.before(effFromUserAdhoc) || currDateTs.after(validUptoAdhoc)) && (currSiteCode.equalsIgnoreCase(siteCodeLogin) || siteCodeLogin.length() == 0) ) 
					{
						strRights = userAdhocRights;
						BaseLogger.log("3", null, null, "[LinkController]RightStr gets from the overridd["+strRights+"]");
					}
				}

				if (mRs != null) {
					mRs.close();
					mRs = null;
				}
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			}

			mQuery = "SELECT FORM_NO,FIELD_NAME,TARGET_OBJ_NAME,LINK_FORM_NAME,LINK_TITLE,LINK_URI,LINK_TYPE,LINK_ARG,UPDATE_FLAG,RIGHTS_CHAR,IMAGE,SHOW_IN_PANEL,SHORTCUT_CHAR,AUTO_INVOKE, SHOW_CONFIRM, DISPLAY_MODE, LINE_NO, LINK_ID,REC_SPECIFIC FROM OBJ_LINKS WHERE OBJ_NAME=? ";
			// A blank formNo reads the links of all forms; otherwise FORM_NO becomes the second
			// placeholder.
			boolean filterByForm = E12GenericUtility.checkNull(formNo).length() > 0;
			if (filterByForm) {
				mQuery += "AND FORM_NO = ?";
			}	
			
			mQuery += " ORDER BY LINE_NO ";

			BaseLogger.log("3", userInfo, null, "Query for link data["+ mQuery + "]");
			PreparedStatement linkStmt = mConnection.prepareStatement(mQuery);
			linkStmt.setString(1, objName);
			if (filterByForm) {
				linkStmt.setString(2, formNo);
			}
			mStmt = linkStmt;
			mRs = linkStmt.executeQuery();

			objFormsLinkDetailList = new ArrayList();
			while (mRs.next()) {
				// formNo is reused to hold each row's form number.
				formNo = mRs.getString("FORM_NO");
				String colName = mRs.getString("FIELD_NAME");
				String targtObj = mRs.getString("TARGET_OBJ_NAME");
				String name = E12GenericUtility.checkNull(mRs.getString("LINK_FORM_NAME"));
				String title = mRs.getString("LINK_TITLE");
				String uri = mRs.getString("LINK_URI");
				String type = mRs.getString("LINK_TYPE");
				String arg = mRs.getString("LINK_ARG");
				String flag = mRs.getString("UPDATE_FLAG");
				String rightsChar = mRs.getString("RIGHTS_CHAR");
				String image = mRs.getString("IMAGE");
				String showInPanel = mRs.getString("SHOW_IN_PANEL");
				String shortcutChar = mRs.getString("SHORTCUT_CHAR");
				String autoInvoke = mRs.getString("AUTO_INVOKE");
				String showConfirm = mRs.getString("SHOW_CONFIRM");
				String displayMode = mRs.getString("DISPLAY_MODE");
				String lineNo = mRs.getString("LINE_NO");
				String linkid = mRs.getString("LINK_ID");
				String recordSpecific = mRs.getString("REC_SPECIFIC");

				// Blank values and the literal text null, in any case, become null; UPDATE_FLAG,
				// LINK_ID and REC_SPECIFIC are passed on as read.
				if (formNo == null || formNo.equalsIgnoreCase("null")
						|| formNo.length() == 0) {
					formNo = null;
				}
				if (colName == null || colName.equalsIgnoreCase("null")
						|| colName.length() == 0) {
					colName = null;
				}
				if (targtObj == null || targtObj.equalsIgnoreCase("null")
						|| targtObj.length() == 0) {
					targtObj = null;
				}
				if (name == null || name.equalsIgnoreCase("null")
						|| name.length() == 0) {
					name = null;
				}
				if (title == null || title.equalsIgnoreCase("null")
						|| title.length() == 0) {
					title = null;
				}
				if (uri == null || uri.equalsIgnoreCase("null")
						|| uri.length() == 0) {
					uri = null;
				}
				if (type == null || type.equalsIgnoreCase("null")
						|| type.length() == 0) {
					type = null;
				}
				if (arg == null || arg.equalsIgnoreCase("null")
						|| arg.length() == 0) {
					arg = null;
				}
				if (rightsChar == null
						|| rightsChar.equalsIgnoreCase("null")
						|| rightsChar.length() == 0) {
					rightsChar = null;
				}
				if (image == null || image.equalsIgnoreCase("null")
						|| image.length() == 0) {
					image = null;
				}
				if (showInPanel == null
						|| showInPanel.equalsIgnoreCase("null")
						|| showInPanel.length() == 0) {
					showInPanel = null;
				}
				if (shortcutChar == null
						|| shortcutChar.equalsIgnoreCase("null")
						|| shortcutChar.length() == 0) {
					shortcutChar = null;
				}
				if (autoInvoke == null
						|| autoInvoke.equalsIgnoreCase("null")
						|| autoInvoke.length() == 0) {
					autoInvoke = null;
				}
				if (showConfirm == null
						|| showConfirm.equalsIgnoreCase("null")
						|| showConfirm.length() == 0) {
					showConfirm = null;
				}
				if (displayMode == null
						|| displayMode.equalsIgnoreCase("null")
						|| displayMode.length() == 0) {
					displayMode = null;
				}
				if (lineNo == null || lineNo.equalsIgnoreCase("null")
						|| lineNo.length() == 0) {
					lineNo = null;
				}

				// A link is kept when it has a rights char that is in the user's rights, or the rights
				// hold "*", and the char is not in the exclusion list.
				if (rightsChar != null && (strRights.indexOf(rightsChar) != -1 || strRights.indexOf("*") != -1) && (excludeRightsStr.indexOf(rightsChar) == -1)) 
				{
					// With rights AED and exclusions X, a link with character E is kept, while one
					// with X or with no character is dropped, and "*" does not get around the
					// exclusion list. The 19 fields are added in the order getLinkInfo reads by
					// index.
					ArrayList linkInfoFieldList = new ArrayList();
					linkInfoFieldList.add(formNo);
					linkInfoFieldList.add(colName);
					linkInfoFieldList.add(targtObj);
					linkInfoFieldList.add(name);
					linkInfoFieldList.add(title);
					linkInfoFieldList.add(uri);
					linkInfoFieldList.add(type);
					linkInfoFieldList.add(arg);
					linkInfoFieldList.add(flag);
					linkInfoFieldList.add(rightsChar);
					linkInfoFieldList.add(image);
					linkInfoFieldList.add(showInPanel);
					linkInfoFieldList.add(shortcutChar);
					linkInfoFieldList.add(autoInvoke);
					linkInfoFieldList.add(showConfirm);
					linkInfoFieldList.add(displayMode);
					linkInfoFieldList.add(lineNo);
					linkInfoFieldList.add(linkid);
					linkInfoFieldList.add(recordSpecific);

					objFormsLinkDetailList.add(linkInfoFieldList);
					BaseLogger.log("3", userInfo, null,
							"linkInfoFieldList [" + linkInfoFieldList + "]");
					BaseLogger.log("3", userInfo, null,
							"objFormsLinkDetailList ["
									+ objFormsLinkDetailList + "]");
				}
			}

		} catch (ITMException itme) {
			System.err.println("ITMException: DBAccess: getElemItemChangeList:");
			throw itme;
		} catch (Exception e) {
			System.err.println("Exception: DBAccess: getElemItemChangeList:"
					+ e);
			throw new ITMException(e);
		} finally {
			// Closes the last open result set and statement and both connections; an error while
			// closing is thrown and replaces any earlier exception.
			try {

				if (mRs != null) {
					mRs.close();
					mRs = null;
				}
				if (mStmt != null) {
					mStmt.close();
					mStmt = null;
				}

				if (mConnection != null) {
					mConnection.close();
					mConnection = null;
				}
				if (commConn != null) {
					commConn.close();
					commConn = null;
				}

			} catch (Exception e) {
				System.err
						.println("Exception: DBAccess: getElemItemChangeList \n"
								+ e);
				throw new ITMException(e);
			}
		}

		// Returns an empty list, not null, once the link query has run; on any error the method
		// throws instead.
		return objFormsLinkDetailList;
	}
	/**
	 * Runs the same save loop as saveValuesInDB(UserInfoBean), but builds the user details from
	 * their string form and passes that string straight to update. dataDom, objName, pageContext
	 * and loginCode must already be set as save2DB sets them. It returns the last row's key
	 * values, or an empty string when there is no Detail1 row.
	 */
	private String saveValuesInDB(String userInfoStr) throws RemoteException, ITMException {
		BaseLogger.log("2", null, null, "Calling saveValuesInDB .....");
		String statusStr = "";
		Connection con = null;
		String transDB = null;
		try {
			UserInfoBean userInfo = new UserInfoBean(userInfoStr);
			transDB = userInfo.getTransDB(); 
			ConnDriver conDriver = new ConnDriver();
			con = conDriver.getConnectDB(transDB);  
			con.setAutoCommit(false);
			int rec = -1;
			int formCtr = 1;
			setFormMetaInfo(objName, formCtr, userInfo);
			NodeList formDetList = dataDom.getElementsByTagName("Detail"
					+ formCtr);

			int formDetListLen = formDetList.getLength();

			for (int detCtr = 0; detCtr < formDetListLen; detCtr++) {
				Node currDet = formDetList.item(detCtr);
				currPKValues = getPKValues(formCtr, currDet);
				NodeList currDetChildList = currDet.getChildNodes();
				collectValues(currDetChildList, formCtr);
				rec = update(formCtr, userInfoStr, con);
			}
			if (rec != -1) {
				con.commit();
				statusStr = currPKValues;

			}
		} catch (ITMException itme) {
			BaseLogger.log("0", null, null,
					"Exception : LinkControllerEJB:saveValuesInDB :==>\n"
							+ itme);
			throw itme;
		} catch (SQLException SQLex) {
			try{
				SQLex.printStackTrace();
				BaseLogger.log("0", null, null,
						"Operation rolling back.........");
				con.rollback();
			}catch (Exception sqe){
				BaseLogger.log("0", null, null,
						"Exception : LinkControllerEJB:saveValuesInDB :==>\n"
								+ sqe);
				throw new ITMException(sqe);
			}
			BaseLogger.log("0", null, null,
					"Exception : LinkControllerEJB: saveValuesInDB :==>\n"
							+ SQLex);
			throw new ITMException(SQLex);
		} catch (Exception ex) {
			try {
				con.rollback();
			} catch (Exception e) {
				BaseLogger.log("0", null, null,
						"Exception :LinkControllerEJB  saveValuesInDB :==>\n"
								+ e);
				throw new ITMException(e);
			}

			throw new ITMException(ex);
		} finally {
			try {
				if (con != null) {
					con.close();
					con = null;
				}

			} catch (Exception e) {
				BaseLogger.log("0", null, null,
						"Exception :Save2DBEJB  saveValuesInDB :==>\n" + e);
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", null, null, "saveValuesInDB Completed..............\n");
		return statusStr;
	}

	/**
	 * Reports whether a name is one of the keys in currPKNames, ignoring case, e.g. LINE_NO
	 * matches tran_id:line_no. Any error, such as currPKNames being null, is logged and the answer
	 * is false.
	 */
	private boolean isPKField(String currElement) {
		boolean isPresent = false;
		try {

			StringTokenizer st = new StringTokenizer(this.currPKNames, ":");
			while (st.hasMoreTokens()) {
				String compareString = st.nextToken();
				if (compareString.equalsIgnoreCase(currElement)) {
					isPresent = true;
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", null, null,
					"Exception :XML2DBEJB:isPKField Method:" + e);
		}
		return isPresent;
	}
}

/*
 * Lists the SPRS_PLAN rows of one sales person in a date range that are not yet in
 * SPRS_PLAN_FROZEN, as Detail2 XML rows. It also freezes rows sent back in that same Detail2
 * shape: each one is copied into SPRS_PLAN_FROZEN, and its SPRS_PLAN row and linked SPRS_PLAN_HDR
 * row are marked confirmed with status B. When the planner is neither manager-grade nor holds the
 * checked menu right, the freeze also copies the linked header, place and plan rows to the first
 * manager named in the place's visited_with columns. Each String overload parses its XML and
 * delegates to the Document overload. A null Connection makes a method open, and where it writes
 * commit, and close its own; a caller's connection is used as is. Both listing methods set the
 * static BaseLinePlanProcessItem.isHoldayExist flag.
 */
package ibase.planner.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ProcessEJB;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Process bean on the ProcessEJB base: the process variants carry out the freeze and the getData
 * variants build the list to pick from. All database access goes through the inherited
 * getConnection().
 */
public class BaseLinePlanProcess extends ProcessEJB {

	/**
	 * Database name handed to TransIDGenerator in getUniqueKey; getData and getDetailData declare
	 * locals of the same name that hide it inside those methods.
	 */
	protected static String database = CommonConstants.DB_NAME;
	
	
	@Resource
	private SessionContext cSessionContext;

	@Override
	public String process() throws RemoteException, ITMException {
		String retString = "";

		return retString;
	}

	/**
	 * Blank or null XML leaves the matching Document null, and a null dom2 makes the core process
	 * fail. Exceptions caught here, parse errors included, come back as the string from
	 * createErrorString instead of being thrown.
	 */
	@Override
	public String process(String xmlString, String xmlString2, String windowName, String xtraParams)
			throws RemoteException, ITMException {
		Document dom = null;
		Document dom2 = null;
		String errString = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		try {
			if (xmlString != null && xmlString.trim().length() != 0) {
				dom = genericUtility.parseString(xmlString);

				System.out.println("dom::: [" + xmlString + "]");
			}
			if (xmlString2 != null && xmlString2.trim().length() != 0) {
				dom2 = genericUtility.parseString(xmlString2);

				System.out.println("dom2 [" + xmlString2 + "]");
			}
			// No connection is passed on, so the core process opens, commits and closes its own.
			errString = process(dom, dom2, windowName, xtraParams);
		} catch (Exception e) {
			errString = genericUtility.createErrorString(e);
		}
		return errString;
	}

	/**
	 * Same parsing as the overload above, but conn is handed to the core process. The freeze then
	 * runs on the caller's connection and is neither committed nor closed here.
	 */
	public String process(String xmlString, String xmlString2, String windowName, String xtraParams,
			java.sql.Connection conn) throws RemoteException, ITMException {
		Document dom = null;
		Document dom2 = null;
		String errString = "";
		E12GenericUtility genericUtility = new E12GenericUtility();
		try {
			if (xmlString != null && xmlString.trim().length() != 0) {
				dom = genericUtility.parseString(xmlString);

				System.out.println("dom [" + xmlString + "]");
			}
			if (xmlString2 != null && xmlString2.trim().length() != 0) {
				dom2 = genericUtility.parseString(xmlString2);

				System.out.println("dom2 [" + xmlString2 + "]");
			}
			errString = process(dom, dom2, windowName, xtraParams, conn);
		} catch (Exception e) {
			errString = genericUtility.createErrorString(e);
		}
		return errString;
	}

	/**
	 * Public entry without a connection; whatever the core process throws is printed and wrapped
	 * in a new ITMException.
	 */
	@Override
	public String process(Document dom, Document dom2, String windowName, String xtraParams)
			throws RemoteException, ITMException {
		String refSer = "";
		ArrayList taxList = null;
		String wrkflwInit = "", wrkflwOpt = "0";
		String returnString = "";
		String loginCode = "";
		Connection conn = null;
		PreparedStatement pStmt = null;
		boolean isRecFound = false;
		try {
			// a null connection makes the overload open and commit its own
			returnString = process(dom, dom2, windowName, xtraParams, conn);
			return returnString;
		} catch (Exception e) {
			System.out.println("Error ");
			e.printStackTrace();
			throw new ITMException(e);
		}
	} // process()

	/**
	 * Core freeze step. Only the "Detail2" nodes of dom2 are acted on; the loop also reads
	 * "Detail1" nodes but does nothing with them. If conn is null, a connection is opened here and
	 * committed and closed in the finally block, after a rollback when the freeze failed. A
	 * connection passed in by the caller is never committed or closed here.
	 */
	public String process(Document dom, Document dom2, String windowName, String xtraParams, java.sql.Connection conn)
			throws RemoteException, ITMException {
		String refSer = "";
		ArrayList taxList = null;
		String wrkflwInit = "", wrkflwOpt = "0";
		// Success reply returned whenever no exception escapes, whether the Detail2 list held one
		// row, many or none. Nothing in the loop changes it.
		String returnString = "<Root><status>SUCCESS</status><TranID></TranID><workflow></workflow><messageid>PLANSUCESS</messageid></Root>";
		String loginCode = "";
		PreparedStatement pStmt = null;
		boolean isRecFound = false;
		E12GenericUtility genericUtility = new E12GenericUtility();

		// Records who owns conn; only a connection opened here is rolled back, committed and
		// closed below.
		boolean isLocalConn = false;

		try {

			if (conn == null) {
				ConnDriver ConnDriver1 = new ConnDriver();
				conn = getConnection();
				isLocalConn = true;

			}

			System.out.println("********************process:Jordan***************************** ");

			ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();

			// loginCode becomes CHG_USER and is also passed to the key generator. chgTerm becomes
			// CHG_TERM. entityCode becomes EMP_CODE__APRV in the frozen row and in both confirming
			// updates.
			loginCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			String chgTerm1 = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
			String empCodeAprv2 = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "entityCode");
			HashMap objDetailMap = null;
			AppConnectParm appConnect = new AppConnectParm();
			InitialContext ctx = new InitialContext(appConnect.getProperty());

			NodeList parentNodeList = null;
			Node parentNode = null;
			int parentNodeListLength;

			for (int noOfForm = 1; noOfForm <= 2; noOfForm++) {
				// getElementsByTagName matches DetailN elements at any depth of dom2, in document
				// order. A null dom2 throws NullPointerException here, which the outer catch turns
				// into an ITMException.
				parentNodeList = dom2.getElementsByTagName("Detail" + noOfForm);
				parentNodeListLength = parentNodeList.getLength();
				System.out.println("parentNodeListLength [" + parentNodeListLength + "]");
				for (int parent = 0; parent < parentNodeListLength; parent++) {
					parentNode = parentNodeList.item(parent);

					// Each Detail2 row runs its own inserts, updates and key draws. If a later row
					// fails, for example on a missing plan_date, an own connection is rolled back
					// as a whole. On a caller's connection, the earlier rows' writes stay pending
					// for the caller to decide.
					if (noOfForm == 2) {
						isRecFound = true;

						String temp = genericUtility.serializeDom(parentNode);
						System.out.println("temp [" + temp + "] ");
						// getValueOfField yields null when the row has no such child or the child
						// is empty; the string columns are then bound from that value.
						String planId1 = getValueOfField(parentNode, "plan_id");
						String planDate = getValueOfField(parentNode, "plan_date");
						String planTimeStart = getValueOfField(parentNode, "plan_time_start");
						String planTimeEnd = getValueOfField(parentNode, "plan_time_end");
						String sprsCodePlan = getValueOfField(parentNode, "sprs_code__plan");
						String sprsCodeFor = getValueOfField(parentNode, "sprs_code__for");
						String localityCode = getValueOfField(parentNode, "locality_code");
						String stanCode = getValueOfField(parentNode, "work_stan_code");
						String planDescr = getValueOfField(parentNode, "plan_descr");
						String planActivity = getValueOfField(parentNode, "plan_activity");
						String planIdPlanBifr = getValueOfField(parentNode, "plan_id__planbifr");
						String linePlanBifr = getValueOfField(parentNode, "line__planbifr");
						String typePlanBifr = getValueOfField(parentNode, "type__planbifr");
						String dateSubmit = getValueOfField(parentNode, "date_submit");
						String routeId = getValueOfField(parentNode, "route_id");
						System.out.println("routeId in frozen" + "[" + routeId + "]");
						System.out.println(" planDateplanDateplanDateplanDateplanDateplanDate" + "[" + planDate + "]");
						// plan_date arrives in the application format and is rewritten in the DB
						// date-time format, because Timestamp.valueOf below only parses
						// yyyy-[m]m-[d]d hh:mm:ss[.f...]. A missing plan_date leaves planDate
						// null, and Timestamp.valueOf then throws IllegalArgumentException, which
						// aborts the whole freeze.
						if (planDate != null) {
							planDate = genericUtility.getValidDateString(this.checkNull(planDate),
									genericUtility.getApplDateFormat(), genericUtility.getDBDateTimeFormat());
						}
						if (dateSubmit != null) {
							dateSubmit = genericUtility.getValidDateString(this.checkNull(dateSubmit),
									genericUtility.getApplDateFormat(), genericUtility.getDBDateTimeFormat());
						}

						System.out.println("stanCode [" + stanCode + "] \n planDate [" + planDate + "] ");
						// sysDate is the current time rendered in the DB date-time format and
						// parsed back with Timestamp.valueOf. It fills CHG_DATE and CONF_DATE here
						// and CONF_DATE in both updates, so all of them carry the same instant for
						// this row.
						Calendar dateCreated = Calendar.getInstance();
						DateFormat df = new SimpleDateFormat(new E12GenericUtility().getDBDateTimeFormat());
						String sysDate = df.format(dateCreated.getTime());
						System.out.println("[sysDate][" + sysDate + "]");
						// Twenty-two placeholders, bound in column order below; PLAN_STATUS is
						// fixed to B and CONFIRM to Y.
						String planInsert = " INSERT INTO SPRS_PLAN_FROZEN ( "
								+ " PLAN_ID , LOCALITY_CODE , PLAN_TIME_START , "
								+ " PLAN_TIME_END ,SPRS_CODE__PLAN , "
								+ " SPRS_CODE__FOR , "
								+ " PLAN_STATUS , WORK_STAN_CODE , PLAN_DESCR , "
								+ " PLAN_DATE , CHG_DATE , CHG_USER , CHG_TERM , "
								+ " CONFIRM , EMP_CODE__APRV , "
								+ " CONF_DATE , PLAN_ACTIVITY ,DATE_SUBMIT,"
								+ " PLAN_ID__PLANBIFR, LINE__PLANBIFR , TYPE__PLANBIFR,ROUTE_ID ) "
								+ " VALUES( ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?,? )";

						System.out.println(" PLANID INSERT[" + planId1 + "] dbDateStr[" + sysDate + "]");
						System.out.println(" planInsert [" + planInsert + "]");
						// pStmt is the method-wide handle, so the finally block can still close it
						// if a failure comes between prepare and the explicit close.
						pStmt = conn.prepareStatement(planInsert);
						pStmt.setString(1, planId1);
						pStmt.setString(2, localityCode);
						pStmt.setString(3, planTimeStart);
						pStmt.setString(4, planTimeEnd);
						pStmt.setString(5, sprsCodePlan);
						pStmt.setString(6, sprsCodeFor);
						pStmt.setString(7, "B");
						pStmt.setString(8, stanCode);
						pStmt.setString(9, planDescr);
						pStmt.setTimestamp(10, java.sql.Timestamp.valueOf(planDate));
						pStmt.setTimestamp(11, java.sql.Timestamp.valueOf(sysDate));
						pStmt.setString(12, loginCode);
						pStmt.setString(13, chgTerm1);
						pStmt.setString(14, "Y");
						pStmt.setString(15, empCodeAprv2);
						pStmt.setTimestamp(16, java.sql.Timestamp.valueOf(sysDate));
						pStmt.setString(17, planActivity);

						// When date_submit is absent or empty, an empty string is bound as the value,
						// not a timestamp.
						if (dateSubmit != null && dateSubmit.length() > 0) {
							pStmt.setTimestamp(18, java.sql.Timestamp.valueOf(dateSubmit));
						} else {
							pStmt.setString(18, "");
						}
						pStmt.setString(19, planIdPlanBifr);
						pStmt.setString(20, linePlanBifr);
						pStmt.setString(21, typePlanBifr);
						pStmt.setString(22, routeId);

						// The row counts here and below are only logged; an insert or update that
						// touches no row does not stop the freeze.
						int updateCnt = pStmt.executeUpdate();

						
						if (pStmt != null) {
							pStmt.close();
							pStmt = null;
						}

						System.out.println("[BaseLinePlanProcessEJB]Update Count for insertion :" + updateCnt);

						// Confirms the source plan row, matched by its own id, with the same
						// status, confirm flag, time and approver as the frozen copy.
						String sql2 = " UPDATE SPRS_PLAN SET CONF_DATE = ? , CONFIRM = ? ,PLAN_STATUS= ?, EMP_CODE__APRV = ? WHERE PLAN_ID = ? ";
						System.out.println("sql [" + sql2 + "]");
						pStmt = conn.prepareStatement(sql2);
						pStmt.setTimestamp(1, java.sql.Timestamp.valueOf(sysDate));
						pStmt.setString(2, "Y");
						pStmt.setString(3, "B");
						pStmt.setString(4, empCodeAprv2);
						pStmt.setString(5, planId1);
						updateCnt = pStmt.executeUpdate();

						
						if (pStmt != null) {
							pStmt.close();
							pStmt = null;
						}

						System.out.println("updateCnt [" + updateCnt + "]");
						// The header is matched by plan_id__planbifr, the header id the plan row
						// points to. A row without that value updates no header, since PLAN_ID =
						// NULL matches nothing.
						sql2 = " UPDATE SPRS_PLAN_HDR SET CONF_DATE = ? , CONFIRM = ? , PLAN_STATUS= ?, EMP_CODE__APRV = ? WHERE PLAN_ID = ? ";

						System.out.println(" sql[" + sql2 + "]");
						pStmt = conn.prepareStatement(sql2);
						pStmt.setTimestamp(1, java.sql.Timestamp.valueOf(sysDate));
						pStmt.setString(2, "Y");
						pStmt.setString(3, "B");
						pStmt.setString(4, empCodeAprv2);
						pStmt.setString(5, planIdPlanBifr);
						updateCnt = pStmt.executeUpdate();

						System.out.println("updateCnt [" + updateCnt + "]");
						
						if (pStmt != null) {
							pStmt.close();
							pStmt = null;
						}

						// Manager copying runs in its own try, and any exception here is
						// swallowed. The frozen row and both updates above stay in place, the
						// connection is not rolled back, and the loop goes on to the next Detail2
						// row.
						try {
							// Declaration of all local variables

							ResultSet rsplace2 = null;
							ResultSet rsplace3 = null, rsplace4 = null;
							PreparedStatement pStmt2 = null, pStmt3 = null, pStmt4 = null;
							String sqlhdr = "", sqlcHK = "", plceSql = "", planIdSprsPlanHdr = "", linNo = "",
									mgrFinal = "";
							String hdrFC = "", hdrSC = "", hdrTC = "", schkOldHdr = "";
							// A header key is drawn once per Detail2 row, before it is known
							// whether any copy will need it. getUniqueKey uses conn, so the
							// generator works on the same connection as the freeze.
							planIdSprsPlanHdr = getUniqueKey(loginCode, conn);
							// Copying is skipped when getMGREmployee reports the planner as
							// manager-grade or getHOEmployee reports the menu right. Both return
							// an empty string when their query finds no row, so copying needs both
							// to be empty.
							if ((this.getMGREmployee(sprsCodePlan, conn).trim().length() == 0)
									&& (this.getHOEmployee(sprsCodePlan, conn).trim().length() == 0)) {

								// Finds place rows with line_no equal to line__planbifr, under any
								// header of the same planner on the plan date; for example,
								// line__planbifr "3" binds 3. A null or non-numeric value makes
								// Integer.parseInt throw, which the swallowing catch absorbs, so
								// no copy is made.
								sqlhdr = "SELECT plan_id as sprs_plan_place,line_no,visited_with_fsm,visited_with_rsm,visited_with_sm from sprs_plan_place where plan_id in (select plan_id from sprs_plan_hdr where plan_date= ? and sprs_code__plan= ?) and line_no=?";
								System.out.println("sqlhdr [" + sqlhdr + "]");
								pStmt2 = conn.prepareStatement(sqlhdr);
								pStmt2.setTimestamp(1, java.sql.Timestamp.valueOf(planDate));
								pStmt2.setString(2, sprsCodePlan);
								pStmt2.setInt(3, Integer.parseInt(linePlanBifr));
								rsplace2 = pStmt2.executeQuery();
								if (rsplace2 != null) {
									while (rsplace2.next()) {
										hdrFC = this.checkNull(rsplace2.getString("visited_with_fsm"));
										hdrSC = this.checkNull(rsplace2.getString("visited_with_rsm"));
										hdrTC = this.checkNull(rsplace2.getString("visited_with_sm"));
										linNo = this.checkNull(rsplace2.getString("line_no"));

										System.out.println("hdrfmgrcode" + hdrFC + "..");
										System.out.println("hdrsfmgrcode" + hdrSC + "..");
										System.out.println("hdrtmgrcode" + hdrTC + "..");
										System.out.println("linePlanBifr" + linePlanBifr + "..");
										System.out.println("planIdSprsPlanHdr " + planIdSprsPlanHdr + "..");
										System.out.println("planIdPlanBifr " + planIdPlanBifr + "..");

										// mgrFinal takes the first non-empty of visited_with_fsm,
										// visited_with_rsm and visited_with_sm; for example, "",
										// "E2", "E3" gives E2. It is declared outside the row loop
										// and not cleared, so a row with all three empty keeps the
										// value from the previous row.
										if (!hdrFC.equals("")) {
											mgrFinal = hdrFC;

										} else if (!hdrSC.equals("")) {
											mgrFinal = hdrSC;

										} else if (!hdrTC.equals("")) {
											mgrFinal = hdrTC;

										}

										System.out.println("mgrFinal.length " + mgrFinal.length() + "..");
										if ((mgrFinal.length() > 0)) {
											System.out.println("  inside mgrFinal ");

											schkOldHdr = "";
											// Looks for a header the manager already has on this
											// plan date. With several matches the last PLAN_ID
											// read wins; with none, schkOldHdr stays empty.
											sqlcHK = "SELECT PLAN_ID FROM SPRS_PLAN_HDR WHERE sprs_code__plan=? AND plan_date=?";
											System.out.println("sqlCHK [" + sqlcHK + "]");
											pStmt3 = conn.prepareStatement(sqlcHK);
											pStmt3.setString(1, mgrFinal);
											pStmt3.setTimestamp(2, java.sql.Timestamp.valueOf(planDate));
											rsplace3 = pStmt3.executeQuery();

											while (rsplace3.next()) {

												schkOldHdr = this.checkNull(rsplace3.getString("PLAN_ID"));
											}
                                            
											if (rsplace3 != null) {
												rsplace3.close();
												rsplace3 = null;
											}
											if (pStmt3 != null) {
												pStmt3.close();
												pStmt3 = null;
											}

											if (schkOldHdr.length() == 0) {
												System.out.println("Entered in new hdr planid ");
												// Clones the planner's header planIdPlanBifr under
												// the new key, with mgrFinal as both planner and
												// plan-for. The header was confirmed above on this
												// connection, so the clone carries CONFIRM Y,
												// PLAN_STATUS B and the new CONF_DATE.
												String hdrInsrt = "INSERT INTO SPRS_PLAN_HDR (PLAN_ID,PLAN_DATE,SPRS_CODE__PLAN,SPRS_CODE__FOR,PLAN_ACTIVITY,"
														+ "SALES_TEAM,OTH_PARTICIPANT,PLAN_DESCR,PLAN_STATUS,CHG_DATE,CHG_USER,CHG_TERM,CONFIRM,"
														+ "EMP_CODE__APRV,CONF_DATE,DATE_SUBMIT ) SELECT ? PLAN_ID,PLAN_DATE,? SPRS_CODE__PLAN,? SPRS_CODE__FOR,"
														+ "PLAN_ACTIVITY,SALES_TEAM,OTH_PARTICIPANT,PLAN_DESCR,PLAN_STATUS,CHG_DATE,CHG_USER,CHG_TERM,CONFIRM,"
														+ "EMP_CODE__APRV,CONF_DATE,DATE_SUBMIT FROM SPRS_PLAN_HDR WHERE PLAN_ID=?";

												System.out.println(" sqlFLM[" + hdrInsrt + "]");
												pStmt4 = conn.prepareStatement(hdrInsrt);
												pStmt4.setString(1, planIdSprsPlanHdr);
												pStmt4.setString(2, mgrFinal);
												pStmt4.setString(3, mgrFinal);
												pStmt4.setString(4, planIdPlanBifr);
												// cntmgr is 0 when planIdPlanBifr names no header;
												// the manager then still has no header for the place
												// copy below.
												int cntmgr = pStmt4.executeUpdate();
												System.out.println("[mgrr1place :" + cntmgr);
											}
											
											if (pStmt4 != null) {
												pStmt4.close();
												pStmt4 = null;
											}
										}
										// The lookup is repeated because the block above may have
										// just inserted a header for mgrFinal. When that clone's
										// PLAN_DATE equals planDate it is found here, and the else
										// branch attaches the places to it; an empty result falls
										// back to the generated key.
										if (mgrFinal.length() > 0) {

											schkOldHdr = "";
											sqlcHK = "SELECT PLAN_ID FROM SPRS_PLAN_HDR WHERE sprs_code__plan=? AND plan_date=?";
											System.out.println("sqlCHK [" + sqlcHK + "]");
											pStmt3 = conn.prepareStatement(sqlcHK);
											pStmt3.setString(1, mgrFinal);
											pStmt3.setTimestamp(2, java.sql.Timestamp.valueOf(planDate));
											rsplace3 = pStmt3.executeQuery();

											while (rsplace3.next()) {

												schkOldHdr = this.checkNull(rsplace3.getString("PLAN_ID"));
											}
											if (rsplace3 != null) {
												rsplace3.close();
												rsplace3 = null;
											}
											if (pStmt3 != null) {
												pStmt3.close();
												pStmt3 = null;
											}

											System.out.println("SchkOldHedr lengtjh  " + schkOldHdr);
											if (schkOldHdr.length() == 0) {
												// Copies the planner's place row for this line under
												// the manager's header id. The planner's header id
												// goes into TRAN_ID__REF and loginCode into
												// SALES_PERS__REQ.
												plceSql = "Insert into SPRS_PLAN_PLACE (PLAN_ID,LINE_NO,PLAN_TIME_START,PLAN_TIME_END,LOCALITY_CODE,"
														+ "WORK_STAN_CODE,PLAN_DESCR,VISITED_WITH_FSM,VISITED_WITH_RSM,VISITED_WITH_SM,"
														+ "VISITED_WITH_PSR,VISITED_WITH_OTHER,VISITED_WITH_OTHER_NAME,VISITED_WITH_DESIG,"
														+ "TRAN_ID__REF,SALES_PERS__REQ) "
														+ "SELECT ? PLAN_ID,LINE_NO,PLAN_TIME_START,PLAN_TIME_END,LOCALITY_CODE,WORK_STAN_CODE,PLAN_DESCR,"
														+ "VISITED_WITH_FSM,VISITED_WITH_RSM,VISITED_WITH_SM,VISITED_WITH_PSR,VISITED_WITH_OTHER,"
														+ "VISITED_WITH_OTHER_NAME,VISITED_WITH_DESIG,? TRAN_ID__REF,? "
														+ "SALES_PERS__REQ FROM SPRS_PLAN_PLACE WHERE PLAN_ID=? and line_no=?";

												System.out.println(" PLANID place  AT 456 INSERT[" + planId1 + "] dbDateStr[" + sysDate
														+ "]");
												System.out.println(" planInsert [" + plceSql + "]");
												pStmt4 = conn.prepareStatement(plceSql);

												pStmt4.setString(1, planIdSprsPlanHdr);
												pStmt4.setString(2, planIdPlanBifr);
												pStmt4.setString(3, loginCode);
												pStmt4.setString(4, planIdPlanBifr);
												pStmt4.setString(5, linNo);

												int cntmgr = pStmt4.executeUpdate();
												System.out.println("[mgrr1place :" + cntmgr);
												
												if (pStmt4 != null) {
													pStmt4.close();
													pStmt4 = null;
												}
											}
											else {

												// Same place copy, attached to the manager's
												// existing header schkOldHdr instead of the
												// generated key.
												plceSql = "Insert into SPRS_PLAN_PLACE (PLAN_ID,LINE_NO,PLAN_TIME_START,PLAN_TIME_END,LOCALITY_CODE,"
														+ "WORK_STAN_CODE,PLAN_DESCR,VISITED_WITH_FSM,VISITED_WITH_RSM,VISITED_WITH_SM,"
														+ "VISITED_WITH_PSR,VISITED_WITH_OTHER,VISITED_WITH_OTHER_NAME,VISITED_WITH_DESIG,"
														+ "TRAN_ID__REF,SALES_PERS__REQ) "
														+ "SELECT ? PLAN_ID,LINE_NO,PLAN_TIME_START,PLAN_TIME_END,LOCALITY_CODE,WORK_STAN_CODE,PLAN_DESCR,"
														+ "VISITED_WITH_FSM, VISITED_WITH_RSM,VISITED_WITH_SM,VISITED_WITH_PSR,VISITED_WITH_OTHER,"
														+ "VISITED_WITH_OTHER_NAME,VISITED_WITH_DESIG,? TRAN_ID__REF,? "
														+ "SALES_PERS__REQ FROM SPRS_PLAN_PLACE WHERE PLAN_ID=? and line_no=?";

												System.out.println(" PLANID place AT 469 INSERT[" + planId1 + "] dbDateStr[" + sysDate
														+ "]");
												System.out.println(" planInsert [" + plceSql + "]");
												pStmt4 = conn.prepareStatement(plceSql);

												pStmt4.setString(1, schkOldHdr);
												pStmt4.setString(2, planIdPlanBifr);
												pStmt4.setString(3, loginCode);
												pStmt4.setString(4, planIdPlanBifr);
												pStmt4.setString(5, linNo);

												int cntmgr = pStmt4.executeUpdate();
												System.out.println("[mgrr1place :" + cntmgr);
												
												if (pStmt4 != null) {
													pStmt4.close();
													pStmt4 = null;
												}
											}
										}

										// A plan key is drawn for every place row read, also when
										// mgrFinal is empty and no plan copy follows.
										String planIdSprsPlan = this.getUniqueKey(loginCode, conn);

										if ((mgrFinal.length() > 0)) {
											// Third lookup of the manager's header, which now also
											// sees any header inserted above on this connection.
											schkOldHdr = "";
											sqlcHK = "SELECT PLAN_ID FROM SPRS_PLAN_HDR WHERE sprs_code__plan=? AND plan_date=?";
											System.out.println("sqlCHK [" + sqlcHK + "]");
											pStmt3 = conn.prepareStatement(sqlcHK);
											pStmt3.setString(1, mgrFinal);
											pStmt3.setTimestamp(2, java.sql.Timestamp.valueOf(planDate));
											rsplace3 = pStmt3.executeQuery();

											while (rsplace3.next()) {
												schkOldHdr = this.checkNull(rsplace3.getString("PLAN_ID"));
											}
											if (rsplace3 != null) {
												rsplace3.close();
												rsplace3 = null;
											}
											if (pStmt3 != null) {
												pStmt3.close();
												pStmt3 = null;
											}
											if (schkOldHdr.length() == 0) {
												System.out.println("entered in fmgrcode in null");
												// Clones plan row planId1 under planIdSprsPlan, with
												// mgrFinal as planner and plan-for and
												// PLAN_ID__PLANBIFR pointing at the generated header
												// key. The clone keeps the CONFIRM and PLAN_STATUS
												// just set on planId1 and gets no SPRS_PLAN_FROZEN
												// row. getData for mgrFinal can therefore list it,
												// shown as Closed.
												String SQL1 = "Insert into SPRS_PLAN (PLAN_DATE,SPRS_CODE__PLAN,SPRS_CODE__FOR,STRG_CODE,PLAN_STATUS,"
														+ "PLAN_DESCR,PLAN_ACTIVITY,CHG_DATE,CHG_USER,CHG_TERM,PLAN_TIME_START,PLAN_TIME_END,PLAN_ID,"
														+ "WORK_STAN_CODE,CONFIRM,EMP_CODE__APRV,CONF_DATE,LOCALITY_CODE,LINE__PLANBIFR,PLAN_ID__PLANBIFR,"
														+ "TYPE__PLANBIFR,OTH_PARTICIPANT,SALES_TEAM,SPRS_CODE__WW,LAST_PROD_BRF,LAST_MEET_SUMM,"
														+ "LAST_MEET_DATE,TEMPLATE_FILE,DATE_SUBMIT) "
														+ "select PLAN_DATE,? SPRS_CODE__PLAN,? SPRS_CODE__FOR,STRG_CODE,PLAN_STATUS,PLAN_DESCR,"
														+ "PLAN_ACTIVITY,CHG_DATE,CHG_USER,CHG_TERM,PLAN_TIME_START,PLAN_TIME_END,? PLAN_ID,"
														+ "WORK_STAN_CODE,CONFIRM,EMP_CODE__APRV,CONF_DATE,LOCALITY_CODE,LINE__PLANBIFR,? PLAN_ID__PLANBIFR,"
														+ "TYPE__PLANBIFR,OTH_PARTICIPANT,SALES_TEAM,SPRS_CODE__WW,LAST_PROD_BRF,LAST_MEET_SUMM,"
														+ "LAST_MEET_DATE,TEMPLATE_FILE,DATE_SUBMIT "
														+ "from sprs_plan where plan_id=? ";

												System.out.println(" PLANID INSERT[" + planId1 + "] dbDateStr[" + sysDate + "]");
												System.out.println(" planInsertF1 [" + SQL1 + "]");
												pStmt4 = conn.prepareStatement(SQL1);

												pStmt4.setString(1, mgrFinal);
												pStmt4.setString(2, mgrFinal);
												pStmt4.setString(3, planIdSprsPlan);
												pStmt4.setString(4, planIdSprsPlanHdr);
												pStmt4.setString(5, planId1);
												int cntmgr = pStmt4.executeUpdate();
												System.out.println("[mgrr1 :" + cntmgr);
												if (pStmt4 != null) {
													pStmt4.close();
													pStmt4 = null;
												}
											}
											else {

												// Same clone, but PLAN_ID__PLANBIFR points at the
												// manager's existing header schkOldHdr.
												String SQL1 = "Insert into SPRS_PLAN (PLAN_DATE,SPRS_CODE__PLAN,SPRS_CODE__FOR,STRG_CODE,PLAN_STATUS,"
														+ "PLAN_DESCR,PLAN_ACTIVITY,CHG_DATE,CHG_USER,CHG_TERM,PLAN_TIME_START,PLAN_TIME_END,PLAN_ID,"
														+ "WORK_STAN_CODE,CONFIRM,EMP_CODE__APRV,CONF_DATE,LOCALITY_CODE,LINE__PLANBIFR,PLAN_ID__PLANBIFR,"
														+ "TYPE__PLANBIFR,OTH_PARTICIPANT,SALES_TEAM,SPRS_CODE__WW,LAST_PROD_BRF,LAST_MEET_SUMM,"
														+ "LAST_MEET_DATE,TEMPLATE_FILE,DATE_SUBMIT) "
														+ "select PLAN_DATE,? SPRS_CODE__PLAN,? SPRS_CODE__FOR,STRG_CODE,PLAN_STATUS,PLAN_DESCR,"
														+ "PLAN_ACTIVITY,CHG_DATE,CHG_USER,CHG_TERM,PLAN_TIME_START,PLAN_TIME_END,? PLAN_ID,"
														+ "WORK_STAN_CODE,CONFIRM,EMP_CODE__APRV,CONF_DATE,LOCALITY_CODE,LINE__PLANBIFR,? PLAN_ID__PLANBIFR,"
														+ "TYPE__PLANBIFR,OTH_PARTICIPANT,SALES_TEAM,SPRS_CODE__WW,LAST_PROD_BRF,LAST_MEET_SUMM,"
														+ "LAST_MEET_DATE,TEMPLATE_FILE,DATE_SUBMIT "
														+ "from sprs_plan where plan_id=? ";

												System.out.println(" PLANIDF2INSERT[" + planId1 + "] dbDateStr[" + sysDate + "]");
												System.out.println(" planInsert F2 [" + SQL1 + "]");
												pStmt4 = conn.prepareStatement(SQL1);

												pStmt4.setString(1, mgrFinal);
												pStmt4.setString(2, mgrFinal);
												pStmt4.setString(3, planIdSprsPlan);
												pStmt4.setString(4, schkOldHdr);
												pStmt4.setString(5, planId1);
												pStmt4.executeUpdate();
												if (pStmt4 != null) {
													pStmt4.close();
													pStmt4 = null;
												}

											}
										}
									}
									// The place query's result set and statement are closed only
									// after every place row has been handled.
									if (rsplace2 != null) {
										rsplace2.close();
										rsplace2 = null;
									}
									if (pStmt2 != null) {
										pStmt2.close();
										pStmt2 = null;
									}
								}

							}
						} catch (Exception pop) {
							pop.getMessage();
						}

					}//if for 2

				}// inner for loop

			}// outer for loop

		}catch (Exception e) {
			System.out.println("Error ");
			e.printStackTrace();
			// what a connection opened here already wrote is undone before it is closed below
			try {
				if (conn != null && isLocalConn) {
					conn.rollback();
				}
			} catch (Exception re) {
				re.printStackTrace();
			}
			throw new ITMException(e);

		} finally {
			try {
		
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
				// Commit happens only for a connection opened here, after a failure too, when the
				// catch block has already rolled back what was executed.
				if (conn != null && isLocalConn) {
					conn.commit();
					conn.close();
					conn = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failure while closing or committing is rethrown, and it replaces any
				// ITMException already thrown from the catch block.
				throw new ITMException(e);

			}
		}
		return returnString;
	}

	/**
	 * Unlike process(String...), a parse or listing failure is logged and thrown as an
	 * ITMException, not returned as a string.
	 */
	@Override
	public String getData(String xmlString, String xmlString2, String windowName, String xtraParams)
			throws RemoteException, ITMException {
		String rtrStr = "";
		Document headerDom = null;
		Document detailDom = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		try {
			if (xmlString != null && xmlString.trim().length() != 0) {
				headerDom = genericUtility.parseString(xmlString);

			}

			if (xmlString2 != null && xmlString2.trim().length() != 0) {
				detailDom = genericUtility.parseString(xmlString2);

			}

			rtrStr = getData(headerDom, detailDom, windowName, xtraParams);

		} catch (Exception e) {
			System.out.println(
					"Exception :PlanProcess :getData(String xmlString, String xmlString2, String windowName, String xtraParams):"
							+ e.getMessage() + ":");

			rtrStr = genericUtility.createErrorString(e);

			throw new ITMException(e);
		}

		return rtrStr;
	}

	/**
	 * Lists the plans for sales_pers between from_date and to_date that are not already frozen,
	 * returned as Detail2 XML rows. Any exception is printed and rethrown as an ITMException.
	 */
	@Override
	public String getData(Document headerDom, Document detailDom, String windowName, String xtraParams)
			throws RemoteException, ITMException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		String empCode = "";
		ConnDriver ConnDriver1 = new ConnDriver();
		E12GenericUtility genericUtility = new E12GenericUtility();
		String database = CommonConstants.DB_NAME;
		StringBuffer valueXmlString = null;
		try {

			// Always opens its own connection. It only reads, and the finally block closes the
			// connection without a commit.
			conn = getConnection();

			// sales_pers, from_date and to_date are read from detailDom with getColumnValue.
			empCode = genericUtility.getColumnValue("sales_pers", detailDom);

			String dateFromStr = genericUtility.getColumnValue("from_date", detailDom);

			String dateToStr = genericUtility.getColumnValue("to_date", detailDom);

			System.out.println("empCode [" + empCode + "]");
			System.out.println("dateFromStr [" + dateFromStr + "]");
			System.out.println(" dateToStr[" + dateToStr + "]");

			// Dates are converted from the application to the DB date-time format only when both
			// are present. If either is null, it reaches Timestamp.valueOf below as null, which
			// throws IllegalArgumentException and ends in an ITMException.
			if (dateFromStr != null && dateToStr != null) {

				dateFromStr = new E12GenericUtility().getValidDateString(dateFromStr,
						new E12GenericUtility().getApplDateFormat(), new E12GenericUtility().getDBDateTimeFormat());
				dateToStr = new E12GenericUtility().getValidDateString(dateToStr,
						new E12GenericUtility().getApplDateFormat(), new E12GenericUtility().getDBDateTimeFormat());

			}
			System.out.println("dateFromStr [" + dateFromStr + "]");
			System.out.println("dateToStr [" + dateToStr + "]");

			// The envelope opened here is closed after the loop. Each plan becomes one Detail2
			// element inside Header0, so an empty result still yields a complete document with no
			// rows.
			valueXmlString = new StringBuffer(
					"<?xml version=\"1.0\"?>\r\n" + "<DocumentRoot>\r\n" + "<description>Datawindow Root</description>\r\n"
							+ "<group0>\r\n" + "<description>Group0 description</description>\r\n" + "<Header0>\r\n"
							+ "<description>Header0 members</description>\r\n");

			// Lists plans made for the employee with PLAN_DATE inside the range, both ends
			// inclusive, oldest first. Any plan id already in SPRS_PLAN_FROZEN is left out, so
			// plans frozen by process drop out of the next listing.
			String getDataSql = "SELECT PLAN_ID,PLAN_DATE,PLAN_TIME_START,PLAN_TIME_END,"
					+ "SPRS_CODE__PLAN,SPRS_CODE__FOR,PLAN_STATUS,LOCALITY_CODE,WORK_STAN_CODE,PLAN_DESCR,"
					+ "PLAN_ACTIVITY,DATE_SUBMIT,PLAN_ID__PLANBIFR, LINE__PLANBIFR , TYPE__PLANBIFR , CHG_DATE,ROUTE_ID "
					+ "FROM SPRS_PLAN WHERE SPRS_CODE__FOR = ? AND PLAN_DATE >= ? AND PLAN_DATE <= ? "
					+ "AND PLAN_ID NOT IN (SELECT PLAN_ID FROM SPRS_PLAN_FROZEN) ORDER BY PLAN_DATE ASC ";
			System.out.println("getDataSql [" + getDataSql + "]");

			pstmt = conn.prepareStatement(getDataSql);
			pstmt.setString(1, empCode);
			pstmt.setTimestamp(2, java.sql.Timestamp.valueOf(dateFromStr));
			pstmt.setTimestamp(3, java.sql.Timestamp.valueOf(dateToStr));
			rSet = pstmt.executeQuery();
			// domID starts at 2 and rises by one per row: the first plan gets domID='2' and the
			// third '4'.
			for (int i = 2; rSet.next(); i++) {

				String planId = this.checkNull(rSet.getString("PLAN_ID"));
				// Dates come back as the driver's text and are rewritten from the DB to the
				// application format below; they stay empty when the column is null.
				String planDate = this.checkNull(rSet.getString("PLAN_DATE"));
				String planTimeStart = this.checkNull(rSet.getString("PLAN_TIME_START"));
				String planTimeEnd = this.checkNull(rSet.getString("PLAN_TIME_END"));
				String planBy = this.checkNull(rSet.getString("SPRS_CODE__PLAN"));
				String planFor = this.checkNull(rSet.getString("SPRS_CODE__FOR"));
				String planStatus = this.checkNull(rSet.getString("PLAN_STATUS"));
				String localityCode = this.checkNull(rSet.getString("LOCALITY_CODE"));
				String workStanCode = this.checkNull(rSet.getString("WORK_STAN_CODE"));
				String planDescr = this.checkNull(rSet.getString("PLAN_DESCR"));
				String planActivity = this.checkNull(rSet.getString("PLAN_ACTIVITY"));
				String planIdPlanBifr = this.checkNull(rSet.getString("PLAN_ID__PLANBIFR"));
				String linePlanbifr = this.checkNull(rSet.getString("LINE__PLANBIFR"));
				String typePlanbifr = this.checkNull(rSet.getString("TYPE__PLANBIFR"));
				String dateSubmit = this.checkNull(rSet.getString("DATE_SUBMIT"));

				String changeDate = this.checkNull(rSet.getString("CHG_DATE"));

				valueXmlString.append("<Detail2 domID='" + i + "' >\r\n");
				valueXmlString.append("<attribute updateFlag='N' selected='N' />\r\n");
				// Every row is offered pre-marked Y in plan_select, while its attribute says
				// selected='N'.
				valueXmlString.append("<plan_select><![CDATA[").append("Y").append("]]></plan_select>\r\n");
				valueXmlString.append("<plan_id><![CDATA[").append(planId).append("]]></plan_id>\r\n");

				if (planDate != null && planDate.length() > 0) {
					planDate = new E12GenericUtility().getValidDateString(planDate,
							new E12GenericUtility().getDBDateTimeFormat(), new E12GenericUtility().getApplDateFormat());
				}

				if (dateSubmit != null && dateSubmit.length() > 0) {
					dateSubmit = new E12GenericUtility().getValidDateString(dateSubmit,
							new E12GenericUtility().getDBDateTimeFormat(), new E12GenericUtility().getApplDateFormat());
				}

				if (changeDate != null && changeDate.length() > 0) {
					changeDate = new E12GenericUtility().getValidDateString(changeDate,
							new E12GenericUtility().getDBDateTimeFormat(), new E12GenericUtility().getApplDateFormat());
				}

				// Three description lookups per row on the same connection; getDescr returns an
				// empty string when no row matches or the query fails.
				String localityDescr = getDescr(localityCode, conn, "LOCALITY", "LOCALITY_CODE");

				String workStationDescr = getDescr(workStanCode, conn, "STATION", "STAN_CODE");

				String activityDescr = getDescr(planActivity, conn, "FIELDACTIVITY", "ACTIVITY_CODE");

				// B in any letter case shows as Closed; every other status, empty included, shows
				// as Pending.
				planStatus = planStatus.equalsIgnoreCase("B") ? "Closed" : "Pending";

				valueXmlString.append("<locality_descr><![CDATA[").append(localityDescr).append("]]></locality_descr>\r\n");
				valueXmlString.append("<station_descr><![CDATA[").append(workStationDescr).append("]]></station_descr>\r\n");
				valueXmlString.append("<activity_descr><![CDATA[").append(activityDescr).append("]]></activity_descr>\r\n");
				valueXmlString.append("<chg_date><![CDATA[").append(changeDate).append("]]></chg_date>\r\n");
				valueXmlString.append("<plan_date><![CDATA[").append(planDate).append("]]></plan_date>\r\n");
				valueXmlString.append("<plan_time_start><![CDATA[").append(planTimeStart)
						.append("]]></plan_time_start>\r\n");
				valueXmlString.append("<plan_time_end><![CDATA[").append(planTimeEnd).append("]]></plan_time_end>\r\n");
				valueXmlString.append("<sprs_code__plan><![CDATA[").append(planBy).append("]]></sprs_code__plan>\r\n");
				valueXmlString.append("<sprs_code__for><![CDATA[").append(planFor).append("]]></sprs_code__for>\r\n");
				valueXmlString.append("<plan_status><![CDATA[").append(planStatus).append("]]></plan_status>\r\n");
				valueXmlString.append("<locality_code><![CDATA[").append(localityCode)
						.append("]]></locality_code>\r\n");
				valueXmlString.append("<work_stan_code><![CDATA[").append(workStanCode)
						.append("]]></work_stan_code>\r\n");
				valueXmlString.append("<plan_descr><![CDATA[").append(planDescr).append("]]></plan_descr>\r\n");
				valueXmlString.append("<plan_activity><![CDATA[").append(planActivity)
						.append("]]></plan_activity>\r\n");
				valueXmlString.append("<plan_id__planbifr><![CDATA[").append(planIdPlanBifr)
						.append("]]></plan_id__planbifr>\r\n");
				valueXmlString.append("<line__planbifr><![CDATA[").append(linePlanbifr)
						.append("]]></line__planbifr>\r\n");
				valueXmlString.append("<type__planbifr><![CDATA[").append(typePlanbifr)
						.append("]]></type__planbifr>\r\n");
				valueXmlString.append("<date_submit><![CDATA[").append(dateSubmit).append("]]></date_submit>\r\n");
				// route_id is read straight from the current row while appending.
				valueXmlString.append("<route_id><![CDATA[").append(this.checkNull(rSet.getString("ROUTE_ID"))).append("]]></route_id>\r\n");
				valueXmlString.append("</Detail2>\r\n");

				System.out.println("valueXmlString " + valueXmlString.toString());
			}

			valueXmlString.append("</Header0>\r\n");
			valueXmlString.append("</group0>\r\n");
			valueXmlString.append("</DocumentRoot>\r\n");

		} catch (Exception e) {

			// Any failure, including an unparsable date, becomes an ITMException, so no partial
			// XML is returned.
			e.printStackTrace();
			throw new ITMException(e);

		} finally {

			try {

				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					conn.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				throw new ITMException(e);
			}
		}

		
		// The shared static flag is set on every call that lists the plans.
		BaseLinePlanProcessItem.isHoldayExist = true;
		System.out.println("BaseLinePlanProcessEJB:getdata(): Setting isHoldayExist flag to ["
				+ BaseLinePlanProcessItem.isHoldayExist + "]");
		return valueXmlString.toString();
	}

	private ArrayList getTokenList(String tokenString, String delimiter) throws Exception {
		ArrayList returnList = null;
		int endIndex = 0;
		if (tokenString != null && tokenString.length() > 0 && tokenString != "") {
			returnList = new ArrayList();
			if (delimiter.length() == 1) {
				while (tokenString.indexOf(delimiter) != -1) {
					endIndex = tokenString.indexOf(delimiter);
					returnList.add(tokenString.substring(0, endIndex));
					tokenString = tokenString.substring(endIndex + 1, tokenString.length());
				}
				returnList.add(tokenString.substring(0, tokenString.length()));
				return returnList;
			} else if (delimiter.length() == 2) {
				if (delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()")) {
					while (tokenString.indexOf(delimiter.substring(0, 1)) != -1) {
						endIndex = tokenString.indexOf(delimiter.substring(1));
						returnList.add(tokenString.substring(1, endIndex));
						tokenString = tokenString.substring(endIndex + 1, tokenString.length());
					}
					return returnList;
				}
			}
		}
		return returnList;
	}

	/**
	 * Searches only the direct children of node, matching the name without regard to case, and
	 * returns the value of that child's first child. For example,
	 * <plan_id><![CDATA[P1]]></plan_id> yields P1. A matching but empty element is passed over,
	 * and null comes back when nothing matches.
	 */
	private String getValueOfField(Node node, String currFieldName) throws Exception {
		String currFieldValue = null;
		Node currChild;
		NodeList childNodeList = node.getChildNodes();
		int noOfChilds = childNodeList.getLength();
		for (int ctr = 0; ctr < noOfChilds; ctr++) {
			currChild = childNodeList.item(ctr);
			if (currChild.getNodeName().equalsIgnoreCase(currFieldName) && currChild.getFirstChild() != null) {
				currFieldValue = currChild.getFirstChild().getNodeValue();
				break;
			}
		}
		return currFieldValue;
	} // getValueOfField()

	/**
	 * Maps null to an empty string so callers can append and compare without null checks.
	 */
	private String checkNull(String input) {
		if (input == null) {
			input = "";
		}
		return input;
	}

	/**
	 * Table and column names are joined into the SQL text; only the code is bound. When several
	 * rows match, the DESCR of the last one read is returned. Errors are printed, and the value
	 * found so far, initially empty, is returned.
	 */
	private String getDescr(String code, Connection conn, String tableName, String fieldName) {
		String descr = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT DESCR FROM " + tableName + " WHERE " + fieldName + " = ? ";
			System.out.println("BEFORE STATEMENT________casey");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, code);

			rs = pstmt.executeQuery();
			while (rs.next()) {
				descr = rs.getString("DESCR");

			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		return descr;
	}

	/**
	 * Passes a null connection, so the four-argument overload opens and closes its own. An
	 * exception caught here is printed, and an empty string is returned instead.
	 */
	public String getDetailData(String empCode, String dateFromStr, String dateToStr)
			throws RemoteException, ITMException {
		Connection conn = null;

		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		ConnDriver ConnDriver1 = new ConnDriver();
		E12GenericUtility genericUtility = new E12GenericUtility();
		String database = CommonConstants.DB_NAME;
		StringBuffer valueXmlString = null;
		String retString = "";
		try {

			retString = getDetailData(empCode, dateFromStr, dateToStr, conn);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return retString;
	}

	/**
	 * Same listing as getData. A caller-supplied connection is left open.
	 */
	public String getDetailData(String empCode, String dateFromStr, String dateToStr, java.sql.Connection conn)
			throws RemoteException, ITMException {
		System.out.println("inside getDetailData");
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		String database = CommonConstants.DB_NAME;
		StringBuffer valueXmlString = null;
		boolean isLocalConn = false;

		try {
			if (conn == null) {
				ConnDriver ConnDriver1 = new ConnDriver();
				conn = getConnection();
				isLocalConn = true;
			}

			valueXmlString = new StringBuffer(
					"<?xml version=\"1.0\"?>\r\n" + "<DocumentRoot>\r\n" + "<description>Datawindow Root</description>\r\n"
							+ "<group0>\r\n" + "<description>Group0 description</description>\r\n" + "<Header0>\r\n"
							+ "<description>Header0 members</description>\r\n");
			String getDataSql = "SELECT PLAN_ID,PLAN_DATE,PLAN_TIME_START,PLAN_TIME_END,"
					+ "SPRS_CODE__PLAN,SPRS_CODE__FOR,PLAN_STATUS,LOCALITY_CODE,WORK_STAN_CODE,PLAN_DESCR,"
					+ "PLAN_ACTIVITY,DATE_SUBMIT,PLAN_ID__PLANBIFR, LINE__PLANBIFR , TYPE__PLANBIFR , CHG_DATE,ROUTE_ID "
					+ "FROM SPRS_PLAN WHERE SPRS_CODE__FOR = ? AND PLAN_DATE >= ? AND PLAN_DATE <= ? "
					+ "AND PLAN_ID NOT IN (SELECT PLAN_ID FROM SPRS_PLAN_FROZEN) ORDER BY PLAN_DATE ASC ";
			System.out.println("getDataSql [" + getDataSql + "]");

			pstmt = conn.prepareStatement(getDataSql);
			pstmt.setString(1, empCode);
			pstmt.setTimestamp(2, java.sql.Timestamp.valueOf(dateFromStr));
			pstmt.setTimestamp(3, java.sql.Timestamp.valueOf(dateToStr));
			rSet = pstmt.executeQuery();
			for (int i = 2; rSet.next(); i++) {
				String planId = this.checkNull(rSet.getString("PLAN_ID"));
				String planDate = this.checkNull(rSet.getString("PLAN_DATE"));
				String planTimeStart = this.checkNull(rSet.getString("PLAN_TIME_START"));
				String planTimeEnd = this.checkNull(rSet.getString("PLAN_TIME_END"));
				String planBy = this.checkNull(rSet.getString("SPRS_CODE__PLAN"));
				String planFor = this.checkNull(rSet.getString("SPRS_CODE__FOR"));
				String planStatus = this.checkNull(rSet.getString("PLAN_STATUS"));
				String localityCode = this.checkNull(rSet.getString("LOCALITY_CODE"));
				String workStanCode = this.checkNull(rSet.getString("WORK_STAN_CODE"));
				String planDescr = this.checkNull(rSet.getString("PLAN_DESCR"));
				String planActivity = this.checkNull(rSet.getString("PLAN_ACTIVITY"));
				String planIdPlanBifr = this.checkNull(rSet.getString("PLAN_ID__PLANBIFR"));
				String linePlanbifr = this.checkNull(rSet.getString("LINE__PLANBIFR"));
				String typePlanbifr = this.checkNull(rSet.getString("TYPE__PLANBIFR"));
				String dateSubmit = this.checkNull(rSet.getString("DATE_SUBMIT"));
				String changeDate = this.checkNull(rSet.getString("CHG_DATE"));
				String routeId = this.checkNull(rSet.getString("ROUTE_ID"));
				// plan_descr is cut to its first 40 characters; for example, a 55-character
				// description keeps characters 0 to 39. getData sends it whole.
				if ((planDescr != null) && (planDescr.length() > 40)) {
					planDescr = planDescr.substring(0, 40);
				}
				valueXmlString.append("<Detail2 domID='" + i + "' >\r\n");
				valueXmlString.append("<attribute updateFlag='N' selected='N' />\r\n");
				valueXmlString.append("<plan_select><![CDATA[").append("Y").append("]]></plan_select>\r\n");
				valueXmlString.append("<plan_id><![CDATA[").append(planId).append("]]></plan_id>\r\n");
				if (planDate != null && planDate.length() > 0) {
					planDate = new E12GenericUtility().getValidDateString(planDate,
							new E12GenericUtility().getDBDateTimeFormat(), new E12GenericUtility().getApplDateFormat());
				}

				if (dateSubmit != null && dateSubmit.length() > 0) {
					dateSubmit = new E12GenericUtility().getValidDateString(dateSubmit,
							new E12GenericUtility().getDBDateTimeFormat(), new E12GenericUtility().getApplDateFormat());
				}

				if (changeDate != null && changeDate.length() > 0) {
					changeDate = new E12GenericUtility().getValidDateString(changeDate,
							new E12GenericUtility().getDBDateTimeFormat(), new E12GenericUtility().getApplDateFormat());
				}

				String localityDescr = getDescr(localityCode, conn, "LOCALITY", "LOCALITY_CODE");

				String workStationDescr = getDescr(workStanCode, conn, "STATION", "STAN_CODE");

				String activityDescr = getDescr(planActivity, conn, "FIELDACTIVITY", "ACTIVITY_CODE");

				planStatus = planStatus.equalsIgnoreCase("B") ? "Closed" : "Pending";

				valueXmlString.append("<locality_descr><![CDATA[").append(localityDescr)
						.append("]]></locality_descr>\r\n");
				valueXmlString.append("<station_descr><![CDATA[").append(workStationDescr)
						.append("]]></station_descr>\r\n");
				valueXmlString.append("<activity_descr><![CDATA[").append(activityDescr)
						.append("]]></activity_descr>\r\n");
				valueXmlString.append("<chg_date><![CDATA[").append(changeDate).append("]]></chg_date>\r\n");
				valueXmlString.append("<plan_date><![CDATA[").append(planDate).append("]]></plan_date>\r\n");
				valueXmlString.append("<plan_time_start><![CDATA[").append(planTimeStart)
						.append("]]></plan_time_start>\r\n");
				valueXmlString.append("<plan_time_end><![CDATA[").append(planTimeEnd).append("]]></plan_time_end>\r\n");
				valueXmlString.append("<sprs_code__plan><![CDATA[").append(planBy).append("]]></sprs_code__plan>\r\n");
				valueXmlString.append("<sprs_code__for><![CDATA[").append(planFor).append("]]></sprs_code__for>\r\n");
				valueXmlString.append("<plan_status><![CDATA[").append(planStatus).append("]]></plan_status>\r\n");
				valueXmlString.append("<locality_code><![CDATA[").append(localityCode)
						.append("]]></locality_code>\r\n");
				valueXmlString.append("<work_stan_code><![CDATA[").append(workStanCode)
						.append("]]></work_stan_code>\r\n");
				valueXmlString.append("<plan_descr><![CDATA[").append(planDescr).append("]]></plan_descr>\r\n");
				valueXmlString.append("<plan_activity><![CDATA[").append(planActivity)
						.append("]]></plan_activity>\r\n");
				valueXmlString.append("<plan_id__planbifr><![CDATA[").append(planIdPlanBifr)
						.append("]]></plan_id__planbifr>\r\n");
				valueXmlString.append("<line__planbifr><![CDATA[").append(linePlanbifr)
						.append("]]></line__planbifr>\r\n");
				valueXmlString.append("<type__planbifr><![CDATA[").append(typePlanbifr)
						.append("]]></type__planbifr>\r\n");
				valueXmlString.append("<date_submit><![CDATA[").append(dateSubmit).append("]]></date_submit>\r\n");
				valueXmlString.append("<route_id><![CDATA[").append(routeId).append("]]></route_id>\r\n");
				valueXmlString.append("</Detail2>\r\n");

				System.out.println("valueXmlString " + valueXmlString.toString());
			}
			valueXmlString.append("</Header0>\r\n");
			valueXmlString.append("</group0>\r\n");
			valueXmlString.append("</DocumentRoot>\r\n");
		} catch (Exception e) {

			e.printStackTrace();
			throw new ITMException(e);

		} finally {

			try {

				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				// A connection opened here is closed without a commit, since nothing is written.
				if (conn != null && isLocalConn) {
					conn.close();
					conn = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				throw new ITMException(e);
			}
		}

		
		// Sets the same static flag as getData, after every successful listing.
		BaseLinePlanProcessItem.isHoldayExist = true;
		System.out.println("BaseLinePlanProcessEJB:getdata(): Setting isHoldayExist flag to ["
				+ BaseLinePlanProcessItem.isHoldayExist + "]");
		return valueXmlString.toString();

	}

	/**
	 * Reads the key setup of window w_sprs_plan from TRANSETUP, first row only, and asks
	 * TransIDGenerator for the next id on con. With no setup row, the three settings go to the
	 * generator as null.
	 */
	private String getUniqueKey(String strLoginCode, Connection con) throws ITMException {
		String uniqueKey = null;
		PreparedStatement stmt = null;
		ResultSet rSet = null;
		String keyString = null;
		String tranSer = null;
		String keyCol = null;
		String objName = "sprs_plan";
		boolean isLocalConn = false;

		try {
			// A null con is replaced by an own connection that is committed and closed in finally.
			// process passes its freeze connection, so nothing is committed here during a freeze.
			if (con == null) {
				ConnDriver ConnDriver1 = new ConnDriver();
				con = getConnection();
				isLocalConn = true;

			}

			String keyStringQuery = "";

			System.out.println("Generating Primary Key ...........");
			keyStringQuery = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = 'w_"
					+ objName + "' ";

			System.out.println("keyStringQuery [" + keyStringQuery + "]");

			stmt = con.prepareStatement(keyStringQuery);
			rSet = stmt.executeQuery();

			if (rSet.next()) {
				keyString = rSet.getString("KEY_STRING");
				keyCol = rSet.getString("TRAN_ID_COL");
				tranSer = rSet.getString("REF_SER");

			}
			if (rSet != null) {
				rSet.close();
				rSet = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}

			TransIDGenerator tg = new TransIDGenerator("<Root></Root>", strLoginCode, database);
			uniqueKey = tg.generateTranSeqID(tranSer, keyCol, keyString, con);

		} catch (ITMException itme) {
			System.out.println("Exception :XML2DBEJB :getUniqueKey :==>\n" + itme);
			throw itme;
		} catch (Exception e) {
			System.out.println("Exception :XML2DBEJB :getUniqueKey :==>\n" + e);
			uniqueKey = null;
			throw new ITMException(e);
		} finally {
			try {
				if (rSet != null) {
					rSet.close();
					rSet = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (con != null && isLocalConn) {
					con.commit();
					con.close();
					con = null;
				}
			} catch (Exception e) {
				System.out.println("Exception :XML2DBEJB :getUniqueKey :finally==>");
				throw new ITMException(e);
			}
		}
		System.out.println("Generated Primary Key :" + uniqueKey);
		return uniqueKey;
	}

	/**
	 * Returns empCode itself when the employee's profile has the MRO right at menu row, column and
	 * subcolumn 1, with levels 4 and 5 at 1, for the menu named in the query; otherwise it returns
	 * an empty string. process only checks whether the result is empty.
	 */
	public String getHOEmployee(String empCode, Connection con) throws ITMException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String selectSql = "", empCodeHO = "";

		boolean isLocalConn = false;

		try {

			if (con == null) {
				ConnDriver ConnDriver1 = new ConnDriver();
				con = getConnection();
				isLocalConn = true;

			}

			selectSql = "SELECT EMP_CODE FROM USERS A, USER_RIGHTS B WHERE A.EMP_CODE = ? AND A.PROFILE_ID = B.PROFILE_ID AND B.APPLICATION = 'MRO' "
					+ "AND B.MENU_ROW = 1 AND B.MENU_COL = 1 AND B.MENU_SUBCOL = 1 AND B.LEVEL_4 = 1 AND B.LEVEL_5 = 1 AND B.MENU_NAME = 'MR Online Application' ";
			pstmt = con.prepareStatement(selectSql);
			pstmt.setString(1, empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				empCodeHO = this.checkNull(rs.getString("EMP_CODE"));
			}

			rs.close();

		} catch (Exception e) {
			throw new ITMException(e);
		} finally {

			// Cleanup errors are ignored, so a failing close or commit never hides the result.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (con != null && isLocalConn) {
					con.commit();
					con.close();
					con = null;
				}

			} catch (Exception ignoreExp) {
			}

		}
		return empCodeHO;

	}

	/**
	 * Returns empCode when the employee's grade has GRADE_TYPE M, otherwise an empty string. A
	 * null con is opened, committed and closed here, and a failing query becomes an ITMException.
	 */
	public String getMGREmployee(String empCode, Connection con) throws ITMException {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String selectSql = "", empCodeMGR = "";

		boolean isLocalConn = false;

		try {

			if (con == null) {
				ConnDriver ConnDriver1 = new ConnDriver();
				con = getConnection();
				isLocalConn = true;

			}

			selectSql = "SELECT A.EMP_CODE AS EMP_CODE FROM EMPLOYEE A, GRADE B WHERE A.EMP_CODE = ? AND A.GRADE = B.GRADE_CODE AND B.GRADE_TYPE = 'M' ";
			pstmt = con.prepareStatement(selectSql);
			pstmt.setString(1, empCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				empCodeMGR = this.checkNull(rs.getString("EMP_CODE"));
			}

			rs.close();

		} catch (Exception e) {
			throw new ITMException(e);
		} finally {

			// Cleanup errors are ignored, as in getHOEmployee.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (con != null && isLocalConn) {
					con.commit();
					con.close();
					con = null;
				}

			} catch (Exception ignoreExp) {
			}

		}
		return empCodeMGR;

	}
}

/*
 * Validates and defaults the fields of a sales person's plan form (SPRS_PLAN rows), working on XML
 * documents that the inherited parseString builds from strings. The string overloads of wfValData
 * and itemChanged parse up to three XML strings and pass them to the Document overloads, which
 * choose their rules by the form number in objContext. Form 1 validation checks that sales person
 * and dates are filled, that no frozen plan falls in the range and that plan rows exist. Form 2
 * validation checks that planned distinct days plus holidays, less holidays that already have
 * plans, equal the days of the period. Item changes on form 1 return an XML fragment with the
 * default sales person, name, period and date range. The plan_date check keeps its holiday list
 * and counts in instance fields, and checkHolidayDates empties the list it is given, so the list
 * size is read before that call.
 */
package ibase.planner.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseLinePlanProcessItem extends ValidatorEJB {
	protected static String database = CommonConstants.DB_NAME;
	/**
	 * Set by BaseLinePlanProcess when it lists plans; the plan_date validation counts the holidays
	 * of its sales person and period on every check.
	 */
	public static boolean isHoldayExist = true;
	/**
	 * Holds the holiday dates, in the application date format, found by the latest plan_date
	 * check; checkHolidayDates removes every entry it processes.
	 */
	ArrayList holidayList = new ArrayList();
	/**
	 * Number of holiday dates on which the sales person already has a plan row, set and read by
	 * the same plan_date check.
	 */
	private int noOfSameDays = 0;
	/**
	 * Number of holiday dates found for the checked period, taken from holidayList before
	 * checkHolidayDates drains it.
	 */
	private int noOfHoliDays = 0;
		
	/**
	 * The no-argument form returns an empty string, the same value the other overloads return when
	 * no rule fails.
	 */
	public String wfValData() throws RemoteException,ITMException	{
		return("");
	}
	
	/**
	 * Each non-blank XML string becomes a Document and a null or blank one stays null; if parsing
	 * throws, the exception is printed and an empty string is returned.
	 */
	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException{
		Document dom=null,dom1=null,dom2=null;
		String errString= "";


		System.out.println("xmlString [" + xmlString + "]");
		System.out.println("xmlString1[" + xmlString1 + "]");
		System.out.println("xmlString2[" + xmlString2 + "]");
		try{

			if(xmlString != null && xmlString.trim().length() != 0) {
				dom = parseString(xmlString);
			}
			else{
				System.out.println("xmlstring is null");
			}

			if(xmlString1 != null && xmlString1.trim().length() != 0) {
				dom1 = parseString(xmlString1);
			}
			else{
				System.out.println("xmlstring1 is null");
			}

			if(xmlString2 != null && xmlString2.trim().length() != 0) {
				dom2 = parseString(xmlString2);
			}
			else{
				System.out.println("xmlstring2 is null");
			}

			errString = wfValData(dom,dom1,dom2,objContext,editFlag, xtraParams);
		}catch(Exception e){	
			System.out.println("Exception : [PlanProcessValidationChange][wfValData(String xmlString)] : ==>\n"+e.getMessage());
		}
		return errString;	
	}

	/**
	 * Walks the element children of the DetailN element in dom2, where N comes from objContext,
	 * and applies that form's rules; an empty return means no rule failed. Two connections are
	 * used: conn from getConnection for the data queries and a DriverValidator connection for the
	 * form 1 error lookups, and both are closed in the finally block. Any exception is printed and
	 * the errors gathered so far are returned.
	 */
	public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException,ITMException	{
		NodeList parentList = null,childList=null;
		Node parentNode = null, childNode = null;

		E12GenericUtility genericUtility = new E12GenericUtility();

		String userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");

		String errString ="";
		String columnValue="";
		Connection connectionObject = null;
		java.sql.Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		PreparedStatement pstmtIn 	=null;
		ResultSet rSetIn 		=null;
		ResultSet rs = null;
		PreparedStatement pstmtGet = null;
		ResultSet rSetGet = null;
		conn = getConnection();
		int intDtRet=0;
		int ctr=0,noOfChilds=0;
		int currentFormNo = 0;
		try	{
			ConnDriver connDriver = null;
			ITMDBAccessEJB itmDBAccess = null;
			String childNodeName=null;
			connDriver = new ConnDriver();
			connectionObject = connDriver.getConnectDB("DriverValidator");
			AppConnectParm appConnect = new AppConnectParm();
			Properties p = appConnect.getProperty();
			new InitialContext(p);
			
			itmDBAccess = new ITMDBAccessEJB();

			// A null or blank objContext leaves the form number at 0, which matches no case of the
			// switch, so no rule runs.
			if (objContext != null && objContext.trim().length() > 0){
				currentFormNo = Integer.parseInt(objContext);
			}

			// Only the first DetailN element is read; its element children are the form's fields
			// in document order, so the checks below run in that order.
			parentList = dom2.getElementsByTagName("Detail" + currentFormNo);
			int parentNodeListLength = parentList.getLength();
			parentNode = parentList.item(0);
			childList = parentNode.getChildNodes();
			noOfChilds = childList.getLength();
			for(ctr=0;ctr<noOfChilds;ctr++){
				childNode = childList.item(ctr);
				// Text and whitespace nodes between the field elements are skipped.
				if(childNode.getNodeType() != Node.ELEMENT_NODE)continue;
				childNodeName = childNode.getNodeName();
				System.out.println("childNodeName1111 [" + childNodeName + "]");
				// A break inside a case leaves only the switch, so the loop goes on with the next
				// field and later checks can still set errors.
				switch (currentFormNo){

				case 1:

					if(childNodeName.equalsIgnoreCase("sales_pers")) {
						if(childNode.getFirstChild() == null){
							// Case 1 passes the current errString and the DriverValidator
							// connection into each lookup and keeps the returned string, while
							// case 2 uses the three-argument form and replaces errString.
							errString = itmDBAccess.getErrorString("sales_pers","NULLSLPRCD",userId,errString,connectionObject);
							break;
						}
					}
					else if(childNodeName.equalsIgnoreCase("from_date")) {
						if(childNode.getFirstChild() == null){
							errString = itmDBAccess.getErrorString("date_from","NULLFRDATE",userId,errString,connectionObject);
							break;
						}    
					}

					// Reaching the to_date field triggers the period checks, which read from_date
					// and sales_pers from the current form document dom rather than from dom2.
					if(childNodeName.equalsIgnoreCase("to_date")) {
						String fromDate = "";
						String toDate = "";
						String salesPerson="";
						fromDate = genericUtility.getColumnValue("from_date", dom);
						toDate = genericUtility.getColumnValue("to_date", dom);
						salesPerson = genericUtility.getColumnValue("sales_pers", dom);
						if(childNode.getFirstChild() == null){

							errString = itmDBAccess.getErrorString("date_to","NULLTODATE",userId,errString,connectionObject);
							break;
						}   
						
						// Both dates go from the application format to the DB date-time text that
						// Timestamp.valueOf accepts.
						fromDate= genericUtility.getValidDateString(fromDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateTimeFormat());
						toDate= genericUtility.getValidDateString(toDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateTimeFormat());
						String checkFreezSQL="SELECT * FROM SPRS_PLAN_FROZEN WHERE  SPRS_CODE__FOR = ? AND PLAN_DATE BETWEEN ? AND ?";
						String getFreezDataSql="SELECT COUNT(1) COUNT FROM SPRS_PLAN WHERE PLAN_DATE BETWEEN ? AND ? AND  SPRS_CODE__FOR = ?";
						
						
						System.out.println("fromDate ["+fromDate+"]"+"toDate ["+toDate+"]");
						System.out.println("checkFreezSQL ["+checkFreezSQL+"]");
						
						pstmtIn=conn.prepareStatement(checkFreezSQL);
						pstmtIn.setString(1, salesPerson);
						pstmtIn.setTimestamp(2, Timestamp.valueOf(fromDate));
						pstmtIn.setTimestamp(3, Timestamp.valueOf(toDate));
						rSetIn=pstmtIn.executeQuery();
						// Any frozen row for the sales person within the range rejects the period
						// with PLANFREEZ, and the count check below is skipped.
						if(rSetIn.next())
						{
						
						errString = itmDBAccess.getErrorString("period_code","PLANFREEZ",userId,errString,connectionObject);
						break;
						}
						
						if (pstmtIn != null){
							pstmtIn.close();
							pstmtIn = null;
						}
						if (rSetIn != null){
							rSetIn.close();
							rSetIn = null;
						}
						
						System.out.println("getFreezDataSql ["+getFreezDataSql+"]");
						pstmtGet=conn.prepareStatement(getFreezDataSql);
						pstmtGet.setTimestamp(1, Timestamp.valueOf(fromDate));
						pstmtGet.setTimestamp(2, Timestamp.valueOf(toDate));
						pstmtGet.setString(3,salesPerson);
						rSetGet=pstmtGet.executeQuery();
						// A count below one means the sales person has no plan rows in the range,
						// which gives NORECFOUND.
						if(rSetGet.next())
						{
							if(rSetGet.getInt("COUNT")<1){
							
										errString = itmDBAccess.getErrorString("period_code","NORECFOUND",userId,errString,connectionObject);
							break;
							}
						}
						if (pstmtGet != null){
							pstmtGet.close();
							pstmtGet = null;
						}
						if (rSetGet != null){
							rSetGet.close();
							rSetGet = null;
						}
						
					}
					
					break;

					
					case 2:      
						// Form 2 runs its coverage check when the plan_date field is reached;
						// every value, plan_date included, comes from dom2.
						if(childNodeName.equalsIgnoreCase("plan_date")) {
						String salesPerson="";
						String dateFrom="";
						String dateTo="";
						String periodCode="";
						salesPerson = genericUtility.getColumnValue("sales_pers", dom2);
						dateFrom = genericUtility.getColumnValue("from_date", dom2);
						dateTo = genericUtility.getColumnValue("to_date", dom2);
						periodCode = genericUtility.getColumnValue("period_code", dom2);
						System.out.println("dateFrom ["+dateFrom+"]"+"dateTo ["+dateTo+"]"+"salesPerson["+salesPerson+"]");
						   // Without both period dates the check stops with NULLDATE, and a plan
						   // date outside the period gives INVPERIOD.
						   if(dateFrom!=null && dateTo!=null)
                           {
						String planDate="";
						planDate=genericUtility.getColumnValue("plan_date", dom2);
						
						Date planDate_date = genericUtility.getDateObject(planDate.trim());
						Date dateFrom_date=genericUtility.getDateObject(dateFrom.trim()) ;
						Date dateTo_date=genericUtility.getDateObject(dateTo.trim()) ;
													
						// Both bounds are inclusive: a plan date equal to the from date or the to
						// date passes.
						System.out.println("Plan Date  "+planDate);
						// plan date must lie within the selected period
						if(!planDate_date.before(dateFrom_date) && !planDate_date.after(dateTo_date)){


						 String sql = "";
						      // The sales person code is mapped to an employee so that the period
						      // start can be moved to that employee's joining date.
						      sql = "SELECT EMP_CODE FROM SALES_PERS WHERE SALES_PERS= ? ";
						System.out.println(" sql ["+sql+"]");
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, salesPerson);
						rs = pstmt.executeQuery();
						if( rs.next() )
						{
							String empCode= rs.getString("EMP_CODE");
							rs.close();
							pstmt.close();
							
						    sql = " SELECT DATE_JOIN FROM EMPLOYEE WHERE EMP_CODE= ? ";
											
							System.out.println(" sql ["+sql+"]");
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, empCode);
							rs = pstmt.executeQuery();
							if( rs.next() )
							{
						String joinDate = rs.getString("DATE_JOIN");
						System.out.println(" joinDate[" + joinDate+ "]");
						if ( joinDate != null )
						{
							// DATE_JOIN arrives as DB date-time text and is turned into the
							// application format, so it can stand in for dateFrom, which is still
							// in that format here.
							joinDate = genericUtility.getValidDateString(joinDate, genericUtility.getDBDateTimeFormat(), genericUtility.getApplDateFormat());
							
							   
							Date dateOfJoin=getDateObject(joinDate);
							Date frDate=getDateObject(dateFrom);
							 // if FromDate is earlier than the date of joining, start from the date of joining
							if(frDate.compareTo(dateOfJoin)<0)
							{
								System.out.println("Enter in Date of joining");
								dateFrom=joinDate;
								System.out.println("From Date is Date Of Joining["+dateFrom+"]");
							}
				    	 }	
					    }
					}
					   // The first two characters of each date are taken as day numbers, giving an
					   // inclusive count within one month: day 01 to day 30 gives 30 - 1 + 1 = 30,
					   // and a start moved to a joining day of 15 gives 16.
					   int noOfDays = Integer.parseInt((dateTo.substring(0,2)))
													- Integer.parseInt((dateFrom.substring(0,2)))+1; 
				        System.out.println("noOfDays ["+noOfDays+"]");
						int noOfPlanDays=0;
						
						
					
	// fromDate and dateFrom become the same DB date-time string, so any joining-date adjustment
	// also reaches the plan count query; toDate is converted the same way.
	String fromDate= genericUtility.getValidDateString(dateFrom, genericUtility.getApplDateFormat(), genericUtility.getDBDateTimeFormat());
 String toDate= genericUtility.getValidDateString(dateTo, genericUtility.getApplDateFormat(), genericUtility.getDBDateTimeFormat());
   dateFrom= genericUtility.getValidDateString(dateFrom, genericUtility.getApplDateFormat(), genericUtility.getDBDateTimeFormat());
  {
					// The holidays are counted for this sales person and period on every check.
					// dateFrom was converted to the DB date-time format on the line above.
					// Timestamp.valueOf only accepts yyyy-mm-dd hh:mm:ss[.f...].
					holidayList=getHolidayList(conn,salesPerson,Timestamp.valueOf(dateFrom),noOfDays,periodCode);
					 // The size is read here because checkHolidayDates removes every entry from
					 // holidayList while counting.
					 noOfHoliDays=holidayList.size(); 
					noOfSameDays=checkHolidayDates(conn,salesPerson,Timestamp.valueOf(fromDate),holidayList);
				}
				     System.out.println("noOfHoliDays ["+noOfHoliDays+"]");
					 System.out.println("noOfSameDays ["+noOfSameDays+"]");
						// Counts each planned day once, however many plan rows share a date, from
						// the possibly adjusted start to the period end.
						String checkPlanSQL = "SELECT COUNT( DISTINCT ( SPRS_PLAN.PLAN_DATE ) ) FROM  SPRS_PLAN SPRS_PLAN WHERE SPRS_PLAN.PLAN_DATE  BETWEEN ? AND ?  AND  SPRS_PLAN.SPRS_CODE__FOR = ?";
						pstmtIn = conn.prepareStatement(checkPlanSQL);
						pstmtIn.setTimestamp(1,Timestamp.valueOf(fromDate));
						pstmtIn.setTimestamp(2,Timestamp.valueOf(toDate));
						pstmtIn.setString(3,salesPerson);
						rSetIn = pstmtIn.executeQuery();
						if(rSetIn.next())
						 {   
							noOfPlanDays=Integer.parseInt(rSetIn.getString(1));
						}	

					 System.out.println("noOfWorkDays ["+noOfDays+"]");
					 System.out.println("Total Days ["+noOfPlanDays+"]");
						 // Every day must be either planned or a holiday, with a planned holiday
						 // counted once: for 30 days, 4 holidays and 27 planned days of which 1 is
						 // a holiday, 27 - 1 + 4 = 30 passes; with 26 planned days, one on a
						 // holiday, the sum is 29 and NOTALLDAYP is set.
						 if(noOfDays != (noOfPlanDays - noOfSameDays + noOfHoliDays))
									{
												errString = itmDBAccess.getErrorString("work_date","NOTALLDAYP",userId);
									 }
							if (pstmtIn != null){
																pstmtIn.close();
																pstmtIn = null;
											}
							if (rSetIn != null){
																rSetIn.close();
																rSetIn = null;
												}

												  }
												 else
                                           {
												 errString = itmDBAccess.getErrorString("period_code","INVPERIOD",userId);
                                           }
					 
										}
										else
									{
										errString = itmDBAccess.getErrorString("period_code","NULLDATE",userId);
									}
						}
							
							break;

				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try {
				if(connectionObject!=null){
					connectionObject.close(); 
				}   
				if(conn!=null){
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return errString;		
	}

	/**
	 * Each non-blank XML string becomes a Document and is passed to the Document overload; if
	 * parsing throws, an empty string is returned.
	 */
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException	{
		
		System.out.println("xmlString [" + xmlString + "]");
		System.out.println("xmlString1[" + xmlString1 + "]");
		System.out.println("xmlString2[" + xmlString2 + "]");

		Document dom=null,dom1=null,dom2=null;
		String valueXmlString ="";
		try{
		 
			if(xmlString != null && xmlString.trim().length() != 0) {
				dom = parseString(xmlString);
			}
			else{
				System.out.println("xmlstring is null");
			}

			if(xmlString1 != null && xmlString1.trim().length() != 0) {
				dom1 = parseString(xmlString1);
			}
			else{
				System.out.println("xmlstring1 is null");
			}

			if(xmlString2 != null && xmlString2.trim().length() != 0) {
				dom2 = parseString(xmlString2);
			}
			else{
				System.out.println("xmlstring2 is null");
			}

			valueXmlString = itemChanged(dom, dom1, dom2, objContext, currentColumn, editFlag, xtraParams);

		}catch(Exception e){
			System.out.println("Exception :PlanProcessItemEJB :itemChanged(String,String) :==>\n"+e.getMessage());
		}
		return valueXmlString;		

	}
	

	/**
	 * Builds the reply XML for a changed column of form 1 from database lookups and returns it as
	 * a string. The connection from getConnection is closed after the reply is built.
	 */
	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException {
		System.out.println("PlanProcessItemEJB : itemChanged Called ");
		
		String columnValue="";
		String errCode="";
		String resultString="", empCode="";
		StringBuffer valueXmlString = null;
		Connection conn =null;

		PreparedStatement pstmt = null;
		ResultSet rSet = null;

		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
		E12GenericUtility genericUtility = new E12GenericUtility();
		int currentFormNo = 0;

		try	{
			System.out.println("\nPlanProcessItemChange : itemChanged[" + currentColumn + "] : xtraParams :" + xtraParams);
			conn = getConnection();

			if (objContext != null && objContext.trim().length() > 0){
				currentFormNo = Integer.parseInt(objContext);
			}
			
			if(currentColumn.equalsIgnoreCase("itm_default")){
				columnValue = currentColumn;
			}
			
			// The reply always starts with a Root and a Header echoing editFlag; field values go
			// inside Detail1 only for form 1, so any other form number gets a Root holding just
			// the Header.
			valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n<Root>\r\n<Header>\r\n<editFlag>");
			valueXmlString.append(editFlag).append("</editFlag>\r\n</Header>\r\n");

			switch(currentFormNo){

			case 1:
				System.out.println("Inside Case 1");
				valueXmlString.append("<Detail1 domID='1' >\r\n");

				if(currentColumn.trim().equalsIgnoreCase("itm_default")) {  // Executes On Form Loading

					// The logged-in employee code from xtraParams becomes the default sales
					// person.
					empCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
					String sql="";
					String fromdate="";
					String todate="";
					String periodcode="";
					valueXmlString.append("<sales_pers><![CDATA[").append("").append(empCode).append("]]></sales_pers>\r\n");  	
					// The name query joins the upper-cased first, middle and last names with two
					// spaces each; with no employee row an empty name is sent.
					String empName = "SELECT (UPPER (EMP_FNAME )|| '  ' || UPPER(EMP_MNAME) || '  ' || UPPER(EMP_LNAME) )AS EMP_NAME,EMP_SITE FROM EMPLOYEE WHERE EMP_CODE = ?";

					pstmt = conn.prepareStatement(empName);
					pstmt.setString(1,empCode);
					rSet = pstmt.executeQuery();
					if (rSet.next()){
						valueXmlString.append("<sales_pers_name><![CDATA[").append(rSet.getString("EMP_NAME")).append("]]></sales_pers_name>\r\n");
					}
					else{
						valueXmlString.append("<sales_pers_name><![CDATA[").append("").append("]]></sales_pers_name>\r\n");
					}	

					rSet.close();
					
					    // Open periods for the employee start on or after the joining date and no
					    // later than today, and exclude any period whose code equals the year and
					    // two-digit month of a frozen plan date of that employee.
					    sql="SELECT CODE FROM PERIOD  WHERE  FR_DATE >= (SELECT DATE_JOIN FROM EMPLOYEE WHERE EMP_CODE = ?) AND FR_DATE <= SysDate AND CODE NOT IN (SELECT DISTINCT to_char(PLAN_DATE,'yyyy') || to_char(PLAN_DATE,'mm') FROM SPRS_PLAN_FROZEN WHERE SPRS_CODE__FOR = ?)"; 
					  System.out.println(" sqL[" + sql + "]");
				        pstmt=conn.prepareStatement(sql);
					  pstmt.setString(1,empCode);
					  pstmt.setString(2,empCode);
					
					rSet=pstmt.executeQuery();
					if(rSet.next())
					{   
						periodcode=rSet.getString(1);
						// The dates of the first period are read before the second rSet.next(),
						// and with two or more open periods nothing is added to the reply.
						fromdate=getFromDate(conn,periodcode);
					    todate=getToDate(conn,periodcode);
						// the period is only defaulted when exactly one open period exists
						if(!rSet.next())
						{
							System.out.println(" sqL[" + sql + "]");
						valueXmlString.append("<period_code><![CDATA[").append("").append(periodcode).append("]]></period_code>\r\n");
			    // The period dates come back as yyyy-mm-dd text from java.sql.Date, are turned
			    // into the application format and upper-cased, and are sent only when getFromDate
			    // and getToDate found the period row.
			    if(fromdate!="" && todate!=""){
					valueXmlString.append("<from_date><![CDATA[").append(genericUtility.getValidDateString(fromdate, genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat()).toUpperCase()).append("]]></from_date>\r\n");  
					valueXmlString.append("<to_date><![CDATA[").append(genericUtility.getValidDateString(todate, genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat()).toUpperCase()).append("]]></to_date>\r\n");  
		
						}	
						}
					}
					rSet.close();
					if (pstmt != null){
						pstmt.close();
					}
				}//endofif
				else if(currentColumn.trim().equalsIgnoreCase("sales_pers")) // Executes On Change Of Sales Person
	{
					// On a change of sales person the code is read from dom and only the matching
					// name is returned.
					empCode = genericUtility.getColumnValue("sales_pers", dom);

					System.out.println("columnValue [" + empCode + "]");

					String sql = "SELECT (UPPER (EMP_FNAME )|| '  ' || UPPER(EMP_MNAME) || '  ' || UPPER(EMP_LNAME) )AS EMP_NAME,EMP_SITE FROM EMPLOYEE WHERE EMP_CODE = ?";
	System.out.println(" sql111[" + sql + "]");
					pstmt = conn.prepareStatement(sql);
					
					pstmt.setString(1,empCode);
					rSet = pstmt.executeQuery();
					if (rSet.next())
					{
						valueXmlString.append("<sales_pers_name><![CDATA[").append(rSet.getString("EMP_NAME")).append("]]></sales_pers_name>\r\n");
					}
					else
					{
						valueXmlString.append("<sales_pers_name><![CDATA[").append("").append("]]></sales_pers_name>\r\n");
					}
					if (pstmt != null)
					{
						pstmt.close();
					}
				}

				else if(currentColumn.trim().equalsIgnoreCase("from_date"))	{
					SimpleDateFormat sdfFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
					String fromDate ="";
					fromDate = genericUtility.getColumnValue("from_date", dom);
					System.out.println("fromDate [" + fromDate + "]");
					
					if (fromDate != null && fromDate != "" ){
						java.util.Date date = genericUtility.getDateObject(fromDate.trim());
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);

						// to date defaults to the last day of the from date's month
						int maxDaysMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
						
						// Date.getYear counts from 1900 and getMonth from 0, the same month
						// numbering Calendar uses; a from date in February of a leap year gives a
						// to date on the 29th.
						cal.set(date.getYear() + 1900, date.getMonth(), maxDaysMonth);	
					
                        date = cal.getTime();
					    valueXmlString.append("<to_date><![CDATA[").append(sdfFormat.format(date)).append("]]></to_date>\r\n");
					}
					else {
						valueXmlString.append("<to_date><![CDATA[").append("").append("]]></to_date>\r\n");								
					}

				}
				else if(currentColumn.trim().equalsIgnoreCase("period_code")){
					// getColumnValue here is the inherited method, not genericUtility's; the
					// chosen period's start and end fill from_date and to_date, and both are
					// cleared when no PERIOD row has the code.
					String prdCode =getColumnValue("period_code",dom);
					
					System.out.println(" prdCodeprdCodeprdCode[" + prdCode + "]");
					String PrdValue ="SELECT FR_DATE,TO_DATE FROM PERIOD WHERE CODE= ? ";
					 pstmt=conn.prepareStatement(PrdValue);
					 pstmt.setString(1,prdCode);
				 	 rSet=pstmt.executeQuery();
					if(rSet.next())
					{ 
					valueXmlString.append("<from_date><![CDATA[").append(genericUtility.getValidDateString(rSet.getDate("FR_DATE").toString(), genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat()).toUpperCase()).append("]]></from_date>\r\n");  
					valueXmlString.append("<to_date><![CDATA[").append(genericUtility.getValidDateString(rSet.getDate("TO_DATE").toString(), genericUtility.getDBDateFormat(), genericUtility.getApplDateFormat()).toUpperCase()).append("]]></to_date>\r\n");
					}
					else {
						valueXmlString.append("<from_date><![CDATA[").append("").append("]]></from_date>\r\n");
						valueXmlString.append("<to_date><![CDATA[").append("").append("]]></to_date>\r\n");
					}
					if (pstmt != null){
					 pstmt.close();
					}
				}
				valueXmlString.append("</Detail1>\r\n");
				break;

				
			}
			valueXmlString.append("</Root>\r\n");
		}catch(Exception e){
			e.printStackTrace();
		}
		if(!errCode.equals("")){
			resultString = itmDBAccessEJB.getErrorString("", errCode, "","",conn);
		}else{
			resultString = valueXmlString.toString();
		}
		// The connection is closed only after the error lookup above, which is handed the same
		// connection.
		try {
			if(conn != null){
				conn.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("resultString [" + resultString + "]");
		return (resultString);
	}//End of itemChanged(Document)
	
	/**
	 * Turns null into an empty string so that the holiday result can be trimmed without a null
	 * check.
	 */
	private String checkNull(String input) {
		if(input == null)
			input = "";
		return input;
	}

	/**
	 * Returns the holidays of the sales person, whose code is passed as employeeCode, for
	 * daysInMonth consecutive days starting at dateFrom, each stored in the application date
	 * format.
	 */
	private ArrayList getHolidayList(java.sql.Connection conn, String employeeCode, Timestamp dateFrom, int daysInMonth,String periodCode) {

		System.out.println("Getting Holidays Information ..... ");
		
		PreparedStatement pstmtHolday = null;
		ResultSet rsetHolday = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		ArrayList holidayArray = new ArrayList();
		
		Calendar calendar = Calendar.getInstance();
		try {
			 String formatWorkDate = "";
			 String holidayDate = "";
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
			calendar.setTimeInMillis(dateFrom.getTime());

			// One database call per day: with 30 days the start day and the 29 days after it are
			// checked, each with its own prepared statement, and a count of zero skips the loop.
			for(int count = 0; count != daysInMonth; ++count) {
				calendar.setTimeInMillis(calendar.getTimeInMillis());
				formatWorkDate = sdf.format(calendar.getTime());
				// The day is formatted in the application format and converted to DB date text so
				// that Timestamp.valueOf can parse it for the query.
				Timestamp workDate = Timestamp.valueOf(genericUtility.getValidDateTimeString(formatWorkDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()));

				// DDF_GET_EMP_HOLIDAY is a database function given the employee, the period code
				// twice and the day; a non-blank result is read in dd-MMM-yyyy form and stored in
				// the application format.
				String getHolidaySQL = "SELECT DDF_GET_EMP_HOLIDAY( ?, ?, ?, ? )AS HOL_DATE FROM DUAL";
				pstmtHolday = conn.prepareStatement(getHolidaySQL);
				pstmtHolday.setString(1, employeeCode);
				  pstmtHolday.setString(2,periodCode);
				pstmtHolday.setString(3,periodCode);
				pstmtHolday.setTimestamp(4, workDate);
				rsetHolday = pstmtHolday.executeQuery();
				if(rsetHolday.next()) {
					holidayDate = checkNull(rsetHolday.getString("HOL_DATE"));
					System.out.println("getHolidayList:holidayDate[" + holidayDate + "]");
					if(holidayDate.trim().length() > 0) {
						holidayArray.add(genericUtility.getValidDateString(holidayDate, "dd-MMM-yyyy",genericUtility.getApplDateFormat()));
					}
				}

				// The calendar moves one day forward after each query, and the statement and
				// result set are closed on each pass because a new statement is prepared on the
				// next one.
				calendar.add(Calendar.DATE,1);
				if(rsetHolday != null) {
					rsetHolday.close();
				}
				if(pstmtHolday != null) {
					pstmtHolday.close();
				}

			} // end of for loop

			System.out.println("BaseLinePlanProcessItemEJB :: getHolidayList :: holidayArray ==> [" + holidayArray + "]");
			
		} catch(Exception eHolday) {
			System.out.println("ExpenseProcessEJB : getHolidayList => ");
			eHolday.printStackTrace();
		} finally {
			try {
				if(rsetHolday != null) {
					rsetHolday.close();
				}
				if(pstmtHolday != null) {
					pstmtHolday.close();
				}
			} catch(Exception closeRsc) {
				closeRsc.printStackTrace();
			}			
		}
		return holidayArray;
	}

	/**
	 * Counts how many holiday dates already have a plan row for the sales person, using one
	 * prepared statement and one query per holiday. Each date is removed from the front of the
	 * list once checked, so the caller's list is empty on return unless an exception ends the loop
	 * early, in which case the count so far is returned.
	 */
	private int checkHolidayDates(java.sql.Connection conn, String employeeCode, Timestamp dateFrom, ArrayList holidaysList) {

		String checkHolDaySQL = "";
		int sameDays = 0;

		PreparedStatement pstmtChkDate = null;
		ResultSet rsetChkDate = null;
		E12GenericUtility genericUtility = new E12GenericUtility();
		try {

			checkHolDaySQL = "SELECT PLAN_DATE FROM SPRS_PLAN WHERE PLAN_DATE = ? AND SPRS_CODE__FOR =? ";
			pstmtChkDate = conn.prepareStatement(checkHolDaySQL);	

			while(!holidaysList.isEmpty()) {
				// The stored application-format date becomes DB date-time text so it matches
				// PLAN_DATE as a Timestamp; a holiday is counted once even when several rows share
				// that date.
				pstmtChkDate.setTimestamp(1,Timestamp.valueOf(genericUtility.getValidDateString(holidaysList.get(0).toString(),genericUtility.getApplDateFormat(),genericUtility.getDBDateTimeFormat())));
				pstmtChkDate.setString(2,employeeCode);

				rsetChkDate = pstmtChkDate.executeQuery();
				if(rsetChkDate.next()) {
					sameDays++;
				}
				holidaysList.remove(0);
			}
		} catch(Exception expCheckDate) {
			System.out.println("BaseLinePlanProcessItemEJB :: checkHolidayDates :: ==>");
			expCheckDate.printStackTrace();
		} finally {
			try {
				if(rsetChkDate != null) {
					rsetChkDate.close();
				}
				if(pstmtChkDate != null) {
					pstmtChkDate.close();
				}
			} catch(Exception closeRsc) {
				closeRsc.printStackTrace();
			}			
		}
		
		System.out.println("BaseLinePlanProcessItemEJB :: checkHolidayDates ::sameDays [" + sameDays + "]");			
		return sameDays;
	}

	/**
	 * Returns the period's start date as yyyy-mm-dd text from java.sql.Date.toString, or an empty
	 * string when no PERIOD row has the code or the query fails. Nulling each resource after
	 * closing keeps the finally block from closing it a second time.
	 */
	private String getFromDate(Connection conn, String periodCode)
	{

		String dateFromStr = "";
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try
		{
			
			String sql = "SELECT FR_DATE FROM PERIOD WHERE CODE= ?";
			System.out.println("CopyPlanProcessEJB:getFromDate:period [" + sql + "]");

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, periodCode);
			rSet = pstmt.executeQuery();

			if (rSet.next())
			{
				dateFromStr = rSet.getDate("FR_DATE").toString();
			}

			if (pstmt != null)
			{
				pstmt.close();
				pstmt = null;
			}

			if (rSet != null)
			{
				rSet.close();
				rSet = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}

				if (rSet != null)
				{
					rSet.close();
					rSet = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return dateFromStr;
	} 

	/**
	 * Works like getFromDate but reads TO_DATE, so the period's end date is returned as yyyy-mm-dd
	 * text, or an empty string when none is found.
	 */
	private String getToDate(Connection conn, String periodCode)
	{

    String dateToStr = "";
	
		PreparedStatement pstmt = null;
		ResultSet rSet = null;
		try
		{
			
			String sql = "SELECT TO_DATE FROM PERIOD WHERE CODE= ?";
			System.out.println("CopyPlanProcessEJB:getFromDate:period [" + sql + "]");

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, periodCode);
			rSet = pstmt.executeQuery();

			if (rSet.next())
			{
				dateToStr = rSet.getDate("TO_DATE").toString();
			}

			if (pstmt != null)
			{
				pstmt.close();
				pstmt = null;
			}

			if (rSet != null)
			{
				rSet.close();
				rSet = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}

				if (rSet != null)
				{
					rSet.close();
					rSet = null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return dateToStr;
	} 


	
}

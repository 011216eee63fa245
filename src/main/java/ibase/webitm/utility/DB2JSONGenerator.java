/*
 * Runs the query of a data window against the user's transaction database and turns each row into
 * output: an XML file (createXML), a JSON file (createJSON), a TreeMap of XML or JSON text keyed
 * by key values (createDataMap, createJSONDataMap), or an XML string for the audit trail
 * (createAuditTrailXMLDataStr). Except in the audit-trail method, the query text passes through
 * getUpdateQuery for the client filter and through getRowSecurityQuery when row security is set,
 * and the two file writers also apply getRowNumAppendQuery when a paging window is set.
 * Placeholders are bound from colon-separated value and type lists. Setters for the form details,
 * per-form key field names, row security, paging window and RCP flag must run before a create
 * method, which reads them and overwrites shared fields such as objName, pkColIdList and
 * colIdNameMap.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.wrkflw.WorkflowProcessInstanceMonitorEJB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Instances carry state from the setters into the create methods and between calls: objName,
 * pkColIdList, colIdNameMap and database are reassigned by each create call, while objFormInfoMap
 * and selectedTables only gain entries and are never cleared.
 */
public class DB2JSONGenerator extends DefaultHandler
{	
	
	/**
	 * Maps a 1-based Integer column id to the column's logical name, taken from the data window.
	 * The name becomes the XML tag, the JSON key and the fldValueMap key for that column.
	 */
	HashMap colIdNameMap = null;
	/**
	 * Integer column ids, 1-based like colIdNameMap keys, whose values joined with ':' form the
	 * dbID of a row unless formWisePkFldNameMap overrides them for the form.
	 */
	ArrayList pkColIdList=null;
	String loginEmployee = null;
	/**
	 * Set from the constructor argument and reassigned by every create method. It names the
	 * TRANSETUP row as 'w_' plus objName, and getRowNumAppendQuery uses it to fetch the order
	 * columns.
	 */
	String objName = null;
	/**
	 * Starts as "oracle" and is replaced by CommonConstants.DB_NAME during a create call. When it
	 * equals Oracle (any case), DATE parameters are bound as java.sql.Date; otherwise they are
	 * bound as timestamps.
	 */
	String database = "oracle";
	/**
	 * Rebuilt by createDataMap and createJSONDataMap with the key string of every row in result
	 * order. Rows sharing a key add the same string again, so it can hold duplicates that the
	 * TreeMap keys do not.
	 */
	ArrayList pkDetaiList = null;
	HashMap colLogNameTypeMap=null;
	/**
	 * When true, DATETIME parameters and DATE parameters on Oracle are parsed with the display
	 * date format rather than the application date format.
	 */
	boolean isRCP = false;
  /**
   * Separates parameter values, parameter types, and the key values and names written to dbID and
   * pkNames.
   */
  final String COLUMN_SEPARATOR = ":";
	   
  	/**
  	 * Maps an objContext to a colon-separated list of logical field names. When the form has an
  	 * entry, these names and their row values replace the data window key columns in dbID and
  	 * pkNames.
  	 */
  	private HashMap<String,String> formWisePkFldNameMap = new HashMap<String,String>();
    
  	public HashMap<String, String> getFormWisePkFldNameMap() 
  	{
  		return formWisePkFldNameMap;
  	}

  	
  	/**
  	 * Replaces the map as a whole. If the map is null or has no entry for the form, the create
  	 * methods keep the key built from the data window key list.
  	 */
  	public void setFormWisePkFldNameMap(HashMap<String, String> formWisePkFldNameMap) 
  	{
  		this.formWisePkFldNameMap = formWisePkFldNameMap;
  	}
	  
	// Object and Object Form information;
    final String OBJ_INFO_SEPARATOR = ";";    
    /**
     * Keyed by objContext with values such as "type;parentKey;scrType;formName". setObjFormInfoMap
     * fills it and getObjPropValue reads it by position.
     */
    private HashMap<String, String> objFormInfoMap = null;
    
    /**
     * Each element is an ArrayList describing one form; setObjFormInfoMap reads fixed positions
     * from it. Every create method refills objFormInfoMap from this list when it is non-empty.
     */
    ArrayList objFormsDetailList = null; 
    
    
	public ArrayList getObjFormsDetailList() {
		return objFormsDetailList;
	}

	/**
	 * Set this before a create call so the form name lookup can pick a form-specific data window;
	 * with no list, the window is looked up by objContext alone.
	 */
	public void setObjFormsDetailList(ArrayList objFormsDetailList) {
		this.objFormsDetailList = objFormsDetailList;
	}

	/**
	 * First row number of the paging window. When paging is on, the domID numbering in the file
	 * writers also starts from this value.
	 */
	int currentRowNum = 0;
	/**
	 * Last row number of the paging window. Zero turns paging off, and the other paging-dependent
	 * branches test this field for non-zero.
	 */
	int uptoRowNum = 0;
    
	    public int getCurrentRowNum() {
		return currentRowNum;
	}

	public void setCurrentRowNum(int currentRowNum) {
		this.currentRowNum = currentRowNum;
	}

	public int getUptoRowNum() {
		return uptoRowNum;
	}

	public void setUptoRowNum(int uptoRowNum) {
		this.uptoRowNum = uptoRowNum;
	}

		/**
		 * Leaves objName null; every create method assigns it from its own argument.
		 */
		public DB2JSONGenerator()
	    {
	    	objFormInfoMap = new HashMap<String, String>();
	    }
	    
	    /**
	     * Any failure in these assignments is logged and rethrown wrapped in ITMException.
	     */
	    public DB2JSONGenerator(String objName) throws Exception
		{
				try
				{					
					this.objName = objName;
					objFormInfoMap = new HashMap<String, String>();					
				}
				catch(Exception e)
				{
					BaseLogger.log("0",null,null,"[DB2XMLGenerator][DB2XMLGenerator()]Exception:");
					BaseLogger.log("0",null,null,"Exception==>"+e);
					throw new ITMException(e);
				}
		}
	    
		
/**
 * 
 * @param objName common.xml root tag
 * @param objContext common.xml object tag
 * @param pageContext common.xml dwContext
 * @param qryParam common.xml queryParams
 * @param qryParamType common.xml queryParamTypes
 * @param filterString filterString passed from the client
 * @param userInfoStr serialized user information
 * @return name of the generated xml file
 */

	public String createXML(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr) throws Exception
	{
		// Uses no global filter and keeps the MAX_BROW_ROW limit on.
		return createXML(objName, objContext, pageContext, qryParam, qryParamType, filterString, userInfoStr, "", true);
	}

	/**
	 * As above, keeping only the rows that hold the words of globalFilterString (see isDataExist),
	 * with MAX_BROW_ROW applied only when isMaxBrowCheck is set, and only the rows of the
	 * currentRowNum - uptoRowNum window when uptoRowNum is set.
	 */
	public String createXML(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr, String globalFilterString, boolean isMaxBrowCheck) throws Exception
	{
		// Becomes the millisecond timestamp used as the file's base name; the method returns it
		// with ".xml" appended, without the directory.
		String fileName = null;
		BufferedWriter bw = null;
		Connection myCon = null;
		PreparedStatement pstmt = null;
		UserInfoBean userBean 	= null;
		ResultSet rs=null;

		String refSerL = "";
		String workFlowOpt = "";
		String workFlowInit = "";
		String confirmCol="", confirmColVal="", cancelCol="", cancelColVal="";		
		DBAccessEJB dbAccessEJB = null;
		String condition = "";
		try
		{
			// The TRANSETUP lookups below call userBean.getTransDB() without a null check, so
			// callers must pass a non-empty userInfoStr.
			if (userInfoStr != null && userInfoStr.length() > 0)
					userBean = new UserInfoBean(userInfoStr);
						
			BaseLogger.log("3",userBean,null,"In DB2XMLGenerator createXML 129 this.objName["+this.objName+"] objName["+objName+"]");
			// Both branches leave this.objName equal to the argument; the reference comparison
			// only decides whether the field is assigned again.
			this.objName = (this.objName != objName)?objName:this.objName;
			BaseLogger.log("3",userBean,null,"In DB2XMLGenerator createXML 131 this.objName["+this.objName+"]");
			// The key is only logged here.
			String key = objName+pageContext+objContext;
					
			BaseLogger.log("3",userBean,null,"Key :["+key+"]");

			dbAccessEJB = new DBAccessEJB();
			//retrieve workflow and it's parameters
			condition	= "TRAN_WINDOW = 'w_"+this.objName+"' ";			

			// These three TRANSETUP values control the workflow column: each row gets
			// workflow_status only when WORKFLOW_OPT and WRKFLW_INIT are non-empty and
			// WORKFLOW_OPT is not "0". REF_SER is passed to the status lookup. The condition
			// selects the row by window name, e.g. objName "sorder" gives TRAN_WINDOW =
			// 'w_sorder'.
			workFlowOpt = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","WORKFLOW_OPT",condition, userBean.getTransDB()));
			workFlowInit = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","WRKFLW_INIT",condition, userBean.getTransDB()));
			refSerL = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","REF_SER",condition, userBean.getTransDB()));
			
		   	BaseLogger.log("3",userBean,null,"DB2XMLGenerator.createXML() refSer@@["+refSerL+"]");
			BaseLogger.log("3",userBean,null,"DB2XMLGenerator.createXML() workFlowOpt@@["+workFlowOpt+"]");
			BaseLogger.log("3",userBean,null,"DB2XMLGenerator.createXML() workFlowInit@@["+workFlowInit+"]");			
			
			// retrieve confirm & cancel record flagging parameters
			
			confirmCol = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CONFIRM_COL",condition, userBean.getTransDB()));
			// A row whose CONFIRM_COL field equals CONFIRM_VAL, or whose CANCEL_COL field equals
			// CANCEL_VAL, gets no workflow status. The column names are matched against the
			// logical names used as fldValueMap keys.
			confirmColVal = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CONFIRM_VAL",condition, userBean.getTransDB()));
			
			BaseLogger.log("3",userBean,null,"DB2XMLGenerator.createXML() confirmCol@@["+confirmCol+"]");
			BaseLogger.log("3",userBean,null,"DB2XMLGenerator.createXML() confirmColVal@@["+confirmColVal+"]");
			
			cancelCol = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CANCEL_COL",condition, userBean.getTransDB()));
			cancelColVal = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CANCEL_VAL",condition, userBean.getTransDB()));

			BaseLogger.log("3",userBean,null,"DB2XMLGenerator.createXML() cancelCol@@["+cancelCol+"]");
			BaseLogger.log("3",userBean,null,"DB2XMLGenerator.createXML() cancelColVal@@["+cancelColVal+"]");				
			
			DWFactory dws		= new DWFactory(userBean);
			DWObject dw			= null;
			
			
			BaseLogger.log("3",userBean,null,"this.objFormsDetailList :: "+objFormsDetailList+"");
			// setObjFormInfoMap only puts entries, so forms from a list used in an earlier call
			// stay in the map unless a form with the same objContext replaces them.
			if (objFormsDetailList!=null&&objFormsDetailList.size()>0 && !objFormsDetailList.isEmpty())
			{
				// populate objFormInfoMap
				setObjFormInfoMap(objFormsDetailList);				
			}
			
			String formName ="";
			// A form name is looked up only when the map has entries. A value of "null" (any case)
			// or blank is treated as no form name.
			if(objFormInfoMap!=null && !objFormInfoMap.isEmpty())
			{
				formName = getObjPropValue(objContext, "FORM_NAME");
			}
			
			// With a form name, the form-specific data window is requested. This first window
			// supplies the key list and column names used below.
			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
				dw			= dws.getDataWindow(objName, pageContext, objContext,formName);
			else 
				dw			= dws.getDataWindow(objName, pageContext, objContext);			
			
			//store the pkColumnId List
			pkColIdList = dw.getKeyList();
			
			//store Column ID-Name Map
			colIdNameMap = dw.getColIDLogNameMap();
			// Per-form key field names, when present, later override the key built from
			// pkColIdList for dbID and pkNames.
			BaseLogger.log("3",userBean,null,"getFormWisePkFldNameMap() - "+getFormWisePkFldNameMap());
			String pkFldNames = "";
			if(getFormWisePkFldNameMap() != null && getFormWisePkFldNameMap().containsKey(objContext))
			{
				pkFldNames = getFormWisePkFldNameMap().get(objContext);
			}
			BaseLogger.log("3",userBean,null,"pkFldNames - ["+pkFldNames +"]");
			//set the DBType to be used for DataExtraction
			database = CommonConstants.DB_NAME;
			//set the ID & Logical Name map to be used for converting the result set data to XML
			
			 
			colLogNameTypeMap = dw.getColIDLogNameMap();

			// Getting the Query string from the DW
			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
				dw			= dws.getDataWindow(objName, ((!"1".equals(objContext))&&(pageContext.length() != 0))?"1":pageContext, formName);
			else
				dw			= dws.getDataWindow(objName, ((!"1".equals(objContext))&&(pageContext.length() != 0))?"1":pageContext, objContext);
			
			// The second data window, which supplies the query and the column list, is requested
			// with page context "1" whenever objContext is not "1" and pageContext is non-empty.
			// For example, objContext "2" with pageContext "2" asks for page "1". The query text
			// is upper-cased before filtering.
			String basicQry = dw.getQueryString().toUpperCase();
			// The client filter is added first, so the row security step below sees a WHERE clause
			// that already holds the filter.
			String  finalQuery = getUpdateQuery(basicQry, filterString);
			
			// Row security is applied only after setRowSecurityInfo has given a map.
			if(rowSecurityInfo != null)
				finalQuery = getRowSecurityQuery(finalQuery);
			
			ConnDriver connDriver = new ConnDriver();
			// with row number paging on Oracle the row number is the first column read
			int colOffset = 0;
			// On Oracle, the paging wrapper puts ROWNUM as rn in front of the data columns, so
			// data column j is read at index j+1. TOP, LIMIT and FETCH FIRST add no column, so the
			// offset stays 0 on other databases.
			if(uptoRowNum != 0)
			{
				// The table to be updated, upper-cased, qualifies the paging ORDER BY columns on
				// Oracle.
				finalQuery = getRowNumAppendQuery(finalQuery, currentRowNum, uptoRowNum, userBean, E12GenericUtility.checkNull(dw.getTableToBeUpdated()).toUpperCase(), connDriver);
				colOffset = "ORACLE".equalsIgnoreCase(connDriver.getDBName()) ? 1 : 0;
			}
			BaseLogger.log("3",userBean,null,"DB2XMLGenerator : createXML : Final Query :\n"+finalQuery);
		
			 fileName =	String.valueOf(System.currentTimeMillis());
			// Files go under JBOSSHOME/xmldatafiles, and the folder is created on first use. A
			// call at millisecond 1700000000000 writes 1700000000000.xml.
			File fileObj = new File(CommonConstants.JBOSSHOME+File.separator+"xmldatafiles"+File.separator+fileName+".xml");
			if(!fileObj.getParentFile().exists())
			{
					fileObj.getParentFile().mkdirs();
			}
			FileOutputStream fout = new FileOutputStream(fileObj);
			bw = new BufferedWriter(new OutputStreamWriter(fout));
			// The declared encoding comes from the user bean, or from CommonConstants.ENCODING
			// when there is no bean.
			bw.write("<?xml version='1.0' encoding='"+((userBean!=null)?userBean.getCharEnc():CommonConstants.ENCODING)+"'?>");
			// DocumentRoot, group0 and Header0 are opened here and closed after the last row, so
			// all detail elements end up inside Header0.
			bw.write("<DocumentRoot>\n");
			bw.write("<description>Datawindow Root</description>\n");
			bw.write("<group0>\n");
			bw.write("<description>Group0 description</description>\n");
			bw.write("<Header0>\n");
			bw.write("<description>Header0 members</description>\n");
			bw.flush();
			BaseLogger.log("3",userBean,null,"Executing Query...........");

			long start = System.currentTimeMillis();
			String transDB = "";
			if(userBean != null)
			{	
				transDB = userBean.getTransDB();
			}	
			myCon = connDriver.getConnectDB(transDB);
			
			
			// For user_audit_trail, the text after WHERE is rewritten so OBJ_NAME is compared with
			// a 'w_' prefix and CHG_DATE goes through TO_DATE.
			if (this.objName.equalsIgnoreCase("user_audit_trail") &&
					finalQuery.indexOf("WHERE") != -1)
			{
				String[] queryArr = finalQuery.split("WHERE");
				
			   finalQuery = queryArr[0] + " WHERE " + 
					queryArr[1].replace("AUDIT_TRAIL.OBJ_NAME","'w_'||AUDIT_TRAIL.OBJ_NAME").
							replace("AUDIT_TRAIL.CHG_DATE","TO_DATE(AUDIT_TRAIL.CHG_DATE)");
			}
			
			BaseLogger.log("3",userBean,null,"finalQuery*** =["+finalQuery+"]");
			E12GenericUtility genericUtility = new E12GenericUtility();
			
			pstmt = myCon.prepareStatement(finalQuery);
			// Both lists are forced to end with ':' so that each type, including the last, has a
			// terminator for the indexOf and substring below. For example, "DATE:STRING" becomes
			// "DATE:STRING:".
			qryParamType = (qryParamType != null && qryParamType.endsWith(":"))?qryParamType:qryParamType+":";
			qryParam = (qryParam != null && qryParam.endsWith(":"))?qryParam:qryParam+":";
			
			// StringTokenizer skips empty tokens, so an empty value between two separators is not
			// bound. For example, "A::B:" binds A to position 1 and B to position 2.
			if(qryParam != null && finalQuery.indexOf("?") != -1)
			{
				StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
				int pCount = 1;
				while(qryParamTokens.hasMoreTokens())
				{
					String testParam = qryParamTokens.nextToken(COLUMN_SEPARATOR);
					BaseLogger.log("3",userBean,null,"qryParamType =["+qryParamType+"], testParam =["+testParam+"]");
					// Types are consumed one per value. Once the type list is used up it becomes
					// "", so any further values are bound as strings. For example, types "DATE:"
					// with values "x:y:" bind x as a date and y as a string.
					if(qryParamType != null && qryParamType.length() > 1)
					{
						String testParamType = qryParamType.substring(0,qryParamType.indexOf(":"));
						
						BaseLogger.log("3",userBean,null,"Setting Param value :["+testParam+"] Type :["+testParamType+"] position :["+pCount+"]");
						// Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...], so the
						// converted string must be in that form. Otherwise
						// IllegalArgumentException ends the call.
						if(testParamType.equalsIgnoreCase("DATETIME"))
						{
							if(isRCP) 
								testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
							else
								testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
						}
						else if(testParamType.equalsIgnoreCase("DATE"))
						{
							// java.sql.Date.valueOf needs yyyy-[m]m-[d]d, so the DB date format
							// must produce that shape.
							if(database.equalsIgnoreCase("Oracle"))
							{
								if(isRCP)
									testParam = getValidDateString(testParam,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
								else
									testParam = getValidDateString(testParam, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
								pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
							}
							else
							{
								// On other databases, a DATE parameter is parsed with the
								// application date-time format and bound as a timestamp.
								testParam = genericUtility.getValidDateTimeString(testParam, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateFormat());
								pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
							}
						}
						else if(testParamType.equalsIgnoreCase("DECIMAL"))
						{
							// Non-numeric text throws NumberFormatException, which ends the whole
							// call.
							pstmt.setDouble(pCount,Double.parseDouble(testParam));
						}
						else
						{
							pstmt.setString(pCount,testParam);
						}
						// Drops the type just used, e.g. "DATE:DECIMAL:" becomes "DECIMAL:".
						qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
					}
					else
					{
						pstmt.setString(pCount,testParam);
					}
					pCount++;
				}
			}
			BaseLogger.log("3",userBean,null,"Executing Query :"+finalQuery);
			rs = pstmt.executeQuery();
			BaseLogger.log("3",userBean,null,"Executed Query in ["+(System.currentTimeMillis()-start)+"ms]");
			int pkSize = pkColIdList.size();
			// with row number paging the dom ids start at the first requested row
			int domId = (uptoRowNum != 0) ? currentRowNum : 1;
			String tagName = "Detail";
			// For Taxtran, rows are written as Tax elements inside a Taxes wrapper, which is
			// closed after the loop.
			if("Taxtran".equals(objName))
			{	
				tagName = "Tax";
				bw.write("<Taxes status='N'>\n");
			}
			// Key values and names accumulate across the columns of one row, with ':' after each.
			// They are reset when a row is written or filtered out.
			StringBuffer pkFieldValues = new StringBuffer("");
			StringBuffer pkFieldNames = new StringBuffer("");			
			BaseLogger.log("3",userBean,null,"Building XML from ResultSet ");
			start = System.currentTimeMillis();
			String dbDataFormat = genericUtility.getDBDateFormat(); 
			String applDataFormat = genericUtility.getApplDateFormat();
			String dbDataTimeFormat = genericUtility.getDBDateTimeFormat();
			String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
			
			 // Columns are in result-set order, so loop index j is also the 1-based column id used
			 // by pkColIdList and colIdNameMap.
			 ArrayList columnObjs = dw.getColumnsList();			
			 WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitorEJB = new WorkflowProcessInstanceMonitorEJB();			
		
			int count = 0;
			
			while(rs.next())
			{
				HashMap<String,String> fldValueMap = new HashMap<String,String>();
				StringBuffer fieldDataBuff = new StringBuffer();
				StringBuffer detailBuff = new StringBuffer();
				StringBuffer detailDataBuff = new StringBuffer();
				
				for(int j=1; j <= columnObjs.size(); j++)
				{
					
					String data = null;
				
					Column colObj = (Column) columnObjs.get(j-1);
					// DATETIME values are converted from the DB date-time format to the
					// application date-time format; a null column stays null here.
					if(colObj!=null&&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("DATETIME"))
					{
						java.sql.Timestamp currDate =  rs.getTimestamp(j+colOffset);
						data = currDate!=null?genericUtility.getValidDateTimeString(currDate.toString(),dbDataTimeFormat,applDateTimeFormat):null;
					}
					else if(colObj!= null&&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("DATE"))
					{
						java.sql.Date currDate = rs.getDate(j+colOffset);
						data = currDate!=null?genericUtility.getValidDateString(currDate.toString(),dbDataFormat,applDataFormat):null;
					}
					else if(colObj!= null &&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
					{
						// TIMESTAMP values go through the date formats dbDataFormat and
						// applDataFormat rather than the date-time pair used for DATETIME.
						java.sql.Timestamp currDate = rs.getTimestamp(j+colOffset);
						if(currDate != null)
						{
							data =  genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat);
						}
					}
					else if(colObj!=null&&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("TIME"))
					{
						// TIME values are rendered with the display time format.
						java.sql.Timestamp currDate = rs.getTimestamp(j+colOffset);
						if(currDate != null)
						{
							data =  genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat());
						}
					}
					else
					{
						data = rs.getString(j+colOffset);						
					}
					// Null becomes "", so tags, key strings and filter text never carry the word
					// null for an empty column.
					if(data == null)
						data = "";

					//check if the column a part of primary key
					if(pkSize != 0)
					{	
						// With key columns 1 and 3 holding "A01" and "5", pkFieldValues becomes
						// "A01:5:" and pkFieldNames becomes their logical names, each followed by
						// ':'.
						if(pkColIdList.contains(new Integer(j)))
						{
							pkFieldValues.append(data+COLUMN_SEPARATOR);
							pkFieldNames.append((String)colIdNameMap.get(new Integer(j))+COLUMN_SEPARATOR);
						}
					}
					
					// XMLType values are written as raw markup so nested XML stays structured;
					// every other type is wrapped in CDATA.
					if(colObj!=null&&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("XMLType"))
						fieldDataBuff.append("<"+(String)colIdNameMap.get(new Integer(j))+">"+data+"</"+(String)colIdNameMap.get(new Integer(j))+">"+"\n");
					else
						fieldDataBuff.append("<"+(String)colIdNameMap.get(new Integer(j))+"><![CDATA["+data+"]]></"+(String)colIdNameMap.get(new Integer(j))+">"+"\n");
					 // Keyed by logical name; used for the confirm/cancel checks and for the
					 // per-form key override.
					 fldValueMap.put((String)colIdNameMap.get(new Integer(j)), data);
					 // Values with runs of spaces collapsed, joined by ':', form the text that the
					 // global filter searches.
					 detailDataBuff.append(dataTrim(data)+COLUMN_SEPARATOR);
				}
				
				if(workFlowOpt.length() > 0 && workFlowInit.length() > 0 && !"0".equals(workFlowOpt))
				{
					if(confirmCol.length() > 0 && confirmColVal.length() > 0 && confirmColVal.equals(fldValueMap.get(confirmCol)))
					{
						// if record meets the confirmation criteria do not add workflow information
					}
					else if(cancelCol.length() > 0 && cancelColVal.length() > 0  && cancelColVal.equals(fldValueMap.get(cancelCol)))
					{
						// if record meets the cancellation criteria do not add workflow information
					}
					else
					{	
						BaseLogger.log("3",null,null,"DB2XMLGenerator.createXML() in if of getting workflow_status");
						// refId is built from the data window key columns, since the per-form
						// override below has not run yet. The trailing ':' is cut, e.g. "A01:5:"
						// becomes "A01:5".
						String refId =  pkFieldValues.toString();
						int lastIndexOfColon = refId.lastIndexOf(":");
						
						if(lastIndexOfColon > -1 && lastIndexOfColon == refId.length()-1)
							refId = E12GenericUtility.checkNull(refId.substring(0,lastIndexOfColon));
						
						// The status lookup gets this method's open connection.
						String workflowStatus = workflowProcessInstanceMonitorEJB.getProcessStatus(workFlowInit , objName , refSerL ,refId , myCon);
						fieldDataBuff.append("<workflow_status><![CDATA["+workflowStatus+"]]></workflow_status>\n");
					}
				}	
				
				// The row's closing tag goes at the end of the field buffer, which is written
				// right after the opening tag and attribute line.
				fieldDataBuff.append("</"+tagName+objContext+">\n");
				
				String pkFieldValue = "";
				String pkFieldName = "";
				// The per-form list replaces the key. Names are taken in the listed order, and a
				// name missing from fldValueMap contributes "null". For example, "tran_id:" with
				// value A01 gives "A01:".
				if(E12GenericUtility.checkNull(pkFldNames).length() > 0)
				{
					String[] pkFldNamesArr = pkFldNames.split(COLUMN_SEPARATOR);
					
					for(int i = 0; i < pkFldNamesArr.length; i++)
					{
						pkFieldValue += fldValueMap.get(pkFldNamesArr[i]) +COLUMN_SEPARATOR;
						pkFieldName += pkFldNamesArr[i] +COLUMN_SEPARATOR;
					}
					BaseLogger.log("3",userBean,null,"pkFieldValue - ["+pkFieldValue +"]");
					
					pkFieldValues = new StringBuffer("");
					pkFieldNames = new StringBuffer("");
					pkFieldValues.append(pkFieldValue);
					pkFieldNames.append(pkFieldName);
					
				}
				// Only the values lose their trailing ':'; pkNames keeps it.
				if(pkFieldValues.toString().endsWith(":"))
				{	
					pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-1);
				}
				// A non-empty global filter that isDataExist does not match drops the row: nothing
				// is written and domId does not advance.
				if(globalFilterString.trim().length() > 0 && !isDataExist(detailDataBuff.toString(), globalFilterString))
				{
					// a row without the global filter's words is not written
					pkFieldValues = new StringBuffer("");
					pkFieldNames = new StringBuffer("");
				}
				else if(CommonConstants.MAX_BROW_ROW != null && CommonConstants.MAX_BROW_ROW.length() > 0 && isMaxBrowCheck)
				{
					//write rows only up to the maximum number of browse rows
					count++;
					if(count <= Integer.parseInt(CommonConstants.MAX_BROW_ROW))
					{
						// domId is incremented only when a row is written, so written rows get
						// consecutive domIDs.
						detailBuff.append("<"+tagName+objContext+" " +
								""+"dbID='"+pkFieldValues.toString()+"' "+
								"domID='"+domId+++"' "+"objName='"+objName+"' "+
    							"objContext='" +objContext+"'>\n");
						// Every written row starts unchanged (status O, updateFlag N, selected N),
						// with the key field names in pkNames.
						detailBuff.append("<attribute pkNames='"+ pkFieldNames.toString() +"' "+"status='O' updateFlag='N' selected='N' />\n");
    					detailBuff.append(fieldDataBuff.toString());
    					
    					// Each row is flushed as it is written, so large results never have to fit
    					// in memory as one string.
    					bw.write(detailBuff.toString());
				    	bw.flush();
				    	pkFieldValues = new StringBuffer("");
				    	pkFieldNames = new StringBuffer("");
					}
				}
				else
				{
					detailBuff.append("<"+tagName+objContext+" " +
							""+"dbID='"+pkFieldValues.toString()+"' "+
							"domID='"+domId+++"' "+"objName='"+objName+"' "+
							"objContext='" +objContext+"'>\n");
					detailBuff.append("<attribute pkNames='"+ pkFieldNames.toString() +"' "+"status='O' updateFlag='N' selected='N' />\n");
					detailBuff.append(fieldDataBuff.toString());
					
					bw.write(detailBuff.toString());
			    	bw.flush();
			    	pkFieldValues = new StringBuffer("");
			    	pkFieldNames = new StringBuffer("");
					
				}
				
				
			}
			
			workflowProcessInstanceMonitorEJB = null;
			
			// Resources are closed and nulled here so the finally block skips them. bw is closed
			// again in finally, which has no effect on an already closed writer.
			rs.close();rs=null;
			pstmt.close();pstmt=null;
			myCon.close();myCon=null;
			// The query data window is released once all rows are read.
			dw.remove();
			BaseLogger.log("3",userBean,null,"Xml built in ["+(System.currentTimeMillis()-start)+"ms]");
				
			
			if("Taxtran".equals(objName))
			{				
    			bw.write("</Taxes>\n");	
			}	
			
			String moreRecordExists="";
			// With MAX_BROW_ROW "500" and 620 matching rows, NoOfRows reads " Display 500 out of
			// 620 rows ". At or below the limit, it stays empty.
			if(CommonConstants.MAX_BROW_ROW != null && CommonConstants.MAX_BROW_ROW.length() > 0 && isMaxBrowCheck && count>Integer.parseInt(CommonConstants.MAX_BROW_ROW))
			{
				moreRecordExists = " Display "+CommonConstants.MAX_BROW_ROW+" out of "+count+" rows ";
			}
			
			// NoOfRows is written in every successful call, holding empty CDATA when no rows were
			// cut.
			bw.write("<NoOfRows><![CDATA["+moreRecordExists+"]]></NoOfRows>\n");
			
			
			bw.write("</Header0>\n");
			bw.write("</group0>\n");
			bw.write("</DocumentRoot>\n");
			bw.flush();
			bw.close();
			
			// finalizer is an empty hook here, called only after a successful build.
			finalizer();
		}
		catch(Exception e)
		{
			// The exception is logged and rethrown, so no file name is returned and a partly
			// written file can remain on disk.
			BaseLogger.log("0",userBean,null,"Exception :DB2XMLGenerator :createXML ==>\n");
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Closes whatever the try block left open; a failure here is rethrown and replaces any
			// earlier exception.
			try
			{	if(rs != null)
				{
					rs.close();rs = null;
				}
				if(pstmt != null)
				{	
					pstmt.close();pstmt=null;
				}
				if(myCon != null)
				{	
					myCon.close();myCon = null;
				}
				if(bw != null)
				{
					bw.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		// Only the file name is returned; callers resolve it under JBOSSHOME/xmldatafiles.
		return fileName+".xml";
	}
	
/**
 * 
 * @param objName common.xml root tag
 * @param objContext common.xml object tag
 * @param pageContext common.xml dwContext
 * @param qryParam common.xml queryParams
 * @param qryParamType common.xml queryParamTypes
 * @param filterString filterString passed from the client
 * @return name of the generated json file
 */
	
	public String createJSON(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr, String globalFilterString) throws Exception
	{
		// Keeps the MAX_BROW_ROW limit on.
		return createJSON(objName, objContext, pageContext, qryParam, qryParamType, filterString, userInfoStr, globalFilterString, true);
	}
	/**
	 * 
	 * @param objName common.xml root tag
	 * @param objContext common.xml object tag
	 * @param pageContext common.xml dwContext
	 * @param qryParam common.xml queryParams
	 * @param qryParamType common.xml queryParamTypes
	 * @param filterString filterString passed from the client
	 * @return name of the generated json file
	 */
	public String createJSON(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr, String globalFilterString, boolean isMaxBrowCheck) throws Exception
	{
		BaseLogger.log("2",null,null,"[DB2XMLGenerator]Creating json file for \n globalFilterString :"+globalFilterString+": \n objName :"+objName+": \nobjContext :"+objContext+": \npageContext :"+pageContext+": \nqryParam :"+qryParam+": \nqryParamType :"+qryParamType+": \nfilterString :"+filterString+":");
		
		String fileName = null;
		FileOutputStream fout = null;
		Connection myCon = null;
		PreparedStatement pstmt = null;
		UserInfoBean userBean 	= null;
		ResultSet rs=null;
		
		try
		{
			if (userInfoStr != null && userInfoStr.length() > 0){
				userBean = new UserInfoBean(userInfoStr);
			}
			
			BaseLogger.log("3",userBean,null,"In DB2JSONGenerator createJSON 682 this.objName["+this.objName+"] objName["+objName+"]");
			// Both branches leave this.objName equal to the argument.
			this.objName = (this.objName != objName)?objName:this.objName;
			
			BaseLogger.log("3",userBean,null,"In DB2JSONGenerator createJSON 684 this.objName["+this.objName+"]");
			
			String key = objName+pageContext+objContext;
			BaseLogger.log("3",userBean,null,"Key :["+key+"]");
			
		//retrieve workflow and it's parameters
			
			DBAccessEJB dbAccessEJB = new DBAccessEJB();
			String refSerL = "";
			String workFlowOpt = "";
			String workFlowInit = "";
			String confirmCol="", confirmColVal="", cancelCol="", cancelColVal="";			
			
			
			// The TRANSETUP row is chosen by window name 'w_' + objName, and userBean must be
			// non-null for getTransDB() below.
			String condition	= "TRAN_WINDOW = 'w_"+this.objName+"' ";
			
			workFlowOpt = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","WORKFLOW_OPT",condition, userBean.getTransDB()));
			workFlowInit = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","WRKFLW_INIT",condition, userBean.getTransDB()));
			refSerL = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","REF_SER",condition, userBean.getTransDB()));
			
		   	BaseLogger.log("3",userBean,null,"DB2JSONGenerator.createJSON() refSerL::["+refSerL+"]");
			BaseLogger.log("3",userBean,null,"DB2JSONGenerator.createJSON() workFlowOpt::["+workFlowOpt+"]");
			BaseLogger.log("3",userBean,null,"DB2JSONGenerator.createJSON() workFlowInit::["+workFlowInit+"]");			
			
			confirmCol = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CONFIRM_COL",condition, userBean.getTransDB()));
			confirmColVal = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CONFIRM_VAL",condition, userBean.getTransDB()));
			
			BaseLogger.log("3",userBean,null,"DB2JSONGenerator.createJSON() confirmCol@@["+confirmCol+"]");
			BaseLogger.log("3",userBean,null,"DB2JSONGenerator.createJSON() confirmColVal@@["+confirmColVal+"]");
			
			cancelCol = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CANCEL_COL",condition, userBean.getTransDB()));
			cancelColVal = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","CANCEL_VAL",condition, userBean.getTransDB()));

			BaseLogger.log("3",userBean,null,"DB2JSONGenerator.createJSON() cancelCol@@["+cancelCol+"]");
			BaseLogger.log("3",userBean,null,"DB2JSONGenerator.createJSON() cancelColVal@@["+cancelColVal+"]");		
			
			// setObjFormInfoMap only adds or replaces entries, so forms from earlier lists stay in
			// the map.
			if (objFormsDetailList!=null&&objFormsDetailList.size()>0 && !objFormsDetailList.isEmpty())
			{
				// populate objFormInfoMap
				setObjFormInfoMap(objFormsDetailList);				
			}
			String formName ="";
			if(objFormInfoMap!=null && !objFormInfoMap.isEmpty())
			{
				formName = getObjPropValue(objContext, "FORM_NAME");
			}
			
			
			DWFactory dws		= new DWFactory(userBean);
			DWObject dw			= null;
			// This first data window supplies the key list and the column id to logical name map.
			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
				dw			= dws.getDataWindow(objName, pageContext, objContext,formName);
			else 
				dw			= dws.getDataWindow(objName, pageContext, objContext);			
			
			//store the pkColumnId List
			pkColIdList = dw.getKeyList();
			
			//store Column ID-Name Map
			colIdNameMap = dw.getColIDLogNameMap();
			
			//set the DBType to be used for DataExtraction
			database = CommonConstants.DB_NAME;
			
			//set the ID & Logical Name map to be used for converting the result set data to XML
			colLogNameTypeMap = dw.getColIDLogNameMap();
			
			BaseLogger.log("3",userBean,null,"getFormWisePkFldNameMap() - "+getFormWisePkFldNameMap());
			String pkFldNames = "";
			// Per-form key field names, when present, replace the key built from the data window
			// key list.
			if(getFormWisePkFldNameMap() != null && getFormWisePkFldNameMap().containsKey(objContext))
			{
				pkFldNames = getFormWisePkFldNameMap().get(objContext);
			}
			BaseLogger.log("3",userBean,null,"pkFldNames - ["+pkFldNames +"]");
			
			// Getting the Query string from the DW
			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
				dw			= dws.getDataWindow(objName, ((!"1".equals(objContext))&&(pageContext.length() != 0))?"1":pageContext, formName);
			else
				dw			= dws.getDataWindow(objName, ((!"1".equals(objContext))&&(pageContext.length() != 0))?"1":pageContext, objContext);
			
			BaseLogger.log("3",userBean,null,"dw.getTableToBeUpdated() - ["+dw.getTableToBeUpdated() +"]");
			// The table name is needed only for the Oracle paging ORDER BY. When the query window
			// has none, the detail window, page context "2", of the same form is asked instead.
			String tableName=E12GenericUtility.checkNull(dw.getTableToBeUpdated()).toUpperCase();
			// if the table name is blank, take it from the detail data window
			if(tableName==null || tableName.trim().length()==0)
			{
				DWObject dwObj=null;
				
				if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
					dwObj= dws.getDataWindow(objName, "2", formName);
				else
					dwObj= dws.getDataWindow(objName, "2", objContext);
				tableName=E12GenericUtility.checkNull(dwObj.getTableToBeUpdated()).toUpperCase();
			}
			
			String basicQry = "";
			// With paging, the query text is taken from getQueryString(true); without it, from
			// getQueryString().
			if(uptoRowNum != 0) {
				basicQry = dw.getQueryString(true).toUpperCase();
			}else {
				basicQry = dw.getQueryString().toUpperCase();
			}
			
			
			// The filter is added before row security, so the security step sees the filtered
			// WHERE.
			String  finalQuery = getUpdateQuery(basicQry, filterString);
			if(rowSecurityInfo != null)
				finalQuery = getRowSecurityQuery(finalQuery);

					
			ConnDriver con = new ConnDriver();

			// userBean must be non-null here.
			String transDB = userBean.getTransDB();

			myCon = con.getConnectDB(transDB);

			
			
			if(uptoRowNum != 0)
			{
				BaseLogger.log("3",userBean,null,"DB2JSONGenerator.createJSON() : Befour row number appending :\n"+finalQuery);
				// The paging wrapper is added last, after the filter and row security, so it
				// encloses the complete query.
				finalQuery = getRowNumAppendQuery(finalQuery, currentRowNum, uptoRowNum, userBean, tableName, con);
			}
			BaseLogger.log("3",userBean,null,"DB2JSONGenerator : createJSON : Final Query :\n"+finalQuery);
				
			fileName =	String.valueOf(System.currentTimeMillis());
			// Files go under JBOSSHOME/jsondatafiles, named by the millisecond timestamp.
			File fileObj = new File(CommonConstants.JBOSSHOME+File.separator+"jsondatafiles"+File.separator+fileName+".json");
			
			BaseLogger.log("3",userBean,null,"DB2JSONGenerator : createJSON : FileObj :\n"+fileObj.getAbsolutePath());
			
			if(!fileObj.getParentFile().exists())
			{
					fileObj.getParentFile().mkdirs();
			}
			fout = new FileOutputStream(fileObj);
			
			// Collects one array per tag name plus objContext, e.g.
			// {"Detail1":[{...row...},{...row...}]}. If no row is kept, the file holds "{}".
			JSONObject rootObj = new JSONObject();
			JSONObject taxObject = new JSONObject(); 

			BaseLogger.log("3",userBean,null,"Executing Query...........");
			long start = System.currentTimeMillis();
			E12GenericUtility genericUtility = new E12GenericUtility();
						
			pstmt = myCon.prepareStatement(finalQuery);

			// Each value in qryParam needs a matching entry in qryParamType, since the type is cut
			// out with substring(0, indexOf(':')).
			qryParamType = (qryParamType != null && qryParamType.endsWith(":"))?qryParamType:qryParamType+":";
			qryParam = (qryParam != null && qryParam.endsWith(":"))?qryParam:qryParam+":";
			
			if(qryParam != null && finalQuery.indexOf("?") != -1)
			{
				StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
				int pCount = 1;
				while(qryParamTokens.hasMoreTokens())
				{
					// Empty values between separators are skipped by StringTokenizer and shift the
					// later positions.
					String testParam = qryParamTokens.nextToken(COLUMN_SEPARATOR);
					if(qryParamType != null)
					{
						String testParamType = qryParamType.substring(0,qryParamType.indexOf(":"));
						
						if(testParamType.equalsIgnoreCase("DATETIME"))
						{
							if(isRCP) 
								testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
							else
								testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
						}
						else if(testParamType.equalsIgnoreCase("DATE"))
						{
							if(database.equalsIgnoreCase("Oracle"))
							{
								if(isRCP)
									testParam = getValidDateString(testParam,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
								else
									testParam = getValidDateString(testParam, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
								pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
							}
							else
							{
								testParam = genericUtility.getValidDateTimeString(testParam, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateFormat());
								pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
							}
						}
						else if(testParamType.equalsIgnoreCase("DECIMAL"))
						{
							pstmt.setDouble(pCount,Double.parseDouble(testParam));
						}
						else
						{
							pstmt.setString(pCount,testParam);
						}
						qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
					}
					else
					{
						pstmt.setString(pCount,testParam);
					}
					pCount++;
				}
			}
			
			BaseLogger.log("3",userBean,null,"Executing Query :"+finalQuery);
			
			rs = pstmt.executeQuery();
			
			BaseLogger.log("3",userBean,null,"Executed Query in ["+(System.currentTimeMillis()-start)+"ms]");
			
			// Read once before the loop, so each key column check costs a list lookup.
			int pkSize = pkColIdList.size();
			int domId = 1;
			
			// with row number paging the dom ids start at the first requested row
			if(uptoRowNum != 0)
			{
				// With paging, domIDs start at the window's first row number.
				domId = currentRowNum;
			}			
			
			String tagName = "Detail";
			// For Taxtran, rows go under a "Tax" tag name instead of "Detail".
			if("Taxtran".equals(objName))
			{	
				tagName = "Tax";
				taxObject.put("status", "N");
			}
			StringBuffer pkFieldValues = new StringBuffer("");
			StringBuffer pkFieldNames = new StringBuffer("");			
			
			BaseLogger.log("3",userBean,null,"Building XML from ResultSet ");
			start = System.currentTimeMillis();
			String dbDataFormat = genericUtility.getDBDateFormat();
			String applDataFormat = genericUtility.getApplDateFormat();
			String dbDataTimeFormat = genericUtility.getDBDateTimeFormat();
			String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
			
			ArrayList columnObjs = dw.getColumnsList();	
			
			WorkflowProcessInstanceMonitorEJB workflowProcessInstanceMonitorEJB = new WorkflowProcessInstanceMonitorEJB();
			int count = 0;
			boolean isExist = false;
			
			while(rs.next())
			{
				HashMap<String,String> fldValueMap = new HashMap<String,String>();
				StringBuffer fieldDataBuff = new StringBuffer();
				JSONObject fieldDataObj = new JSONObject();
				StringBuffer detailBuff = new StringBuffer();
				StringBuffer detailDataBuff = new StringBuffer();
				
				// Picks the loop range so that each column object lines up with its result-set
				// index. For non-Oracle paging, j runs 0..n-1 and reads column j+1. Otherwise j
				// runs 1..n and reads column j, or j+1 with Oracle paging to skip rn. With three
				// columns, both Oracle cases use j 1..3, reading 2..4 when paging and 1..3 when
				// not.
				int  startCount=0,columnObjSize=0;
				if(uptoRowNum!=0 && !"oracle".equalsIgnoreCase(con.getDBName()))
				{
					startCount=0;
					columnObjSize= columnObjs.size();
				}
				else
				{
					startCount=1;
					columnObjSize= columnObjs.size()+1 ;
				}
					
				
				for(int j=startCount; j < columnObjSize ; j++)
				{
					
					String data = null;
					Column colObj=null;
					if(startCount==0)
						colObj = (Column) columnObjs.get(j);
					else
						colObj = (Column) columnObjs.get(j-1);
					
					// With paging, the value is read at j+1: that skips rn on Oracle and turns the
					// 0-based j into a 1-based index elsewhere.
					if(uptoRowNum!=0)
					{
						if(colObj.getColType().equalsIgnoreCase("DATETIME"))
						{
							java.sql.Timestamp currDate = rs.getTimestamp(j+1);
							data = currDate!=null?genericUtility.getValidDateTimeString(currDate.toString(),dbDataTimeFormat,applDateTimeFormat):null;
						}
						else if(colObj.getColType().equalsIgnoreCase("DATE"))
						{
							java.sql.Date currDate = rs.getDate(j+1);
							data = currDate!=null?genericUtility.getValidDateString(currDate.toString(),dbDataFormat,applDataFormat):null;
						}
						else if(colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
						{
							java.sql.Timestamp currDate = rs.getTimestamp(j+1);
							if(currDate != null)
							{
								data =  genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat);
							}
						}
						else if(colObj.getColType().equalsIgnoreCase("TIME"))
						{
							java.sql.Timestamp currDate = rs.getTimestamp(j+1);
							if(currDate != null)
							{
								data =  genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat());
							}
						}
						else 
						{
							data = rs.getString(j+1);						
						}
					}
					else
					{
					// Without paging, j is already the 1-based result-set index.
					if(colObj.getColType().equalsIgnoreCase("DATETIME"))
					{
						java.sql.Timestamp currDate = rs.getTimestamp(j);
						data = currDate!=null?genericUtility.getValidDateTimeString(currDate.toString(),dbDataTimeFormat,applDateTimeFormat):null;
					}
					else if(colObj.getColType().equalsIgnoreCase("DATE"))
					{
						java.sql.Date currDate = rs.getDate(j);
						data = currDate!=null?genericUtility.getValidDateString(currDate.toString(),dbDataFormat,applDataFormat):null;
					}
					else if(colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
					{
						java.sql.Timestamp currDate = rs.getTimestamp(j);
						if(currDate != null)
						{
							data =  genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat);
						}
					}
					else if(colObj.getColType().equalsIgnoreCase("TIME"))
					{
						java.sql.Timestamp currDate = rs.getTimestamp(j);
						if(currDate != null)
						{
							data =  genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat());
						}
					}
					else 
					{
						data = rs.getString(j);
					}
					}
					// Null becomes "" so JSON values and key strings never hold the word null for
					// an empty column.
					if(data == null)
						data = "";
					//check if the column a part of primary key
					if(pkSize != 0)
					{	
						// The column id checked is always the 1-based data column number: j+1 for
						// non-Oracle paging, j otherwise.
						if(uptoRowNum!=0&&!"oracle".equalsIgnoreCase(con.getDBName()))
						{
							if(pkColIdList.contains(new Integer(j+1)))
							{
								pkFieldValues.append(data+COLUMN_SEPARATOR);
								pkFieldNames.append((String)colIdNameMap.get(new Integer(j+1))+COLUMN_SEPARATOR);
							}	
						}
						else
						{
							if(pkColIdList.contains(new Integer(j)))
							{
								pkFieldValues.append(data+COLUMN_SEPARATOR);
								pkFieldNames.append((String)colIdNameMap.get(new Integer(j))+COLUMN_SEPARATOR);
							}	
						}
					}
					
					// The JSON key is the logical name of the same 1-based column id; XMLType
					// values are stored as plain strings like any other type.
					if(colObj.getColType().equalsIgnoreCase("XMLType"))
					{
						if(uptoRowNum!=0&&!"oracle".equalsIgnoreCase(con.getDBName()))
						{	
							fieldDataBuff.append("<"+(String)colIdNameMap.get(new Integer(j+1))+">"+data+"</"+(String)colIdNameMap.get(new Integer(j+1))+">"+ "\n");
							fieldDataObj.put((String)colIdNameMap.get(new Integer(j+1)), data);
						}	
						else
						{
							fieldDataBuff.append("<"+(String)colIdNameMap.get(new Integer(j))+">"+data+"</"+(String)colIdNameMap.get(new Integer(j))+">"+"\n");
							fieldDataObj.put((String)colIdNameMap.get(new Integer(j)), data);
						}	
					}	
					else
					{
						if(uptoRowNum!=0&&!"oracle".equalsIgnoreCase(con.getDBName()))
						{	
							fieldDataBuff.append("<"+(String)colIdNameMap.get(new Integer(j+1))+"><![CDATA["+data+"]]></"+(String)colIdNameMap.get(new Integer(j+1))+">"+"\n");
							fieldDataObj.put((String)colIdNameMap.get(new Integer(j+1)), data);
						}
						else
						{	
							fieldDataBuff.append("<"+(String)colIdNameMap.get(new Integer(j))+"><![CDATA["+data+"]]></"+(String)colIdNameMap.get(new Integer(j))+">"+"\n");
							fieldDataObj.put((String)colIdNameMap.get(new Integer(j)), data);
						}	
					}
					// Trimming happens after the JSON put, so the file keeps the original spacing.
					// The filter text, the confirm/cancel checks and the key override see the
					// collapsed value.
					data=dataTrim(data);
					detailDataBuff.append(data+COLUMN_SEPARATOR);
					if(uptoRowNum!=0&&!"oracle".equalsIgnoreCase(con.getDBName()))
						fldValueMap.put((String)colIdNameMap.get(new Integer(j+1)), data);
					else
						fldValueMap.put((String)colIdNameMap.get(new Integer(j)), data);
				}				
				
				if(workFlowOpt.length() > 0 && workFlowInit.length() > 0 && !"0".equals(workFlowOpt))
				{
					if(confirmCol.length() > 0 && confirmColVal.length() > 0 && confirmColVal.equals(fldValueMap.get(confirmCol)))
					{
						// if record meets the confirmation criteria do not add workflow information
					}
					else if(cancelCol.length() > 0 && cancelColVal.length() > 0  && cancelColVal.equals(fldValueMap.get(cancelCol)))
					{
						// if record meets the cancellation criteria do not add workflow information
					}
					else
					{	
						BaseLogger.log("3",null,null,"DB2XMLGenerator.createXML() in if of getting workflow_status");
						// The refId comes from the data window key columns with the trailing ':'
						// removed, before the per-form override runs.
						String refId =  pkFieldValues.toString();
						int lastIndexOfColon = refId.lastIndexOf(":");
						
						if(lastIndexOfColon > -1 && lastIndexOfColon == refId.length()-1)
							refId = E12GenericUtility.checkNull(refId.substring(0,lastIndexOfColon));
									
						String workflowStatus = workflowProcessInstanceMonitorEJB.getProcessStatus(workFlowInit , objName , refSerL ,refId , myCon);
						fieldDataBuff.append("<workflow_status><![CDATA["+workflowStatus+"]]></workflow_status>\n");
												
						
						// The workflow status is added as a field of the row object.
						fieldDataObj.put("workflow_status", workflowStatus);
						
					}
				}	
				
				fieldDataBuff.append("</"+tagName+objContext+">\n");
				
				String pkFieldValue = "";
				String pkFieldName = "";
				// The per-form field names replace the key values and names; a name missing from
				// fldValueMap contributes "null".
				if(E12GenericUtility.checkNull(pkFldNames).length() > 0)
				{
					String[] pkFldNamesArr = pkFldNames.split(COLUMN_SEPARATOR);
					
					for(int ii = 0; ii < pkFldNamesArr.length; ii++)
					{
						pkFieldValue += fldValueMap.get(pkFldNamesArr[ii]) +COLUMN_SEPARATOR;
						pkFieldName += pkFldNamesArr[ii] +COLUMN_SEPARATOR;
					}
					BaseLogger.log("3",userBean,null,"pkFieldValue - ["+pkFieldValue +"]");
					
					pkFieldValues = new StringBuffer("");
					pkFieldNames = new StringBuffer("");
					pkFieldValues.append(pkFieldValue);
					pkFieldNames.append(pkFieldName);
					
				}
				if(pkFieldValues.toString().endsWith(":"))
				{	
					pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-1);
				}
				// isExist is recomputed for each row whenever a filter is given, so no result
				// carries over between rows. With an empty filter, the condition below admits
				// every row.
				if(globalFilterString.trim().length() > 0)
				{
					isExist = isDataExist(detailDataBuff.toString(), globalFilterString);
				}
				if(isExist || (globalFilterString.trim().length() == 0))
				{	
					JSONObject attribObject = new JSONObject();
					// Rows past the limit still raise count but get no "attribute" object, so the
					// check after this block skips them.
					if(CommonConstants.MAX_BROW_ROW != null && CommonConstants.MAX_BROW_ROW.length() > 0 && isMaxBrowCheck)
					{
						//add attributes only up to the maximum number of browse rows
						count++;
						if(count <= Integer.parseInt(CommonConstants.MAX_BROW_ROW))
						{
							detailBuff.append("<"+tagName+objContext+" " +
									""+"dbID='"+pkFieldValues.toString()+"' "+
									"domID='"+domId+"' "+"objName='"+objName+"' "+
	    							"objContext='" +objContext+"'>\n");
							// The key name includes the tag, e.g. objContext "1" gives "Detail1
							// dbID".
							attribObject.put(tagName+objContext+" dbID", pkFieldValues.toString());
							// domId advances only for rows that are kept.
							attribObject.put("domID", domId++);
							attribObject.put("objName", objName);
							attribObject.put("objContext", objContext);
	    
							detailBuff.append("<attribute pkNames='"+ pkFieldNames.toString() +"' "+"status='O' updateFlag='N' selected='N' />\n");
							attribObject.put("pkNames", pkFieldNames.toString());
			    					detailBuff.append(fieldDataBuff.toString());
			    					
			    					attribObject.put("status", "O");
			    					attribObject.put("updateFlag", "N");
			    					attribObject.put("selected", "N");
			    					fieldDataObj.put("attribute", attribObject);
						}
					}
					else
					{
						detailBuff.append("<"+tagName+objContext+" " +
								""+"dbID='"+pkFieldValues.toString()+"' "+
								"domID='"+domId+"' "+"objName='"+objName+"' "+
								"objContext='" +objContext+"'>\n");
						detailBuff.append("<attribute pkNames='"+ pkFieldNames.toString() +"' "+"status='O' updateFlag='N' selected='N' />\n");
						detailBuff.append(fieldDataBuff.toString());
						
						attribObject.put(tagName+objContext+" dbID", pkFieldValues.toString());
						attribObject.put("domID", domId++);
						attribObject.put("objName", objName);
						attribObject.put("objContext", objContext);
						attribObject.put("pkNames", pkFieldNames.toString());
						
						attribObject.put("status", "O");
    					attribObject.put("updateFlag", "N");
    					attribObject.put("selected", "N");
    					fieldDataObj.put("attribute", attribObject);
    				}
				}
				
				// Reset for every row, kept or not, so key parts never spill into the next row.
				pkFieldValues = new StringBuffer("");
		    	pkFieldNames = new StringBuffer("");
		    	
		    	// rows without attribute failed the global filter or are past MAX_BROW_ROW
		    	if(!fieldDataObj.has("attribute")){
		    		continue;
		    	}
		    	// The first kept row creates the array, and later rows are appended in result
		    	// order.
		    	if(rootObj.has(tagName+objContext)){
		    		JSONArray colArray = rootObj.getJSONArray(tagName+objContext);
		    		colArray.put(fieldDataObj);
		    	}else{
			    	rootObj.put(tagName+objContext, new JSONArray().put(fieldDataObj));
		    	}
			}
			
			try {
				// The writer uses the user's character encoding, or CommonConstants.ENCODING
				// without a bean. Closing it through try-with-resources also closes fout.
				try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fout,((userBean!=null)?userBean.getCharEnc():CommonConstants.ENCODING)))) {
					bufferedWriter.write(rootObj.toString());
				}
				
			}
			catch (Exception ex) {
				BaseLogger.log("3",null,null,"Error in Writting JSON file ="+ex.getMessage());
				throw ex;
			}
			
			workflowProcessInstanceMonitorEJB = null;
			
			BaseLogger.log("3",userBean,null,"Xml built in ["+(System.currentTimeMillis()-start)+"ms]");
			// The statement and connection are closed in the finally block.
			rs.close();rs=null;

			finalizer();
		}
		catch(Exception e)
		{
			// Logs and rethrows, so no file name is returned.
			BaseLogger.log("0",userBean,null,"Exception :DB2XMLGenerator :createXML ==>\n");
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{	if(rs != null)
				{
					rs.close();rs = null;
				}
				if(pstmt != null)
				{	
					pstmt.close();pstmt=null;
				}
				if(myCon != null)
				{	
					myCon.close();myCon = null;
				}
				if(fout != null)
				{
					fout.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		
		// Only the file name is returned; callers resolve it under JBOSSHOME/jsondatafiles.
		return fileName+".json";
	}
	
/**
 * This Method will return the query string that can be used for Data Extraction
 * @param sqlQry
 * @param filterString
 * @return
 */
    private String getUpdateQuery(String sqlQry, String filterString) throws Exception
	{
	    	try
	    	{
				// A null or empty filter returns the query unchanged.
				if(filterString != null && filterString.length() > 0)
			    {
			    	// the filter goes before a closing GROUP BY or ORDER BY, which is put back after it
			    	int groupIndex = sqlQry.toUpperCase().lastIndexOf(" GROUP BY ");
			    	int orderIndex = sqlQry.toUpperCase().lastIndexOf(" ORDER BY ");
			    	// The filter goes before whichever closing clause comes first. For "... WHERE
			    	// A=1 GROUP BY X ORDER BY Y", the cut is at GROUP BY and " GROUP BY X ORDER BY
			    	// Y" is appended back after the filter.
			    	int closingIndex = (groupIndex != -1 && (orderIndex == -1 || groupIndex < orderIndex)) ? groupIndex : orderIndex;
			    	String closingPart = "";
			    	if(closingIndex != -1)
			    	{
			    		closingPart = sqlQry.substring(closingIndex);
			    		sqlQry = sqlQry.substring(0, closingIndex);
			    	}
			    	boolean isWhereClause = true;
			    	// Only the text before the cut is searched for WHERE, so a WHERE is added when
			    	// the head has none.
			    	if(sqlQry.toUpperCase().indexOf(" WHERE ") == -1)
			    	{
			    		sqlQry += " WHERE ";
			    		isWhereClause = false;
			    	}
			    	if(isWhereClause && (filterString.toUpperCase().startsWith("AND ") || filterString.toUpperCase().startsWith("OR ")))
			    	{
			    		sqlQry += " "+filterString;
			    	}
			    	else if(!isWhereClause && (filterString.toUpperCase().startsWith("AND ") || filterString.toUpperCase().startsWith("OR ")))
			    	{
			    		// With no existing WHERE, a leading AND/OR is dropped. For example,
			    		// "SELECT A FROM T" with "AND B=1" gives "SELECT A FROM T WHERE  B=1".
			    		int index = (filterString.toUpperCase().startsWith("AND ")) ? filterString.toUpperCase().indexOf("AND") + 3 : filterString.toUpperCase().indexOf("OR") + 2;
			    	    sqlQry += filterString.substring(index);
			    	}
			    	else
			    	{
			    		if(isWhereClause)
			    		{
			    			// With an existing WHERE and a filter that has no leading connector,
			    			// the filter is joined with AND.
			    			sqlQry += " AND "+filterString;
			    		}
			    		else
			    		{
			    			 sqlQry += filterString;
			    		}	
			    	}
			    	sqlQry += closingPart;
			    }
			}
			catch(Exception e)
			{
				BaseLogger.log("0",null,null,"[DB2XMLGenerator]:getUpdateQuery :Error:"+e.getMessage());
				throw e;
			}
			return sqlQry;
	}
		
		/**
		 * Parses dateStr with the source format, adding " HH:mm:ss" when the input is longer than
		 * 11 characters, then formats the result with the target format. Any parse failure is
		 * rethrown as ITMException.
		 */
		private String getValidDateString(String dateStr, String sourceDateFormat, String targetDateFormat) 
				throws ITMException
		{
			java.util.Date date = null;
			String retDateStr = "";
				try
				{
					if(sourceDateFormat.indexOf("/") != -1)
					{
						dateStr.replace('/', '-');
					}
					else if(sourceDateFormat.indexOf(".") != -1)							
					{
						dateStr.replace('.', '-');
					}	
						
					// A 10-character date parses with the source pattern alone; a 19-character
					// value with a time part needs the added " HH:mm:ss".
					date = new SimpleDateFormat(sourceDateFormat+((dateStr.length()>11)?" HH:mm:ss":"")).parse(dateStr);
					SimpleDateFormat sdfOutput = new SimpleDateFormat(targetDateFormat);
					retDateStr = sdfOutput.format(date);
				}
				catch(Exception e)
				{
					BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :getValidDateString :==>"+e.getMessage());
					throw new ITMException(e);
				}
				return retDateStr;
		}
	    
		/**
		 * An empty hook run at the end of each successful create method; nothing else happens when
		 * it is called.
		 */
		public void finalizer() throws Exception
		{
			
		}
		
		/**
		 * Table names gathered by readRowSecurity, excluding ACC_FILT. The list is never cleared,
		 * so tables from earlier calls are still added to later FROM clauses.
		 */
		ArrayList selectedTables = new ArrayList();
		/**
		 * Maps a table name to a predicate. Every predicate is ANDed into the WHERE, and every
		 * table other than ACC_FILT is added to the FROM when missing.
		 */
		HashMap rowSecurityInfo = null;
		public void setRowSecurityInfo(HashMap rowSecurityInfo)
		{
			this.rowSecurityInfo = rowSecurityInfo;
		}
		
		/**
		 * Splits the query into select, FROM, WHERE and ORDER BY parts, adds the missing security
		 * tables to FROM and the security predicates to WHERE, then reassembles the parts.
		 * readRowSecurity must run before buildFrom, because it fills selectedTables.
		 */
		public String getRowSecurityQuery(String query) throws Exception
		{
			try
			{
				String orderByPart = null;
				
				// The ORDER BY part is set aside and appended again at the end, so the security
				// predicates land inside WHERE.
				if(query != null && query.contains(" ORDER BY "))
				{
					orderByPart = query.substring(query.indexOf("ORDER BY"),query.length());
					query = query.substring(0,query.indexOf("ORDER BY"));
				}
				int fromIndex = query.toUpperCase().indexOf(" FROM ");
				// The first "WHERE " in the text marks the split between the FROM list and the
				// conditions.
				int whereIndex = query.indexOf("WHERE ");
				StringBuffer finalQuery = new StringBuffer();
				String selectPart = query.substring(0,fromIndex);
				BaseLogger.log("3",null,null,"selectPart :["+selectPart+"]");
				
				String fromPart = null; String wherePart = null; 
				
				String rowSecurityWhere = readRowSecurity();
				String joinPredicates = null;

				if(whereIndex != -1)
				{	
					// Both offsets stop one character short of the keyword's trailing space, so
					// each part starts with a space.
					fromPart = query.substring(fromIndex+5,whereIndex);
					wherePart = query.substring(whereIndex+5);
				}
				else
				{
					fromPart = query.substring(fromIndex+5);
				}
				
				fromPart = buildFrom(fromPart);
				wherePart = buildWhere(wherePart, rowSecurityWhere, joinPredicates);	
				
				finalQuery.append(selectPart);
				finalQuery.append(fromPart);
				
				// buildWhere returns "" when there are neither conditions nor security predicates,
				// so nothing is appended then.
				if(wherePart != null)
					finalQuery.append(wherePart);
				
				if(orderByPart != null)
					finalQuery.append(" "+orderByPart);
				
				return finalQuery.toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		
		/**
		 * Joins every predicate of rowSecurityInfo with AND and wraps the result in parentheses.
		 * For example, {EMP: "EMP.SITE='S1'", ACC_FILT: "X=1"} gives "(EMP.SITE='S1' AND X=1)", in
		 * HashMap iteration order. It returns null when the map is null or empty.
		 */
		private String readRowSecurity()throws Exception
		{
			try
			{
				StringBuffer securityBuffer = new StringBuffer();
				if(rowSecurityInfo != null)
				{
					Iterator iter = rowSecurityInfo.keySet().iterator();
					while(iter.hasNext())
					{
						String tableName = (String) iter.next();
						securityBuffer.append(rowSecurityInfo.get(tableName) + " AND ");
						
						// ACC_FILT adds only a predicate, never a table; other names are recorded
						// once each, after trimming.
						if(!"ACC_FILT".equals(tableName) && !selectedTables.contains(tableName.trim()))
						{
							selectedTables.add(tableName.trim());
						}
					}
				}
				if(securityBuffer != null && securityBuffer.length() > 0)
				{
					// The last " AND " is replaced by a space and the result trimmed, which
					// removes the dangling connector.
					int index = securityBuffer.toString().lastIndexOf(" AND ");

					if(index != -1)
						securityBuffer.replace(index,index + 5," ");
					
					return "("+securityBuffer.toString().trim() + ")";
				}
				return null;
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		
		/**
		 * Returns " FROM " plus the original list, followed by every selected table that is not
		 * already listed. For example, " EMP E, DEPT D" with selected EMP and SITE gives " FROM
		 * EMP E, DEPT D,SITE ".
		 */
		private String buildFrom(String fromPart)throws Exception
		{	
			
			StringBuffer fromBuffer = new StringBuffer();
			try
			{
				StringTokenizer st = new StringTokenizer(fromPart,",");
				String currToken = "";
				ArrayList existingTables = new ArrayList();
				
				while(st.hasMoreTokens())
				{
					currToken = st.nextToken().trim();
					// Only the text before the first space is kept, so an alias such as "EMP E"
					// counts as table EMP.
					if(currToken.indexOf(" ") != -1)
					{
						currToken = currToken.substring(0,currToken.indexOf(" "));
					}
					existingTables.add(currToken.toUpperCase());
				}
				 
				for(int ctr=0; ctr<selectedTables.size();ctr++)
				{
					String tableName = ((String)selectedTables.get(ctr)).toUpperCase();
					tableName = (tableName != null)?tableName.trim():tableName;
					if(!existingTables.contains(tableName))
					{	
						fromBuffer.append(tableName+",");
					}
				}
				
				if(fromBuffer != null && fromBuffer.length() > 0)
				{
					int index = fromBuffer.toString().lastIndexOf(',');
					if(index != -1)
						fromBuffer.replace(index, index + 1," ");
					return " FROM "+fromPart + "," + fromBuffer.toString();
				}
				return " FROM "+fromPart;
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		
		/**
		 * Rebuilds the WHERE clause. The security predicates go after the existing conditions but
		 * before any GROUP BY, which is appended back at the end. For example, " A=1 GROUP BY X"
		 * with "(P)" gives " WHERE  A=1 AND (P) GROUP BY X".
		 */
		private String buildWhere(String wherePart, String rowSecurityWhere,String joinPredicates)throws Exception
		{
			StringBuffer whereBuf = new StringBuffer();
			String groupPart = null;int groupIndex = -1;
			boolean isExist = false;
			try
			{
				if(wherePart != null)
				{
					isExist = true;
					whereBuf.append(" WHERE ");
					
					groupIndex = wherePart.indexOf(" GROUP BY ");
					if(groupIndex != -1)
						whereBuf.append(wherePart.substring(0,groupIndex));
					else{
						BaseLogger.log("3",null,null,"\n\n\n\t\t GROUP BY  CLAUSE NOT FOUND ..");
						whereBuf.append(wherePart);
					}
				}
				
				if(rowSecurityWhere != null)
				{
					// With no existing conditions, the security predicates open the WHERE clause
					// themselves.
					if(!isExist)
						whereBuf.append(" WHERE ");
					else
						whereBuf.append(" AND ");
					 whereBuf.append(rowSecurityWhere);
				}
				
				if(joinPredicates != null)
				{
					if(!isExist)
						whereBuf.append(" WHERE ");
					else
						whereBuf.append(" AND ");
					
					whereBuf.append(joinPredicates);
				}
				if(groupIndex != -1)
					whereBuf.append(wherePart.substring(groupIndex));

				return whereBuf.toString();				
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		
		/**
		 * Reads setting/DateFormat.xml under the application context and returns the text of the
		 * first DISP_DATE_FORMAT element. External entities are turned off before parsing, and any
		 * failure is rethrown as ITMException.
		 */
		private String getDispDateFormat() throws ITMException,Exception
		{
			String dateFormatStr = null;
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(CommonConstants.APPLICATION_CONTEXT+File.separator+"setting" + File.separator + "DateFormat.xml");
				NodeList nlDateFormat = doc.getElementsByTagName("DISP_DATE_FORMAT");
				Node ndDateFormat = nlDateFormat.item(0);
				dateFormatStr = ndDateFormat.getFirstChild().getNodeValue();
			}
			catch(Exception e)
			{
				BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :getDispDateFormat :==>\n"+e);
				throw new ITMException(e);
			}
			return dateFormatStr;
		}
		
		/**
		 * Switches DATETIME parameters, and DATE parameters on Oracle, to the display date format.
		 */
		public void setRCP(boolean isRCP)
		{
			this.isRCP = isRCP;
		}
   
		/**
		 * Returns the list built by the last createDataMap or createJSONDataMap call.
		 */
		public ArrayList getpkDetaiList() 
		{
			return pkDetaiList;
		}
		/**
		 * Case-insensitive substring test of the row text against the filter words. If the filter
		 * contains "AND", every part split on " AND " must appear; otherwise, if it contains "OR",
		 * any part split on " OR " is enough; otherwise the whole filter must appear. For example,
		 * "john or mary" matches row text "A01:JOHN SMITH".
		 */
		public boolean isDataExist(String data, String filterStr)
		{
			data= data.toUpperCase();
			filterStr = filterStr.toUpperCase();
			boolean isExist =false; 
			try
			{
				if(filterStr != null && filterStr.length() > 0)
				{
					if(filterStr.indexOf("AND") != -1)
					{
						String[] andStringArray =  filterStr.split(" AND ");
						
						for(int cnt = 0; cnt < andStringArray.length; cnt++)
						{
							
							// The first missing part sets false and stops, so all parts must be
							// found.
							if(data.indexOf(andStringArray[cnt].trim()) != -1)
							{
								isExist = true;
							}
							else
							{
								isExist = false;
								break;
							}
						}
					}
					else if(filterStr.indexOf("OR") != -1)
					{
						String[] orStringArray =  filterStr.split(" OR ");
						for(int cnt = 0; cnt < orStringArray.length; cnt++)
						{
							// The first part found sets true and stops.
							if(data.indexOf(orStringArray[cnt].trim()) != -1)
							{
								isExist = true;
								break;
							}
							else
							{
								isExist = false;
							}
						}
					}
					else
					{
						if(data.indexOf(filterStr.trim()) != -1)
						{
							isExist = true;
						}
					}	
				}	
			
			}
			catch(Exception e)
			{
				BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :isDataExist :==>\n"+e);
				e.printStackTrace();
			}
			return isExist;
		}
		
		/**
		 * Collapses runs of spaces and trims. For example, "  A   B " splits on single spaces,
		 * drops the empty pieces and rebuilds "A B". A value with no inner space is only trimmed.
		 * Callers pass non-null values, since the final trim runs outside the try.
		 */
		private String dataTrim(String data)
		{
			String trimData= "";
			try
			{
				if(data != null && data.length() > 0 && data.trim().indexOf(" ") != -1)
				{
					String[] andStringArray =  data.split(" ");
					for(int cnt = 0; cnt < andStringArray.length; cnt++)
					{
						if(andStringArray[cnt] != null && andStringArray[cnt].length() > 0)
						{
							trimData = trimData + " " + andStringArray[cnt].trim();
						}
					}
				}	
				else
					trimData = data;
			}
			catch(Exception e)
			{
				BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :dataTrim :==>\n"+e);
				e.printStackTrace();
			}
			return trimData.trim();
		}
		

		private void printColObj(Column colObj)
		{
			if(colObj!=null)
			{
				BaseLogger.log("3",null,null,"@printColObj Column ColType["+colObj.getColType()+"]");
				BaseLogger.log("3",null,null,"@printColObj Column LogicalName["+colObj.getLogicalName()+"]");
				BaseLogger.log("3",null,null,"@printColObj Column DisplayName["+colObj.getDisplayName()+"]");
			}
		}
		

		
	/**
	 * Builds a TreeMap from key string to XML fragments: rows that share a key have their
	 * fragments concatenated in result order, and every row's key is added to pkDetaiList. The
	 * data window is found by one name, objName plus page ("1" or pageContext) plus form name. For
	 * example, "sorder", objContext "2", pageContext "2" and no form entry look up "sorder12".
	 * There is no paging, global filter or workflow status here.
	 */
	public TreeMap createDataMap(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String recordTagName, String userInfostr) throws Exception
	{

		TreeMap dataMap = new TreeMap();
		HashMap domIdCtrMap = new HashMap();
		
		Connection myCon = null;
		// Replaced on every call so it lists only this call's rows.
		pkDetaiList = new ArrayList();
		
		PreparedStatement pstmt = null;
		ResultSet rs=null;
		UserInfoBean userBean 	= null;
		try
		{
			if (userInfostr != null && userInfostr.length() > 0){
				userBean = new UserInfoBean(userInfostr);
			}
			
			E12GenericUtility genericUtility = new E12GenericUtility();
			
			BaseLogger.log("3",null,null,"In DB2XMLGenerator createXML 2115 this.objName["+this.objName+"] objName["+objName+"]");
			this.objName = (this.objName != objName)?objName:this.objName;
			BaseLogger.log("3",null,null,"In DB2XMLGenerator createXML 2117 this.objName["+this.objName+"] objName["+objName+"]");
			
			String key = objName+pageContext+objContext;
					
			BaseLogger.log("3",null,null,"Key :["+key+"]");
			
			long metadataTime = System.currentTimeMillis();
			
			DWFactory dws		= new DWFactory(userBean);
			BaseLogger.log("3",null,null,"getFormWisePkFldNameMap() - "+getFormWisePkFldNameMap());
			String pkFldNames = "";
			if(getFormWisePkFldNameMap() != null && getFormWisePkFldNameMap().containsKey(objContext))
			{
				pkFldNames = getFormWisePkFldNameMap().get(objContext);
			}
			BaseLogger.log("3",null,null,"pkFldNames - ["+pkFldNames +"]");

			// Getting the Query string from the DW
			
			if (objFormsDetailList!=null&&objFormsDetailList.size()>0 && !objFormsDetailList.isEmpty())
			{
				// populate objFormInfoMap
				setObjFormInfoMap(objFormsDetailList);				
			}
			
			BaseLogger.log("3",null,null,"createXML >> this.objFormInfoMap ::" +objFormInfoMap);				
			
			

			// getFormName falls back to objContext when the form has no name, so the lookup name
			// is never missing its last part.
			String formName = getFormName(objContext);			
			DWObject dw			= dws.getDataWindow(objName +((!"1".equals(objContext))&&(pageContext.length() != 0)?"1":pageContext)+formName);
			String basicQry = dw.getQueryString().toUpperCase();
			metadataTime = System.currentTimeMillis()-metadataTime;
			database = CommonConstants.DB_NAME;
			String dbName = CommonConstants.DB_NAME;
			
			pkColIdList = dw.getKeyList();
				
			ArrayList pkColumnIdList = dw.getKeyList();
			
			int pkSize = pkColumnIdList.size();
			
			colIdNameMap = dw.getColIDLogNameMap();
			HashMap columnIdNameMap = dw.getColIDLogNameMap();
			// The column count comes from the name map and must equal the column list size, which
			// is checked after the query runs.
			int noOfCols = columnIdNameMap.size();
			int domId = 1;
			String dbDataFormat = genericUtility.getDBDateFormat();
			String applDataFormat = genericUtility.getApplDateFormat();
			
			String finalQuery = getUpdateQuery(basicQry, filterString);
			
			genericUtility.getDispDateFormat();
			genericUtility.getDispDateTimeFormat();
			String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
			genericUtility.getDBDateTimeFormat();
			if(rowSecurityInfo != null)
				finalQuery = getRowSecurityQuery(finalQuery);
			
			// userBean must be non-null, since the connection is chosen by its transaction
			// database.
			String transDB = userBean.getTransDB();
			myCon = new ConnDriver().getConnectDB(transDB);	
			
			BaseLogger.log("3",null,null,"Executing Query...........");
			long queryExecutionTime = System.currentTimeMillis();
		
			pstmt = myCon.prepareStatement(finalQuery);
		
			// Both lists are given a trailing ':' so each type has a terminator.
			qryParamType = (qryParamType != null && qryParamType.endsWith(":"))?qryParamType:qryParamType+":";
			qryParam = (qryParam != null && qryParam.endsWith(":"))?qryParam:qryParam+":";
			
			if(qryParam != null && finalQuery.indexOf("?") != -1)
			{
				StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
				int pCount = 1;
				while(qryParamTokens.hasMoreTokens())
				{
					String testParam = qryParamTokens.nextToken(COLUMN_SEPARATOR);
					// When no ':' is left, the remaining text is used as the type. Once the list
					// is exhausted, that type is "" and further values bind as strings.
					if(qryParamType != null)
					{
					   
						String testParamType = "";
					    if(qryParamType.contains(":")) {
					    	     testParamType = qryParamType.substring(0,qryParamType.indexOf(":"));
					    	}
						else {
							   testParamType=qryParamType;
							}
						
						if(testParamType.equalsIgnoreCase("DATETIME"))
						{
							if(isRCP) 
								testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
							else
								testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							
							pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
						}
						else if(testParamType.equalsIgnoreCase("DATE"))
						{
							if(dbName.equalsIgnoreCase("Oracle"))
							{
								if(isRCP)
									testParam = getValidDateString(testParam,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
								else
									testParam = getValidDateString(testParam, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							
								pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
							}
							else
							{
								testParam = genericUtility.getValidDateTimeString(testParam, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateFormat());
							
								pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
							}
						}
						else if(testParamType.equalsIgnoreCase("DECIMAL"))
						{
							pstmt.setDouble(pCount,Double.parseDouble(testParam));
						}
						else
						{
							pstmt.setString(pCount,testParam);
						}
						qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
					}
					else
					{
						pstmt.setString(pCount,testParam);
					}
					pCount++;
				}
			}
			
			BaseLogger.log("3",null,null,"Executing Query :"+finalQuery);
			
			rs = pstmt.executeQuery();
			
			queryExecutionTime = System.currentTimeMillis()-queryExecutionTime;
						
			ResultSetMetaData rsmdata = rs.getMetaData();
			int noOfColumns = rsmdata.getColumnCount();
			ArrayList colTypeList = new ArrayList();
			for(int j=1;j<=noOfColumns;j++)
			 colTypeList.add(new Integer(rsmdata.getColumnType(j)));
			
			StringBuffer pkFieldValues = new StringBuffer("");
			StringBuffer pkFieldNames = new StringBuffer("");	
			long dataMapBuiltTime = System.currentTimeMillis();
			
			 ArrayList  columnObjs = dw.getColumnsList();	
			int columnObjsSize = columnObjs.size();
			// The columns are read by position, so a mismatch between the column list and the name
			// map stops the call before any row is read.
			if(columnObjsSize!=noOfCols)
			{
				BaseLogger.log("0",null,null,"columnObjsSize="+columnObjsSize+"noOfCols="+noOfCols);
				throw new Exception("ArrayList columnObjs size is not same as HashMap columnIdNameMap Size");
			}
			
			while(rs.next())
			{
				HashMap<String,String> fldValueMap = new HashMap<String,String>();
				StringBuffer fieldDataBuff = new StringBuffer();
				StringBuffer detailBuff = new StringBuffer();
				for(int d=1; d <= noOfCols; d++)
				{
					String data = null;
				
					Column colObj = (Column) columnObjs.get(d-1);
					if(colObj.getColType().equalsIgnoreCase("DATETIME"))
					{
						java.sql.Timestamp currDate = rs.getTimestamp(d);
						// DATETIME values are formatted straight from the Timestamp with the
						// application date-time format.
						data = currDate!=null?genericUtility.getValidDateTimeString(currDate, applDateTimeFormat):null;	
					}
					else if(colObj.getColType().equalsIgnoreCase("DATE"))
					{
						 java.sql.Date currDate = rs.getDate(d);
						 data = currDate!=null?genericUtility.getValidDateString(currDate.toString(),dbDataFormat,applDataFormat):null;
					}
					else if(colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
					{
						java.sql.Timestamp currDate = rs.getTimestamp(d);
						if(currDate != null)
						{
							data = currDate!=null?genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat):null;	
						}
					}
					else if(colObj.getColType().equalsIgnoreCase("TIME"))
					{
						java.sql.Timestamp currDate = rs.getTimestamp(d);
						if(currDate != null)
						{
							data = currDate!=null?genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat()):null;
						}
					}
					else
					{	
						data = rs.getString(d);						
					}
					if(data == null)
						data = "";
					if(pkSize != 0)
					{	
						if(pkColumnIdList.contains(new Integer(d)))
						{
							pkFieldValues.append(data+COLUMN_SEPARATOR);
							pkFieldNames.append((String)columnIdNameMap.get(new Integer(d))+COLUMN_SEPARATOR);
						}
						
					}
					if(colObj.getColType().equalsIgnoreCase("XMLType"))
						fieldDataBuff.append("<"+(String)columnIdNameMap.get(new Integer(d))+">"+data+"</"+(String)columnIdNameMap.get(new Integer(d))+">"+"\n");
					else
						fieldDataBuff.append("<"+(String)columnIdNameMap.get(new Integer(d))+"><![CDATA["+data+"]]></"+(String)columnIdNameMap.get(new Integer(d))+">"+"\n");
					fldValueMap.put((String)columnIdNameMap.get(new Integer(d)), data);
				}
			
				String pkFieldValue = "";
				String pkFieldName = "";
				if(E12GenericUtility.checkNull(pkFldNames).length() > 0)
				{
					String[] pkFldNamesArr = pkFldNames.split(COLUMN_SEPARATOR);
					
					for(int ii = 0; ii < pkFldNamesArr.length; ii++)
					{
						pkFieldValue += fldValueMap.get(pkFldNamesArr[ii]) +COLUMN_SEPARATOR;
						pkFieldName += pkFldNamesArr[ii] +COLUMN_SEPARATOR;
					}
					BaseLogger.log("3",null,null,"pkFieldValue - ["+pkFieldValue +"]");
					
					pkFieldValues = new StringBuffer("");
					pkFieldNames = new StringBuffer("");
					pkFieldValues.append(pkFieldValue);
					pkFieldNames.append(pkFieldName);
					
				}
				if(pkFieldValues.toString().endsWith(":"))
				{	
					pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-1);
				}
				
				String pkValuesStr = pkFieldValues.toString();
				// count the records sharing the same key; the count is used as domID
				Integer domIdCtrObj = (Integer) domIdCtrMap.get(pkValuesStr);
				int domIdCtr = 0;
				if(domIdCtrObj != null)
				 domIdCtr = domIdCtrObj.intValue();
				 domIdCtrMap.put(pkValuesStr,new Integer(domIdCtr+1));
				
				// An empty recordTagName writes only the attribute line and the field elements,
				// without a wrapping record element.
				if(recordTagName.length() > 0)
				{
					if(objContext != null && "1".equals(objContext))
					{
						// The local domId stays 1, so the id reads objContext:1:key, e.g.
						// "1:1:A01".
						String id = (objContext+":"+domId+":"+pkValuesStr);
						detailBuff.append("<"+recordTagName+objContext+" " +
								"id='"+id+"' "+
								"dbID='"+pkValuesStr+"' "+
								"domID='"+((Integer) domIdCtrMap.get(pkValuesStr)).intValue()+"' "+"objName='"+objName+"' "+
		    					"objContext='" +objContext+"'>\n");
					}
					else
					{
						detailBuff.append("<"+recordTagName+objContext+" " +
								"dbID='"+pkValuesStr+"' "+
								"domID='"+((Integer) domIdCtrMap.get(pkValuesStr)).intValue()+"' "+"objName='"+objName+"' "+
		    					"objContext='" +objContext+"'>\n");
					}
				}
				detailBuff.append("<attribute pkNames='"+ pkFieldNames.toString() +"' "+"status='O' updateFlag='N' selected='N' />\n");
				
				detailBuff.append(fieldDataBuff.toString());					
    			if(recordTagName.length() > 0)
    				detailBuff.append("</"+recordTagName+objContext+">\n");
				
				// TreeMap orders the keys by String comparison, so "10" sorts before "9". A
				// repeated key gets its new fragment appended to the earlier text.
				String dataValue = (String) dataMap.get(pkValuesStr);
				if(dataValue == null)
					dataValue  = "";
					dataMap.put(pkValuesStr, dataValue + detailBuff.toString());
				pkDetaiList.add(pkValuesStr);	

				
				pkFieldValues = new StringBuffer("");
				pkFieldNames = new StringBuffer("");
			}
			
			dataMapBuiltTime = System.currentTimeMillis()-dataMapBuiltTime;
			// The connection is closed in the finally block.
			rs.close();
		    rs=null;
			pstmt.close();
			pstmt=null;
			BaseLogger.log("3",null,null,"Time log : metadataTime :["+metadataTime+"] queryExecutionTime :["+queryExecutionTime+"] dataMapBuiltTime :["+dataMapBuiltTime+"] Total time :["+(metadataTime+queryExecutionTime+dataMapBuiltTime)+"]");
			
		}
		catch(Exception e)
		{
			BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :createXML ==>\n");
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{	if(rs != null)
				{
					rs.close();rs = null;
				}
				if(pstmt != null)
				{	
					pstmt.close();pstmt=null;
				}
				if(myCon != null)
				{	
					myCon.close();myCon = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}

		return dataMap;
	}
	
	
		/**
		 * Same flow as createDataMap, but each map value holds the JSON text of the rows sharing a
		 * key, joined by "," without enclosing brackets. The attributes sit under "attrib" inside
		 * each row object.
		 */
		public TreeMap createJSONDataMap(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String recordTagName, String userInfostr) throws Exception
		{

			TreeMap dataMap = new TreeMap();
			HashMap domIdCtrMap = new HashMap();
			
			Connection myCon = null;
			pkDetaiList = new ArrayList();
			
			PreparedStatement pstmt = null;
			ResultSet rs=null;
			UserInfoBean userBean 	= null;
			try
			{
				if (userInfostr != null && userInfostr.length() > 0){
					userBean = new UserInfoBean(userInfostr);
				}
				
				E12GenericUtility genericUtility = new E12GenericUtility();
				
				BaseLogger.log("3",null,null,"In DB2XMLGenerator createJSONDataMap 2115 this.objName["+this.objName+"] objName["+objName+"]");
				this.objName = (this.objName != objName)?objName:this.objName;
				BaseLogger.log("3",null,null,"In DB2XMLGenerator createJSONDataMap 2117 this.objName["+this.objName+"] objName["+objName+"]");
				
				String key = objName+pageContext+objContext;
						
				BaseLogger.log("3",null,null,"Key :["+key+"]");
				
				long metadataTime = System.currentTimeMillis();
				
				DWFactory dws		= new DWFactory(userBean);
				BaseLogger.log("3",null,null,"getFormWisePkFldNameMap() - "+getFormWisePkFldNameMap());
				String pkFldNames = "";
				if(getFormWisePkFldNameMap() != null && getFormWisePkFldNameMap().containsKey(objContext))
				{
					pkFldNames = getFormWisePkFldNameMap().get(objContext);
				}
				BaseLogger.log("3",null,null,"pkFldNames - ["+pkFldNames +"]");

				// Getting the Query string from the DW
				
				if (objFormsDetailList!=null&&objFormsDetailList.size()>0 && !objFormsDetailList.isEmpty()){
					
					setObjFormInfoMap(objFormsDetailList);				
				}
				
				BaseLogger.log("3",null,null,"createXML >> this.objFormInfoMap ::" +objFormInfoMap);				
				
				

				String formName = getFormName(objContext);			
				DWObject dw			= dws.getDataWindow(objName +((!"1".equals(objContext))&&(pageContext.length() != 0)?"1":pageContext)+formName);
				String basicQry = dw.getQueryString().toUpperCase();
				metadataTime = System.currentTimeMillis()-metadataTime;
				database = CommonConstants.DB_NAME;
				String dbName = CommonConstants.DB_NAME;
				
				pkColIdList = dw.getKeyList();
					
				ArrayList pkColumnIdList = dw.getKeyList();
				
				int pkSize = pkColumnIdList.size();
				
				colIdNameMap = dw.getColIDLogNameMap();
				HashMap columnIdNameMap = dw.getColIDLogNameMap();
				int noOfCols = columnIdNameMap.size();
				int domId = 1;
				String dbDataFormat = genericUtility.getDBDateFormat();
				String applDataFormat = genericUtility.getApplDateFormat();
				
				String finalQuery = getUpdateQuery(basicQry, filterString);
				
				genericUtility.getDispDateFormat();
				genericUtility.getDispDateTimeFormat();
				String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
				genericUtility.getDBDateTimeFormat();
				if(rowSecurityInfo != null)
					finalQuery = getRowSecurityQuery(finalQuery);
				
				String transDB = userBean.getTransDB();
				myCon = new ConnDriver().getConnectDB(transDB);	
				
				BaseLogger.log("3",null,null,"Executing Query...........");
				long queryExecutionTime = System.currentTimeMillis();
			
				pstmt = myCon.prepareStatement(finalQuery);
			
				qryParamType = (qryParamType != null && qryParamType.endsWith(":"))?qryParamType:qryParamType+":";
				qryParam = (qryParam != null && qryParam.endsWith(":"))?qryParam:qryParam+":";
				
				if(qryParam != null && finalQuery.indexOf("?") != -1)
				{
					StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
					int pCount = 1;
					while(qryParamTokens.hasMoreTokens())
					{
						String testParam = qryParamTokens.nextToken(COLUMN_SEPARATOR);
						if(qryParamType != null)
						{
						   
							String testParamType = "";
						    if(qryParamType.contains(":")) {
						    	     testParamType = qryParamType.substring(0,qryParamType.indexOf(":"));
						    	}
							else {
								   testParamType=qryParamType;
								}
							
							if(testParamType.equalsIgnoreCase("DATETIME"))
							{
								if(isRCP) 
									testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
								else
									testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
								
								pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
							}
							else if(testParamType.equalsIgnoreCase("DATE"))
							{
								if(dbName.equalsIgnoreCase("Oracle"))
								{
									if(isRCP)
										testParam = getValidDateString(testParam,genericUtility.getDispDateFormat(), genericUtility.getDBDateFormat());
									else
										testParam = getValidDateString(testParam, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
								
									pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
								}
								else
								{
									testParam = genericUtility.getValidDateTimeString(testParam, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateFormat());
								
									pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
								}
							}
							else if(testParamType.equalsIgnoreCase("DECIMAL"))
							{
								pstmt.setDouble(pCount,Double.parseDouble(testParam));
							}
							else
							{
								pstmt.setString(pCount,testParam);
							}
							qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
						}
						else
						{
							pstmt.setString(pCount,testParam);
						}
						pCount++;
					}
				}
				
				BaseLogger.log("3",null,null,"Executing Query :"+finalQuery);
				
				rs = pstmt.executeQuery();
				
				queryExecutionTime = System.currentTimeMillis()-queryExecutionTime;
							
				ResultSetMetaData rsmdata = rs.getMetaData();
				int noOfColumns = rsmdata.getColumnCount();
				ArrayList colTypeList = new ArrayList();
				for(int j=1;j<=noOfColumns;j++)
				 colTypeList.add(new Integer(rsmdata.getColumnType(j)));
				
				StringBuffer pkFieldValues = new StringBuffer("");
				StringBuffer pkFieldNames = new StringBuffer("");	
				long dataMapBuiltTime = System.currentTimeMillis();
				
				 ArrayList  columnObjs = dw.getColumnsList();	
				int columnObjsSize = columnObjs.size();
				if(columnObjsSize!=noOfCols)
				{
					BaseLogger.log("0",null,null,"columnObjsSize="+columnObjsSize+"noOfCols="+noOfCols);
					throw new Exception("ArrayList columnObjs size is not same as HashMap columnIdNameMap Size");
				}
				
				while(rs.next())
				{
					JSONObject filedObj=new JSONObject();
					// Receives the same row object once per column, so all its entries refer to
					// filedObj; it is only logged.
					JSONArray fieldJSONArray=new JSONArray();
					HashMap<String,String> fldValueMap = new HashMap<String,String>();
					StringBuffer fieldDataBuff = new StringBuffer();
					StringBuffer detailBuff = new StringBuffer();
					for(int d=1; d <= noOfCols; d++)
					{
						String data = null;
					
						Column colObj = (Column) columnObjs.get(d-1);
						if(colObj.getColType().equalsIgnoreCase("DATETIME"))
						{
							java.sql.Timestamp currDate = rs.getTimestamp(d);
							data = currDate!=null?genericUtility.getValidDateTimeString(currDate, applDateTimeFormat):null;	
						}
						else if(colObj.getColType().equalsIgnoreCase("DATE"))
						{
							 java.sql.Date currDate = rs.getDate(d);
							 data = currDate!=null?genericUtility.getValidDateString(currDate.toString(),dbDataFormat,applDataFormat):null;
						}
						else if(colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
						{
							java.sql.Timestamp currDate = rs.getTimestamp(d);
							if(currDate != null)
							{
								data = currDate!=null?genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat):null;	
							}
						}
						else if(colObj.getColType().equalsIgnoreCase("TIME"))
						{
							java.sql.Timestamp currDate = rs.getTimestamp(d);
							if(currDate != null)
							{
								data = currDate!=null?genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat()):null;
							}
						}
						else
						{	
							data = rs.getString(d);						
						}
						if(data == null)
							data = "";
						if(pkSize != 0)
						{	
							if(pkColumnIdList.contains(new Integer(d)))
							{
								pkFieldValues.append(data+COLUMN_SEPARATOR);
								pkFieldNames.append((String)columnIdNameMap.get(new Integer(d))+COLUMN_SEPARATOR);
							}
							
						}
						if(colObj.getColType().equalsIgnoreCase("XMLType")){
							fieldDataBuff.append("<"+(String)columnIdNameMap.get(new Integer(d))+">"+data+"</"+(String)columnIdNameMap.get(new Integer(d))+">"+"\n");
							filedObj.put((String)columnIdNameMap.get(new Integer(d)), data);
							fieldJSONArray.put(filedObj);
						}else{
							fieldDataBuff.append("<"+(String)columnIdNameMap.get(new Integer(d))+"><![CDATA["+data+"]]></"+(String)columnIdNameMap.get(new Integer(d))+">"+"\n");
							filedObj.put((String)columnIdNameMap.get(new Integer(d)), data);
							fieldJSONArray.put(filedObj);
						}
						// fldValueMap feeds the per-form key override below; values are stored
						// untrimmed here.
						fldValueMap.put((String)columnIdNameMap.get(new Integer(d)), data);
						BaseLogger.log("3",userBean,null,"Putting key="+(String)columnIdNameMap.get(new Integer(d)));
					}
				
					String pkFieldValue = "";
					String pkFieldName = "";
					if(E12GenericUtility.checkNull(pkFldNames).length() > 0)
					{
						String[] pkFldNamesArr = pkFldNames.split(COLUMN_SEPARATOR);
						
						for(int ii = 0; ii < pkFldNamesArr.length; ii++)
						{
							pkFieldValue += fldValueMap.get(pkFldNamesArr[ii]) +COLUMN_SEPARATOR;
							pkFieldName += pkFldNamesArr[ii] +COLUMN_SEPARATOR;
						}
						BaseLogger.log("3",null,null,"pkFieldValue - ["+pkFieldValue +"]");
						
						pkFieldValues = new StringBuffer("");
						pkFieldNames = new StringBuffer("");
						pkFieldValues.append(pkFieldValue);
						pkFieldNames.append(pkFieldName);
						
					}
					if(pkFieldValues.toString().endsWith(":"))
					{	
						pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-1);
					}
					String pkValuesStr = pkFieldValues.toString();
					// count the records sharing the same key; the count is used as domID
					Integer domIdCtrObj = (Integer) domIdCtrMap.get(pkValuesStr);
					int domIdCtr = 0;
					if(domIdCtrObj != null)
					 domIdCtr = domIdCtrObj.intValue();
					 domIdCtrMap.put(pkValuesStr,new Integer(domIdCtr+1));
					
					JSONObject attribObject = new JSONObject();
					if(recordTagName.length() > 0)
					{
						if(objContext != null && "1".equals(objContext))
						{
							String id = (objContext+":"+domId+":"+pkValuesStr);
							detailBuff.append("<"+recordTagName+objContext+" " +
									"id='"+id+"' "+
									"dbID='"+pkValuesStr+"' "+
									"domID='"+((Integer) domIdCtrMap.get(pkValuesStr)).intValue()+"' "+"objName='"+objName+"' "+
			    					"objContext='" +objContext+"'>\n");
							// With objContext "1", recordTagName is stored as given; otherwise
							// objContext is appended, matching the XML element name.
							attribObject.put("recordTagName", recordTagName);
							attribObject.put("id", id);
							attribObject.put("dbID", pkValuesStr);
							attribObject.put("domID", ((Integer) domIdCtrMap.get(pkValuesStr)).intValue());
							attribObject.put("objName", objName);
							attribObject.put("objContext", objContext);
						}
						else
						{
							detailBuff.append("<"+recordTagName+objContext+" " +
									"dbID='"+pkValuesStr+"' "+
									"domID='"+((Integer) domIdCtrMap.get(pkValuesStr)).intValue()+"' "+"objName='"+objName+"' "+
			    					"objContext='" +objContext+"'>\n");
							attribObject.put("recordTagName", recordTagName+objContext);
							attribObject.put("dbID", pkValuesStr);
							attribObject.put("domID", ((Integer) domIdCtrMap.get(pkValuesStr)).intValue());
							attribObject.put("objName", objName);
							attribObject.put("objContext", objContext);
						}
					}
					detailBuff.append("<attribute pkNames='"+ pkFieldNames.toString() +"' "+"status='O' updateFlag='N' selected='N' />\n");
					attribObject.put("pkNames", pkFieldNames);
					attribObject.put("status", "O");
					attribObject.put("updateFlag", "N");
					attribObject.put("selected", "N");
					// The key is "attrib" here, while createJSON uses "attribute".
					filedObj.put("attrib", attribObject);
					if(fieldJSONArray!=null && fieldJSONArray.get(0)!=null){
						JSONObject fields= fieldJSONArray.getJSONObject(0);
						fields.put("attrib",attribObject);
						fieldJSONArray.put(0,fields);
					}
					detailBuff.append(fieldDataBuff.toString());					
	    			if(recordTagName.length() > 0)
	    				detailBuff.append("</"+recordTagName+objContext+">\n");
					
					// A repeated key gets its row object appended after a comma, e.g. two rows for
					// "A01" give "{...},{...}".
					String dataValue = (String) dataMap.get(pkValuesStr);
					if(dataValue == null)
						dataValue  = "";
					BaseLogger.log("3",userBean,null,"Got dataValue="+dataValue);
					BaseLogger.log("3",userBean,null,"Got detailBuff="+detailBuff.toString());
					BaseLogger.log("3",userBean,null,"headerMap dataMap="+dataMap.toString());
					BaseLogger.log("3",userBean,null,"headerMap fieldJSONArray="+fieldJSONArray);
					// rows sharing a key are kept together, their objects joined by ","
					dataMap.put(pkValuesStr, (dataValue.length() > 0 ? dataValue + "," : "") + filedObj.toString());
					pkDetaiList.add(pkValuesStr);	

					
					pkFieldValues = new StringBuffer("");
					pkFieldNames = new StringBuffer("");
				}
				
				dataMapBuiltTime = System.currentTimeMillis()-dataMapBuiltTime;
				rs.close();
			    rs=null;
				pstmt.close();
				pstmt=null;
				BaseLogger.log("3",null,null,"Time log : metadataTime :["+metadataTime+"] queryExecutionTime :["+queryExecutionTime+"] dataMapBuiltTime :["+dataMapBuiltTime+"] Total time :["+(metadataTime+queryExecutionTime+dataMapBuiltTime)+"]");
				
			}
			catch(Exception e)
			{
				BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :createXML ==>\n");
				e.printStackTrace();
				throw e;
			}
			finally
			{
				try
				{	if(rs != null)
					{
						rs.close();rs = null;
					}
					if(pstmt != null)
					{	
						pstmt.close();pstmt=null;
					}
					if(myCon != null)
					{	
						myCon.close();myCon = null;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					throw e;
				}
			}

			return dataMap;
		}

	
	/**
	 * Looks up the form's stored string and returns one position of it: FORM_TYPE 0,
	 * PARENT_KEY_COL 1, SCR_FLAG 2, FORM_NAME 3. An unknown form, an unknown property or a missing
	 * position gives "".
	 */
	private String getObjPropValue(String formNo, String objPropName)
    {
    String value = "";
	
	try
	{
		if (objFormInfoMap==null)
			{
				BaseLogger.log("3",null,null,objPropName  +"= []");			
				return "";
			}
		String objFromInfo = objFormInfoMap.get(formNo);
		if(objFromInfo != null)
		{
			
		
		// String.split drops trailing empty strings, so "M;;;" yields one element and FORM_NAME
		// falls back to "".
		String[] strArr = objFromInfo.split(OBJ_INFO_SEPARATOR);

		if ("FORM_TYPE".equalsIgnoreCase(objPropName)) 
		{
			value = (strArr!=null&&strArr.length>0)?strArr[0]:"";								
		} 
		else if ("PARENT_KEY_COL".equalsIgnoreCase(objPropName)) 
		{
			value = (strArr!=null&&strArr.length>1)?strArr[1]:"";
		} 
		else if ("SCR_FLAG".equalsIgnoreCase(objPropName))
		{
			value = (strArr!=null&&strArr.length>2)?strArr[2]:"";
		} 
		else if ("FORM_NAME".equalsIgnoreCase(objPropName))
		{
			value = (strArr!=null&&strArr.length>3)?strArr[3]:"";
		} 
		
		}
		BaseLogger.log("3",null,null,objPropName  +"= [" +value+"]");
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
	BaseLogger.log("2",null,null,objPropName  +"= [" +value+"]");
	
		return value;
    }
	/**
	 * Reads fixed positions of each form list: objContext at 14, screen type at 15, form type at
	 * 16, parent key column at 18 and form name at 32, with null read as "". A list shorter than
	 * 33 entries throws inside the loop, which is caught and printed, and the remaining forms are
	 * not processed.
	 */
	private void setObjFormInfoMap(ArrayList dbValues)  
	{
			try 
			{
				for (int i = 0; i < dbValues.size(); i++) 
				{
					ArrayList currForm = (ArrayList) dbValues.get(i);

					// get the ObjContext to build the key of the HashMap; 
					String title = (String) currForm.get(0);
					String objContext = (String) currForm.get(14);
					String scrType = (String) ((currForm.get(15)==null)?"":currForm.get(15));

					String dbFormType = (String) ((currForm.get(16)==null)?"":currForm.get(16));

					String formName = (String) ((currForm.get(32)==null)?"":currForm.get(32));
					
					String parentKeyCol = (String) ((currForm.get(18)==null)?"":currForm.get(18));

					BaseLogger.log("3",null,null,"objContext =["+objContext+"], formName =["+formName+"]");

					// A later form with the same objContext replaces the earlier entry.
					this.objFormInfoMap.put(objContext, dbFormType
							+ OBJ_INFO_SEPARATOR + parentKeyCol
							+ OBJ_INFO_SEPARATOR + scrType
							+ OBJ_INFO_SEPARATOR + formName);
					
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}				
		BaseLogger.log("2",null,null,"DB2XMLGenerator >> setObjFormInfoMap >> this.objFromInfoMap ::"+objFormInfoMap);	
	}
	
	/**
	 * Adds a row window to the query for the database in use. On Oracle, it wraps the query in a
	 * ROWNUM subquery ordered by the object's TRAN_ID_COL, or TRAN_DATE_COL when that is empty,
	 * and keeps rows fromRowNumber..upToRowNumber inclusive. On MSSQL, MySQL and DB2 it caps the
	 * result at upToRowNumber rows. For any other database name, the query comes back without its
	 * ORDER BY part.
	 */
	private String getRowNumAppendQuery(String query, int fromRowNumber, int upToRowNumber,  UserInfoBean userBean, String tableName, ConnDriver con) throws ITMException
	{
		StringBuilder queryTemp = new StringBuilder();
		String orderByPart = null;
		
		try
		{
			// The original ORDER BY is set aside: MSSQL, MySQL and DB2 put it back, and the Oracle
			// branch replaces it.
			if(query != null && query.contains(" ORDER BY "))
			{
				orderByPart = query.substring(query.indexOf("ORDER BY"),query.length());
				query = query.substring(0,query.indexOf("ORDER BY"));
			}
			// ROWNUM is selected as rn in front of the inner columns, which is why the readers
			// shift Oracle data columns by one.
			if("ORACLE".equalsIgnoreCase(con.getDBName()))
				queryTemp.append("SELECT outer.* FROM (SELECT ROWNUM rn, inner.* FROM (");
			
			queryTemp.append(query);
			String orderByCol = "";
			int indexOfWhere = -1, indexOfOrderBy = -1;
			
			DBAccessEJB dbAccessEJB = new DBAccessEJB();

			// Without a user bean, no order column is found and Oracle falls back to ORDER BY 1.
			if(userBean != null)
			{	
				HashMap objDetailMap = dbAccessEJB.getObjDetailMap(objName, userBean);
				if(objDetailMap != null)
				{
					orderByCol = (String) objDetailMap.get("TRAN_ID_COL");
					orderByCol = E12GenericUtility.checkNull(orderByCol);
					
					if(orderByCol.length() == 0)
					{
						orderByCol = (String) objDetailMap.get("TRAN_DATE_COL");
						orderByCol = E12GenericUtility.checkNull(orderByCol);
					}
				}
			}
				if("MSSQL".equalsIgnoreCase(con.getDBName()))
				{		
					String tempQuery = query.toUpperCase();
					// The insert position is found in the query text, which is also the start of
					// queryTemp for MSSQL because nothing was prepended. For example, "SELECT A
					// FROM T" becomes "SELECT TOP 50  A FROM T".
					int insertIndex = tempQuery.indexOf("SELECT")+6;
					queryTemp.insert(insertIndex, " TOP "+ upToRowNumber +" ");
				
					if(orderByPart != null)
						queryTemp.append(" "+orderByPart);
				}
				else if("MYSQL".equalsIgnoreCase(con.getDBName()))
				{	
					if(orderByPart != null)
						queryTemp.append(" "+orderByPart);
					queryTemp.append(" LIMIT "+upToRowNumber);
				}
				else if("ORACLE".equalsIgnoreCase(con.getDBName()))
				{	
					// Each comma-separated order column is qualified with the table name. In SQL,
					// the trailing DESC applies only to the last column listed.
					if(orderByCol.length()>0){
						if(orderByCol.indexOf(",") != -1)
						{	
							String orderByStr = " ORDER BY ";
							String[] orderByColArr = orderByCol.split(",");
							for(int i = 0; i < orderByColArr.length; i++)
							{
								if(i != orderByColArr.length-1)
									orderByStr += tableName+"."+orderByColArr[i].toUpperCase()+", ";
								else
									orderByStr += tableName+"."+orderByColArr[i].toUpperCase()+" ";
							}		
							queryTemp.append(orderByStr + " DESC ) inner) outer WHERE outer.rn >= "+fromRowNumber+" AND outer.rn <= "+upToRowNumber);
						}
						else
						{
							// For example, table SORDER, TRAN_ID_COL "tran_id" and window 1..50
							// give "ORDER BY SORDER.TRAN_ID DESC ) inner) outer WHERE outer.rn >=
							// 1 AND outer.rn <= 50".
							queryTemp.append(" ORDER BY "+tableName+"."+orderByCol.toUpperCase()+" DESC ) inner) outer WHERE outer.rn >= "+fromRowNumber+" AND outer.rn <= "+upToRowNumber);
						}
					}
					else
					{	
						queryTemp.append(" ORDER BY 1 DESC ) inner) outer WHERE outer.rn >= "+fromRowNumber+" AND outer.rn <= "+upToRowNumber);
					}
				}
				else if("DB2".equalsIgnoreCase(con.getDBName()))
				{	
					if(orderByPart != null)
						queryTemp.append(" "+orderByPart);
					queryTemp.append(" FETCH FIRST "+upToRowNumber+" ROWS ONLY");
				}
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userBean,null,"Exception getRowNumAppendQuery ["+e.getMessage()+"]");
			throw new ITMException(e);
		}
		return queryTemp.toString();
	}
	/**
	 * Returns the stored FORM_NAME, or formNo itself when none is stored. For example, objContext
	 * "2" with no name gives "2".
	 */
	private String getFormName(String formNo)
	{
		String formName = getObjPropValue(formNo, "FORM_NAME");
		
		if(formName == null || formName.length()== 0)
			formName = formNo;
			
		return formName;
	}
	
	/**
	 * Selects one column from tableName with the given condition on the caller's connection and
	 * returns the first row's value. The connection stays open for the caller, and any error is
	 * logged and gives "".
	 */
	public String getDBColumnValue(String tableName, String columnName, String condition,Connection mConnection) throws RemoteException, ITMException
	{
		String columnValue = "";

		PreparedStatement mStmt = null; ResultSet rs = null;
		String selectColumns = "";
		try
		{
			String columnNameAs = "";
			
			selectColumns = columnName;
			
			// "expr~AS~ALIAS" selects expr under that alias and reads it back by alias. For
			// example, "NVL(A,0)~AS~AMT" builds "SELECT NVL(A,0) AS AMT ..." and reads column AMT.
			if(columnName.indexOf("~AS~") != -1)
			{
				String[] columnNameArr = columnName.split("~AS~");
				
				if(columnNameArr.length > 1)
				{
					columnName = columnNameArr[0];
					columnNameAs = columnNameArr[1];
					selectColumns = columnName + " AS " + columnNameAs;
				}
			}
			String mQuery = " SELECT " + selectColumns + " FROM " + tableName + " WHERE " +condition;
		
			BaseLogger.log("3",null,null,"mQuery [" + mQuery + "]");

			mStmt = mConnection.prepareStatement(mQuery);
		
			rs = mStmt.executeQuery();

			BaseLogger.log("3",null,null,"columnNameAs::"+columnNameAs);

			if(columnNameAs.length() > 0)
				columnName = columnNameAs;

			// Only the first row is read; no rows leaves the value "".
			if(rs.next())
			{
				columnValue = E12GenericUtility.checkNull(rs.getString(columnName.trim()));
			}
		}
		catch(Exception e)
		{
			columnValue = "";
			BaseLogger.log("0",null,null,"Exception :DB2XMLGenerator :getDBColumnValue() :==>\n"+e.getMessage());
		}
		finally
		{
			try
			{	if(rs != null)
				{
					rs.close();rs = null;
				}
				if(mStmt != null)
				{	
					mStmt.close();mStmt=null;
				}
			}
			catch(Exception e)
			{
				System.err.println("Exception :DB2XMLGenerator :getDBColumnValue() :==>finally"+e.getMessage());
			}
	
		}
		BaseLogger.log("2",null,null,"columnValue:[" + columnValue + "]");
		return columnValue;
	}
	
	/**
	 * Builds the audit-trail XML as a string instead of a file, using a fixed AUDIT_TRAIL/ITM2MENU
	 * query in place of the data window query. The data window supplies only the key list, column
	 * names and column types, so its column list must follow the fixed query's select order. There
	 * is no filter, row security, paging, workflow status or row limit here.
	 */
	public String createAuditTrailXMLDataStr(String objName, String objContext, String pageContext, String qryParam, String qryParamType, String filterString, String userInfoStr) throws Exception
	{
		BaseLogger.log("3",null,null,"[DB2XMLGenerator] createXMLDataStr Creating xml file for \n"+
				"objName :"+objName+
				": \nobjContext :"+objContext+
				": \npageContext :"+pageContext+
				": \nqryParam :"+qryParam+
				": \nqryParamType :"+qryParamType+
				": \nfilterString :"+filterString+":"
				);
		
		StringBuffer bw = new StringBuffer();
		
		Connection myCon = null;
		PreparedStatement pstmt = null;
		UserInfoBean userBean 	= null;
		ResultSet rs=null;

		String refSerL = "";
		DBAccessEJB dbAccessEJB = null;
		String condition = "";
		try
		{
			if (userInfoStr != null && userInfoStr.length() > 0)
					userBean = new UserInfoBean(userInfoStr);
						
			this.objName = (this.objName != objName)?objName:this.objName;
			String key = objName+pageContext+objContext;
					
			BaseLogger.log("3",userBean,null,"Key :["+key+"]");

			dbAccessEJB = new DBAccessEJB();
			//retrieve the reference series
			condition	= "TRAN_WINDOW = 'w_"+this.objName+"' ";			

			// Only REF_SER is read from TRANSETUP here; userBean must be non-null.
			refSerL = E12GenericUtility.checkNull(dbAccessEJB.getDBColumnValue("TRANSETUP","REF_SER",condition, userBean.getTransDB()));
			
		   	BaseLogger.log("3",userBean,null,"DB2XMLGenerator.createXMLDataStr() refSer@@["+refSerL+"]");
			
			DWFactory dws		= new DWFactory(userBean);
			DWObject dw			= null;
			
			
			BaseLogger.log("3",userBean,null,"this.objFormsDetailList :: "+objFormsDetailList+"");
			if (objFormsDetailList!=null&&objFormsDetailList.size()>0 && !objFormsDetailList.isEmpty())
			{
				// populate objFormInfoMap
				setObjFormInfoMap(objFormsDetailList);				
			}
			
			String formName ="";
			if(objFormInfoMap!=null && !objFormInfoMap.isEmpty())
			{
				formName = getObjPropValue(objContext, "FORM_NAME");
			}
			
			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
				dw			= dws.getDataWindow(objName, pageContext, objContext,formName);
			else 
				dw			= dws.getDataWindow(objName, pageContext, objContext);			
			
			//set the DBType to be used for DataExtraction
			database = CommonConstants.DB_NAME;
		
			pkColIdList = dw.getKeyList();
			colIdNameMap = dw.getColIDLogNameMap();
			//set the ID & Logical Name map to be used for converting the result set data to XML
			colLogNameTypeMap = dw.getColIDLogNameMap();
			
			BaseLogger.log("3",userBean,null,"getFormWisePkFldNameMap() - "+getFormWisePkFldNameMap());
			String pkFldNames = "";
			if(getFormWisePkFldNameMap() != null && getFormWisePkFldNameMap().containsKey(objContext))
			{
				pkFldNames = getFormWisePkFldNameMap().get(objContext);
			}
			BaseLogger.log("3",userBean,null,"pkFldNames - ["+pkFldNames +"]");
			
			// The column list comes from this window, using the same page-context rule as
			// createXML.
			if(formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase(formName))
				dw			= dws.getDataWindow(objName, ((!"1".equals(objContext))&&(pageContext.length() != 0))?"1":pageContext, formName);
			else
				dw			= dws.getDataWindow(objName, ((!"1".equals(objContext))&&(pageContext.length() != 0))?"1":pageContext, objContext);
			
			 bw.append("<?xml version='1.0' encoding='"+((userBean!=null)?userBean.getCharEnc():CommonConstants.ENCODING)+"'?>");
			 bw.append("<DocumentRoot>\n");
			 bw.append("<description>Datawindow Root</description>\n");
			 bw.append("<group0>\n");
			 bw.append("<description>Group0 description</description>\n");
			 bw.append("<Header0>\n");
			 bw.append("<description>Header0 members</description>\n");
			
			BaseLogger.log("3",userBean,null,"Executing Query...........");

			long start = System.currentTimeMillis();
			ConnDriver connDriver = new ConnDriver();
			String transDB = "";
			if(userBean != null)
			{	
				transDB = userBean.getTransDB();
			}	
			myCon = connDriver.getConnectDB(transDB);
			// The three placeholders take, in order, the lower CHG_DATE bound, the upper CHG_DATE
			// bound and the CHG_USER, all from qryParam.
			String finalQuery = "SELECT DISTINCT AUDIT_TRAIL.CHG_ID,AUDIT_TRAIL.OBJ_NAME,AUDIT_TRAIL.REF_ID,AUDIT_TRAIL.ACTION_PRFRM,AUDIT_TRAIL.ACTION_STATUS,AUDIT_TRAIL.CHG_TERM,AUDIT_TRAIL.TRAN_ID,AUDIT_TRAIL.CHG_USER,AUDIT_TRAIL.CHG_DATE,ITM2MENU.DESCR FROM AUDIT_TRAIL  AUDIT_TRAIL,ITM2MENU  ITM2MENU  WHERE  ( 'w_'||AUDIT_TRAIL.OBJ_NAME      = ITM2MENU.WIN_NAME   ) AND TO_DATE(AUDIT_TRAIL.CHG_DATE)    >=      ?   AND TO_DATE(AUDIT_TRAIL.CHG_DATE)    <=      ?   AND AUDIT_TRAIL.CHG_USER    =      ? ";
			BaseLogger.log("3",userBean,null,"finalQuery*** =["+finalQuery+"]");
			E12GenericUtility genericUtility = new E12GenericUtility();
			
			pstmt = myCon.prepareStatement(finalQuery);
			// Both lists get a trailing ':' so each type has a terminator.
			qryParamType = (qryParamType != null && qryParamType.endsWith(":"))?qryParamType:qryParamType+":";
			qryParam = (qryParam != null && qryParam.endsWith(":"))?qryParam:qryParam+":";
			
			if(qryParam != null && finalQuery.indexOf("?") != -1)
			{
				StringTokenizer qryParamTokens = new StringTokenizer(qryParam);
				int pCount = 1;
				while(qryParamTokens.hasMoreTokens())
				{
					String testParam = qryParamTokens.nextToken(COLUMN_SEPARATOR);
					BaseLogger.log("3",userBean,null,"qryParamType =["+qryParamType+"], testParam =["+testParam+"]");
					// Once the type list is used up, any remaining values bind as strings.
					if(qryParamType != null && qryParamType.length() > 1)
					{
						String testParamType = qryParamType.substring(0,qryParamType.indexOf(":"));
						
						BaseLogger.log("3",userBean,null,"Setting Param value :["+testParam+"] Type :["+testParamType+"] position :["+pCount+"]");
						if(testParamType.equalsIgnoreCase("DATETIME"))
						{
							// DATETIME parameters always use the application date format here; the
							// RCP flag is not consulted.
							testParam = genericUtility.getValidDateTimeString(testParam,genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
							pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
						}
						else if(testParamType.equalsIgnoreCase("DATE"))
						{
							if(database.equalsIgnoreCase("Oracle"))
							{
								testParam = getValidDateString(testParam, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat());
								pstmt.setDate(pCount, java.sql.Date.valueOf(testParam));
							}
							else
							{
								testParam = genericUtility.getValidDateTimeString(testParam, genericUtility.getApplDateTimeFormat(), genericUtility.getDBDateFormat());
								pstmt.setTimestamp(pCount,java.sql.Timestamp.valueOf(testParam));
							}
						}
						else if(testParamType.equalsIgnoreCase("DECIMAL"))
						{
							pstmt.setDouble(pCount,Double.parseDouble(testParam));
						}
						else
						{
							pstmt.setString(pCount,testParam);
						}
						qryParamType = qryParamType.substring(qryParamType.indexOf(":")+1);
					}
					else
					{
						pstmt.setString(pCount,testParam);
					}
					pCount++;
				}
			}
			BaseLogger.log("3",userBean,null,"Executing Query :"+finalQuery);
			rs = pstmt.executeQuery();
			BaseLogger.log("3",userBean,null,"Executed Query in ["+(System.currentTimeMillis()-start)+"ms]");
			int pkSize = pkColIdList.size();
			// domIDs run from 1 in result order, one per row.
			int domId = 1;
			String tagName = "Detail";
			StringBuffer pkFieldValues = new StringBuffer("");
			StringBuffer pkFieldNames = new StringBuffer("");			
			BaseLogger.log("3",userBean,null,"Building XML from ResultSet ");
			start = System.currentTimeMillis();
			String dbDataFormat = genericUtility.getDBDateFormat(); 
			String applDataFormat = genericUtility.getApplDateFormat();
			String dbDataTimeFormat = genericUtility.getDBDateTimeFormat();
			String applDateTimeFormat = genericUtility.getApplDateTimeFormat();
			
			 ArrayList columnObjs = dw.getColumnsList();			
			 int count = 0;
			while(rs.next())
			{
				HashMap<String,String> fldValueMap = new HashMap<String,String>();
				StringBuffer fieldDataBuff = new StringBuffer();
				StringBuffer detailBuff = new StringBuffer();
				
				for(int j=1; j <= columnObjs.size(); j++)
				{
					
					String data = null;
					java.sql.Timestamp currDate = null;
					java.sql.Date cur = null;
				
					Column colObj = (Column) columnObjs.get(j-1);
					if(colObj!=null&&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("DATETIME"))
					{
						currDate = rs.getTimestamp(j);
						data = currDate!=null?genericUtility.getValidDateTimeString(currDate.toString(),dbDataTimeFormat,applDateTimeFormat):null;
					}
					else if(colObj!= null&&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("DATE"))
					{
						cur = rs.getDate(j);
						data = cur!=null?genericUtility.getValidDateString(cur.toString(),dbDataFormat,applDataFormat):null;
					}
					
					else if(colObj!= null &&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("TIMESTAMP"))
					{
						currDate = rs.getTimestamp(j);
						if(currDate != null)
						{
							data =  genericUtility.getValidDateTimeString(currDate.toString(),dbDataFormat,applDataFormat);
						}
					}
					
					else if(colObj!=null&&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("TIME"))
					{
						currDate = rs.getTimestamp(j);
						if(currDate != null)
						{
							data =  genericUtility.getValidDateTimeString(currDate,genericUtility.getDisplayTimeFormat());
						}
					}
					else
					{
						data = rs.getString(j);						
					}
					if(data == null)
						data = "";

					//check if the column a part of primary key
					if(pkSize != 0)
					{	
						// Key column values and names are joined with ':', as in createXML.
						if(pkColIdList.contains(new Integer(j)))
						{
							pkFieldValues.append(data+COLUMN_SEPARATOR);
							pkFieldNames.append((String)colIdNameMap.get(new Integer(j))+COLUMN_SEPARATOR);
						}
					}
				
					if(colObj!=null&&colObj.getColType()!=null&&colObj.getColType().equalsIgnoreCase("XMLType"))
						fieldDataBuff.append("<"+(String)colIdNameMap.get(new Integer(j))+">"+data+"</"+(String)colIdNameMap.get(new Integer(j))+">"+"\n");
					else
						fieldDataBuff.append("<"+(String)colIdNameMap.get(new Integer(j))+"><![CDATA["+data+"]]></"+(String)colIdNameMap.get(new Integer(j))+">"+"\n");
					 fldValueMap.put((String)colIdNameMap.get(new Integer(j)), data);
				}
			  	fieldDataBuff.append("</"+tagName+objContext+">\n");
				
				String pkFieldValue = "";
				String pkFieldName = "";
				if(E12GenericUtility.checkNull(pkFldNames).length() > 0)
				{
					String[] pkFldNamesArr = pkFldNames.split(COLUMN_SEPARATOR);
					
					for(int i = 0; i < pkFldNamesArr.length; i++)
					{
						pkFieldValue += fldValueMap.get(pkFldNamesArr[i]) +COLUMN_SEPARATOR;
						pkFieldName += pkFldNamesArr[i] +COLUMN_SEPARATOR;
					}
					BaseLogger.log("3",userBean,null,"pkFieldValue - ["+pkFieldValue +"]");
					
					pkFieldValues = new StringBuffer("");
					pkFieldNames = new StringBuffer("");
					pkFieldValues.append(pkFieldValue);
					pkFieldNames.append(pkFieldName);
					
				}
				// Only the values lose their trailing ':'.
				if(pkFieldValues.toString().endsWith(":"))
				{	
					pkFieldValues = pkFieldValues.deleteCharAt(pkFieldValues.length()-1);
				}
					detailBuff.append("<"+tagName+objContext+" " +
							 ""+"dbID='"+pkFieldValues.toString()+"' "+
							 "domID='"+domId+++"' "+"objName='"+objName+"' "+
							"objContext='" +objContext+"'>\n");
					detailBuff.append("<attribute pkNames='"+ pkFieldNames.toString() +"' "+"status='O' updateFlag='N' selected='N' />\n");
					detailBuff.append(fieldDataBuff.toString());
			    	bw.append(detailBuff.toString());
			    	pkFieldValues = new StringBuffer("");
			    	pkFieldNames = new StringBuffer("");
					// count only decides whether the nodata marker is written.
					count++;
			}
			
			rs.close();rs=null;
			pstmt.close();pstmt=null;
			myCon.close();myCon=null;
			dw.remove();
			BaseLogger.log("3",userBean,null,"Xml built in ["+(System.currentTimeMillis()-start)+"ms]");
			// With no rows, a nodata element takes the place of the detail elements inside
			// Header0.
			if(count==0)
			{
				System.out.println("NODATA");
				bw.append("<nodata>NO Records Found</nodata>");
			}
			bw.append("</Header0>\n");
			bw.append("</group0>\n");
			bw.append("</DocumentRoot>\n");
			
			// finalizer is an empty hook called after a successful build.
			finalizer();
		}
		catch(Exception e)
		{
			BaseLogger.log("0",userBean,null,"Exception :DB2XMLGenerator :createXML ==>\n");
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{	if(rs != null)
				{
					rs.close();rs = null;
				}
				if(pstmt != null)
				{	
					pstmt.close();pstmt=null;
				}
				if(myCon != null)
				{	
					myCon.close();myCon = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		// The whole XML text is returned; nothing is written to disk.
		return bw.toString();
	}
}

/*
 * Builds the documents a client edits for a multi-form transaction. Form 1 is the header and forms
 * 2 up to noOfForms are details, each read through DB2JSONGenerator; rows of forms listed in
 * taxList get matching Taxtran rows attached. The result comes back as a serialised DOM
 * (getXMLFromDBForEdit), an XML string (getTransactionXMLForEdit) or a JSONObject with keys
 * detail1, detail2 and so on (getTransactionJSONForEdit). As session state, userInfo is replaced
 * by any call that passes a non-empty userInfoStr, and objFormInfoMap, built from the forms detail
 * list, lets getDWObject pick metadata file names. Other methods read workflow XML, draft blobs
 * and detail form numbers straight from the database, or build blank documents for adding records.
 */
package ibase.webitm.ejb;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2JSONGenerator;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.XMLBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.annotation.Resource;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.jdbc.OracleConnection;
import oracle.xdb.XMLType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateful, so each client keeps its own instance, and the fields below carry over from one call
 * of that client to the next.
 */
@Stateful 
public class MasterDataStatefulEJB  implements MasterDataStatefulRemote, MasterDataStatefulLocal
{
	/**
	 * Session user for logging, DWFactory and the transaction database name; each call that passes
	 * a non-empty userInfoStr replaces it. The transaction builders call userInfo.toString()
	 * directly, so a user must be set by that call or an earlier one.
	 */
	UserInfoBean userInfo = null;
	/**
	 * The main DOM last parsed for this session.
	 */
	transient Document mainDom = null;
	String refSeries = null;
	
	/**
	 * Primary key field names per form. The transaction builders pass it to DB2JSONGenerator; it
	 * starts empty and the setter replaces it.
	 */
	private HashMap<String, String> formWisePkFldNameMap = new HashMap<String, String>();		

	/**
	 * Returns the field itself, so the caller shares the same map object.
	 */
	public HashMap<String, String> getFormWisePkFldNameMap() 
	{
		return formWisePkFldNameMap;
	}

	/**
	 * Keeps the caller's map object, not a copy, so later changes the caller makes to it are seen
	 * here.
	 */
	@Override
	public void setFormWisePkFldNameMap(HashMap<String, String> formWisePkFldNameMap) 
	{
		this.formWisePkFldNameMap = formWisePkFldNameMap;
	}	

	@Resource
	private SessionContext sessionContext;
	public void ejbCreate(){}

	@Override
	@Remove
	public void remove(){}
	/**
	 * Empty lifecycle hooks; mainDom is transient, so it is left out of the instance's serialized
	 * state.
	 */
	public void ejbActivate() {}
	public void ejbPassivate() {}

	/**
	 * Per-form description rows; each row is itself an ArrayList read by position in
	 * setObjFormInfoMap.
	 */
	private ArrayList objFormsDetailList = null;
	public ArrayList getObjFormsDetailList() 
	{
		return objFormsDetailList;
	}

	/**
	 * Rebuilding objFormInfoMap here keeps it in step with the list. A null list makes
	 * setObjFormInfoMap fail inside its own catch, which leaves an empty map.
	 */
	public void setObjFormsDetailList(ArrayList objFormsDetailList) 
	{
		this.objFormsDetailList = objFormsDetailList;
		
		setObjFormInfoMap(this.objFormsDetailList);	//for giving all form no. of parent(1)
	}	
	
	/**
	 * Keyed by form number. Each value is "formType;parentKeyCol;scrType;formName", written by
	 * setObjFormInfoMap and split by getObjPropValue; it stays null until a forms list is set.
	 */
	private HashMap<String, String> objFormInfoMap = null;		//for giving all form no. of parent(1)
	
	/**
	 * Short form that delegates with no forms detail list; exceptions are logged and passed on as
	 * ITMException.
	 */
	@Override
	public String getXMLFromDBForEdit(String objName, String pageContext, int noOfForms, String qryParam, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr) throws RemoteException, ITMException
	{
		// This local shadows the field of the same name, so the delegate gets null and not the
		// list stored by setObjFormsDetailList.
		ArrayList objFormsDetailList = null;
		
		String returnXmlStr = "";
		
		try
		{
			returnXmlStr = getXMLFromDBForEdit(objName, pageContext, noOfForms, qryParam, qryParamType, filterStr, taxList, refSer, userInfoStr, objFormsDetailList);
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException : MasterDataStatefulEJB: getXMLFromDBForEdit : Generic Exception==>\n");
			throw itme;
		}
		catch(Exception e)
		{	
			BaseLogger.log("0", userInfo, null, "MasterDataStatefulEJB: getXMLFromDBForEdit: Generic Exception==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		return returnXmlStr;
	}

	/**
	 * Builds mainDom from the header form and then imports every detail row of forms 2..noOfForms
	 * into it, each row carrying its Taxes element when its form is taxable. Each generator call
	 * writes a file that readFile loads and parseString turns into a DOM.
	 */
	@Override
	public String getXMLFromDBForEdit(String objName, String pageContext, int noOfForms, String qryParam, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr, ArrayList objFormsDetailList) throws RemoteException, ITMException
	{
		try
		{
			// An empty or null userInfoStr keeps whatever user an earlier call set.
			if(userInfoStr != null && userInfoStr.length() > 0 )
			{
				userInfo = new UserInfoBean(userInfoStr);
			}

			// Form "1" is the header, and the only form whose query gets pageContext and
			// filterStr.
			String objContext = "1";
			DB2JSONGenerator db2xmlgen = new DB2JSONGenerator(objName);

			StringBuffer levelNodeStringBuff =  new StringBuffer();

			// Setting the objFormsDetailList into DB2XMLGenerator
			db2xmlgen.setObjFormsDetailList(objFormsDetailList);							
			// createXML returns a file name, not XML. readFile resolves it under the xmldatafiles
			// directory.
			String mainDomFileName = db2xmlgen.createXML(objName, objContext, pageContext, qryParam, qryParamType, filterStr,
					userInfo != null ? userInfo.toString( ) : null);
			String fileContent = readFile( mainDomFileName );			
			// Replaces the DOM of any earlier call; detail rows are merged into this document
			// only.
			mainDom = parseString( fileContent );                        
			BaseLogger.log( "3", userInfo, null, "@@@@@@@@@@@@@MainDom cretaed ......");
			//Appending DetailDom(Obj_context = X) to Maindom(objContext 1)
			NodeList  detailList1 = mainDom.getElementsByTagName("Detail1");                          

			int noOfHeaderRecords = detailList1.getLength();
			detailList1 = null;
			// Editing needs exactly one header row. Zero or several rows raise an exception that
			// the catch below wraps as ITMException.
			if(noOfHeaderRecords != 1)
			{
				throw new Exception("Invalid Number of Records Fetched for Header [" + noOfHeaderRecords + "]");
			}
			BaseLogger.log( "3", userInfo, null, "@@@@@@@@@@@@@noOfForms :[" + noOfForms + "]");
			// Form numbers run from 2 to noOfForms as strings. With noOfForms below 2 the loop is
			// skipped and only the header is returned.
			for(int ctr = 2; ctr <= noOfForms; ctr++)
			{
				objContext = String.valueOf(ctr);

				// Detail forms are always queried with page context "1" and no filter, using the
				// same qryParam as the header.
				String level2DetailFileName = db2xmlgen.createXML(objName, objContext, "1", qryParam,qryParamType, null, userInfo != null ? userInfo.toString( ) : null);
				//To get the detail nodes as String
				String level2DetailStr = readFile( level2DetailFileName );
				Document level2DetailDom = parseString(level2DetailStr); 
				BaseLogger.log( "3", userInfo, null, "@@@@@@@DetailDom Created for context :" + ctr);

				//Checking whether tax is applicable
				boolean isTaxApp = isTaxApplicable(objContext, taxList);
				NodeList level2DetailDomList =  level2DetailDom.getElementsByTagName("Detail" + objContext);
				int noOfLevel2Details  =level2DetailDomList.getLength();
				BaseLogger.log( "3", userInfo, null, "@@@@@@@NoOfRecords for context [" + ctr + "] :" + noOfLevel2Details);

				// Detail rows come back as elements named "Detail" plus the form number, for
				// example Detail2 for form 2.
				for(int j = 0; j < noOfLevel2Details; j++)
				{
					Node level2DetailNode = level2DetailDomList.item(j);
					//check isTaxApplicable for objcontext>1
					BaseLogger.log( "3", userInfo, null, "@@@@@@@: isTaxApp for " + objContext + " : " + isTaxApp );
					if(isTaxApp)
					{
						NodeList level2DetailChildNodeList = level2DetailNode.getChildNodes();    
						int level2DetailChildNodeListLen = level2DetailChildNodeList.getLength();
						
						// Only the row's first line_no child that has text is used. The break
						// after it ends the scan, so taxes are looked up once per row.
						for (int colCtr = 0; colCtr < level2DetailChildNodeListLen; colCtr++)
						{
							Node level2DetailChildNode = level2DetailChildNodeList.item(colCtr);

							if(level2DetailChildNode.getNodeName().equalsIgnoreCase("line_no") && level2DetailChildNode.getFirstChild() != null)
							{

								String lineNo = level2DetailChildNode.getFirstChild().getNodeValue();
								BaseLogger.log( "3", userInfo, null, "@@@@@@@Current Record lineNo :" + lineNo );

								//Creating taxDom and appending to DetailNode
								Document taxDom = getTaxDom(objName, objContext, qryParam, refSer, lineNo, objFormsDetailList);

								// A Taxes element is appended only when the tax document has one;
								// a row whose line has no taxes gets no tax data.
								if(taxDom!=null && taxDom.getElementsByTagName("Taxes").getLength() > 0)
								{
									// Taxes go into the detail row before that row is imported
									// into mainDom, because importNode copies the row as it is at
									// that moment.
									appendToDomForEdit(level2DetailNode,taxDom.getElementsByTagName("Taxes").item(0), objContext);
									BaseLogger.log( "3", userInfo, null, "@@@@@@@Appended taxDom to Record count ["+ ctr+"]");
								}
								break;
							}						
						}
					}
					// Each row is deep-copied under mainDom's first Header0, after what is already
					// there, so rows follow form order and then row order.
					appendToDomForEdit(mainDom.getElementsByTagName("Header0").item(0),level2DetailNode,objContext);
					BaseLogger.log( "3", userInfo, null, "@@@@@@@Appended : to MainDom ");

				}				
			}
			
			db2xmlgen = null;
			
			/*Code for writing the main dom to file while deugging */
			File applnLog = new File(".." + File.separator + "applnlog");
			if(applnLog.exists())
			{
				BufferedWriter buffWriter = new BufferedWriter(new FileWriter(".."+ File.separator + "applnlog"+ File.separator + "MasterDataStatefulMainDomLog.log", true));
				buffWriter.write("\nMain Dom \n[" +serializeDom(mainDom)+"] ");
				buffWriter.close();
				buffWriter = null;
			}			
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException : MasterDataStatefulEJB: getXMLFromDBForEdit : Generic Exception==>\n");
			throw itme;
		}
		catch(Exception e)
		{	
			BaseLogger.log("0", userInfo, null, "MasterDataStatefulEJB: getXMLFromDBForEdit: Generic Exception==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		// The result is serialised from mainDom, without an XML declaration.
		return serializeDom(mainDom);
	}

    /**
     * Getting details in JSON objects 
     * @param objName
     * @param pageContext
     * @param noOfForms
     * @param pkStr
     * @param qryParamType
     * @param filterStr
     * @param taxList
     * @param refSer
     * @param userInfoStr
     * @param objFormsDetailList
     * @return
     * @throws RemoteException
     * @throws ITMException
     */
    public JSONObject getTransactionJSONForEdit( String objName, String pageContext, int noOfForms, String pkStr,
            String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr,
            ArrayList objFormsDetailList ) throws RemoteException, ITMException {
        // Builds the same transaction as getTransactionXMLForEdit as JSON. "detail1" holds the
        // single header object, and "detail<n>" holds an array with one object per row of form n.
        BaseLogger.log( "3", userInfo, null, "Inside MasterDataStateFulEjb getTranscationXML 632!!!!" );

        // Stays empty when the header query does not return exactly one row; no exception is
        // raised for that case here.
        JSONObject resultObj = new JSONObject( );
        
        TreeMap headerMap = null;
        TreeMap detailJSONMap = null;
        TreeMap taxMap = null;
        TreeMap taxJSONMap = null;
        ArrayList pkDetaiList = new ArrayList( );
        ArrayList headerPkList = new ArrayList( );
        ArrayList taxPkDetaiList = new ArrayList( );

        try {
            if ( userInfoStr != null && userInfoStr.length( ) > 0 ) {
                userInfo = new UserInfoBean( userInfoStr );
            }
            E12GenericUtility genericUtility = new E12GenericUtility( );

            long totalTransTime = System.currentTimeMillis( );		
            String objContext = "1";        	
            // A null list keeps the objFormInfoMap from an earlier call instead of clearing it.
            if ( objFormsDetailList != null ) {
                setObjFormInfoMap( objFormsDetailList );
            }
            DB2JSONGenerator db2xmlgen = new DB2JSONGenerator( );
            db2xmlgen.setFormWisePkFldNameMap( getFormWisePkFldNameMap( ) );
            db2xmlgen.setObjFormsDetailList( objFormsDetailList );
            String transDB = null;
            if ( userInfo != null ) {
                transDB = userInfo.getTransDB( );
            }
            BaseLogger.log( "3", userInfo, null, "transDB =[" + transDB + "]" );    		
            // The map is keyed by record key, and each value is one record as JSON text. A TreeMap
            // lets firstKey pick the single header entry.
            headerMap = db2xmlgen.createJSONDataMap( objName, objContext, pageContext, pkStr, qryParamType,
                    filterStr, "Detail", userInfo.toString( ) );
            // The header key list is read right after the header query; its first entry goes into
            // every detail id built below.
            headerPkList = db2xmlgen.getpkDetaiList( );
            int noOfHeaderRecs = headerMap.size( );
            BaseLogger.log( "3", userInfo, null, "No. of Header records :[" + noOfHeaderRecs + "]" );
            JSONArray detailArray ;
            if ( noOfHeaderRecs == 1 ) {

                BaseLogger.log( "3", userInfo, null, "headerMap.firstKey()="+headerMap.firstKey().toString() );
                BaseLogger.log( "3", userInfo, null, "xmlStringBuff before adding val from heasdermap value "+ (String)headerMap.get( headerMap.firstKey( ) ));

                
                // The stored header text is parsed into a JSONObject, so text that is not valid
                // JSON raises JSONException and ends in ITMException.
                JSONObject detail1Obj = new JSONObject((String)headerMap.get( headerMap.firstKey( ) )); 
                resultObj.put("detail1", detail1Obj);

                for ( int ctr = 2; ctr <= noOfForms; ctr++ ) {
                    objContext = String.valueOf( ctr );
                    String transDb = null;
                    if ( userInfo != null ) {
                        transDb = userInfo.getTransDB( );
                    }
                    BaseLogger.log( "3", userInfo, null, "transDB1..[" + transDB + "]" ); 
                    
                    // Details use page context "1", no filter and an empty tag name, unlike the
                    // header call above.
                    detailJSONMap = db2xmlgen.createJSONDataMap( objName, objContext, 
                            "1", 
                            pkStr,
                            qryParamType, null, "", userInfo.toString( ) );  
                    
                    BaseLogger.log( "3", userInfo, null, "final detailJSONMap  :[" + detailJSONMap + "]" );
                    pkDetaiList = db2xmlgen.getpkDetaiList( );
                    int noOfDetailRecs = -1 ;
                    // A form with no rows adds no key to resultObj; the assignment in the
                    // condition keeps the count for the log below.
                    if ( detailJSONMap == null ||  ( noOfDetailRecs = detailJSONMap.size( ) ) <= 0 ) {
                        continue;
                    }

                    BaseLogger.log( "3", userInfo, null, "No. of Detail records :[" + noOfDetailRecs + "]" );

                    boolean isTaxApp = isTaxApplicable( objContext, taxList );
                    BaseLogger.log( "3", userInfo, null, "Is Tax Applicable for ObjContext [" +
                            ctr + "] :[" + isTaxApp + "]" );
                    if ( isTaxApp ) {
                        // Tax query key "REFSER:pk:form"; for example refSer "abc", pkStr "X1" and
                        // form 2 give "ABC:X1:2".
                        String taxQryParam = refSer.toUpperCase( ) + ":" + pkStr + ":"
                                + objContext;
                        // taxMap decides which keys have taxes, and taxJSONMap under the same key
                        // supplies the JSON placed in the row.
                        taxMap = db2xmlgen.createDataMap( "Taxtran", "", "", taxQryParam,
                                "char:char:char:", null, "Tax", userInfoStr );
                        taxJSONMap = db2xmlgen.createJSONDataMap( "Taxtran", "", "", taxQryParam,
                                "char:char:char:", null, "Tax", userInfoStr );
                        taxPkDetaiList = db2xmlgen.getpkDetaiList( );
                    }
                    Iterator detailMapKeyIter = detailJSONMap.keySet( ).iterator( );
                    Iterator taxMapKeyIter = null;
                    int noOfTaxRecs = -1;
                    // taxMapKeyIter is non-null only when taxMap has entries, and later serves as
                    // the flag that tax lookup should be tried.
                    if ( taxMap != null && ( noOfTaxRecs = taxMap.size( ) ) > 0 ) {
                        BaseLogger.log( "3", userInfo, null, "No. of Tax records :[" + noOfTaxRecs + "]" );
                        taxMapKeyIter = taxMap.keySet( ).iterator( );
                    }       						
                    int domId = 1;
                    BaseLogger.log( "3", userInfo, null, "taxPkDetaiList value 748!!!! [" + taxPkDetaiList
                            + "] pkDetaiList [" + pkDetaiList + "]" );
                    String newKey = "";
                    // iterate Details and construct the JSON
                    for ( int pkDetaiListCtr = 0 ; pkDetaiListCtr < pkDetaiList.size( ); pkDetaiListCtr++ ) {
                        String detailKey = (String) pkDetaiList.get( pkDetaiListCtr );
                        BaseLogger.log( "3", userInfo, null, "Got detailKey for ading=" + detailKey );
                        
                        BaseLogger.log( "3", userInfo, null, "detailKey value : 774!!!!! [" + detailKey + "]" );

                        String id = objContext + ":" + domId + ":" + headerPkList.get( 0 );

                        BaseLogger.log( "3", userInfo, null, "xmlStringBuff after adding tax json object=Detail"+objContext+"="+(String) detailJSONMap.get(detailKey));
            			             
			             // The first row of a form creates the "detail<n>" array; later rows are
			             // appended to it.
			             if (resultObj.has("detail"+objContext)) {
			            	 detailArray = resultObj.getJSONArray("detail"+objContext);
    			              JSONObject jsonObject = new JSONObject((String)detailJSONMap.get(detailKey));
				              detailArray.put(jsonObject);
				              resultObj.put("detail"+objContext, detailArray);
						}else {
							 detailArray = new JSONArray();
							 JSONObject jsonObject = new JSONObject((String)detailJSONMap.get(detailKey));
							 detailArray.put(jsonObject);
						     BaseLogger.log( "3", userInfo, null, "to aDD json object="+jsonObject);
							 BaseLogger.log( "3", userInfo, null, "After adding detail detailArray="+detailArray);	
							 resultObj.put("detail"+objContext, detailArray);
						}

                        if ( taxMapKeyIter != null ) {
                            // When taxMap has no entry under the raw key, the key is rebuilt with
                            // its line_no part right-aligned in three characters. Key names and
                            // values are paired by position.
                            if ( !taxMap.containsKey( detailKey ) ) {
                                // Rebuild the detail key with line_no padded to 3 characters
                                String detailKeyFieldNames = getDetailPKFieldNames( objName, objContext + "" );
                                ArrayList detailKeyNamesList = genericUtility.getTokenList( detailKeyFieldNames, ":" );
                                ArrayList detailKeyValuesList = genericUtility.getTokenList( detailKey, ":" );
                               
                                StringBuffer detailKeyBuff = new StringBuffer( );
                                for ( int compKeyCtr = 0; compKeyCtr < detailKeyValuesList.size( ); compKeyCtr++ ) {
                                    if ( "line_no".equalsIgnoreCase( (String) detailKeyNamesList.get( compKeyCtr ) ) ) {
                                        String lineNo = (String) detailKeyValuesList.get( compKeyCtr );
                                        // Example: names "tran_id:line_no" and key "X1:5" give "
                                        // 5", then "  5" after keeping the last three characters,
                                        // so the key becomes "X1:  5".
                                        lineNo = "   " + lineNo;
                                        if ( lineNo.length( ) > 3 ) {
                                            lineNo = lineNo.substring( lineNo.length( ) - 3, lineNo.length( ) );
                                        }
                                        detailKeyBuff.append( lineNo + ":" );
                                    } else {
                                        detailKeyBuff.append( (String) detailKeyValuesList.get( compKeyCtr )
                                                + ":" );
                                    }
                                }	// end of inner for
                                // Each part was written with a trailing colon, so the final one is
                                // removed to match the key format.
                                if ( detailKeyBuff.toString( ).endsWith( ":" ) ) {
                                    detailKeyBuff = detailKeyBuff.deleteCharAt( detailKeyBuff.length( )
                                            - ":".length( ) );
                                }
                                detailKey = detailKeyBuff.toString( );
                            }

                            // The row's taxes are those stored under its own key and form
                            // number, "<data key>:<form no>"; they go into the row as "Taxes".
                            newKey = detailKey + ":" + objContext;
                            if ( taxMap.containsKey( newKey ) ){
                                BaseLogger.log( "3", userInfo, null, "newKey value 826!!![" + newKey 
                                        + "] taxMap.get( newKey ) [" + taxMap.get( newKey ) + "]" );
                                // The row just added is the last array element. The stored tax
                                // text is wrapped in brackets so that it parses as a JSONArray; it
                                // must be one or more JSON objects joined by commas.
                                detailArray.getJSONObject( detailArray.length( ) - 1 ).put( "Taxes",
                                        new JSONArray( "[" + taxJSONMap.get( newKey ) + "]" ) );
                            }    						        		           						

                        }  						            					  
                    }	
                }
            }  

            db2xmlgen = null;
            BaseLogger.log( "3", userInfo, null, "Total Transaction creation time :[" +
                    ( System.currentTimeMillis( ) - totalTransTime ) + "]" ); 
        } catch ( ITMException itme ) {
            BaseLogger.log( "0", userInfo, null,
                    "ITMException : MasterDataStatefulEJB: getTransactionXMLForEdit : Generic Exception==>\n" );
            throw itme;
        } catch ( Exception e ) {
            BaseLogger.log( "0", userInfo, null,
                    "MasterDataStatefulEJB: getTransactionXMLForEdit: Generic Exception==>\n" + e );
            e.printStackTrace( );
            throw new ITMException( e );
        }finally{
            // The maps are cleared in finally, so they are emptied whether the build succeeds or
            // fails.
            if( headerMap != null ) {
                headerMap.clear( );
                headerMap = null;
            }
            if( detailJSONMap != null ) {
                detailJSONMap.clear( );
                detailJSONMap = null;
            }

            if( taxMap != null ) {
                taxMap.clear( );
                taxMap = null;
            }
        }


        // resultObj.get throws JSONException when "detail1" is absent. That happens when the
        // header count was not one; the exception is only printed and the result is still
        // returned.
        try {
			BaseLogger.log( "3", userInfo, null, "resultObj to return="+resultObj.get("detail1"));
			BaseLogger.log( "3", userInfo, null, "resultObj to return all="+resultObj);
		} catch( JSONException e )
		{
			e.printStackTrace( );
		}

        return resultObj;
    }

	/**
	 * Short form that delegates with no forms detail list; the local of the same name shadows the
	 * field, so null is what is passed.
	 */
	@Override
	public String getTransactionXMLForEdit(String objName, String pageContext, int noOfForms, String pkStr, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr) throws RemoteException, ITMException
	{
		String xmlString = "";
		ArrayList objFormsDetailList = null;

		try
		{
			xmlString = getTransactionXMLForEdit(objName, pageContext, noOfForms, pkStr, qryParamType, filterStr, taxList, refSer, userInfoStr, objFormsDetailList);
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException : MasterDataStatefulEJB: getTransactionXMLForEdit : Generic Exception==>\n");
			throw itme;
		}
		catch(Exception e)
		{	
			BaseLogger.log("0", userInfo, null, "MasterDataStatefulEJB: getTransactionXMLForEdit: Generic Exception==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		return xmlString;
	}

	/**
	 * Writes the transaction as an XML string: the header record text, then one Detail<n> element
	 * per detail row, with a Taxes child where taxes match. Stored record text is appended without
	 * escaping.
	 */
	@Override
	public String getTransactionXMLForEdit(String objName, String pageContext, int noOfForms, String pkStr, String qryParamType, String filterStr, ArrayList taxList, String refSer, String userInfoStr, ArrayList objFormsDetailList) throws RemoteException, ITMException
	{
		BaseLogger.log( "3", userInfo, null, "Inside MasterDataStateFulEjb getTranscationXML 632!!!!" );

		StringBuffer xmlStringBuff = null;
		TreeMap headerMap = null;
		TreeMap detailMap = null;		
		TreeMap taxMap = null;		
		ArrayList pkDetaiList = new ArrayList( );
		ArrayList headerPkList = new ArrayList( );
		ArrayList taxPkDetaiList = new ArrayList( );

		try
		{
			if(userInfoStr != null && userInfoStr.length() > 0 )
			{
				userInfo = new UserInfoBean(userInfoStr);
			}
			E12GenericUtility genericUtility = new E12GenericUtility();
			// Header0 part which is common for all forms
			xmlStringBuff = new StringBuffer();
			// The DocumentRoot/group0/Header0 skeleton is always written and closed below, so a
			// header count other than one gives a well-formed but empty Header0.
			xmlStringBuff.append( "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" );   
			xmlStringBuff.append( "<DocumentRoot>\n" );
			xmlStringBuff.append( "<description>Datawindow Root</description>\n" );
			xmlStringBuff.append( "<group0>\n" );
			xmlStringBuff.append( "<description>Group0 description</description>\n" );
			xmlStringBuff.append( "<Header0>\n" );
			xmlStringBuff.append( "<description>Header0 members</description>\n" );
            long totalTransTime = System.currentTimeMillis( );		
            String objContext = "1";        	
            // A null list keeps the objFormInfoMap from an earlier call.
            if ( objFormsDetailList != null ) {
                setObjFormInfoMap( objFormsDetailList );
            }
			DB2JSONGenerator db2xmlgen = new DB2JSONGenerator( );
			db2xmlgen.setFormWisePkFldNameMap( getFormWisePkFldNameMap( ) );
			db2xmlgen.setObjFormsDetailList( objFormsDetailList );
            String transDB = null;
            if ( userInfo != null ) {
                transDB = userInfo.getTransDB( );
            }
            BaseLogger.log( "3", userInfo, null, "transDB =[" + transDB + "]" ); 
			
			// Same header query as the JSON builder, but createDataMap returns XML fragments; the
			// key list must be read before the next query.
			headerMap = db2xmlgen.createDataMap( objName, objContext, pageContext, pkStr, qryParamType,
					filterStr, "Detail", userInfo.toString( ) );
			headerPkList = db2xmlgen.getpkDetaiList( );
			int noOfHeaderRecs = headerMap.size( );
			BaseLogger.log( "3", userInfo, null, "No. of Header records :[" + noOfHeaderRecs + "]" );

			if ( noOfHeaderRecs == 1 ) {
				// The single header record is copied as stored text, so it must already be
				// well-formed XML.
				xmlStringBuff.append( (String) headerMap.get( headerMap.firstKey( ) ) );                       

				for ( int ctr = 2; ctr <= noOfForms; ctr++ ) {
					objContext = String.valueOf( ctr );
					String transDb = null;
	                if ( userInfo != null ) {
	                    transDb = userInfo.getTransDB( );
	                }
	                BaseLogger.log( "3", userInfo, null, "transDB1..[" + transDB + "]" ); 
					// Details use page context "1", no filter and an empty tag name, like the JSON
					// builder.
					detailMap = db2xmlgen.createDataMap( objName, objContext, "1", pkStr, qryParamType, null, "", userInfo.toString( ) );  
					
					pkDetaiList = db2xmlgen.getpkDetaiList( );
					int noOfDetailRecs = -1 ;
					// Forms without rows are skipped and write no Detail element.
					if ( detailMap == null ||  ( noOfDetailRecs = detailMap.size( ) ) <= 0 ) {
						continue;
					}

					BaseLogger.log( "3", userInfo, null, "No. of Detail records :[" + noOfDetailRecs + "]" );

					boolean isTaxApp = isTaxApplicable( objContext, taxList );
					BaseLogger.log( "3", userInfo, null, "Is Tax Applicable for ObjContext [" +
									ctr + "] :[" + isTaxApp + "]" );
					if ( isTaxApp ) {
								// Same "REFSER:pk:form" key as the JSON builder, with refSer
								// upper-cased; for example "abc", "X1", form 3 give "ABC:X1:3".
								String taxQryParam = refSer.toUpperCase( ) + ":" + pkStr + ":" + objContext;
								taxMap = db2xmlgen.createDataMap( "Taxtran", "", "", taxQryParam,
										"char:char:char:", null, "Tax", userInfoStr );
								taxPkDetaiList = db2xmlgen.getpkDetaiList( );
					}
					Iterator detailMapKeyIter = detailMap.keySet( ).iterator( );
					Iterator taxMapKeyIter = null;
					int noOfTaxRecs = -1;
					// A non-empty taxMap enables tax lookup for each row of this form.
					if ( taxMap != null && ( noOfTaxRecs = taxMap.size( ) ) > 0 ) {
						BaseLogger.log( "3", userInfo, null, "No. of Tax records :[" + noOfTaxRecs + "]" );
						taxMapKeyIter = taxMap.keySet( ).iterator( );
					}       						
					// domID numbers rows 1, 2, 3 and so on within a form and restarts at 1 for
					// each form.
					int domId = 1;
       				 
        			BaseLogger.log( "3", userInfo, null, "taxPkDetaiList value 748!!!! [" + taxPkDetaiList + "] pkDetaiList [" + pkDetaiList + "]" );
    				String newKey = "";
    				
					for ( int pkDetaiListCtr = 0 ; pkDetaiListCtr < pkDetaiList.size(); pkDetaiListCtr++) {
						String detailKey = (String) pkDetaiList.get( pkDetaiListCtr );
							
    					BaseLogger.log( "3", userInfo, null, "detailKey value : 774!!!!! [" + detailKey + "]" );
                                            									            		            		            		            	
								// id is "form:domId:headerKey"; for example form 2, second row,
								// header key "X1" gives "2:2:X1".
								String id = objContext + ":" + domId + ":" + headerPkList.get( 0 );
								// dbID keeps the key as the generator returned it, because it is
								// written before any line_no padding below changes detailKey.
								xmlStringBuff.append( "<Detail" + objContext + " id='" + id + "' dbID='"
										+ detailKey + "' domID='" + domId++	+ "' objName='" + objName + "' objContext='" + objContext + "'>\n" );
								xmlStringBuff.append( (String) detailMap.get( detailKey ) );

            			if(taxMapKeyIter!=null) {
        							// Keys missing from taxMap are rebuilt with line_no
        							// right-aligned in three characters; for example "X1:5"
        							// becomes "X1:  5".
        							if( !taxMap.containsKey( detailKey ) ) {
                        
        						    // Rebuild the detail key with line_no padded to 3 characters
        						    String detailKeyFieldNames = getDetailPKFieldNames( objName, objContext + "" );
        							
        							ArrayList detailKeyNamesList = genericUtility.getTokenList( detailKeyFieldNames, ":" );
        							ArrayList detailKeyValuesList = genericUtility.getTokenList( detailKey, ":" );
        							
        							StringBuffer detailKeyBuff = new StringBuffer( );
        							for ( int compKeyCtr = 0; compKeyCtr < detailKeyValuesList.size( ); compKeyCtr++ ) {
        								if ( "line_no".equalsIgnoreCase( (String) detailKeyNamesList.get( compKeyCtr ) ) ) {
        									String lineNo = (String) detailKeyValuesList.get( compKeyCtr );
        									lineNo = "   " + lineNo;
        									if ( lineNo.length( ) > 3 ) {
        										lineNo = lineNo.substring( lineNo.length( ) - 3, lineNo.length( ) );
        									}
        									detailKeyBuff.append( lineNo + ":" );
        								} else {
        									detailKeyBuff.append( (String) detailKeyValuesList.get( compKeyCtr ) + ":" );
        								}
        							}	// end of inner for
        							// Each part was written with a trailing colon, so the last
        							// colon is removed before the key is used.
        							if ( detailKeyBuff.toString( ).endsWith( ":" ) ) {
        								detailKeyBuff = detailKeyBuff.deleteCharAt( detailKeyBuff.length( ) - ":".length( ) );
        							}
        							detailKey = detailKeyBuff.toString( );
        							}

            								// Taxes are appended inside the current Detail
            								// element, before its closing tag: those stored under the
            								// row's own key and form number, "<data key>:<form no>".
            								newKey = detailKey + ":" + objContext;
            								if ( taxMap.containsKey( newKey ) ){
            									BaseLogger.log( "3", userInfo, null, "newKey value 826!!![" + newKey + "] taxMap.get( newKey ) [" + taxMap.get( newKey ) + "]" );
								
            									// Taxes read from the database are marked status
            									// 'O', while the blank tax block from
            									// getBlankTaxDomForAdd uses 'N'.
            									xmlStringBuff.append( "<Taxes status='O'>" + taxMap.get(  newKey ) + "</Taxes>" );     
        			             			}
            			}

								 // Closing after the optional Taxes keeps the taxes inside their
								 // own row element.
								 xmlStringBuff.append( "</Detail" + objContext + ">\n" );

					}	
				}
			}
				
				
				xmlStringBuff.append( "</Header0>\n" );
				xmlStringBuff.append( "</group0>\n" );
				xmlStringBuff.append( "</DocumentRoot>\n" );
            
            db2xmlgen = null;      
            BaseLogger.log( "3", userInfo, null, "Total Transaction creation time :[" +
                    ( System.currentTimeMillis( ) - totalTransTime ) + "]" );  
           
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException : MasterDataStatefulEJB: getTransactionXMLForEdit : Generic Exception==>\n");
			throw itme;
		}
		catch(Exception e)
		{	
			BaseLogger.log("0", userInfo, null, "MasterDataStatefulEJB: getTransactionXMLForEdit: Generic Exception==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		} finally{
			if( headerMap != null ) {
				headerMap.clear( );
				headerMap = null;
			}
			if( detailMap != null ) {
				detailMap.clear( );
				detailMap = null;
			}
			
			if( taxMap != null ) {
				taxMap.clear( );
				taxMap = null;
			}
		}
		
		// The buffer is created at the top of the try, so it is set whenever this return is
		// reached.
		return xmlStringBuff.toString();
	} //end of getTransactionXML
	
    /**
     * Fetching transaction data from workflow DB.
     */
    @Override
    public String getTransactionXMLForEditFromWFDB( String objName, String pageContext,
            int noOfForms, String qryParam, String qryParamType, String filterStr,
            ArrayList taxList, String refSer, String userInfoStr ) throws RemoteException,
            ITMException {
        // Returns the whole transaction XML stored for a workflow instance, after an XML
        // declaration, without building it from the forms.
        StringBuffer xmlStringBuff = null;
        String[] processIDArray = null;
        String instanceId = "";
        String processId = "";
        OracleConnection oConn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        String sql = "";
        String dataStr = "";
        ConnDriver connDriver = null;
        XMLType dataXML = null;

        try {
            BaseLogger.log( "3", userInfo, null, "qryParam --" + qryParam );
            xmlStringBuff = new StringBuffer( );

            xmlStringBuff.append( "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" );
            connDriver = new ConnDriver( );
            if ( userInfoStr != null && userInfoStr.length( ) > 0 ) {
                userInfo = new UserInfoBean( userInfoStr );
            }
            // userInfo must be set by this call or an earlier one, since its transaction database
            // name picks the Oracle connection.
            String transDB = userInfo.getTransDB( );
            oConn = connDriver.getOracleConnection( transDB );
            connDriver = null;
            // qryParam is "processId:instanceId". With fewer than two parts the index fails and is
            // wrapped as ITMException; a null qryParam leaves both ids empty.
            if ( qryParam != null ) {
                processIDArray = qryParam.split( ":" );
                processId = processIDArray[0];
                instanceId = processIDArray[1];
            }

            // Only the argument row with id $XML_DATA_ALL is read, and only the first matching row
            // is used.
            sql = "SELECT ARGUMENT_VALUE_XML FROM WF_PRC_DATA WHERE PROCESS_ID = ? AND INSTANCE_ID = ? AND ARGUMENT_ID='$XML_DATA_ALL'";
            pStmt = oConn.prepareStatement( sql );
            pStmt.setString( 1, processId );
            pStmt.setString( 2, instanceId );
            rs = pStmt.executeQuery( );
            // With no matching row dataStr stays "", so the result is the XML declaration alone.
            if ( rs.next( ) ) {
                dataXML = ( XMLType ) rs.getObject( 1 );
                dataStr = dataXML.getStringVal( );
            }
            xmlStringBuff.append( dataStr );

            // Closed and nulled here so the finally block does not close them a second time; the
            // connection is closed only in finally.
            if ( rs != null ) {
                rs.close( );
                rs = null;
            }
            if ( pStmt != null ) {
                pStmt.close( );
                pStmt = null;
            }

        } catch ( ITMException itme ) {
            BaseLogger.log( "0", userInfo, null,
                    "ITMException : MasterDataStatefulEJB: getTransactionXMLForEdit : Generic Exception==>\n" );
            throw itme;
        } catch ( Exception e ) {
            BaseLogger.log( "0", userInfo, null,
                    "MasterDataStatefulEJB: getTransactionXMLForEdit: Generic Exception==>\n" + e );
            e.printStackTrace( );
            throw new ITMException( e );
        } finally {
            // A failure while closing is raised as ITMException even after a successful read.
            try {

                if ( rs != null ) {
                    rs.close( );
                    rs = null;
                }
                if ( pStmt != null ) {
                    pStmt.close( );
                    pStmt = null;
                }
                if ( oConn != null ) {
                    oConn.close( );
                    oConn = null;
                }
            } catch ( SQLException sqle ) {
                sqle.printStackTrace( );
                throw new ITMException( sqle );
            }
        }
        return xmlStringBuff.toString( );
    } //end of getTransactionXMLForEditFromWFDB

	
	/**
	 * It Creates the Blank Dom For Add
	 * @param objName DataObject Name
	 * @param objContext Obj Context(Any level)
	 * @param pageContext Page context
	 * @param taxList Tax list
	 * @param userInfoStr User info
	 * @param editor Editor
	 * @return It Returns Blank DOM
	 * @throws RemoteException
	 * @throws ITMException
	 */
	@Override
	public String getBlankDomForAdd(String objName, String objContext, String pageContext, ArrayList taxList, String userInfoStr , String editor) throws RemoteException, ITMException
	{
		// Delegates with an empty form name, leaving the metadata path to E12GenericUtility's
		// rules for a blank form.
		return getBlankDomForAdd(objName, objContext, pageContext, taxList, userInfoStr, editor, "" );
	}
		
	/**
	 * Returns a blank add document for one form, built by XMLBuilder from the metadata file chosen
	 * for object, form, page context, profile, enterprise, editor and user.
	 */
	@Override
	public String getBlankDomForAdd(String objName, String objContext, String pageContext, ArrayList taxList, String userInfoStr , String editor, String formName) throws RemoteException, ITMException
	{
		String blankDomStr = "";
		try
		{
			XMLBuilder xmlBuilder = new XMLBuilder();
			
			if(userInfoStr != null && userInfoStr.length() > 0 )
			{
				userInfo = new UserInfoBean(userInfoStr);
			}

			HashMap<String, String> propEditorInfoMap = new HashMap<String, String>();
			// The editor map is filled only for a known user, but userInfo.getTransDB() below is
			// called regardless, so a user must already be set.
			if(userInfo != null)
			{
			propEditorInfoMap.put("PROFILE_ID_RES", userInfo.getProfileIdRes());
			propEditorInfoMap.put("ENTERPRISE_ID_RES", userInfo.getEnterprise());
			propEditorInfoMap.put("EDITOR",editor);
			propEditorInfoMap.put("USER_ID",userInfo.getLoginCode());
			}
			
			E12GenericUtility genericUtility = new E12GenericUtility( );
			String defaultPathForMetadataXML = genericUtility.getMetaDataFilePath(objName, objContext, pageContext,
					formName, propEditorInfoMap, userInfo.getTransDB());

			blankDomStr = xmlBuilder.getDomForAdd(objName, objContext, defaultPathForMetadataXML, userInfo);

			return blankDomStr;
		}
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException: MasterDataStatefulEJB: getBlankDomForAdd: ==>\n");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: MasterDataStatefulEJB: getBlankDomForAdd: ==>\n" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
	
	/**
	 * Collects the text of each child whose name matches a primary key name, in key-name order,
	 * each followed by ":". For example names "tran_id:line_no" on a row with values X1 and 5 give
	 * "X1:5:", with the trailing colon kept.
	 */
	private String getDetailPKFieldValues(Node detailNode, String detailPKFieldNames) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]Getting detail primary key field values ...........");
		
		String detailPKFieldValues = "";
		try
		{
			StringTokenizer pkNameTokens = new StringTokenizer(detailPKFieldNames, ":");

			while(pkNameTokens.hasMoreTokens())
			{
				String currPKName = pkNameTokens.nextToken();
				BaseLogger.log("3", userInfo, null, "currPKName :" + currPKName);

				NodeList childNodes = detailNode.getChildNodes();
				int noOfChilds = childNodes.getLength();
				for(int ctr=0;ctr < noOfChilds;ctr++)
				{
					Node currChild = childNodes.item(ctr);
					if(currChild.getNodeName().equalsIgnoreCase(currPKName))
					{
						// A matching child without a first child raises an exception, which the
						// catch wraps as ITMException; several matches for one name are all
						// appended.
						detailPKFieldValues = detailPKFieldValues + currChild.getFirstChild().getNodeValue() + ":";
					}
				}
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :getDetailPKFieldValues :==>" );
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]Detail primary key field values :" + detailPKFieldValues + ": !!!!!!!!");
		return detailPKFieldValues;
	}
	
	/**
	 * Joins the logical primary key names of the form's data window with ":"; for example
	 * [tran_id, line_no] gives "tran_id:line_no", and an empty list gives "".
	 */
	private String getDetailPKFieldNames(String objName, String objContext) throws Exception
	{
		BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]Setting header primary key field names ..........");
		
		String detailPKFieldNames = null;

		try 
		{
			DWObject dwObj = getDWObject(objName, objContext) ;
			ArrayList primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();
			StringBuffer detailPKFieldNamesBuff = new StringBuffer();
			for(int i = 0; i < primaryKeyLogNameList.size(); i++)
			{
				detailPKFieldNamesBuff.append((String)primaryKeyLogNameList.get(i)).append(":");
			}
			if(detailPKFieldNamesBuff.length() > 0)
			{
				// Removes the colon left after the last name.
				detailPKFieldNamesBuff.deleteCharAt(detailPKFieldNamesBuff.length()-1);
			}
		    detailPKFieldNames = detailPKFieldNamesBuff.toString();
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :MasterDataStatefulEJB :getDetailPKFieldNames :==>" );
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :getDetailPKFieldNames :==>" );
			throw new ITMException(e);
		}
		BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]Header primary key field names :" + detailPKFieldNames + ": !!!!!!");

		return detailPKFieldNames;
	}

	/**
	 * Loads the data window metadata for a form through DWFactory, using the session user.
	 */
	private DWObject getDWObject(String objName, String objContext) throws ITMException
	{
		DWObject dwObject = null;
		try
		{			
			// The default name is object name, "1", then form number; for example "abc" and form
			// "2" give "abc12".
			String metaDataFileName = objName+"1"+objContext;
			
			String formName = getObjPropValue(objContext,"FORM_NAME");			
			
			// A non-blank FORM_NAME for the form, other than the text "null", replaces the form
			// number; for example "abc" with form name "frm" gives "abc1frm".
			if( formName != null && !"null".equalsIgnoreCase(formName) && formName.trim().length()>0 )
				metaDataFileName = objName+"1"+formName;
			
			DWFactory dws = new DWFactory(userInfo);
			dwObject = dws.getDataWindow(metaDataFileName);
		} 
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :MasterDataStatefulEJB :getDWObject :==>" );
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :getDWObject :==>" + e);
			throw new ITMException(e);
		}  
		return dwObject;
	}	

	/**
	 * Loads every Taxtran row for the transaction and form, then keeps only those of one detail
	 * line, so the caller gets a document holding one line's taxes.
	 */
	private Document getTaxDom(String objName, String objContext, String qryParam, String refSer, String lineNo, ArrayList objFormsDetailList) throws Exception
	{
		String taxQryParam = null;
		Document taxDom = null;
        BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]Fetching Tax info for Obj Context :" + objContext + ": Object Name :" + objName + ": qry parameter :" + qryParam + ":");

		DB2JSONGenerator db2xmlgen = new DB2JSONGenerator(objName);
		BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]refSer :" + refSer + ": qryParam :" + qryParam + ":" + lineNo + ":");
		BaseLogger.log("2", userInfo, null,"ObjContext:["+objContext +"]");

		// The tax key is "REFSER:qryParam:form"; the taxes of other lines are dropped below.
		taxQryParam = refSer.toUpperCase( ) + ":" + qryParam + ":" + objContext;
		db2xmlgen.setObjFormsDetailList( objFormsDetailList );
		String taxDomFileName = db2xmlgen.createXML("Taxtran", "", "", taxQryParam, "char:char:char:", null,
					userInfo != null ? userInfo.toString( ) : null);
		String taxString = readFile( taxDomFileName );
		taxDom = parseString( taxString ); 
		NodeList taxNodes = taxDom.getElementsByTagName( "Tax" );
		// The loop counts down because a getElementsByTagName list is live; removing a node shifts
		// later indexes but leaves earlier ones valid.
		for ( int i = taxNodes.getLength( ) - 1; i >= 0; i-- ) {
			NodeList taxLineNo = ( (Element) taxNodes.item( i ) ).getElementsByTagName( "line_no" );
			// Tax rows without line_no are removed as well. Trimming both sides lets a padded "
			// 5" match "5".
			if ( taxLineNo.getLength( ) == 0 || !lineNo.trim( ).equals( taxLineNo.item( 0 ).getTextContent( ).trim( ) ) ) {
				taxNodes.item( i ).getParentNode( ).removeChild( taxNodes.item( i ) );
			}
		}

		return taxDom;
	}
	
	/**
	 * Builds an empty Taxes block with status 'N' for adding taxes to a row of the given form,
	 * based on the Taxtran metadata.
	 */
	@Override
	public String getBlankTaxDomForAdd(String objContext) throws RemoteException, ITMException
	{
		StringBuffer blankTaxStringBuff = new StringBuffer("<Taxes status='N'>");

		try
		{
			XMLBuilder xmlBuilder = new XMLBuilder();

			// The metadata folder is fixed under CommonConstants.JBOSSHOME and does not depend on
			// the user or editor, unlike getBlankDomForAdd.
			String defaultPathForMetadataXML = CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy" + File.separator + "ibase.ear" + File.separator + "metadata" + File.separator;

			String standardNameForXML = "Taxtran.xml";
			String blankTaxString = xmlBuilder.getDomForAdd("Taxtran", "", defaultPathForMetadataXML + standardNameForXML);

			//Setting form_no on the tax 
			Document blankTaxDom = parseString(blankTaxString);
			// Only direct children of the first Header0 named Tax are copied into the result.
			NodeList headerChildList = blankTaxDom.getElementsByTagName("Header0").item(0).getChildNodes();
			int len = headerChildList.getLength();
			for(int i = 0; i < len; i++)
			{
				if(headerChildList.item(i).getNodeName().equalsIgnoreCase("Tax"))
				{
					CDATASection cDataSection = null;
					cDataSection = blankTaxDom.createCDATASection(objContext);
					// The form number goes into the first form_no element of the blank document as
					// CDATA before the Tax node is serialized, so the output carries it when that
					// form_no lies inside the Tax node.
					if(blankTaxDom.getElementsByTagName("form_no") != null && blankTaxDom.getElementsByTagName("form_no").item(0) != null)
					{
						blankTaxDom.getElementsByTagName("form_no").item(0).appendChild(cDataSection);
					}

					blankTaxStringBuff.append(serializeDom(headerChildList.item(i)));
				}
			}
			blankTaxStringBuff.append("</Taxes>");

		}
		catch(ITMException itme)
		{
			throw itme;
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		return blankTaxStringBuff.toString();
	}
	
	/**
	 * Form "1" never gets taxes. Another form does only when taxList is non-null, lists that form
	 * number and does not contain "N"; for example ["2","3"] allows forms 2 and 3, while ["N","2"]
	 * allows none.
	 */
	private boolean isTaxApplicable(String objContext, ArrayList taxList) throws Exception
	{
		boolean isApplicable = false;
		 if(!objContext.equalsIgnoreCase("1")) 
		{
			if(taxList != null && !taxList.contains("N") && taxList.contains(objContext))
			{
				isApplicable = true;
			}	
		}
		return isApplicable;
	}
	/**
	 * Wraps a fragment in the same DocumentRoot/group0/Header0 skeleton that
	 * getTransactionXMLForEdit writes, without a declaration or line breaks; getDeNormalizedString
	 * undoes it.
	 */
	private String getNormalizedString( String nodeString ) throws ITMException 
	{
		StringBuffer tempStringBuff = new StringBuffer();
		try
		{
			tempStringBuff.append("<DocumentRoot>");
			tempStringBuff.append("<description>Datawindow Root</description>");
			tempStringBuff.append("<group0>");
			tempStringBuff.append("<description>Group0 description</description>");
			tempStringBuff.append("<Header0>");
			tempStringBuff.append("<description>Header0 members</description>");
			tempStringBuff.append(nodeString);
			tempStringBuff.append("</Header0>");
			tempStringBuff.append("</group0>");
			tempStringBuff.append("</DocumentRoot>");
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterStatefulEJB :getNormalizedString :==>\n" + e);
			throw new ITMException(e);
		}
		return tempStringBuff.toString();
	}
	
	/**
	 * importNode makes a deep copy owned by the parent's document, so the source node stays in its
	 * own document and later changes to it do not reach the copy.
	 */
	private void appendToDomForEdit(Node parentNode, Node childNode, String childObjContext) throws RemoteException, ITMException, Exception
	{
		parentNode.appendChild(parentNode.getOwnerDocument().importNode(childNode, true));	
	}
	/**
	 * Reads a generated data file from the xmldatafiles directory under CommonConstants.JBOSSHOME
	 * in CommonConstants.ENCODING.
	 */
	private String readFile(String fileName) throws Exception
	{
		StringBuffer fileContent = new StringBuffer();
		BufferedReader bfr = null;
		try
		{
			BaseLogger.log("3", userInfo, null, " ------------------------------------- fileName :[" + fileName + "]");
			FileInputStream fMainIn = new FileInputStream(CommonConstants.JBOSSHOME + File.separator + "xmldatafiles" + File.separator + fileName);
			bfr = new BufferedReader(new InputStreamReader(fMainIn,CommonConstants.ENCODING));
			String outTempStr = null;
			// readLine drops line endings and the lines are joined with nothing, so "a\nb" is read
			// as "ab"; text split across lines is joined directly.
			while ((outTempStr = bfr.readLine()) != null)
			{
				fileContent.append(outTempStr);
			}
		}
		catch(Exception e)
		{
			// Read errors go to the caller unchanged, while close errors in finally are only
			// logged.
			throw e;
		}
		finally
		{
			try
			{
				if( bfr != null )
				{	 	 
					bfr.close();
					bfr = null;
				}
			}
			catch(Exception e)
			{	 
				BaseLogger.log("0", userInfo, null, "Exception in releasing file resource :[" + fileName + "]");
				e.printStackTrace();
			}  
		}
		return fileContent.toString();
	}
	private Document parseString(String xmlString) throws ITMException
	{
		Document dom = null;

		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace-aware parsing with comments dropped, so comment nodes never turn up among
			// the children that callers index.
			dbf.setNamespaceAware(true);
			dbf.setIgnoringComments(true);
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			OutputStreamWriter out = new OutputStreamWriter(System.err, CommonConstants.ENCODING);
			// The text is encoded with the same charset the serializer uses, so characters outside
			// ASCII survive a parse and serialize round trip.
			ByteArrayInputStream baos = new ByteArrayInputStream(xmlString.getBytes(CommonConstants.ENCODING));
			dom = db.parse(baos);
		}
		catch(Exception e)
		{
			dom =  null;
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :parseString :==>\n" + e);
			// Any parse failure becomes ITMException; callers never get a null document back from
			// a normal return.
			throw new ITMException(e);
		}
		return dom;
	}
	private String serializeDom(Node dom) throws ITMException
	{
		String retString = null;
		try
		{
			// A null node gives a null string rather than an exception.
			if( dom != null )
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Transformer serializer = TransformerFactory.newInstance().newTransformer();
				// No XML declaration is written, so the output can be placed inside another
				// document, as the builders here do.
				serializer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
				serializer.setOutputProperty( OutputKeys.ENCODING, CommonConstants.ENCODING );
				serializer.transform(new DOMSource(dom), new StreamResult(out));
				retString = out.toString(CommonConstants.ENCODING);
				out.flush();
				out.close();
				out = null;
			}
		}
		catch(Exception e)
		{
			retString = null;
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :serializeDom :==>\n" + e);
			throw new ITMException(e);
		}
		return retString;
	}
	private String getDeNormalizedString(String nodeString) throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]Denormalizing XML string.......................");

		StringBuffer deNormalizedStringBuff = null;
		try
		{
			// The input must hold a Header0 element, since item(0) is read without a check.
			Document tempDom = parseString( nodeString );
			Node headerNode = tempDom.getElementsByTagName("Header0").item( 0 );
			NodeList headerChildList = headerNode.getChildNodes();
			int  noOfDetails = headerChildList.getLength();
			if( noOfDetails > 0 )
			{
				deNormalizedStringBuff = new StringBuffer();
			}
			Node currDetailNode = null;
			
			// Index 0 is skipped: in the skeleton from getNormalizedString, Header0's first child
			// is its description element. Each later child is serialized and concatenated.
			for(int ctr = 1; ctr < noOfDetails; ctr++)
			{
				currDetailNode = headerChildList.item(ctr);
				deNormalizedStringBuff.append(serializeDom(currDetailNode));
			}
		}
		catch(Exception e)
		{
			BaseLogger.log("2", userInfo, null, "Exception :MasterDataStatefulEJB :getDeNormalizedString :==>" + e);
			throw new ITMException(e);
		}
		return deNormalizedStringBuff.toString();
	}
	
	
	/**
	 * Creates a JNDI context from the connection properties in AppConnectParm; failures are logged
	 * and raised as ITMException.
	 */
	private  InitialContext getInitialContext() throws ITMException
	{
		InitialContext ctx = null;
		
		try 
		{
			AppConnectParm appConnect = new AppConnectParm();	
		     ctx = new InitialContext(appConnect.getProperty());
		
		}catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :MasterStatefulBean :getInitialContext :");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterStatefulBean :getInitialContext :");
			throw new ITMException(e);
		}

		return ctx;
	}
	
	/**
	 * Returns the edit XML saved for a draft, or "" when the draft has no row or a null blob. The
	 * user here is a local bean, so the session userInfo is not changed.
	 */
	@Override
	public String getDraftEditXml(String objName,String userID,
			String draftId,String userInfoStr
			)  throws RemoteException,ITMException
	{	
		Connection mConnection=null;	
		PreparedStatement mPstmt=null;	
		ResultSet mRs=null;	
		String mQuery = null;
		byte[] byteDraftEditXml = new byte[1];

		StringBuffer retDraftEditXmlBuff =  new StringBuffer();
		try
		{				
			UserInfoBean userInfoBean = new UserInfoBean(userInfoStr);
			String transDB = userInfoBean.getTransDB();
			ConnDriver mConnDriver=new ConnDriver();		
	
			mConnection = mConnDriver.getConnectDB( transDB);
			
			// Query data from draft objects to retrieve EDITXMLDATA
			mQuery = "SELECT LINE_NO, EDIT_XML_DATA FROM DRAFT_OBJECTS WHERE DRAFT_ID = ?";
			mPstmt=mConnection.prepareStatement( mQuery );
			mPstmt.setString( 1, draftId );
			
			int lineNo = 0;
			BaseLogger.log( "3", userInfo, null, "Executing Query(for draft data ) :\n" + mQuery );
			mRs=mPstmt.executeQuery();				
			Blob dbBlob = null;
			// Only the first row for the draft id is read.
			if(mRs.next())
			{
				lineNo = mRs.getInt(1);		// reading the line no
				dbBlob = mRs.getBlob(2); 	// reading the blob
				if( dbBlob != null )
				{
					long start = 1L;	//pos
					//The first byte in a BLOB is at position 1; fetch the whole BLOB
					byte[] b = dbBlob.getBytes(start, (int) dbBlob.length());
					retDraftEditXmlBuff.append(new String(b));
				}
			}		
			// The statement is closed here and nulled, so finally closes only the connection in
			// this case.
			mPstmt.close();
			mPstmt = null;		
		} // end of Try block.....
		catch(ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException: DBAccess: getDraftEditXml :");
			throw itme;
		}
		catch(Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception: DBAccess: getDraftEditXml :" + e);
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				// The statement is closed only inside the connection check, which is enough here
				// because a statement exists only once a connection does.
				if( mConnection != null )
				{
					if( mPstmt != null )
					{
						mPstmt.close();
						mPstmt = null;
					}
					mConnection.close();
					mConnection = null;
				}
			}
			catch(Exception e)
			{
				System.err.println("Exception: DBAccess: getDraftEditXml :" + e);
				throw new ITMException(e);
			}
		}
		return retDraftEditXmlBuff.toString( );	
	}
	
	/**
	 * Lists the sub-form numbers under a form, in FORM_NO order; the result is an empty list when
	 * none match.
	 */
	@Override
	public ArrayList getDetailFormNoList(String objName, String objContext, String userInfoStr) throws RemoteException, ITMException
	{
		BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]Getting detail form nos list for the obj name :" + objName + ":objContext :" + objContext );
		
		ConnDriver connDriver = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList detailFormNoList = null; 
		
		try
		{
			UserInfoBean userInfoBean = new UserInfoBean(userInfoStr);
			String transDB = userInfoBean.getTransDB();
			detailFormNoList = new ArrayList();
			connDriver = new ConnDriver();
			conn = connDriver.getConnectDB( transDB);
			String query = "SELECT FORM_NO FROM OBJ_FORMS WHERE WIN_NAME=? AND FORM_NO LIKE ? ORDER BY FORM_NO";
			stmt = conn.prepareStatement( query );
			// Window names carry a "w_" prefix; for example objName "abc" is looked up as "w_abc".
			stmt.setString( 1, "w_" + objName );
			// For example objContext "2" gives the pattern "2.%", which matches "2.1" and "2.10"
			// but not "2" itself.
			stmt.setString( 2, objContext + ".%" );
			BaseLogger.log("3", userInfo, null, "Query :\n" + query);
			rs = stmt.executeQuery( );
			
			while(rs.next())
			{
				detailFormNoList.add(rs.getString("FORM_NO"));
			}
			stmt.close();
			stmt = null;
		}
		catch (ITMException itme)
		{
			BaseLogger.log("0", userInfo, null, "ITMException :MasterDataStatefulEJB :getDetailFormNoList :==>" );
			throw itme;
		}
		catch (Exception e)
		{
			BaseLogger.log("0", userInfo, null, "Exception :MasterDataStatefulEJB :getDetailFormNoList :==>" + e);
			throw new ITMException(e);
		}  
		finally
		{
			try
			{
				if( conn != null )
				{
					if( stmt != null )
					{
						stmt.close();
						stmt = null;
					}
					conn.close();
					conn = null;
				}
			}
			catch(Exception e)
			{
				System.err.println("Exception :MasterDataStatefulEJB :getDetailFormNoList :" + e);
				throw new ITMException(e);
			}
		}
		BaseLogger.log("2", userInfo, null, "[MasterDataStatefulEJB]Returning detailFormNoList :" + detailFormNoList);
		return detailFormNoList;
	}
	
	
	/**
	 * Separator inside objFormInfoMap values; form names or other fields that contain it would
	 * shift the fields that getObjPropValue reads.
	 */
	private String OBJ_INFO_SEPARATOR = ";";
	/**
	 * Row positions used: 14 is the form number, 15 the screen type, 16 the form type, 18 the
	 * parent key column and 32 the form name; nulls become "".
	 */
	private void setObjFormInfoMap( ArrayList dbValues ) 
	{
		try
		{
			// A new map replaces the old one, so forms from an earlier list are dropped.
			objFormInfoMap = new HashMap<String, String>();
			
			for( int i=0; i<dbValues.size(); i++ )
			{
				ArrayList currForm = (ArrayList)(dbValues.get(i));
				
				String title = (String)(currForm.get(0));
				String objContext = (String)(currForm.get(14));
				String scrType = (String)(currForm.get(15) == null ? "": currForm.get(15));
				String dbFormType = (String)(currForm.get(16) == null ? "": currForm.get(16)); 
				String formName  = (String)(currForm.get(32) == null ? "": currForm.get(32));
				String parentKeyCol = (String)(currForm.get(18) == null ? "" : currForm.get(18));
				
				BaseLogger.log("3", userInfo, null, "objContext =[" + objContext + "], formName =[" + formName + "]" );
				// For example a row with form "2", type "A", parent key "B", screen "C" and name
				// "D" stores "2" -> "A;B;C;D". A later row with the same form number overwrites
				// it.
				objFormInfoMap.put( objContext, dbFormType + OBJ_INFO_SEPARATOR +
						parentKeyCol + OBJ_INFO_SEPARATOR +
						scrType + OBJ_INFO_SEPARATOR + formName
						);
			}
		}
		catch(Exception e)
		{
			// A short row or a value of another type stops the loop, and the map keeps the rows
			// read before it.
			e.printStackTrace();
		}
		BaseLogger.log("2", userInfo, null, "MasterStateful >> setObjFormInfoMap >> this.objFromInfoMap ::"+objFormInfoMap);
	}//end of setObjFormInfoMap(ArrayList dbValues) 

	/**
	 * Looks up one field of a form's entry by name: FORM_TYPE, PARENT_KEY_COL, SCR_FLAG or
	 * FORM_NAME. It gives "" for an unknown name, an unknown form or no map.
	 */
	private String getObjPropValue(String formNo, String objPropName) 
	{
		String value = "";
		
		try
		{
			if( objFormInfoMap == null )
			{
				BaseLogger.log("3", userInfo, null, objPropName + "= []" );
				return "";
			}
			
			String objFromInfo = objFormInfoMap.get( formNo );
			if( objFromInfo != null )
			{
				// split drops trailing empty strings, so "A;;;" gives one element, and the length
				// checks below then return "" for the missing fields.
				String[] strArr = objFromInfo.split( OBJ_INFO_SEPARATOR );
				
				if( "FORM_TYPE".equalsIgnoreCase( objPropName ) ) {
					value = strArr != null && strArr.length > 0 ? strArr[0] : "";
				}
				else if( "PARENT_KEY_COL".equalsIgnoreCase( objPropName ) ) {
					value = strArr != null && strArr.length > 1 ? strArr[1] : "";
				}
				else if( "SCR_FLAG".equalsIgnoreCase( objPropName ) ) {
					value = strArr != null && strArr.length > 2 ? strArr[2] : "";
				}
				else if( "FORM_NAME".equalsIgnoreCase( objPropName ) ) {
					value = strArr != null && strArr.length > 3 ? strArr[3] : "";
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		BaseLogger.log("0", userInfo, null, objPropName + "= [" + value + "]" );
		return value;
	}
}

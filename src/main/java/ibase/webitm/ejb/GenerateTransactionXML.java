/*
 * Builds the XML document for one stored transaction of an object: a header from form 1 and, under
 * it, detail rows from every later form, with tax lines attached where that form allows taxes.
 * genrateTransactionXML loads the form list and object details through DBAccessEJB and builds a
 * map from form context to the form type, parent key column, screen type and form name joined by
 * OBJ_INFO_SEPARATOR. It then calls getTransactionXMLForEdit, which fetches the rows through
 * DB2JSONGenerator. The remaining helpers read primary key names and types from DWObject metadata
 * that DWFactory loads, and split delimited strings.
 */
package ibase.webitm.ejb;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.DB2JSONGenerator;
import ibase.webitm.utility.DWFactory;
import ibase.webitm.utility.DWObject;
import ibase.webitm.utility.ITMException;
import ibase.wrkflw.utility.WorkflowLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class GenerateTransactionXML {
/**
 * Joins the four parts of each objFormInfoMap value; getObjPropValue splits on it by position. A
 * part that itself contains ";" would shift the later parts.
 */
private String OBJ_INFO_SEPARATOR = ";";

/**
 * refID becomes the query parameter for the header lookup, and the number of forms comes from the
 * size of the form list. Without a usable transDB the form list stays empty, so the result holds
 * only the header.
 */
public String genrateTransactionXML( String objName, String refID, UserInfoBean userInfo ) throws Exception

{

	HashMap<String, String> objFormInfoMap = null; 
	ArrayList objFormsDetailList = new ArrayList();
	
	 String refSer ="";
		HashMap objDetailMap = new HashMap();
		ArrayList taxList = new ArrayList();
		String transDB = userInfo.getTransDB();
		DBAccessEJB dbAccess = new DBAccessEJB();
		// A transDB that is null, blank or the literal text "null" is treated as absent. In that
		// case the form list stays empty and the object details are not loaded.
		if( transDB!=null && !"null".equalsIgnoreCase( transDB.trim() ) && transDB.trim().length() > 0 )
		{
			objFormsDetailList  = dbAccess.getObjFormsDetailList( objName, userInfo );
			objDetailMap = dbAccess.getObjDetailMap( objName,  userInfo );
		}
		// If TAX_FORMS is missing, getTokenList returns null, which isTaxApplicable accepts.
		// refSer becomes null when REF_SER is missing, and it is read only when a form is
		// tax-applicable.
		if(objDetailMap != null )
		{
			BaseLogger.log( "3", userInfo, null, "taxList:[" + objDetailMap.get( "TAX_FORMS" ) + "]" );
			// For example, the value "2,3" gives the list ["2","3"].
			taxList = getTokenList( ( String )objDetailMap.get( "TAX_FORMS" ), "," );
			BaseLogger.log( "3", userInfo, null, "taxList::[" + taxList + "]" );
			refSer = objDetailMap.get( "REF_SER" )!=null?( String )objDetailMap.get( "REF_SER" ):null;
			BaseLogger.log( "3", userInfo, null, "refSer:[" + refSer + "]" );
		   }
	try
	{
	    objFormInfoMap = new HashMap<String, String>();
		// Each form row must have at least 33 elements, because positions 0, 14, 15, 16, 18 and 32
		// are read. A second form with the same context replaces the earlier map entry.
		for ( int i = 0; i <  objFormsDetailList.size(); i++ ) 
		{
			ArrayList currForm = ( ArrayList ) objFormsDetailList.get( i );
			String title		= ( String ) currForm.get( 0 );
			String objContext	= ( String ) currForm.get( 14 );
			String scrType		= ( String ) ( currForm.get( 15 ) == null ? "" : currForm.get( 15 ) );
			String dbFormType	= ( String ) ( currForm.get( 16 ) == null ? "" : currForm.get( 16 ) );
			String formName		= ( String ) ( currForm.get( 32 ) == null ? "" : currForm.get( 32 ) );
			String parentKeyCol	= ( String ) ( currForm.get( 18 ) == null ? "" : currForm.get( 18 ) );
			BaseLogger.log("3",null,null,"objContext =["+objContext+"], formName =["+formName+"]");
			// An empty form name leaves a trailing separator. String.split drops the empty last
			// part, and getObjPropValue's length checks then return "" for FORM_NAME.
			objFormInfoMap.put( objContext	,	dbFormType
													+ OBJ_INFO_SEPARATOR + parentKeyCol
													+ OBJ_INFO_SEPARATOR + scrType
													+ OBJ_INFO_SEPARATOR + formName );
	    }	 

	}catch(Exception e)
	{
		e.printStackTrace();
	}
	
		BaseLogger.log( "2", null, null, "MasterStateful >> setObjFormInfoMap >> this.objFromInfoMap ::"+ objFormInfoMap );

	// Header key types come from the form 1 metadata of the "2" family (getHeaderPKFieldTypes).
	// Page context "2" and a null filter are used for the header.
	String result=	getTransactionXMLForEdit( objName  , "2",objFormsDetailList.size(), refID  , getHeaderPKFieldTypes(objName ,userInfo), null, taxList
									 , objFormInfoMap  , refSer, userInfo.toString(), 
									 objFormsDetailList, userInfo 
									 );
	// Blocks the calling thread for three seconds before the XML is returned; an interruption
	// propagates through the throws clause.
	Thread.sleep(3000);
	return result;
}
	/**
	 * Wraps the header row and the detail rows in DocumentRoot/group0/Header0. qryParam and
	 * qryParamType are passed to every data fetch, so the detail forms are looked up by the same
	 * key as the header.
	 */
	public String getTransactionXMLForEdit( String objName, String pageContext, int noOfForms, String qryParam, String qryParamType , String filterStr
											,ArrayList taxList , HashMap<String, String> objFormInfoMap , String refSer, String userInfoStr ,ArrayList objFormsDetailList, UserInfoBean userInfo 
											)
		throws java.rmi.RemoteException, ITMException
	{
		BaseLogger.log("3",userInfo,null,"Inside MasterDataStateFulEjb getTranscationXML 632!!!!");
		StringBuffer xmlStringBuff = null;
		TreeMap headerMap = null, detailMap = null, taxMap = null;
		ArrayList pkDetaiList = new ArrayList(), headerPkList = new ArrayList(), taxPkDetaiList = new ArrayList();

		try
		{
			E12GenericUtility genericUtility	= new E12GenericUtility();
			
			xmlStringBuff = new StringBuffer();
			xmlStringBuff.append( "<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?>" );
			xmlStringBuff.append( "<DocumentRoot>\n" );
			xmlStringBuff.append( "<description>Datawindow Root</description>\n" );
			xmlStringBuff.append( "<group0>\n" );
			xmlStringBuff.append( "<description>Group0 description</description>\n" );
			xmlStringBuff.append( "<Header0>\n" );
			xmlStringBuff.append( "<description>Header0 members</description>\n" );
			long totalTransTime = System.currentTimeMillis();				
			String objContext = "1";
			DB2JSONGenerator db2xmlgen = new DB2JSONGenerator();
			HashMap formWisePkFldNameMap	= new HashMap();
			db2xmlgen.setFormWisePkFldNameMap( formWisePkFldNameMap );
			db2xmlgen.setObjFormsDetailList(objFormsDetailList);
			String transDB = null;
			if ( userInfo != null )
				transDB = userInfo.getTransDB();
			BaseLogger.log( "3", userInfo, null, "transDB =[" + transDB + "]" );
			// headerPkList is read right after this call, and each later createDataMap call is
			// followed by its own getpkDetaiList read, so each key list is taken from the fetch
			// just before it.
			headerMap = db2xmlgen.createDataMap( objName, objContext, pageContext, qryParam, qryParamType, filterStr,"Detail", userInfo.toString() );				
			headerPkList = db2xmlgen.getpkDetaiList();
			int noOfHeaderRecs = headerMap.size();
			
			BaseLogger.log( "3", userInfo, null, "No. of Header records :[" + noOfHeaderRecs + "]" );
			// Detail forms are added only when exactly one header row exists. Zero or several
			// header rows give a document whose Header0 holds only its description.
			if( noOfHeaderRecs == 1 )
			{
				xmlStringBuff.append( ( String ) headerMap.get( headerMap.firstKey() )  );
				// Forms are numbered from 2 up to noOfForms, and the number doubles as objContext.
				// When noOfForms is 1 or less, no details are added.
				for( int ctr = 2; ctr <= noOfForms; ctr++ )
				{					
					objContext = String.valueOf( ctr );					
					String transDb = null;
					if ( userInfo != null )
					{
						transDb = userInfo.getTransDB();
					}
					BaseLogger.log( "3", userInfo, null, "transDB1..[" + transDB + "]" );
					// Detail forms use page context "1" and no filter, unlike the header call.
					detailMap = db2xmlgen.createDataMap( objName, objContext, "1", qryParam, qryParamType, null, "", userInfo.toString() );
					pkDetaiList = db2xmlgen.getpkDetaiList();

					int noOfDetailRecs = -1;
					// A null or empty detail map adds no Detail element for that form.
					if( detailMap!= null && ( noOfDetailRecs = detailMap.size() ) > 0 )
					{
						
						BaseLogger.log( "3", userInfo, null, "No. of Detail records :[" + noOfDetailRecs + "]" );
						boolean isTaxApp = isTaxApplicable( objContext, taxList );
						BaseLogger.log( "3", userInfo, null, "Is Tax Applicable for ObjContext [" + ctr + "] :[" + isTaxApp + "]" );
						if( isTaxApp )
						{
							// For example, refSer "s", qryParam "R1" and form "2" give "S:R1:2",
							// matching the three char types passed next.
							String taxQryParam = refSer.toUpperCase() + ":" + qryParam + ":" + objContext;								
							taxMap = db2xmlgen.createDataMap( "Taxtran", "", "", taxQryParam, "char:char:char:", null, "Tax", userInfoStr );
							taxPkDetaiList = db2xmlgen.getpkDetaiList();
						}
						Iterator detailMapKeyIter = detailMap.keySet().iterator();
						Iterator taxMapKeyIter = null; 
						int noOfTaxRecs = -1;
						if( taxMap != null && ( noOfTaxRecs = taxMap.size() ) > 0 )
						{
							BaseLogger.log( "3", userInfo, null, "No. of Tax records :[" + noOfTaxRecs + "]" );
							taxMapKeyIter = taxMap.keySet().iterator();
						}
						int domId = 1;
						BaseLogger.log( "3", userInfo, null, "taxPkDetaiList value 748!!!! ["+ taxPkDetaiList +"] pkDetaiList ["+ pkDetaiList +"]");
						
						String newKey="",detailKey ="";
						
						// Rows follow the order of the key list from the generator, not the map
						// order of detailMap.
						for( int pkDetaiListCtr = 0; pkDetaiListCtr < pkDetaiList.size(); pkDetaiListCtr++ )
						{	
							detailKey = (String)pkDetaiList.get( pkDetaiListCtr );
							
							BaseLogger.log( "3", userInfo, null, "detailKey value : 774!!!!! ["+ detailKey +"]");
							// For form "2", domId 1 and header key "H", the id is "2:1:H". domID
							// takes the same value and is then incremented, so the next row gets
							// 2.
							String id = objContext + ":" + domId + ":" + headerPkList.get( 0 );
							xmlStringBuff.append( "<Detail" + objContext + " id='" + id + "' dbID='" + detailKey + "' "
												+ "domID='" + domId++ + "' objName='"+objName+"' objContext='" + objContext + "'>\n" );
							
							xmlStringBuff.append( ( String ) detailMap.get( detailKey ) );
							
							// taxMapKeyIter is set only when taxMap has entries, so this block
							// runs only when there are tax records.
							if( taxMapKeyIter != null )
							{
								// When the raw key is not a tax key, the key is rebuilt from the
								// form's primary key names, with line_no padded. The rebuild uses
								// the number ctr to find the metadata.
								if( !taxMap.containsKey( detailKey ) )
								{
									String detailKeyFieldNames = getDetailPKFieldNames( objName, new Integer( ctr ).toString(), objFormInfoMap, userInfo );
									ArrayList detailKeyNamesList = genericUtility.getTokenList( detailKeyFieldNames, ":" );
									ArrayList detailKeyValuesList = genericUtility.getTokenList( detailKey, ":" );
									StringBuffer detailKeyBuff = new StringBuffer();
									for( int compKeyCtr = 0; compKeyCtr < detailKeyValuesList.size(); compKeyCtr++ )
									{
										// The names list is indexed by position, so it must be at
										// least as long as the values list.
										if( "line_no".equalsIgnoreCase( ( String ) detailKeyNamesList.get( compKeyCtr ) ) )
										{
											// line_no is right-aligned to a width of 3
											String lineNo = ( String ) detailKeyValuesList.get( compKeyCtr );
											lineNo = "   " + lineNo;
											// Longer values keep only their last three characters:
											// "5" becomes "  5", while "1234" becomes "234".
											if( lineNo.length() > 3 )
												lineNo = lineNo.substring( lineNo.length() - 3 , lineNo.length() );
											detailKeyBuff.append( lineNo + ":" );
										}
										else
										{
											detailKeyBuff.append( ( String ) detailKeyValuesList.get( compKeyCtr ) + ":" );
										}
									}
									// With names tran_id:line_no and key "X:5", the rebuilt key is
									// "X:  5" after the trailing colon is dropped.
									if( detailKeyBuff.toString().endsWith( ":" ) )
										detailKeyBuff = detailKeyBuff.deleteCharAt( detailKeyBuff.length() - ":".length() );
									detailKey = detailKeyBuff.toString();															
								}							
							// Taxes are added from the tax keys "<data key>:<form no>" of the row's
							// own key and the current detail form.
							newKey = detailKey + ":" + objContext;
							if( taxMap.containsKey( newKey ) )
							{	
								BaseLogger.log( "3", userInfo, null, "newKey value 826!!![" +newKey +"] taxMap.get( newKey ) ["+ taxMap.get( newKey ) +"]");
																
								xmlStringBuff.append( "<Taxes status='O'>"+ taxMap.get( newKey )+  "</Taxes>" );
							}	
						}
						xmlStringBuff.append( "</Detail" + objContext + ">\n" );
						}
					}				
				}
			}
			// These closing tags are written however many header rows were found.
			xmlStringBuff.append( "</Header0>\n" );		
			xmlStringBuff.append( "</group0>\n" );
			xmlStringBuff.append( "</DocumentRoot>\n" );
			db2xmlgen = null;
			BaseLogger.log( "3", userInfo, null, "Total Transaction creation time :[" + ( System.currentTimeMillis() - totalTransTime ) + "]" );
		}
		catch( ITMException itme )
		{
			BaseLogger.log( "0", userInfo, null, "ITMException : MasterDataStatefulEJB: getTransactionXMLForEdit : Generic Exception==>\n" );
			throw itme;
		}
		catch( Exception e )
		{
			BaseLogger.log( "0", userInfo, null, "MasterDataStatefulEJB: getTransactionXMLForEdit: Generic Exception==>\n" + e );
			e.printStackTrace();
			throw new ITMException( e );
		}			
		finally
		{
			// Runs on success and failure alike. The XML is already in the buffer, so clearing the
			// maps does not change the result.
			if( headerMap != null )
			{
				headerMap.clear();
				headerMap = null;
			}
			if( detailMap != null )
			{
				detailMap.clear();
				detailMap = null;
			}
			if( taxMap != null )
			{
				taxMap.clear();
				taxMap = null;
			}
		}
		return xmlStringBuff.toString();
	}
	
	
	/**
	 * Form 1 never gets taxes, and an "N" anywhere in the list turns taxes off for all forms.
	 * Otherwise the form number must be listed: ["2","3"] with form "3" is true, and ["N","3"] is
	 * false.
	 */
	private boolean isTaxApplicable( String objContext, ArrayList taxList ) throws Exception
	{
		boolean isApplicable = false;
		if( !objContext.equalsIgnoreCase( "1" ) && taxList != null && !taxList.contains( "N" ) && taxList.contains( objContext ) )
			isApplicable = true;
		return isApplicable;

	}
	
	/**
	 * Joins the logical names of the form's primary key with ":", for example
	 * ["tran_id","line_no"] gives "tran_id:line_no". An empty key list gives "".
	 */
	private String getDetailPKFieldNames( String objName, String formNo, HashMap<String, String> objFormInfoMap, UserInfoBean userInfo ) throws Exception 
	{
		BaseLogger.log( "2",userInfo, null, "[MasterDataStatefulEJB]Setting header primary key field names .........." );
		String detailPKFieldNames = null;

		try 
		{
			DWObject dwObj = getDWObject( objName, formNo, objFormInfoMap, userInfo );
			ArrayList primaryKeyLogNameList = dwObj.getPrimaryKeyLogNameList();
			StringBuffer detailPKFieldNamesBuff = new StringBuffer();
			for ( int i = 0; i < primaryKeyLogNameList.size(); i++ ) 
			{
				detailPKFieldNamesBuff.append( ( String ) primaryKeyLogNameList.get( i ) ).append( ":" );
			}
			if( detailPKFieldNamesBuff.length() > 0 )
				detailPKFieldNamesBuff.deleteCharAt( detailPKFieldNamesBuff.length() - 1 );
			detailPKFieldNames = detailPKFieldNamesBuff.toString();
		} catch ( ITMException itme )
		{
			BaseLogger.log( "0", userInfo, null, "ITMException :MasterDataStatefulEJB :getDetailPKFieldNames :==>" );
			throw itme;
		}
		catch ( Exception e )
		{
			BaseLogger.log( "0", userInfo, null, "Exception :MasterDataStatefulEJB :getDetailPKFieldNames :==>" );
			throw new ITMException( e );
		}
		BaseLogger.log( "2", userInfo, null, "[MasterDataStatefulEJB]Header primary key field names :" + detailPKFieldNames + ":" + " !!!!!!" );		
		return detailPKFieldNames;
	}
	/**
	 * The metadata name is objName + "1" + formNo, so objName "obj" with form "2" gives "obj12".
	 * It becomes objName + "1" + the form name when objFormInfoMap gives that form a usable name.
	 */
	private DWObject getDWObject( String objName, String formNo, HashMap<String, String> objFormInfoMap, UserInfoBean userInfo ) throws ITMException 
	{
		DWObject dwObject = null;
		try 
		{
			String metaDataFileName = objName + "1" + formNo;
			String formName = getObjPropValue( formNo, "FORM_NAME", objFormInfoMap, userInfo );

			if( formName != null && !"null".equalsIgnoreCase( formName ) && formName.trim().length() > 0 )
				metaDataFileName = objName + "1" + formName;
			DWFactory dws = new DWFactory(userInfo );
			dwObject = dws.getDataWindow( metaDataFileName );

			return dwObject;
		}
		catch ( ITMException itme )
		{
			BaseLogger.log( "0", userInfo, null, "ITMException :MasterDataStatefulEJB :getDWObject :==>" );
			throw itme;
		}
		catch ( Exception e )
		{
			BaseLogger.log( "0", userInfo, null, "Exception :MasterDataStatefulEJB :getDWObject :==>" + e );
			throw new ITMException( e );
		}
	}
	
	/**
	 * Picks a part of the form's ";"-joined entry by position: 0 for the form type, 1 for the
	 * parent key column, 2 for the screen flag, 3 for the form name. A missing form, a missing
	 * part or an unknown property name yields "".
	 */
	private String getObjPropValue( String formNo, String objPropName, HashMap<String, String> objFormInfoMap, UserInfoBean userInfo )
	{
		String value = "";
		String[] strArr = null;

		try 
		{
			if ( objFormInfoMap == null )
			{
				BaseLogger.log( "3",userInfo, null, objPropName + "= []" );
				return "";
			}
			String objFromInfo = objFormInfoMap.get( formNo );
			if( objFromInfo != null )
			{
				strArr = objFromInfo.split( OBJ_INFO_SEPARATOR );
				if ( "FORM_TYPE".equalsIgnoreCase( objPropName ) )
				{
					value = strArr != null && strArr.length > 0 ? strArr[ 0 ] : "";
				}
				else if ( "PARENT_KEY_COL".equalsIgnoreCase( objPropName ) )
				{
					value = strArr != null && strArr.length > 1 ? strArr[ 1 ] : "";
				}
				else if ( "SCR_FLAG".equalsIgnoreCase( objPropName ) )
				{
					value = strArr != null && strArr.length > 2 ? strArr[ 2 ] : "";
				}
				else if ( "FORM_NAME".equalsIgnoreCase( objPropName ) )
				{
					value = strArr != null && strArr.length > 3 ? strArr[ 3 ] : "";
				}
			}
		}catch( Exception e )
		{
			// Exceptions are only printed, so the caller gets "" or the value found so far.
			e.printStackTrace();
		}	
		BaseLogger.log( "0",userInfo, null, objPropName +"= [" + value + "]" );
		return value;
	}	
	
	/**
	 * Joins the primary key data types of form 1 and keeps the trailing colon, so
	 * ["char","number"] gives "char:number:". getDetailPKFieldNames, by contrast, drops its
	 * trailing colon.
	 */
	private String getHeaderPKFieldTypes( String objName, UserInfoBean userInfo ) throws Exception
	{
		DWObject dwObj = getDWObject( objName, 1, userInfo );
		ArrayList primaryKeyDataTypeList = dwObj.getPrimaryKeyDataTypeList();
		StringBuffer headerPKFieldDataTypesBuff = new StringBuffer();

		for ( int i = 0; i < primaryKeyDataTypeList.size(); i++ )
		{
			headerPKFieldDataTypesBuff.append( ( String ) primaryKeyDataTypeList.get( i ) ).append( ":" );
		}
		
		return headerPKFieldDataTypesBuff.toString();
	}
	
		/**
		 * Builds the name from the "2" family, so objName "obj" with form 1 loads "obj21". Every
		 * exception, including ITMException, is logged through WorkflowLogger and wrapped in a new
		 * ITMException.
		 */
		private DWObject getDWObject( String objName, int formNo,UserInfoBean userInfo ) throws ITMException
	{
		DWObject dwObject = null;
		DWFactory dws;
		try 
		{
			String metaDataFileName = "";
			String formName = "";
			metaDataFileName = objName + "2" + formNo;
			if( formName != null && formName.trim().length() > 0 && !"null".equalsIgnoreCase( formName ) )
				metaDataFileName = objName + "2" + formName;
			
			dws = new DWFactory(userInfo );
			dwObject = dws.getDataWindow( metaDataFileName );

			return dwObject;
		}
		catch ( Exception e )
		{

			WorkflowLogger.info( "Exception :SignManagerEJB :getDWObject :" + e );
			throw new ITMException( e );
		}
	}

	/**
	 * Returns null when the input is empty after checkNull. A delimiter other than one character
	 * or the pairs "[]", "{}" and "()" yields an empty list.
	 */
	private ArrayList getTokenList( String tokenString, String delimiter ) throws Exception
	{
		BaseLogger.log( "2",null, null, "[E12GeneratEDIEJB]Getting arraylist from the string :" + tokenString + ": delimiter :" + delimiter + ":" );
		ArrayList  returnList = null;	
		tokenString = E12GenericUtility.checkNull( tokenString );

		if( tokenString != null && tokenString.length() > 0 && tokenString != "" )
		{
			returnList = new ArrayList();
			if( delimiter.length() == 1 )
			{
			
				// Empty tokens are kept, so "2,,3" gives ["2","","3"], and the text after the last
				// delimiter is always added, so "2," ends with "".
				while( tokenString.indexOf( delimiter ) != -1 )
				{
					int i = tokenString.indexOf( delimiter );
					returnList.add( tokenString.substring( 0, i ) );
					tokenString = tokenString.substring( i + 1, tokenString.length() );		
				}
				returnList.add( tokenString.substring( 0, tokenString.length() ) );
			}
			else if( delimiter.length() == 2 &&( delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()") ) ) 
			{
				
				// Takes the text between each opening and closing character, so "[a][b]" gives
				// ["a","b"]. This assumes each group starts at the current position.
				while( tokenString.indexOf( delimiter.substring( 0, 1 ) ) != -1 )
				{
					int i = tokenString.indexOf( delimiter.substring( 1 ) );
					returnList.add( tokenString.substring( 1, i ) );
					tokenString = tokenString.substring( i+1, tokenString.length() );		
				}
			}
		}
		return returnList;
	}
	
	
}

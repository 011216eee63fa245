/*
 * Reads and writes per-transaction item attributes as JSON shaped like {"<attribute
 * number>":{"<heading>":"<value>"}}. getAttributes looks up the item's type in ITEM, then returns
 * the TRANS_ITEM_ATTRIBUTES rows for the reference series, id and type. When no such rows exist,
 * it builds empty-valued headings from the PHY_ATTRIB_ columns of the type's ITEM_TYPE row
 * instead. saveAttributes takes the same shape and inserts or updates rows, depending on whether
 * any existed before the call. Both methods open their own connection to the user's transaction
 * database and wrap any failure in ITMException.
 */
package ibase.webitm.ejb;

import ibase.ejb.CommonDBAccessEJB;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Keeps no state between calls; each method opens and closes its own connection.
 */
public class ItemAttributesJB  {

	/**
	 * Returns "{}" when the item code is not found or its type is empty, since every later query
	 * is then skipped; a typical result is {"1":{"Color":"Red"},"2":{"Size":"L"}}.
	 */
	public String getAttributes(String refSer, String refId ,String itemCode, UserInfoBean userInfo ) throws Exception 
	{
		BaseLogger.log("3",userInfo,null,"ItemAttributesJB.getAttributes()");
		String result 			  = "" ;
		Connection con			  = null ;
		PreparedStatement pstmt   = null ;
		ResultSet  resultSet	  = null ;

		try 
		{
			String	itemType = "";
			ConnDriver mConnDriver = new ConnDriver();
			con	   = mConnDriver.getConnectDB(userInfo.getTransDB());
			
			// get the item type of the item code
			String itemSql = "SELECT ITEM_TYPE FROM ITEM WHERE ITEM_CODE = ?";
			pstmt 	   = con.prepareStatement(itemSql);
			pstmt.setString(1, itemCode);
			resultSet  = pstmt.executeQuery();
			// Only the first matching ITEM row is used; ITEM_TYPE may come back null, which the
			// length check below treats like an empty type.
			if(resultSet.next())
			{
				itemType  = resultSet.getString("ITEM_TYPE");
				BaseLogger.log("3",null,null,"ItemAttributesJB.getAttributes() ITEM_TYPE : ["+itemType+"]");
			}

			resultSet.close();
			resultSet  = null;
			pstmt.close();
			pstmt	   = null;

			JSONObject itemAttribObj = new JSONObject();
			if(itemType != null && itemType.length() > 0) 
			{
				String sql = "SELECT ATTRIB_HEADING, ATTRIB_VALUE, ATTRIB_NO " + 
						" FROM TRANS_ITEM_ATTRIBUTES " + 
						" WHERE REF_SER = ? AND REF_ID = ? AND ITEM_TYPE = ?";
				pstmt 	   = con.prepareStatement(sql);
				// Appending "" turns a null argument into the literal text "null" rather than
				// binding SQL NULL.
				pstmt.setString(1, refSer+"" );
				pstmt.setString(2, refId+"" );
				pstmt.setString(3, itemType+"" );
				resultSet  = pstmt.executeQuery();

				while(resultSet.next())
				{
					JSONObject itemAttribSubObj = new JSONObject();
					String attribheading = checkNull( resultSet.getString("ATTRIB_HEADING"));
					String attribValue   = checkNull( resultSet.getString("ATTRIB_VALUE"));
					int attribNo 	 	= resultSet.getInt("ATTRIB_NO");

					// Rows whose heading is empty, null, "null" or "undefined" are skipped; when
					// two rows share an ATTRIB_NO, only the later one is kept, because put
					// replaces the existing key.
					if(attribheading != null && !("".equals(attribheading)))
					{
						itemAttribSubObj.put( attribheading, (attribValue+"") );

						itemAttribObj.put(Integer.toString(attribNo), itemAttribSubObj );
					}
				}
				
				resultSet.close();
				resultSet  = null;
				pstmt.close();
				pstmt	   = null;

				// No stored rows were found for this reference, so defaults are built from the
				// item type's own attribute columns.
				if(itemAttribObj.length() == 0) 
				{
					CommonDBAccessEJB commonDBAccessEJB = new CommonDBAccessEJB();
					// The type is embedded in a literal WHERE clause, so each single quote is
					// doubled to keep it inside the SQL string.
					String startDynAttr = E12GenericUtility.checkNull(commonDBAccessEJB.getDBColumnValue("ITEM_TYPE", "START_DYN_ATTR", "WHERE ITEM_TYPE = '"+itemType.replace("'", "''")+"'", userInfo.getTransDB()));

					BaseLogger.log("3",null,null,"ItemAttributesJB.getAttributes() START_DYN_ATTR index : ["+startDynAttr+"]");
					int startDynamicIndex = 0;
					// A START_DYN_ATTR that is not an integer makes valueOf throw, which ends in
					// ITMException; an index of 0 lets every PHY_ATTRIB_ column qualify.
					if(startDynAttr != null && startDynAttr != "")
						startDynamicIndex = Integer.valueOf(startDynAttr);
					BaseLogger.log("3",null,null,"ItemAttributesJB.getAttributes() startDynamicIndex : ["+startDynamicIndex+"]");
					
					// TRANS_ITEM_ATTRIBUTES has no data, so take the attribute columns of the item type
					String selectQry = "SELECT ATTRIBUTE.* FROM ITEM_TYPE ATTRIBUTE WHERE ITEM_TYPE = ?";
					pstmt	    = con.prepareStatement(selectQry) ;
					pstmt.setString(1, (itemType+""));
					resultSet  	= pstmt.executeQuery();

					ResultSetMetaData rsmd = resultSet.getMetaData() ;
					int numberOfColumns    = rsmd.getColumnCount() ;
					
					if(resultSet.next())
					{
						// count numbers the output keys from 1, independent of column position:
						// with START_DYN_ATTR 3, PHY_ATTRIB_1='Color', PHY_ATTRIB_3='Size' and
						// PHY_ATTRIB_4 null, the result is {"1":{"Size":""}}.
						int count = 1;
						for (int colCount = 1; colCount <= numberOfColumns; colCount++) 
						{ 
							JSONObject itemAttribSubObj = new JSONObject();
							String colName = rsmd.getColumnLabel(colCount);
							// Upper-casing the label makes the prefix test below independent of
							// how the driver cases column names.
							colName = colName.toUpperCase();
							if (colName.startsWith("PHY_ATTRIB_")) 
							{
								// Takes the number after the last underscore, e.g. 12 from
								// PHY_ATTRIB_12; a non-numeric suffix throws
								// NumberFormatException.
								int lastIndex = colName.lastIndexOf('_');
								String lastNumberStr = colName.substring(lastIndex+1);
								int phyAttrbNum = Integer.parseInt(lastNumberStr);
								
								if (resultSet.getString(colName) != null && (startDynamicIndex == 0 || startDynamicIndex <= phyAttrbNum)) 
								{
									// The column's value becomes the heading, and its value is
									// left empty to be filled in later.
									itemAttribSubObj.put(resultSet.getString(colName), "");
								}
							}
							
							BaseLogger.log("1", userInfo, null, "ItemAttributesJB.getAttributes() itemAttribSubObj :[" + itemAttribSubObj.toString() + "]");
							
							// Non-matching or skipped columns leave empty objects, which are
							// dropped so the keys stay consecutive.
							if (itemAttribSubObj.length() > 0) {
								itemAttribObj.put(Integer.toString(count), itemAttribSubObj);
								count++;
							}
						}						
					}
				}
			} 
			
			result = itemAttribObj.toString();
			BaseLogger.log("3",null,null,"ItemAttributesJB.getAttributes() itemAttribObj : [" + result + "]");
		} 
		catch (Exception e) 
		{
			// The full stack trace is logged here because the caller only receives the wrapping
			// ITMException.
			BaseLogger.log("3",null,null,"ItemAttributesJB.getAttributes() Exception : ["+ E12GenericUtility.getStackTrace( e ) +"]");
			try 
			{
				if (con != null) 
				{
					con.rollback();
					con.close();
					con = null;
				}
			} 
			catch (Exception catche) 
			{
				e.printStackTrace();
				BaseLogger.log("0",userInfo,null,"Exception inside getAttributes[" + catche.getMessage() + "]");
			}
			
			throw new ITMException(e);
		}
		finally 
		{
			if( con != null ) 
			{
				if( pstmt != null ) 
				{
					pstmt.close();
					pstmt	   = null ;
				}
				if( resultSet != null ) 
				{
					resultSet.close();
					resultSet  = null ;
				}
				if( con != null ) 
				{
					con.close();
					con		= null ;
				}
			}
		}

		return result;
	}

	/**
	 * Expects itemAttributeObj as {"<number>":{"<heading>":"<value>",...}}; a non-integer
	 * top-level key or a non-object value throws, which triggers the rollback. The VTTRANSUCC
	 * message is returned even when the item type is empty and nothing is written.
	 */
	public String saveAttributes( String refSer, String refId ,String itemCode, String itemAttributeObj, UserInfoBean userInfo ) 
			throws Exception 
	{
		BaseLogger.log("3",userInfo,null,"ItemAttributesJB.saveAttributes()");
		String result 			  = "" ;
		E12GenericUtility e12GenericUtility = new E12GenericUtility();
		Connection con			  = null ;
		ResultSet  resultSet	  = null ;
		PreparedStatement pstmt   = null ;
		int attribNo 			  = 0 ;
		String 	attribHeading 	  = "" ;
		String	attribValue		  = "";
		int selectCount 		  = 0 ;

		try 
		{
			String	itemType = "";
			ConnDriver mConnDriver = new ConnDriver();
			con	   = mConnDriver.getConnectDB(userInfo.getTransDB());
			// get the item type of the item code
			String itemSql = "SELECT ITEM_TYPE FROM ITEM WHERE ITEM_CODE = ?";
			pstmt 	   = con.prepareStatement(itemSql);
			pstmt.setString(1, itemCode+"");
			resultSet  = pstmt.executeQuery();
			if(resultSet.next())
				itemType  = E12GenericUtility.checkNull( resultSet.getString("ITEM_TYPE") );
			
			resultSet.close();
			resultSet  = null;
			pstmt.close();
			pstmt	   = null;

			if(itemType != null && itemType.length() > 0) 
			{
				// The count is taken once, before the loop, so a single call either inserts every
				// pair or updates every pair.
				String sqlcount = "SELECT COUNT(*) FROM TRANS_ITEM_ATTRIBUTES WHERE REF_SER = ? AND REF_ID = ? AND ITEM_TYPE = ?";
				pstmt	   = con.prepareStatement(sqlcount);
				pstmt.setString(1,refSer+"");
				pstmt.setString(2,refId+"");
				pstmt.setString(3,itemType + "");
				resultSet  = pstmt.executeQuery();
				if(resultSet.next()) 
				{
					selectCount = resultSet.getInt(1);
				}

				resultSet.close();
				resultSet = null;
				pstmt.close();
				pstmt	  = null;
				
				JSONObject itemAttribObj = new JSONObject(itemAttributeObj);

				Iterator<String> keys = itemAttribObj.keys();
				while (keys.hasNext()) 
				{
					String itemAttribObjKey = keys.next();
					attribNo = Integer.parseInt(itemAttribObjKey);
					JSONObject itemAttribSubObj = itemAttribObj.getJSONObject(itemAttribObjKey);

					Iterator<String> itemAttribSubObjKeys = itemAttribSubObj.keys();
					// A sub-object with several pairs inserts one row per pair under the same
					// ATTRIB_NO, but on update each pair rewrites the same row, so the last pair
					// read is the one kept.
					while (itemAttribSubObjKeys.hasNext()) 
					{
						String objKey = itemAttribSubObjKeys.next();
						String objValue = itemAttribSubObj.getString(objKey);
						attribHeading = objKey;
						attribValue  = objValue;
						// insert when no attributes are stored yet, otherwise update them
						if(selectCount == 0) 
						{
							String insertSql = "Insert into TRANS_ITEM_ATTRIBUTES (REF_SER, REF_ID, ATTRIB_NO, ATTRIB_HEADING, ATTRIB_VALUE, ITEM_TYPE) "
									+ "values (?,?,?,?,?,?)";
							pstmt = con.prepareStatement( insertSql );
							pstmt.setString(1,refSer+"") ;
							pstmt.setString(2,refId+"") ;
							pstmt.setInt(3,attribNo);
							pstmt.setString(4,attribHeading+"");
							pstmt.setString(5,attribValue+"");
							pstmt.setString(6,itemType+"");
							pstmt.executeUpdate();
							if(pstmt != null)
							{
								pstmt.close();
								pstmt = null ;
							}
						}
						else
						{
							// Only the rows of this item type are updated, as the count above.
							String sqlUpdate = "UPDATE TRANS_ITEM_ATTRIBUTES SET ATTRIB_HEADING=?, ATTRIB_VALUE=? "+
									" WHERE REF_SER=? AND REF_ID =? And ATTRIB_NO =? AND ITEM_TYPE = ?" ;
							pstmt = con.prepareStatement( sqlUpdate );
							pstmt.setString(1,attribHeading+"") ;
							pstmt.setString(2,attribValue+"") ;
							pstmt.setString(3,refSer+"");
							pstmt.setString(4,refId+"") ;
							pstmt.setInt(5,attribNo) ;
							pstmt.setString(6,itemType+"");
							pstmt.executeUpdate();
							if(pstmt != null)
							{
								pstmt.close();
								pstmt = null ;
							}
						}	
					}
				}
				// Commit runs once, after every pair is written; an exception before this point
				// reaches the rollback in the catch block.
				if (con!=null)
					con.commit();
			}
			result = e12GenericUtility.getErrorString("","VTTRANSUCC", userInfo.getLoginUserId());
		}
		catch (Exception e)
		{	
			try
			{
				if(con != null)
				{
					con.rollback();
					con.close();
					con	= null ;
				}
			}
			catch(Exception  catche)
			{
				e.printStackTrace();
				BaseLogger.log("0",userInfo,null,"ItemAttributesJB.saveAttributes() Exception :["+catche.getMessage()+"]");
			}
			throw new ITMException(e);
		}
		finally 
		{
			if( con != null ) 
			{
				if( pstmt != null ) 
				{
					pstmt.close();
					pstmt	   = null ;
				}
				if( resultSet != null ) 
				{
					resultSet.close();
					resultSet  = null ;
				}
				if( con != null ) 
				{
					con.close();
					con		= null ;
				}
			}
		}
		BaseLogger.log("3",userInfo,null,"ItemAttributesJB.saveAttributes() result: ["+result+"]");
		return result;
	}
	
	/**
	 * Maps null, and "null" or "undefined" in any letter case, to ""; any other input is returned
	 * unchanged, e.g. "NULL" gives "" and "Red" gives "Red".
	 */
	public static String checkNull( String Input ) {
		if( Input == null || "null".equalsIgnoreCase( Input ) || "undefined".equalsIgnoreCase( Input ) )
			Input = "";
		return Input;
	}
}

/*
 * Creates a new enterprise code for a registering user and records it, either locally or through a
 * remote licence service. The public generateEnterpriseCode overloads check the user id and pass
 * control to callEXTWebService. That method generates the code locally through getEnterpriseCode
 * when TOMCAT_HOME equals the configured LICENCE_AUTH_URL. Otherwise it sends a GET to the remote
 * getEnterpriseCode REST endpoint and returns the response body as is. Local generation builds the
 * code from a database sequence in getEnterprise, then insertEnterpriseInDB writes the enterprise,
 * its user licence line and, when missing, its licence charge line.
 */
package ibase.webitm.ejb;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequest;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;

public class UserEnterpriseEJB extends ActionHandlerEJB
{
	
	
	
	/**
	 * Two-argument form: the user id doubles as the enterprise description, so user "abc" gets an
	 * enterprise described as "abc".
	 */
	public String generateEnterpriseCode(String userId,  String userLicType) throws ITMException
	{
		BaseLogger.log("2", null, null, "UserEnterpriseEJB called....");
		String responseMessage= "";
		
		try{
			// Null, empty or whitespace-only ids are rejected before any work; the three-argument
			// overload repeats the same check.
			if(userId ==null || userId.trim().length()==0)
				throw new ITMException(new Exception("User Id is null"));
			
			responseMessage = generateEnterpriseCode(userId,  userId, userLicType);
		
		}catch(ITMException e){
			throw e;
		}
		return responseMessage ;
	}
	
	
	
	public String generateEnterpriseCode(String userId, String enterpriseDescr, String userLicType) throws ITMException
	{
		BaseLogger.log("2", null, null, "UserEnterpriseEJB called....");
		String responseMessage = "";
		
		try
		{
			
			if(userId ==null || userId.trim().length()==0)
				throw new ITMException(new Exception("User Id is null"));
			
			responseMessage = callEXTWebService(userId, enterpriseDescr, userLicType);		
			
		}
		catch(ITMException e)
		{
			throw e;
		}
		return 	responseMessage ;
	}
	
	private String callEXTWebService(String userId, String enterpriseDescr, String userLicType) throws ITMException
	{
		BaseLogger.log("2", null, null, "Inside UserEnterpriseEJB::EXTWebService....");
		String returnValue = "";
		// The configured licence URL serves two roles: it is the prefix of the remote endpoint,
		// and it is the value matched against TOMCAT_HOME to choose local generation.
		String LICENCE_AUTH_URL	=CommonConstants.getProperty("LICENCE_AUTH_URL", "https://licence-host.example");
		try {
			// TOMCAT_HOME is initialised through setIBASEHOME when empty, since the comparison
			// below calls equals on it.
			if(CommonConstants.TOMCAT_HOME == null ||  CommonConstants.TOMCAT_HOME.length() == 0 )
			{
				CommonConstants.setIBASEHOME();
			}
			// On the licence host itself the code is generated locally
			if(CommonConstants.TOMCAT_HOME.equals(LICENCE_AUTH_URL))
			{
				returnValue = getEnterpriseCode(userId, enterpriseDescr, userLicType);
			}
			else
			{
				String extWebServiceURI = "/ibase/rest/E12ExtService/getEnterpriseCode";
						
				extWebServiceURI = LICENCE_AUTH_URL + extWebServiceURI;
				
				BaseLogger.log("3", null, null, "[UserEnterpriseEJB]Service url :["+extWebServiceURI+"]");
				
				String APPLICATION_JSON = "application/json";
			
				// All inputs travel as query parameters, together with the fixed appId USERREG and
				// endPoint getEnterpriseCode.
				HttpRequest extServiceReq = Unirest.get(extWebServiceURI)
						.header("Content-Type", APPLICATION_JSON)
						.queryString("userId", userId)
						.queryString("entpDescr", enterpriseDescr)
						.queryString("usrLicType", userLicType)
						.queryString("appId", "USERREG")
						.queryString("endPoint", "getEnterpriseCode")
						.getHttpRequest();
				
				// The HTTP status is only logged; the body is returned for any status code, so the
				// caller gets whatever text the remote side sent.
				HttpResponse<String> extServiceResp = extServiceReq.asString();
			
				BaseLogger.log("3", null, null, "extServiceResp.getStatus()[" + extServiceResp.getStatus()+"]");
				BaseLogger.log("3", null, null, "extServiceResp.getBody()[" + extServiceResp.getBody()+"]");
			
				String extServiceObj = extServiceResp.getBody().toString();
				BaseLogger.log("3", null, null, "extServiceObj[" + extServiceObj+"]");
					
				returnValue = extServiceObj.toString();
		}

	} catch (UnirestException urex) {
		// Unirest request failures are printed to stderr and wrapped in ITMException, while an
		// ITMException already raised passes through unchanged.
		System.err.println("Exception :UserEnterpriseEJB :callEXTWebService :\n" + urex.getMessage());
		throw new ITMException(urex);

	} catch (ITMException itme) {
		throw itme;

	} catch (Exception e) {
		System.err.println("Exception :UserEnterpriseEJB :callEXTWebService :\n" + e.getMessage());
		throw new ITMException(e);
	}
	return returnValue;
	}
	
	public String getEnterpriseCode(String userId, String enterpriseDescr, String usrLicType) throws JSONException, ITMException{				
		BaseLogger.log("2", null, null, "userId[" + userId+"]usrLicType["+usrLicType+"]");
		String responseString = "";
		
		try {			
			// A null or blank result means the sequence lookup failed inside getEnterprise.
			responseString = getEnterprise();
			
			if(responseString == null || responseString.trim().length() == 0)
			{
				//Build the error response for a failed enterprise code
				ITMDBAccessEJB itmDbAccess = new ITMDBAccessEJB();
				String	msgNo		 = "VTENTFAIL";
				// In that case the caller receives the VTENTFAIL error string in place of a code,
				// and no rows are inserted.
				responseString		 = itmDbAccess.getErrorString("", msgNo, userId);
			}
			else
			{
				BaseLogger.log("3", null, null, "valid Request - insertEnterpriseInDB");
				// Rows are written only once a code exists, and the value returned is the code
				// itself, for example V000000042.
				insertEnterpriseInDB(userId, enterpriseDescr, responseString, usrLicType);
			}			
			
		}catch(Exception e) {
			throw new ITMException(e);
		}
		
		BaseLogger.log("2", null, null, "responseString[" + responseString+"]");
		return responseString;
	}

	private String getEnterprise() throws Exception
	{
		System.out.println("***** In getEnterpriseCode Method ****");
		String seqCount	 = "";
		String enterprise = null;
		String enterpriseCode ="V";
		E12GenericUtility genericUtility = new E12GenericUtility();
		try 
		{
			// The sequence value is zero-padded to nine digits and prefixed with V, so 42 gives
			// V000000042; a value longer than nine digits is not cut, so the code simply grows
			// longer.
			seqCount = String.format("%09d",genericUtility.getSeqNextVal("Driver", "schemaid_seq"));
			enterprise= enterpriseCode + seqCount;
			System.out.println("enterprise::["+enterprise+"]");
		}
		catch (Exception e) 
		{
			// Any failure is printed and swallowed, leaving enterprise null, which
			// getEnterpriseCode treats as the failure case.
			e.printStackTrace();
		}
		
		return enterprise;
	}
	
	private void insertEnterpriseInDB(String userId, String enterpriseDescr, String entpCode, String userLicType) throws ITMException{
		PreparedStatement pstmt = null;
		ResultSet rs 	 = null;
		Connection autConn 	 =null;
		String sql		 = "";	
		
		try{
			
			ConnDriver conDriver = new ConnDriver();
			autConn		= conDriver.getConnectDB("Driver");
			// Today's date, without a time part, is used as both the add date and the change date.
			Date currentDate	= new Date(new java.util.Date().getTime());

			System.out.println("currentDate :"+currentDate);
			sql 	= "Insert into ENTERPRISE "
					+ "(ENTERPRISE,ENTERPRISE_DESCR,ADD_DATE,ADD_USER,ADD_TERM,CHG_DATE,CHG_USER,CHG_TERM,ENT_TYPE,SMTP_FALLBACK) "
					+ "values (?,?,?,?,?,?,?,?,?,?)";
			pstmt = autConn.prepareStatement(sql);
			pstmt.setString(1,entpCode);
			pstmt.setString(2,enterpriseDescr);
			pstmt.setDate(3,currentDate);
			pstmt.setString(4,userId);
			pstmt.setString(5,"USER_REG");
			pstmt.setDate(6,currentDate);
			pstmt.setString(7,userId);
			pstmt.setString(8,"USER_REG");
			pstmt.setString(9,"0");
			pstmt.setString(10,"Y");
			pstmt.executeUpdate();
			pstmt.close();
			// Each insert is committed on its own, so if a later step throws, the rows already
			// committed stay in the database.
			autConn.commit();
			pstmt.close();
			pstmt	= null;
			
			//Insert Record for ENTP_USERS_LICENCE
			sql 	= "Insert into entp_users_licence "
					+ "(ENTERPRISE,LINE_NO,USER_LIC_TYPE,LIC_USERS) "
					+ "values (?,?,?,?)";
			pstmt = autConn.prepareStatement(sql);
			pstmt.setString(1,entpCode);
			pstmt.setInt(2,1);
			pstmt.setString(3,userLicType);
			pstmt.setInt(4,5);
			pstmt.executeUpdate();
			pstmt.close();
			autConn.commit();
			pstmt.close();
			pstmt	= null;
			
			int  userLicChrgCnt			= 0;			
			// The charge line below is added only when this enterprise has no row in
			// ENTP_USER_LIC_CHRGS yet.
			String countEntpUserLicChrgSql	= "SELECT COUNT(1) AS COUNT FROM ENTP_USER_LIC_CHRGS WHERE ENTERPRISE = ?";
			pstmt = autConn.prepareStatement(countEntpUserLicChrgSql);
			pstmt.setString(1, entpCode);
				
			rs = pstmt.executeQuery();
			if(rs.next()){
				userLicChrgCnt		= rs.getInt("COUNT");
			}
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
			if(pstmt != null)
			{
				pstmt.close();
				pstmt = null;
			}
			
			BaseLogger.log("3", null, null, "userLicChrgCnt =[ "+userLicChrgCnt+"]");
			
			if (userLicChrgCnt == 0)
			{
				double chrgAmt = 0;
				
				// The charge amount always comes from licence type E, whatever userLicType was
				// passed; with no matching row the amount stays 0.
				String userTypeLicChrgAmtSql	= "SELECT CHRG_AMT FROM USERTYPE_LIC_CHRGS WHERE USER_LIC_TYPE ='E'";
				pstmt = autConn.prepareStatement(userTypeLicChrgAmtSql);
			
				rs = pstmt.executeQuery();
				if(rs.next()){
					chrgAmt		= rs.getDouble("CHRG_AMT");
				}

				if(rs != null)
				{
					rs.close();
					rs = null;
				}

				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				
				//Save the licence charges for the new enterprise
			String  entrpUsrLicChrg= "Insert into ENTP_USER_LIC_CHRGS (ENTERPRISE,LINE_NO,USER_LIC_TYPE,CHRG_AMT) values (?,?,?,?)";
				pstmt = autConn.prepareStatement(entrpUsrLicChrg);
				pstmt.setString(1,entpCode);
				pstmt.setInt(2,1);
				pstmt.setString(3,"E");
				pstmt.setDouble(4,chrgAmt);
				pstmt.executeUpdate();
				pstmt.close();
				autConn.commit();
				pstmt.close();
				pstmt	= null;
			}									
			
			// Closing the connection here and setting autConn to null makes the finally block skip
			// its cleanup on the success path.
			autConn.close();	
			autConn = null;
			
		}catch (ITMException itme) {
			BaseLogger.log("0", null, null, "ITMException :E12ExtService :insertEnterpriseInDB :==>");
			throw itme;
		} catch (SQLException ie) {
			BaseLogger.log("0", null, null, "SQLException ::E12ExtService :insertEnterpriseInDB :==>"+ie );
			throw new ITMException(ie);
		} catch (Exception e) {
			BaseLogger.log("0", null, null, "Exception ::E12ExtService :insertEnterpriseInDB :==>"+e );
			throw new ITMException(e);
		}finally{
			try {
				// Cleanup runs only on the failure path, where autConn is still set; a failure
				// while closing throws a new ITMException that replaces the original exception.
				if (autConn != null) {
					if (rs != null) {
						rs.close();
						rs = null;
						}
					if (pstmt != null) {
						pstmt.close();
						pstmt = null;
						}
					autConn.close();
					autConn = null;
					}
				
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}			
	}

}

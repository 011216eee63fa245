/*
 * Fetches the registration details of one GSTIN from a remote GST API and returns them as a JSON
 * string, or as message text when the API reports an error. getGstinDetails first reads endpoint
 * and login settings through APIUtility. It then reuses an unexpired session key and auth token
 * cached per authenticating GSTIN in einv_auth_info, or otherwise logs in with an RSA-encrypted
 * app key and stores the new session key in that table. Next it sends a GET for the GSTIN with ASP
 * headers signed by a private key, and decrypts the response's Data field with the session key.
 * Any exception closes the connection and is rethrown as ITMException.
 */
package ibase.webitm.ejb;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.request.HttpRequest;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.fin.FinCommon;
import ibase.webitm.ejb.sys.UtilMethods;
import ibase.webitm.util.gst.AESEncryption;
import ibase.webitm.util.gst.GSPSignature;
import ibase.webitm.util.gst.PubKeyEncryption;
import ibase.webitm.utility.APIUtility;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PrivateKey;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ValidatorEJB for its user info and getConnection. The class keeps no state of its own,
 * so each call to getGstinDetails works only from the database and the remote API.
 */
public class GstinDetail extends ValidatorEJB 
		/**
 * gets GST detail from Govt portal for a GSTIN
 */
{

	public GstinDetail(UserInfoBean userInfoBean) 
	{
		// This log call runs before setUserInfo, so it is given the user info as it stood before
		// the passed bean is set.
		BaseLogger.log("0", getUserInfo(), null, "GstinDetail.GstinDetail()");
		setUserInfo(userInfoBean);
	}
	
	/**
	 * Returns an empty string when gstinCode is null, blank or "UNREGISTER", and also when the
	 * detail call succeeds but carries no Data. Otherwise it returns the decrypted JSON, or error
	 * text from whichever call failed. Any exception is wrapped in ITMException.
	 */
	public String getGstinDetails(String gstinCode) throws  SQLException, ITMException 
	{
		BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gstinCode : [" + gstinCode + "]");
		String BASE_API_URL = "", AUTH_TOKEN_URL = "", GSTIN_DETAIL_URL = "", userName = "", password = "", authGstin = "", reponseStr = "", gspTokenTimeStampFormat = "";
		String gspPrivateKeyName = "", gspAuthString = "", gspAuthSignature = "", gstrIRNdata = "";
		String appKey = "", pubkeypath = "", privateKeyPath = "", clientId = "", timeStamp = "", einvNicPublicKeyName = "", tokenExp = "", extAuthToken = "", authToken = "";
		String sek = "", appKeyEncryptedAndCoded = "", encryptedAuthPayload = "", encrPassword = "", errString = "", status = "", errMsg = "", respJsoninBase64 = "";
		String sql = "", apiLoginParameter;
		boolean isAuthSekExist = false;
		byte[] respJsonInBytes = null, authSEK = null, appKeyInBytes = null, pass = null, authPayloadInBytes = null, extAuthSek  = null;
		JSONObject authTokenReqObj = null, authTokenReqObjData = null, errorJSON = null, objectData = null, gstIRNObj = null, object = null;
		JSONArray arrObj = null;
		PrivateKey aspPrivateKey = null;
		PubKeyEncryption pubKeyEncryption = null;
		SimpleDateFormat gspTokenTimeFormatter = null;
		Timestamp tokenExpDate = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// The connection is opened before the GSTIN check, so it is opened and then closed in
			// finally even when no work is done.
			connection = getConnection();
			if(gstinCode != null && gstinCode.trim().length() > 0 && !"UNREGISTER".equals(gstinCode.trim()))
			{
				FinCommon finCommon = new FinCommon();
				UtilMethods utilMethods = new UtilMethods();
				AESEncryption aesEncryption = new AESEncryption();
				GSPSignature gspSignature = new GSPSignature();
				ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
				APIUtility apiUtility = new APIUtility();
				
				HashMap<String, String> apiDetails = new HashMap<String, String>();
				// API_URL is a base prefix that is joined to both AUTH_TOKEN_URL and
				// GSTIN_DETAIL_URL from the login-parameter JSON.
				apiDetails = apiUtility.getAPIDetail(getUserInfo(), "GSTIN");
				BASE_API_URL = apiDetails.get("API_URL");
				apiLoginParameter = apiDetails.get("API_LOGIN_PARAMETER");
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() BASE_API_URL  : ["+BASE_API_URL+"]");
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() apiLoginParameter   : ["+apiLoginParameter+"]");
				// With no login parameter JSON, userName, password, authGstin and both paths stay
				// empty strings. The cache lookup and the requests then run with those empty
				// values.
				if(apiLoginParameter != null && apiLoginParameter.trim().length() > 0)
				{										
					JSONObject apiLoginParamJson = new JSONObject(apiLoginParameter);
					userName = apiLoginParamJson.optString("UserName");
					password = apiLoginParamJson.optString("Password");
					authGstin = apiLoginParamJson.optString("AUTH_GSTIN");
					AUTH_TOKEN_URL = apiLoginParamJson.optString("AUTH_TOKEN_URL");
					GSTIN_DETAIL_URL = apiLoginParamJson.optString("GSTIN_DETAIL_URL");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() userName  : ["+userName+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() password  : [****]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authGstin  : ["+authGstin+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() AUTH_TOKEN_URL  : ["+AUTH_TOKEN_URL+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL  : ["+GSTIN_DETAIL_URL+"]");
				}
				// einv_auth_info holds at most the one row this code reads per authenticating
				// GSTIN: the session key bytes, its expiry and the auth token.
				sql = "select auth_sek, token_expiry, auth_token from einv_auth_info where gstin_no = ?";
				pstmt = connection.prepareStatement(sql);
				pstmt.setString(1, authGstin);
				rs = pstmt.executeQuery();
				if(rs.next())
				{
					extAuthSek = rs.getBytes("auth_sek");
					tokenExpDate = rs.getTimestamp("token_expiry");
					extAuthToken = E12GenericUtility.checkNull(rs.getString("auth_token"));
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
				BaseLogger.log("3", null, null, "GstinDetail.getGstinDetails() existing authentication auth_sek : [" + extAuthSek + "]");
				BaseLogger.log("3", null, null, "GstinDetail.getGstinDetails() existing authentication auth_token : [****]");
				BaseLogger.log("3", null, null, "GstinDetail.getGstinDetails() existing authentication token_expiry : [" + tokenExpDate + "]");
				// A cached session is reused only when the key bytes and token are both present
				// and the expiry is later than now. An expiry equal to now counts as expired. A
				// null token_expiry alongside the other two values throws here and ends in
				// ITMException.
				if(extAuthSek != null && extAuthToken.length() > 0)
				{
					Timestamp currDate = new Timestamp(System.currentTimeMillis());
					int compareRes = tokenExpDate.compareTo(currDate);
					BaseLogger.log("3", null, null, "GstinDetail.getGstinDetails() existing authentication tokenExpDate.compareTo(currDate) : [" + compareRes + "]");
					if(compareRes > 0)
					{
						isAuthSekExist = true; 
					}
				}
				BaseLogger.log("3", null, null, "GstinDetail.getGstinDetails() isAuthSekExist : [" + isAuthSekExist + "]");
				// The ASP's signed auth string goes with the detail request too, so it is made for a
				// reused session as well as for a new login.
				gspTokenTimeStampFormat = finCommon.getFinparams("999999","GSP_TKN_TIMSTMP_FRMT", connection);
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gspTokenTimeStampFormat : ["+gspTokenTimeStampFormat+"]");
				// The pattern from GSP_TKN_TIMSTMP_FRMT controls how the timestamp inside the
				// signed ASP auth string is written.
				gspTokenTimeFormatter = new SimpleDateFormat(gspTokenTimeStampFormat);

				gspPrivateKeyName = finCommon.getFinparams("999999","GSP_PRI_KEY_NAME", connection);
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gspPrivateKeyName : ["+gspPrivateKeyName+"]");

				clientId = finCommon.getFinparams("999999","GST_CLIENT_ID", connection);
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() clientId : ["+clientId+"]");

				einvNicPublicKeyName = finCommon.getFinparams("999999","EINVNIC_PUB_KEY_NAME", connection);
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() einvNicPublicKeyName : ["+einvNicPublicKeyName+"]");

				// Both key files are read from a fixed resource directory under the JBoss home,
				// joined with the file names held in fin params.
				privateKeyPath=CommonConstants.JBOSSHOME+File.separator+"server"+File.separator+"default/deploy/ibase.ear/ibase.war/webitm/resource/gst"+File.separator+gspPrivateKeyName;
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() privateKeyPath : ["+privateKeyPath+"]");

				aspPrivateKey = gspSignature.loadPrivateKey(new FileInputStream(privateKeyPath));
				// A UUID without hyphens is 32 hex characters, so substring(0, 32) keeps all of it
				// and the app key is a 32-character hex string.
				appKey = UUID.randomUUID().toString().replaceAll("-","");
				appKey = appKey.substring(appKey.length()-32,appKey.length());
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() appKey : ["+appKey+"]");

				timeStamp = gspTokenTimeFormatter.format(new Date());
				// The auth string ends with an empty field here. After a fresh login, the detail
				// request instead carries the login's AUTHTOKEN string and signature, because the
				// login branches overwrite both variables. Only a reused session sends the pair
				// built here.
				gspAuthString = "v2.0::"+clientId+":"+appKey+":"+timeStamp+":"+authGstin+":";
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gspAuthString : ["+gspAuthString+"]");

				gspAuthSignature = gspSignature.sign(gspAuthString, aspPrivateKey);
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gspAuthSignature : ["+gspAuthSignature+"]");
				if(isAuthSekExist)
				{
					// The cached key bytes are used directly as the AES key for the detail
					// response, with no decryption step.
					authSEK = extAuthSek;
					authToken = extAuthToken;
				}
				else
				{
					// When the lookup for EINVNIC_PUB_KEY_NAME yields NULLFOUND, a fixed key file
					// name is used in its place.
					if("NULLFOUND".equalsIgnoreCase(einvNicPublicKeyName)) 
					{
						einvNicPublicKeyName ="sand_public_key1.pem";
					}
					pubkeypath=CommonConstants.JBOSSHOME+File.separator+"server"+File.separator+"default/deploy/ibase.ear/ibase.war/webitm/resource/gst"+File.separator+einvNicPublicKeyName;
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() pubkeypath : ["+pubkeypath+"]");

					InputStream pubKeyInpStream = new FileInputStream(pubkeypath);  
					gspTokenTimeFormatter = new SimpleDateFormat(gspTokenTimeStampFormat);
					pubKeyEncryption= new PubKeyEncryption(pubKeyInpStream) ;

					// A fresh app key is generated for the login. The bytes derived from it below
					// are the key used later to decrypt the Sek returned by the server.
					appKey = UUID.randomUUID().toString().replaceAll("-","");
					appKey = appKey.substring(appKey.length()-32,appKey.length());
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() appKey : ["+appKey+"]");

					// Takes the third "/"-separated piece of the path, e.g. "/a/v1.03/auth" splits
					// into "", "a", "v1.03", "auth", giving "v1.03". A path with fewer than two
					// slashes throws and ends in ITMException.
					String authVersion = AUTH_TOKEN_URL.split("/")[2];
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authVersion : ["+authVersion+"]");

					// The v1.03 form RSA-encrypts the app key and the password separately and
					// sends plain JSON under "data". The other form Base64-encodes the raw app key
					// and sends the whole payload RSA-encrypted under "Data". The two branches
					// fill appKeyInBytes differently, and that value later decrypts the Sek.
					if(authVersion.equalsIgnoreCase("v1.03")) // Auth Token generation Version : v1.03 or other
					{
						appKeyInBytes = aesEncryption.decodeBase64StringTOByte(appKey);
						appKeyEncryptedAndCoded = pubKeyEncryption.encrypt(appKeyInBytes);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() appKeyEncryptedAndCoded : ["+appKeyEncryptedAndCoded+"]");

						// The password is RSA-encrypted as its UTF-8 bytes.
						pass = password.getBytes("utf-8");
						encrPassword = pubKeyEncryption.encrypt(pass);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() encrPassword : ["+encrPassword+"]");

						gspAuthString = "v2.0::"+clientId+":"+appKey+":"+timeStamp+":"+authGstin+":"+"AUTHTOKEN";
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gspAuthString : ["+gspAuthString+"]");

						gspAuthSignature = gspSignature.sign(gspAuthString, aspPrivateKey);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gspAuthSignature : ["+gspAuthSignature+"]");

						authTokenReqObj = new JSONObject(); 
						authTokenReqObj.put("UserName",userName);
						authTokenReqObj.put("Password",encrPassword);
						authTokenReqObj.put("AppKey",appKeyEncryptedAndCoded);
						// ForceRefreshAccessToken asks the server for a new token even when one is
						// still active for the user.
						authTokenReqObj.put("ForceRefreshAccessToken", true);

						authTokenReqObjData = new JSONObject(); 
						authTokenReqObjData.put("data", authTokenReqObj);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authTokenReqObjData : ["+authTokenReqObjData+"]");
					}
					else
					{
						appKeyInBytes = appKey.getBytes();
						String appKeyStr = aesEncryption.encodeBase64String(appKeyInBytes);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() auth appKeyStr : ["+appKeyStr+"]");

						gspAuthString = "v2.0::"+clientId+":"+appKey+":"+timeStamp+":"+authGstin+":"+"AUTHTOKEN";
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gspAuthString : ["+gspAuthString+"]");

						gspAuthSignature = gspSignature.sign(gspAuthString, aspPrivateKey);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() gspAuthSignature : ["+gspAuthSignature+"]");

						authTokenReqObj = new JSONObject(); 
						authTokenReqObj.put("UserName",userName);
						authTokenReqObj.put("Password",password);
						authTokenReqObj.put("AppKey",appKeyStr);
						authTokenReqObj.put("ForceRefreshAccessToken", true);

						authTokenReqObjData = new JSONObject(); 
						// The payload JSON is serialized to UTF-8, Base64-encoded, and the bytes
						// of that Base64 text are what get RSA-encrypted.
						authPayloadInBytes = authTokenReqObj.toString().getBytes("utf-8");
						String authPayloadInStr =aesEncryption.encodeBase64String(authPayloadInBytes);							
						authPayloadInBytes = authPayloadInStr.getBytes();
						encryptedAuthPayload = pubKeyEncryption.encrypt(authPayloadInBytes);
						authTokenReqObjData.put("Data",encryptedAuthPayload);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authTokenReqObjData : ["+authTokenReqObjData+"]");
					} // end else

					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authtoken url : ["+BASE_API_URL+AUTH_TOKEN_URL+"]");
					// The request is built once. Each of asBinary and asJson below executes it, so
					// the login is posted twice.
					HttpRequest authTokenReq = Unirest.post(BASE_API_URL+AUTH_TOKEN_URL)
							.header("Content-Type","application/json")
							.header("X-Asp-Auth-Token",gspAuthString)
							.header("X-Asp-Auth-Signature",gspAuthSignature)
							.header("gstin",authGstin)
							.body(new JsonNode(authTokenReqObjData.toString()))
							.getHttpRequest();
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authtoken url : ["+authTokenReq.getUrl()+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authtoken method : ["+authTokenReq.getHttpMethod()+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authtoken request header : ["+authTokenReq.getHeaders()+"]");
					HttpResponse<InputStream> response = null;
					try
					{
						String output = null;
						// The raw-body read only logs the response lines; any failure here is
						// logged and ignored.
						response = authTokenReq.asBinary();
						BufferedReader br = new BufferedReader(new InputStreamReader((response.getRawBody())));
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() Response Lines : [");

						while ((output = br.readLine()) != null) 
						{
							BaseLogger.log("3", getUserInfo(), null, output);
						}
						BaseLogger.log("3", getUserInfo(), null, "]");
					}
					catch (Exception e) 
					{
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() Exception while getting http response : [" + E12GenericUtility.getStackTrace(e) + "]");	
					}

					HttpResponse<JsonNode> authTokenResp = null;
					try 
					{
						// This second execution gives the response that is parsed. If it throws,
						// authTokenResp stays null, the getStatus call below throws, and the outer
						// catch turns that into ITMException.
						authTokenResp = authTokenReq.asJson();
					}
					catch (Exception e) 
					{
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() Exception while getting authTokenReq.asJson() : [" + E12GenericUtility.getStackTrace(e) + "]");	
					}

					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authToken Request Status : ["+authTokenResp.getStatus()+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authToken Request Response : ["+authTokenResp.getBody()+"]");

					// Success needs both HTTP 200 and a Status field of 1 in the body. A missing
					// Status field throws from getInt.
					if(authTokenResp.getStatus() == 200)
					{
						object = authTokenResp.getBody().getObject();
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() object : ["+object+"]");

						int stat = object.getInt("Status");
						status = Integer.toString(stat);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() status : ["+status+"]");

						if("1".equalsIgnoreCase(status) )
						{
							objectData = object.getJSONObject("Data");
							BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() objectData : ["+objectData+"]");

							// All three of AuthToken, Sek and UserName must be present.
							// TokenExpiry is read with getString, so a response without it throws.
							if(objectData.has("AuthToken") && objectData.has("Sek") && objectData.has("UserName"))
							{
								authToken = objectData.getString("AuthToken");
								BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authToken : [****]");

								sek = objectData.getString("Sek");
								tokenExp = objectData.getString("TokenExpiry");
								BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() sek : [****]");

								// Sek comes back AES-encrypted under the app key bytes chosen in
								// the login branch above. The decrypted bytes are the session key
								// for the detail response.
								authSEK = aesEncryption.decrypt(sek, appKeyInBytes);
								BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authSEK : ["+authSEK+"]");
								BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authSEK encodeBase64String : [****]");

								// Inserts only when the lookup found neither key bytes nor token.
								// An expired or partial row is updated in place.
								if(extAuthSek == null && extAuthToken.length() == 0)
								{
									sql= "insert into einv_auth_info (auth_sek, token_expiry, auth_token, gstin_no) values (?,?,?,?)";
								}
								else
								{
									sql = "update einv_auth_info set auth_sek = ?, token_expiry = ?, auth_token = ? where gstin_no = ? ";
								}             
								pstmt = connection.prepareStatement(sql);
								pstmt.setBytes(1, authSEK);
								// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form. An
								// expiry in any other form throws IllegalArgumentException, and
								// the new session is not stored.
								pstmt.setTimestamp(2, Timestamp.valueOf(tokenExp)); 
								pstmt.setString(3, authToken);
								pstmt.setString(4, authGstin);
								int updCnt = pstmt.executeUpdate();
								BaseLogger.log("3", null, null, updCnt + " GstinDetail.getGstinDetails() row inserted/updated successfully");
								if(pstmt != null)
								{
									pstmt.close();
									pstmt = null;
								}
								// The commit stores the new session before the detail request, so
								// a later call can reuse it even if that request fails.
								connection.commit();
							}
							else
							{
								// get Error Details in Message format.
								arrObj = object.getJSONArray("ErrorDetails");
								errMsg = arrObj.toString();
								if(errMsg == null || "null".equalsIgnoreCase(errMsg) || errMsg.trim().length() == 0)
								{
									errMsg = "";
								}

								// Strips JSON punctuation, e.g.
								// [{"ErrorCode":"X","ErrorMessage":"Y"}] becomes
								// ErrorCode:X,ErrorMessage:Y.
								errMsg = errMsg.replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("\"", "");
								// The stripped text is combined with message code VTAUTHERR, and
								// the result becomes the return value.
								errString = utilMethods.getMsg(errMsg, "VTAUTHERR", connection);
								reponseStr = errString;
								BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() errString VTAUTHERR : [" +errString + "]");
							}
						}
						else
						{
							// get Error Details in Message format.
							arrObj = object.getJSONArray("ErrorDetails");
							// A Status other than 1 is reported the same way, from the
							// ErrorDetails array.
							errMsg = arrObj.toString();
							if(errMsg == null || "null".equalsIgnoreCase(errMsg) || errMsg.trim().length() == 0)
							{
								errMsg = "";
							}
							errMsg = errMsg.replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("\"", "");
							errString = utilMethods.getMsg(errMsg, "VTAUTHERR", connection);
							reponseStr = errString;
							BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() errString VTAUTHERR :: [" +errString + "]");
						}
					}
					else
					{
						// A non-200 response is reported from its "error" field when present,
						// otherwise as the plain VTAUTHERR message.
						errorJSON = authTokenResp.getBody().getObject();
						if(errorJSON.has("error"))
						{
							errMsg = "Message : " + errorJSON.getString("error");
							errString = utilMethods.getMsg(errMsg, "VTAUTHERR", connection);
						}
						else
						{
							errString = itmDBAccessEJB.getErrorString("","VTAUTHERR","", "",connection);
						}
						reponseStr = errString;
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() errString VTAUTHERR ::: [" +errString + "]");
					}
				}
				BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() authToken : [****]");
				// The detail call runs only when a token was reused or obtained. After a failed
				// login, authToken is empty and the method returns the login error text.
				if(authToken != null && E12GenericUtility.checkNull(authToken).length() > 0)
				{
					// The GSTIN is appended directly to GSTIN_DETAIL_URL, so that path must end
					// where the GSTIN belongs.
					HttpRequest genIRNReq = Unirest.get(BASE_API_URL+GSTIN_DETAIL_URL+gstinCode)
							.header("Content-Type", "application/json")
							.header("Gstin", authGstin)
							.header("user_name", userName)
							.header("AuthToken", authToken)
							.header("X-Asp-Auth-Token",gspAuthString)
							.header("X-Asp-Auth-Signature",gspAuthSignature)
							.getHttpRequest();
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL : ["+genIRNReq.getUrl()+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL method : ["+genIRNReq.getHttpMethod()+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL request header : ["+genIRNReq.getHeaders()+"]");

					HttpResponse<JsonNode> genIRNRes = genIRNReq.asJson();
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL Response data : ["+genIRNRes.toString()+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL Response status : ["+genIRNRes.getStatus()+"]");
					BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL Response data : ["+genIRNRes.getBody()+"]");

					// As with login, success needs both HTTP 200 and a Status field of 1.
					if(genIRNRes.getStatus() == 200)
					{
						object = genIRNRes.getBody().getObject();
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL object : ["+object+"]");

						int stat = object.getInt("Status");
						status = Integer.toString(stat);
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL status : ["+status+"]");

						if("1".equalsIgnoreCase(status))
						{
							if(object.has("Data"))
							{
								gstrIRNdata = object.getString("Data");
								// Data is AES-encrypted with the session key. Decrypting gives
								// Base64 text, which is decoded to bytes and parsed as JSON.
								respJsoninBase64 = AESEncryption.decrptyBySyymetricKey(gstrIRNdata, authSEK);// Decrypted content
								BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL respJsoninBase64 : ["+respJsoninBase64+"]");

								respJsonInBytes = aesEncryption.decodeBase64StringTOByte(respJsoninBase64);
								// The bytes become a String in the platform default charset, and
								// the parsed object is re-serialized as the return value.
								gstIRNObj = new JSONObject(new String(respJsonInBytes));
								reponseStr = gstIRNObj.toString();
								BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL reponseStr :" + reponseStr + "]");
							}
						}
						else
						{
							// get Error Details in Message format.
							arrObj = object.getJSONArray("ErrorDetails");
							// A detail-call Status other than 1 is formatted from ErrorDetails
							// just as in the login branches.
							errMsg = arrObj.toString();
							if(errMsg == null || "null".equalsIgnoreCase(errMsg) || errMsg.trim().length() == 0)
							{
								errMsg = "";
							}
							errMsg = errMsg.replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace("\"", "");
							errString = utilMethods.getMsg(errMsg, "VTAUTHERR", connection);
							reponseStr = errString;
							BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL errString VTAUTHERR : [" +errString + "]");
						}
					}
					else
					{
						// A non-200 detail response is reported from its "error" field when
						// present, otherwise as the plain VTAUTHERR message.
						errorJSON = genIRNRes.getBody().getObject();

						if(errorJSON.has("error"))
						{
							errMsg = "Message : " + errorJSON.getString("error");
							errString = utilMethods.getMsg(errMsg, "VTAUTHERR", connection);
						}
						else
						{
							errString = itmDBAccessEJB.getErrorString("","VTAUTHERR","", "",connection);
						}
						reponseStr = errString;
						BaseLogger.log("3", getUserInfo(), null, "GstinDetail.getGstinDetails() GSTIN_DETAIL_URL errString VTAUTHERR :: [" +errString + "]");
					}
				}
			}
		}
		catch(Exception e)
		{
			// The connection is closed here before rethrowing. It is set to null so finally does
			// not close it again.
			if(connection != null)
			{
				connection.close(); 
				connection = null;
			}
			BaseLogger.log("0", getUserInfo(), null, "GstinDetail.getGstinDetails() catch Exception :: ["+E12GenericUtility.getStackTrace(e)+"]");
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				// Statement, result set and connection are closed in turn. A failure while closing
				// is only logged and does not replace the method's outcome.
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt = null;
				}
				if(rs!=null)
				{
					rs.close(); 
					rs = null;
				}
				if(connection!=null)
				{
					connection.close(); 
					connection = null;
				}
			}
			catch(Exception e)
			{
				BaseLogger.log("0", getUserInfo(), null, "GstinDetail.getGstinDetails() finally Exception : ["+E12GenericUtility.getStackTrace(e)+"]");
			}
		}
		// This point is reached only without an exception, so the value logged and returned is
		// JSON, error text or an empty string.
		BaseLogger.log("0", getUserInfo(), null, "GstinDetail.getGstinDetails() reponseStr : ["+reponseStr+"]");
		return reponseStr;
	}
	
}

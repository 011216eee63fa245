/*
 * Generates an Angular component for a window object. buildANGComponent first resolves the output
 * directory into DEFAULT_PATH. It then reads the window's forms from OBJ_FORMS in numeric form
 * order and has a GenerateHTMLFormLayout render form "1" as header HTML and every other form as
 * detail HTML, joining the results into one buffer. That buffer goes to a single HTML/CSS build.
 * Next the module, component and service generators, which are subclasses of this class, each
 * receive the same DEFAULT_PATH, fill their templates and write through the inherited writeFile.
 * Finally the date adapter template is copied alongside them.
 */
package ibase.webitm.angular;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.naming.InitialContext;

/**
 * Base class for the three template generators; they inherit DEFAULT_PATH and writeFile, so an
 * instance writes wherever its own DEFAULT_PATH points.
 */
public class BuildAngularLayout{

    /**
     * The directory of this generator's files; set by buildANGComponent, which hands it on to the
     * generators it makes, and writeFile and buildDependencyFiles write into it.
     */
    String DEFAULT_PATH="";
    public BuildAngularLayout() {
    }
    /**
	 * Generates the Angular HTML, CSS, module, component and service files for the object
	 * @param objName
	 * @param propEditorInfoMap
	 * @param userInfo
	 * @throws RemoteException,ITMException
	 */
    public void buildANGComponent( String objName, 
                                    HashMap<String, String> propEditorInfoMap, 
                                    UserInfoBean userInfo )
                               throws RemoteException, ITMException
    {
        BaseLogger.log("2", userInfo, null, "BuildAngularLayout: buildANGComponent");
        // These defaults serve the header form. A detail form overwrites them with pageContext "1"
        // and its own form number, and nothing resets them for rows read afterwards.
        String pageContext = "2", objContext = "1", sql = "", formNo = "";

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ConnDriver connDriver = null;
        // Forms are keyed by window name, so object "sales" is looked up as "w_sales".
        String winName = "w_" + objName;
        String formTitle = "";
        HashMap<String, Object> paramMap = null;
        StringBuffer HTML = new StringBuffer();
        String firstFormTitle = null;
        try {

            E12GenericUtility genericUtility = new E12GenericUtility();
            // Must be set before any file is written; the generators made below get it too.
            DEFAULT_PATH = genericUtility.getAngCompFilePath(propEditorInfoMap, userInfo.getTransDB(), objName);
            BaseLogger.log("3", userInfo, null, "DEFAULT_PATH filePath->>>> " + DEFAULT_PATH);

            connDriver = new ConnDriver();
            conn = connDriver.getConnectDB(userInfo.getTransDB());

            GenerateHTMLFormLayout formLayout= null;

            // Ordering by TO_NUMBER keeps form "10" after form "2"; plain text ordering would
            // place it between "1" and "2".
            sql = "SELECT TITLE,FORM_NO FROM OBJ_FORMS WHERE WIN_NAME = ? order by TO_NUMBER(FORM_NO)";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, winName);
            rs = pstmt.executeQuery();

            while(rs.next())
            {
                formNo = rs.getString("FORM_NO");
                formTitle = rs.getString("TITLE");
                String tempHTML = "";
                    
                // A new generator is made for each form, and only the one made for the last row
                // read is used for the HTML/CSS build after the loop.
                formLayout = new GenerateHTMLFormLayout(userInfo);
                formLayout.DEFAULT_PATH = DEFAULT_PATH;
            
                if( !(formNo.equalsIgnoreCase("1")) ){//detail forms
                    pageContext = "1";
                    objContext = formNo;   
                    // The form number serves as the object context, so IS_TAX_APPL is true only
                    // when that number appears in the object's TAX_FORMS list.
                    paramMap = getObjParamMap(objName, objContext, userInfo);
                    // IS_TAX_APPL is unset when getObjParamMap found no object details.
                    boolean hasTax = Boolean.TRUE.equals(paramMap.get("IS_TAX_APPL"));
                    formLayout.setLocaleLabels(objName, objContext, pageContext, propEditorInfoMap, userInfo);
                    tempHTML = formLayout.getDetailHTML(getObjParamMap(objName, objContext, userInfo), userInfo, formTitle);
                }
                else {
                    formLayout.setLocaleLabels(objName, objContext, pageContext, propEditorInfoMap, userInfo);
                    tempHTML = formLayout.getHeaderHTML(getObjParamMap(objName, objContext, userInfo), userInfo, formTitle);
                    // Only the first header form's title is kept; later header rows do not replace
                    // it.
                    if( firstFormTitle == null){
                        firstFormTitle = formTitle;
                    }
                }
                HTML.append(tempHTML);

            BaseLogger.log("3", userInfo, null, "buildANGComponent formNo :["+formNo+"]"+"\n HTML ["+HTML+"]");
            }

            // Each resource is set to null after closing so the finally block does not close it a
            // second time.
            if( pstmt != null){
                pstmt.close();
                pstmt = null;
            }
            if( rs != null){
                rs.close();
                rs = null;
            }   
            // The first header form's title names the HTML/CSS output. If no form numbered "1" was
            // read, the title of the last row read is used instead.
            if( firstFormTitle != null){
                formLayout.buildHTMLandCSSFile(HTML.toString(),firstFormTitle);
            } 
            else{
                formLayout.buildHTMLandCSSFile(HTML.toString(),formTitle);
            } 

            // Module, component and service files are written to DEFAULT_PATH, handed on to each.
            GenerateModuleLayout moduleLayout = new GenerateModuleLayout();
            moduleLayout.DEFAULT_PATH = DEFAULT_PATH;
            moduleLayout.buildAngModuleTSFile(objName,userInfo);

            GenerateComponentLayout componentLayout = new GenerateComponentLayout();
            componentLayout.DEFAULT_PATH = DEFAULT_PATH;
            componentLayout.buildAngCompTSFile(objName,userInfo);


            GenerateServiceLayout serviceLayout = new GenerateServiceLayout();
            serviceLayout.DEFAULT_PATH = DEFAULT_PATH;
            serviceLayout.buildAngServiceTSFile(objName,userInfo);
            
            String srcFilepath ="";
            String destinationFileName = "";
            // Templates are read from APPLICATION_CONTEXT when it is set. Otherwise they come from
            // ../webapps/ibase relative to the process's working directory.
            if (CommonConstants.APPLICATION_CONTEXT != null)
            {
              srcFilepath = CommonConstants.APPLICATION_CONTEXT;
            }
            else
            {
              srcFilepath = ".." + File.separator +  "webapps"  + File.separator + "ibase"+ File.separator;
            }

            srcFilepath = srcFilepath + File.separator + "angular" + File.separator + "component-templates" + File.separator + "date.adapter.ts";
            // date.adapter.ts is copied unchanged into the output directory next to the generated
            // files.
            buildDependencyFiles(srcFilepath,"date.adapter.ts");
            
        } catch (ITMException itme) {
            BaseLogger.log("0", userInfo, null, "ITMException: BuildAngularLayout: buildANGComponent:==>" + itme);
            throw itme;
        } catch (Exception e) {
            // Any other failure, such as an SQL, I/O or template error, is logged and wrapped so
            // callers only ever receive an ITMException.
            BaseLogger.log("0", userInfo, null, "Exception: BuildAngularLayout: buildANGComponent:==>" + e);
            e.printStackTrace();
            throw new ITMException(e);
        } finally {
            // Close errors are only printed, so they cannot replace an exception already
            // propagating from the try block.
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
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
    }
    
    /** builds the object related parameter map for the given form context */
    public HashMap<String, Object> getObjParamMap(String objName, String objContext, UserInfoBean userInfo) throws ITMException
    {
        HashMap<String, Object> paramMap=null;
        DBAccessEJB dbAccess=null;
        try
        {
            new InitialContext(new AppConnectParm().getProperty()).close();
            dbAccess=new  DBAccessEJB();
            HashMap<String, Object> objDetailMap = dbAccess.getObjDetailMap(objName, userInfo);
            
            // The map is created before the null check, so when no object details exist the caller
            // gets an empty map rather than null.
            paramMap=new HashMap<String, Object>();
            if(objDetailMap != null)
            {
                // KEY_FLAG falls back to "M" when the object details carry none.
                paramMap.put("KEY_FLAG", ((objDetailMap.get("KEY_FLAG")!=null)?(String)objDetailMap.get("KEY_FLAG"):"M"));
                // TAX_FORMS is a comma list. For example "2,3" gives ["2","3"], so context "3"
                // marks tax as applicable. Tokens are not trimmed, so "2, 3" yields " 3", which
                // does not match "3". A null TAX_FORMS makes getTokenList return null and leaves
                // the flag false.
                ArrayList taxList=getTokenList(((String)objDetailMap.get("TAX_FORMS")), ",");
                Boolean isTaxApplicable = new Boolean(false);
                if (taxList != null && taxList.contains(objContext)) {
                    isTaxApplicable = new Boolean(true);
                }
                paramMap.put("IS_TAX_APPL",isTaxApplicable);
                // EDIT_TMPLT is parsed as an integer and defaults to 0. A non-numeric value throws
                // NumberFormatException, which reaches the caller wrapped in ITMException.
                paramMap.put("EDIT_TMPLT", ((objDetailMap.get("EDIT_TMPLT")!=null)?new Integer((String)objDetailMap.get("EDIT_TMPLT")):new Integer("0")));
            }
            
        } catch (Exception e) {
            BaseLogger.log("0", userInfo, null, "Exception :GenerateTranLayout :setObjDetails :==>" + e);
            throw new ITMException(e);
        }
        dbAccess=null;
        BaseLogger.log("2", userInfo, null, "[GenerateTranLayout]Obj name and other initializations done !!!!!!!!!!!!!");
        return paramMap;
    }
    
    /** converts the string to list using the delimiter passed in*/
    private ArrayList getTokenList(String tokenString, String delimiter )throws Exception
    {
        BaseLogger.log("2", null, null, "[GenerateTranLayout]Getting arraylist from the string :" +tokenString+": delimiter :"+ delimiter+":");
        int index;
        ArrayList returnList=null;        
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (tokenString == null || tokenString.length() <= 0 || tokenString == ""){
            return returnList;
        }
        returnList = new ArrayList();
        
        // With a one-character delimiter every occurrence splits, and empty pieces are kept. For
        // example "a,,b" gives ["a","","b"]. The remainder is added after the loop, so "a," gives
        // ["a",""].
        if (delimiter.length() == 1) 
        {
              while(tokenString.indexOf(delimiter) != -1)
              {
                  index = tokenString.indexOf(delimiter);
                  returnList.add(tokenString.substring(0, index));
                  tokenString = tokenString.substring(index+1, (tokenString.length()));                  
              }
              returnList.add(tokenString.substring(0, (tokenString.length())));
        }
        else if (delimiter.length() == 2 && ( delimiter.equals("[]") || delimiter.equals("{}") || delimiter.equals("()") ) ) 
        {
              while(tokenString.indexOf(delimiter.substring(0,1)) != -1)
              {
                  index = tokenString.indexOf(delimiter.substring(1));
                  returnList.add(tokenString.substring(1, index ));
                  tokenString = tokenString.substring(index+1, (tokenString.length()));                  
              }
        }
        return returnList;
    }
        
     public void writeFile(String fileName, String fileContent) throws IOException
    {
        BaseLogger.log("3", null, null, "GenerateAngFileLayout: writeFile filePath :==> ["+DEFAULT_PATH+"] fileCOntent ["+fileContent+"]");
        FileOutputStream fos = null;
        try {
            // The file is created in DEFAULT_PATH and any existing file of that name is
            // overwritten. getBytes uses the platform default charset.
            File file=new File(DEFAULT_PATH,fileName);
            byte b[]=fileContent.getBytes();
            int len=b.length;
            fos=new FileOutputStream(file);
            fos.write(b,0,len);
            fos.flush();
            fos.close();
            fos = null;
        } catch (IOException ie) {
            // Write failures are logged and not rethrown, so callers carry on as if the file had
            // been written.
            BaseLogger.log("0", null, null, "IOException :writeFile ::::::::::::==>" + ie);
        } catch(Exception e){
            BaseLogger.log("0", null, null, "Exception :writeFile ::::::::::::==>" + e);
        } finally{
            // fos is still non-null here only when writing failed after the stream was opened.
            if (fos != null){
                fos.flush();
                fos.close();
                fos = null;
            }
        }
    }    

        public void buildDependencyFiles(String srcFilePath, String destFileName) throws RemoteException, ITMException 
        {

            try {

                // The destination is DEFAULT_PATH plus the given name. The copy itself is done by
                // E12GenericUtility.copyFile, and any failure is wrapped in ITMException.
                String destFilePath = DEFAULT_PATH + File.separator + destFileName;
                E12GenericUtility genericutility = new E12GenericUtility();
                File srcFile = new File(srcFilePath);
                File destFile = new File(destFilePath);
                genericutility.copyFile(srcFile,destFile);
            
            } catch (Exception e) {
                e.printStackTrace();
                throw new ITMException(e);
            }
        } 
}

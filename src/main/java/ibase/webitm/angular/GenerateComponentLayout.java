/*
 * Fills the component.ts template from the shared component-templates directory with names derived
 * from the object name. It writes the result as <objName>.component.ts through the inherited
 * writeFile and returns the filled text. Output goes to this instance's DEFAULT_PATH, so
 * buildANGComponent must set that field before calling.
 */
package ibase.webitm.angular;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.rmi.RemoteException;

public class GenerateComponentLayout extends BuildAngularLayout{
    
    public String buildAngCompTSFile(String objName,UserInfoBean userInfo) throws RemoteException, ITMException 
    {

        StringBuffer compFileStringbuff = new StringBuffer();
        String ls_obj_name1 = "";
        String objectName = "";
        String defalultTSfilepath = "";
        String tsFile = "";
        String compFileString = "";
        try 
        {
            // Builds a PascalCase name: each of - + ^ / _ becomes a space, and every word gets an
            // upper-case first letter. For example "sales_order" becomes "SalesOrder". A leading
            // or doubled separator, as in "a__b", produces an empty word whose substring call
            // throws, and that surfaces as ITMException.
            ls_obj_name1 = objName.replaceAll("[-+^/_]"," ");
            String[] words = ls_obj_name1.split(" ");
            String currentObjectName = "";
            for (String word : words) 
            { 
                objectName = word.substring(0, 1).toUpperCase() + word.substring(1,word.length());
                BaseLogger.log("0", userInfo, objName, "objectName 30 :==>" +objectName);
                currentObjectName += objectName;
            }
            BaseLogger.log("0", userInfo, objName, "currentObjectName:::::::" + currentObjectName);
            BaseLogger.log("0", userInfo, objName, "objectName 33 :==>" +objectName);

            // Template root: APPLICATION_CONTEXT when it is set, otherwise ../webapps/ibase
            // relative to the working directory.
            if (CommonConstants.APPLICATION_CONTEXT != null)
            {
                defalultTSfilepath = CommonConstants.APPLICATION_CONTEXT;
            }
            else
            {
                defalultTSfilepath = ".." + File.separator +  "webapps"  + File.separator + "ibase";
            }
            BaseLogger.log("0", userInfo, objName, "Component.ts file generating ......42 :==>" +defalultTSfilepath);
            defalultTSfilepath = defalultTSfilepath+File.separator+"angular"+File.separator+"component-templates";
            BaseLogger.log("0", userInfo, objName, "Component.ts file generating ......44 :==>" +defalultTSfilepath);
            

            String fileName = "component.ts";
       
            E12GenericUtility genericutility = new E12GenericUtility();
        
            File modelFile = new File(defalultTSfilepath, fileName);
            FileReader fReader = new FileReader(modelFile);
            BufferedReader reader = new BufferedReader(fReader);

            // readLine strips line terminators, and each line is rejoined with "\n". Templates
            // with CRLF endings therefore come out with LF endings and a trailing newline.
            while ((tsFile=reader.readLine()) != null )
            {
                compFileStringbuff.append(tsFile);
                compFileStringbuff.append("\n");
            }
            compFileString = compFileStringbuff.toString();
            // Each placeholder is replaced wherever it occurs. With "sales_order",
            // <SERVICE_COMP_NAME> becomes SalesOrderService, <COMP_PATH> becomes
            // ./sales_order.component and <MODULE_PATH> becomes the class name SalesOrderModule.
            // replaceAll reads the replacement as a pattern replacement, so a "$" or "\" in
            // objName would be interpreted rather than copied.
            compFileString = compFileString.replaceAll("<SERVICE_COMP_NAME>",currentObjectName + "Service");
            compFileString = compFileString.replaceAll("<SERVICE_COMP_PATH>","./"+objName+".service");
            compFileString = compFileString.replaceAll("<OBJ_NAME>",objName);
            compFileString = compFileString.replaceAll("<HTML_COMP_PATH>","./"+objName+".component.html");
            compFileString = compFileString.replaceAll("<CSS_COMP_PATH>","./"+objName+".component.css");
            compFileString = compFileString.replaceAll("<COMP_NAME>",currentObjectName + "Component");
            compFileString = compFileString.replaceAll("<COMP_PATH>","./"+objName+".component");
            compFileString = compFileString.replaceAll("<MODULE_PATH>",currentObjectName + "Module");
            reader.close();
            String compFileName = objName+".component.ts";
            
            // writeFile logs write errors without throwing, so the filled text is returned even
            // when the file was not written.
            writeFile(compFileName, compFileString);
           
            } catch (Exception e) {
                BaseLogger.log("0", userInfo, objName, "Exception :buildAngCompTSFile ::::::::::==>" + e);
                throw new ITMException(e);

        } 
        BaseLogger.log("0", userInfo, objName, "buildAngCompTSFile file generating ...... :==>" +compFileString);
        return compFileString;
        
        }
}

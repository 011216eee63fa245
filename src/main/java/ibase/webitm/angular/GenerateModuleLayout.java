/*
 * Produces <objName>.module.ts by reading the module.ts template and substituting the same eight
 * placeholders used for the component and service files. It then writes the result through the
 * inherited writeFile and returns the filled text. Names come from the object name in PascalCase,
 * with paths relative to the component directory.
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

public class GenerateModuleLayout extends BuildAngularLayout{

    public String buildAngModuleTSFile(String objName, UserInfoBean userInfo) throws RemoteException, ITMException 
    {
        StringBuffer modleFileStringbuff = new StringBuffer();
        String ls_obj_name1 = "";
        String objectName = "";
        String defalultTSfilepath = "";
        String tsFile = "";
        String moduleFileString = "";
        try 
        {           
            // Each of - + ^ / _ splits the name and every piece is capitalised, so "item-master"
            // becomes "ItemMaster". An empty piece, from a leading or repeated separator, makes
            // substring throw.
            ls_obj_name1 = objName.replaceAll("[-+^/_]"," ");
            String[] words = ls_obj_name1.split(" ");
            
            String currentObjectName = "";
            for (String word : words)
            { 
            objectName = word.substring(0, 1).toUpperCase() + word.substring(1,word.length());
            currentObjectName += objectName;
            }

            // Without APPLICATION_CONTEXT the template root is ../webapps/ibase, resolved against
            // the working directory.
            if (CommonConstants.APPLICATION_CONTEXT != null)
            {
                defalultTSfilepath = CommonConstants.APPLICATION_CONTEXT;
            }
            else
            {
                defalultTSfilepath = ".." + File.separator +  "webapps"  + File.separator + "ibase";
            }
            BaseLogger.log("0", userInfo, objName, "Component.ts file generating ......72 :==>" +defalultTSfilepath);
            defalultTSfilepath = defalultTSfilepath+File.separator+"angular"+File.separator+"component-templates";
            BaseLogger.log("0", userInfo, objName, "Component.ts file generating ......74 :==>" +defalultTSfilepath);

            String fileName = "module.ts";
       
            E12GenericUtility genericutility = new E12GenericUtility();
        
            File modelFile = new File(defalultTSfilepath, fileName);
            // FileReader decodes with the platform default charset. A missing module.ts raises
            // FileNotFoundException, which reaches the caller as ITMException.
            FileReader fReader = new FileReader(modelFile);
            BufferedReader reader = new BufferedReader(fReader);

            // Lines are rejoined with "\n", so the output ends with a newline whatever line
            // endings the template uses.
            while ((tsFile=reader.readLine()) != null )
            {
                modleFileStringbuff.append(tsFile);
                modleFileStringbuff.append("\n");
            }
            moduleFileString = modleFileStringbuff.toString();
            // Placeholders are distinct tokens, so the order of replacement does not change the
            // result. For "item-master", <OBJ_NAME> becomes item-master and <COMP_NAME> becomes
            // ItemMasterComponent. The replacement strings treat "$" and "\" as special
            // characters.
            moduleFileString = moduleFileString.replaceAll("<SERVICE_COMP_NAME>",currentObjectName + "Service");
            moduleFileString = moduleFileString.replaceAll("<SERVICE_COMP_PATH>","./"+objName+".service");
            moduleFileString = moduleFileString.replaceAll("<OBJ_NAME>",objName);
            moduleFileString = moduleFileString.replaceAll("<HTML_COMP_PATH>","./"+objName+".component.html");
            moduleFileString = moduleFileString.replaceAll("<CSS_COMP_PATH>","./"+objName+".component.css");
            moduleFileString = moduleFileString.replaceAll("<COMP_NAME>",currentObjectName + "Component");
            moduleFileString = moduleFileString.replaceAll("<COMP_PATH>","./"+objName+".component");
            moduleFileString = moduleFileString.replaceAll("<MODULE_PATH>",currentObjectName + "Module");
 
            reader.close();
            
            // The file lands in DEFAULT_PATH, which buildANGComponent sets on this generator before
            // this is called.
            String compFileName = objName+".module.ts";
            // writeFile reports failures only through the log, so this method returns normally
            // even if the file is absent afterwards.
            writeFile(compFileName, moduleFileString);
           
            } catch (Exception e) {
                BaseLogger.log("0", userInfo, objName, "Exception :buildAngModuleTSFile :::::::::::::==>" + e);
                throw new ITMException(e);
        } 
        // The whole filled template is logged at level 0 before being returned.
        BaseLogger.log("0", userInfo, objName, "buildAngModuleTSFile file generating ...... :==>" +moduleFileString);
        return moduleFileString;
    }
    
    
     
}

/*
 * Creates <objName>.service.ts from the service.ts template. It substitutes the shared set of
 * eight name and path placeholders, writes the file through the inherited writeFile and returns
 * the filled text. Its naming and template lookup match the module and component generators, so
 * the class names in all three files agree.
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

public class GenerateServiceLayout extends BuildAngularLayout{
    
    public String buildAngServiceTSFile(String objName, UserInfoBean userInfo) throws RemoteException, ITMException 
    {
        StringBuffer serviceFileStringbuff=new StringBuffer();
        String ls_obj_name1 = "";
        String objectName = "";
        String defalultTSfilepath = "";
        String tsFile = "";
        String serviceFileString = "";
        try 
        {
            // The object name becomes a PascalCase prefix. Separators - + ^ / _ split it and every
            // part is capitalised, so "po+entry" becomes "PoEntry". An empty part, as in "_po",
            // makes substring throw, which ends as ITMException.
            ls_obj_name1 = objName.replaceAll("[-+^/_]"," ");
            String[] words = ls_obj_name1.split(" ");
             String currentObjectName = "";
            for (String word : words) 
            { 
            objectName = word.substring(0, 1).toUpperCase() + word.substring(1,word.length());
            currentObjectName += objectName;
            }

               // APPLICATION_CONTEXT, when set, replaces the default root of ../webapps/ibase
               // taken relative to the working directory.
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
            
            String fileName = "service.ts";
       
            E12GenericUtility genericutility = new E12GenericUtility();
        
            File modelFile = new File(defalultTSfilepath, fileName);
            // The template is decoded with the platform default charset. A missing service.ts
            // turns into an ITMException for the caller.
            FileReader fReader = new FileReader(modelFile);
            BufferedReader reader = new BufferedReader(fReader);

            // Line terminators are normalised to "\n" as lines are appended, and a final newline
            // is always added.
            while ((tsFile=reader.readLine()) != null )
            {
                serviceFileStringbuff.append(tsFile);
                serviceFileStringbuff.append("\n");
            }
            serviceFileString = serviceFileStringbuff.toString();
            // For "po+entry", <SERVICE_COMP_NAME> becomes PoEntryService and <SERVICE_COMP_PATH>
            // becomes ./po+entry.service. The raw objName, separators included, is kept in file
            // paths, while class names use the PascalCase form.
            serviceFileString = serviceFileString.replaceAll("<SERVICE_COMP_NAME>",currentObjectName + "Service");
            serviceFileString = serviceFileString.replaceAll("<SERVICE_COMP_PATH>","./"+objName+".service");
            serviceFileString = serviceFileString.replaceAll("<OBJ_NAME>",objName);
            serviceFileString = serviceFileString.replaceAll("<HTML_COMP_PATH>","./"+objName+".component.html");
            serviceFileString = serviceFileString.replaceAll("<CSS_COMP_PATH>","./"+objName+".component.css");
            serviceFileString = serviceFileString.replaceAll("<COMP_NAME>",currentObjectName + "Component");
            serviceFileString = serviceFileString.replaceAll("<COMP_PATH>","./"+objName+".component");
            serviceFileString = serviceFileString.replaceAll("<MODULE_PATH>",currentObjectName + "Module");
 
            reader.close();
            // The output directory is DEFAULT_PATH, which buildANGComponent sets on this generator
            // first.
            String compFileName = objName+".service.ts";
            // Failures while writing are logged inside writeFile and not thrown, so the text is
            // still returned.
            writeFile(compFileName, serviceFileString);
           
            } catch (Exception e) {
                BaseLogger.log("0", userInfo, objName, "Exception :buildAngServiceTSFile ::::::::::::==>" + e);
                throw new ITMException(e);
        } 
        // Unlike the component and module generators, this one logs its result at level 3.
        BaseLogger.log("3", userInfo, objName, "buildAngServiceTSFile file generating ...... :==>" +serviceFileString);
        return serviceFileString;
    }
}

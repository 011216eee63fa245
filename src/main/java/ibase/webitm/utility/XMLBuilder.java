package ibase.webitm.utility;

import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the blank document of a new record of a form from the form's metadata file.
 */
public class XMLBuilder
{
	/**
	 * Gives the same document as the form without the user.
	 */
	public String getDomForAdd(String objName, String objContext, String metaDataFilePath, UserInfoBean userInfo) throws ITMException
	{
		return getDomForAdd(objName, objContext, metaDataFilePath);
	}

	/**
	 * The DocumentRoot/group0/Header0 document with one record, tagged as the generators tag it
	 * (Detail + form number; Tax for Taxtran), whose columns are all empty.
	 */
	public String getDomForAdd(String objName, String objContext, String metaDataFilePath) throws ITMException
	{
		// The metadata file is read again on every call.
		DWObject dw = new DWFactory(null).readDataWindow(new File(metaDataFilePath));
		// E.g. objContext "2" tags the record Detail2, or Tax2 for Taxtran.
		String tagName = ("Taxtran".equals(objName) ? "Tax" : "Detail") + objContext;
		StringBuilder blankDom = new StringBuilder("<?xml version='1.0' encoding='" + CommonConstants.ENCODING + "'?><DocumentRoot>"
				+ "<description>Datawindow Root</description><group0><description>Group0 description</description>"
				+ "<Header0><description>Header0 members</description>");
		blankDom.append("<" + tagName + " dbID='' domID='1' objName='" + objName + "' objContext='" + objContext + "'>");
		blankDom.append("<attribute pkNames='' status='N' updateFlag='A' selected='N' />");
		// One empty element per column, named by its logical name, in the order of the metadata's
		// column list.
		for (Column column : (ArrayList<Column>) dw.getColumnsList())
		{
			blankDom.append("<" + column.getLogicalName() + "/>");
		}
		blankDom.append("</" + tagName + "></Header0></group0></DocumentRoot>");
		return blankDom.toString();
	}
}

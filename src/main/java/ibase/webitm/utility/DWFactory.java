package ibase.webitm.utility;

import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the DataWindow of a form from its metadata file, <metadata folder>/<name>.xml, where the
 * folder is JBOSSHOME/server/default/deploy/ibase.ear/metadata and the name is object name + page
 * context + form number (or form name), e.g. item21.xml. The file:
 *
 * <datawindow>
 *   <retrieve>SELECT ITEM.ITEM_CODE, ITEM.DESCR FROM ITEM ITEM WHERE ITEM.ITEM_CODE = ?</retrieve>
 *   <update_table>ITEM</update_table>
 *   <table_column>                          one per column, in the order of the SELECT list
 *     <name>item_code</name>                logical name, the tag of the column in the data
 *     <dbname>ITEM.ITEM_CODE</dbname>       database column
 *     <type>char</type>                     char, number, decimal, date, datetime, time, timestamp
 *     <key>Y</key>                          part of the primary key (optional)
 *     <update>Y</update>                    written by updates (optional)
 *   </table_column>
 *   ...                                     screen layout elements (GroupBox, TextObject, ColumnObject)
 * </datawindow>
 */
public class DWFactory
{
	/**
	 * The metadata is the same for every user.
	 */
	public DWFactory(UserInfoBean userInfo)
	{
	}

	public static String getMetaDataDir()
	{
		return CommonConstants.JBOSSHOME + File.separator + "server" + File.separator + "default" + File.separator + "deploy"
				+ File.separator + "ibase.ear" + File.separator + "metadata";
	}

	public DWObject getDataWindow(String objName, String pageContext, String objContext) throws ITMException
	{
		// The names are joined with no separator. For example, "item" + "2" + "1" gives
		// item21.xml.
		return getDataWindow(objName + pageContext + objContext);
	}

	public DWObject getDataWindow(String objName, String pageContext, String objContext, String formName) throws ITMException
	{
		// The form name takes the place of the form number. For example, "item" + "2" + "detail"
		// gives item2detail.xml.
		return getDataWindow(objName + pageContext + formName);
	}

	public DWObject getDataWindow(String metaDataFileName) throws ITMException
	{
		// The file is read and parsed on every call; nothing is cached.
		return readDataWindow(new File(getMetaDataDir(), metaDataFileName + ".xml"));
	}

	DWObject readDataWindow(File metaDataFile) throws ITMException
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// A metadata file with a DOCTYPE fails to parse and surfaces as ITMException.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document dom = dbf.newDocumentBuilder().parse(metaDataFile);
			ArrayList<Column> columnsList = new ArrayList<Column>();
			// Matches come in document order, which gives each column its 1-based id.
			NodeList columnNodes = dom.getElementsByTagName("table_column");
			for (int i = 0; i < columnNodes.getLength(); i++)
			{
				Element column = (Element) columnNodes.item(i);
				columnsList.add(new Column(getText(column, "name"), getText(column, "dbname"), getText(column, "type"),
						getText(column, "key").length() > 0, "Y".equalsIgnoreCase(getText(column, "update"))));
			}
			// A missing retrieve or update_table element gives "".
			return new DWObject(getText(dom.getDocumentElement(), "retrieve"), getText(dom.getDocumentElement(), "update_table"), columnsList);
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	private String getText(Element parent, String tagName)
	{
		NodeList nodes = parent.getElementsByTagName(tagName);
		// This takes the first matching descendant at any depth, trimmed. A missing tag gives "",
		// never null.
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}

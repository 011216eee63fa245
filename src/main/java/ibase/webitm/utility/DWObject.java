package ibase.webitm.utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The DataWindow of a form, as DWFactory reads it: the retrieve SQL, the table that updates write
 * and the columns in the order of the SELECT list. Column ids are 1-based positions in that list.
 */
public class DWObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String queryString;
	private final String tableToBeUpdated;
	/**
	 * The list is kept as passed, and getColumnsList returns that same list, so changes made
	 * through it reach every getter.
	 */
	private final ArrayList<Column> columnsList;

	DWObject(String queryString, String tableToBeUpdated, ArrayList<Column> columnsList)
	{
		this.queryString = queryString;
		this.tableToBeUpdated = tableToBeUpdated;
		this.columnsList = columnsList;
	}

	public String getQueryString()
	{
		return queryString;
	}

	/**
	 * The retrieve SQL for a paged read; the paging itself is added by the caller.
	 */
	public String getQueryString(boolean isRowNumQuery)
	{
		return queryString;
	}

	public String getTableToBeUpdated()
	{
		return tableToBeUpdated;
	}

	public ArrayList getColumnsList()
	{
		return columnsList;
	}

	/**
	 * The ids of the key columns.
	 */
	public ArrayList getKeyList()
	{
		// The ids are 1-based positions. For example, columns [a, b(key), c(key)] give [2, 3].
		ArrayList<Integer> keyList = new ArrayList<Integer>();
		for (int i = 0; i < columnsList.size(); i++)
		{
			if (columnsList.get(i).isKey)
			{
				keyList.add(i + 1);
			}
		}
		return keyList;
	}

	public HashMap getColIDLogNameMap()
	{
		HashMap<Integer, String> colIdNameMap = new HashMap<Integer, String>();
		for (int i = 0; i < columnsList.size(); i++)
		{
			colIdNameMap.put(i + 1, columnsList.get(i).getLogicalName());
		}
		return colIdNameMap;
	}

	public ArrayList getPrimaryKeyLogNameList()
	{
		// The names are in SELECT-list order. XML2DBEJB pairs them by position with the parts of
		// the record key.
		ArrayList<String> keyNames = new ArrayList<String>();
		for (Column column : columnsList)
		{
			if (column.isKey)
			{
				keyNames.add(column.getLogicalName());
			}
		}
		return keyNames;
	}

	public ArrayList getPrimaryKeyDataTypeList()
	{
		ArrayList<String> keyTypes = new ArrayList<String>();
		for (Column column : columnsList)
		{
			if (column.isKey)
			{
				keyTypes.add(column.getColType());
			}
		}
		return keyTypes;
	}

	/**
	 * Logical name to database column of the key and updatable columns.
	 */
	public Hashtable getUpdateableLogPhyColNames()
	{
		// Hashtable rejects nulls, but the names read from metadata are at worst "". If two
		// columns share a logical name, the later one wins.
		Hashtable<String, String> logPhyNames = new Hashtable<String, String>();
		for (Column column : columnsList)
		{
			if (column.isKey || column.isUpdatable)
			{
				logPhyNames.put(column.getLogicalName(), column.getDbName());
			}
		}
		return logPhyNames;
	}

	/**
	 * Logical name to type of the key and updatable columns.
	 */
	public Hashtable getUpdateableLogNameColType()
	{
		Hashtable<String, String> logNameTypes = new Hashtable<String, String>();
		for (Column column : columnsList)
		{
			if (column.isKey || column.isUpdatable)
			{
				logNameTypes.put(column.getLogicalName(), column.getColType());
			}
		}
		return logNameTypes;
	}

	/**
	 * The logical names of the columns that updates leave alone.
	 */
	public LinkedList getNoUpdateBandLinkList()
	{
		// These are exactly the columns left out of the two updateable maps.
		LinkedList<String> noUpdateNames = new LinkedList<String>();
		for (Column column : columnsList)
		{
			if (!column.isKey && !column.isUpdatable)
			{
				noUpdateNames.add(column.getLogicalName());
			}
		}
		return noUpdateNames;
	}

	/**
	 * Releases the DataWindow; nothing is held beyond the object itself.
	 */
	public void remove()
	{
	}
}

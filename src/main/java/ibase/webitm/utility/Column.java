package ibase.webitm.utility;

import java.io.Serializable;

/**
 * One column of a DataWindow (see DWFactory): its logical name, database column, type and flags.
 */
public class Column implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String logicalName;
	private final String dbName;
	private final String colType;
	/**
	 * These flags are package-private because DWObject reads them directly to pick the key and
	 * updatable columns.
	 */
	final boolean isKey;
	final boolean isUpdatable;

	Column(String logicalName, String dbName, String colType, boolean isKey, boolean isUpdatable)
	{
		this.logicalName = logicalName;
		this.dbName = dbName;
		this.colType = colType;
		this.isKey = isKey;
		this.isUpdatable = isUpdatable;
	}

	public String getLogicalName()
	{
		return logicalName;
	}

	/**
	 * The name the column is shown under; the metadata keeps no other label than its name.
	 */
	public String getDisplayName()
	{
		return logicalName;
	}

	public String getColType()
	{
		return colType;
	}

	/**
	 * The database name is reached from outside the package only through
	 * DWObject.getUpdateableLogPhyColNames.
	 */
	String getDbName()
	{
		return dbName;
	}
}

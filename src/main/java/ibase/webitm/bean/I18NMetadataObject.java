/*
 * Holds the properties of one form layout object through paired setters and getters, with no logic
 * beyond defaults and conversions. Text properties start as "" and the tab index as "0", so a
 * getter returns null only after a setter was given null. The size and position numbers start at 0
 * until set. Width can be read as text or as an int, and toString() gives a short one-line
 * summary.
 */
package ibase.webitm.bean;

/**
 * One object of a form's layout metadata (a GroupBox, TextObject or ColumnObject) with its
 * position, size and edit properties. Text properties default to "", the tab index to "0".
 */
public class I18NMetadataObject
{
	private String metaType = "";
	private String name = "";
	private String text = "";
	private String required = "";
	private String visible = "";
	private String editStyle = "";
	private String caseType = "";
	private String autoScroll = "";
	private String protect = "";
	private String alignment = "";
	private String mask = "";
	private String format = "";
	private String dataType = "";
	private String pophelpInfo = "";
	private String fontFace = "";
	private String fontHeight = "";
	private String border = "";
	/**
	 * Unlike the other text properties, the tab index defaults to "0", so an object whose index is
	 * never set reads as index zero.
	 */
	private String tabIndex = "0";
	/**
	 * Width, position, limit and height are plain ints that stay 0 until their setters run; the
	 * position is read only through getIntXCord and getIntYCord.
	 */
	private int width, xCord, yCord, limit, height;

	public String getMetaType()
	{
		return metaType;
	}

	public void setMetaType(String metaType)
	{
		this.metaType = metaType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getRequired()
	{
		return required;
	}

	public void setRequired(String required)
	{
		this.required = required;
	}

	public String getVisible()
	{
		return visible;
	}

	public void setVisible(String visible)
	{
		this.visible = visible;
	}

	public String getEditStyle()
	{
		return editStyle;
	}

	public void setEditStyle(String editStyle)
	{
		this.editStyle = editStyle;
	}

	/**
	 * The case property is stored in caseType because case is a reserved word in Java.
	 */
	public String getCase()
	{
		return caseType;
	}

	public void setCase(String caseType)
	{
		this.caseType = caseType;
	}

	public String getAutoScroll()
	{
		return autoScroll;
	}

	public void setAutoScroll(String autoScroll)
	{
		this.autoScroll = autoScroll;
	}

	public String getProtect()
	{
		return protect;
	}

	public void setProtect(String protect)
	{
		this.protect = protect;
	}

	public String getAlignment()
	{
		return alignment;
	}

	public void setAlignment(String alignment)
	{
		this.alignment = alignment;
	}

	public String getMask()
	{
		return mask;
	}

	public void setMask(String mask)
	{
		this.mask = mask;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setPophelpInfo(String pophelpInfo)
	{
		this.pophelpInfo = pophelpInfo;
	}

	public void setFontFace(String fontFace)
	{
		this.fontFace = fontFace;
	}

	public void setFontHeight(String fontHeight)
	{
		this.fontHeight = fontHeight;
	}

	public void setBorder(String border)
	{
		this.border = border;
	}

	public String getTabIndex()
	{
		return tabIndex;
	}

	public void setTabIndex(String tabIndex)
	{
		this.tabIndex = tabIndex;
	}

	/**
	 * Gives width as text for callers that want a string, e.g. 120 gives "120"; getIntWidth
	 * returns the number itself.
	 */
	public String getWidth()
	{
		return String.valueOf(width);
	}

	public int getIntWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getIntXCord()
	{
		return xCord;
	}

	public void setXCord(int xCord)
	{
		this.xCord = xCord;
	}

	public int getIntYCord()
	{
		return yCord;
	}

	public void setYCord(int yCord)
	{
		this.yCord = yCord;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	@Override
	public String toString()
	{
		// Summarises only type, name, text, position and width, e.g. "TextObject fld1 [Name] at
		// 10,20 width 120".
		return metaType + " " + name + " [" + text + "] at " + xCord + "," + yCord + " width " + width;
	}
}

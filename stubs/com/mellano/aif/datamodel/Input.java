/* Stand-in for the AIF (application integration framework) data model: an input parameter of an operation. */
package com.mellano.aif.datamodel;

public class Input
{
	private String m_Name;
	private String m_Description;
	private String m_DataType;
	private boolean m_Required;

	/** dataType is the Java class name of the value. */
	public Input(String name, String description, String dataType, boolean required)
	{
		m_Name = name;
		m_Description = description;
		m_DataType = dataType;
		m_Required = required;
	}

	public String getName()
	{
		return m_Name;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public String getDataType()
	{
		return m_DataType;
	}

	public boolean isRequired()
	{
		return m_Required;
	}
}

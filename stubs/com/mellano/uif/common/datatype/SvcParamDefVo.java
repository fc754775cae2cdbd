/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): an input or output parameter of a service. */
package com.mellano.uif.common.datatype;

public class SvcParamDefVo
{
	private String m_Name;
	private String m_Description;
	private String m_TypeName;
	private boolean m_Required;

	public SvcParamDefVo(String name, String description, String typeName)
	{
		m_Name = name;
		m_Description = description;
		m_TypeName = typeName;
	}

	public void setRequired(boolean required)
	{
		m_Required = required;
	}
}

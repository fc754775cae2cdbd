/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): the definition of a service. */
package com.mellano.uif.common.datatype;

public class SvcDefVo
{
	private String m_Name;
	private String m_Type;
	private String m_Description;
	private SvcParamDefVo[] m_InputParams;
	private SvcParamDefVo[] m_OutputParams;

	public void setName(String name)
	{
		m_Name = name;
	}

	public void setType(String type)
	{
		m_Type = type;
	}

	public void setDescription(String description)
	{
		m_Description = description;
	}

	public void setInputParams(SvcParamDefVo[] params)
	{
		m_InputParams = params;
	}

	public void setOutputParams(SvcParamDefVo[] params)
	{
		m_OutputParams = params;
	}
}

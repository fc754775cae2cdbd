package com.mellano.fesdk.webframework;

import java.util.Hashtable;

/**
 * A named CDO field: its string value and its attributes (D dirty, M max length, T data type,
 * R relation, custom X_ attributes, ...).
 */
public class CdoField
{
	private String m_name;
	private String m_value;
	private Hashtable m_attributes=new Hashtable();

	public CdoField()
	{
	}

	public CdoField(String name)
	{
		m_name=name;
	}

	public Hashtable getAttributes()
	{
		return m_attributes;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name=name;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value=value;
	}
}

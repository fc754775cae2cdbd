/* Stand-in for the Clarify business-object layer (com.dalvatec.xvobase): a flexible attribute
 * (name and value) of a value object. */
package com.dalvatec.xvobase;

public class ClfyFlexAttr implements java.io.Serializable
{
	private String m_name;
	private String m_value;

	public ClfyFlexAttr(String name, String value)
	{
		m_name = name;
		m_value = value;
	}

	public String toString()
	{
		return m_name + "=" + m_value;
	}
}

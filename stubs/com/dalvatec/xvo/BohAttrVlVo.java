/* Stand-in for the Clarify business-object layer (com.dalvatec.xvo): value object of table boh_attr_vl. */
package com.dalvatec.xvo;

public class BohAttrVlVo extends com.dalvatec.xvobase.Xvo
{
	private String m_objid;
	private String m_value;
	private int m_isDefault;

	public String getObjid()
	{
		return m_objid;
	}

	public void setObjid(String objid)
	{
		m_objid = objid;
	}

	public String getValue()
	{
		return m_value;
	}

	public void setValue(String value)
	{
		m_value = value;
	}

	public int getIsDefault()
	{
		return m_isDefault;
	}

	public void setIsDefault(int isDefault)
	{
		m_isDefault = isDefault;
	}
}

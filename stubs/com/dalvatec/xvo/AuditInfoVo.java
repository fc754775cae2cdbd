/* Stand-in for the Clarify business-object layer (com.dalvatec.xvo): value object of table audit_info. */
package com.dalvatec.xvo;

public class AuditInfoVo extends com.dalvatec.xvobase.Xvo
{
	private String m_objid;
	private int m_typeId;
	private int m_active;
	private String m_paramList;
	private String m_fieldValues;

	public String getObjid()
	{
		return m_objid;
	}

	public void setObjid(String objid)
	{
		m_objid = objid;
	}

	public int getTypeId()
	{
		return m_typeId;
	}

	public void setTypeId(int typeId)
	{
		m_typeId = typeId;
	}

	public int getActive()
	{
		return m_active;
	}

	public void setActive(int active)
	{
		m_active = active;
	}

	public String getParamList()
	{
		return m_paramList;
	}

	public void setParamList(String paramList)
	{
		m_paramList = paramList;
	}

	public String getFieldValues()
	{
		return m_fieldValues;
	}

	public void setFieldValues(String fieldValues)
	{
		m_fieldValues = fieldValues;
	}
}

/* Stand-in for the Clarify business-object layer (com.dalvatec.xvo): value object of table audit_trail. */
package com.dalvatec.xvo;

public class AuditTrailVo extends com.dalvatec.xvobase.Xvo
{
	private String m_objid;
	private int m_focusId;
	private int m_focusType;
	private String m_focusFldValue;
	private String m_loginName;
	private String m_newValues;
	private String m_oldValues;
	private java.util.Date m_updateStamp;

	public String getObjid()
	{
		return m_objid;
	}

	public void setObjid(String objid)
	{
		m_objid = objid;
	}

	public int getFocusId()
	{
		return m_focusId;
	}

	public void setFocusId(int focusId)
	{
		m_focusId = focusId;
	}

	public int getFocusType()
	{
		return m_focusType;
	}

	public void setFocusType(int focusType)
	{
		m_focusType = focusType;
	}

	public String getFocusFldValue()
	{
		return m_focusFldValue;
	}

	public void setFocusFldValue(String focusFldValue)
	{
		m_focusFldValue = focusFldValue;
	}

	public String getLoginName()
	{
		return m_loginName;
	}

	public void setLoginName(String loginName)
	{
		m_loginName = loginName;
	}

	public String getNewValues()
	{
		return m_newValues;
	}

	public void setNewValues(String newValues)
	{
		m_newValues = newValues;
	}

	public String getOldValues()
	{
		return m_oldValues;
	}

	public void setOldValues(String oldValues)
	{
		m_oldValues = oldValues;
	}

	public java.util.Date getUpdateStamp()
	{
		return m_updateStamp;
	}

	public void setUpdateStamp(java.util.Date updateStamp)
	{
		m_updateStamp = updateStamp;
	}
}

/* Stand-in for the Clarify business-object layer (com.dalvatec.xvo): value object of table case. */
package com.dalvatec.xvo;

public class CaseVo extends com.dalvatec.xvobase.Xvo
{
	private String m_objid;
	private String m_idNumber;
	private String m_title;
	private String m_status;

	public String getObjid()
	{
		return m_objid;
	}

	public void setObjid(String objid)
	{
		m_objid = objid;
	}

	public String getIdNumber()
	{
		return m_idNumber;
	}

	public void setIdNumber(String idNumber)
	{
		m_idNumber = idNumber;
	}

	public String getTitle()
	{
		return m_title;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public String getStatus()
	{
		return m_status;
	}

	public void setStatus(String status)
	{
		m_status = status;
	}
}

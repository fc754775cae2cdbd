/* Stand-in for the Clarify business-object layer (com.dalvatec.xvo): value object of table user. */
package com.dalvatec.xvo;

public class UserVo extends com.dalvatec.xvobase.Xvo
{
	private String m_objid;
	private String m_loginName;

	public String getObjid()
	{
		return m_objid;
	}

	public void setObjid(String objid)
	{
		m_objid = objid;
	}

	public String getLoginName()
	{
		return m_loginName;
	}

	public void setLoginName(String loginName)
	{
		m_loginName = loginName;
	}
}

/* Stand-in for the Clarify business-object layer (com.dalvatec.xvo): value object of table hgbst_elm. */
package com.dalvatec.xvo;

public class HgbstElmVo extends com.dalvatec.xvobase.Xvo
{
	private String m_objid;
	private String m_title;
	private int m_rank;
	private String m_state;
	private String m_refId;

	public String getObjid()
	{
		return m_objid;
	}

	public void setObjid(String objid)
	{
		m_objid = objid;
	}

	public String getTitle()
	{
		return m_title;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public int getRank()
	{
		return m_rank;
	}

	public void setRank(int rank)
	{
		m_rank = rank;
	}

	public String getState()
	{
		return m_state;
	}

	public void setState(String state)
	{
		m_state = state;
	}

	public String getRefId()
	{
		return m_refId;
	}

	public void setRefId(String refId)
	{
		m_refId = refId;
	}
}

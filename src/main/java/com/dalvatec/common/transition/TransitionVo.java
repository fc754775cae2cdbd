/*
 * Holds the objids of a status transition and of its old and new statuses as strings, set and read
 * through getter and setter pairs without checks.
 */
package com.dalvatec.common.transition;

/**
 * A status transition: the transition and its old and new status objids.
 */
public class TransitionVo
{
	/**
	 * Each objid starts as "", so a getter returns null only after its setter was passed null.
	 */
	protected String m_transObjid = "";
	protected String m_oldStatusObjid = "";
	protected String m_newStatusObjid = "";

	public String getTransObjid()
	{
		return m_transObjid;
	}

	public void setTransObjid(String objid)
	{
		m_transObjid = objid;
	}

	public String getOldStatusObjid()
	{
		return m_oldStatusObjid;
	}

	public void setOldStatusObjid(String objid)
	{
		m_oldStatusObjid = objid;
	}

	public String getNewStatusObjid()
	{
		return m_newStatusObjid;
	}

	public void setNewStatusObjid(String objid)
	{
		m_newStatusObjid = objid;
	}
}

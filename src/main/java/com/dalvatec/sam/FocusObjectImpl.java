package com.dalvatec.sam;

/**
 * A focus object given by its table name and objid.
 */
public class FocusObjectImpl implements FocusObject
{
	protected String m_objType;
	protected String m_objid;

	public FocusObjectImpl(String objType, String objid)
	{
		m_objType = objType;
		m_objid = objid;
	}

	public String getObjType()
	{
		return m_objType;
	}

	public String getObjid()
	{
		return m_objid;
	}
}

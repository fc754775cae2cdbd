/* Stand-in for the Clarify business-object layer (com.dalvatec.xvobase): the identity of a
 * stored object: its table and objid. */
package com.dalvatec.xvobase;

public class ClfyObjid implements java.io.Serializable
{
	private String m_dbObjectName;
	private String m_objid;

	public ClfyObjid(String dbObjectName, String objid)
	{
		m_dbObjectName = dbObjectName;
		m_objid = objid;
	}

	public String getDBObjectName()
	{
		return m_dbObjectName;
	}

	/** The object type is the table name. */
	public String getObjType()
	{
		return m_dbObjectName;
	}

	public String getObjid()
	{
		return m_objid;
	}
}

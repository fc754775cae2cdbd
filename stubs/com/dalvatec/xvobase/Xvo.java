/* Stand-in for the Clarify business-object layer (com.dalvatec.xvobase): the base of the value
 * objects of com.dalvatec.xvo, beans whose m_ fields mirror the columns of a table (m_loginName
 * for login_name). It knows whether it is a row still to be inserted and which fields were set. */
package com.dalvatec.xvobase;

import java.util.HashSet;

public abstract class Xvo implements java.io.Serializable
{
	boolean m_newRow;
	HashSet m_dirty = new HashSet();

	/** Marks the object as a row to insert (true) or a stored one. */
	public void setNewRow(boolean newRow)
	{
		m_newRow = newRow;
	}
}

/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the fields of a business
 * object, one per column of its table; also an enumeration of them. Item numbers are 1-based. */
package com.dalvatec.cbo;

import java.util.Enumeration;
import java.util.Vector;

public class Fields implements Enumeration
{
	private Base m_bo;
	private Vector m_items = new Vector();
	private int m_next;

	/** @param bo null for an empty collection */
	Fields(Base bo)
	{
		m_bo = bo;
		for (int i = 0; bo != null && i < bo.getDdTable().getFieldCount(); i++)
		{
			m_items.addElement(new Field(bo, i));
		}
	}

	public int getCount()
	{
		return m_items.size();
	}

	public Field getItem(int i)
	{
		return (Field)m_items.elementAt(i - 1);
	}

	public Field getItem(String name)
	{
		return (Field)m_items.elementAt(m_bo.index(name));
	}

	/** The named field, or null. */
	public Field findField(String name)
	{
		int i = m_bo == null ? -1 : m_bo.getDdTable().indexOf(name);
		return i < 0 ? null : (Field)m_items.elementAt(i);
	}

	/** This enumeration from the first field on (callers read it through either reference). */
	public Enumeration elements()
	{
		m_next = 0;
		return this;
	}

	public boolean hasMoreElements()
	{
		return m_next < m_items.size();
	}

	public Object nextElement()
	{
		return m_items.elementAt(m_next++);
	}
}

/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a table or view of the data
 * dictionary, read from H2's INFORMATION_SCHEMA. The table comment holds its Clarify type id. */
package com.dalvatec.cbo;

import java.util.Hashtable;
import java.util.Vector;

public class DdTable
{
	private String m_name;
	private boolean m_view;
	private int m_typeId;
	private DdField[] m_fields;
	private Hashtable m_rels = new Hashtable();

	DdTable(String name, boolean view, String remarks, Vector cols, Vector fks)
	{
		m_name = name;
		m_view = view;
		m_typeId = remarks == null || remarks.length() == 0 ? -1 : Integer.parseInt(remarks.trim());
		m_fields = new DdField[cols.size()];
		for (int i = 0; i < m_fields.length; i++)
		{
			m_fields[i] = new DdField(this, (Object[])cols.elementAt(i));
		}
		// fk row: inverse relation name, fk table, fk column, referenced table
		for (int i = 0; i < fks.size(); i++)
		{
			Object[] fk = (Object[])fks.elementAt(i);
			String inv = fk[0].toString().toLowerCase();
			String fkTable = fk[1].toString().toLowerCase();
			String col = fk[2].toString().toLowerCase();
			if (fkTable.equals(name))
			{
				m_rels.put(col, new DdRelation(fk[3].toString().toLowerCase(), col, true));
			}
			if (fk[3].toString().equalsIgnoreCase(name))
			{
				m_rels.put(inv, new DdRelation(fkTable, col, false));
			}
		}
	}

	public String getName()
	{
		return m_name;
	}

	public boolean isView()
	{
		return m_view;
	}

	public int getTypeId()
	{
		return m_typeId;
	}

	public int getFieldCount()
	{
		return m_fields.length;
	}

	/** @param i 0-based */
	public DdField getFieldByIndex(int i)
	{
		return m_fields[i];
	}

	public DdField getFieldByName(String name)
	{
		int i = indexOf(name);
		return i < 0 ? null : m_fields[i];
	}

	int indexOf(String name)
	{
		for (int i = 0; i < m_fields.length; i++)
		{
			if (m_fields[i].getName().equalsIgnoreCase(name.trim()))
			{
				return i;
			}
		}
		return -1;
	}

	public DdRelation getRelationByName(String name)
	{
		return (DdRelation)m_rels.get(name.trim().toLowerCase());
	}

	/** A relation leading to the given table, a to-one relation if there is one; or null. */
	DdRelation relationTo(String table)
	{
		DdRelation found = null;
		for (java.util.Enumeration e = m_rels.elements(); e.hasMoreElements(); )
		{
			DdRelation r = (DdRelation)e.nextElement();
			if (r.getInvTableName().equals(table) && (found == null || r.isToOne()))
			{
				found = r;
			}
		}
		return found;
	}

	/** Flexible attributes are not defined in this schema. */
	public boolean hasFlexDataTable()
	{
		return false;
	}

	public DdFlexDefinition findFlexDefinition(String name)
	{
		return null;
	}

	public void release()
	{
	}
}

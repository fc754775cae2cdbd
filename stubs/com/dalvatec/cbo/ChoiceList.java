/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a choice list read from the
 * database, an application list (gbst_lst/gbst_elm) or a user-defined one (hgbst_lst/hgbst_elm,
 * whose state column holds 'Active', 'Default' or 'Inactive'). Items are numbered from 1. */
package com.dalvatec.cbo;

import java.util.Vector;

public class ChoiceList
{
	private String m_name;
	private String m_refId;
	private Vector m_items;

	ChoiceList(String name, String refId, Vector items)
	{
		m_name = name;
		m_refId = refId == null ? "" : refId;
		m_items = items;
	}

	/**
	 * The list whose column (title, ref_id or objid) has the value given, null if there is none.
	 * @param user true for a user-defined list
	 * @param all true to include inactive elements
	 */
	static ChoiceList load(boolean user, String column, Object key, boolean all)
	{
		String lst = user ? "HGBST_LST" : "GBST_LST";
		String elm = user ? "HGBST_ELM" : "GBST_ELM";
		Object[] list = Db.row(null, "SELECT OBJID, TITLE, REF_ID FROM " + lst + " WHERE " + Db.q(column) + " = ?", new Object[] {key});
		if (list == null)
		{
			return null;
		}
		Vector rows = Db.rows(null, "SELECT OBJID, TITLE, RANK, STATE, " + (user ? "NULL, REF_ID, CHILD2HGBST_LST" : "DESCRIPTION, REF_ID, NULL")
			+ " FROM " + elm + " WHERE " + elm + "2" + lst + " = ? ORDER BY RANK, TITLE", new Object[] {list[0]});
		Vector items = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			Object[] r = (Object[])rows.elementAt(i);
			Choice c = new Choice(r[0].toString(), (String)r[1], ((Number)r[2]).intValue(), r[3], (String)r[4], (String)r[5], r[6]);
			if (all || c.isActive())
			{
				items.addElement(c);
			}
		}
		return new ChoiceList((String)list[1], (String)list[2], items);
	}

	public String getName()
	{
		return m_name;
	}

	public String getRefId()
	{
		return m_refId;
	}

	public int getCount()
	{
		return m_items.size();
	}

	/** @param i 1-based */
	public Choice getItem(int i)
	{
		return (Choice)m_items.elementAt(i - 1);
	}

	public Choice getChoiceByRefId(String refId)
	{
		for (int i = 0; i < m_items.size(); i++)
		{
			if (((Choice)m_items.elementAt(i)).getRefId().equals(refId))
			{
				return (Choice)m_items.elementAt(i);
			}
		}
		return null;
	}

	/** The default element, or null. */
	public Choice getDefault()
	{
		for (int i = 0; i < m_items.size(); i++)
		{
			if (((Choice)m_items.elementAt(i)).isDefault())
			{
				return (Choice)m_items.elementAt(i);
			}
		}
		return null;
	}

	public void release()
	{
	}
}

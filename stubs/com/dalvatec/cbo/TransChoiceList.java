/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the current status of a
 * field (item 0) followed by the statuses it may change to. Items are numbered from 0. */
package com.dalvatec.cbo;

import java.util.Vector;

public class TransChoiceList
{
	private Vector m_items;

	TransChoiceList(Vector items)
	{
		m_items = items;
	}

	public int getCount()
	{
		return m_items.size();
	}

	public Object getItem(int i)
	{
		return m_items.elementAt(i);
	}
}

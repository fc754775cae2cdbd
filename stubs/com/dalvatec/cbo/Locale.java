/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a locale of the locale
 * table, with its Windows locale id. */
package com.dalvatec.cbo;

public class Locale
{
	private int m_lcid;

	Locale(int lcid)
	{
		m_lcid = lcid;
	}

	public int getLcid()
	{
		return m_lcid;
	}
}

package com.dalvatec.igb.tools;

import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Session;

import java.util.Vector;

/**
 * Metadata of Clarify tables for their Xvos, read from the data dictionary of
 * a session: init, fetch the tables wanted, then look them up by name.
 */
public class XvoDbMetadata
{
	private Session m_Session;
	private Vector m_Tables = new Vector();

	public void init(Session session)
	{
		m_Session = session;
		m_Tables.clear();
	}

	/** Reads the table from the data dictionary; a table it does not know is left out. */
	public void fetchMetadata(String tableName)
	{
		if (getSqlIdxForTableName(tableName) >= 0)
		{
			return;
		}
		DdDataDict dict = (DdDataDict) m_Session.createObj("Clarify.DdDataDict");
		try
		{
			DdTable table = dict.getTableByName(tableName);
			if (table != null)
			{
				m_Tables.add(new XvoDbTable(table));
				table.release();
			}
		}
		finally
		{
			dict.release();
		}
	}

	/** The index of the fetched table, -1 if it was not fetched. */
	public int getSqlIdxForTableName(String tableName)
	{
		for (int i = 0; i < m_Tables.size(); i++)
		{
			if (((XvoDbTable) m_Tables.get(i)).getName().equalsIgnoreCase(tableName))
			{
				return i;
			}
		}
		return -1;
	}

	/** True for a table that has no metadata here (not in the data dictionary). */
	public boolean ignoreTable(String tableName)
	{
		return getSqlIdxForTableName(tableName) < 0;
	}

	/** The fetched table at the index, null for an index out of range; the second argument is not used. */
	public XvoDbTable getTableAtIdx(int idx, Object unused)
	{
		return (idx >= 0 && idx < m_Tables.size()) ? (XvoDbTable) m_Tables.get(idx) : null;
	}
}

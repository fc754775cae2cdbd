package com.dalvatec.igb.tools;

import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdRelation;
import com.dalvatec.cbo.DdTable;

import java.util.ArrayList;

/**
 * What the Xvo of a Clarify table needs to know about it beyond its fields:
 * its unique indexes and whether it is related to extern ids.
 */
public class XvoDbTable
{
	/** The relation, "<table>" + EXTERN_ID_REL, that relates a table to its extern ids. */
	static final String EXTERN_ID_REL = "2extern_id";

	private String m_Name;
	private ArrayList m_Indexes = new ArrayList();
	private boolean m_HasExternIdRel;

	/** Reads the table from the data dictionary: its key fields (objid left out) make its unique index. */
	XvoDbTable(DdTable table)
	{
		m_Name = table.getName();
		ArrayList keys = new ArrayList();
		for (int i = 0; i < table.getFieldCount(); i++)
		{
			DdField field = table.getFieldByIndex(i);
			if (field != null)
			{
				if (field.isKeyField() && !field.isObjidType())
				{
					keys.add(field.getName());
				}
				field.release();
			}
		}
		if (keys.size() > 0)
		{
			m_Indexes.add(new XvoDbIndex(m_Name, (String[]) keys.toArray(new String[keys.size()])));
		}
		DdRelation rel = table.getRelationByName(m_Name + EXTERN_ID_REL);
		m_HasExternIdRel = (rel != null);
		if (rel != null)
		{
			rel.release();
		}
	}

	public String getName()
	{
		return m_Name;
	}

	/** The unique indexes (XvoDbIndex). */
	public ArrayList getIndexes()
	{
		return m_Indexes;
	}

	public boolean getHasExternIdRel()
	{
		return m_HasExternIdRel;
	}
}

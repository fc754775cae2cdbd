package com.dalvatec.igb.tools;

/**
 * A unique index of a Clarify table as an Xvo sees it: the Xvo gets a
 * "LookupBy" + UFName field of the lookup class to find a row by the index.
 */
public class XvoDbIndex
{
	private String m_LookupClassName;
	private String m_UFName;

	/** An index over the fields of the table, named after them. */
	XvoDbIndex(String tableName, String[] fieldNames)
	{
		StringBuffer uf = new StringBuffer();
		for (int i = 0; i < fieldNames.length; i++)
		{
			uf.append(camelCase(fieldNames[i]));
		}
		m_UFName = uf.toString();
		m_LookupClassName = camelCase(tableName) + "By" + m_UFName;
	}

	/** "id_number" gives "IdNumber". */
	static String camelCase(String dbName)
	{
		StringBuffer buf = new StringBuffer();
		String[] parts = dbName.split("_");
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].length() > 0)
			{
				buf.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
			}
		}
		return buf.toString();
	}

	/** The class (in com.dalvatec.xvo) that holds the index values. */
	public String getLookupClassName()
	{
		return m_LookupClassName;
	}

	/** The name of the unique fields, in Xvo field name style. */
	public String getUFName()
	{
		return m_UFName;
	}
}

/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a field of the data
 * dictionary, read from H2's INFORMATION_SCHEMA.COLUMNS. The column comment carries the
 * Clarify extras: "gbst:<list>" / "hgbst:<list>" name the default application / user
 * choice list of a choice field, "key" marks a key field such as a case id_number. */
package com.dalvatec.cbo;

public class DdField
{
	private DdTable m_table;
	private String m_name;
	private int m_type;
	private int m_size;
	private String m_remarks;

	DdField(DdTable table, Object[] col)
	{
		m_table = table;
		m_name = col[0].toString().toLowerCase();
		String t = (String)col[1];
		int scale = col[3] == null ? 0 : ((Number)col[3]).intValue();
		m_type = t.equals("REAL") ? 3 : t.startsWith("DOUBLE") ? 4 : t.startsWith("TIMESTAMP") || t.equals("DATE") ? 6
			: t.equals("NUMERIC") || t.equals("DECIMAL") ? (scale == 2 ? 7 : 8) : t.endsWith("INT") || t.equals("INTEGER") ? 2 : 5;
		m_size = col[2] == null ? 0 : ((Number)col[2]).intValue();
		m_remarks = col[4] == null ? "" : (String)col[4];
	}

	public String getName()
	{
		return m_name;
	}

	public String getLogicalName()
	{
		return m_name;
	}

	public String getBaseLanguageName()
	{
		return m_name;
	}

	/** 2 integer, 3 float, 4 double, 5 string, 6 date, 7 currency (scale 2), 8 decimal */
	public int getCBOType()
	{
		return m_type;
	}

	public int getArraySize()
	{
		return m_size;
	}

	/** The value a new record gets for this field. */
	public String getDefaultValue()
	{
		return m_type == 5 || m_type == 6 || isObjidType() ? "" : "0";
	}

	/** Views carry no origin mapping here: a view field stands for itself. */
	public DdField getOriginField()
	{
		return this;
	}

	public DdTable getOriginTable()
	{
		return m_table;
	}

	public String getViewRelationPath()
	{
		return "";
	}

	/** Name of the default choice list of a choice field ("" for others). */
	String getListName()
	{
		int i = m_remarks.indexOf(':');
		return i < 0 ? "" : m_remarks.substring(i + 1);
	}

	boolean isUserChoice()
	{
		return m_remarks.startsWith("hgbst:");
	}

	public boolean isChoice()
	{
		return m_remarks.startsWith("gbst:");
	}

	public boolean isChoiceOrUserChoice()
	{
		return isChoice() || isUserChoice();
	}

	public boolean isForeignKey()
	{
		return m_table.getRelationByName(m_name) != null;
	}

	public boolean isKeyField()
	{
		return m_remarks.equals("key");
	}

	public boolean isObjidType()
	{
		return m_name.equals("objid") || isForeignKey();
	}

	/** Field values are held in one language only. */
	public boolean isMultilingual()
	{
		return false;
	}

	public boolean isTranslatable()
	{
		return false;
	}

	/** JDBC value as field value: objid as String, the rest by CBO type. */
	Object toJava(Object o)
	{
		if (m_name.equals("objid"))
		{
			return o == null ? null : o.toString();
		}
		return Db.toJava(o, m_type);
	}

	public void release()
	{
	}
}

/* Stand-in for the vendor platform's value-object metadata (mellano.core.vo.VoFieldDef): one field of
 * a value object, with where its data comes from when it is a database field. */
package mellano.core.vo;

public class VoFieldDef
{
	private final String m_name;
	private final String m_typeName;
	private final String m_label;
	private final Integer m_length;
	private final String m_defaultValue;
	private final boolean m_choice;
	private final String m_originTable;
	private final String m_originField;
	private final String m_relation;
	private boolean m_foreignKey;

	/**
	 * @param length the maximum length, null when it has none
	 * @param choice true for a field whose values come from a choice list
	 * @param originTable the table (with originField the field) a view field comes from
	 * @param relation the relation path of a view field
	 */
	public VoFieldDef(String name, String typeName, String label, Integer length, String defaultValue,
		boolean choice, String originTable, String originField, String relation)
	{
		m_name = name;
		m_typeName = typeName;
		m_label = label;
		m_length = length;
		m_defaultValue = defaultValue;
		m_choice = choice;
		m_originTable = originTable;
		m_originField = originField;
		m_relation = relation;
	}

	public void setForeignKey(boolean foreignKey)
	{
		m_foreignKey = foreignKey;
	}

	public String getName()
	{
		return m_name;
	}

	public String getTypeName()
	{
		return m_typeName;
	}
}

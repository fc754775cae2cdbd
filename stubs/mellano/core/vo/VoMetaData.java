/* Stand-in for the vendor platform's value-object metadata (mellano.core.vo.VoMetaData): what the UIF
 * server is told about a value object: its fields, keys and where its data lives. */
package mellano.core.vo;

public class VoMetaData
{
	private String m_name;
	private VoFieldDef[] m_fieldDefs;
	private String[] m_primaryKeys;
	private String m_dataSource;
	private int m_type;
	private String m_baseTable;
	private String m_backendId;
	private String m_charSet;
	private String m_voClassName;

	public VoMetaData()
	{
		this(null, new VoFieldDef[0], null, null, -1, null, null, null);
	}

	/**
	 * @param dataSource where the data lives, "$table:name" for a table
	 * @param type 0 for a table, 1 for a view, 2 for a Clarify value object, -1 for other data
	 * @param baseTable the base table of a view
	 */
	public VoMetaData(String name, VoFieldDef[] fieldDefs, String[] primaryKeys, String dataSource,
		int type, String baseTable, String backendId, String charSet)
	{
		m_name = name;
		m_fieldDefs = fieldDefs;
		m_primaryKeys = primaryKeys;
		m_dataSource = dataSource;
		m_type = type;
		m_baseTable = baseTable;
		m_backendId = backendId;
		m_charSet = charSet;
	}

	public void setPrimaryKeys(String[] primaryKeys)
	{
		m_primaryKeys = primaryKeys;
	}

	public void setVoClassName(String voClassName)
	{
		m_voClassName = voClassName;
	}

	public String getName()
	{
		return m_name;
	}

	public VoFieldDef[] getFieldDefs()
	{
		return m_fieldDefs;
	}
}

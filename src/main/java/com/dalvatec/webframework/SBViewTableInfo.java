package com.dalvatec.webframework;

import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 * SBViewTableInfo represents table fields needed for a subview.
 */
class SBViewTableInfo
{
	/**
	 * Starting capacity only. addField doubles the arrays when they fill, so more fields than this
	 * are accepted.
	 */
	static final int NUM_ARR_FIELD_NAME_SIZE = 20;	// increase any needed

	private String m_strTableName = null;
	private String[] m_strArrViewFieldName = null;
	private String[] m_strArrTableFieldName = null;
	private int m_numArrayFieldNameCount = 0;
	private String m_strObjidFieldName = null;
	private String m_strPath = null;
	private int m_numParentIndex = -2;	// not yet assigned
	private String m_strRelationName = null;
	private int m_numRelType = 0;

	protected TraceComponent m_TraceComp = Trace.register(this.getClass());

	public SBViewTableInfo(String strPath)
	{
		m_strPath = strPath;

		// Both arrays always have the same length, and entry i of one pairs with entry i of the
		// other.
		m_strArrViewFieldName = new String[NUM_ARR_FIELD_NAME_SIZE];
		m_strArrTableFieldName = new String[NUM_ARR_FIELD_NAME_SIZE];
	}

  /**
   * Sets the table name.
   * 
   * @param strTableName The name to be used by the database table.
   */
  public void setTableName(String strTableName)
	{
		m_strTableName = strTableName;
	}

  /**
   * Returns the table name.
   * 
   * @return value of table name.
   */
  public String getTableName()
	{
		return m_strTableName;
	}

  /**
   * Adds a field to the table.
   * 
   * @param strViewFieldName The view field name.
   * @param strTableFieldName The table field name.
   */
  public void addField(String strViewFieldName, String strTableFieldName)
	{
		// When full, both arrays grow together so the pairs stay aligned. For example, the 21st
		// field grows them from 20 to 40 slots. The count is never zero here because the arrays
		// start at 20.
		if (m_numArrayFieldNameCount == m_strArrViewFieldName.length)
		{
			String[] strArrViewFieldName = new String[m_numArrayFieldNameCount * 2];
			String[] strArrTableFieldName = new String[m_numArrayFieldNameCount * 2];
			System.arraycopy(m_strArrViewFieldName, 0, strArrViewFieldName, 0, m_numArrayFieldNameCount);
			System.arraycopy(m_strArrTableFieldName, 0, strArrTableFieldName, 0, m_numArrayFieldNameCount);
			m_strArrViewFieldName = strArrViewFieldName;
			m_strArrTableFieldName = strArrTableFieldName;
		}
		// Null names are stored as given. Adding the same pair twice stores it twice.
		m_strArrViewFieldName[m_numArrayFieldNameCount] = strViewFieldName;
		m_strArrTableFieldName[m_numArrayFieldNameCount] = strTableFieldName;
		m_numArrayFieldNameCount++;
	}

  /**
   * Gets the view field count.
   * 
   * @return value of m_numArrayFieldNameCount.
   */
  public int getFieldNameArrCount()
	{
		return m_numArrayFieldNameCount;
	}

  /**
   * Gets the view field value.
   * 
   * @return value of m_strArrViewFieldName data.
   */
  public String getViewFieldName(int numIndex)
	{
		// The index is not checked against the field count. Indexes from the count up to the
		// capacity return null, and larger ones throw ArrayIndexOutOfBoundsException.
		return m_strArrViewFieldName[numIndex];
	}

  /**
   * Gets the table field value.
   * 
   * @return value of m_strArrTableFieldName.
   */
  public String getTableFieldName(int numIndex)
	{
		// Same index rules as getViewFieldName.
		return m_strArrTableFieldName[numIndex];
	}

  /**
   * Sets the id field name.
   * 
   * @param strFieldName The name of the field.
   */
  public void setObjidFieldName(String strFieldName)
	{
		m_strObjidFieldName = strFieldName;
	}

  /**
   * Gets the object ID fields name.
   * 
   * @return value of m_strObjidFieldName.
   */
  public String getObjidFieldName()
	{
		return m_strObjidFieldName;
	}

  /**
   * Sets the path.
   * 
   * @param strPath The path name.
   */
  public void setPath(String strPath)
	{
		m_strPath = strPath;
	}

  /**
   * Gets the path.
   * 
   * @return value of m_strPath.
   */
  public String getPath()
	{
		return m_strPath;
	}

  /**
   * Sets the parent index.
   * 
   * @param numIndex The parent index number.
   */
  public void setParentIndex(int numIndex)
	{
		m_numParentIndex = numIndex;
	}

  /**
   * Gets the parent index.
   * 
   * @return value of m_numParentIndex.
   */
  public int getParentIndex()
	{
		return m_numParentIndex;
	}

  /**
   * Sets the relation field.
   * 
   * @param strRelationName The relational field name.
   */
  public void setRelationName(String strRelationName)
	{
		m_strRelationName = strRelationName;
	}

  /**
   * Gets the relation field.
   * 
   * @return value of m_strRelationName.
   */
  public String getRelationName()
	{
		return m_strRelationName;
	}

  /**
   * Sets the relation type.
   * 
   * @param numRelType The relation type to be associated with the current table.
   */
  public void setRelType(int numRelType)
	{
		m_numRelType = numRelType;
	}

  /**
   * Gets the relation type.
   * 
   * @return value of m_numRelType.
   */
  public int getRelType()
	{
		return m_numRelType;
	}
}

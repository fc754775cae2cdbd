package com.dalvatec.webframework;

import java.util.Vector;

/**
 * Cdo serializable basic interface
 */
public interface CdoBase extends CdoSerializable {

	// data types
	public static final String DATA_TYPE_STRING = "String";

	public static final String DATA_TYPE_INTEGER = "Integer";

	public static final String DATA_TYPE_FLOAT = "Float";

	public static final String DATA_TYPE_DOUBLE = "Double";

	public static final String DATA_TYPE_DATETIME = "Datetime";

	public static final String DATA_TYPE_DECIMAL = "Decimal";

	public static final String DATA_TYPE_CURRENCY = "Currency";

	public String getName();

	/**
	 * returns the child cdo with input name
	 * 
	 * @param name
	 *            - child cdo name
	 * @return the cdo for child name
	 */
	public CdoBase getChildCdoByName(String name);

	/**
	 * returns the child cdo collection with input name
	 * 
	 * @param name
	 *            - child cdo collection name
	 * @return the cdo collection for child name
	 */
	public CdoColBase getChildCdoColByName(String name);

	/**
	 * returns child cdo list
	 * 
	 * @return
	 */
	public Vector getChildCdoList();

	/**
	 * returns child cdo collection list
	 * 
	 * @return
	 */
	public Vector getChildCdoColList();

	/**
	 * creates and returns child cdo
	 * 
	 * @param name
	 *            - cdo name
	 * @return cdo
	 */
	public CdoBase createChildCdo(String name);

	/**
	 * creates cdo collection and returns the collection
	 * 
	 * @param name
	 *            - collection name
	 * @return
	 */
	public CdoColBase createChildCdoCol(String name);

	/**
	 * return db object name
	 * 
	 * @return - db object name
	 */
	public String getDbObjectName();

	/**
	 * sets db object name
	 * 
	 * @param dbObjectName
	 */
	public void setDbObjectName(String dbObjectName);

	/**
	 * sets the field's value
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void setFieldValue(String fieldName, String value);

	/**
	 * adds the field to cdo
	 * 
	 * @param fieldName
	 * @param value
	 */
	public void addField(String fieldName, String value);

	/**
	 * returns true if cdo has input field
	 * 
	 * @param fieldName
	 * @return
	 */
	public boolean containsField(String fieldName);

	/**
	 * returns true if the field's value is dirty
	 * 
	 * @param fieldName
	 * @return
	 */
	public boolean isFieldDirty(String fieldName);

	/**
	 * set's the field dirty mode
	 * 
	 * @param fieldName
	 * @param dirty
	 */
	public void setFieldDirty(String fieldName, boolean dirty);

	/**
	 * sets cdo custom attribute
	 * 
	 * @param attr
	 * @param value
	 */
	public void setCustomAttr(String attr, String value);

	/**
	 * returns cdo custom attribute
	 * 
	 * @param attr
	 * @return
	 */
	public String getCustomAttr(String attr);

	/**
	 * set's the field custom attribute
	 * 
	 * @param fieldName
	 * @param attr
	 * @param value
	 */
	public void setFieldCustomAttr(String fieldName, String attr, String value);

	/**
	 * returns the field's custom attribute value
	 * 
	 * @param fieldName
	 * @param attr
	 * @return
	 */
	public String getFieldCustomAttr(String fieldName, String attr);

	public void setDataType(String fieldName, String dataType);

	/**
	 * sets the maximum length of input field
	 * 
	 * @param fieldName
	 * @param maxLength
	 */
	public void setMaxLength(String fieldName, int maxLength);

}

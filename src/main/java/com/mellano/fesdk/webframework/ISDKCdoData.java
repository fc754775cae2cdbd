package com.mellano.fesdk.webframework;

import java.util.HashMap;

/**
 * The data of a CDO: its attributes and named fields with value, data type, max length,
 * dirty flag and further attributes. Accessing a field that does not exist raises CdoError 9110.
 */
public interface ISDKCdoData
{
	HashMap getAttributes();

	/** @return the fields by name (CdoField values) */
	HashMap getFields();

	String[] getFieldNameArray();

	void addFieldStringValue(String name,String value);

	String getFieldStringValue(String name);

	void setFieldStringValue(String name,String value);

	Object getFieldBinaryValue(String name);

	void setFieldBinaryValue(String name,Object value);

	String[] getFieldAttributeNames(String name);

	Object getFieldAttribute(String name,String attName);

	void setFieldAttribute(String name,String attName,Object value);

	boolean isFieldDirty(String name);

	void setFieldDirty(String name,boolean dirty);

	String getDataType(String name);

	int getMaxLength(String name);

	void setLocaleManager(LocaleManagerBase localeMgr);
}

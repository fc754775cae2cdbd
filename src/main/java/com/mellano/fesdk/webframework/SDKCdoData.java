package com.mellano.fesdk.webframework;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * CDO data held in memory: the CDO attributes and the fields (CdoField) in the order they
 * were added. A new field is not dirty; the dirty flag is the field's "D" attribute.
 */
public abstract class SDKCdoData implements ISDKCdoData
{
	private HashMap m_attributes=new LinkedHashMap();
	private HashMap m_fields=new LinkedHashMap();

	/** raises the CdoError of the given type; subclasses raise their own CdoError subclass */
	protected void throwError(String message,int type)
	{
		throw new CdoError(message,type);
	}

	private CdoField field(String name)
	{
		CdoField field=(CdoField)m_fields.get(name);
		if (field==null) {throwError("Field name "+name+" cannot be found",9110);}
		return field;
	}

	public HashMap getAttributes()
	{
		return m_attributes;
	}

	public HashMap getFields()
	{
		return m_fields;
	}

	public String[] getFieldNameArray()
	{
		return (String[])m_fields.keySet().toArray(new String[0]);
	}

	public void addFieldStringValue(String name,String value)
	{
		CdoField field=new CdoField(name);
		field.setValue(value);
		field.getAttributes().put(CdoConstants.DIRTY,"false");
		m_fields.put(name,field);
	}

	public String getFieldStringValue(String name)
	{
		String value=field(name).getValue();
		return (value==null) ? "" : value;
	}

	public void setFieldStringValue(String name,String value)
	{
		field(name).setValue(value);
	}

	public Object getFieldBinaryValue(String name)
	{
		return getFieldStringValue(name);
	}

	/** keeps the value as its string */
	public void setFieldBinaryValue(String name,Object value)
	{
		setFieldStringValue(name,(value==null) ? null : value.toString());
	}

	public String[] getFieldAttributeNames(String name)
	{
		String[] names=(String[])field(name).getAttributes().keySet().toArray(new String[0]);
		Arrays.sort(names);
		return names;
	}

	public Object getFieldAttribute(String name,String attName)
	{
		return field(name).getAttributes().get(attName);
	}

	/** sets the attribute, or removes it for a null value */
	public void setFieldAttribute(String name,String attName,Object value)
	{
		Hashtable atts=field(name).getAttributes();
		if (value==null) {atts.remove(attName);}
		else {atts.put(attName,value);}
	}

	public boolean isFieldDirty(String name)
	{
		return "true".equals(getFieldAttribute(name,CdoConstants.DIRTY));
	}

	public void setFieldDirty(String name,boolean dirty)
	{
		setFieldAttribute(name,CdoConstants.DIRTY,String.valueOf(dirty));
	}

	/** @return the "T" attribute, "" if it is not set */
	public String getDataType(String name)
	{
		Object type=getFieldAttribute(name,CdoConstants.DATA_TYPE);
		return (type==null) ? "" : type.toString();
	}

	/** @return the "M" attribute, -1 if it is not set */
	public int getMaxLength(String name)
	{
		Object len=getFieldAttribute(name,CdoConstants.MAX_LENGTH);
		return (len==null) ? -1 : Integer.parseInt(len.toString().trim());
	}

	/** the values are kept as the strings they were set with: nothing to localize */
	public void setLocaleManager(LocaleManagerBase localeMgr)
	{
	}
}

package com.mellano.fesdk.webframework;

import com.dalvatec.webframework.xmlNodeProcessor;
import com.mellano.fesdk.webframework.util.PropertyObjectSetter;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * CDO data over a value object: the fields are the object's readable bean properties, read
 * and written through its getters and setters. With name conversion the fields are named the
 * database way (first_name for the property firstName). The max length of such a field is
 * not known (-1); its data type follows the property's class.
 */
public class SDKCdoDataForObj implements ISDKCdoData
{
	private Object m_obj=null;
	private boolean m_nameConvert=false;
	private HashMap m_props=null;
	private HashMap m_attributes=new HashMap();
	private HashMap m_dirty=new HashMap();

	public SDKCdoDataForObj()
	{
		m_attributes.put(CdoConstants.TYPE,"A");
	}

	public void setObject(Object obj)
	{
		m_obj=obj;
		m_props=null;
	}

	public Object getObject()
	{
		return m_obj;
	}

	public void setDbObject(String name)
	{
		m_attributes.put(CdoConstants.DB_OBJECT,name);
	}

	public String getDbObject()
	{
		return (String)m_attributes.get(CdoConstants.DB_OBJECT);
	}

	public void enableNameConvert()
	{
		m_nameConvert=true;
		m_props=null;
	}

	/** @return the property descriptors by field name */
	private HashMap props()
	{
		if (m_props!=null) {return m_props;}
		m_props=new LinkedHashMap();
		if (m_obj==null) {return m_props;}
		PropertyDescriptor[] pds;
		try
		{
			pds=Introspector.getBeanInfo(m_obj.getClass(),Object.class).getPropertyDescriptors();
		}
		catch (IntrospectionException e)
		{
			throw new CdoError(e.getMessage());
		}
		for (int i=0;i<pds.length;i++)
		{
			if (pds[i].getReadMethod()==null) {continue;}
			String name=pds[i].getName();
			if (m_nameConvert)
			{
				StringBuffer sb=new StringBuffer();
				for (int j=0;j<name.length();j++)
				{
					char c=name.charAt(j);
					if (Character.isUpperCase(c)) {sb.append('_').append(Character.toLowerCase(c));}
					else {sb.append(c);}
				}
				name=sb.toString();
			}
			m_props.put(name,pds[i]);
		}
		return m_props;
	}

	private PropertyDescriptor prop(String name)
	{
		PropertyDescriptor pd=(PropertyDescriptor)props().get(name);
		if (pd==null) {throw new CdoError("Field name "+name+" cannot be found",9110);}
		return pd;
	}

	private Object invoke(Method m,Object[] args)
	{
		try
		{
			return m.invoke(m_obj,args);
		}
		catch (Exception e)
		{
			throw new CdoError("Cannot call "+m.getName()+": "+e);
		}
	}

	public HashMap getAttributes()
	{
		return m_attributes;
	}

	/** @return the fields with their current values */
	public HashMap getFields()
	{
		HashMap fields=new LinkedHashMap();
		Iterator it=props().keySet().iterator();
		while (it.hasNext())
		{
			String name=(String)it.next();
			CdoField field=new CdoField(name);
			field.setValue(getFieldStringValue(name));
			fields.put(name,field);
		}
		return fields;
	}

	public String[] getFieldNameArray()
	{
		return (String[])props().keySet().toArray(new String[0]);
	}

	public Object getFieldBinaryValue(String name)
	{
		return invoke(prop(name).getReadMethod(),new Object[0]);
	}

	public void setFieldBinaryValue(String name,Object value)
	{
		Method m=prop(name).getWriteMethod();
		if (m==null) {throw new CdoError("Field "+name+" is read-only",9110);}
		invoke(m,new Object[] {value});
		m_dirty.put(name,"true");
	}

	public String getFieldStringValue(String name)
	{
		Object value=getFieldBinaryValue(name);
		return (value==null) ? "" : value.toString();
	}

	/** converts the string to the property's class through its String constructor */
	public void setFieldStringValue(String name,String value)
	{
		Class type=prop(name).getPropertyType();
		Object v=value;
		if ((value!=null) && (type!=String.class))
		{
			try
			{
				v=PropertyObjectSetter.toType(value,type);
			}
			catch (Exception e)
			{
				throw new CdoError("Cannot set field "+name+" to "+value+": "+e);
			}
		}
		setFieldBinaryValue(name,v);
	}

	/** an object has a fixed set of fields: adding one sets the property */
	public void addFieldStringValue(String name,String value)
	{
		setFieldStringValue(name,value);
	}

	public String[] getFieldAttributeNames(String name)
	{
		prop(name);
		return new String[] {CdoConstants.DIRTY,CdoConstants.MAX_LENGTH,CdoConstants.DATA_TYPE};
	}

	public Object getFieldAttribute(String name,String attName)
	{
		if (attName.equals(CdoConstants.DATA_TYPE)) {return getDataType(name);}
		if (attName.equals(CdoConstants.MAX_LENGTH)) {return String.valueOf(getMaxLength(name));}
		if (attName.equals(CdoConstants.DIRTY)) {return String.valueOf(isFieldDirty(name));}
		return null;
	}

	/** only the dirty flag can be set; type and length follow the property */
	public void setFieldAttribute(String name,String attName,Object value)
	{
		if (attName.equals(CdoConstants.DIRTY)) {m_dirty.put(name,String.valueOf(value));}
	}

	public boolean isFieldDirty(String name)
	{
		return "true".equals(m_dirty.get(name));
	}

	public void setFieldDirty(String name,boolean dirty)
	{
		m_dirty.put(name,String.valueOf(dirty));
	}

	public String getDataType(String name)
	{
		return xmlNodeProcessor.getDataTypeByClassName(prop(name).getPropertyType().getName());
	}

	public int getMaxLength(String name)
	{
		prop(name);
		return -1;
	}

	/** the values are written with their own toString */
	public void setLocaleManager(LocaleManagerBase localeMgr)
	{
	}
}

/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): the UIF data object, a set of
   named, typed values (nested Xdos and Xdo arrays among them) under a metadata name, with a dirty
   flag per field. Values set by setValue are dirty until marked clean. */
package com.mellano.uif.common.datatype;

import com.mellano.uif.common.Util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import mellano.core.CoreRuntimeException;

public class Xdo
{
	private String m_MetaDataName;
	private LinkedHashMap m_Values = new LinkedHashMap();
	private HashSet m_Dirty = new HashSet();

	public Xdo(String metaDataName)
	{
		m_MetaDataName = (metaDataName == null) ? "" : metaDataName;
	}

	/** The metadata id: "$table:name", a value object class name or "". */
	public String getMetaDataName()
	{
		return m_MetaDataName;
	}

	public String[] getFieldNames()
	{
		return (String[]) m_Values.keySet().toArray(new String[m_Values.size()]);
	}

	/** Value of a field, or of a path of fields through nested Xdos ("a:b:c", a trailing ':' allowed). */
	public Object getValue(String path)
	{
		Object val = this;
		StringTokenizer st = new StringTokenizer(path, ":");
		while (st.hasMoreTokens())
		{
			if (!(val instanceof Xdo))
			{
				return null;
			}
			val = ((Xdo) val).m_Values.get(st.nextToken());
		}
		return val;
	}

	/** Value of the field with exactly this name (no path). */
	public Object getValue_(String name)
	{
		return m_Values.get(name);
	}

	public boolean isEmpty(String name)
	{
		return m_Values.get(name) == null;
	}

	public void setValue(String name, Object value)
	{
		m_Values.put(name, value);
		m_Dirty.add(name);
	}

	public void setValue(String name, boolean value)
	{
		setValue(name, Boolean.valueOf(value));
	}

	public boolean checkFieldDirty(String name)
	{
		return m_Dirty.contains(name);
	}

	public void markFieldClean(String name)
	{
		m_Dirty.remove(name);
	}

	public void markAllFieldsClean()
	{
		m_Dirty.clear();
	}

	/** The field values by name (the Xdo's own map). */
	public HashMap valueMap_()
	{
		return m_Values;
	}

	/**
	 * Converts to an object of the class (of the metadata class when null): a Map class gives a
	 * copy of the values, a bean class gets each field through its setter, nested Xdos converted
	 * to the setter's type. Throws CoreRuntimeException when that fails.
	 */
	public Object toObject(Class cls)
	{
		try
		{
			if (cls == null)
			{
				cls = Class.forName(m_MetaDataName);
			}
			if (Map.class.isAssignableFrom(cls))
			{
				return new HashMap(m_Values);
			}
			Object obj = cls.newInstance();
			PropertyDescriptor[] props = Util.properties(cls);
			for (int i = 0; i < props.length; i++)
			{
				Method setter = props[i].getWriteMethod();
				Object val = m_Values.get(props[i].getName());
				if (setter != null && val != null)
				{
					setter.invoke(obj, new Object[] {convert(val, props[i].getPropertyType())});
				}
			}
			return obj;
		}
		catch (CoreRuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CoreRuntimeException(e);
		}
	}

	private static Object convert(Object val, Class type)
	{
		if (type.isInstance(val))
		{
			return val;
		}
		if (val instanceof Xdo)
		{
			return ((Xdo) val).toObject(type);
		}
		if (val instanceof Xdo[] && type.isArray())
		{
			Xdo[] xdos = (Xdo[]) val;
			Object arr = Array.newInstance(type.getComponentType(), xdos.length);
			for (int i = 0; i < xdos.length; i++)
			{
				Array.set(arr, i, xdos[i].toObject(type.getComponentType()));
			}
			return arr;
		}
		return val;
	}

	/** An Xdo named after the object's class holding its bean properties (clean); an Xdo is returned as is. */
	public static Xdo fromObject(Object obj, XdoFactory factory)
	{
		if (obj == null || obj instanceof Xdo)
		{
			return (Xdo) obj;
		}
		Xdo xdo = factory.createXdo(obj.getClass().getName());
		PropertyDescriptor[] props = Util.properties(obj.getClass());
		try
		{
			for (int i = 0; i < props.length; i++)
			{
				Method getter = props[i].getReadMethod();
				if (getter != null)
				{
					xdo.setValue(props[i].getName(), getter.invoke(obj, new Object[0]));
				}
			}
		}
		catch (Exception e)
		{
			throw new CoreRuntimeException(e);
		}
		xdo.markAllFieldsClean();
		return xdo;
	}
}

/* Stand-in for the Clarify business-object layer (com.dalvatec.xvobase): works on value objects
 * by reflection. Their fields are the m_ fields of the class, named by the database field
 * (m_loginName is login_name) and read and written through getLoginName/setLoginName. */
package com.dalvatec.xvobase;

import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Field;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class XvoHelper
{
	/** The value object's m_ fields. */
	private static java.lang.reflect.Field[] fields(Xvo xvo)
	{
		java.lang.reflect.Field[] all = xvo.getClass().getDeclaredFields();
		Vector v = new Vector();
		for (int i = 0; i < all.length; i++)
		{
			if (!Modifier.isStatic(all[i].getModifiers()) && all[i].getName().startsWith("m_"))
			{
				v.addElement(all[i]);
			}
		}
		return (java.lang.reflect.Field[])v.toArray(new java.lang.reflect.Field[v.size()]);
	}

	public static String[] getXvoDbFields_(Xvo xvo)
	{
		java.lang.reflect.Field[] f = fields(xvo);
		String[] names = new String[f.length];
		for (int i = 0; i < f.length; i++)
		{
			names[i] = XvoUtil.toDbName(f[i].getName().substring(2));
		}
		return names;
	}

	/**
	 * Per field: database type in bits 0-7 (2 varchar, 5 integer, 7 relation, 8 objid, 9 date,
	 * 11 decimal), flags in bits 8-15 (1 key field, 2 choice title), maximum length above.
	 */
	public static int[] getXvoDbFieldTypes_(Xvo xvo)
	{
		java.lang.reflect.Field[] f = fields(xvo);
		DdTable table = new DdDataDict().getTableByName(getXvoDBName(xvo));
		int[] types = new int[f.length];
		for (int i = 0; i < f.length; i++)
		{
			String name = XvoUtil.toDbName(f[i].getName().substring(2));
			DdField dd = table.getFieldByName(name);
			Class t = f[i].getType();
			int type = name.equals("objid") ? 8 : dd != null && dd.isForeignKey() ? 7 : t == String.class ? 2
				: t == Date.class ? 9 : t == BigDecimal.class ? 11 : 5;
			int flags = (name.equals("objid") || dd != null && dd.isKeyField() ? 1 : 0) | (dd != null && dd.isChoiceOrUserChoice() ? 2 : 0);
			types[i] = type | flags << 8 | (dd == null ? 0 : dd.getArraySize()) << 16;
		}
		return types;
	}

	public static String getXvoKeyFieldName_(Xvo xvo)
	{
		return "objid";
	}

	public static String getXvoDBName(Xvo xvo)
	{
		return XvoUtil.transformXvoNameToDbName(xvo.getClass().getName());
	}

	public static String internalGetDBObjectName(Xvo xvo)
	{
		return getXvoDBName(xvo);
	}

	public static int internalGetDBObjectTypeId(Xvo xvo)
	{
		return new DdDataDict().getTableByName(getXvoDBName(xvo)).getTypeId();
	}

	public static boolean isViewXvo_(Xvo xvo)
	{
		return new DdDataDict().getTableByName(getXvoDBName(xvo)).isView();
	}

	public static String getObjidValue_(Xvo xvo)
	{
		return (String)internalGetFieldObject(xvo, "objid");
	}

	/** Table and objid of a stored value object, null for a new one. */
	public static ClfyObjid internalGetClfyObjid(Xvo xvo)
	{
		String objid = getObjidValue_(xvo);
		return objid == null || objid.length() == 0 || xvo.m_newRow ? null : new ClfyObjid(getXvoDBName(xvo), objid);
	}

	public static boolean checkFieldDirty_(Xvo xvo, String dbField)
	{
		return xvo.m_dirty.contains(dbField);
	}

	public static boolean isNewRow_(Xvo xvo)
	{
		return xvo.m_newRow;
	}

	public static void internalSetNewRow(Xvo xvo, boolean newRow)
	{
		xvo.setNewRow(newRow);
	}

	private static Method accessor(Xvo xvo, String prefix, String dbField)
	{
		Method[] m = xvo.getClass().getMethods();
		String name = prefix + XvoUtil.transformName(dbField);
		for (int i = 0; i < m.length; i++)
		{
			if (m[i].getName().equals(name) && m[i].getParameterTypes().length == (prefix.equals("set") ? 1 : 0))
			{
				return m[i];
			}
		}
		throw new CboError("XvoHelper", Base.ERR_NO_FIELD, "No field " + dbField + " in " + xvo.getClass().getName());
	}

	public static Object internalGetFieldObject(Xvo xvo, String dbField)
	{
		Method get = accessor(xvo, "get", dbField);
		try
		{
			return get.invoke(xvo, (Object[])null);
		}
		catch (Exception e)
		{
			throw new CboError("XvoHelper.internalGetFieldObject", e);
		}
	}

	/** Sets a field (marked as set), converting the value to the field's type. */
	public static void internalSetFieldObject(Xvo xvo, String dbField, Object value)
	{
		internalSetFieldObject(xvo, dbField, value, true);
	}

	public static void internalSetFieldObject(Xvo xvo, String dbField, Object value, boolean dirty)
	{
		Method set = accessor(xvo, "set", dbField);
		try
		{
			set.invoke(xvo, new Object[] {coerce(value, set.getParameterTypes()[0])});
		}
		catch (Exception e)
		{
			throw new CboError("XvoHelper.internalSetFieldObject " + dbField, e);
		}
		if (dirty)
		{
			xvo.m_dirty.add(dbField);
		}
		else
		{
			xvo.m_dirty.remove(dbField);
		}
	}

	private static Object coerce(Object v, Class t)
	{
		if (v instanceof ClfyChoiceData)
		{
			v = t == String.class ? ((ClfyChoiceData)v).getTitle() : ((ClfyChoiceData)v).getId();
		}
		else if (v instanceof ClfyCurrency)
		{
			v = ((ClfyCurrency)v).getDecValue();
		}
		else if (v instanceof ClfyObjid)
		{
			v = ((ClfyObjid)v).getObjid();
		}
		else if (v instanceof Calendar)
		{
			v = ((Calendar)v).getTime();
		}
		if (v == null || v.toString().length() == 0 && t != String.class)
		{
			return t == int.class ? new Integer(0) : null;
		}
		if (t == int.class || t == Integer.class)
		{
			return v instanceof Number ? new Integer(((Number)v).intValue()) : Integer.valueOf(v.toString().trim());
		}
		if (t == BigDecimal.class)
		{
			return new BigDecimal(v.toString().trim());
		}
		return t == String.class ? v.toString() : v;
	}

	/**
	 * A value object of the object's table with the values of its current record.
	 * @param markSet mark the fields as set in the value object
	 */
	public static Xvo bo2xvo(Base bo, boolean markSet)
	{
		Xvo xvo;
		try
		{
			xvo = (Xvo)Class.forName(XvoUtil.transformDbNameToXvoName(bo.getDdTable().getName())).newInstance();
		}
		catch (Exception e)
		{
			throw new CboError("XvoHelper.bo2xvo", e);
		}
		String[] names = getXvoDbFields_(xvo);
		for (int i = 0; i < names.length; i++)
		{
			Field f = bo.getFields().findField(names[i]);
			if (f != null)
			{
				internalSetFieldObject(xvo, names[i], f.getValueForXvo_(), markSet);
			}
		}
		xvo.m_newRow = bo.isEdited(1);
		return xvo;
	}

	/** Adds the value object's record to the business object. */
	public static void copyXvo2bo(Xvo xvo, Base bo)
	{
		bo.addVo(xvo);
	}
}

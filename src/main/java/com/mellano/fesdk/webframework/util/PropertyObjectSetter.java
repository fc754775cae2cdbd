package com.mellano.fesdk.webframework.util;

import java.lang.reflect.Method;

/**
 * Sets the properties of a bean by name through their setters, converting a
 * String to the setter's primitive or wrapper type.
 */
public class PropertyObjectSetter
{
	private static final Class[] PRIMITIVES = { Integer.TYPE, Long.TYPE, Short.TYPE, Byte.TYPE, Double.TYPE,
			Float.TYPE, Boolean.TYPE };
	private static final Class[] WRAPPERS = { Integer.class, Long.class, Short.class, Byte.class, Double.class,
			Float.class, Boolean.class };

	private final Object m_bean;

	public PropertyObjectSetter(Object bean)
	{
		m_bean = bean;
	}

	/**
	 * Calls the bean's setter of the property (its name matched ignoring case).
	 *
	 * @throws NoSuchMethodException if the bean has no such setter
	 */
	public void setProperty(String name, Object value) throws Exception
	{
		Method[] methods = m_bean.getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Class[] params = methods[i].getParameterTypes();
			if (params.length == 1 && methods[i].getName().equalsIgnoreCase("set" + name))
			{
				if (value instanceof String && !params[0].isInstance(value))
				{
					value = toType((String) value, params[0]);
				}
				methods[i].invoke(m_bean, new Object[] { value });
				return;
			}
		}
		throw new NoSuchMethodException(m_bean.getClass().getName() + ".set" + name);
	}

	/** Converts the string through the String constructor of the type, of its wrapper for a primitive type. */
	public static Object toType(String value, Class type) throws Exception
	{
		for (int j = 0; j < PRIMITIVES.length; j++)
		{
			type = type == PRIMITIVES[j] ? WRAPPERS[j] : type;
		}
		return type.getConstructor(new Class[] { String.class }).newInstance(new Object[] { value });
	}
}

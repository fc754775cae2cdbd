/* Stand-in for the vendor platform's value-object reflection (mellano.core.util.VoClass): the fields
 * of a value-object class are named by its public getX() and setX(value) methods. */
package mellano.core.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;

public class VoClass
{
	private static final Hashtable s_voClasses = new Hashtable();

	private final Hashtable m_getters = new Hashtable();
	private final Hashtable m_setters = new Hashtable();
	private final Object[] m_getterInfo;
	private final Object[] m_setterInfo;

	private VoClass(Class cls)
	{
		Vector getterInfo = new Vector();
		Vector setterInfo = new Vector();
		Method[] methods = cls.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method method = methods[i];
			String name = method.getName();
			Class[] params = method.getParameterTypes();
			if (name.length() < 4 || Modifier.isStatic(method.getModifiers()))
			{
				continue;
			}
			if (name.startsWith("get") && params.length == 0 && !name.equals("getClass"))
			{
				addField(m_getters, getterInfo, name.substring(3), method, method.getReturnType());
			}
			else if (name.startsWith("set") && params.length == 1)
			{
				addField(m_setters, setterInfo, name.substring(3), method, params[0]);
			}
		}
		m_getterInfo = getterInfo.toArray();
		m_setterInfo = setterInfo.toArray();
	}

	/** Keeps the first accessor of a field and adds its name/type pair to the field info. */
	private static void addField(Hashtable methods, Vector info, String field, Method method, Class type)
	{
		if (!methods.containsKey(field))
		{
			methods.put(field, method);
			info.add(field);
			info.add(type);
		}
	}

	public static synchronized VoClass findVoClass(Class cls)
	{
		VoClass voClass = (VoClass) s_voClasses.get(cls);
		if (voClass == null)
		{
			voClass = new VoClass(cls);
			s_voClasses.put(cls, voClass);
		}
		return voClass;
	}

	public static VoClass findVoClass(String className)
	{
		return findVoClass(loadClass(className));
	}

	/** The fields as name/type pairs: of the setters when setters is true, else of the getters. */
	public Object[] getFieldInfo(boolean setters)
	{
		return setters ? m_setterInfo : m_getterInfo;
	}

	public boolean findGetter(String field)
	{
		return m_getters.containsKey(field);
	}

	public boolean findSetter(String field)
	{
		return m_setters.containsKey(field);
	}

	/** The type the setter takes (setter true) or the getter returns; null for an unknown field. */
	public Class getParamType(String field, boolean setter)
	{
		Method method = (Method) (setter ? m_setters : m_getters).get(field);
		if (method == null)
		{
			return null;
		}
		return setter ? method.getParameterTypes()[0] : method.getReturnType();
	}

	public Object invokeGetter(Object vo, String field)
	{
		return invoke((Method) m_getters.get(field), vo, new Object[0]);
	}

	/** Sets the field, converting the value to the setter's type by ConvertType. */
	public void invokeSetter(CoreSession session, Object vo, String field, Object value)
	{
		Method setter = (Method) m_setters.get(field);
		Object arg = ConvertType.convert(session, value, setter.getParameterTypes()[0]);
		invoke(setter, vo, new Object[] { arg });
	}

	public static Object newInstance(String className)
	{
		return newInstance(loadClass(className), new Object[0], new Class[0]);
	}

	public static Object newInstance(String className, Object[] args, Class[] argTypes)
	{
		return newInstance(loadClass(className), args, argTypes);
	}

	public static Object newInstance(Class cls, Object[] args, Class[] argTypes)
	{
		try
		{
			return cls.getConstructor(argTypes).newInstance(args);
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	private static Object invoke(Method method, Object target, Object[] args)
	{
		try
		{
			return method.invoke(target, args);
		}
		catch (Exception e)
		{
			throw failure(e);
		}
	}

	private static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new CoreRuntimeException(e);
		}
	}

	private static CoreRuntimeException failure(Exception e)
	{
		Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
		return cause instanceof CoreRuntimeException ? (CoreRuntimeException) cause : new CoreRuntimeException(cause);
	}
}

/* Stand-in for the vendor platform's value conversion (mellano.core.util.ConvertType): converts a
 * value to the type of a value-object field through the value's String form. */
package mellano.core.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;
import mellano.core.LStr;

public class ConvertType
{
	private static final Class[] PRIMITIVES = { Integer.TYPE, Long.TYPE, Short.TYPE, Byte.TYPE,
		Double.TYPE, Float.TYPE, Boolean.TYPE };
	private static final Class[] WRAPPERS = { Integer.class, Long.class, Short.class, Byte.class,
		Double.class, Float.class, Boolean.class };
	private static final Class[] STRING_ARG = { String.class };

	/** Returns 1 when values of class src can be converted to class target, else 0. */
	public static int canConvert(Class src, Class target)
	{
		boolean can = target.isAssignableFrom(src) || target == String.class
			|| src == String.class && parser(target) != null;
		return can ? 1 : 0;
	}

	/**
	 * Converts value to target: a value that fits is kept, String gets the value's String form,
	 * other types are read from it by their valueOf(String) or String constructor; an empty
	 * String gives null. The conversions do not depend on the session.
	 */
	public static Object convert(CoreSession session, Object value, Class target)
	{
		if (value == null || target.isInstance(value))
		{
			return value;
		}
		String text = value.toString();
		if (target == String.class || text.length() == 0)
		{
			return target == String.class ? text : null;
		}
		Member parser = parser(target);
		try
		{
			if (parser instanceof Method)
			{
				return ((Method) parser).invoke(null, new Object[] { text });
			}
			if (parser instanceof Constructor)
			{
				return ((Constructor) parser).newInstance(new Object[] { text });
			}
		}
		catch (Exception e)
		{
			// not a value of the target type: reported below
		}
		throw new CoreRuntimeException(LStr.make("CORE_VO_TYPE_CONVERTION_ERR",
			new Object[] { value.getClass().getName(), target.getName() }));
	}

	/** The static valueOf(String) or the String constructor of target (of its wrapper for a primitive). */
	private static Member parser(Class target)
	{
		for (int i = 0; i < PRIMITIVES.length; i++)
		{
			if (target == PRIMITIVES[i])
			{
				target = WRAPPERS[i];
			}
		}
		try
		{
			return target.getMethod("valueOf", STRING_ARG);
		}
		catch (NoSuchMethodException e)
		{
			try
			{
				return target.getConstructor(STRING_ARG);
			}
			catch (NoSuchMethodException e2)
			{
				return null;
			}
		}
	}
}

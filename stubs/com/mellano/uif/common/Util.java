/* Stand-in for the UIF server API (com.mellano.uif.common): stream and bean helpers. */
package com.mellano.uif.common;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mellano.core.CoreRuntimeException;

public class Util
{
	/** Copies the rest of the input stream to the output stream. */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
	}

	/** The bean properties of a class (those of Object left out). */
	public static PropertyDescriptor[] properties(Class cls)
	{
		try
		{
			return Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors();
		}
		catch (IntrospectionException e)
		{
			throw new CoreRuntimeException(e);
		}
	}
}

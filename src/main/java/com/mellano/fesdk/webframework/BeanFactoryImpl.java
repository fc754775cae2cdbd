package com.mellano.fesdk.webframework;

/**
 * The default factory of a class mapper: creates an instance of the named
 * class.
 */
public class BeanFactoryImpl implements InterfaceFactory
{
	public Object getObject(RequestDataContext reqDataCtx, String className)
	{
		return newInstance(className);
	}

	/** Creates an instance of the named class with its no-argument constructor. */
	static Object newInstance(String className)
	{
		try
		{
			return Class.forName(className).newInstance();
		}
		catch (Exception e)
		{
			throw new SDKException("Create object " + className, e);
		}
	}

	/** The factory of the named class: its static getInstance() if it has one, else a new instance. */
	static Object getFactory(String className)
	{
		try
		{
			return Class.forName(className).getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
		}
		catch (NoSuchMethodException e)
		{
			return newInstance(className);
		}
		catch (Exception e)
		{
			throw new SDKException("Create factory " + className, e);
		}
	}
}

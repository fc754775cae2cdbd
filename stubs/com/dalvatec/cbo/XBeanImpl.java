/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the base of XBeans, beans
 * run in a BoContext. execute() runs preExecute, executeImpl and postExecute. */
package com.dalvatec.cbo;

import java.util.Hashtable;
import java.util.logging.Logger;

public abstract class XBeanImpl
{
	private static boolean s_trace;
	private Hashtable m_attributes = new Hashtable();

	/** Logs each execution when on. */
	public static void initTraceOn(boolean on)
	{
		s_trace = on;
	}

	public void execute(BoContext context)
	{
		long start = System.currentTimeMillis();
		preExecute(context);
		executeImpl(context);
		postExecute(context);
		if (s_trace)
		{
			Logger.getLogger("com.dalvatec.cbo").info(getClass().getName() + " executed in " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	protected void preExecute(BoContext context)
	{
	}

	protected void executeImpl(BoContext context)
	{
	}

	protected void postExecute(BoContext context)
	{
	}

	/** Keeps a request attribute (e.g. a multipart field or file part) for the bean. */
	public void setXbeanAttribute(String name, Object value)
	{
		m_attributes.put(name, value);
	}
}

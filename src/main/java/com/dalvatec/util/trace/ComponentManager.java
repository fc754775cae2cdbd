package com.dalvatec.util.trace;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applies trace strings to the trace components. A trace string is a list of
 * clauses separated by ':', each "pattern=type=state" with more "type=state"
 * pairs after ';' or ','. The pattern is "*", "prefix.*" or a class name; the
 * type one of all, entryexit, debug, indata, info, warn, error; the state
 * enabled or disabled. Example: "*=info=enabled;warn=enabled;error=enabled".
 */
public class ComponentManager
{
	private static final String[] TYPE_NAMES = { "all", "entryexit", "debug", "indata", "info", "warn", "error" };
	private static final int[] TYPES = { Trace.ALL, Trace.ENTRY_EXIT, Trace.DEBUG, Trace.INDATA, Trace.INFO, Trace.WARN,
			Trace.ERROR };

	ComponentManager()
	{
	}

	/**
	 * Replaces the current trace settings by the given trace string.
	 *
	 * @throws IllegalArgumentException if the string is malformed (the settings are then left as they were)
	 */
	public void processTraceString(String traceString)
	{
		Vector switches = new Vector();
		StringTokenizer clauses = new StringTokenizer(traceString, ":");
		while (clauses.hasMoreTokens())
		{
			String clause = clauses.nextToken().trim();
			int eq = clause.indexOf('=');
			if (eq <= 0)
			{
				throw new IllegalArgumentException("bad trace clause " + clause);
			}
			StringTokenizer pairs = new StringTokenizer(clause.substring(eq + 1), ";,");
			while (pairs.hasMoreTokens())
			{
				String pair = pairs.nextToken().trim();
				int eq2 = pair.indexOf('=');
				String state = pair.substring(eq2 + 1).trim();
				if (eq2 <= 0 || !(state.equalsIgnoreCase("enabled") || state.equalsIgnoreCase("disabled")))
				{
					throw new IllegalArgumentException("bad trace setting " + pair);
				}
				switches.addElement(new Object[] { clause.substring(0, eq).trim(),
						new Integer(type(pair.substring(0, eq2).trim())), state });
			}
		}
		Trace.reset();
		for (int i = 0; i < switches.size(); i++)
		{
			Object[] sw = (Object[]) switches.elementAt(i);
			Trace.enable((String) sw[0], ((Integer) sw[1]).intValue(), ((String) sw[2]).equalsIgnoreCase("enabled"));
		}
	}

	private static int type(String name)
	{
		for (int i = 0; i < TYPE_NAMES.length; i++)
		{
			if (TYPE_NAMES[i].equalsIgnoreCase(name))
			{
				return TYPES[i];
			}
		}
		throw new IllegalArgumentException("unknown trace type " + name);
	}
}

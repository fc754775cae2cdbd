package com.mellano.fesdk.webframework;

import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Trace of the web framework. Components register by name; each event type
 * (entry/exit, debug, indata, info, warn, error) is switched on or off per
 * component, and the events that are on go as java.util.logging records to the
 * trace event writers (the handlers of EVENTS). The default writer hands them on
 * to the configured loggers (LOGGERS, a console at first).
 */
public class Trace
{
	public static final int ENTRY_EXIT = 1;
	public static final int DEBUG = 2;
	public static final int INDATA = 4;
	public static final int INFO = 8;
	public static final int WARN = 16;
	public static final int ERROR = 32;
	public static final int ALL = 63;

	/** Types that are on unless the settings say otherwise: debug, indata and entry/exit stay hidden. */
	public static final int DEFAULT_TYPES = INFO | WARN | ERROR;

	/** Receives every event that is on; its handlers are the trace event writers. */
	protected static final Logger EVENTS = Logger.getLogger("com.mellano.fesdk.trace");

	/** The loggers the default trace event writer writes to. */
	protected static final Logger LOGGERS = Logger.getLogger("com.mellano.fesdk.trace.loggers");

	/** The default trace event writer. */
	protected static final Handler DEFAULT_WRITER = new Handler()
	{
		public void publish(LogRecord record)
		{
			LOGGERS.log(record);
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};

	/** The switches in the order given: {pattern, Integer types, Boolean on}. */
	private static final Vector s_switches = new Vector();

	/** Bumped on every change of the switches so that components recompute their types. */
	static volatile int s_generation;

	static
	{
		EVENTS.setUseParentHandlers(false);
		EVENTS.setLevel(Level.ALL);
		EVENTS.addHandler(DEFAULT_WRITER);
		LOGGERS.setUseParentHandlers(false);
		LOGGERS.setLevel(Level.ALL);
		Handler console = new ConsoleHandler();
		console.setLevel(Level.ALL);
		LOGGERS.addHandler(console);
	}

	public static TraceComponent register(Class cls)
	{
		return register(cls.getName());
	}

	public static TraceComponent register(String name)
	{
		return new TraceComponent(name);
	}

	/**
	 * Switches the given event types on or off for the components whose name
	 * matches pattern ("*", "prefix.*" or a full name), the later switches
	 * winning over the earlier ones.
	 */
	public static void enable(String pattern, int types, boolean on)
	{
		s_switches.addElement(new Object[] { pattern, new Integer(types), Boolean.valueOf(on) });
		s_generation++;
	}

	/** Drops all switches: every component is back to DEFAULT_TYPES. */
	public static void reset()
	{
		s_switches.removeAllElements();
		s_generation++;
	}

	static int typesFor(String name)
	{
		int types = DEFAULT_TYPES;
		Object[] switches = s_switches.toArray();
		for (int i = 0; i < switches.length; i++)
		{
			Object[] sw = (Object[]) switches[i];
			String pattern = (String) sw[0];
			boolean match = pattern.endsWith("*") ? name.startsWith(pattern.substring(0, pattern.length() - 1))
					: name.equals(pattern);
			if (match)
			{
				int t = ((Integer) sw[1]).intValue();
				types = ((Boolean) sw[2]).booleanValue() ? types | t : types & ~t;
			}
		}
		return types;
	}

	protected static boolean isOn(TraceComponent tc, int type)
	{
		return ((tc == null ? DEFAULT_TYPES : tc.getTypes()) & type) != 0;
	}

	/** Writes one event if its type is on for the component. */
	protected static void write(TraceComponent tc, int type, Level level, String msg, Throwable thrown)
	{
		if (!isOn(tc, type))
		{
			return;
		}
		LogRecord record = new LogRecord(level, msg);
		String name = tc == null ? "" : tc.getName();
		record.setLoggerName(name);
		record.setSourceClassName(name);
		record.setSourceMethodName(null);
		record.setThrown(thrown);
		EVENTS.log(record);
	}

	public static void entry(TraceComponent tc, String method)
	{
		write(tc, ENTRY_EXIT, Level.FINER, "ENTRY " + method, null);
	}

	public static void exit(TraceComponent tc, String method)
	{
		write(tc, ENTRY_EXIT, Level.FINER, "EXIT " + method, null);
	}

	public static void debug(TraceComponent tc, String msg)
	{
		write(tc, DEBUG, Level.FINE, msg, null);
	}

	public static void info(TraceComponent tc, String msg)
	{
		write(tc, INFO, Level.INFO, msg, null);
	}

	public static void error(TraceComponent tc, String msg)
	{
		write(tc, ERROR, Level.SEVERE, msg, null);
	}

	public static void error(TraceComponent tc, String msg, Exception e)
	{
		write(tc, ERROR, Level.SEVERE, msg, e);
	}
}

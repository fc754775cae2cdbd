package com.dalvatec.util.trace;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * Trace of the Clarify layer: the SDK trace plus the trace string, the loggers
 * and the trace event listeners that the layer configures.
 */
public class Trace extends com.mellano.fesdk.webframework.Trace
{
	public static final String CONSOLE_LOGGER = "com.dalvatec.util.trace.ConsoleLogger";
	public static final String FILE_LOGGER = "com.dalvatec.util.trace.FileLogger";

	private static final ComponentManager s_manager = new ComponentManager();

	public static TraceComponent register(Class cls)
	{
		return new TraceComponent(cls.getName());
	}

	public static void warn(com.mellano.fesdk.webframework.TraceComponent tc, String msg)
	{
		write(tc, WARN, Level.WARNING, msg, null);
	}

	public static void error(com.mellano.fesdk.webframework.TraceComponent tc, String where, String msg)
	{
		write(tc, ERROR, Level.SEVERE, where + ": " + msg, null);
	}

	/** Traces input data (request parameters, CDOs...). */
	public static void indata(com.mellano.fesdk.webframework.TraceComponent tc, String msg)
	{
		write(tc, INDATA, Level.FINEST, msg, null);
	}

	/** @return whether input data tracing is on, so that callers build it only then */
	public static boolean getFlag(com.mellano.fesdk.webframework.TraceComponent tc)
	{
		return isOn(tc, INDATA);
	}

	public static ComponentManager getComponentManager()
	{
		return s_manager;
	}

	/**
	 * Installs a logger for the default trace event writer, replacing one of the
	 * same kind: CONSOLE_LOGGER or FILE_LOGGER with the options "fileName=...".
	 *
	 * @throws IllegalArgumentException for an unknown logger or a file that cannot be opened
	 */
	public static void processLogger(String logger, String options)
	{
		Handler handler;
		if (CONSOLE_LOGGER.equals(logger))
		{
			handler = new ConsoleHandler();
		}
		else if (FILE_LOGGER.equals(logger))
		{
			String file = null;
			StringTokenizer st = new StringTokenizer(options == null ? "" : options, ",;");
			while (st.hasMoreTokens())
			{
				String opt = st.nextToken().trim();
				if (opt.startsWith("fileName="))
				{
					file = opt.substring(9).trim();
				}
			}
			if (file == null || file.length() == 0)
			{
				throw new IllegalArgumentException("FileLogger needs the option fileName=...");
			}
			try
			{
				handler = new FileHandler(file, true);
			}
			catch (IOException e)
			{
				throw new IllegalArgumentException("cannot open trace file " + file + ": " + e.getMessage());
			}
			handler.setFormatter(new SimpleFormatter());
		}
		else
		{
			throw new IllegalArgumentException("unknown trace logger " + logger);
		}
		handler.setLevel(Level.ALL);
		Handler[] old = LOGGERS.getHandlers();
		for (int i = 0; i < old.length; i++)
		{
			if (old[i].getClass() == handler.getClass())
			{
				LOGGERS.removeHandler(old[i]);
				old[i].close();
			}
		}
		LOGGERS.addHandler(handler);
	}

	public static Handler getDefaultTraceEventWriter()
	{
		return DEFAULT_WRITER;
	}

	public static void addTraceEventListener(Handler writer)
	{
		EVENTS.addHandler(writer);
	}

	public static void removeTraceEventListener(Handler writer)
	{
		EVENTS.removeHandler(writer);
	}
}

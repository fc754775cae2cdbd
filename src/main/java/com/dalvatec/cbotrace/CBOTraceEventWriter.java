package com.dalvatec.cbotrace;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.servlet.ServletContext;

/**
 * Trace event writer that writes the framework's trace events into the log of
 * the web application (ServletContext.log).
 */
public class CBOTraceEventWriter extends Handler
{
	private ServletContext m_context;

	public void init(ServletContext context)
	{
		m_context = context;
	}

	public void publish(LogRecord record)
	{
		ServletContext context = m_context;
		if (context == null || !isLoggable(record))
		{
			return;
		}
		String msg = record.getLevel() + " " + record.getLoggerName() + ": " + record.getMessage();
		if (record.getThrown() != null)
		{
			context.log(msg, record.getThrown());
		}
		else
		{
			context.log(msg);
		}
	}

	public void flush()
	{
	}

	public void close()
	{
		m_context = null;
	}
}

/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the root error of the
 * business-object layer, with a source, an error number and a message (which may come from the
 * string table). */
package com.dalvatec.cbo;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CboError extends RuntimeException
{
	private String m_source = "";
	private int m_number = -1;

	public CboError()
	{
	}

	public CboError(String source, int number, String message)
	{
		this(source, number, message, null);
	}

	public CboError(String source, int number, String message, Throwable cause)
	{
		// a null cause is left unset, so that callers can still initCause
		super(message);
		if (cause != null)
		{
			initCause(cause);
		}
		m_source = source == null ? "" : source;
		m_number = number;
	}

	public CboError(Throwable cause)
	{
		this(null, -1, cause.getMessage(), cause);
	}

	public CboError(String source, Throwable cause)
	{
		this(source, -1, cause.getMessage(), cause);
	}

	/**
	 * @param numberOrName an Integer error number or the string table id of the message
	 * @param params the message's {0}, {1}, ... parameters
	 */
	public CboError(Session session, String source, Object numberOrName, String[] params)
	{
		this(session, source, numberOrName, params, null);
	}

	public CboError(Session session, String source, Object numberOrName, String[] params, Throwable cause)
	{
		this(source, numberOrName instanceof Number ? ((Number)numberOrName).intValue() : -1,
			session != null ? session.formatMessage(String.valueOf(numberOrName), params) : String.valueOf(numberOrName), cause);
	}

	public int getNumber()
	{
		return m_number;
	}

	public String getSource()
	{
		return m_source;
	}

	public String getDescription()
	{
		return getMessage();
	}

	/** Source, number, message and stack trace. */
	public String getCompleteInfo()
	{
		return "Source: " + m_source + "\nNumber: " + m_number + "\nMessage: " + getMessage() + "\n" + getStackTraceAsString(this);
	}

	public static String getStackTraceAsString(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}

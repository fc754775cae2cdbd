package com.mellano.fesdk.webframework;

/**
 * A named source of trace events (usually a class). It keeps the event types
 * that are switched on for it and recomputes them when the trace settings change.
 */
public class TraceComponent
{
	private final String m_name;
	private int m_types;
	private int m_generation = -1;

	protected TraceComponent(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	/** @return the event types (Trace.DEBUG, Trace.INFO ...) switched on for this component */
	public int getTypes()
	{
		if (m_generation != Trace.s_generation)
		{
			m_generation = Trace.s_generation;
			m_types = Trace.typesFor(m_name);
		}
		return m_types;
	}
}

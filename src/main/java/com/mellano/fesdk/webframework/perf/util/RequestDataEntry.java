package com.mellano.fesdk.webframework.perf.util;

/**
 * One entry of a request's performance log: the start or the end of a traced
 * call, or an inserted time.
 */
public class RequestDataEntry
{
	private final long m_id;
	private final int m_type;
	private final String m_callerType;
	private final String m_callerName;
	private final String m_funcName;
	private final String m_notes;
	private final long m_startId;
	private final long m_timeStamp;

	public RequestDataEntry(long id, int type, String callerType, String callerName, String funcName, String notes,
			long startId, long timeStamp)
	{
		m_id = id;
		m_type = type;
		m_callerType = callerType;
		m_callerName = callerName;
		m_funcName = funcName;
		m_notes = notes;
		m_startId = startId;
		m_timeStamp = timeStamp;
	}

	public long getId()
	{
		return m_id;
	}

	/** @return PerfConst.TYPE_START, TYPE_END or TYPE_INSERT */
	public int getType()
	{
		return m_type;
	}

	public String getCallerType()
	{
		return m_callerType;
	}

	public String getCallerName()
	{
		return m_callerName;
	}

	public String getFuncName()
	{
		return m_funcName;
	}

	public String getNotes()
	{
		return m_notes;
	}

	/** @return the id of the start entry an end entry closes */
	public long getStartId()
	{
		return m_startId;
	}

	public long getTimeStamp()
	{
		return m_timeStamp;
	}
}

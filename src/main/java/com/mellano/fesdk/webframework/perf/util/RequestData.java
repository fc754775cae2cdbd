package com.mellano.fesdk.webframework.perf.util;

import java.util.ArrayList;

/**
 * Performance log of one request: its operation, start and end time, the
 * entries of the traced calls and the performance data the client sent for it.
 */
public class RequestData
{
	private final String m_key;
	private final String m_operation;
	private final String m_nextPageName;
	private final long m_startTime = System.currentTimeMillis();
	private long m_endTime;
	private Object m_clntData;
	private boolean m_requestDumped;
	private final ArrayList m_entries = new ArrayList();

	public RequestData(String key, String operation, String nextPageName)
	{
		m_key = key;
		m_operation = operation;
		m_nextPageName = nextPageName;
	}

	/**
	 * Adds an entry.
	 *
	 * @return the id of the new entry, counting from 1
	 */
	public synchronized long addEntry(int type, String callerType, String callerName, String funcName, String notes,
			long startId, long timeStamp)
	{
		long id = m_entries.size() + 1;
		m_entries.add(new RequestDataEntry(id, type, callerType, callerName, funcName, notes, startId, timeStamp));
		return id;
	}

	/** @return a copy of the entries */
	public synchronized ArrayList getDataEntries()
	{
		return new ArrayList(m_entries);
	}

	public String getKey()
	{
		return m_key;
	}

	public String getOperation()
	{
		return m_operation;
	}

	public String getNextPageName()
	{
		return m_nextPageName;
	}

	public long getStartTime()
	{
		return m_startTime;
	}

	/** @return the end time, 0 while the request is open */
	public long getEndTime()
	{
		return m_endTime;
	}

	public void setEndTime(long endTime)
	{
		m_endTime = endTime;
	}

	public Object getClntData()
	{
		return m_clntData;
	}

	public void setClntData(Object clntData)
	{
		m_clntData = clntData;
	}

	public boolean isRequestDumped()
	{
		return m_requestDumped;
	}

	public void setRequestDumped(boolean dumped)
	{
		m_requestDumped = dumped;
	}
}

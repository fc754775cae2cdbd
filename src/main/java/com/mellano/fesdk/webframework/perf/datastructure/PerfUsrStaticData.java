/*
 * Holds the user and server details of a session, fixed when it is built, with its start time read
 * from the clock and an end time set later.
 */
package com.mellano.fesdk.webframework.perf.datastructure;

/**
 * What the performance log keeps about the user of a session.
 */
public class PerfUsrStaticData
{
	private final String m_userId;
	private final String m_firstName;
	private final String m_lastName;
	private final String m_remoteIP;
	private final String m_serverName;
	private final String m_serverIP;
	/**
	 * Read from the clock when this object is built, in milliseconds, not passed in, so it marks
	 * when the session's log began.
	 */
	private final long m_initTime = System.currentTimeMillis();
	private long m_endTime;

	public PerfUsrStaticData(String userId, String firstName, String lastName, String remoteIP, String serverName,
			String serverIP)
	{
		m_userId = userId;
		m_firstName = firstName;
		m_lastName = lastName;
		m_remoteIP = remoteIP;
		m_serverName = serverName;
		m_serverIP = serverIP;
	}

	public String getUserId()
	{
		return m_userId;
	}

	public String getFirstName()
	{
		return m_firstName;
	}

	public String getLastName()
	{
		return m_lastName;
	}

	public String getRemoteIP()
	{
		return m_remoteIP;
	}

	public String getServerName()
	{
		return m_serverName;
	}

	public String getServerIP()
	{
		return m_serverIP;
	}

	public long getInitTime()
	{
		return m_initTime;
	}

	/** @return the time the session ended, 0 while it lasts */
	public long getEndTime()
	{
		return m_endTime;
	}

	/**
	 * The only field that changes after construction; until it is called, getEndTime stays at the
	 * default 0.
	 */
	public void setEndTime(long endTime)
	{
		m_endTime = endTime;
	}
}

/*
 * Groups one session's performance log: the key it was stored under, the user details passed in,
 * and a ServerData built here to hold the session's requests.
 */
package com.mellano.fesdk.webframework.perf.datastructure;

/**
 * Performance log of one user session.
 */
public class PerfUsrData
{
	private final Object m_key;
	private final PerfUsrStaticData m_staticData;
	private final ServerData m_serverData;

	public PerfUsrData(Object key, PerfUsrStaticData staticData, int maxRequests)
	{
		m_key = key;
		m_staticData = staticData;
		// maxRequests caps how many requests ServerData keeps, dropping the oldest; 0 or less
		// keeps all.
		m_serverData = new ServerData(maxRequests);
	}

	public Object getKey()
	{
		return m_key;
	}

	public PerfUsrStaticData getStaticData()
	{
		return m_staticData;
	}

	public ServerData getServerData()
	{
		return m_serverData;
	}
}

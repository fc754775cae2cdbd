package com.mellano.fesdk.webframework.perf.datastructure;

import com.mellano.fesdk.webframework.perf.util.ClfyHashMap;
import com.mellano.fesdk.webframework.perf.util.RequestData;

/**
 * The requests of a session as the server measured them, by request key.
 */
public class ServerData
{
	private final ClfyHashMap m_requests;
	private RequestData m_current;

	public ServerData(int maxRequests)
	{
		m_requests = new ClfyHashMap(maxRequests);
	}

	public ClfyHashMap getRequests()
	{
		return m_requests;
	}

	public RequestData getRequestData(Object key)
	{
		return (RequestData) m_requests.get(key);
	}

	/** Adds a request, which becomes the current one. */
	public void addRequest(RequestData rd)
	{
		m_requests.put(rd.getKey(), rd);
		m_current = rd;
	}

	/** @return the request opened last if it is still open, else null */
	public RequestData getCurrent()
	{
		RequestData rd = m_current;
		return rd != null && rd.getEndTime() == 0 ? rd : null;
	}
}

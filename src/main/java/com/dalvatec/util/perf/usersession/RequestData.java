package com.dalvatec.util.perf.usersession;

/**
 * A request's performance log as the controller servlet holds it: the SDK
 * request log and the key of its session.
 */
public class RequestData
{
	private final com.mellano.fesdk.webframework.perf.util.RequestData m_data;
	private final Object m_sessionKey;

	public RequestData(com.mellano.fesdk.webframework.perf.util.RequestData data, Object sessionKey)
	{
		m_data = data;
		m_sessionKey = sessionKey;
	}

	public String getKey()
	{
		return m_data.getKey();
	}

	public com.mellano.fesdk.webframework.perf.util.RequestData getData()
	{
		return m_data;
	}

	public Object getSessionKey()
	{
		return m_sessionKey;
	}
}

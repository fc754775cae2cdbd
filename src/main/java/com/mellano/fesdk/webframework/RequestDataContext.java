package com.mellano.fesdk.webframework;

import javax.servlet.http.HttpServletRequest;

/**
 * What one request of a coupling layer keeps: the request, the session data
 * context and the data context of the worker bean currently at work.
 */
public abstract class RequestDataContext
{
	protected HttpServletRequest m_request;
	protected SessionDataContext m_sessionDataCtx;
	protected WorkerBeanDataContext m_currentWbDataCtx;

	public HttpServletRequest getRequest()
	{
		return m_request;
	}

	public SessionDataContext getSessionDataCtx()
	{
		return m_sessionDataCtx;
	}

	public void setSessionDataContext(SessionDataContext sessionDataCtx)
	{
		m_sessionDataCtx = sessionDataCtx;
	}

	public WorkerBeanDataContext getCurrentWorkerBeanDataCtx()
	{
		return m_currentWbDataCtx;
	}

	public void setCurrentWorkerBeanDataCtx(WorkerBeanDataContext wbDataCtx)
	{
		m_currentWbDataCtx = wbDataCtx;
	}
}

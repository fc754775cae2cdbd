package com.mellano.fesdk.webframework;

import com.dalvatec.cbo.Session;
import com.mellano.fesdk.webframework.perf.PerfConst;
import com.mellano.fesdk.webframework.perf.PerfEnableObject;
import com.mellano.fesdk.webframework.perf.PerfImpl;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrData;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrStaticData;
import com.mellano.fesdk.webframework.perf.util.RequestData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Performance log of the web framework: finds the session's log through the
 * HttpSession, keeps a request's log in the HttpServletRequest, and names the
 * callers of traced calls.
 */
public class SDKPerfImpl extends PerfImpl
{
	public SDKPerfImpl(PerfEnableObject poEnable)
	{
		super(poEnable);
	}

	/** Opens the log of the session of the request under the given key. */
	public void openSessionLog(Object key, HttpServletRequest request, PerfUsrStaticData usrStaticData)
	{
		if (m_POEnable.isEnableAll() && key != null)
		{
			addSessionLog(key, usrStaticData);
			request.getSession().setAttribute(PerfConst.ATTR_SESSION_KEY, key);
		}
	}

	public void closeSessionLog(HttpSession session)
	{
		if (m_POEnable.isEnableAll())
		{
			closeSessionLog(session.getAttribute(PerfConst.ATTR_SESSION_KEY));
		}
	}

	public RequestData openRequestLog(HttpServletRequest request)
	{
		return openRequestLog(request, null);
	}

	/**
	 * @return the log of the request, opened on the first call, or null when the
	 *         session has no log or the user (if given) or the operation is not logged
	 */
	public RequestData openRequestLog(HttpServletRequest request, String user)
	{
		if (!m_POEnable.isEnableAll())
		{
			return null;
		}
		RequestData rd = (RequestData) request.getAttribute(PerfConst.ATTR_REQUEST_DATA);
		HttpSession session = request.getSession(false);
		if (rd == null && session != null)
		{
			String operation = request.getParameter("WorkerBean");
			if (operation == null)
			{
				operation = (String) request.getAttribute("WorkerBean");
			}
			if (operation == null)
			{
				operation = request.getRequestURI();
			}
			if (m_POEnable.isTraced(user, operation))
			{
				rd = openRequestLog(session.getAttribute(PerfConst.ATTR_SESSION_KEY), operation, request
						.getParameter("_clfyNextPage"));
				request.setAttribute(PerfConst.ATTR_REQUEST_DATA, rd);
			}
		}
		return rd;
	}

	/** @return the open request of the session */
	public RequestData openRequestLog(HttpSession session)
	{
		return m_POEnable.isEnableAll() ? getCurrentRequest(session.getAttribute(PerfConst.ATTR_SESSION_KEY), false)
				: null;
	}

	/**
	 * @param session a CBO Session or a session key
	 * @return the open request of the session, or of the current thread in thread context mode
	 */
	public RequestData openRequestLog(Object session)
	{
		if (!m_POEnable.isEnableAll())
		{
			return null;
		}
		return getCurrentRequest(session instanceof Session ? ((Session) session).getSessionTag() : session, true);
	}

	public void dumpAndClean(HttpServletRequest request, RequestData rd)
	{
		HttpSession session = m_POEnable.isEnableAll() ? request.getSession(false) : null;
		if (session != null)
		{
			dumpAndClean(session.getAttribute(PerfConst.ATTR_SESSION_KEY), rd, null);
		}
	}

	/** Sets the performance data the client sent for a request of the session key (its current request if reqKey is null). */
	public void putClntRequestData(Object clntData, Object key, Object reqKey)
	{
		PerfUsrData usr = m_POEnable.isEnableAll() ? getUsrData(key) : null;
		RequestData rd = usr == null ? null : reqKey == null ? usr.getServerData().getCurrent() : usr
				.getServerData().getRequestData(reqKey);
		if (rd != null)
		{
			rd.setClntData(clntData);
		}
	}

	public void putClntRequestData(Object clntData, Object key)
	{
		putClntRequestData(clntData, key, null);
	}

	/** @return the kind of a caller of traced calls */
	protected String getCallerType(Object caller)
	{
		return caller instanceof SDKWorkerBean ? "SDKWB" : "OTHER";
	}

	public long beginTrace(RequestData rd, Object caller, String funcName, String notes)
	{
		if (rd == null || !m_POEnable.isEnableAll())
		{
			return 0;
		}
		return beginTrace(rd, getCallerType(caller), caller.getClass().getName(), funcName, notes);
	}

	public void endTrace(RequestData rd, Object caller, String funcName, String notes, long startId)
	{
		if (rd != null && m_POEnable.isEnableAll())
		{
			endTrace(rd, getCallerType(caller), caller.getClass().getName(), funcName, notes, startId);
		}
	}
}

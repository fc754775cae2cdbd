package com.dalvatec.util.perf.httpperf;

import com.dalvatec.util.perf.ClfyPerfObjImpl;
import com.dalvatec.util.perf.usersession.RequestData;
import com.dalvatec.webframework.ClfyPerfImpl;
import com.mellano.fesdk.webframework.perf.PerfConst;

import javax.servlet.http.HttpServletRequest;

/**
 * Performance log of the controller servlet's HTTP requests.
 */
public class HttpClfyPerfObjImpl extends ClfyPerfObjImpl
{
	public HttpClfyPerfObjImpl(ClfyPerfImpl impl)
	{
		super(impl);
	}

	/** @return the log of the request, or null when the request is not logged */
	public RequestData openRequestLog(HttpServletRequest request)
	{
		com.mellano.fesdk.webframework.perf.util.RequestData rd = m_impl.openRequestLog(request);
		return rd == null ? null : new RequestData(rd, request.getSession().getAttribute(PerfConst.ATTR_SESSION_KEY));
	}
}

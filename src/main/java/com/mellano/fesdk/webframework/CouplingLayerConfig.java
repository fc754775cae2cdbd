package com.mellano.fesdk.webframework;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A coupling layer: the class mapper and data contexts the worker beans of
 * one back end (for example Clarify) run with.
 */
public interface CouplingLayerConfig
{
	/** Prepares a request of the layer (back-end session, page helper). */
	void init(HttpServletRequest request, HttpSession session);

	ClassMapper getMapper();

	ServletContext getServletContext();

	/** The request attribute holding the layer's request data context. */
	String getRequestDataContextId();

	/** The session attribute holding the layer's session data context. */
	String getSessionDataContextId();

	/** The layer's data context of the request, created on first use. */
	RequestDataContext getRequestDataCtx(HttpServletRequest request);

	/** A new data context for a worker bean. */
	WorkerBeanDataContext getWorkerBeanDataCtx();
}

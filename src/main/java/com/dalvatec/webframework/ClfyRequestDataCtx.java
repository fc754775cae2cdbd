/*
 * Extends the SDK request data context with the form context and the application Session object.
 * The Session lives in the HTTP session under the attribute "SessionObject". It is copied into a
 * field when the session data context is set, and getSession reads it from the request again on
 * each call.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.RequestDataCtxImpl;
import com.mellano.fesdk.webframework.SessionDataContext;
import com.mellano.fesdk.webframework.Trace;
import com.mellano.fesdk.webframework.TraceComponent;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import javax.servlet.http.HttpSession;

public class ClfyRequestDataCtx extends RequestDataCtxImpl {
	private FormContext m_clfyForm = null;
	private Session m_session = null;
	private transient TraceComponent	m_TraceComp	= null;

	/**
	 * Registers the trace component on first use; because the field is transient, it is rebuilt
	 * after deserialization.
	 */
	private TraceComponent getTraceComp() {
		if (m_TraceComp == null) {
			m_TraceComp = Trace.register(getClass());
		}
		return m_TraceComp;
	}

	public void setFormContext(FormContext clfyForm) {
		m_clfyForm = clfyForm;
	}
	public FormContext getFormContext() {
		return m_clfyForm;
	}

	public void setSession(Session session) {
		m_session = session;
	}

	/**
	 * Reads the Session from the current request's HTTP session instead of returning the field, so
	 * it logs a debug trace and returns null when no request is attached.
	 */
	public Session getSession() {
		if (super.getRequest() != null) {
			return (Session)super.getRequest().getSession().getAttribute("SessionObject");
		} else {
			Trace.debug(getTraceComp(), "ClfyRequestDataCtx:getSession - HttpRequest is null");
			return null;
		}
	}
	@Override
	public void setSessionDataContext(SessionDataContext sessionDataContext) {
		super.setSessionDataContext(sessionDataContext);
		// A null session data context only clears the inherited context; the cached Session field
		// is left as it was.
		if (sessionDataContext != null) {
			HttpSession session =  sessionDataContext.getHttpSession();
			m_session = (Session)session.getAttribute("SessionObject");
		}
	}
}

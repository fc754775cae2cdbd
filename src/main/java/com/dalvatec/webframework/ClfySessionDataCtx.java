/*
 * Holds per-HTTP-session state for the web framework: a CBO session, a notifier flag, and trace
 * and perf handles. The CBO session is either set directly or loaded lazily from the HttpSession
 * attribute "SessionObject". When this object is unbound from the HTTP session, it closes the perf
 * logs, then logs out and releases the CBO session. The notifier flag is read from a request
 * parameter when the ticket is set, and copied back into request attributes.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.LayerSessionDataCtxImpl;
import com.mellano.fesdk.webframework.Trace;
import com.mellano.fesdk.webframework.TraceComponent;
import com.dalvatec.cbo.Session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

public class ClfySessionDataCtx extends LayerSessionDataCtxImpl {
	/**
	 * Transient fields are not serialized, so after session deserialization they are null and get
	 * reloaded lazily.
	 */
	protected transient Session m_Session = null;
	protected transient ClfyPerfImpl m_ClfyPerf = null;

	private String m_loginTo = null;
	private String m_timeZone = null;

	private String m_IsNotifier = null;
	public static final String  IS_NOTIFIER = "__IsNotifier";

	private String m_loginPage = null;

	private transient TraceComponent	m_TraceComp	= null;
	
	public ClfySessionDataCtx() {
		m_TraceComp = Trace.register(getClass());
	}
	/** Closes the perf logs and logs out and releases the CBO session. */
    public void valueUnbound(HttpSessionBindingEvent event) {

		HttpSession session = event.getSession();
		// Falls back to the stored attribute when setCboSession was never called.
		if (m_Session == null)
			m_Session = (Session)session.getAttribute("SessionObject");
		if (m_Session != null) {
			Trace.debug(getTraceComp(), "Release CBO session " + m_Session.toString());
			try {
				m_ClfyPerf = ClfyPerfManager.getClfyPOImpl();
				// A request log is closed before the session log is closed.
				m_ClfyPerf.closeRequestLog(m_ClfyPerf.openRequestLog(session));
	  		m_ClfyPerf.closeSessionLog(session);
				if (m_Session==null)
					m_Session = (Session)session.getAttribute("SessionObject");
				m_Session.logout();
				m_Session.release();
				m_Session = null;
			} catch(Exception e) {
				e.printStackTrace();
				// If logout or perf logging throws, the CBO session is still released.
				try {
					if (m_Session !=null) {
						m_Session.release();
						m_Session = null;
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
   		}


    }
    public String getIsNotifier() {
    	return m_IsNotifier;

    }
    public void setIsNotifier(String ntf) {
    	m_IsNotifier = ntf;

    }
	@Override
	public synchronized void setUAMSTicket(HttpServletRequest request) {
		super.setUAMSTicket(request);
		// This becomes null when the request lacks the parameter, replacing any earlier value.
		m_IsNotifier = request.getParameter(IS_NOTIFIER);
	}

	@Override
	public void copyToRequest(HttpServletRequest request) {
		super.copyToRequest(request);
		request.setAttribute(IS_NOTIFIER, getIsNotifier());
	}
	public synchronized void setCboSession(Session session) {
		// The first session set wins; later calls are ignored until valueUnbound clears m_Session.
		if (m_Session == null) {
			m_Session = session;
		}
	}
	public synchronized Session getCboSession() {
		HttpSession session = super.getHttpSession();
		if (m_Session == null) {
			m_Session = (Session)session.getAttribute("SessionObject");
		}
		return m_Session;
	}

	private synchronized TraceComponent getTraceComp() {
		// The field is transient, so it can be null after deserialization even though the
		// constructor registered it.
		if (m_TraceComp == null) {
			m_TraceComp = Trace.register(getClass());
		}
		return m_TraceComp;
	}
}

/*
 * Adapts a UifClientSession to the servlet HttpSession interface: attribute reads, writes and
 * removals pass straight through to the client session, the id is copied from the client id, and
 * the CRM Session is kept as the "SessionObject" attribute. The other HttpSession methods shown
 * return null, zero or false, or do nothing. After replication, sessionReplicated binds the
 * wrapper to the new client session, stores it again as "CrmUifHttpSession" and calls each stored
 * ReplicatedHttpSessionListener attribute. On passivation, when the server type is WebSphere, the
 * stored CRM Session is released. The servlet context is static and shared by every instance.
 */
package com.mellano.crm.uif;

import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;

import com.mellano.uif.server.UifClientSession;
import com.mellano.uif.server.UifReplicatedHttpSessionListener;
import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.JspUtil;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionEvent;

/**
 * One HttpSession per UifClientSession.
 */
public class HttpSessionImpl implements HttpSession, HttpSessionActivationListener, UifReplicatedHttpSessionListener, Serializable {

    private String m_id = null;
    public static ServletContext s_ServletContext = null;
	/**
	 * Transient, so after deserialization it stays null until sessionReplicated sets it again;
	 * every attribute method and the CRM session accessors depend on that call having happened.
	 */
	private transient UifClientSession m_UifClientSession;
	
	private static final Logger LOGGER = Logger.getLogger(HttpSessionImpl.class.getName());

	/**
	 * The order matters: setCrmSession writes through m_UifClientSession, so the client session
	 * must be bound first.
	 */
	HttpSessionImpl(UifClientSession cs, Session session) {
		setUifClientSession(cs);
		setCrmSession(session);
	}

	private void setUifClientSession(UifClientSession cs) {
		m_UifClientSession = cs;
		// The id is refreshed from the client id on every rebind, so a value set through setId
		// lasts only until the next sessionReplicated.
		m_id = m_UifClientSession.getClientId();
	}

	/**
	 * Returns storage from the UifClientSession.
	 */
	public Object getAttribute(String key) {
		return m_UifClientSession.getAttribute(key);
	}

	/**
	 * Stores in UifClientSession.
	 */
	public void setAttribute(String key, Object value) {
		m_UifClientSession.setAttribute(key, value);
	}

	/**
	 * Removes from UifClientSession.
	 */
	public void removeAttribute(String name) {
		m_UifClientSession.removeAttribute(name);
	}

	public String getId() {
		return m_id;
	}
	
	public void setId(String id) {
		m_id = id;
	}
	
	public javax.servlet.ServletContext getServletContext() {
		return s_ServletContext;
	}
	
	/**
	 * Sets the servlet context shared by all sessions.
	 *  
	 * @param context
	 */
	static void setServletContext(ServletContext context) {
		s_ServletContext = context;
	}
	
	public Enumeration getAttributeNames() {
		return null;
	}
	
	public long getCreationTime() {
		return 0;
	}
	
	public long getLastAccessedTime() {
		return 0;
	}
	
	public void setMaxInactiveInterval(int interval) {
	}
	
	public int getMaxInactiveInterval() {
		return 0;
	}
	
	public HttpSessionContext getSessionContext() {
		return null;
	}
	
	public Object getValue(String name) {
		return null;
	}
	
	public String[] getValueNames() {
		return null;
	}
	
	public void putValue(String name, Object value) {
	}
	
	public void removeValue(String name) {
	}

	public void invalidate() {
	}
	
	public boolean isNew() {
		return false;
	}
	
    public Session getCrmSession() {
		return (Session) m_UifClientSession.getAttribute("SessionObject");
	}
    
	private void setCrmSession(Session session) {
		m_UifClientSession.setAttribute("SessionObject", session);
	}

	public void sessionReplicated(UifClientSession cs) {
		setUifClientSession(cs);
		// Stores this wrapper in the new client session so that a lookup of "CrmUifHttpSession"
		// there returns it.
		m_UifClientSession.setAttribute("CrmUifHttpSession", this);
		replicateOnFailover();
	}

	private void replicateOnFailover() {
		// Runs after the rebind, so each listener receives a wrapper already backed by the
		// replicated client session.
		Enumeration e = m_UifClientSession.getAttributeNames();
		while (e.hasMoreElements()) {
			String attr = (String) e.nextElement();
			Object obj = m_UifClientSession.getAttribute(attr);
			if (obj instanceof ReplicatedHttpSessionListener) {
				LOGGER.log(LogLevel.WARNING, "Replicating HttpSession after failover");
				((ReplicatedHttpSessionListener) obj).sessionReplicated(this);
			}
		}
	}

	public void sessionDidActivate(HttpSessionEvent arg0) {
	}

	public void sessionWillPassivate(HttpSessionEvent event) {

		//
		// On WebSphere, release the Clarify session of this UifClientSession
		// when it is passivated
		//
		if (JspUtil.getServerType().equalsIgnoreCase("WebSphere")) {
			Session session = getCrmSession();
			// The check avoids building the log message with the session id and ticket when INFO
			// is disabled.
			if (LOGGER.isLoggable(LogLevel.INFO)) {
				LOGGER.log(LogLevel.INFO, "Passivating CboSession: " + session.getSessionId() + "; Tkt: "
						+ session.getAsmTicket());
			}
			session.release();
		}

	}

}

/*
 * Stands in for a servlet request that callers fill in directly. Parameters, attributes, the
 * request URI, cookies and the session are set through setters and read back through the standard
 * HttpServletRequest getters, while every other accessor returns null, 0 or false, or does
 * nothing. Parameters are kept as raw objects and only turned into strings when read, through
 * CrmConvertXdo2Object with the Session passed to the constructor. Repeated setParameter calls for
 * one key build an ArrayList, which getParameter reads back as its first value and
 * getParameterValues as a full array.
 */
package com.mellano.crm.uif;

import com.dalvatec.cbo.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpRequestImpl implements HttpServletRequest {
	/**
	 * Maps each parameter name to either a single raw value or an ArrayList of values; being a
	 * Hashtable, it throws NullPointerException on a null key.
	 */
	private Hashtable m_parameters = new Hashtable();
	private Hashtable m_attributes = new Hashtable();
	/**
	 * Returned as is by both getSession methods, so it stays null until setSession is called.
	 */
	private HttpSessionImpl m_CrmHttpSession =  null;
	private String m_uri = "";
	/**
	 * Reassigned to a fresh list each time a second value arrives for a key.
	 */
	private ArrayList array = null; 
	/**
	 * Passed to each string conversion in getStringValue.
	 */
	private Session m_CrmSession = null;
	private javax.servlet.http.Cookie[]  m_cookies = null;

	public HttpRequestImpl(Session clfysession) {
		m_CrmSession = clfysession;
	}

	public void setSession(HttpSessionImpl ses) {
		m_CrmHttpSession = ses;
	}

	/* setParameter
	 * Stores a parameter value; repeated keys collect their values in a list,
	 * a null value removes the parameter.
	 */
	public void setParameter(String key, Object value) {

		if (value == null) {
			m_parameters.remove(key);
		} else {
			// A second value for a key turns the entry into a list, and a third or later one is
			// appended to it. Example: setParameter("a", 5) then setParameter("a", 7) stores the
			// list ["5", 7], because the earlier value is kept in its toString() form while the
			// new one is kept as given.
			Object val = (Object)m_parameters.get(key);
			if( val != null ) { 
				// A value the caller first stored as an ArrayList is treated the same way, so
				// later values are appended to that caller's list.
				if (val instanceof ArrayList) {
						((ArrayList) val).add(value);
						m_parameters.put(key, val);
				} else {
					array = new ArrayList();
					array.add(val.toString());
					array.add(value);
					m_parameters.put(key, array);
				}
			} else {
					m_parameters.put(key, value);					
			}
		}

	}

	/* getParameter
	 * (non-Java-doc)
	 * @see javax.servlet.ServletRequest#getParameter(java.lang.String)
	 */
	public String getParameter(String key) {
		// Returns the first of several values; a stored empty ArrayList makes get(0) throw
		// IndexOutOfBoundsException.
		if (m_parameters.get(key) instanceof ArrayList) {
			ArrayList arr = (ArrayList)m_parameters.get(key); 
			return getStringValue(arr.get(0));
		}
		return getStringValue(m_parameters.get(key));
	}

	/**
	 * @param val the stored parameter value
	 * @return the value converted to a string, or null
	 */
	private String getStringValue(Object val) {
		if (val == null) {
			return null;
		} else {
			// Raw objects and the toString() forms made by setParameter both pass through this
			// conversion.
			return CrmConvertXdo2Object.getFieldStringValue(m_CrmSession, val);
		}
	}

	/* getParameterNames
	 * (non-Java-doc)
	 * @see javax.servlet.ServletRequest#getParameterNames()
	 */
	public Enumeration getParameterNames() {
		// Keys come back in Hashtable order, not in the order the parameters were set.
		return m_parameters.keys();
	}

	/* getAttribute
	 * (non-Java-doc)
	 * @see javax.servlet.ServletRequest#getAttribute(java.lang.String)
	 */
	public Object getAttribute(String key) {
		// Guards the null key, which Hashtable.get would reject with NullPointerException;
		// setAttribute and removeAttribute have no such guard.
		if (key == null) {
			return null;
		}

		return m_attributes.get(key);
	}

	/* setAttribute
	 * (non-Java-doc)
	 * @see javax.servlet.ServletRequest#setAttribute(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setAttribute(String key, Object value) {
		Object oldValue = null;

		// A null value removes the attribute, so setAttribute(name, null) acts like
		// removeAttribute(name).
		if (value == null) {
			oldValue = m_attributes.remove(key);
		} else {
			oldValue = m_attributes.put(key, value);
		}
	}

	/* getAttributeNames
	 * (non-Java-doc)
	 * @see javax.servlet.ServletRequest#getAttributeNames()
	 */
	public Enumeration getAttributeNames() {
		return m_attributes.keys();
	}

	/**
	 * The create flag is ignored: the stored session, or null, is returned either way.
	 */
	public HttpSession getSession(boolean create) {
		return m_CrmHttpSession;
	}	

	public HttpSession getSession() {
		return getSession(true);
	}	

	public void removeAttribute(String name) {
		m_attributes.remove(name);
	}
	
	
	public String getRequestURI() {
		return m_uri;	
	}
	
	public void setRequestURI(String uri) {
		m_uri = uri;
	}

	public String[] getParameterValues(java.lang.String name) {

		Object obj = m_parameters.get(name);
		
		// Each element is converted on its own, so the array keeps the order in which setParameter
		// added the values; a single value becomes a one-element array and an unknown name gives
		// null.
		if (obj instanceof ArrayList) {
			ArrayList arr = (ArrayList)obj;
			String[] res = new String[arr.size()];
			for (int i = 0; i < arr.size(); i++ ) {
				res[i] = getStringValue(arr.get(i));
			}
			return res;
		} else {
			if (obj == null) {
				return null;
			}
			String[] res = new String[1];
			res[0] = getStringValue(m_parameters.get(name));
			return res;
		}
	}	

	public String getContextPath() {
		return null;
	}

	public Cookie[] getCookies() {
		return m_cookies;
	}


	/**
	 * Protected, so cookies can only be set from this package or a subclass.
	 */
	protected void setCookies(Cookie[] cookies) {
		m_cookies = cookies;
	}
	
	public String getLocalAddr() {
		return null;
	}
	
	public int getLocalPort() {
		return 0;
	}
	
	public int getRemotePort() {
		return 0;
	}
	
	public String getLocalName() {
		return null;
	}
	
	public String getMethod() {
		return null;
	}
	
	public StringBuffer getRequestURL() {
		return null;
	}
	
	public String getServletPath() {
		return null;
	}
	
	public String getPathInfo() {
		return null;
	}
	
	public String getPathTranslated() {
		return null;
	}
	
	public String getQueryString() {
		return null;
	}
	
	public String getRemoteUser() {
		return null;
	}
	
	public String getAuthType() {
		return null;
	}
	
	public String getHeader (String name) {
		return null;
	}
	
	public Principal getUserPrincipal() {
		return null;
	}
	
	public Enumeration getHeaders(String name) {
		return null;
	}
	
	public int getIntHeader(String name) {
		return 0;
	}
	
	public long getDateHeader(String name) {
		return 0;
	}
	
	public Enumeration getHeaderNames() {
		return null;
	}
	
	public String getRequestedSessionId() {
		return null;
	}
	
	public boolean isRequestedSessionIdValid() {
		return false;
	}
	
	public boolean isRequestedSessionIdFromCookie() {
		return false;
	}
	
	public boolean isRequestedSessionIdFromUrl() {
		return false;
	}
	
	public boolean isRequestedSessionIdFromURL() {
		return false;
	}
	
	public boolean isUserInRole(String role) {
		return false;
	}
	
	public boolean isSecure() {
		return false;
	}

	public int getContentLength() {
		return 0;
	}
	
	public String getContentType() {
		return null;
	}
	
	public String getProtocol() {
		return null;
	}
	
	public String getScheme() {
		return null;
	}
	
	public String getServerName() {
		return null;
	}
	
	public int getServerPort() {
		return 0;
	}
	
	public String getRemoteAddr() {
		return null;
	}
	
	public String getRemoteHost() {
		return null;
	}
	
	public String getRealPath(String path) {
		return null;
	}
	
	public ServletInputStream getInputStream() throws java.io.IOException {
		return null;
	}
	
	public BufferedReader getReader () throws java.io.IOException {
		return null;
	}
	
	public String getCharacterEncoding () {
		return null;
	}
	
	public void setCharacterEncoding(String encoding) throws java.io.UnsupportedEncodingException {
	}
	
	public RequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public java.util.Locale getLocale() {
		return null;
	}
	
	public Enumeration getLocales() {
		return null;
	}
	
	/**
	 * Returns null rather than a map, so callers must use getParameter, getParameterValues or
	 * getParameterNames to see parameters.
	 */
	public Map getParameterMap() {
		return null;
	}

}

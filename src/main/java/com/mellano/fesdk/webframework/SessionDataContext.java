package com.mellano.fesdk.webframework;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * What a user session keeps: its HTTP session, its locale manager and the
 * user settings a single sign-on (UAMS) ticket brings along.
 */
public abstract class SessionDataContext
{
	protected HttpSession m_httpSession;
	protected LocaleManagerBase m_locMgr;
	protected boolean m_bUams;
	protected String m_loginName;
	protected String m_locale;
	protected String m_timeZone;
	protected String m_loginTo;

	public HttpSession getHttpSession()
	{
		return m_httpSession;
	}

	public LocaleManagerBase getLocaleManager()
	{
		return m_locMgr;
	}

	public String getLoginName()
	{
		return m_loginName;
	}

	public boolean isUAMSEnabled()
	{
		return m_bUams;
	}

	/** Takes user, locale, time zone and application from the sign-on request. */
	public synchronized void setUAMSTicket(HttpServletRequest request)
	{
		m_bUams = true;
		m_loginName = request.getParameter("__username");
		m_locale = request.getParameter("__locale");
		m_timeZone = request.getParameter("__timezone");
		m_loginTo = request.getParameter("Login_To");
	}
}

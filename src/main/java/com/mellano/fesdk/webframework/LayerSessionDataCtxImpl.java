package com.mellano.fesdk.webframework;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The session data context of one coupling layer, kept in the HTTP session;
 * it hears when the session drops it.
 */
public class LayerSessionDataCtxImpl extends SessionDataContext implements HttpSessionBindingListener
{
	public void valueBound(HttpSessionBindingEvent event)
	{
		m_httpSession = event.getSession();
	}

	public void valueUnbound(HttpSessionBindingEvent event)
	{
	}

	/** Hands the sign-on settings to the logon bean as request attributes named like its parameters. */
	public void copyToRequest(HttpServletRequest request)
	{
		String[][] values = { { "__username", m_loginName }, { "__locale", m_locale },
			{ "__timezone", m_timeZone }, { "Login_To", m_loginTo } };
		for (int i = 0; i < values.length; i++)
		{
			if (values[i][1] != null)
				request.setAttribute(values[i][0], values[i][1]);
		}
	}
}

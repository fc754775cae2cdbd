package com.mellano.fesdk.webframework;

import com.mellano.uif.common.datatype.Xdo;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the logon worker beans. A logon bean names the next page (the
 * logon page or the page asked for) and returns no CDO data.
 */
public abstract class LogonGenericWB extends SDKWorkerBeanImpl
{
	protected String m_nextPage;

	public String getNextPage()
	{
		return m_nextPage;
	}

	protected void setNextPage(String nextPage)
	{
		m_nextPage = nextPage;
	}

	public String getCdoData(HttpServletRequest request)
	{
		return "";
	}

	public Xdo getXdoData(HttpServletRequest request, HttpServletResponse response)
	{
		return null;
	}

	/** Whether the request belongs to a session signed on through UAMS. */
	public boolean isUamsRequest(HttpServletRequest request)
	{
		if (m_wbDataCtx == null)
			return false;
		SessionDataContext sdc = m_wbDataCtx.getRequestDataContext().getSessionDataCtx();
		return sdc != null && sdc.isUAMSEnabled() && request.getSession().getAttribute("UAMS_SESSION") != null;
	}

	/** Drops the locale and time zone cookies of a failed logon. */
	public void rmLocaleCookie(HttpServletResponse response)
	{
		String[] names = { "Locale", "Timezone" };
		for (int i = 0; i < names.length; i++)
		{
			Cookie cookie = new Cookie(names[i], "");
			cookie.setMaxAge(0);
			response.addCookie(cookie);
		}
	}
}

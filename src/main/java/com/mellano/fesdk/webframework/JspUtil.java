package com.mellano.fesdk.webframework;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Helper the pages of a request use; the layer's subclass does the work.
 */
public abstract class JspUtil
{
	protected LocaleManagerBase m_locMgr;

	public abstract void setRequest(HttpServletRequest request);

	public abstract void setServletContext(ServletContext context);

	public LocaleManagerBase getLocaleManager()
	{
		return m_locMgr;
	}

	public void setLocaleManager(LocaleManagerBase locMgr)
	{
		m_locMgr = locMgr;
	}
}

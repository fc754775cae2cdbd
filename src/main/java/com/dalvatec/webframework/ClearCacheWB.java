/*
 * Invalidates every servlet-context cache named in CACHE_LIST when the worker bean loads, then
 * sends the user to a popup message page. The servlet context is reached through the JspUtil
 * request attribute, and loading stops quietly if that attribute or its context is absent.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.CboError;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class ClearCacheWB extends com.dalvatec.webframework.WorkerBeanImpl
{
	public ClearCacheWB()
	{
		// Page shown once doLoad has finished.
		m_nextPage = "/commonjsp/update_message_popup.jsp";
	}

	// Cache List Name table
	protected final static String[] CACHE_LIST = { "tbCache", "beCache", "splitCache",
			"sbXmlCache", "sbObjCache", "xmlObjectDomCache" };

	/**
	 * Each name is looked up as a servlet-context attribute, and names with no attribute are
	 * skipped, so a cache that was never created causes no error.
	 */
	protected void doLoad(HttpServletRequest request) throws CboError
	{
		JspUtil locJspUtil = (JspUtil) request.getAttribute("JspUtil");
		if (locJspUtil == null)
		{
			return;
		}

		ServletContext myServletContext = locJspUtil.getServletContext();
		if (myServletContext == null)
		{
			return;
		}

		for (int i = 0; i < CACHE_LIST.length; i++)
		{
			if (CACHE_LIST[i].equals("splitCache"))
			{
				Cache cache = (Cache) myServletContext.getAttribute(CACHE_LIST[i]);
				if (cache != null)
				{
					cache.invalidateAll();
				}
			}
			else
			{
				// clear cache
				Cache cache = (Cache) myServletContext.getAttribute(CACHE_LIST[i]);
				if (cache != null)
				{
					cache.invalidateAll();
				}
			}
		}
	}
}

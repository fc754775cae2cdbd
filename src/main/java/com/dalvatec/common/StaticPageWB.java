package com.dalvatec.common;

import com.dalvatec.webframework.BeanFactory;
import com.dalvatec.webframework.NextJspWB;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Opens the page named by the request parameter nextStaticPage (with the
 * static CDOs of its spec, as NextJspWB does), e.g. the desktop page
 * /commonjsp/desktop/desktop.jsp that ClfyURISubmitter logs on to.
 */
public class StaticPageWB extends NextJspWB
{
	public void processIncomingRequest(HttpServletRequest request, HttpServletResponse response, BeanFactory beanFactory)
	{
		setNextPage(request.getParameter("nextStaticPage"));
		super.processIncomingRequest(request, response, beanFactory);
	}
}

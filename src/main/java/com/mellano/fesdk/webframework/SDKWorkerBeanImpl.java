package com.mellano.fesdk.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Base of the worker beans: keeps what the controller hands a bean (data
 * context, locale manager, class mapper, CDO manager) and the application
 * bean, and reads the next page and the kind of request off the request.
 * <p>
 * A split page comes in two requests: the UI request loads the page (it
 * carries the parameter NextPageKey) and the data request, naming its worker
 * bean in the parameter SplitWorkerBean, fetches the page's CDO data. A
 * request that is neither loads page and data together (non-split).
 */
public abstract class SDKWorkerBeanImpl implements WorkerBean
{
	/** The request parameter naming the next page. */
	private static final String NEXT_PAGE = "_clfyNextPage";
	/** Where the worker beans' property files lie. */
	private static final String PROP_DIR = "WEB-INF/JavaClassesXml/";

	protected LocaleManagerBase m_LocaleManager;
	protected WorkerBeanDataContext m_wbDataCtx;
	protected ClassMapper m_classMapper;
	protected SDKCdoManager m_sdkCdoManager;
	/** The XBean, load bean or save bean whose data the CDOs show. */
	protected Object m_appBean;

	public LocaleManagerBase getLocaleManager()
	{
		return m_LocaleManager;
	}

	public void setLocaleManager(LocaleManagerBase locMgr)
	{
		m_LocaleManager = locMgr;
	}

	public WorkerBeanDataContext getWorkerBeanDataCtx()
	{
		return m_wbDataCtx;
	}

	public void setWorkerBeanDataCtx(WorkerBeanDataContext wbDataCtx)
	{
		m_wbDataCtx = wbDataCtx;
	}

	public ClassMapper getClassMapper()
	{
		return m_classMapper;
	}

	/** Null keeps the mapper the bean has (the servlet controller passes none to processRequest). */
	public void setClassMapper(ClassMapper mapper)
	{
		if (mapper != null)
			m_classMapper = mapper;
	}

	public SDKCdoManager getSDKCDOManager()
	{
		return m_sdkCdoManager;
	}

	public void setSDKCDOManager(SDKCdoManager cdoMgr)
	{
		m_sdkCdoManager = cdoMgr;
	}

	public Object getAppBean()
	{
		return m_appBean;
	}

	public void setAppBean(Object bean)
	{
		m_appBean = bean;
	}

	public void cleanUp()
	{
		m_appBean = null;
	}

	/** The worker bean the request names: its WorkerBean attribute, else its parameter. */
	protected String findWbName(HttpServletRequest request)
	{
		String name = (String) request.getAttribute("WorkerBean");
		return name != null ? name : request.getParameter("WorkerBean");
	}

	/** The next page the request names, or null. */
	protected String findNextPage(HttpServletRequest request)
	{
		return nextPageParam(request);
	}

	/** The CDO spec (xml) of the next page the request names, or null. */
	protected String findNextPageXml(HttpServletRequest request)
	{
		return toXml(nextPageParam(request));
	}

	private String nextPageParam(HttpServletRequest request)
	{
		String page = request.getParameter(NEXT_PAGE);
		return page == null || page.trim().length() == 0 ? null : page.trim();
	}

	/** The CDO spec (xml) of this bean's next page, or null. */
	public String getNextPageXml()
	{
		return toXml(getNextPage());
	}

	/** page.jsp (with or without parameters) to page.xml; an xml name stays, other names give null. */
	protected static String toXml(String page)
	{
		if (page == null)
			return null;
		String lower = page.toLowerCase();
		int i = lower.indexOf(".jsp");
		if (i > 0)
			return page.substring(0, i) + ".xml";
		return lower.indexOf(".xml") > 0 ? page : null;
	}

	public boolean isDataRequest(HttpServletRequest request)
	{
		return request.getParameter("SplitWorkerBean") != null;
	}

	public boolean isUiRequest(HttpServletRequest request)
	{
		return !isDataRequest(request) && request.getParameter("NextPageKey") != null;
	}

	public boolean isNonSplitRequest(HttpServletRequest request)
	{
		return !isDataRequest(request) && request.getParameter("NextPageKey") == null;
	}

	/**
	 * The CDO spec of the XBean output properties of a worker bean class: the
	 * OutputMap contents of the className_prop.xml files of the class and its
	 * superclasses (the InputMap of the same files holds the input
	 * properties); null when there are none.
	 */
	public String getXbeanOutputProp(String className, ServletContext context)
	{
		StringBuffer buf = new StringBuffer();
		try
		{
			for (Class c = Class.forName(className); c != null && c != Object.class; c = c.getSuperclass())
			{
				File file = new File(context.getRealPath(PROP_DIR + c.getName().replace('.', '/') + "_prop.xml"));
				if (!file.isFile())
					continue;
				String xml = PreProcFile.readFile(file.getPath(), "UTF-8");
				int start = xml.indexOf("<OutputMap");
				int end = xml.lastIndexOf("</OutputMap>");
				if (start >= 0 && end > start)
					buf.append(xml.substring(xml.indexOf('>', start) + 1, end));
			}
		}
		catch (Exception e)
		{
			throw new SDKException("Read the output properties of " + className, e);
		}
		return buf.length() == 0 ? null : "<xml Id=\"CDO\">" + buf + "</xml>";
	}
}

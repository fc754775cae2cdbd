package com.mellano.fesdk.webframework;

import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Worker bean creation of the servlet controller: a worker bean is created
 * by its coupling layer's class mapper and handed its data context, locale
 * manager and class mapper before it processes a request.
 */
public class ControllerServlet
{
	/** The real path of WEB-INF, set at start-up. */
	public static String WEBINFROOTDIR;
	/** The front-end configuration file, below the web application root. */
	private static final String FECONFIG = "WEB-INF/mellano-fe-config.xml";

	private static CouplingLayerConfigLookup s_layerLookup;

	/** The coupling layers, read from FECONFIG on first use. */
	private static synchronized CouplingLayerConfigLookup getLayerLookup(ServletContext context)
	{
		if (s_layerLookup == null)
		{
			CouplingLayerConfigLookup lookup = new CouplingLayerConfigLookup();
			lookup.init(context, null, FECONFIG);
			s_layerLookup = lookup;
		}
		return s_layerLookup;
	}

	/**
	 * Creates the named worker bean ready to process the request; without a
	 * layer the bean's own coupling layer is used. The bean is kept in the
	 * request attribute WorkerBeanInstance and added to the list WorkerBeanArray
	 * of the beans the controller cleans up at the end of the request.
	 */
	public static WorkerBean createWorkerBean(HttpServletRequest request, String targetName, CouplingLayerConfig layerconfig)
	{
		if (layerconfig == null)
			layerconfig = getLayerLookup(request.getSession().getServletContext()).getCouplingLayerConfig(targetName);
		ClassMapper mapper = layerconfig.getMapper();
		RequestDataContext reqDataCtx = layerconfig.getRequestDataCtx(request);
		SessionDataContext sesDataCtx = reqDataCtx.getSessionDataCtx();
		LocaleManagerBase locMgr = sesDataCtx.getLocaleManager();
		locMgr.setSessionContext(sesDataCtx);

		WorkerBeanDataContext wbDataCtx = layerconfig.getWorkerBeanDataCtx();
		reqDataCtx.setCurrentWorkerBeanDataCtx(wbDataCtx);
		wbDataCtx.setRequestDataCtx(reqDataCtx);
		wbDataCtx.setCouplingLayerConfig(layerconfig);
		wbDataCtx.setLocaleManager(locMgr);
		JspUtil jspUtil = (JspUtil) request.getAttribute("JspUtil");
		if (jspUtil == null)
		{
			jspUtil = (JspUtil) mapper.getInstance(reqDataCtx, JspUtil.class.getName());
			jspUtil.setServletContext(layerconfig.getServletContext());
			jspUtil.setRequest(request);
			jspUtil.setLocaleManager(locMgr);
			request.setAttribute("JspUtil", jspUtil);
		}
		wbDataCtx.setJspUtil(jspUtil);

		WorkerBean wb = (WorkerBean) mapper.getInstance(reqDataCtx, targetName);
		wb.setLocaleManager(locMgr);
		wb.setWorkerBeanDataCtx(wbDataCtx);
		if (wb instanceof SDKWorkerBeanImpl)
			((SDKWorkerBeanImpl) wb).setClassMapper(mapper);
		request.setAttribute("WorkerBeanInstance", wb);
		ArrayList beans = (ArrayList) request.getAttribute("WorkerBeanArray");
		if (beans == null)
			request.setAttribute("WorkerBeanArray", beans = new ArrayList());
		beans.add(wb);
		return wb;
	}
}

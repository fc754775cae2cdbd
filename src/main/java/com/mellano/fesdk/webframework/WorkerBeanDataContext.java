package com.mellano.fesdk.webframework;

/**
 * What a worker bean works with: its request data context, its coupling
 * layer, the page helper and the locale manager.
 */
public abstract class WorkerBeanDataContext
{
	protected RequestDataContext m_reqDataCtx;
	protected CouplingLayerConfig m_layerConfig;
	protected JspUtil m_jspUtil;
	protected LocaleManagerBase m_locMgr;
	/** The next page as the worker bean named it, before the JSP pre-processor replaced it. */
	protected String m_preProcessedJspName;

	public RequestDataContext getRequestDataContext()
	{
		return m_reqDataCtx;
	}

	public void setRequestDataCtx(RequestDataContext reqDataCtx)
	{
		m_reqDataCtx = reqDataCtx;
	}

	public CouplingLayerConfig getCouplingLayerConfig()
	{
		return m_layerConfig;
	}

	public void setCouplingLayerConfig(CouplingLayerConfig layerConfig)
	{
		m_layerConfig = layerConfig;
	}

	public JspUtil getJspUtil()
	{
		return m_jspUtil;
	}

	public void setJspUtil(JspUtil jspUtil)
	{
		m_jspUtil = jspUtil;
	}

	public void setLocaleManager(LocaleManagerBase locMgr)
	{
		m_locMgr = locMgr;
	}

	public void setPreProcessedJspName(String jspName)
	{
		m_preProcessedJspName = jspName;
	}
}

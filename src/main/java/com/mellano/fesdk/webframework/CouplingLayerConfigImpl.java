package com.mellano.fesdk.webframework;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A coupling layer read from its CouplingLayer element (see
 * CouplingLayerConfigLookup): the attributes sessionDataCtx, requestDataCtx
 * and wbDataCtx name the data context classes, the ClassMapper child element
 * the class mapper, which reads the rest of that element. The mapper must
 * map com.mellano.fesdk.webframework.LocaleManagerBase: every session gets
 * its locale manager from it.
 */
public abstract class CouplingLayerConfigImpl implements CouplingLayerConfig
{
	protected String m_layerId;
	protected ServletContext m_servletContext;
	protected ClassMapperImpl m_mapper;
	protected String m_sessionDataCtxClass;
	protected String m_requestDataCtxClass;
	protected String m_wbDataCtxClass;

	public CouplingLayerConfigImpl(String layerId)
	{
		m_layerId = layerId;
	}

	/** Reads the layer element; without a servlet config the servlet context must be set already. */
	public void init(ServletConfig conf, Node layerNode)
	{
		if (conf != null)
			m_servletContext = conf.getServletContext();
		Element layer = (Element) layerNode;
		m_sessionDataCtxClass = attribute(layer, "sessionDataCtx", LayerSessionDataCtxImpl.class);
		m_requestDataCtxClass = attribute(layer, "requestDataCtx", RequestDataCtxImpl.class);
		m_wbDataCtxClass = attribute(layer, "wbDataCtx", WorkerBeanDataCtxImpl.class);
		Element mapper = (Element) layer.getElementsByTagName("ClassMapper").item(0);
		if (mapper == null)
			throw new SDKException("Coupling layer " + m_layerId + " has no ClassMapper");
		m_mapper = (ClassMapperImpl) BeanFactoryImpl.newInstance(attribute(mapper, "class", ClassMapperImpl.class));
		m_mapper.init(m_servletContext, mapper);
	}

	private static String attribute(Element elm, String name, Class def)
	{
		String value = elm.getAttribute(name);
		return value.length() > 0 ? value : def.getName();
	}

	public ClassMapper getMapper()
	{
		return m_mapper;
	}

	public ServletContext getServletContext()
	{
		return m_servletContext;
	}

	public String getSessionDataContextId()
	{
		return m_layerId + "SessionDataCtx";
	}

	public String getRequestDataContextId()
	{
		return m_layerId + "RequestDataCtx";
	}

	/** The layer's session data context, created with the session's locale manager on first use. */
	public SessionDataContext getSessionDataCtx(HttpServletRequest request)
	{
		HttpSession session = request.getSession(true);
		SessionDataContext ctx;
		synchronized (session)
		{
			ctx = (SessionDataContext) session.getAttribute(getSessionDataContextId());
			if (ctx == null)
			{
				ctx = (SessionDataContext) BeanFactoryImpl.newInstance(m_sessionDataCtxClass);
				ctx.m_httpSession = session;
				ctx.m_locMgr = (LocaleManagerBase) m_mapper.getInstance(null, LocaleManagerBase.class.getName());
				session.setAttribute(getSessionDataContextId(), ctx);
			}
		}
		ctx.m_httpSession = session;
		return ctx;
	}

	public RequestDataContext getRequestDataCtx(HttpServletRequest request)
	{
		RequestDataContext ctx = (RequestDataContext) request.getAttribute(getRequestDataContextId());
		if (ctx == null)
		{
			ctx = (RequestDataContext) BeanFactoryImpl.newInstance(m_requestDataCtxClass);
			ctx.m_request = request;
			ctx.setSessionDataContext(getSessionDataCtx(request));
			request.setAttribute(getRequestDataContextId(), ctx);
		}
		return ctx;
	}

	public WorkerBeanDataContext getWorkerBeanDataCtx()
	{
		return (WorkerBeanDataContext) BeanFactoryImpl.newInstance(m_wbDataCtxClass);
	}
}

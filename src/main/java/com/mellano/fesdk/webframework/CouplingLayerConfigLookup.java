package com.mellano.fesdk.webframework;

import java.io.File;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the coupling layers from the front-end configuration file and finds
 * the layer of a worker bean. The file looks like
 * <pre>
 * &lt;CouplingLayers&gt;
 *   &lt;CouplingLayer id="clfy" class="com.dalvatec.webframework.ClarifyLayerConfig" packages="com.dalvatec,mellano"
 *       sessionDataCtx="com.dalvatec.webframework.ClfySessionDataCtx"
 *       requestDataCtx="com.dalvatec.webframework.ClfyRequestDataCtx"
 *       wbDataCtx="com.dalvatec.webframework.ClfyWBDataCtx"&gt;
 *     &lt;ClassMapper class="com.dalvatec.webframework.ClarifyClassMapper"
 *         factory="com.dalvatec.webframework.ClarifyDefaultFactory"&gt;
 *       &lt;Interface factory="com.dalvatec.webframework.ClarifyInterfaceFactory"&gt;
 *         &lt;name&gt;com.mellano.fesdk.webframework.LocaleManagerBase&lt;/name&gt;
 *         &lt;name&gt;com.mellano.fesdk.webframework.SDKCdoManager&lt;/name&gt; (and the other interfaces the factory maps)
 *       &lt;/Interface&gt;
 *     &lt;/ClassMapper&gt;
 *   &lt;/CouplingLayer&gt;
 * &lt;/CouplingLayers&gt;
 * </pre>
 * A worker bean belongs to the layer with the longest package prefix its
 * class name starts with, else to the first layer. The layer class has a
 * constructor taking the layer id.
 */
public class CouplingLayerConfigLookup
{
	protected Vector m_layers = new Vector();
	/** Pairs of package prefix and layer. */
	protected Vector m_prefixes = new Vector();

	/** Reads the file at the given path below the web application root. */
	public void init(ServletConfig conf, String configPath)
	{
		init(conf.getServletContext(), conf, configPath);
	}

	/** As init(ServletConfig, String), also without a servlet config. */
	void init(ServletContext context, ServletConfig conf, String configPath)
	{
		try
		{
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(context.getRealPath(configPath))).getElementsByTagName("CouplingLayer");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element elm = (Element) list.item(i);
				CouplingLayerConfigImpl layer = (CouplingLayerConfigImpl) Class.forName(elm.getAttribute("class"))
					.getConstructor(new Class[] { String.class }).newInstance(new Object[] { elm.getAttribute("id") });
				layer.m_servletContext = context;
				layer.init(conf, elm);
				m_layers.addElement(layer);
				String[] packages = elm.getAttribute("packages").split(",");
				for (int j = 0; j < packages.length; j++)
				{
					if (packages[j].trim().length() > 0)
						m_prefixes.addElement(new Object[] { packages[j].trim(), layer });
				}
			}
		}
		catch (SDKException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SDKException("Read coupling layers from " + configPath, e);
		}
	}

	public CouplingLayerConfig[] getAllLayerConfigs()
	{
		CouplingLayerConfig[] layers = new CouplingLayerConfig[m_layers.size()];
		m_layers.copyInto(layers);
		return layers;
	}

	/** The layer of the named worker bean. */
	public CouplingLayerConfig getCouplingLayerConfig(String wbName)
	{
		if (m_layers.isEmpty())
			throw new SDKException("No coupling layer is configured");
		CouplingLayerConfig layer = (CouplingLayerConfig) m_layers.firstElement();
		int best = -1;
		for (int i = 0; wbName != null && i < m_prefixes.size(); i++)
		{
			Object[] prefix = (Object[]) m_prefixes.elementAt(i);
			String pkg = (String) prefix[0];
			if (wbName.startsWith(pkg) && pkg.length() > best)
			{
				best = pkg.length();
				layer = (CouplingLayerConfig) prefix[1];
			}
		}
		return layer;
	}
}

package com.mellano.fesdk.webframework;

import com.dalvatec.webframework.CdoManager;

import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates the Go, GoData and GoState objects of a process graph node.
 * <p>
 * A node is either <code>&lt;Go type=".." path=".." goId=".." arg=".."/&gt;</code> or
 * <code>&lt;GoInline&gt;</code>. The type names the classes m_classPath + type + "Go",
 * "GoData" and "GoState". The data element of the Go is
 * <ul>
 * <li>for a GoInline without a type attribute: its first child element, whose name is the type;</li>
 * <li>for a GoInline with a type attribute: the GoInline itself;</li>
 * <li>for a Go: the document element of its XML, read once into the xmlObjectDomCache,
 * from the given cachable factory or else from the file WEB-INF/JavaClassesXml/path/goId.xml;
 * when there is neither, the Go node itself.</li>
 * </ul>
 * The arg attribute maps CDOs and CDO collections of the caller's CDO manager into
 * the child manager of the Go: a comma-separated list of <code>source(target)</code>
 * or <code>source</code> entries, each passed by reference unless prefixed with
 * <code>VALUE:</code> (<code>REF:</code> may be written too). A source CDO the caller
 * does not have is created empty in the caller's manager, so the Go can hand data
 * out through it. Without an arg, or with arg="_sendAllCdo", all CDOs and CDO
 * collections are passed by reference under their own names.
 */
public abstract class SDKGoFactory
{
	private static final String GO_XML_DIR = "JavaClassesXml/";

	public JspUtil m_SDKJspUtil = null;
	/** the package prefix of the Go classes */
	public String m_classPath = "";

	public SDKGoFactory()
	{
	}

	public SDKGoFactory(WorkerBeanDataContext wbDataCtx)
	{
		setWBDataCtx(wbDataCtx);
	}

	/**
	 * Takes the JspUtil of the worker bean if the factory has none.
	 */
	public void setWBDataCtx(WorkerBeanDataContext wbDataCtx)
	{
		// A JspUtil the factory already has is kept; a later context does not replace it.
		if (m_SDKJspUtil == null && wbDataCtx != null)
			m_SDKJspUtil = wbDataCtx.getJspUtil();
	}

	/** returns the cache of the Go XML data, or null to read it every time */
	protected abstract Cache ol_checkDomCache();

	protected abstract SDKGoImpl ol_createGoObj(String className);

	protected abstract SDKBaseGoData ol_createGoDataObj(String className);

	protected abstract SDKBaseGoState ol_createGoStateObj(String className);

	/** hands the session of the factory to the created Go */
	protected abstract void ol_setGoObjSession(Object go);

	/**
	 * Creates the Go of the node with its data, its state and its child CDO manager.
	 *
	 * @param cdoMgr the CDO manager of the caller
	 * @param goNode a Go or GoInline element
	 * @param goCachableFactory builds the XML data of a Go node, or null for its file
	 */
	public Object createObject(CdoManager cdoMgr, Node goNode, SDKGoDataCachableFactoryBase goCachableFactory)
	{
		Element node = (Element) goNode;
		Element top = node;
		Element data = node;
		String type = node.getAttribute("type");
		if (node.getNodeName().equalsIgnoreCase("GoInline"))
		{
			if (type.length() == 0)
			{
				// Stops at the first element child, since data then differs from node; text and
				// comments are skipped.
				for (Node n = node.getFirstChild(); n != null && data == node; n = n.getNextSibling())
				{
					if (n.getNodeType() == Node.ELEMENT_NODE)
						data = (Element) n;
				}
				if (data == node)
					throw new SDKGoError(1, "GoInline node has no child element.");
				type = data.getNodeName();
			}
		}
		else
		{
			if (type.length() == 0)
				throw new SDKGoError(1, "No type attribute was specified for Go tag.");
			// null means no factory and no file; the Go node itself then serves as both data and
			// top element.
			Element loaded = loadGoData(node, goCachableFactory);
			if (loaded != null)
				top = data = loaded;
		}

		// E.g. m_classPath "com.x." and type "Case" give com.x.CaseGo, com.x.CaseGoData and
		// com.x.CaseGoState.
		String className = m_classPath + type;
		SDKGoImpl go = ol_createGoObj(className + "Go");
		SDKBaseGoData goData = ol_createGoDataObj(className + "GoData");
		goData.m_DocElement = data;
		goData.m_TopElement = top;
		goData.m_GoNode = node;
		goData.m_SDKJspUtil = m_SDKJspUtil;
		go.m_SDKGoData = goData;
		go.m_SDKGoState = ol_createGoStateObj(className + "GoState");
		go.m_parentCdoManager = cdoMgr;
		// mapCdos reads go.m_SDKCDOManager, so the child manager has to exist first.
		go.ol_createCdoMgr();
		mapCdos(go, cdoMgr, node.getAttribute("arg"));
		ol_setGoObjSession(go);
		return go;
	}

	/**
	 * Returns the document element of the XML data of the Go node, or null if it has none.
	 */
	protected Element loadGoData(Element node, SDKGoDataCachableFactoryBase goCachableFactory)
	{
		String goId = node.getAttribute("goId");
		// E.g. path "case" and goId "edit" give "case/edit", and the file key
		// "JavaClassesXml/case/edit.xml".
		String key = node.getAttribute("path") + "/" + goId;
		CachableFactory factory = goCachableFactory;
		if (goCachableFactory != null)
		{
			// The given factory is told the goId and JspUtil on each call, before it builds.
			goCachableFactory.m_goId = goId;
			goCachableFactory.m_SDKJspUtil = m_SDKJspUtil;
		}
		else
		{
			key = GO_XML_DIR + key + ".xml";
			// Without a goId or the file, there is no data and the Go node is used.
			if (goId.length() == 0 || !FileCachableFactory.getFile(key).isFile())
				return null;
			SDKGoDataFileCachableFactory fileFactory = new SDKGoDataFileCachableFactory();
			fileFactory.m_SDKJspUtil = m_SDKJspUtil;
			factory = fileFactory;
		}

		SDKGoDataCachable goData;
		try
		{
			Cache cache = ol_checkDomCache();
			// With a cache, the XML is read once per key; without one, it is built on every call.
			goData = (SDKGoDataCachable) (cache != null ? cache.getCacheObject(key, factory) : factory.build(key));
		}
		catch (RuntimeException e)
		{
			// Runtime errors pass unchanged; checked ones become SDKGoError 3.
			throw e;
		}
		catch (Exception e)
		{
			throw new SDKGoError(3, "Reading the GoData " + key + " failed: " + e.getMessage());
		}
		Element element = (goData == null) ? null : goData.getGoDataElement();
		// A factory that yields nothing is an error; only a missing file falls back to the Go
		// node.
		if (element == null)
			throw new SDKGoError(3, "No GoData was found for " + key);
		return element;
	}

	/**
	 * Maps the CDOs named by the arg of the Go node into the child manager of the Go.
	 */
	protected void mapCdos(SDKGoImpl go, CdoManager parent, String arg)
	{
		SDKCdoManagerImpl child = go.m_SDKCDOManager;
		if (arg.length() == 0 || arg.equals("_sendAllCdo"))
		{
			Vector names = parent.getCdoNameList();
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String) names.elementAt(i);
				go.ol_addCdoByRef(child, parent.getCdoByName(name), name);
			}
			names = parent.getCdoColNameList();
			for (int i = 0; i < names.size(); i++)
			{
				String name = (String) names.elementAt(i);
				go.ol_addCdoColByRef(child, parent.getCdoColByName(name), name);
			}
			return;
		}

		StringTokenizer entries = new StringTokenizer(arg, ",");
		while (entries.hasMoreTokens())
		{
			String entry = entries.nextToken().trim();
			// The prefixes are case-sensitive; an entry without one is passed by reference.
			boolean byValue = entry.startsWith("VALUE:");
			if (byValue || entry.startsWith("REF:"))
				entry = entry.substring(entry.indexOf(':') + 1).trim();
			int p = entry.indexOf('(');
			String source = (p < 0) ? entry : entry.substring(0, p).trim();
			// "a(b)" maps source a to target b. A '(' with no ')' makes substring throw
			// StringIndexOutOfBoundsException.
			String target = (p < 0) ? entry : entry.substring(p + 1, entry.lastIndexOf(')')).trim();

			// Collections are looked up first, so a collection wins over a CDO of the same name.
			SDKCdoCol col = parent.getCdoColByName(source);
			if (col != null)
			{
				if (byValue)
					go.ol_addCdoColByValue(child, col, target);
				else
					go.ol_addCdoColByRef(child, col, target);
				continue;
			}
			SDKCdo cdo = parent.getCdoByName(source);
			if (cdo == null)
				cdo = go.ol_createCdo(parent, source);
			if (byValue)
				go.ol_addCdoByValue(child, cdo, target);
			else
				go.ol_addCdoByRef(child, cdo, target);
		}
	}
}

/*
 * Configures a worker bean's save and load beans from an XML descriptor that is found from the
 * bean's runtime class name. The constructor parses the descriptor, records the Go elements typed
 * SaveBean and LoadBean, and sets the bean names as path.name. createCDO then creates the
 * GoFactory. createSaveBean and createLoadBean build a go from the stored element and hand its
 * CdoManager to the bean. setupSaveBean and doSave add the servlet-context caches and the refresh
 * parameters. createSaveBean and createLoadBean use m_goFactory directly, so getGoFactory must
 * already have run.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlWorkerBeanImpl extends WorkerBeanImpl {

	/**
	 * Created on first use by getGoFactory.
	 */
	private GoFactory m_goFactory = null;
	private Document m_domDocument = null;
	private Element m_goNodeSB = null;
	private Element m_goNodeLB = null;
	private String m_strWorkerBeanName = "";

	public XmlWorkerBeanImpl() {

		// getClass() gives the runtime subclass, so each subclass maps to its own descriptor file.
		m_strWorkerBeanName = this.getClass().getName();
		// parseWorkerBeanXml throws GoError without it being declared here, so a SaveBean or
		// LoadBean Go that lacks path or name makes construction fail.
		parseWorkerBeanXml();
	}

	public String getWorkerBeanName() {
		return m_strWorkerBeanName;
	}

	/**
	 * A document set here makes any later parseWorkerBeanXml call skip reading the file.
	 */
	protected void setDocument(Document doc) { 
		m_domDocument = doc;
	}

	protected Document getDocument() {
		return m_domDocument;
	}

	protected GoFactory getGoFactory() {

		if (m_goFactory == null) {
			m_goFactory = new GoFactory(getSession(), getBeanFactory(),
					getJspUtil());
		}
		return m_goFactory;
	}

	protected void parseWorkerBeanXml() throws GoError {

		Trace.entry(m_TraceComp, "parseWorkerBeanXml");
		// The file is read only when no document is held yet; later calls reuse the stored one.
		if (m_domDocument == null) {

			Document doc = null;
			try {
				StringBuffer strbufXMLPath = new StringBuffer(JspUtil
						.mapBean2BeanXml(m_strWorkerBeanName,
								EditSaveBaseSB.WEBINFROOTDIR
										+ "/JavaClassesXml"));
				DOMParser parser = new DOMParser();
				Trace.debug(m_TraceComp, strbufXMLPath.toString());
				InputSource src = new InputSource(strbufXMLPath.toString());
				parser.parse(src);
				doc = parser.getDocument();
			} catch (SAXException e1) {
				doc = null;
				Trace.error(m_TraceComp, e1.getMessage());
			} catch (IOException e2) {
				doc = null;
				Trace.error(m_TraceComp, e2.getMessage());
			} finally {
				// A failed parse has already been traced, and the method returns without setting
				// any bean names.
				if (doc == null)
					return;
				m_domDocument = doc;
			}
		}

		Node tmpNode = null;
		Node nodeItem = null;
		NodeList nlist = m_domDocument.getElementsByTagName("Go");
		int nlength = nlist.getLength();
		// Every Go element is scanned; the type match ignores case, elements without a type are
		// skipped, and when two share a type the later one wins.
		for (int i = 0; i < nlength; ++i) {
			tmpNode = nlist.item(i);
			nodeItem = tmpNode.getAttributes().getNamedItem("type");
			if (nodeItem != null) {
				if (nodeItem.getNodeValue().equalsIgnoreCase("SaveBean")) {
					m_goNodeSB = (Element) tmpNode;
				} else if (nodeItem.getNodeValue().equalsIgnoreCase("LoadBean")) {
					m_goNodeLB = (Element) tmpNode;
				}
			}
		}

		if (m_goNodeSB != null) {
			String strPath = "";
			String strName = "";

			tmpNode = m_goNodeSB.getAttributes().getNamedItem("path");

			// Error code 8 means a missing path and code 2 a missing name, and the same codes are
			// used for the load bean.
			if (tmpNode == null) {
				throw new GoError(8,
						"No path attribute was specified for Go tag.");
			}
			strPath = tmpNode.getNodeValue();
			tmpNode = m_goNodeSB.getAttributes().getNamedItem("name");
			if (tmpNode == null) {
				throw new GoError(2,
						"No name attribute was specified for Go tag.");
			}
			strName = tmpNode.getNodeValue();

			StringBuffer pathname = new StringBuffer();
			// A path of "beans" and a name of "EditSB" give the save bean name "beans.EditSB".
			pathname.append(strPath).append(".").append(strName);
			setSaveBeanName(pathname.toString());

		}

		if (m_goNodeLB != null) {
			String strPath = "";
			String strName = "";
			tmpNode = m_goNodeLB.getAttributes().getNamedItem("path");
			if (tmpNode == null) {
				throw new GoError(8,
						"No path attribute was specified for Go tag.");
			}
			strPath = tmpNode.getNodeValue();
			tmpNode = m_goNodeLB.getAttributes().getNamedItem("name");
			if (tmpNode == null) {
				throw new GoError(2,
						"No name attribute was specified for Go tag.");
			}
			strName = tmpNode.getNodeValue();

			StringBuffer pathname = new StringBuffer();
			pathname.append(strPath).append(".").append(strName);
			setLoadBeanName(pathname.toString());
		}
		Trace.exit(m_TraceComp, "parseWorkerBeanXml");
	}

	@Override
	protected void createCDO(HttpServletRequest request) {

		super.createCDO(request);
		// Called only for its side effect of creating m_goFactory before the save and load beans
		// are built.
		getGoFactory();

	}

	@Override
	protected void setupSaveBean(HttpServletRequest request) {

		super.setupSaveBean(request);
		if (m_SaveBean != null) {
			ServletContext myContext = getJspUtil().getServletContext();
			// Both caches are shared through servlet-context attributes, and the casts require the
			// save bean to be an EditSaveBaseSB.
			Cache sbXmlCache = (Cache) myContext.getAttribute("sbXmlCache");
			((EditSaveBaseSB) m_SaveBean).setXMLCache(sbXmlCache);			
			Cache sbObjCache = (Cache) myContext.getAttribute("sbObjCache");
			((EditSaveBaseSB) m_SaveBean).setDbObjectCache(sbObjCache);		
		}

	}

	@Override
	protected void doSave(HttpServletRequest request) throws CboError {

		super.doSave(request);
		if (m_SaveBean != null) {
			// Publishes the save bean's refresh parameters under WM_REFRESH_PARAMS after the base
			// save has run.
			getMessageBean().setAttribute("WM_REFRESH_PARAMS",
					((EditSaveBaseSB) m_SaveBean).getRefreshParams());
		}

	}

	@Override
	protected void createSaveBean(Session ClfySession) {

		super.createSaveBean(ClfySession);
		if (m_SaveBean != null) {

			// The go is built against this bean's CDO manager from the SaveBean element, and the
			// save bean receives the go's own mapped CdoManager.
			GoImpl goObj = (GoImpl) m_goFactory.createObject(m_CDOManager,
					m_goNodeSB);

			CdoManager mappedCdoMgr = goObj.getCdoManager();
			((EditSaveBaseSB) m_SaveBean).setCdoManager(mappedCdoMgr);

			goObj = null;

		}

	}

	@Override
	protected void createLoadBean(Session ClfySession) {

		super.createLoadBean(ClfySession);
		if (m_LoadBean != null) {

			// Same mapping as for the save bean, except that the load bean must be a QueryMapLB.
			GoImpl goObj = (GoImpl) m_goFactory.createObject(m_CDOManager,
					m_goNodeLB);
			CdoManager mappedCdoMgr = goObj.getCdoManager();
			((QueryMapLB) m_LoadBean).setCdoManager(mappedCdoMgr);
			goObj = null;
		}

	}
}

/*
 * Turns an action XML string into a go object built by a NextPageWBGoFactory, runs it, and exposes
 * the resulting CDO data. The XML comes from setGoXml or, failing that, from the ACTION_XML
 * request parameter. initLoad builds the factory from the session's "SessionObject" and then
 * parses the XML, so the factory exists before createObject needs it. doLoad runs the go and
 * removes any "requestCdo" whether or not it succeeds. The getters return output only when the go
 * is a SequenceGo, either as CDO XML or as an Xdo; several call cleanUp, so they are meant as the
 * final read.
 */
package com.dalvatec.webframework;

import mellano.core.CoreRuntimeException;

import com.mellano.uif.common.datatype.UiDescriptorVo;
import com.mellano.uif.common.datatype.Xdo;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.common.search.SearchAdapterBean;
import com.dalvatec.util.trace.Trace;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlActionWB extends WorkerBeanImpl {
	protected NextPageWBGoFactory m_goFactory = null;
	protected GoImpl m_goObj;
	private String m_wbId;

	protected void initLoad(HttpServletRequest request, Session ClfySession)
			throws CboError {
		// getSession(true) creates an HTTP session if none exists, so the attribute lookup below
		// always has a session to read.
		HttpSession session = request.getSession(true);
		Session cboSession = (Session) session.getAttribute("SessionObject");

		// The factory must be set before processGo, because createObject calls m_goFactory
		// directly.
		setGoFactory(session, cboSession);
		processGo(request);
	}

	protected void doLoad(HttpServletRequest request) throws CboError {
		try {
			// Do not pass in request, the request will be null
			m_goObj.processRequest(null, m_goFactory);
		} catch (GoDeriveError ex) {
			// Derivation errors are ignored here.
		} catch (DisplayableException e) {
			// Displayable errors pass through unchanged instead of being wrapped in a CboError by
			// the general handler below.
			throw e;

		} catch (Exception e) {
			// Prefers the localized message and falls back to getMessage; the CboError keeps the
			// original cause and stack trace so traces point at the failing go code.
			String msg = ((e.getLocalizedMessage() != null) ? e.getLocalizedMessage()
					: e.getMessage());
			CboError error = new CboError(this.getClass().getName() + ":"
					+ "execute()", -1, msg);
			error.initCause(e);
			error.setStackTrace(e.getStackTrace());
			throw error;
		} finally {

			// Runs on success and on every error path, so a requestCdo created by checkRequestCdo
			// does not outlive this load.
			if (m_CDOManager.getCdoByName("requestCdo") != null)
				m_CDOManager.deleteCdoByName("requestCdo");

		}
	}

	/**
	 * When null or empty, processGo replaces this with the ACTION_XML request parameter, so
	 * setGoXml must run before initLoad to take effect.
	 */
	public String m_XmlActionValue = null;

	public void setGoXml(String xmlGo) {
		m_XmlActionValue = xmlGo;
	}

	/**
	 * Unlike getCdoDataFromWB and getCdoData, this does not call cleanUp, so it can be read again
	 * afterwards.
	 */
	public String getCdoData(String strJspXmlFilename) {
		if (m_goObj instanceof SequenceGo) {
			return ((SequenceGo) m_goObj).getCdoXml(m_CDOManager
					.getMarkedXMLString(true));
		} else {
			return "";
		}
	}

	public String getCdoDataFromWB(String strWorkerBeanName) {
		if (m_goObj instanceof SequenceGo) {
			String strCdo = ((SequenceGo) m_goObj).getCdoXml(m_CDOManager
					.getMarkedXMLString(true));
			cleanUp();
			return strCdo;
		} else {
			return "";
		}
	}

	public String getCdoData() {
		if (m_goObj instanceof SequenceGo) {
			String strCdo = ((SequenceGo) m_goObj).getCdoXml(m_CDOManager
					.getMarkedXMLString(true));
			cleanUp();
			return strCdo;
		} else {
			return "";
		}
	}

	/**
	 * Builds a new factory on each call from the CBO session, this bean's bean factory and
	 * JspUtil, and shares this bean's data context with it.
	 */
	public void setGoFactory(HttpSession session, Session cboSession) {
		JspUtil jspUtil = (JspUtil) m_wbDataCtx.getJspUtil();
		m_goFactory = new NextPageWBGoFactory(cboSession, m_BeanFactory, jspUtil);
		m_goFactory.setWBDataCtx(this.getWorkerBeanDataCtx());
	}

	/**
	 * Guarantees that requestCdo exists with a wb_nextpage field, added empty; an existing field
	 * keeps its value.
	 */
	public void checkRequestCdo() {
		if (m_CDOManager.getCdoByName("requestCdo") == null) {
			m_CDOManager.createCdo("requestCdo").addField("wb_nextpage", "");
		} else if (!m_CDOManager.getCdoByName("requestCdo").getFieldNameList()
				.contains("wb_nextpage"))
			m_CDOManager.getCdoByName("requestCdo").addField("wb_nextpage", "");
	}

	protected void processGo(HttpServletRequest request) {
		// A value already given through setGoXml wins over the request parameter.
		if (m_XmlActionValue == null || m_XmlActionValue.length() == 0) {
			m_XmlActionValue = request.getParameter("ACTION_XML");
		}
		Trace.info(m_TraceComp, m_XmlActionValue);
		DOMParser parser;
		Document doc = null;

		try {
			parser = new DOMParser();
			// The action XML comes from the request, so external entities are not resolved
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			InputSource source = new InputSource(new StringReader(
					m_XmlActionValue));
			parser.parse(source);
			doc = parser.getDocument();
			// The document's first child is handed to the factory as the top-level go node.
			Node goNode = doc.getFirstChild();

			// Extracting request cdo object
			checkRequestCdo();
			createObject(goNode);

		} catch (SAXException e1) {
			doc = null;
			Trace.error(m_TraceComp,
					"SAXException occurs due to either the XML parser or the application error \n"
							+ e1.getMessage());
		} catch (IOException e2) {
			doc = null;
			Trace.error(m_TraceComp, "IOException occurs \n " + e2.getMessage());
		}

	}

	/**
	 * Creates the go based on the go factory implementation.
	 * 
	 * @param goNode
	 *            the top level node to pass to the factory.
	 */
	public void createObject(Node goNode) {
		// Replaces any previous go; the cast requires the factory to return a GoImpl.
		m_goObj = (GoImpl) m_goFactory.createObject(m_CDOManager, goNode);

	}

	/**
	 * The whole CDO manager is converted to an Xdo, narrowed by the SequenceGo, then
	 * post-processed under the go's m_wbId; any failure in that step becomes an unchecked
	 * CoreRuntimeException.
	 */
	public Xdo getXdoData(String strJspXmlFilename) {
		if (m_goObj instanceof SequenceGo) {
			UiDescriptorVo uiDesc = getUiDescriptor();
			Xdo cdoXdo = ((SequenceGo) m_goObj).getXdoData(CrmConvertObject2Xdo
					.convertCdoManager2Xdo(m_CDOManager, getSession(),
							getXdoFactory(), true));
			try {
				String wbname = ((SequenceGo) m_goObj).m_wbId;
				cdoXdo = SearchAdapterBean.processOutPut(wbname, cdoXdo);
			} catch (Throwable t) {
				throw new CoreRuntimeException(t);
			}
			if (uiDesc != null)
				cdoXdo.setValue("UiDescriptor", uiDesc);
			return cdoXdo;

		} else {

			return null;
		}
	}

	/**
	 * Same result as getXdoData(String), but it ends with cleanUp.
	 */
	public Xdo getXdoDataFromWB(String strWorkerBeanName) {
		if (m_goObj instanceof SequenceGo) {
			UiDescriptorVo uiDesc = getUiDescriptor();
			Xdo cdoXdo = ((SequenceGo) m_goObj).getXdoData(CrmConvertObject2Xdo
					.convertCdoManager2Xdo(m_CDOManager, getSession(),
							getXdoFactory(), true));
			try {
				String wbname = ((SequenceGo) m_goObj).m_wbId;
				cdoXdo = SearchAdapterBean.processOutPut(wbname, cdoXdo);
			} catch (Throwable t) {
				throw new CoreRuntimeException(t);
			}
			if (uiDesc != null)
				cdoXdo.setValue("UiDescriptor", uiDesc);
			cleanUp();
			return cdoXdo;

		} else {

			return null;
		}
	}

	/**
	 * The worker bean name comes from the factory's next-page WorkerBeanGo rather than m_wbId, and
	 * getUiDescriptor is called only after setNextPage may have run.
	 */
	public Xdo getXdoData(HttpServletResponse response) {
		if (m_goObj instanceof SequenceGo) {
			Xdo cdoXdo;
			UiDescriptorVo uiDesc;

			cdoXdo = ((SequenceGo) m_goObj).getXdoData(CrmConvertObject2Xdo
					.convertCdoManager2Xdo(m_CDOManager, getSession(),
							getXdoFactory(), true));
			try {
				String wbname = ((SequenceGo) m_goObj).m_goFactory
						.getNextPageWBGo().getWBFullName();
				cdoXdo = SearchAdapterBean.processOutPut(wbname, cdoXdo);
				WorkerBeanGo wbGo = ((SequenceGo) m_goObj).m_goFactory
						.getNextPageWBGo();
				String nextPage = wbGo.getPage();
				// A blank page such as "  " trims to length 0, so the current next page is left
				// unchanged.
				if (nextPage != null && nextPage.trim().length() > 0)
					setNextPage(((SequenceGo) m_goObj).m_goFactory
							.getNextPageWBGo().getPage());
				uiDesc = getUiDescriptor();
			} catch (Throwable t) {
				throw new CoreRuntimeException(t);
			}
			// Unlike the other Xdo getters, UiDescriptor is set here even when it is null.
			cdoXdo.setValue("UiDescriptor", uiDesc);
			cleanUp();
			return cdoXdo;

		} else {

			return null;
		}
	}
}

/*
 * Gathers input-mapping XML for a bean's class and its superclasses, then parses it with a SAX
 * handler that is given the bean, request and related context. The public processInputValues
 * copies the session object, servlet context, form context, bean, CdoManager and class name into
 * fields. The private overload then reads those fields: it finds each existing _prop.xml file up
 * the hierarchy, joins their input-map bodies into one document and parses it. Each call
 * overwrites the fields.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.XBeanXMLIncludeProcessor;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

public class InputBeanProp {

	private ServletContext m_servletContext = null;
	private static final String WBXMLFILEPATH = "WEB-INF/JavaClassesXml/";
	private Object m_bean = null;
	private CdoManager m_CdoManager = null;
	private String m_WbName = null;
	private Session m_ClfySession = null;
	private FormContext m_formContext = null;

	/**
	 * The fields are set even when parsing is skipped because the bean or CdoManager is null.
	 */
	public void processInputValues(
		HttpServletRequest request,
		FormContext formContext,
		String WbName,
		CdoManager cdoMgr,
		Object toBean) {

		HttpSession session = request.getSession();
		
		// getAttribute returns null when the attribute is absent, so the handler may receive a
		// null session.
		m_ClfySession = (Session) session.getAttribute("SessionObject");
		m_servletContext = session.getServletContext();
		
		m_formContext = formContext;
		m_bean = toBean;
		m_CdoManager = cdoMgr;
		m_WbName = WbName;

		if ((m_bean != null) && (m_CdoManager != null)) {
			processInputValues(request);
		}
	}

	/**
	 * Any failure here, including a CboError from getXbeanInputProp, is rethrown as a new CboError
	 * that keeps only the cause's message.
	 */
	private void processInputValues(HttpServletRequest request) {
		try {
			String strProp = getXbeanInputProp(m_WbName, m_servletContext);

			// Null means no file contributed an input map, so the bean is left untouched.
			if (strProp != null) {
				InputBeanPropHandler dHandler = new InputBeanPropHandler();
				dHandler.setBean(m_bean);
				dHandler.setServletContext(m_servletContext);
				dHandler.setCdoManager(m_CdoManager);
				dHandler.setFormContext(m_formContext);
				dHandler.setSession(m_ClfySession);
				dHandler.setRequest(request);

				SAXParser saxParser =
					new SAXParser();
				saxParser.setContentHandler(dHandler);
				InputSource inSrc =
					new InputSource(new StringReader(strProp));
				saxParser.parse(inSrc);
			}
		} catch (Exception ex) {
			throw new CboError(
				"Error processing Bean Input Properties:",
				-1,
				ex.getMessage());
		}
	}

	/**
	* Returns the xbean property file as string
	*/
	private String getXbeanInputProp(
		String strBeanName,
		ServletContext myContext) {

		try {

			ArrayList alistFileNames =
				findAllXbeanPropNames(
					strBeanName,
					myContext.getRealPath(WBXMLFILEPATH));
			if (alistFileNames == null) {
				return null;
			}
			// Bodies are appended in list order, from the bean's own class toward its ancestors.
			StringBuffer strbufSystemCdoTemp = new StringBuffer("");
			
			for (int i = 0; i < alistFileNames.size(); i++) {

				// Entries look like /com/x/Foo_prop.xml and are resolved under WBXMLFILEPATH by
				// the include processor.
				String strFileName = WBXMLFILEPATH + (String) alistFileNames.get(i);
				
				XBeanXMLIncludeProcessor proc = new XBeanXMLIncludeProcessor(strFileName, myContext);
				
				String strInput = proc.getAllInputMapBody();
				
				if (strInput != null) {
					strbufSystemCdoTemp.append(strInput);
				}
			}

			// Files that exist but yield no input body count the same as no files.
			if (strbufSystemCdoTemp.length() == 0) {
				return null;
			}

			// Wrapping all bodies in one root element gives the parser a single document rather
			// than several top-level fragments.
			StringBuffer strbufSystemCdo =
				new StringBuffer("<xml Id=\"CDO\">\n<InputMap>");
			strbufSystemCdo.append(strbufSystemCdoTemp);
			strbufSystemCdo.append("</InputMap>\n</xml>");
			return strbufSystemCdo.toString();
		} catch (Exception e) {
			throw new CboError(
				"Error processing Bean Input Properties:",
				-1,
				e.getMessage());
		}
	}

	/**
	* Traverses the entire hierarchy of a class and construct a list of
	* existing files for event handling on that particular class
	*
	*/
	private ArrayList findAllXbeanPropNames(
		String strBeanName,
		String wbXMLFilePath) {
		ArrayList alistNames = new ArrayList();
		Class myClass = null;
		Class superClass = null;
		String strXmlBeanName = strBeanName;

		if (strBeanName == null)
			return null;

		try {
			myClass = Class.forName(strBeanName);
			superClass = myClass.getSuperclass();

			// The loop stops once the superclass is null, so java.lang.Object is never probed. For
			// com.x.Foo extending Object, only com/x/Foo_prop.xml is checked. An interface yields
			// no probes and a null result.
			while (superClass != null) {
				strXmlBeanName = strXmlBeanName.replace('.', '/');

				String strXmlBeanNameFull =
					wbXMLFilePath + "/" + strXmlBeanName + "_prop.xml";
				// strXmlBeanName now becomes the relative list entry, and it is reset from
				// superClass below.
				strXmlBeanName = "/" + strXmlBeanName + "_prop.xml";

				File sourcefile = new File(strXmlBeanNameFull);
				// if the file exists then add to list
				if (sourcefile.isFile()) {
					alistNames.add(strXmlBeanName);
				}

				// go up the hierarchy
				strXmlBeanName = superClass.getName();
				myClass = superClass;
				superClass = myClass.getSuperclass();
			}

			// Returns null rather than an empty list, which is what getXbeanInputProp tests for.
			if (alistNames.size() > 0)
				return alistNames;
			return null;
		} catch (ClassNotFoundException e) {
			// A name that cannot be loaded becomes a CboError, while a SecurityException passes
			// through unchanged.
			throw new CboError(
				"Error processing Bean Input Properties:",
				-1,
				e.getMessage());
		} catch (SecurityException se) {
			throw se;
		}
	}
}

/*
 * Copies values into properties of a bean while a SAX parser walks a mapping XML file. Callers set
 * the bean, CdoManager, FormContext, Session and request before parsing, because callProp reads
 * them as each element arrives. startElement picks a handler by element name. The handlers read
 * the name, beanProp, class and dbField attributes and pass a command through addCommand to
 * callProp, which fetches the value and hands it to the bean's PropertyObjectSetter. The cdo name
 * from an enclosing element's name attribute is kept in m_inCdoName so that nested BOField and
 * Field elements can use it.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.util.PropertyObjectSetter;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InputBeanPropHandler extends DefaultHandler 
{
	/**
	 * Command types passed from the element handlers to callProp, which picks its CdoManager
	 * lookup by this number.
	 */
	private static final int CDOBO = 0;
	private static final int CDOCOL = 1;
	private static final int CDOCdo = 2;
	private static final int CDOCdoCol = 3;
	private static final int CDOVariable = 4;
	private static final String strCDOBO = "CDOBO";
	private static final String strCDOCOL = "CDOCOL";
	private static final String strCDOCdo = "CDOCdo";
	private static final String strCDOCdoCol = "CDOCdoCol";
	private static final String strCDOVariable = "CDOVariable";

	
	private String m_jspXmlFileName = null;
	
	
	// the parts of the action element that this handler is interested in:
	private boolean m_inCDOBO = false;
	/**
	 * Name attribute of the most recent CDO element; BOField and Field children read it, and
	 * endElement clears it only when a CDOBO element closes.
	 */
	private String m_inCdoName = null;
	private boolean m_inCDOCdo = false;
	private boolean m_inCDOVar = false;

	private CdoManager m_CdoManager = null;
	
	private ServletContext m_servletContext = null;
	private Object m_bean = null;
	private PropertyObjectSetter m_PropObjectSetter = null;
	private FormContext m_formContext = null;
	private Session m_ClfySession = null;
	private HttpServletRequest m_request = null;

	
	public void setServletContext(ServletContext servletContext)
	{
		m_servletContext = servletContext;
		
	}// end of setServletContext
	
	public void setBean(Object theBean)
	{
		m_bean = theBean;
	}
	
	public void setCdoManager(CdoManager cdoMgr)
	{
		m_CdoManager = cdoMgr;
	}
	
	public void setFormContext(FormContext formContext)
	{
		m_formContext = formContext;
	}

	public void setSession(Session clfySession)
	{
		m_ClfySession = clfySession;
	}
  	
	public void setRequest(HttpServletRequest request)
	{
		m_request = request;
	}
	
  	private PropertyObjectSetter getPropObjectSetter()
    {
		// With no bean set this returns null, so the setProperty call in callProp fails and
		// surfaces as a CboError.
		if(m_bean==null)
			return null;
		
    	if(m_PropObjectSetter==null)
    	{
    		m_PropObjectSetter = new PropertyObjectSetter(m_bean);
    	}
    	return m_PropObjectSetter;
    }// end of getPropObjectSetter
    
	private void addCommand(int intType, 
		String cdoName, String strField,
		String strBeanProp, String strClass)
	{
		
		// Logs each command before running it; for example, type 0, cdo x, no field and property p
		// prints *********0:x:null:p:null**********.
		String strOut="*********"+intType+":"+cdoName+":"+strField+":";
		strOut+=strBeanProp+":"+strClass+"**********";
		System.out.println(strOut);
		callProp(intType, cdoName, strField, strBeanProp, strClass);
		
	}
	
	private void callProp(int intType, String cdoName, String strField, 
			String strBeanProp, String strClass)
	{
		try
		{
			Object cdoVal = null;
			// A CDOBO command without a field fetches the whole object by cdo name, using the
			// class when one was given; the CDOBO case with a field is tested last and reads a
			// single field instead.
			if(intType==CDOBO && strField==null)
			{
				if(strClass!=null)
					cdoVal = m_CdoManager.getXvoByName(cdoName, strClass, m_formContext);
				else
					cdoVal = m_CdoManager.getXvoByName(cdoName, m_formContext);
			}
			else if(intType==CDOCOL)
			{
				if(strClass!=null)
					cdoVal = m_CdoManager.getXvoArrayByName(cdoName, strClass, m_formContext);
				else
					cdoVal = m_CdoManager.getXvoArrayByName(cdoName, m_formContext);
				
			}
			else if(intType==CDOCdo )
			{
				cdoVal = m_CdoManager.getVoByName(cdoName, strClass, m_ClfySession);
			}
			else if( intType==CDOCdoCol)
			{
				cdoVal = m_CdoManager.getVoArrayByName(cdoName, strClass, m_ClfySession);
			}
			else if( intType==CDOVariable)
			{
				// Under an element named requestCdo, Field elements read the HTTP request
				// parameter named by the field; any other cdo name reads that field from the CDO
				// held by the manager.
				if(cdoName.equals("requestCdo"))
				{
					cdoVal = m_request.getParameter(strField);
				}
				else
				{
					cdoVal = m_CdoManager.getCdoByName(cdoName).getFieldValue(strField);
				}
			}
			else if(intType==CDOBO && strField!=null)
			{
				cdoVal = m_CdoManager.getCdoByName(cdoName).getFieldValue(strField);
			}
			
			getPropObjectSetter().setProperty(strBeanProp, cdoVal);
			
		}
		catch(Exception e)
		{
			// Any failure in the lookup or the property write is rethrown as a CboError with code
			// -1 that carries only the cause's message.
			throw new CboError ("Error copying cdo's to properties:",
					-1, e.getMessage ());
		}

	
	}
	
	private void processElem(Attributes attrs, int intType)
	{
		if(attrs==null)
			return;
		
		if(intType==CDOBO)
			m_inCDOBO = true;
		if(intType==CDOCdo)
			m_inCDOCdo = true;
		if(intType==CDOVariable)
			m_inCDOVar = true;
		
		String strBeanProp = null;
		String strClass = null;
		for(int i=0;i<attrs.getLength();i++)
		{   
			String strField = null;

			// A parser that is not namespace-aware reports an empty local name, so the qualified
			// name is used instead; attribute names match case-insensitively.
			String aName = attrs.getLocalName(i); // Attr name 
			if ("".equals(aName)) 
				aName = attrs.getQName(i);
			if(aName.equalsIgnoreCase("name"))
			{
				// Only a present name attribute replaces m_inCdoName, so an element without one
				// keeps the name left by an earlier element.
				m_inCdoName = attrs.getValue(i);
			}
			else if(aName.equalsIgnoreCase("beanProp"))
			{
				strBeanProp = attrs.getValue(i);
			}
			else if(aName.equalsIgnoreCase("class"))
			{
				strClass = attrs.getValue(i);
			}

		}
		
		// The field is null here, so callProp does a whole-object lookup; for example, <CDOBO
		// name="x" beanProp="p"/> becomes addCommand(0, "x", null, "p", null).
		if(strBeanProp!=null && m_inCdoName!=null)
			addCommand(intType, m_inCdoName, null,strBeanProp, strClass);
		
	}
	
	/**
	 * Its dbField names the field to read from the CDO of the enclosing element, and the command
	 * goes out as CDOBO with that field, so callProp uses getCdoByName(...).getFieldValue.
	 */
	private void processBoField(Attributes attrs)
	{
		if(attrs==null)
			return;
		
		m_inCDOBO = true;
    	
		String strFieldName = null;
		String strBeanProp = null;
		String strClass = null;
		for(int i=0;i<attrs.getLength();i++)
		{   
			String strField = null;

			String aName = attrs.getLocalName(i); // Attr name 
			if ("".equals(aName)) 
				aName = attrs.getQName(i);
			if(aName.equalsIgnoreCase("dbField"))
			{
				strFieldName = attrs.getValue(i);
			}
			else if(aName.equalsIgnoreCase("beanProp"))
			{
				strBeanProp = attrs.getValue(i);
			}
			else if(aName.equalsIgnoreCase("class"))
			{
				strClass = attrs.getValue(i);
			}
			
		}
		
		// For example, inside <CDOBO name="x">, <BOField dbField="f" beanProp="q"/> copies field f
		// of CDO x into property q; if any of the three is missing, the element is skipped
		// silently.
		if(m_inCdoName!=null && strBeanProp!=null && strFieldName!=null)	
			addCommand(CDOBO, m_inCdoName, strFieldName, strBeanProp, strClass);
	}// end of processBoField
	
	/**
	 * Works like processBoField, but the field comes from the name attribute and the command is
	 * sent as CDOVariable, which lets the cdo name requestCdo read request parameters.
	 */
	private void processField(Attributes attrs)
	{
		if(attrs==null)
			return;
		m_inCDOBO = true;
    	
		String strFieldName = null;
		String strBeanProp = null;
		String strClass = null;
		for(int i=0;i<attrs.getLength();i++)
		{   
			String strField = null;

			String aName = attrs.getLocalName(i); // Attr name 
			if ("".equals(aName)) 
				aName = attrs.getQName(i);
			if(aName.equalsIgnoreCase("name"))
			{
				strFieldName = attrs.getValue(i);
			}
			else if(aName.equalsIgnoreCase("beanProp"))
			{
				strBeanProp = attrs.getValue(i);
			}
			else if(aName.equalsIgnoreCase("class"))
			{
				strClass = attrs.getValue(i);
			}
			
		}
		
		if(m_inCdoName!=null && strBeanProp!=null && strFieldName!=null)
			addCommand(CDOVariable, m_inCdoName, strFieldName, strBeanProp, strClass);
	}// end of processField
	
	
	//This method is called when an element begins, it hands the
	//known CDO elements and their fields to the matching processor
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
		 throws SAXException {
			
		 String eName = localName; // element name
		 if ("".equals(eName)) eName = qName; // namespaceAware = false
		 if (eName.equalsIgnoreCase(strCDOBO))
		 {
			 processElem(attrs, CDOBO);
		 }
		 else if (eName.equalsIgnoreCase(strCDOCOL))
		 {
			 processElem(attrs, CDOCOL);
		 }
		 else if (eName.equalsIgnoreCase(strCDOCdo))
		 {
			 processElem(attrs, CDOCdo);
		 }
		 else if (eName.equalsIgnoreCase(strCDOCdoCol))
		 {
			 processElem(attrs, CDOCdoCol);
		 }
		 else if (eName.equalsIgnoreCase(strCDOVariable))
		 {
			 processElem(attrs, CDOVariable);
		 }
		 else if(eName.equalsIgnoreCase("BOField"))
		 {
			 processBoField(attrs);
		 }
		 else if(eName.equalsIgnoreCase("Field"))
		 {
			 processField(attrs);
		 }
		 
		 
	 }// end of startElement


	 
	//This method is called when an element ends, it resets the
	//state flags of the CDO element that is being closed
	@Override
	public void endElement(String uri, String localName, String qName)
						 throws SAXException {
		
		String eName = localName; // element name
		if ("".equals(eName)) eName = qName; // namespaceAware = false
		// A flag is cleared only when it was set and the matching element closes; clearing
		// m_inCdoName here stops a later Field or BOField outside this CDOBO from using its name.
		if(m_inCDOBO && eName.equalsIgnoreCase(strCDOBO))
		{
			m_inCDOBO = false;
			m_inCdoName = null;
		}
		else if(m_inCDOCdo && eName.equalsIgnoreCase(strCDOCdo))
		{
			m_inCDOCdo = false;
		}
		else if(m_inCDOVar && eName.equalsIgnoreCase(strCDOVariable))
		{
			m_inCDOVar = false;
		}

	}// end of endElement
	

	public String getJspXmlFileName()
	{
		return m_jspXmlFileName;
	}// end of getJspXmlFileName
		
	
}// end of Class

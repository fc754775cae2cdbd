package com.dalvatec.webframework;

import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base class for the validation pre-processors. The given document is 
 * parsed when the object is constructed.
 */
public class ValidationXPPBase
{
  	protected static final String DONE             = "done";
  	protected static final String VALIDATED        = "validated";
  	protected static final String ONTHEFLY         = "onTheFly";
  	protected static final String HTMLID           = "htmlId";
  	protected static final String LABEL            = "label";
  	protected static final String TYPE             = "type";
  	protected static final String VALTYPE          = "valType";
  	protected static final String VALITEM          = "ValItem";
  	protected static final String VALELEM          = "ValElem";
  	protected static final String XML              = "xml";
  	protected static final String ID               = "id";
  	protected static final String DATABINDING      = "DataBinding";
  	protected static final String VALIDATION       = "Validation";
  	protected static final String TRUE             = "true";
  	protected static final String FALSE            = "false";
  	protected static final String ROOT             = "root";
  	protected static final String NAME             = "name";
  	protected static final String EXPR             = "Expr";

  	protected TraceComponent m_TraceComp;

  	protected Element m_doc = null;
  	//this is the new xml doc returned from validation string.
  	protected Document m_newDoc = null;
	  protected Node m_root = null;	
	  protected Element m_Expr = null;
    protected Element m_ValElem = null; //This is the reusable ValElem object. 
	  protected boolean m_bHasValidation = false;

	
	public ValidationXPPBase(Document doc)
	{
    m_TraceComp = Trace.register(this.getClass());
		m_newDoc = doc;
		m_doc    = m_newDoc.getDocumentElement();
		exec();	
	}
	
	public Document getNewDoc() {
		return m_newDoc;
	}
	
	protected void parse()
	{
	}
	
	public String printXML()
	{
		try {
			OutputFormat format = new OutputFormat(m_newDoc); 
			StringWriter stringOut = new StringWriter();    
			XMLSerializer serial = new XMLSerializer(stringOut, format);
			serial.asDOMSerializer();
			serial.serialize(m_newDoc.getDocumentElement());
			return stringOut.toString();
		}
		catch(IOException e){
			System.err.println(e);
			return null;
		}
	}
	
	private void exec()
	{
	    parse();
	}

	/**
	 * This function returns the value of the given attribute of the node, 
	 * matching the attribute name ignoring case, or null if it is not found.
	 */
	protected String getAttributeValue(Node node, String attr) 
	{	
		String retval = null;
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) 
		{
			int numAttr = attributes.getLength();
			for (int i = 0; i < numAttr; i++) 
			{
				if (attributes.item(i).getNodeName().equalsIgnoreCase(attr)) 
				{
					retval = attributes.item(i).getNodeValue();
					break;
				}
			}	
		}
		return retval;
	}
	
	/**
	 * returns the trimmed value of the first child of the given node
	 */	
	protected String getNodeTextValue(Node node)
	{
		Node endNode = node.getFirstChild();
		String retVal = null;
		if(endNode != null)
			retVal = endNode.getNodeValue();
		if(retVal != null)
			retVal = retVal.trim();
		return retVal;
	}
	
	public boolean hasValidation(){
		
		return m_bHasValidation;
	}
}

/*
 * Loads a query map XML document and walks its elements to build query handlers. The document
 * comes from a preset Document or Element if one was given; otherwise it is parsed from the XML
 * string, or failing that from the file path. When an element's name appears in the class map, a
 * handler of the mapped class is created by reflection. It is given the session, form context,
 * input CdoManager, its own node and the shared BO table, and then retrieveCdo is called on it.
 * Handlers are kept in the order they were found so that boToCdo can later run toCdos on each of
 * them.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QueryMapDispatcher
{
	/**
	 * Pairs of element name and handler class name. Names are matched ignoring case, so an element
	 * called "clfyquery" maps to ClfyQueryMapHandler.
	 */
	protected String[][] m_classMap = {{"ClfyQuery","ClfyQueryMapHandler"}};
	
	/** the session object.*/
	protected Session  m_session = null;
	
	/** the form context object.*/
	protected FormContext m_clfyForm = null;
	
	/** the string of query map xml document.*/
	protected String m_queryMapStr = "";
	
	/** the path of query map xml file.*/
	protected String m_queryMapPath = "";
	
	/** query map xml document object.*/
	protected Document m_queryMapDoc = null;
	
	/**
	 * An alternative root to the full document; retrieve uses it only when m_queryMapDoc is null.
	 */
	protected Element m_queryMapElement = null;
	
	/** cdo manager which stores the input information.*/
	protected CdoManager m_inputCdoMgr = null;
	
	/** BO hash table.*/
	protected Hashtable m_bos = new Hashtable();
	
	/**
	 * Handlers created during the walk, in document order; boToCdo visits them in this order.
	 */
	protected Vector m_queryHandler = new Vector(1);
	
	/**
	 * Registered under the runtime class, so a subclass traces under its own name.
	 */
	protected TraceComponent m_TraceComp = Trace.register(getClass());
	
	public QueryMapDispatcher ()
	{
		
	}
	
	// Begin getters / setters
	public void setQueryMapXml(String qmap)
	{
		m_queryMapStr = qmap;
	}
	
	public String getQueryMapXml()
	{
		return m_queryMapStr;
	}
	/**
	 * The path is read only when the XML string is null or empty.
	 */
	public void setQueryMapPath(String qmap)
	{
		m_queryMapPath = qmap;
	}
	public void setQueryMapDoc(Document doc)
	{
		m_queryMapDoc = doc;
	}
	
	public void setQueryMapElement(Element doc)
	{
		m_queryMapElement = doc;
	}
	
	public String getQueryMapPath()
	{
		return m_queryMapPath;
	}
	
	public void setQueryInput(CdoManager cdomgr)
	{
		m_inputCdoMgr = cdomgr;
	}
    
    public Document getQueryMapDoc()
    {
    	return m_queryMapDoc;
    }
    
    // End getters / setters
	
	public void setSession(Session session)
	{
		m_session = session;
	}
	
	public void setFormContext(FormContext clfyForm)
	{
		m_clfyForm = clfyForm;
	}
	
	public Hashtable getBOs()
	{
		return m_bos;
	}
	public void retrieve() throws Exception
	{
		Trace.entry (m_TraceComp, "retrieve");
					
		// The form context is a precondition and is checked before any parsing takes place.
		if( m_clfyForm == null )
		{
			Trace.error (m_TraceComp, "m_clfyForm is null.");
			throw (new CboError());
		}
		// Parsing happens only when neither a Document nor an Element was preset, and a non-empty
		// XML string wins over the path.
		if (m_queryMapDoc == null && m_queryMapElement == null)
		{
			DOMParser parser = new DOMParser();
			// Do not resolve external entities or DTDs
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			if( m_queryMapStr == null || m_queryMapStr.equals("") )
			{
				// If both the string and the path are null or empty, there is no source, so a
				// CboError is thrown.
				if( m_queryMapPath == null || m_queryMapPath.equals("") )
				{
					Trace.error (m_TraceComp, "CDOQueryMap is empty");
					throw( new CboError());
				}
				parser.parse (m_queryMapPath);
				
			}
			else
			{
									
				InputSource source = new InputSource(new StringReader(m_queryMapStr));
				
				parser.parse (source);
				
			}
			
			// The parsed document is kept, so a later retrieve skips parsing but walks the tree
			// again and adds a new set of handlers to m_queryHandler.
			m_queryMapDoc = parser.getDocument();
			
			if( m_queryMapDoc == null )
			{
				Trace.error (m_TraceComp, "parser return null Document.");
				throw( new CboError());
			}		
		}
		
		// When both a Document and an Element are set, the Document is walked and the Element is
		// ignored.
		if (m_queryMapDoc != null)
		{
			serializeNode(m_queryMapDoc);
		}
		else if (m_queryMapElement != null)
		{
			serializeNode(m_queryMapElement);
		}
		
		Trace.entry (m_TraceComp, "retrieve");
	}
	/**
	 * A linear, case-insensitive search. It returns "" when nothing matches, which serializeNode
	 * takes to mean the element is not a handler element.
	 */
	public String getClassMap(String elementname)
	{
		String cname = "";
		for (int i=0;i<m_classMap.length;i++)
		{
			if(elementname.equalsIgnoreCase(m_classMap[i][0]))
			{
				return m_classMap[i][1];
			}
		}
		return cname;
		
	}
	/**
	 * Walks the given node directly, without the form-context check or parsing that retrieve does.
	 */
	public void serialize(Element doc) throws Exception
	{
		serializeNode(doc);
	}

	public void serialize(Document doc) throws Exception
	{
		serializeNode(doc);
	}
	
	/**
	 * For a document node, only its root element is walked. A mapped element gets a handler, and
	 * its subtree is left to that handler. Other elements are walked recursively. Text and all
	 * other node types are ignored.
	 */
	protected void serializeNode(Node node) throws Exception
	{
		String nodename="";
		String nodevalue="";
		String elementname = "";
		StringBuffer strbuf1 = null;
		switch (node.getNodeType()) 
		{
			case Node.DOCUMENT_NODE:
					Document doc = (Document)node;	
					serializeNode(doc.getDocumentElement());	
				break;
			case Node.ELEMENT_NODE:
					String cdoOutput="";
					String classname = "";
					elementname = node.getNodeName();
					classname = getClassMap(elementname);
					if(!classname.equals(""))
					{
						// For example, "ClfyQuery" becomes
						// "com.dalvatec.webframework.ClfyQueryMapHandler".
						classname  = "com.dalvatec.webframework."+classname;
						Trace.debug (m_TraceComp, "classname=" + classname);
						// A class that cannot be found raises ClassNotFoundException out of the
						// walk.
						Class c = Class.forName(classname);
						if( c == null )
						{
							Trace.error (m_TraceComp, "class " + classname + " not found.");
							throw (new CboError());
						}
						// The class needs an accessible no-argument constructor. The cast throws
						// ClassCastException if the class does not extend QueryMapHandlerBase.
						Object o = c.newInstance();
						QueryMapHandlerBase xmlnode = (QueryMapHandlerBase)o;
						// The handler is listed before it is wired up, so it stays in the list
						// even if retrieveCdo throws.
						m_queryHandler.add(xmlnode);
						xmlnode.setSession(m_session);
						xmlnode.setFormContext(m_clfyForm);
						xmlnode.setQueryInput(m_inputCdoMgr);
						xmlnode.setQueryMap(node);
						// All handlers share one table, so BOs stored by one handler are visible
						// to later handlers and through getBOs.
						xmlnode.setBOHash(m_bos);
						xmlnode.retrieveCdo();
					}
					//recurse into the children of elements other than CDO, CDOCOL and comment
					else if(!elementname.equals("CDO") && !elementname.equals("CDOCOL") && !elementname.equalsIgnoreCase("comment") )
					{
						// Children are visited in document order. CDO and CDOCOL are compared
						// case-sensitively and comment case-insensitively.
						NodeList children = node.getChildNodes();
						
						if (children != null)
						{
							for (int i = 0; i < children.getLength(); i++)
							{
								serializeNode(children.item(i));
							}
						}
					}
					
					
				break;
			default:
				break;
		}
	}
	/**
	 * Reads the name, objectName, dbFields and parameter_type attributes, ignoring case. A missing
	 * attribute leaves "". The node must be an element, and m_inputCdoMgr must be set.
	 */
	protected void setCdo(Node node)
	{
		String nodename="";
		String nodevalue="";
		String cdoname="";
		String objname="";
		String dbflds="";
		String type = "" ;
		NamedNodeMap attributes = node.getAttributes();
		Node current = null;
		for (int i = 0; i < attributes.getLength(); i++)
		{
			current = attributes.item(i);
			nodename = current.getNodeName();
			nodevalue = current.getNodeValue();
			if (nodename.equalsIgnoreCase("name"))
				cdoname = nodevalue;
			else if (nodename.equalsIgnoreCase("objectName"))
				objname = nodevalue;
			else if (nodename.equalsIgnoreCase("dbFields"))
				dbflds = nodevalue;
			else if (nodename.equalsIgnoreCase("parameter_type"))
			{
				type = nodevalue;
				
			}
		}
		Cdo cdo1 = null;
		// An existing Cdo with the same name is reused, so repeated elements update one Cdo and
		// later values overwrite earlier ones.
		cdo1 = m_inputCdoMgr.getCdoByName(cdoname);
		if( cdo1 == null )
			cdo1 = m_inputCdoMgr.createCdo( cdoname );
			
		cdo1.setDbObjectName(objname);
		cdo1.setCustomAttr("X_dbField", dbflds);		
		cdo1.setCustomAttr("parameter_type", type);
	}
	
	/**
	 * Meaningful only after retrieve has filled m_queryHandler. If it is empty, this does nothing.
	 */
	public void boToCdo() 
	{
		for (int i = 0; i < m_queryHandler.size(); i++)
		{
			((QueryMapHandlerBase)m_queryHandler.get(i)).toCdos();
		}
	}
	/**
	 * Only the form context is released; the session, handlers and BO table are left as they are.
	 */
	public void release() 
	{
		if( m_clfyForm != null )
		{
			m_clfyForm.release();
		}
	}
}

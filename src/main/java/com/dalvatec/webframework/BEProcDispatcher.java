/*
 * Walks a DOM document and splits it into two text outputs: XML and script. serialize resets both
 * buffers and recurses from the document element through serializeNode. getXMLOutput and
 * getScriptOutput then read the results, so serialize must run first because the buffers are null
 * until then. Ordinary elements, their attributes and non-blank text are copied into the XML
 * buffer. A BindElement whose type maps to a preprocessor class is handed to that object, and only
 * its script string is kept.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKCdo;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BEProcDispatcher
{
    /**
     * Pairs of BindElement type value and simple class name in this package; getClassMap compares
     * the first column case-insensitively and returns the second.
     */
    protected String[][] m_classMap =  { 
                 {"Text", "TextPreProcessor" },
                 {"Label", "LabelPreProcessor"},
                 {"ActionButton", "ActionButtonPreProcessor" },
                 {"Hyperlink", "HyperlinkPreProcessor"},
                 {"Menu", "MenuPreProcessor"},
                 {"TabButton", "TabButtonPreProcessor"}
                 };
    /**
     * Set to "\n" in the constructor; written before every opening tag and every script fragment.
     */
    protected String lineSeparator;
    
    protected  StringBuffer m_strbufScript = null;
    protected StringBuffer m_strbufXML = null;
    
      
    public BEProcDispatcher() { lineSeparator = "\n" ;}
    
     /**
      * Linear scan that returns the first match, or an empty string for an unknown type, which
      * serializeNode treats as plain XML; for example "label" matches "Label" and yields
      * "LabelPreProcessor".
      */
     public String getClassMap(String elementname)
     {
          String cname = "";
          for(int i=0; i<m_classMap.length; i++)
          {
              if (elementname.equalsIgnoreCase( (String) m_classMap[i][0]) )
                   return (String) m_classMap[i][1];
          }
          return cname;
     }
    
    
    public void serialize(Document doc) throws Exception
    {
        // Fresh buffers on each call, so output from an earlier document is discarded.
        m_strbufScript = new StringBuffer(3000);
        m_strbufXML = new StringBuffer(3000);
        serializeNode((Node)doc, m_strbufXML, m_strbufScript);
    }
    
    public String getXMLOutput()
    {
        return m_strbufXML.toString();
    }
    
    public String getScriptOutput()
    {
        return m_strbufScript.toString();
    }
        
    protected void serializeNode(Node node, StringBuffer bufXML, StringBuffer bufScript) throws Exception
    {
        String nodename = "";
        String nodevalue = "";
        String elementname = "";
        // unsupported: ENTITY_REFERENCE_NODE, ENTITY_NODE, PROCESSING_INSTRUCTION_NODE,
        //    COMMENT_NODE, DOCUMENT_FRAGMENT_NODE, NOTATION_NODE
        switch(node.getNodeType() )
        {
        case Node.DOCUMENT_NODE:
        {
            Document doc = (Document) node;
            // Only the root element is followed; other children of the document node are not
            // visited.
            serializeNode((Node)doc.getDocumentElement(), bufXML, bufScript );
        }
        break;
        case Node.ELEMENT_NODE:
        {
            String strtemp = "";
            String classname = "";
            elementname = node.getNodeName();
            if (elementname.equalsIgnoreCase("BindElement") )
            {
                strtemp = lineSeparator + "<" + elementname;
                NamedNodeMap attributes=node.getAttributes();
                for(int i=0;i <attributes.getLength();i++)
                {
                    Node current=attributes.item(i); // get Attribute Node
                    nodename = current.getNodeName();   // get Attribute Name
                    nodevalue = current.getNodeValue(); // get Attribute Value
                    // strtemp is built for every BindElement but is only written when no class is
                    // mapped.
                    if (nodename.equalsIgnoreCase("type") )
                        classname = this.getClassMap(nodevalue);
                    strtemp = strtemp + " " + nodename + "=\"" + SDKCdo.encode(nodevalue) + "\"";
                }
                //  if the mapped class cannot be loaded, use the base preprocessor
                Class cls = null;
                Object obj = null;
                if (!classname.equals("") )
                {
                    // From here classname is non-empty, so the element takes the preprocessor
                    // branch even after a fallback; type="Menu" loads MenuPreProcessor, and if
                    // loading or construction fails BEPreProcessorImpl is used instead.
                    classname =  "com.dalvatec.webframework." + classname;
                    try
                    {
                        cls = Class.forName(classname);
                        obj = cls.newInstance();
                    }
                    catch (Exception ex)
                    {
                        cls = Class.forName("com.dalvatec.webframework.BEPreProcessorImpl");
                        obj = cls.newInstance();
                    }
                }
                // An unmapped BindElement is written like any other element, with its children
                // recursed into the same buffers.
                if (classname.equals("") )
                {
                    bufXML.append(strtemp);
                    bufXML.append(">");
                    
                    NodeList children = node.getChildNodes();
                    if (children != null) 
                    {
                        for(int i=0; i<children.getLength();i++)
                        {
                            serializeNode(children.item(i), bufXML, bufScript );
                        }
                    }
                    bufXML.append("</"+elementname+">");
                }
                else
                {
                     
                    // Children are not recursed here, so the returned script stands for the whole
                    // subtree and none of it reaches the XML buffer.
                    BEPreProcessorImpl bepreproc = (BEPreProcessorImpl) obj;
                    String strScript = bepreproc.getScriptString(node);
                    bufScript.append(lineSeparator);
                    bufScript.append(strScript);
                }
            }
            else
            {
                bufXML.append(lineSeparator + "<" + elementname);
                NamedNodeMap attributes=node.getAttributes();

                for(int i=0;i <attributes.getLength();i++)
                {
                    Node current=attributes.item(i); // get Attribute Node
                    
                   bufXML.append(" " + current.getNodeName() + "=\"" + SDKCdo.encode(current.getNodeValue()) + "\"");
                   
                }
                bufXML.append(">");
                NodeList children = node.getChildNodes();

                if (children != null) 
                {
                    for(int i=0; i<children.getLength();i++)
                    {
                        serializeNode(children.item(i), bufXML, bufScript );
                    }
                }
                bufXML.append("</"+elementname+">");
            }
        }
        break;
        case Node.TEXT_NODE:
        {
            nodevalue = node.getNodeValue();
            // Whitespace-only text such as indentation is dropped; other text is written whole,
            // surrounding spaces included.
            if (!nodevalue.trim().equals("") )
                bufXML.append(SDKCdo.encode(nodevalue));
        }
        break;
        // CDATA sections and the node types listed above produce no output.
        default:
        break;
        }
    }
    public void release()
    {
        
    }
}

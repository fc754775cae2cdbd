package com.dalvatec.webframework;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Creates a Hashtable of the XPP mapping trees, keyed by the top tag name.
 */
public class XPPMap {
    private String m_strXPPFileName = null;
    private Hashtable m_xppMapHash = null;
    private Document m_xppdoc = null;
    private String m_xppkey = "";
    
    public XPPMap(String webinfodir) {
        m_strXPPFileName = webinfodir + "/XPP/XPPMap.xml";
        m_xppMapHash = new Hashtable(10);
    }
    
    // Read the XPP Node Mapping XML file.  Return true if successful,
    // false on error.
    public boolean readXPPMap() {
        try {
            File xppfile = new File(m_strXPPFileName);
            Reader reader = new FileReader(xppfile);
            
            // Parse the file with the standard Xerces DOM parser.
            InputSource source = new InputSource(reader);
            DOMParser parser = new DOMParser();
            // Do not resolve external entities.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            
            parser.parse(source);
            // Retrieve a Document instance from the Xerces DOM parser.
            m_xppdoc = parser.getDocument();
        }
        catch (SAXException se) {
            System.out.println
            ("\nServer pre-processor gets a parser error in " +
                m_strXPPFileName + ": " + se.getMessage()+"\n");
            return false;
        }
        catch (IOException ioe) {
            System.out.println
            ("\nSince there is no " + m_strXPPFileName +
                " file, Server pre-processor is disabled.\n");
            // Any I/O failure, not only a missing file, lands here and leaves the map empty.
            return false;
        }
        
        // Reached only after a successful parse, so the document is set.
        Element element = m_xppdoc.getDocumentElement();
        // get the children (usually top tags).
        NodeList children = element.getChildNodes();
        
        if (children != null) {
            int numOfChildren = children.getLength();
            for (int i = 0; i < numOfChildren; i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    XPPNode xppNode = new XPPNode();
                    // Clear the key so names from the previous top-level tree do not prefix this
                    // one.
                    m_xppkey = "";
                    // start traversing the tree
                    if (parserXPPNode(child, xppNode) == true) {
                        // Put the root into the hashtable with toptag as key.
                        String name = child.getNodeName();
                        // A repeated top tag name replaces the tree stored earlier under that
                        // name.
                        m_xppMapHash.put(name, xppNode);
                    }
                }
            }
        }
        return true;
    }
    
    // Given a top tag name like FooBar, look-up and return the
    // head node of the tree.
    public XPPNode getXPPMap(String topTag) {
        // Returns null for an unknown tag, or when the map was never read or reading failed.
        return ((XPPNode) m_xppMapHash.get(topTag));
    }
    
    // Recursively sets up a tree of XPPNodes representing an XML hierarchy.
    public boolean parserXPPNode(Node node, XPPNode xppNode) {
        boolean retval = false;
        if (xppNode == null)
            return retval;
        
        String currKey = "";
        // Go through all the nodes of the mapping file and check
        // the nodeType/nodeName.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            String nodename = node.getNodeName();
            xppNode.setNodeName(nodename);
            // Keys concatenate element names from the top tag down, e.g. FooBar > Item gives
            // "FooBarItem", and its child Price gives "FooBarItemPrice".
            m_xppkey += nodename;
            currKey = m_xppkey;
            xppNode.setNodeKey(m_xppkey);
            if (node.hasAttributes()) {
                xppNode.setAttributes(node);
            }
            
            // Get the children of this node tag,
            // and check the nodes and put the values into xppNode.
            NodeList children = node.getChildNodes();
            int numOfChildren = children.getLength();
            if (numOfChildren != 0) {
                for (int i = 0; i< numOfChildren; i++) {
                    Node child = children.item(i);
                    XPPNode xppchild = new XPPNode();
                    // Only element children return true, so text and comment nodes are never
                    // appended.
                    retval = parserXPPNode(child, xppchild);
                    // resetting to the current key
                    m_xppkey = currKey;
                    if (retval == true) {
                        xppNode.appendToNodeList(xppchild);
                        if (node.getNodeType() == Node.TEXT_NODE) {
                            xppNode.setNodeValue(node.getNodeValue());
                        }
                    }
                }
            }
            // Any element counts as parsed, even one with no children.
            retval = true;
        }
        return retval;
    }
    
    //end parserXPPNode
    public String getAttributeValue(Node child, String attr) {
        String retval = null;
        
        NamedNodeMap attributes = child.getAttributes();
        if (attributes != null) {
            int numAttr = attributes.getLength();
            for (int i = 0; i < numAttr; i++) {
                if (
                attributes.item(i).getNodeName() != null
                    && attributes.item(i).getNodeName().equals(attr)
                ) {
                    // When several attributes match, the last one wins. The result is null when
                    // none match or the node has no attributes.
                    retval = attributes.item(i).getNodeValue();
                }
            }
        }
        return retval;
    }
    
    public void release() {
    return;    // noop
    }
    
}

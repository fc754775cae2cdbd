/*
 * Maps database object names to the class names of user-defined derived business objects, read
 * from an XML file under the given root directory. The first call to getDerivedBoClassName
 * triggers build, which parses the file into a Hashtable that later lookups query. A name with no
 * entry gives null.
 */
package com.dalvatec.webframework;

import com.dalvatec.util.trace.TraceComponent;
import com.dalvatec.webframework.xml.wrappers.DomParser;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class representing the mapping between the database object and the user defined derived BOs
 */
public class SBDbObjectDerivedBoMap {
    private Hashtable m_map = null;
    private String m_strRootDir = "";
    
    protected TraceComponent m_TraceComp;
    
    public  SBDbObjectDerivedBoMap(String strRootDir) {
        m_strRootDir = strRootDir;
    }
    
    public String getDerivedBoClassName(String strDbObjectName) {
        // The map is built only once, and build assigns it before parsing, so a failed parse
        // leaves an empty or partial map that is never rebuilt.
        if (m_map ==  null) {
            build();
        }
        return (String)m_map.get(strDbObjectName);
    }
    
    private void build() {
        try {
            m_map = new Hashtable(30);
            String xmlFile = m_strRootDir + "/JavaClassesXml/com/dalvatec/webframework/DerivedBoMap.xml";
            DomParser xParser = new com.dalvatec.webframework.xml.wrappers.DomParser();
            // Deferred node expansion is turned off, validation is disabled and namespace
            // processing is enabled before the file is parsed.
            xParser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
            xParser.setFeature("http://xml.org/sax/features/validation", false);
            xParser.setFeature("http://xml.org/sax/features/namespaces", true);
            Document document = xParser.parse(xmlFile);

            // Only the first DerivedBoMap element is read, and every DerivedBo element under it
            // adds one dbObjectName to className pair.
            NodeList elements = document.getElementsByTagName("DerivedBoMap");

            if ( elements.getLength() > 0) {
                Element element = (Element) elements.item(0);
                if( element != null ) {
                    NodeList nlDerivedBo = element.getElementsByTagName("DerivedBo");
                    
                    Element eDerivedBo = null;
                    String strDbObjectName = "";
                    String strClassName = "";
                    int numCount = nlDerivedBo.getLength();
                    
                    for (int i = 0 ; i < numCount ; i ++) {
                        eDerivedBo = (Element) nlDerivedBo.item(i);
                        strDbObjectName = eDerivedBo.getAttribute("dbObjectName");
                        strClassName = eDerivedBo.getAttribute("className");
                        // A later entry with the same dbObjectName overwrites an earlier one, and
                        // a missing attribute is stored as an empty string.
                        m_map.put(strDbObjectName,strClassName);
                        
                    }
                }
            }
        } catch(Exception e) {
            
        }
    }    
   
}

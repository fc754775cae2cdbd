package com.dalvatec.webframework.metadataparser.utility;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * 	Description: This class is responsible for looking up elements by attribute value
 */
public class SortedElement {

    /**
     * Retreives the first element below the given one whose attribute matches the
     * value, ignoring case. Returns null if none matches.
     */
    public static Element getElementByAttribute(Element doc, String element,
            String attrib, String value) {
        NodeList temp = doc.getElementsByTagName(element);
        for (int i = 0; i < temp.getLength(); i++) {
            Element e = (Element) temp.item(i);
            if (e.getAttribute(attrib).equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

}

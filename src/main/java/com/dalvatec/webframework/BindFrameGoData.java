/*
 * Collects the Go child elements under the inherited document element into a Vector, one per
 * supported binding element type.
 */
package com.dalvatec.webframework;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BindFrameGoData
        extends PreProcessDerivedGoData
{
    private Vector m_element = null;

    public BindFrameGoData()
    {
        m_element = new Vector();
    }

    /**
     * @return the Go nodes, one for each supported binding element type
     */
    public Vector getSupportedBETypeList()
    {
        NodeList goList = null;
        Node item = null;
        String nodeName = null;
        int goLength = 0;

        // Only direct children of m_DocElement are scanned; text and comment nodes report names
        // such as #text, so they never match.
        goList = m_DocElement.getChildNodes();
        Vector v = new Vector();
        goLength = goList.getLength();

        for (int i = 0; i < goLength; i++)
        {
            item = goList.item(i);
            nodeName = item.getNodeName();
            // The match ignores case, so go or GO also count; with no matches an empty Vector is
            // returned, not null.
            if (nodeName.equalsIgnoreCase("Go"))
            {
                v.addElement(item);
            }
        }
        return v;
    }
}

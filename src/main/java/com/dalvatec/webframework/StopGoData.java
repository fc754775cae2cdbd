package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class's object will be constructed from the DocElement that correspond
 * to <Stop> tag. This class is responsible for processing the <Stop> tag and
 * arrive at a string from the <Msg> within the <Stop> tag
 *
 */
public class StopGoData extends BaseGoData {

    CdoManager m_CDOManager;
    int m_childLength;
    Session m_ClfySession;

    protected Element m_Doc;

    StringBuffer strBuffer = new StringBuffer();
    /**
     * Holds at most 20 format arguments. The index is never reset, so values from repeated calls
     * keep filling later slots, and a 21st value throws ArrayIndexOutOfBoundsException.
     */
    String[] strings = new String[20];
    int index = 0;
    boolean m_flag = false;

    public StopGoData() {
        this.m_CDOManager = null;
        this.m_ClfySession = null;
        this.m_Doc = null;
    }

    /**
     * Store the cdo manager
     */
    public void setCDOManager(CdoManager CDOMger) {
        m_CDOManager = CDOMger;
    }

    /**
     * Get Child length i.e. number of child of the <Stop> tag
     */
    public int getChildLength() {
        return m_childLength;
    }

    /**
     * Use the doc element as the document to process
     */
    public void setDoc() {
        m_Doc = m_DocElement;
    }

    /**
     * store the session variable which will be used to form the string
     */
    public void setSession(Session clfySession) {
        m_ClfySession = clfySession;
    }

    /**
     * Count the number of child of this node and ignore the white spaces if any
     */
    public void setChildLength() {

        int len = m_Doc.getChildNodes().getLength();
        int type;
        NodeList nodeList = m_Doc.getChildNodes();
        Node node = null;
        int count = 0;

        // Only element children are counted. For example, "<Stop>\n <Msg/>\n</Stop>" has 3 child
        // nodes but gives a count of 1.
        for (int j = 0; j < len; j++) {
            node = (Node) nodeList.item(j);
            type = node.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                count++;
            }
        }

        m_childLength = count;
    }

    /**
     * This function is the entry point of the class. It stores the cdo manager
     * and session, takes the document and counts its child elements
     */
    public void init(CdoManager CDOMger, Session ClfySession) {
        setCDOManager(CDOMger);
        setSession(ClfySession);
        // This must run before setChildLength, which reads m_Doc.
        setDoc();
        setChildLength();
    }

    /**
     * Function to find the first child element; if it is a <Msg> tag with a
     * stringID attribute, collect its arguments and format the message for
     * that id, else append its text directly
     */
    public void parseMsgTag() {
        String nodeName = null;
        Node node;
        String stringId = "";
        String findString = "";
        node = m_Doc.getFirstChild();
        int type = node.getNodeType();
        // The <Stop> element must have at least one element child; otherwise getNextSibling
        // eventually returns null and this loop throws a NullPointerException.
        while (type != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
            type = node.getNodeType();
        }

        nodeName = node.getNodeName();
        if (nodeName.equalsIgnoreCase("Msg")) {
            Node stringIdNode = node.getAttributes().getNamedItem("stringID");
            if (stringIdNode != null) {
                stringId = node.getAttributes().getNamedItem("stringID")
                        .getNodeValue();
                // The flag must be set before parsing so that the nested values become format
                // arguments. It is cleared afterwards so that later values are appended directly
                // to the buffer.
                m_flag = true;
                parseMsgTag(node);
                // The whole 20-slot array is passed, so any slots that were not filled stay null.
                String message = m_ClfySession.formatMessage(stringId, strings);
                strBuffer.append(message);
                m_flag = false;
            } else {
                parseMsgTag(node);
            }

        }

    }

    /**
     * function to check the child <Msg> nodes: one with cdoName and field
     * attributes gives a cdo field value, else its text is used
     */
    public void parseMsgTag(Node node) {
        String nodeName = null;
        Node item = null;
        String cdoName = "";
        String cdoField = "";

        NodeList nodeList = node.getChildNodes();
        int len = nodeList.getLength();
        for (int j = 0; j < len; j++) {
            item = (Node) nodeList.item(j);

            nodeName = item.getNodeName();

            if (nodeName.equalsIgnoreCase("Msg")) {
                Node cdoNameNode = item.getAttributes().getNamedItem("cdoName");
                Node cdoFieldNode = item.getAttributes().getNamedItem("field");

                // Both attributes are needed for a field lookup. A <Msg> with only one of them is
                // treated as text.
                if ((cdoNameNode != null) && (cdoFieldNode != null)) {
                    cdoName = item.getAttributes().getNamedItem("cdoName")
                            .getNodeValue();
                    cdoField = item.getAttributes().getNamedItem("field")
                            .getNodeValue();
                    getCdoValue(cdoName, cdoField);
                } else {
                    getMsgValue(item);
                }
            } else if ((item.getNodeType() == Node.TEXT_NODE)
                    && (item.getNodeValue().trim().length() > 0)) {
                getMsgValue(item);
            }
        }
    }

    /**
     * function to get the value of the cdo field and store it depending on the
     * flag if flag is true store it in string list else append it to existing
     * string
     */
    public void getCdoValue(String cdoName, String cdoField) {
        if (m_flag) {
            strings[index] = m_CDOManager.getCdoByName(cdoName).getFieldValue(
                    cdoField);
            index++;
        } else {
            strBuffer.append(m_CDOManager.getCdoByName(cdoName).getFieldValue(
                    cdoField));
        }

    }

    /**
     * function to return the message string
     */
    public StringBuffer getMessages() {
        // Returns the live buffer, so text from repeated parse calls accumulates in it.
        return strBuffer;
    }

    /**
     * function to get the children until reaches the leaf nodes which is the
     * required string. If the flag is true it will be stored in a separate list
     * else it will be append to existing string
     */
    public void getMsgValue(Node node) {
        int type = node.getNodeType();
        if (type == Node.TEXT_NODE) {
            if (!m_flag) {
                strBuffer.append(node.getNodeValue());
            } else {
                strings[index] = node.getNodeValue().toString();
                index++;
            }
        }

        NodeList children = node.getChildNodes();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                // Every descendant text node, whitespace included, becomes its own argument or is
                // appended. For example, <Msg>a<b>c</b></Msg> yields two arguments.
                getMsgValue(children.item(i));
            }
        }

    }

}

/*
 * Turns a hidden-fields spec element into a Cdo tagged with source "HiddenFields" and the form
 * name. getDataObject returns it in a one-element Vector, and processSpec registers it with the
 * serializer spec instead. Both paths do nothing when the data option is "DYNAMIC", and both first
 * read the name and formName attributes through processNode.
 */
package com.dalvatec.webframework;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HiddenFields2XMLProcessor extends LoadBean2XMLBase {
    protected String m_formName ="";
    protected StringBuffer m_strbuf = new StringBuffer(100);
    protected StringBuffer m_jsStrbuf = new StringBuffer(100);
    protected boolean m_obj = false;

    public HiddenFields2XMLProcessor() {
    }
    public Vector getDataObject(Node node) throws Exception {
        // In DYNAMIC mode the result is null, not an empty Vector.
        if (m_dataOption.equals("DYNAMIC")) {
            return null;
        }
        m_obj = true;

        // processNode must run before getCdoName so that a name attribute on the node is applied
        // first.
        processNode(node);

        Cdo theCdo = new Cdo(getCdoName());

        theCdo.addAttribute("_source", "HiddenFields");
        theCdo.addAttribute("_formName", m_formName);

        Vector ve = new Vector();

        ve.add(theCdo);

        return ve;
    }

    public void processSpec(Node node) throws Exception {

        if (m_dataOption.equals("DYNAMIC")) {
            return;
        }

        processNode(node);

        Cdo theCdo = new Cdo(getCdoName());

        theCdo.addAttribute("_source", "HiddenFields");
        theCdo.addAttribute("_formName", m_formName);

        SerializerSpec ser = (SerializerSpec)getSerializerSpec();

        // The registration uses the m_cdoName and m_dbObject fields from the base class.
        ser.addSerializerSpec(m_cdoName, m_dbObject, theCdo, null);
    }

    public void processNode(Node node) {
        String nodename ="";
        String nodevalue="";
        String elementname="";

        String formName = null;

        // Any non-element node leaves the Cdo name and form name unchanged. Because m_formName is
        // an instance field, it keeps the value from an earlier call, or "" if none was ever set.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          elementname = node.getNodeName();
          NamedNodeMap attributes = node.getAttributes();

          for (int i = 0; i < attributes.getLength(); i++) {
              Node current = attributes.item(i);
              nodename = current.getNodeName();
              nodevalue = current.getNodeValue();

              // Only the name and formName attributes matter, and every other attribute is
              // ignored.
              if (nodename.equals("name")) {
                  setCdoName(nodevalue);
              } else if (nodename.equals("formName")) {
                  m_formName = nodevalue;
              }
          }

      }
    }

}

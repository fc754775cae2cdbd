/*
 * Builds a worker-bean call description from the Go's XML: init stores the cdo manager, session
 * and document root, then getWBInfo turns the WBInfo text into a path and goId. parse and
 * mapElement copy fields from named source cdos into "Temp_"-prefixed cdos or the shared
 * requestCdo, recording each mapped cdo, request field and source-to-target binding in the lists
 * below. createXML turns those lists into a GoInline/Sequence/Go element read through getXmlNode.
 * deleteTempCdo and deleteRequestCdoFields undo the mapping from the same lists, so they only act
 * on what an earlier init recorded.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WBActionGoData extends BaseGoData {
  // The CdoManager to associcate with the XML document
  private CdoManager m_CDOManager = null;

  // The CBO Session.
  private Session m_cboSession = null;

  // Root element of the Go's XML document
  protected Element m_Doc = null;

  // Target cdo to be mapped from the Temporary Cdo.
  // This is only one object. It is not used anywhere else
  private Cdo target = null;

  // stores a list of all the cdo names that are used in mapping
  private ArrayList cdoName = new ArrayList();
  // stores a list of all the fields that are used in the requestCdo
  private ArrayList m_field = new ArrayList();
  // stores a list of the bind source to target cdo commands
  private ArrayList m_bindSourceToTargetCdo = new ArrayList();

  /**
   * Root GoInline element built by createXML; stays null until then, and also if serialization
   * throws.
   */
  private Node xmlNode = null;

  /**
   * Set when WBCDOMap has sendAllCdo="true" (any case); createXML then emits "_sendAllCdo" as the
   * whole arg and no fields are mapped.
   */
  boolean m_sendCdo = false;

  /**
   * One entry per mapped cdo in cdoName: name is the target without the "Temp_" prefix, or
   * "requestCdo", and dbFields collects the field names added to it.
   */
  class CDOLocalInfo {
    String name = "";
    String dbFields = "";
    String dbObject = "";

    public void addFields(String cdoFields) {
      // A blank or whitespace-only list takes the name as-is, later names follow a comma, e.g. "a"
      // then "b" gives "a,b".
      if (dbFields.trim().length() > 0)
        dbFields = dbFields + "," + cdoFields;
      else
        dbFields = cdoFields;
    }
  }

  // private methods

  private void setCDOManager(CdoManager CDOMger) {
    m_CDOManager = CDOMger;
  }

  private void setDoc() {
    // Must run before getWBInfo, since it and parse search m_Doc.
    m_Doc = m_DocElement;
  }

  private void setSession(Session clfySession) {
    m_cboSession = clfySession;
  }

  // XML Creation
  private void createXML(String path, String goId) {
    String arg = "";

    DOMImplementation impl = DOMImplementationImpl.getDOMImplementation();
    // A fresh document per call; only its root is kept, in xmlNode.
    Document tempDoc = impl.createDocument(null, "GoInline", null);
    Element GoInline = tempDoc.getDocumentElement();

    Element Sequence = tempDoc.createElement("Sequence");
    GoInline.appendChild(Sequence);

    Element Go = tempDoc.createElement("Go");
    Go.setAttribute("type", "WorkerBean");
    Go.setAttribute("path", path);
    Go.setAttribute("goId", goId);

    if (m_sendCdo) {
      arg = "_sendAllCdo";
    } else {

      // Each recorded cdo adds "Temp_name(name)", except requestCdo which passes under its own
      // name, e.g. Account then requestCdo gives "Temp_Account(Account),requestCdo(requestCdo)";
      // index 0 gets no leading comma.
      for (int j = 0; j < cdoName.size(); j++) {
        CDOLocalInfo cdoNameInfo = (CDOLocalInfo) cdoName.get(j);
        String cdo_name = cdoNameInfo.name;
        if (j == 0) {
          if (cdo_name.equals("requestCdo")) {
            arg = cdo_name + "(" + cdo_name + ")";
          } else {
            arg = "Temp_" + cdo_name + "(" + cdo_name + ")";
          }
        } else {
          if (cdo_name.equals("requestCdo")) {
            arg += "," + cdo_name + "(" + cdo_name + ")";
          } else {
            arg += "," + "Temp_" + cdo_name + "(" + cdo_name + ")";
          }
        }
      }

      // Now add to the arg string the bind source to target commands
      for (int i = 0; i < m_bindSourceToTargetCdo.size(); i++) {
        // Each binding is appended as "source(target)" after a comma.
        arg = arg + "," + m_bindSourceToTargetCdo.get(i);
      }
    }
    Go.setAttribute("arg", arg);

    Sequence.appendChild(Go);

    try {
      OutputFormat format = new OutputFormat(tempDoc);
      StringWriter stringOut = new StringWriter();
      XMLSerializer serial = new XMLSerializer(stringOut, format);
      serial.asDOMSerializer();
      // As a DOM Serializer
      serial.serialize(tempDoc.getDocumentElement());

      NodeList inline = tempDoc.getElementsByTagName("GoInline");
      // GoInline is the document element, so item(0) is that root.
      xmlNode = inline.item(0);
    } catch (IOException e) {
      // On IOException only the error is printed and xmlNode keeps its previous value.
      System.err.println(e);
    }
  }// createXML(String path, String goId)

  public void bindSourceToTargetCdo(String source, String target) {
    // Stored in the form createXML appends to arg.
    m_bindSourceToTargetCdo.add(source + "(" + target + ")");
  }

  public void deleteTempCdo() {
    // delete temp cdo from cdo manager
    for (int j = 0; j < cdoName.size(); j++) {
      CDOLocalInfo cdoNameInfo = (CDOLocalInfo) cdoName.get(j);
      // Names are stored without the prefix, so it is re-added; a requestCdo entry looks up
      // "Temp_requestCdo", which mapElement never creates, so the shared requestCdo is left in
      // place.
      String cdo_name = "Temp_" + cdoNameInfo.name;
      Cdo tempCdo = m_CDOManager.getCdoByName(cdo_name);
      if (tempCdo != null)
        m_CDOManager.deleteCdoByName(cdo_name);
    }
  }

  public Node getXmlNode() {
    return xmlNode;
  }

  /**
   * Follows first children only until a text node, e.g. <WBInfo>a.b.C</WBInfo> gives "a.b.C";
   * returns null if the chain ends at a node with no children.
   */
  private String getNodeValue(Node node) {
    String val;                  // Value of node
    Node child;                  // Child node
    NodeList children;           // Node list for children of node

    val = null;
    int nodeType;                // Node's type
    nodeType = node.getNodeType();
    if (nodeType == Node.TEXT_NODE) {
      // End recursion
      val = node.getNodeValue();
    } else {
      children = node.getChildNodes();
      if (children != null) {
        // Recurse on child zero
        for (int i = 0; i < children.getLength(); i++) {
          child = children.item(i);
          val = getNodeValue(child);
          // The break means only child zero is ever visited.
          break;
        }
      }
    }
    return val;
  }

  private void copyFieldValue(Cdo tempTargetCdo, String name,
          String sourceField, String sourceName, CDOLocalInfo cdoInfo) {
    // Find sourceCdoName actually exists in cdo manager.
    Cdo tempCdo = m_CDOManager.getCdoByName(sourceName);
    // A missing source cdo copies nothing; a new field is added and its name recorded in cdoInfo,
    // while an existing field is overwritten without being recorded again.
    if (tempCdo != null) {
      if (!tempTargetCdo.containsField(name)) {
        tempTargetCdo.addField(name, tempCdo.getFieldValue(sourceField));
        cdoInfo.addFields(name);
      } else
        tempTargetCdo.setFieldValue(name, tempCdo.getFieldValue(sourceField));
    }
  }

  private Cdo getRequestCdo(CDOLocalInfo cdoInfo) {

    // reuse or create the shared requestCdo and register it in the
    // list of mapped cdos

    Cdo reqCdo = m_CDOManager.getCdoByName("requestCdo");
    if (reqCdo == null)
      reqCdo = m_CDOManager.createCdo("requestCdo");
    // Cleared on every call; each call also adds another entry to cdoName, so two request mappings
    // put requestCdo twice into arg.
    reqCdo.setDbObjectName("");
    cdoInfo.dbObject = "";
    cdoInfo.name = "requestCdo";
    cdoName.add(cdoInfo);
    return reqCdo;
  }

  public void deleteRequestCdoFields() {
    Cdo reqCdo = m_CDOManager.getCdoByName("requestCdo");
    if (reqCdo != null) {
      // Only fields named in m_field by mapElement are removed; other requestCdo fields stay.
      for (int j = 0; j < m_field.size(); j++) {
        if (reqCdo.containsField(m_field.get(j).toString()))
          reqCdo.removeField(m_field.get(j).toString());
      }
    }
  }

  // public methods

  public void getWBInfo() {

    NodeList wbInfo = m_Doc.getElementsByTagName("WBInfo");
    String WBInfoVal = getNodeValue(wbInfo.item(0));
    // Dots become slashes before splitting at the last one, e.g. "com.x.MyBean" gives path "com/x"
    // and goId "MyBean".
    WBInfoVal = WBInfoVal.replace('.', '/');
    WBInfoVal = WBInfoVal.trim();
    // Pull out the path and the goId
    int iLast = WBInfoVal.lastIndexOf("/");
    // With no separator lastIndexOf returns -1 and substring throws
    // StringIndexOutOfBoundsException.
    String path = WBInfoVal.substring(0, iLast);
    iLast++;
    String goId = WBInfoVal.substring(iLast, WBInfoVal.length());
    // parse has to precede createXML, because arg is built from the lists mapping fills.
    parse();
    createXML(path, goId);
  }

  public void parse() {

    NodeList WBActionList = m_Doc.getElementsByTagName("WBCDOMap");
    NodeList nodeList = null;
    Node node = WBActionList.item(0);
    if (node != null) {
      // Only the first WBCDOMap is used; an absent attribute or any value other than "true" maps
      // its children.
      Node nodeAtt = node.getAttributes().getNamedItem("sendAllCdo");
      if (nodeAtt != null) {
        String val = nodeAtt.getNodeValue();
        if (!val.equalsIgnoreCase("true")) {
          nodeList = node.getChildNodes();
          mapElement(nodeList);
        } else
          m_sendCdo = true;
      } else {
        nodeList = node.getChildNodes();
        mapElement(nodeList);
      }
    }
  }

  public void mapElement(NodeList nodeList) {
    int childLength = nodeList.getLength();
    String targetCdoName = "";
    String sourceCdoName = "";
    String dbObjectName = "";
    Cdo tempTarget = null;
    CDOLocalInfo cdoInfo = null;
    Node itemTemp = null;
    Node item = null;
    String nodeName = "";
    int listLength = 0;

    for (int j = 0; j < childLength; j++) {
      itemTemp = nodeList.item(j);
      String childname = itemTemp.getNodeName();
      // Other children, such as whitespace text nodes, are ignored.
      if (childname.equalsIgnoreCase("WBMapElement")) {
        Node sendCdoNode = itemTemp.getAttributes().getNamedItem("sendCdo");
        // An element with a sendCdo attribute only records a binding, and only when the value is
        // "true" and both source and target are present; it never copies fields.
        if (sendCdoNode != null) {
          if ((itemTemp.getAttributes().getNamedItem("sendCdo").getNodeValue())
                  .equalsIgnoreCase("true")) {
            Node targetCdoNode = itemTemp.getAttributes()
                    .getNamedItem("target");
            Node sourceCdoNode = itemTemp.getAttributes()
                    .getNamedItem("source");
            if (targetCdoNode != null && sourceCdoNode != null) {
              targetCdoName = itemTemp.getAttributes().getNamedItem("target")
                      .getNodeValue();
              sourceCdoName = itemTemp.getAttributes().getNamedItem("source")
                      .getNodeValue();
              bindSourceToTargetCdo(sourceCdoName, targetCdoName);
            }
          }
        } else {
          tempTarget = null;
          cdoInfo = null;
          Node dbObjectNode = itemTemp.getAttributes()
                  .getNamedItem("dbObject");
          Node targetCdoNode = itemTemp.getAttributes()
                  .getNamedItem("target");
          if (dbObjectNode != null && targetCdoNode != null) {
            dbObjectName = itemTemp.getAttributes().getNamedItem("dbObject")
                    .getNodeValue();
            targetCdoName = itemTemp.getAttributes().getNamedItem("target")
                    .getNodeValue();
            // Either request name maps into the shared requestCdo; any other target maps into
            // "Temp_" plus its name.
            if (targetCdoName.equalsIgnoreCase("ScrWBRequestCdo")
                    || targetCdoName.equalsIgnoreCase("requestCdo")) {

              cdoInfo = new CDOLocalInfo();
              tempTarget = getRequestCdo(cdoInfo);

            } else if (m_CDOManager.getCdoByName("Temp_" + targetCdoName) == null) {
              // The first mapping of a target creates the temp cdo and records it for
              // deleteTempCdo and createXML.
              tempTarget = m_CDOManager.createCdo("Temp_" + targetCdoName);
              tempTarget.setDbObjectName(dbObjectName);
              // add temp cdo objects to list to be deleted later
              cdoInfo = new CDOLocalInfo();
              cdoInfo.dbObject = dbObjectName;
              cdoInfo.name = targetCdoName;
              cdoName.add(cdoInfo);
            } else {
              tempTarget = m_CDOManager.getCdoByName("Temp_" + targetCdoName);
              // A repeated target reuses the existing temp cdo with a fresh info that is not added
              // to cdoName, so names it adds are not kept.
              cdoInfo = new CDOLocalInfo();
            }
          } else if (dbObjectNode == null) {
            // Without dbObject only request targets are mapped; for any other target tempTarget
            // stays null and its fields are skipped.
            targetCdoName = itemTemp.getAttributes().getNamedItem("target")
                    .getNodeValue();
            if (targetCdoName.equalsIgnoreCase("ScrWBRequestCdo")
                    || targetCdoName.equalsIgnoreCase("requestCdo")) {
              cdoInfo = new CDOLocalInfo();
              tempTarget = getRequestCdo(cdoInfo);
            }
          }

          // get Field node and map to source field to target field
          NodeList listFields = itemTemp.getChildNodes();
          listLength = listFields.getLength();
          for (int fieldIndex = 0; fieldIndex < listLength; fieldIndex++) {
            item = listFields.item(fieldIndex);
            nodeName = item.getNodeName();
            if (nodeName.equalsIgnoreCase("Field")) {
              Node nameNode = item.getAttributes().getNamedItem("name");
              Node sourceFieldNode = item.getAttributes().getNamedItem(
                      "sourceField");
              Node sourceNameNode = item.getAttributes().getNamedItem(
                      "sourceName");
              // A Field missing any of the three attributes is skipped.
              if (nameNode != null && sourceFieldNode != null
                      && sourceNameNode != null) {
                String name = item.getAttributes().getNamedItem("name")
                        .getNodeValue();
                String sourceField = item.getAttributes()
                        .getNamedItem("sourceField").getNodeValue();
                String sourceName = item.getAttributes()
                        .getNamedItem("sourceName").getNodeValue();

                // Request field names are kept so deleteRequestCdoFields can remove them later.
                if (tempTarget != null
                        && (tempTarget.getName().equalsIgnoreCase("ScrWBRequestCdo") || tempTarget
                                .getName().equalsIgnoreCase("requestCdo")))
                  m_field.add(name);

                if (tempTarget != null)
                  copyFieldValue(tempTarget, name, sourceField, sourceName,
                          cdoInfo);
              }
            }
          }
        }
      }
    }
  }

  public void init(CdoManager CDOMger, Session ClfySession) {
    // The manager and document must be set before getWBInfo, which parses, maps and builds the XML
    // straight away.
    setCDOManager(CDOMger);
    setSession(ClfySession);
    setDoc();
    getWBInfo();
  }
}

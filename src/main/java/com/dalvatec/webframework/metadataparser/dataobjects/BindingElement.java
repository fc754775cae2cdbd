package com.dalvatec.webframework.metadataparser.dataobjects;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class stores information about binding elements
 */
public class BindingElement {

  private String cdoName = "";
  private String cdoField = "";
  private String cdoColField = "";
  protected String htmlName = "";
  protected String label = "";
  private String type = "";
  private String cdoColName = "";
  private Vector colBindingElements = new Vector();

  /**
   *  Constructor for the BindingElement
   *
   * @param  element  DOM representation of binding element
   */
  public BindingElement(Element element) {
    parseBEData(element);
  }

  /**
   *  Constructor for the BindingElement
   *
   */
  protected BindingElement() {}

  /**
   * Loads values From XML for the Simple Binding Element
   *
   * @param  element  DOM representation of binding element
   */
  private void parseBEData(Element element) {
    try {
      type = element.getAttribute("type");
      if (type.equalsIgnoreCase("table")) {
        // Table columns are collected before the other lookups. getElementsByTagName searches all
        // descendants, so this gathers ColBindingElements at every depth, and each one is parsed
        // recursively.
        collectTableBindingElements(element);
      }

      // item(0) is the first match in document order among all descendants. For a table element
      // with no HtmlInfo of its own, it can come from a nested ColBindingElement.
      Element htmlInfo = (Element)element.getElementsByTagName("HtmlInfo").item(0);
      if (htmlInfo != null) {
        htmlName = htmlInfo.getAttribute("htmlId");
      }
      else {
        htmlName = "";
      }

      Element xmlCdoName = (Element)element.getElementsByTagName("CdoInfo").item(0);
      if (xmlCdoName != null) {
        cdoName = xmlCdoName.getAttribute("name");
      }

      Element xmlCdoField = (Element)element.getElementsByTagName("CdoInfo").item(0);
      if (xmlCdoField != null) {
        cdoField = xmlCdoField.getAttribute("field");
      }

      // DOM getAttribute returns "" for a missing attribute. TitleCdoInfo is used only when
      // CdoInfo gave neither a name nor a field.
      if (cdoName.equals("") && cdoField.equals("")) {
        xmlCdoName = (Element)element.getElementsByTagName("TitleCdoInfo").item(0);
        if (xmlCdoName != null) {
          cdoName = xmlCdoName.getAttribute("name");
        }
        xmlCdoField = (Element)element.getElementsByTagName("TitleCdoInfo").item(0);
        if (xmlCdoField != null) {
          cdoField = xmlCdoField.getAttribute("field");
        }
      }

      Node htmlLabel = element.getElementsByTagName("Label").item(0);
      if (htmlLabel != null && htmlLabel.getFirstChild() != null) {
        // Only the first child node is read. If the text is split, the rest is dropped, and a
        // non-text first child yields null.
        label = htmlLabel.getFirstChild().getNodeValue();
      }

      Element cdoCollectionName = (Element)element.getElementsByTagName("CdoColInfo").item(0);
      if (cdoCollectionName != null) {
        cdoColName = cdoCollectionName.getAttribute("name");
        cdoColField = cdoCollectionName.getAttribute("field");
      }

    }
    catch (Exception e) {
      System.out.println(">>>>> ERROR(1) Unable to process binding element: " + element.toString());
      e.printStackTrace();
    }
  }

  public Element getBEXmlDescription(Hashtable choiceLists, Hashtable fieldsToValidate, Element parent) {
      // The Field element is created in the parent's document but not appended; the caller must
      // insert it.
      Element root = parent.getOwnerDocument().createElement("Field");
      root.setAttribute("name", cdoField);

      root.setAttribute("htmlName", htmlName);
      
      root.setAttribute("type", type);

    // The choice list is keyed by cdoColName and matched case-sensitively, unlike the "table"
    // check in parseBEData.
    if (type.equals("ClfyChoiceList")) {
        ChoiceList currentList = (ChoiceList)choiceLists.get(cdoColName);
        if (currentList != null) {
            root.setAttribute("choiceListName", currentList.getListName());
        }
    }

      root.setAttribute("cdoName", cdoName);

      root.setAttribute("label", label);

      // Any non-null entry keyed by htmlName marks the field as required.
      if (fieldsToValidate.get(htmlName) != null) {
          root.setAttribute("required", "true");
      }
      else {
          root.setAttribute("required", "false");
      }

      return root;
  }


  public String getBEDescription(Hashtable choiceLists, Hashtable fieldsToValidate) {
    String result = "<Field name=\"" +  escapeAttr(cdoField) + "\"" +
    " htmlName=\"" + escapeAttr(htmlName) +  "\"" +
    " type=\"" + escapeAttr(type) + "\"";

    if (type.equals("ClfyChoiceList")) {
      ChoiceList currentList = (ChoiceList)choiceLists.get(cdoColName);
      if (currentList != null) {
        result += " choiceListName=\"" + escapeAttr(currentList.getListName()) + "\""; 
      }
    }

    result += " cdoName=\"" + escapeAttr(cdoName) + "\"" +
    " label=\"" + escapeAttr(label) + "\"";
  
    // Unlike getBEXmlDescription, required is written only when true.
    if (fieldsToValidate.get(htmlName) != null) {
      result += " required=\"true\" ";            
    }

    result += "/>";

    return result;
  }

  /**
   * Ampersands must be replaced first; otherwise the entities added by the later replacements
   * would be escaped again. For example, a"b becomes a&amp;quot;b instead of a&quot;b.
   */
  private static String escapeAttr(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("&", "&amp;").replace("\"", "&quot;")
        .replace("<", "&lt;").replace(">", "&gt;");
  }


  /**
   *  Gets the type attribute of the BindingElement object
   *
   * @return    type of binding element.
   */
  public String getType() {
    return type;
  }

  /**
   *  Gets the htmlName of the BindingElement object
   *
   * @return    The htmlName value
   */
  public String getHtmlName() {
    return htmlName;
  }

  /**
   *  Gets the label of the BindingElement object
   *
   * @return    The label value
   */
  public String getLabel() {
    return label;
  }

  /**
   *  Gets the CdoName of the BindingElement object
   *
   * @return    The CdoName value
   */
  public String getCdoName() {
    return cdoName;
  }

  /**
   *  Gets the CdoField of the BindingElement object
   *
   * @return    The CdoField value
   */
  public String getCdoFieldName() {
    return cdoField;
  }

  /**
   *  Gets the CdoField of the BindingElement object
   *
   * @return    The CdoField value
   */
  public String getName() {
    // Returns the same value as getCdoFieldName.
    return cdoField;
  }

  /**
   *  Gets the CdoCollectionName of a Binding Element object of type table
   *
   * @return    The CdoColName value
   */
  public String getCdoColName() {
    return cdoColName;
  }

  /**
   *  Gets the CdoCollection Field of a Binding Element object of type Table
   *
   * @return    The CdoColFieldName value
   */
  public String getCdoColFieldName() {
    return cdoColField;
  }

  /**
   * Getter for the collection binding elements vector.
   *
   * @return    colBindingElements Vector of binding elements, filled only
   *          when type of this BindingElement is "table".
   */
  public Vector getCollectionBindingElements() {
    return colBindingElements;
  }


  /**
   * Method: collectTableBindingElements
   * @param bElement, Element
   *
   * Collects a vector of all binding elements for the
   * table defined by the current binding, which is the
   * set of all ColBindingElements.
   *
   */
  private void collectTableBindingElements(Element bElement) {
    NodeList colBindingElementsList = bElement.getElementsByTagName("ColBindingElement");

    for (int elemCounter = 0; elemCounter < colBindingElementsList.getLength(); elemCounter++) {
      Element colBindingElement = (Element)colBindingElementsList.item(elemCounter);
      colBindingElements.add((new BindingElement(colBindingElement)));
    }
  }
}

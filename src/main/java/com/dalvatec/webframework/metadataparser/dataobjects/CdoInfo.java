/*
 * Holds the metadata read from one Cdo XML element: its name, type, LoadBeanAttribute value,
 * dbObject value and an ordered list of field names. The parsing constructor fills all of it in
 * one pass; the no-argument constructor leaves empty strings and an empty list for the setters and
 * addField.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class stores information about Cdos.
 */
public class CdoInfo {

  String name = "";
  String loadBeanAttribute = "";
  String dbObjectName = "";
  String type = "";
  Vector fields = new Vector();

  public CdoInfo(Element currentCdo, String cdoType) {
    setCdoType(cdoType);
    setCdoName(currentCdo.getAttribute("name"));

    // Either attribute spelling is accepted; the capitalised one wins, and the lowercase one is
    // read only when the first is absent or empty.
    String lbAttribute = currentCdo.getAttribute("LoadBeanAttribute");

    if (lbAttribute.equals("")) {
      lbAttribute = currentCdo.getAttribute("loadBeanAttribute");
    }

    setLoadBeanAttribute(lbAttribute);

    if (currentCdo.getAttribute("dbObject") != null) {
      setDbObjectName(currentCdo.getAttribute("dbObject"));
    }

    // iterate through the fields of each Cdo.
    NodeList cdoFields = null;

    // getElementsByTagName matches descendants at any depth, so nested Field or BOField elements
    // are collected too, in document order.
    if (cdoType.equals("CdoVariable")) {
      cdoFields = currentCdo.getElementsByTagName("Field");
    }
    else {
      cdoFields = currentCdo.getElementsByTagName("BOField");
    }

    for (int j = 0; j < cdoFields.getLength(); j++) {
      String nodeName = "";

      // A CdoVariable keeps each Field's name attribute; any other type keeps each BOField's
      // dbField attribute.
      if (cdoType.equals("CdoVariable")) {
        nodeName = ((Element)cdoFields.item(j)).getAttribute("name");
      }
      else {
        // else we are in the dbObject loop and we need to get the dbField.
        nodeName = ((Element)cdoFields.item(j)).getAttribute("dbField");
      }

      if (nodeName != null) {
        addField(nodeName);
      }
    }
  }

  public CdoInfo() {

  }

  public void setCdoName(String name) {
    this.name = name;
  }

  public String getCdoName() {
    return this.name;
  }

  public void setCdoType(String t) {
    type = t;
  }

  public String getCdoType() {
    return type;
  }

  public void setLoadBeanAttribute(String attrib) {
    this.loadBeanAttribute = attrib;
  }

  public String getLoadBeanAttribute() {
    return loadBeanAttribute;
  }

  public void setDbObjectName(String dbName) {
    dbObjectName = dbName;
  }

  public String getDbObjectName() {
    return dbObjectName;
  }

  public void addField(String fieldName) {
    fields.add(fieldName);
  }

  public Vector getFields() {
    return fields;
  }
}

/*
 * Simple holder pairing a list name with a cdoColName value; both start as empty strings and
 * change only through the setters.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

public class ChoiceList {

  private String listName = "";
  private String cdoColName = "";

  public ChoiceList() {
  }

  public void setListName(String name) {
    this.listName = name;
  }

  public String getListName() {
    return listName;
  }

  public void setCdoColName(String name) {
    this.cdoColName = name;
  }

  public String getCdoColName() {
    return cdoColName;
  }
}

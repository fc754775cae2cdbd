/*
 * Extends DataField so that its type and size can come from a named field of its parent object in
 * the shared DataLibrary, and reports that field name as its database field.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

import com.dalvatec.webframework.metadataparser.utility.DataLibrary;

public class ViewDataField extends DataField{

  private String parentField = "";
  public void setParentField(String pField){
    parentField = pField;
  }

  public String getParentField(){
    return parentField;
  }

  @Override
   public String getDataType(){
    // A non-empty own datatype wins; otherwise the parent field is looked up, and any exception in
    // the lookup yields "".
    if(this.datatype != null && !this.datatype.equals("")){
      return this.datatype;
    }
    DataLibrary lib = DataLibrary.getInstance();
    DataField field = new DataField();
    try{
      field = lib.getDataObject(this.parentObject).getField(parentField);
    }catch(Exception e){
      return "";
    }
    return field.getDataType();
  }

  @Override
  public String getSize(){
    // This checks datatype, not size, so a set datatype with an empty size returns the empty size.
    if(this.datatype != null && !this.datatype.equals("")){
      return this.size;
    }
    DataLibrary lib = DataLibrary.getInstance();
    DataField field = new DataField();
    try{
      field = lib.getDataObject(this.parentObject).getField(parentField);
    }catch(Exception e){
      return "";
    }
    return field.getSize();
  }

  @Override
  public String getDbField(){
    return parentField;
  }
}

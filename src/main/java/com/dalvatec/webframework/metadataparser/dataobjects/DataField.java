/*
 * Describes one data field: its name, a datatype label, a size string, a relation flag and a
 * parent object name. All start empty or false; setDataTypeAndSize maps a pair of source type
 * strings to a label and size, and setRelation forces the label.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

/**
 * This class stores information about data fields.
 */
public class DataField {
    
    protected String name;
    protected String datatype;
    protected String size;
    protected boolean relation;
    protected String parentObject;

    public DataField() {
        this.name = "";
        this.datatype = "";
        this.size = "";
        this.relation = false;
        this.parentObject = "";
    }

    public void setName(String newName) {
        this.name = newName;
    }
  
    public String getName() {
        return this.name;
    }

    /**
     * Only eight exact pairs are recognised: for example "char pointer" with "7" gives "String"
     * and "255", and with "8" gives "String" and "32000"; any other pair leaves datatype and size
     * as they were. dataType must not be null.
     */
    public void setDataTypeAndSize(String dataType, String dbType) {        
        if (dataType.equals("char pointer") && dbType.equals("7")) {
            datatype = "String";
            size = "255";
        } else if (dataType.equals("long integer") && dbType.equals("1")) {
            datatype = "int";
            size = "";
        } else if (dataType.equals("float") && dbType.equals("3")) {
            datatype = "Currency";
            size = "";
        } else if (dataType.equals("char pointer") && dbType.equals("8")) {
            datatype = "String";
            size = "32000";
        } else if (dataType.equals("clk_ty_time") && dbType.equals("9")) {
            datatype = "Date";
            size = "";
        } else if (dataType.equals("long integer") && dbType.equals("0")) {
            datatype = "Long Integer";
            size = "";
        } else if (dataType.equals("long integer") && dbType.equals("2")) {
            datatype = "int";
            size = "1";
        } else if (dataType.equals("decimal") && dbType.equals("11")) {
            datatype = "Decimal";
            size = "1";
        }
    }

    public String getDataType() {
        return datatype;
    }
  
    public void setSize(String arrSize) {
        size = arrSize;
    }

    public String getSize() {
        return size;
    }

    /**
     * Sets the label to "Long Integer" even when rel is false; a later matching setDataTypeAndSize
     * call replaces it, so call order decides the final label.
     */
    public void setRelation(boolean rel) {
        relation = rel;
        datatype = "Long Integer";
    }

    public boolean isRelation() {
        return relation;
    }
    
    public void setParentObject(String obj) {
        parentObject = obj;
    }

    public String getParentObject() {
        return parentObject;
    }
    
    /**
     * Returns the same value as getName.
     */
    public String getDbField() {
        return name;
    }
}

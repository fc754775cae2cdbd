/*
 * Groups DataField objects under a data object name, keyed by each field's name, with a flag
 * marking the object as a view.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

import java.util.Enumeration;
import java.util.Hashtable;

/**
    This class stores information about Data Objects.
*/
public class DataObject {
    private String name;
    private Hashtable fields;
    private boolean isView;

    public DataObject() {        
        fields = new Hashtable();
        isView = false;
    }
    
    public void setName(String newName) {
        this.name = newName;
    }

    public String getName() {
        return this.name;
    }    
    
    /**
     * A field whose name is already present replaces the earlier one; Hashtable rejects a null
     * name with a NullPointerException.
     */
    public void addField(DataField field) {
        fields.put(field.getName(), field);
    }
    
    public DataField getField(String fieldName)
    {
      if (fields.get(fieldName) != null)
        return (DataField)fields.get(fieldName);
      else
        return null;
    }
    
    /**
     * Hashtable gives the names in no defined order.
     */
    public Enumeration getFieldNames() {
        return fields.keys();        
    }

    public void setIsView(boolean val) {
        isView = val;
    }

    public boolean isView() {
        return isView;
    }
    
    public int size() {        
        return fields.size();
    }    
}

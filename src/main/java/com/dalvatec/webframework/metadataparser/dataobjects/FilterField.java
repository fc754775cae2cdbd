/*
 * Holds one search filter entry as LookupBindingElement reads it: a name, URL parameter, operator,
 * an optional cdoField and a raw flag. String members start empty and the flag starts false;
 * cdoField is only set for FilterCdoInfo entries, so it stays empty for FilterBEInfo entries.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

public class FilterField {
    
    private String name = "";
    private String urlParameter = "";
    private String operator = "";
    private String cdoField = "";
    private boolean isRaw = false;
    
    public FilterField() {
    }

    public String getName() {
        return this.name;
    }
    
    public void setName(String newName) {
        this.name = newName;
    }

    public String getCdoField() {
        return this.cdoField;
    }
    
    public void setCdoField(String newName) {
        this.cdoField = newName;
    }
    
    public String getUrlParameter() {
        return urlParameter;
    }
    
    public void setUrlParameter(String newurlParameter) {
        this.urlParameter = newurlParameter;
    }
    
    public String getOperator() {
        return operator;
    }
    
    public void setOperator(String newoperator) {
        this.operator = newoperator;
    }    
    
    public void setIsRaw(boolean is) {
        isRaw = is;
    }
    
    public boolean isRaw() {
        return isRaw;
    }
    
}

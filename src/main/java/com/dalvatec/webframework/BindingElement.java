/*
 * Declares what a binding element must provide: it takes a DOM document, its data node, an insert
 * location and a CDO spec through setters, then yields server and client binding strings and name
 * lookups.
 */
package com.dalvatec.webframework;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface BindingElement
{    
    // start of get/set 
    
    void setDocument(Document doc);

    void setBEData(Node node);

    void setInsertLocation(Node location);

    void setCdoSpec(Node spec);
    
    // end of get/set

    void preProcessServerBinding(); 

    void preProcessClientBinding();
        
    String getStringOfClientBinding();
    
    String getControl2CdoString();
    
    void init();    
    
    void setBindFrame(BindFrameGo bindFrame);
    
    /**
     * Implementers must use the canBeDefrred and setDefrred spellings exactly as declared to
     * override them.
     */
    boolean canBeDefrred();

    void setDefrred(boolean flag);

    // start of generate expressions 

    String getStringOfServerBinding();    
    
    String getCdoExpString(String name);

    String getCdoColExpString(String name);
    
    String getCtlExpString(String name);

    /**
     * The returned HashMaps are raw-typed, so only implementations fix their key and value types.
     */
    HashMap getCdoNames();
    
    HashMap getCdoColNames();

    HashMap getCtlNames();

    boolean isReadOnly();
    
    // end of generate expressions 
}

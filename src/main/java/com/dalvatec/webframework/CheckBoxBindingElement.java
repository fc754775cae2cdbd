/*
 * Binds a Cdo field to an HTML checkbox. preProcessClientBinding finds each input whose id equals
 * the bound htmlId, gives it a name if it lacks one and adds bename and onclick attributes. It
 * also builds two JavaScript snippets: one ticks the box when the field equals 1, and one writes
 * "1" or "0" back to the field. setBEData and setDocument must be called first, and m_preBE must
 * already be set.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckBoxBindingElement extends BindingElementImpl {

  protected Node m_node = null;
  /** Constructor
   */
  public CheckBoxBindingElement() {
    super();
  }
  public String getStringOfClientBinding() {
    return m_javascriptStr;
  }
  
  /**
   * Only stores the node, without passing it to the superclass.
   */
  public void setBEData(Node node) {
    m_node = node;
  }
  
  public void setDocument(Document doc) { 
    m_doc = doc;
  } 
  
  public void preProcessClientBinding() {
    // Reset first, so that when no matching input is found the script stays empty.
    m_javascriptStr = "";      
    String htmlId = PreBaseBindingElement.getHtmlId(m_node);
    String field = PreBaseBindingElement.getField(m_node);
    String cdoName = PreBaseBindingElement.getCdoName(m_node);
    NodeList nodeList = this.m_doc.getElementsByTagName("input");
    // Runs even when htmlId is null, before the lookup below is skipped.
    PreBaseBindingElement.setBeName(m_node, htmlId, "checkbox");
    if(htmlId != null) {    
        // Every input with a matching id is processed; if several share the id, each gets
        // attributes and a deferred registration, and the last one's scripts remain.
        for(int i = 0; i < nodeList.getLength(); i++) {
          Node item = nodeList.item(i);
          
          Node attId = item.getAttributes().getNamedItem("id");
          if(attId != null) {        
            if(attId.getNodeValue().equals(htmlId)) {                
              Node attName = item.getAttributes().getNamedItem("name");         
              if(attName != null) {
                m_javascriptStr = print (cdoName, field, htmlId);    
                m_control2cdoString = printControl2Cdo (cdoName, field, htmlId);
                item = addAtt(item, htmlId);
                this.m_preBE.addDeferAtt(m_node);            
              }
              else if(attName == null) {
                // add name
                Element ele = (Element) item;
                // A missing name is set to htmlId, after which the input is treated exactly like a
                // named one.
                ele.setAttribute("name", htmlId);
                item = (Node) ele;
                m_javascriptStr = print (cdoName, field, htmlId);
                m_control2cdoString = printControl2Cdo (cdoName, field, htmlId);
                item = addAtt(item, htmlId);
                this.m_preBE.addDeferAtt(m_node);            
              }            
            }
          }  
        }
    }
  }
  /**
   * For field "f" the result is "if (<cdo>.getField(\"f\") == 1)\n<ctl>.checked= true;\n"; it only
   * ticks the box and never clears it.
   */
  private String print (String cdoName, String field, String htmlId) {   
    String ret = "if (" +
                 getCdoExpString(cdoName) +
                 ".getField(\"" +
                 field +
                 "\") == 1)";
    ret += "\n" +
           getCtlExpString(htmlId) +
           ".checked= true;\n";
    return ret;                
  }

  /**
   * Declares isChecked as "1" or "0" according to the checked state, then passes it to setField on
   * the Cdo.
   */
  private String printControl2Cdo( String cdoName, String field, String htmlId ) {
	  String st = "";
	  st = "if(" + 
		  getCtlExpString( htmlId ) + 
		  ".checked == true)\n";
	  st += "var isChecked = " + "\"" + "1" + "\"; \n else var isChecked = " + "\"" + "0" + "\";";
	  st += getCdoExpString(cdoName) + 
		  ".setField(" +
		  "\"" +
		  field +
		  "\", " + 
		  " isChecked " +
		  ") ;\n" ;
	  
	  return st;
  }
  /**
   * An existing onclick is kept, and the edit-mode handler call is appended after a semicolon, so
   * each call adds the call again.
   */
  public Node addAtt(Node item, String htmlId) {
    // add bename, onclick att 

    String beName = PreBaseBindingElement.getBeName(m_node, htmlId, "checkbox");
    Element ele = (Element) item;
    ele.setAttribute("bename", beName); 
    
    Node onclick = ele.getAttributes().getNamedItem("onclick");
    
    if(onclick == null) {
      ele.setAttribute("onclick", "if(wdcIsEditMode()) ctrlMgrRadioCheckOnClickHandlers();");
    }
    else {
      String appendVal = (String) onclick.getNodeValue();
      appendVal += ";";
      appendVal += "if(wdcIsEditMode()) ctrlMgrRadioCheckOnClickHandlers();";
      ele.setAttribute("onclick",appendVal);  
    }    
    return ele;
  }
     
}

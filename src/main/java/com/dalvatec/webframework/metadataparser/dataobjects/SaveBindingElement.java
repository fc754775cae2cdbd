/*
 * Reads a save-binding description from a DOM element once, at construction, into plain fields,
 * and can later write it out as a new SaveBindingElement element. The constructor pulls the HTML
 * id, worker bean name, WM call, form name and the lists of CDO and CDO collection names.
 * getBEXmlDescription writes all of these but the worker bean name, which only getWorkerBeanName
 * exposes.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SaveBindingElement{
  /**
   * Empty defaults mean a failed parse leaves empty strings and empty lists rather than nulls.
   */
  private String wbName = "";
  private ArrayList cdoNames = new ArrayList();
  private ArrayList cdoColNames = new ArrayList();
  private String formName = "";
  private String htmlName = "";//Test if there are multiple <htmlInfo tags>
  private String wmCall = "";//Test how many wmCalls may exist

  public SaveBindingElement(Element element){
      parseSaveBEData(element);
  }

  /**
   * Each lookup assumes the element exists. An exception, such as a NullPointerException from a
   * missing SubmitInfo, is printed, and fields keep whatever was set before it, so the object may
   * be only partly filled.
   */
  private void parseSaveBEData(Element element){
    try{

      // Only the first HtmlInfo is read; without one htmlName stays empty.
      Element htmlInfo = (Element)element.getElementsByTagName("HtmlInfo").item(0);
      if(htmlInfo != null){
        htmlName = htmlInfo.getAttribute("htmlId"); //Test if there is one htmlId attribute
      }else{
        htmlName = "";
      }

      Element submitInfoNode = (Element)element.getElementsByTagName("SubmitInfo").item(0);
      wbName = ((Element)submitInfoNode.getElementsByTagName("WBInfo").item(0)).getFirstChild().getNodeValue(); //Test if there is only one wbInfo
      wmCall = ((Element)submitInfoNode.getElementsByTagName("WMCall").item(0)).getFirstChild().getNodeValue(); //Test if there is only one wmCall
      // The form name is the text of FormInfo's first child's first child, so FormInfo must wrap
      // the name in one more element.
      formName = ((Element)submitInfoNode.getElementsByTagName("FormInfo").item(0)).getFirstChild().getFirstChild().getNodeValue(); //Test if there is one formName

      NodeList cdoNodes = submitInfoNode.getElementsByTagName("WBCdoInfo");
      for(int i=0; i<cdoNodes.getLength(); i++){
        Element cdoNode = (Element)cdoNodes.item(i);
        // A WBCdoInfo without a name attribute adds an empty string, since DOM getAttribute
        // returns "" for absent attributes.
        String cdoName = cdoNode.getAttribute("name");
        if(cdoName != null){cdoNames.add(cdoName);}
      }

      NodeList cdoColNodes = submitInfoNode.getElementsByTagName("WBCdoColInfo");
      for(int i=0; i<cdoColNodes.getLength(); i++){
        Element cdoColNode = (Element)cdoColNodes.item(i);
        String cdoColName = cdoColNode.getAttribute("name");
        if(cdoColName != null){cdoColNames.add(cdoColName);}
      }
  	}catch(Exception e){
      System.out.println("ERROR READING: "+element.toString());
      e.printStackTrace();
    }
  }

  public Element getBEXmlDescription(Element parent){

    // The element is created in the parent's document but not attached; the caller must append it.
    // CdoList and CdoColList appear only when non-empty, with one child per name in stored order.
    Element root = parent.getOwnerDocument().createElement("SaveBindingElement");

    root.setAttribute("htmlName", htmlName);
    root.setAttribute("formName", formName);
    root.setAttribute("wmCall", wmCall);

    Element cdoList = null;
    Element cdo = null;
    if(cdoNames.size() > 0){
      cdoList = parent.getOwnerDocument().createElement("CdoList");
      root.appendChild(cdoList);
      for(int i=0; i<cdoNames.size(); i++){
        cdo = parent.getOwnerDocument().createElement("CDO");
        cdo.appendChild(parent.getOwnerDocument().createTextNode( (String)cdoNames.get(i) ));
        cdoList.appendChild(cdo);

      }
    }

    Element cdoColList = null;
    Element cdoCol = null;
    if(cdoColNames.size() > 0){
      cdoColList = parent.getOwnerDocument().createElement("CdoColList");
      root.appendChild(cdoColList);
      for(int i=0; i<cdoColNames.size(); i++){
        cdoCol = parent.getOwnerDocument().createElement("CDOCOL");
        cdoCol.appendChild(parent.getOwnerDocument().createTextNode( (String)cdoColNames.get(i) ));
        cdoColList.appendChild(cdoCol);
      }
    }
    return root;
  }

  public String getWorkerBeanName(){
    return wbName;
  }
}

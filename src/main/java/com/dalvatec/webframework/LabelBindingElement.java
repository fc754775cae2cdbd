/*
 * Generates client-side JavaScript that fills one HTML span's innerText from a CDO field and tags
 * that span with a bename attribute. The caller supplies the binding node via setBEData and the
 * page via setDocument before calling preProcessClientBinding. That method reads the node's id,
 * field and CDO name, loads any ValueMap, builds the script with print and marks the span with
 * addAtt; getStringOfClientBinding then returns that script.
 */
package com.dalvatec.webframework;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LabelBindingElement extends BindingElementImpl{
  // binding element for a label; fills the matching span's innerText from a CDO field,
  // optionally mapped through a ValueMap of Label entries
  protected Node m_node = null;
  /**
   * Maps each Label's dbData value to its text; it stays null when the node has no ValueMap, so
   * print emits a direct field copy instead of if blocks.
   */
  protected java.util.HashMap m_hashMap = null;


    public void preProcessClientBinding() {

     m_javascriptStr = "";
       String id = null;

       id = PreBaseBindingElement.getHtmlId(m_node);
       String field = PreBaseBindingElement.getField(m_node);
       String cdoName = PreBaseBindingElement.getCdoName(m_node);

       NodeList nList = m_doc.getElementsByTagName("span");

       PreBaseBindingElement.getFormName(m_doc,nList,id);


       PreBaseBindingElement.setBeName(m_node,id,"label");
       checkValueMap();
        if(id!=null) {
         // Every span whose id attribute equals the binding id is scripted and tagged; with
         // several matches the script from the last one stays, and with none m_javascriptStr stays
         // empty.
         for(int i=0; i<nList.getLength(); i++){
             Node nd2 = nList.item(i);
             Node att = nd2.getAttributes().getNamedItem("id");
             if(att!=null && att.getNodeValue().equals(id)) {
               m_javascriptStr = print(cdoName, field, id);
               nd2 = addAtt(nd2, id);
                 m_preBE.addDeferAtt(m_node);
             }else
               continue;
          }
       }
   }

   private void checkValueMap(){
       Element root = (Element)m_node;
       // Only the first ValueMap under the node is read; Label children match case-insensitively,
       // ones without dbData are skipped, and a repeated dbData keeps the later text.
       Node valueMap = root.getElementsByTagName("ValueMap").item(0);
       if(valueMap!=null){
           NodeList childValueMap = valueMap.getChildNodes();
           int len = childValueMap.getLength();
           m_hashMap = new HashMap();
           for(int i=0;i<len;i++){
               if(childValueMap.item(i).getNodeName().equalsIgnoreCase("Label")){
                   Node att = childValueMap.item(i).getAttributes().getNamedItem("dbData");
                   if(att==null) continue;
                   String key = att.getNodeValue();
                   String keyValue = PreBaseBindingElement.getValue(childValueMap.item(i));
                   m_hashMap.put(key,keyValue);
               }
           }
       }
   }

   private String print(String cdoName, String field, String id){
       String str = "";
       if(m_hashMap!=null){
           Object[] it = (m_hashMap.keySet()).toArray();
           for(int k=0;k<it.length;k++){
               // For key 1 labelled Open on field status this gives if
               // (1==<cdo>.getField("status")) {<ctl>.innerText="Open";}, with the key written as
               // is and blocks in HashMap iteration order.
               str +="if ("+it[k].toString()+"=="+ getCdoExpString(cdoName) +".getField(\""+field+"\")" +")\n{\n";
               Object ob = m_hashMap.get(it[k]);

               str+=getCtlExpString(id)+".innerText="+ "\"" + ob.toString()+"\"" + ";";

               str+="\n}\n";
           }
           return str.trim();
       }else{

       String ret = getCtlExpString(id)+".innerText="+ getCdoExpString(cdoName) +".getField(\""+field+"\")"+";\n"  ;
       return ret;
       }
   }

   public Node addAtt(Node nd2, String id) {

       String bename="";
       bename = PreBaseBindingElement.getBeName(m_node,id,"label");
       Element test = (Element)nd2;
       test.setAttribute("bename",bename);

        return test;
   }


   public String getStringOfClientBinding() {

     return m_javascriptStr;
   }

   public void setBEData(Node node) {

     m_node = node;
     return;
   }

   public void setDocument(Document document) {
       m_doc = document;
   }

   public boolean isReadOnly() {
       return true;
   }
}

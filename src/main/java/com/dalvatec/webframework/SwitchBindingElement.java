/*
 * Generates a client-side JavaScript switch statement from an XML binding node. The script reads a
 * CDO field into _C1, records the switch name in _SNames, and emits one case per Case descendant.
 * For each case, the nested BindElement children are looked up in the framework's type table and
 * preprocessed, and their client script is appended to the case body. Their CDO, column and
 * control name maps are merged into the framework's maps, and guarded per-control code is
 * collected in the framework's control2cdo map. preProcessClientBinding must run before
 * getStringOfClientBinding returns a result.
 */
package com.dalvatec.webframework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SwitchBindingElement  extends BindingElementImpl {

   /**
    * Holds the body of the case currently being built; preProcessBE appends child scripts here, so
    * it is replaced at the start of each case.
    */
   private StringBuffer m_caseStat  = null;
   private StringBuffer m_genStr = null;
   private HashMap m_cdoNameList = null;
   private HashMap m_cdoColNameList =null;
   private HashMap m_ctlNameList = null;
   protected HashMap m_control2cdoString = null;
   StringBuffer buffer1 = null;
    StringBuffer buffer2 =null;
    StringBuffer buffer3 = null;

   public SwitchBindingElement() {
      m_caseStat = new StringBuffer();
      m_control2cdoString = new HashMap();

buffer1 =       new StringBuffer();
buffer2 =       new StringBuffer();
buffer3 = new StringBuffer();

   }

   public void preProcessClientBinding() {
      String cdoField = PreBaseBindingElement.getField(m_beNode);
      String cdoName = PreBaseBindingElement.getCdoName(m_beNode);
      
      String sname = m_beNode.getAttributes().getNamedItem("name").getNodeValue();

      // Switch can register itself as a control, so its "be" type is set to "switch".
      PreBaseBindingElement.setBeName(m_beNode, cdoField, "switch");      


      // _C1 is declared in the generated script and read by the switch below; case bodies emitted
      // by children run in the same scope.
      m_genStr = new StringBuffer  (" var _C1 = ");

      m_genStr.append( "window.g_CdoMgr.getCdoByName(\"" + cdoName + "\")");

      m_genStr.append(
         ".getField(\"" + cdoField + "\"); ");
      
      // The emitted code pushes the switch name only when a client-side _SNames array exists.
      m_genStr.append("\n if (_SNames != null) " +
        "\n _SNames.push(\"" + sname + "\");\n"); 
      
      m_genStr.append (
             "\n switch  (_C1) {");

      Node be  = m_beNode;
      // getElementsByTagName searches all descendants, so nested Case and BindElement elements are
      // collected too.
      NodeList caselist = ((Element)be).getElementsByTagName("Case");
      int i;
      int len=caselist.getLength();
      // The first pass only checks types: if any BindElement type is absent from m_beTypeList, the
      // method returns before addDeferAtt and without assigning m_javascriptStr.
      for (i=0; i< len; i++)  {
         Node node = caselist.item(i);
         NodeList belist = ((Element)node).getElementsByTagName("BindElement");
         int k;
         int len2 = belist.getLength();
         for (k=0; k<len2; k++)  {
            Node childBeNode = belist.item(k);

            String type = childBeNode.getAttributes().getNamedItem("type").getNodeValue();
            BindingElementImpl beInstance = ((BindingElementImpl)m_bf.m_beTypeList.get(type));

            if (beInstance == null) return;
         }
      }
      
      m_preBE.addDeferAtt(m_beNode);

      for (i=0; i< len; i++)  {
          Node node = caselist.item(i);
          // Only the text of the first Value descendant is used, and it is emitted as a string
          // literal, so under JavaScript's strict switch matching _C1 must be that exact string.
          Node valuNode = ((Element)node).getElementsByTagName("Value").item(0);
          String caseValue = valuNode.getFirstChild().getNodeValue();

         NodeList belist = ((Element)node).getElementsByTagName("BindElement");
         int k;
          ArrayList myAtt = new ArrayList();
         int len2 = belist.getLength();
         m_caseStat = new StringBuffer(" \n case (\"" +
                         caseValue + "\") : {\n");
          //### if you want to make your case block visible, provide the HtmlInfo tag and an htmlId=xxx attribute.
          Element HtmlInfoIdElen = (Element)node;
          Node HtmlInfoIdNode = HtmlInfoIdElen.getElementsByTagName("HtmlInfo").item(0);
          if(HtmlInfoIdNode != null){                     
              Node attNode = ((Element)node).getElementsByTagName("HtmlInfo").item(0).getAttributes().getNamedItem("htmlId");
              if(attNode != null){
                  String HtmlInfoIdValue = ((Element)node).getElementsByTagName("HtmlInfo").item(0).getAttributes().getNamedItem("htmlId").getNodeValue();
                  m_caseStat.append("document.getElementById(\"" +HtmlInfoIdValue+ "\").style.display = \'\';");
              }
                 }
         for (k=0; k<len2; k++)  {
            Node childBeNode = belist.item(k);

            String type = childBeNode.getAttributes().getNamedItem("type").getNodeValue();
            BindingElementImpl beInstance = ((BindingElementImpl)m_bf.m_beTypeList.get(type));

            if (beInstance != null){
               // The table hands back one instance per type, reused for every child of that type,
               // so init and fresh name maps clear state left by the previous child.
               beInstance.init();
               beInstance.m_cdoNameList = new HashMap();
               beInstance.m_cdoColNameList = new HashMap();
               beInstance.m_ctlNameList = new HashMap();
               beInstance.setDocument(m_doc);
               beInstance.setBEData(childBeNode);
               beInstance.setInsertLocation(m_insertLoc);
               beInstance.setCdoSpec(m_cdoSpec);

               String name = null;
               preProcessBE(beInstance, childBeNode, caseValue, cdoName, cdoField);
               boolean canBeDefferred = beInstance.canBeDefrred();
               if (canBeDefferred) {
                  Node nameNode = childBeNode.getAttributes().getNamedItem("name");
                  name = nameNode.getNodeValue();

               }
            }
         }
         // break stops each case from falling through into the next one.
         m_caseStat.append(
             "\n break;\n};\n");

         m_genStr.append(m_caseStat.toString());


      }
       m_genStr.append("};\n");

      m_javascriptStr =  m_genStr.toString();


   }

    /**
     * Runs the child's preprocessing and appends its script to the current case body. Its name
     * maps are then copied into the framework maps, where a repeated key overwrites the earlier
     * value. Finally the control2cdo entry for the child's name is updated.
     */
    private void preProcessBE(BindingElement be,Node beNode, String caseValue, String cdoName, String cdoField){

      be.preProcessClientBinding ();
      m_caseStat.append(be.getStringOfClientBinding());

      Iterator cdos1 = be.getCdoNames().keySet().iterator();
      Iterator cols1 = be.getCdoColNames().keySet().iterator();
      Iterator ctls1 = be.getCtlNames().keySet().iterator();

      while (cdos1.hasNext()) {
	   Object key = cdos1.next();
          m_bf.m_cdoNameList.put(key, be.getCdoNames().get(key));
      }

      while (cols1.hasNext()) {
	   Object key = cols1.next();
          m_bf.m_cdoColNameList.put(key, be.getCdoColNames().get(key));
      }

      while (ctls1.hasNext()) {
	   Object key = ctls1.next();
          m_bf.m_ctlNameList.put(key, be.getCtlNames().get(key));
      }

      String value1 =  be.getControl2CdoString();
      String name = beNode.getAttributes().getNamedItem("name").getNodeValue();

       // Example: child "ctlA" with text X in case "1" gets a fresh _C1 fetch followed by ` if
       // (_C1 == "1" ) {X}`; the same name in case "2" with Y appends ` if (_C1 == "2" ) {Y}` to
       // that stored string.
       if ((value1 != null) && (value1.length() != 0)) {
         String value =(String) m_bf.m_control2cdoString.get(name);
         StringBuffer value3 = new StringBuffer();
         if  (value == null)  {
            value3 = new StringBuffer(
               "\n var _C1 = ");
            value3.append( "window.g_CdoMgr.getCdoByName(\"" + cdoName + "\")");
            value3.append(
                   ".getField(\"" + cdoField + "\"); \n");
         }
         else
            value3 = new
                        StringBuffer(value);

         if (!value1.equals("")) {
             value3.append(
                " if (_C1 == \"" + caseValue + "\" ) ");
             value3.append( "{" + value1 + "}");
         }

         m_bf.m_control2cdoString.put(name, value3.toString());
       }
      else {
         // A null or empty control2cdo string stores "" under the name, replacing code gathered
         // for it in earlier cases.
         m_bf.m_control2cdoString.put(name, "");
      }
    }
   /**
    * The stored document is passed to every child binding element before it is preprocessed.
    */
   public void setDocument(Document doc){
       m_doc = doc;
   }
   /**
    * Returns the script assembled by preProcessClientBinding; it stays unset if that method
    * returned early.
    */
   public String getStringOfClientBinding () {
      return m_javascriptStr;
   }

}

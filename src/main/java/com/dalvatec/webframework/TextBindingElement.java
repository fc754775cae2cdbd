package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * TextBindingElement
 */
public class TextBindingElement extends BindingElementImpl
{    
  private Node m_node = null;
    
  /**
   * Constructor
   */
  public TextBindingElement()
  {
  
  }
  
  public void preProcessClientBinding()
  {
    // String property to build a client code of JavaScript.
    m_javascriptStr = "";
    
    // get the ID value, this is the Where to assign the value
    String htmlId = PreBaseBindingElement.getHtmlId(m_node);

    // get the path of CDO
    String cdoName = PreBaseBindingElement.getCdoName(m_node);

    // get the field of CDO
    String field = PreBaseBindingElement.getField(m_node);
    
    NodeList inputNodeList = m_doc.getElementsByTagName("input");
    String fName = PreBaseBindingElement.getFormName(m_doc,  inputNodeList, htmlId);

    Node cdoInfoNode = PreBaseBindingElement.getConditionCdoInfo(m_node);
    String strCondition = null;
    
    // generate the be name for this WB
    PreBaseBindingElement.setBeName(m_node, htmlId, "text");

    // is condition in the tag's attribute to be evaluated or not??
    if ( cdoInfoNode != null ) 
    {
        strCondition = PreBaseBindingElement.evalConditionCdo(m_doc, cdoInfoNode);
    }
     
    if ( htmlId != null ) 
    { 
        for ( int i = 0; i < inputNodeList.getLength() ; i++ )
        {
            Node item = inputNodeList.item(i);
            Node att = item.getAttributes().getNamedItem("id");
            if ( att != null )
            {
               if ( att.getNodeValue().equals(htmlId) )
               {                    
                   // Does "name" attribute exist?
                    att = item.getAttributes().getNamedItem("name");
                    if ( att != null )
                    {
                        // Generate binding string, from CDO to Control
                        m_javascriptStr = print(cdoName, field, htmlId, fName, strCondition);
                        
                        // Generate binding string (from Control to CDO)
                        m_control2cdoString = printControl2Cdo(cdoName, field, htmlId, fName);
                        
                        // Add "bename", "onblur" and "onfocus" attributes
                        item = addAtt(item, htmlId);
                        m_preBE.addDeferAtt( m_node );
                    }
                    else if ( att == null )
                    {
                        Element ele = (Element)item;
                        ele.setAttribute("name", htmlId);
                        item = (Node) ele;

                        // Generate binding string, from CDO to Control
                        m_javascriptStr = print(cdoName, field, htmlId, fName, strCondition);
                        
                        // Generate binding string (from Control to CDO)
                        m_control2cdoString = printControl2Cdo(cdoName, field, htmlId, fName);
                        
                        // Add "bename", "onblur" and "onfocus" attributes
                        item = addAtt(item, htmlId);
                        m_preBE.addDeferAtt( m_node );
                    }
                }
            }
        }   /* Done of FOR */
    } /* Done of if ( htmlId ...) */
  }
  
  private String printControl2Cdo(String cdoName, String field, String htmlId, String fName)
  {
        // Generate binding string (Control to CDO)
        String st = "";
        st = getCdoExpString(cdoName) + ".setField(\"" + field + "\", " + getCtlExpString(htmlId) + ".value);\n"; 
        return st;
  }

  private String print(String cdoName, String field, String htmlId, String fName, String condition)
  {
      String ret = null;
      String cond = null;
            

      ret = "var CdoObj =" + getCdoExpString(cdoName) + ";\n";
      ret += "var fieldMaxLength = CdoObj.getFieldMaxLength(\"" + field + "\");\n";
      
      ret += " if(fieldMaxLength != null && fieldMaxLength != 0 && fieldMaxLength != -1)\n{\n";

      // Netscape with a Unicode database gets three times the field length
      ret += "if(window.brwName == \"" + "NETSCAPE" + "\" && window.strUnicodeDatabase == \"" + "true" + "\")\n";
      ret +=    getCtlExpString(htmlId) + ".maxLength = " + "3*fieldMaxLength;\n";
      ret +=    "else\n"; 
      ret +=    getCtlExpString(htmlId) + ".maxLength  = fieldMaxLength;\n";   
      ret +=    "}\n";   // end of endif;   
      
      if ( condition != null )
      {
          cond = "if (" + condition + ")" + '\n';
          cond += getCtlExpString(htmlId) + ".disabled=true;\n";
          cond += "else \n";
          cond += getCtlExpString(htmlId) + ".disabled=false;\n";
      }
    
      String ret2 = getCtlExpString(htmlId) + ".value=" + getCdoExpString(cdoName) + ".getField(\"" + field + "\");\n";

      if(cond != null)
         ret = ret + cond + ret2; 
      else
         ret = ret + ret2; 
            
      return ret;  
  }

  public Node addAtt(Node n, String htmlId)
  {
        String be = PreBaseBindingElement.getBeName(m_node, htmlId, "text");
        Element ele = (Element)n;
        
        // Add bename attribute
        ele.setAttribute("bename", be);
        Node onblur = ele.getAttributes().getNamedItem("onblur");
        Node onfocus = ele.getAttributes().getNamedItem("onfocus");
        if ( onblur == null  )
        {
            ele.setAttribute("onblur", "if(wdcIsEditMode()) ctrlMgrTextOnBlurHandlers();");
        }
        else
        {
            String appendVal = onblur.getNodeValue();
            appendVal += ";";
            appendVal += "if(wdcIsEditMode()) ctrlMgrTextOnBlurHandlers();";
            ele.setAttribute("onblur", appendVal );
        }
            
        if (  onfocus== null )
        {
            ele.setAttribute("onfocus", "if(wdcIsEditMode()) wdcSetTextInitialValue();");
        }
        else
        {
            String appendVal = onfocus.getNodeValue();
            appendVal += ";";
            appendVal += "if(wdcIsEditMode()) wdcSetTextInitialValue();";
            ele.setAttribute("onfocus", appendVal);
        }
        
          return (Node)ele;
  }
  
  public String getStringOfClientBinding()
  {
    return m_javascriptStr;
  }
  
  public void setBEData(Node node)
  {
    m_node = node;
  }

  /**
   * set Document
   *
   * @param doc ducoment
   */
  public void setDocument(Document doc)
  {
    m_doc = doc;
  }
}

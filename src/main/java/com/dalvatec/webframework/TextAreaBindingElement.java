/*
 * Binds a CDO field to a textarea in the page document in both directions. preProcessClientBinding
 * takes the html id, CDO name and field from the binding node, finds each textarea whose id
 * matches, ensures it has a name attribute, and builds a CDO-to-control assignment and a
 * control-to-CDO setField statement. It also stamps a bename attribute and appends edit-mode
 * onblur and onfocus handlers to the element. setBEData and setDocument must be called first; if
 * several textareas share the id, the last one's strings are kept.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TextAreaBindingElement
 *
 */
public class TextAreaBindingElement extends BindingElementImpl
{
  protected Node     m_node = null;

  public TextAreaBindingElement()
  {
  }

  public void preProcessClientBinding()
  {
      // String property to build Javascript string.
      m_javascriptStr = "";

      // get the ID value,
      String htmlId = PreBaseBindingElement.getHtmlId(m_node);

      // get the path of CDO
      String cdoName = PreBaseBindingElement.getCdoName(m_node);
      
      // get the field of CDO
      String field = PreBaseBindingElement.getField(m_node);
    
      // Get the Form path
      NodeList nodeList = m_doc.getElementsByTagName("textarea");
      String fName = PreBaseBindingElement.getFormName(m_doc, nodeList, htmlId);
      
      // generate the be name for this WB
      PreBaseBindingElement.setBeName(m_node, htmlId, "textarea");
        
      // Without an html id nothing is generated and m_javascriptStr stays "".
      if ( htmlId != null ) 
      {
        for ( int i = 0 ; i < nodeList.getLength() ; i++ )
        {
            Node item = nodeList.item(i);
            Node att = item.getAttributes().getNamedItem("id");
            // Textareas lacking an id attribute are skipped.
            if ( att != null )
            {
                if (att.getNodeValue().equals(htmlId))
                {
                    att = item.getAttributes().getNamedItem("name");
                    // An existing name attribute is left as it is.
                    if ( att != null )
                    {
                        // Generate binding string, from CDO to Control
                        m_javascriptStr = print(cdoName, field, htmlId, fName);                        
                        
                        // Generate binding string (from Control to CDO)
                        m_control2cdoString = printControl2Cdo(cdoName, field, htmlId, fName);

                        // Add 2 attributes
                        item = addAtt(item, htmlId);
                        m_preBE.addDeferAtt( m_node );
                    }
                    else if ( att == null )
                    {
                        // Set name attribute for input/text
                        Element ele = (Element)item;
                        // A textarea without a name gets its id as the name, then receives the
                        // same bindings and attributes as the named case.
                        ele.setAttribute("name", htmlId);
                        item = (Node) ele;
                        
                        // Generate binding string, from CDO to Control
                        m_javascriptStr = print(cdoName, field, htmlId, fName);
                        
                        // Generate binding string (from Control to CDO)
                        m_control2cdoString = printControl2Cdo(cdoName, field, htmlId, fName);
                        
                        // Add 2 attributes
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
        // Generate binding string (from Control to CDO)
        String st = "";
        
        // Example: cdo "cust", field "city", id "t1" gives the cust expression followed by
        // .setField("city", the t1 control expression's .value);.
        st = getCdoExpString(cdoName) + ".setField(\"" + field + "\"," + getCtlExpString(htmlId) + ".value);\n";
        return st;
  }

  private String print(String cdoName, String field, String htmlId, String fName)
  {
      // Reverse direction: the control's value is set from the CDO's getField for the same field.
      String ret = getCtlExpString(htmlId) + ".value=" + getCdoExpString(cdoName) + ".getField(\"" + field + "\");\n";
      return ret;
  }

  /**
   * bename uses the same id and "textarea" arguments that were passed to setBeName. Existing
   * handlers are kept and run first: onblur "check()" becomes "check();if(wdcIsEditMode())
   * ctrlMgrTextOnBlurHandlers();", and each further call appends the text again.
   */
  public Node addAtt(Node n, String htmlId)
  {
        String be = PreBaseBindingElement.getBeName(m_node, htmlId, "textarea");
        Element ele = (Element)n;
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

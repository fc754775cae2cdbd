package com.dalvatec.webframework;

import java.util.regex.Matcher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TitleBindingElement
 */
public class TitleBindingElement extends BindingElementImpl
{

  protected Node     m_node = null;
  /**
   * Constructor
   */
  public TitleBindingElement()
  {
  }

  /**
   * Expects setDocument and setBEData to have been called; m_javascriptStr stays empty when the
   * document has no title.
   */
  public void preProcessClientBinding()
  {
      // String property to build Javascript string.
      m_javascriptStr = "";
    
      // get the title value,
      NodeList titleNodeList = m_doc.getElementsByTagName("title");
      // Only the first title element is used.
      Node titleItem = titleNodeList.item(0);
      
  	  if (titleItem != null)
      {
	      // Get the Text String of node
	      String titleval = getValue(titleItem);
	         
        // Generate be name for this WB    
    	  PreBaseBindingElement.setBeName(m_node, "title", "title");   
    	       
	      // generate binding string
	      m_javascriptStr = "if (window.orignalTitleValue == null)" + '\n' +
	          " window.orignalTitleValue = " + '\"' + titleval + '\"' + 
	          ";" + '\n' + " window.WMSetTitle(" + processTitle() + ");" + '\n';
	      
	      m_preBE.addDeferAtt( m_node );
	  }
 	  else
 	  {
 	    // generate the be name for this WB
      PreBaseBindingElement.setBeName(m_node, "noControl", "title");       
    }
   }
  
  /**
   * Turns the template into a JavaScript concatenation: "Order %s of %s" with fields a and b
   * becomes "Order "+X.getField("a") + " of "+Y.getField("b"), where X is getCdoExpString of each
   * name. Returns "" when there is no template or too few TitleCdoInfo entries.
   */
  public String processTitle()
  {
    // m_node must be an Element.
    Element nodeElement = (Element)m_node;
    NodeList nl = nodeElement.getElementsByTagName("TitleCdoInfo");
    int lenTitle = nl.getLength();
 
    // Extract the title template (with its %s placeholders).
    String titleInfo = getTitleInfo();
    
    String str = null;
    String cdoName = null;
    String field = null;
    int count = 0;

    if ( titleInfo != null )
    {
        // scan the original templates and count the numbers of %s
        int index = titleInfo.indexOf("%s");
        if ( index == -1) return "\"" + titleInfo.trim() + "\""; // no %s: plain literal title

        String sub = titleInfo.substring(index);
        String javaScript = titleInfo.substring(0, titleInfo.indexOf("%s"));
        
        // check if this title string starts with %s or not 
        if ( javaScript.length() == 0 )
        {
            javaScript = titleInfo.substring(titleInfo.indexOf("%s")+2);
            while (javaScript.indexOf("%s")!= -1)
            {
                String newsub = javaScript.substring(0, javaScript.indexOf("%s"));
                if ( newsub.length() > 0 ) 
                    titleInfo = titleInfo.replaceFirst("\\Q"+newsub+"\\E", Matcher.quoteReplacement("\""+ newsub + "\"" + "+") );        
                
                javaScript = javaScript.substring(javaScript.indexOf("%s")+2);
            }
            
            if ( javaScript.length() > 0 )
            {
		        // The trailing literal gets a leading plus because the last field has none.
		        titleInfo = titleInfo.replaceFirst("\\Q"+javaScript+"\\E", Matcher.quoteReplacement("+\""+ javaScript + "\"") );        
            }
        }
        else
        {
            String checkjavaScript = titleInfo.substring(titleInfo.indexOf("%s")+2);        
            while (checkjavaScript.indexOf("%s")!= -1)
            {
                String newsub = checkjavaScript.substring(0, checkjavaScript.indexOf("%s"));
                // Whitespace-only gaps are left unquoted and end up as plain JavaScript whitespace
                // between the joined terms.
                if ( newsub.trim().length() > 0 )
                    titleInfo = titleInfo.replaceFirst("\\Q"+newsub+"\\E", Matcher.quoteReplacement("\""+ newsub + "\"" + "+") );        
                
                checkjavaScript = checkjavaScript.substring(checkjavaScript.indexOf("%s")+2);
            }
            
            if ( checkjavaScript.length() > 0 )
            {
                
		        titleInfo = titleInfo.replaceFirst("\\Q"+checkjavaScript+"\\E", Matcher.quoteReplacement("+\""+ checkjavaScript + "\""));        
            }
            
	        titleInfo = titleInfo.replaceFirst("\\Q"+javaScript+"\\E", Matcher.quoteReplacement("\""+ javaScript + "\"" + "+") );        
        }

        // sub starts at the first %s, so count is the total number of placeholders.
        while (sub.indexOf("%s") != -1)
        {
            count++;
            sub = sub.substring(sub.indexOf("%s")+2);
        }       

        // When the information have not accurate between original and
        // binding, will show nothing in the title frame.
        if ( lenTitle < count )
            return "";
        else //  replace every %s with its CDO field
        {
            int i = 0;
            
            for ( i = 0 ; i < count ; i++ )
            {
                Node n0 = nl.item(i);
                Node name = n0.getAttributes().getNamedItem("name");
            
                // Replace %s with a Form String.
                Node field0 = n0.getAttributes().getNamedItem("field");
              
                if (name == null || field0 == null) 
                { 
                    // The %s stays in place, so the next entry's field fills this slot instead.
                    continue;
                }
                
                cdoName = name.getNodeValue();
                field = field0.getNodeValue();
                
                // the last field gets no trailing '+'
                int checkLen = count - i;
                if ( checkLen == 1 )
                {
                    str =  getCdoExpString(cdoName) + ".getField(" + "\"" + field + "\")";
                    titleInfo = titleInfo.replaceFirst("%s", str);
                }
                else
                {
                    // Every field but the last needs a trailing plus, because the literal after it
                    // was rewritten without a leading one.
                    str =  getCdoExpString(cdoName) + ".getField(" + "\"" + field + "\") + ";
                    titleInfo = titleInfo.replaceFirst("%s", str);
                }
            } // /////////////////////////// End of For
        
            // Returned the binding information (%s replaced)
            return titleInfo = titleInfo.trim(); 
        } /* Scan %s and its' correspondent name */
    } /* already check when it has %s at all */

    return "";
  }
  
  public String getTitleInfo()
  {
        Element nodeElement = (Element)m_node;
        NodeList nl2 = nodeElement.getElementsByTagName("TitleInfo");
        // A TitleInfo child of the bound node takes precedence over the document title.
        if ( nl2.getLength() > 0 )
        {
            Node n2 = (Node) nl2.item(0);
            return getValue(n2);
        }
        else
        {
            NodeList nl1 = m_doc.getElementsByTagName("title");
            Node n1 = (Node) nl1.item(0);
            return getValue(n1);
        }
  }
  
  private String getValue(Node node)
  {
    int type = node.getNodeType();

    // Carefully only get the value of TEXT node.
    if ( type == Node.TEXT_NODE )
    {          
         return node.getNodeValue();
    }
    // Travers children
    NodeList children = node.getChildNodes();

    if ( children != null )
    {
        for ( int i = 0 ; i < children.getLength() ; i++ )
        {
            // Returns on the first child, so only the first child chain is searched; a node whose
            // first child holds no text yields null even when later children do.
            return getValue(children.item(i)) ;
        }
    }
    return null;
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
   * @param doc The Document Object
   */
  public void setDocument(Document doc)
  {
    m_doc = doc;
  }
  

}

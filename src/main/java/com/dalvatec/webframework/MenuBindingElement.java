package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The <code>MenuBindingElement</code> class represents the clients-side
 * enabling/disabling of the menus.
 * <p>
 * It collects the informations from the <code>MenuBE</code>
 * XML tags and produces the <code>JavaScript</code> code for them.
 * @see com.dalvatec.webframework.BindingElementImpl
 */

public class MenuBindingElement extends BindingElementImpl
{

/**
 * Hold the Element Node, representing the menuBE tag
 */
protected Node m_node = null;

public MenuBindingElement()
{
}

/**
 * preprocessing uses the data setting in setBEData()
 * to derive the String of Java Script code to enable/disable
 * all the menus from the <code>MenuBE</code> tags
 * given within the HTML file.
 */
public void preProcessClientBinding ()
{
	m_javascriptStr = "";
	String htmlId = PreBaseBindingElement.getHtmlId (m_node);
	//Get the list of input tags.
    NodeList nodeList = m_doc.getElementsByTagName("input");
    Node ConditionCdoInfo = PreBaseBindingElement.getConditionCdoInfo (m_node);
    String condition = null;
    if (ConditionCdoInfo != null )
    {
        condition = PreBaseBindingElement.evalConditionCdo(m_doc,ConditionCdoInfo);
    }
    if(htmlId != null)
    {
    	for (int i = 0; i < nodeList.getLength(); i ++) 
    	{
    		Node item = nodeList.item (i);
    		Node attId = item.getAttributes().getNamedItem ("id");
    		if (attId != null)
    		{
    			if (attId.getNodeValue().equals(htmlId))
    			{
    				Node attName = item.getAttributes().getNamedItem ("name");
    				if (attName != null)
    				{
    					m_javascriptStr  = print(htmlId,condition);
                                    item = addAtt (item,htmlId);
                                    m_preBE.addDeferAtt (m_node);
    				}
    				else if(attName == null)
    				{
                                    Element ele = (Element) item;
                                    ele.setAttribute("name",htmlId);
                                    item = ele;
                                    m_javascriptStr  = print(htmlId,condition);
                                    item = addAtt (item,htmlId);
                                    m_preBE.addDeferAtt (m_node);
    				}
    			}
    		}
    	}
    }
}

/**
 * This method takes the control id & Condition attribute
 * for given MenuBE tag, and produces the equivalent statements
 * in the JavaScript to execute on the client side.
 * @param htmlId represents the name of the control
 * @param condition represents the condition attribute for the BindElement tag
 */
private String print(String htmlId,String condition)
{
    String cond = null;
    if (condition != null) 
    {
        cond = "if (" + condition + ")" + "\n" + "{" + "\n";
        cond += "window.WMGetMenuWindow().disableMenuItem(" + getCtlExpString(htmlId)+"," + "true" + ")" + ";" + "\n";
        cond += "window.WMGetMenuWindow().IS_MENU_IN_DEFAULT_STATUS = false;" + "\n" + "}" + "\n";
        cond += "else" + "\n" + "{" + "\n";
        cond += "window.WMGetMenuWindow().disableMenuItem(" + getCtlExpString(htmlId)+"," + "false" + ")" + ";" + "\n";
        cond += "window.WMGetMenuWindow().IS_MENU_IN_DEFAULT_STATUS = false;" + "\n";
        cond += "}" + "\n";
    }
    return cond;
}

public Node addAtt (Node item,String htmlId)
{
     String beName = PreBaseBindingElement.getBeName (m_node,htmlId,"menu");
     Element ele = (Element) item;
     ele.setAttribute("bename",beName);
     return ele;
}

/**
 * postProcessing must be invoked after preprocessing
 * and it uses the m_javascriptStr member which is
 * initialize by the preprocess() method and returns it.
 */
public String getStringOfClientBinding()
{
	return m_javascriptStr;
}

/**
 * This method must be invoked by the XMLProcessor to
 * set the data for the BindingElement.
 * In this impl of BindingElement, the node object
 * is expected.
 */
public void setBEData(Node node)
{
	m_node = node;
}

/**
 * This method must be invoked by the XMLProcessor to
 * set the Document Object to  the MenuBindingElement.
 * In this impl of BindingElement, the m_doc object
 * is expected.
 * @see org.w3c.dom.Document
 */
public void setDocument(Document doc)
{
	m_doc = doc;
}
}

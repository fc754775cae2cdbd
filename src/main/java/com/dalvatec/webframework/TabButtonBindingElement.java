/*
 * Turns a binding node into a JavaScript snippet that disables a tab on the client when a
 * condition holds. preProcessClientBinding reads the html id, the privilege class name, the
 * FormTarget element and a condition CDO from m_node, evaluates the condition against m_doc, and
 * stores the resulting snippet in m_javascriptStr. setBEData and setDocument must be called first,
 * since both fields are read there.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TabButtonBindingElement extends BindingElementImpl
{
    protected Node     m_node = null;
    
    public TabButtonBindingElement()
    {
    }

    public String getStringOfClientBinding()
    {
        return m_javascriptStr;
    }
    
    public void preProcessClientBinding()
    {
        // Reset so that a node with no html id or no condition leaves an empty string.
        m_javascriptStr = "";

        // get the ID value, this is the Where to assign the value
        String htmlId = PreBaseBindingElement.getHtmlId(m_node);
        String targetForm = getFormTarget();
        // get the privilege name checked for this tab
        String wbClassname = PreBaseBindingElement.getWBInfo(m_node);

        if ( htmlId != null && wbClassname != null )
        {
            print(htmlId, wbClassname, targetForm, true);
        }

        // get the Conditon value for control access
        Node conditionNode = PreBaseBindingElement.getConditionCdoInfo(m_node);
        String strCondition = null;
        
        if ( conditionNode != null ) 
        {
            strCondition = PreBaseBindingElement.evalConditionCdo(m_doc, conditionNode);  
        }
                   
        // Example: id "tab2", condition "x>1", target "document.f1" yields "if (x>1)", a newline,
        // then "window.markTabDisabled(document.f1,\"tab2\")" and a newline; the node is then
        // queued for deferred attributes.
        if ( htmlId != null && strCondition != null )
        {           
            m_javascriptStr = print(htmlId, strCondition, targetForm, false);
            m_preBE.addDeferAtt(m_node);
        }
    }
    
    /**
     * Takes the first FormTarget element among m_node's descendants and returns its text; null
     * when there is none.
     */
    public String getFormTarget()
    {
        String target = "";
        Element nodeElement = (Element)m_node.getChildNodes();
        
        NodeList targetList = nodeElement.getElementsByTagName("FormTarget");                
        if ( targetList.getLength() > 0 )
        {
            Node targetNode = (Node) targetList.item(0);
            target = getValue(targetNode);
            return target;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * A text node returns its own value; any other node recurses into its first child only,
     * because the loop returns on its first pass, and a node with no children gives null.
     */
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
                return getValue(children.item(i)) ;
            }
        }
        return null;
    }
    
    public void setBEData(Node node)
    {
        m_node = node;
    }

    public void setDocument(Document doc)
    {
        m_doc = doc;
    }

    /**
     * With checkPrivilege the disable call is guarded by a hasPrivilege test with the name quoted;
     * without it, the second argument is inserted unquoted as a raw JavaScript condition.
     */
    private String print(String componentId, String wbClassname, String targetForm, boolean checkPrivilege)
    {
        if ( checkPrivilege )
        {
           String str = "if (GetGblDataManager().hasPrivilege(\"" +
                        wbClassname +
                        "\"))";
           str +=  "window.markTabDisabled(" + targetForm + "," + "\"" +
                    componentId + "\"" + ")" + '\n';
            return str;
        }
        else
        {
            String str = null;
            str = "if (" + wbClassname + ")" + '\n';
            str += "window.markTabDisabled(" + targetForm + "," + "\"" +
                    componentId + "\"" + ")" + '\n';
            return str;
        }
    }
        
}

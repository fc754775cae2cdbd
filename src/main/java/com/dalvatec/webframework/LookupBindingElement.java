package com.dalvatec.webframework;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Binding element for a lookupBE tag: it generates the client script that wires a lookup or plain
 * input control to its filter controls and to an optional enabling condition.
 */
public class LookupBindingElement extends BindingElementImpl
{

/**
 * Hold the Element Node, representing the lookupBE tag
 */
protected Node m_node = null;

ArrayList m_filterFieldCdoList = new ArrayList(50);

/**
 * Pairs a cdo name with the field that the generated script clears when all filters are empty.
 */
class FilterFieldCdoList
{

  String cdoName = "";
  String field = "";

  public FilterFieldCdoList(String cdoName, String field)
  {
    this.cdoName = cdoName;
    this.field = field;
  }
}

public LookupBindingElement()
{
}



/**
 * This method fetches all the <FilterBEInfo> nodes within
 * the <LookupBE> tags and finds/returns the ids of the
 * controls (on the html document) they represent.
 * @return Arraylist which contains strings of ids.
 */
public ArrayList getFilterBEInfo()
{
    Element ele = (Element) m_node;
    NodeList nodeList = ele.getElementsByTagName("FilterBEInfo");
    ArrayList filterBEInfoList = new ArrayList(50);
    int len = nodeList.getLength();
    for (int i = 0; i < len; i++)
    {
        // FilterBEInfo elements without a name attribute are skipped. The result keeps document
        // order.
        Node attName = nodeList.item(i).getAttributes().getNamedItem("name");
        if (attName != null)
        {
            String beName = attName.getNodeValue();
            String control = getControl(beName);
            filterBEInfoList.add(control);
        }
    }
    return filterBEInfoList;
}

/**
 * This method searches through all the BindElement tags
 * within the document and tries to find contol matching
 * the given name.
 * @param beName is "name" given as part of <FilterBEInfo>.
 * @return String id of the control eg 'Text1'
 */
public String getControl(String beName)
{
    NodeList nodeList = m_doc.getElementsByTagName("BindElement");
    int len = nodeList.getLength();
    for (int i = 0; i < len; i++)
    {
        Node attName = nodeList.item(i).getAttributes().getNamedItem("name");
        if (attName != null)
        {
            String name = attName.getNodeValue();
            // BindElement names are compared case-sensitively, while html ids elsewhere are
            // compared ignoring case.
            if (name.equals(beName))
            {
                // Each match records its cdo name and field as a side effect, for the clearing
                // script in printControl2Cdo.
                String control = PreBaseBindingElement.getHtmlId(nodeList.item(i));
                String cdoName = PreBaseBindingElement.getCdoName(nodeList.item(i));
                String cdoField = PreBaseBindingElement.getField(nodeList.item(i));
                FilterFieldCdoList cdoList = new FilterFieldCdoList(cdoName, cdoField);
                m_filterFieldCdoList.add(cdoList);
                return control;
            }
        }
    }
    // Names without a BindElement add nothing to m_filterFieldCdoList. The caller still adds this
    // null to its list.
    return null;
}

/**
* determine if the node corresponds to an XML node element,
* otherwise checks its first child
* @return true if an element node was found
*/
private boolean isNodeElement(Node node)
{
    int type = node.getNodeType();
    if (type == Node.ELEMENT_NODE)
        return true;
    NodeList children = node.getChildNodes();
    if (children != null)
    {
        for (int i = 0; i<children.getLength(); i++)
        {
            // Only the first child is examined. Its own first child is checked in turn, so other
            // siblings never decide the result.
            return isNodeElement(children.item(i));
        }
    }
    return false;        	
}

/**
 * This method finds out the control passed is a ClfyTab or not.
 * first we find out <clfy:tabs> tags then find the ids of the tabs.
 * If we get the same id from tabs then it is a clfytabs
 * @param htmlId is the id of the html control.
 * @return boolean, if the control is a clfyTab or not.
 */
public boolean isClfyTab(String htmlId)
{
    NodeList clfyTab = m_doc.getElementsByTagName("clfy:tabs");
    int len = clfyTab.getLength();
    for (int i = 0; i < len; i++)
    {
        NodeList children = clfyTab.item(i).getChildNodes();
        int lenChildren = children.getLength();
        for (int j = 0; j < lenChildren; j++)
        {
            	// Whitespace text between tab elements has no attributes. Checking the node type
            	// first skips such nodes.
            	boolean isElementNode = isNodeElement(children.item(j));
            	if (isElementNode)
            	{
		                Node attNode = children.item(j).getAttributes().getNamedItem("id");
		                if (attNode != null)
		                {
		                    String id = attNode.getNodeValue();
		                    if (id.equalsIgnoreCase(htmlId))
		                    {
		                        return true;
		                    }
		                }
           	}
        }
    }
    return false;
}


/**
 * This method finds out the control passed is a ClfyLookup or not.
 * first we find out <clfy:lookup> tags then find the ids of the lookups.
 * If we get the same id from lookups then it is a clfyLookup.
 * @param htmlId is the id of the html control.
 * @return boolean, if the control is a clfyClfy Lookup or not.
 */

public boolean isClfyLookup(String htmlId)
{
    NodeList ClfyLookup = m_doc.getElementsByTagName("clfy:lookup");
    int len = ClfyLookup.getLength();
    for (int i = 0; i < len; i++)
    {
        Node attNode = ClfyLookup.item(i).getAttributes().getNamedItem("id");
        if (attNode != null)
        {
            String id = attNode.getNodeValue();
            if (id.equalsIgnoreCase(htmlId))
            {
                return true;
            }
        }
    }
    return false;
}

/**
 * preprocessing uses the data setting in setBEData()
 * to derive the c style "\n" terminated string of
 * Java Script code from the lookupBE tags given within
 * the HTML file.
 */
public void preProcessClientBinding()
{
    boolean lookupCntl = false;
    boolean isTab = false;
    boolean isHtmlControl = false;
    //Initial the javascript string.
    m_javascriptStr = "";
    m_control2cdoString = "";
    String htmlId = PreBaseBindingElement.getHtmlId(m_node);
    isTab = isClfyTab(htmlId);
    lookupCntl = isClfyLookup(htmlId);
    //Get all the input tags.
    NodeList nodeList = m_doc.getElementsByTagName("input");
    isHtmlControl = PreBaseBindingElement.isHTMLControlExist(nodeList, htmlId);
    // Tabs, and ids that match neither a clfy:lookup nor an input, only get a bename set. The
    // script strings stay empty in that case.
    if (isTab || (!lookupCntl && !isHtmlControl))
    {
        PreBaseBindingElement.setBeName(m_node, htmlId, "lookup");
        return;
    }
    boolean clfyLookup = lookupCntl;
    // The lookupBE node must carry a name attribute here, since the value is read without a check.
    String lookupBeName = m_node.getAttributes().getNamedItem("name").getNodeValue();
    // Must run before getFilterBEInfo, because getControl appends to this list on every match;
    // without it, repeated preprocessing would clear the same cdo fields more than once in the
    // script.
    m_filterFieldCdoList.clear();
    //Get all the ids of filter control.
    ArrayList control = getFilterBEInfo();
    Node ConditionCdoInfo = PreBaseBindingElement.getConditionCdoInfo(m_node);
    String condition = null;
    if (ConditionCdoInfo != null)
        condition = PreBaseBindingElement.evalConditionCdo(m_doc, ConditionCdoInfo);

    if (clfyLookup)
    {
        //If clfyLookup.
        NodeList  nodeList1 = m_doc.getElementsByTagName("clfy:lookup");
        for (int i = 0; i < nodeList1.getLength(); i++)
        {
            Node item = nodeList1.item(i);
            Node attId = item.getAttributes().getNamedItem("id");
            if (attId != null)
            {
                if (attId.getNodeValue().equalsIgnoreCase(htmlId))
                {

                    // This assignment overwrites the script on each match. If several clfy:lookup
                    // ids match, ignoring case, every one gets the attribute and a defer entry,
                    // but the script reflects the last one.
                    m_javascriptStr = printLookupBEPostCdo2Control(htmlId,condition,true);
                    m_javascriptStr += printLookupBEInitLookupDD(htmlId,condition,lookupBeName,control);
                    m_control2cdoString = printControl2Cdo(control);
                    item  = addAtt(item,htmlId);
                    m_preBE.addDeferAtt(m_node);
                }
            }
        }
    }
    else
    {
    //If Standard html control.
            for (int i = 0; i < nodeList.getLength(); i++)
            {
            	Node item = nodeList.item(i);
            	Node attId = item.getAttributes().getNamedItem("id");
            	if (attId != null)
            	{
            		if (attId.getNodeValue().equalsIgnoreCase(htmlId))
            		{
	                    m_javascriptStr = printLookupBEPostCdo2Control(htmlId,condition,false);
	                    m_control2cdoString = printControl2Cdo(control);
	                    item  = addAtt(item,htmlId);
	                    m_preBE.addDeferAtt(m_node);

                    }
                }
            }
    }

}

/**
 * This method generates java script code that enables/disables
 * the control (or the lookup option of a clfy lookup) according
 * to the given condition.
 * This method returns Java script code as a String.
 */
private String printLookupBEPostCdo2Control(String htmlId,String condition,boolean flag)
{
    String cond = "";
    // For a lookup, a non-null condition at run time disables the lookup option. For a plain
    // control, the condition being true disables the whole control. A null condition yields an
    // empty string.
    if (flag == true)
    {
        if (condition != null)
        {
            cond = "if (" + condition + " != null )" + "\n" + "{" + "\n";
            cond += "var lookupDD =null;\n";
            cond += "lookupDD = window.GetLookupDD(" + "\"" + htmlId + "\"" + ");\n";
            cond += "lookupDD.enableDisableOptionForCondn(window.LOOKUP_OPTION," + " !" + condition + ");" + "\n" + "}" + "\n";
        }
    }
    else
    {
        if (condition != null)
        {
            cond = "if (" + condition + ")" + "\n";
            cond += getCtlExpString (htmlId)+".disabled=true;\n";
            cond += "else" + "\n";
            cond += getCtlExpString (htmlId)+".disabled=false;\n";
        }
    }
    return cond;
}

/**
* this method returns the script that collects the values of the filter
* controls and clears the filter cdo fields when all of them are empty
*/
private String printControl2Cdo(ArrayList htmlControl)
{
    String st = "";
    st += " var blnIsEmpty = true;\n";
    st += "var len =" + htmlControl.size() + ";\n";
    st += "var i = 0;\n";
    st += "var beFilterArray =  new Array();\n";
    for (int i = 0; i < htmlControl.size(); i++)
    {
        // A control with no value but with markup content has its innerHTML copied into value
        // before the value is collected.
        st +="if(" + getCtlExpString (htmlControl.get(i).toString())+".value" + " == null" + " && " + getCtlExpString (htmlControl.get(i).toString())+".innerHTML != null ){\n";
        st += getCtlExpString (htmlControl.get(i).toString()) + ".value =" + getCtlExpString(htmlControl.get(i).toString())+".innerHTML;" + "\n" +"}"+"\n";
        st += "beFilterArray[" + i + "] =" + getCtlExpString(htmlControl.get(i).toString())+".value;\n";
    }
    st += "for (i=0; i< len; i++){"+"\n";
    st += "var strControlValue = " + "\"" + "\"" + ";\n";
    st += "if(beFilterArray[i] != null)" +"{"+"\n";
    st += "strControlValue =" + "beFilterArray[i];"+"\n"+"}"+"\n";
    st += "blnIsEmpty = blnIsEmpty && (strControlValue ==" + "\"\"" + ");"+"\n";
    st += "if(!blnIsEmpty)"+"\n";
    st += "break;"+"\n";
    st +="}"+"\n";
    // i equals len only when the loop above ran to the end without breaking, so the fields are
    // cleared only when every filter is empty. For two filters both holding "", each recorded cdo
    // field is set to "".
    st += "if(blnIsEmpty && i==len)"+"\n";
    st += "{"+"\n";
    int lenField = m_filterFieldCdoList.size();
    for (int k = 0; k < lenField; k++)
    {
        FilterFieldCdoList cdoFieldList = (FilterFieldCdoList) m_filterFieldCdoList.get(k);
        String cdoName = cdoFieldList.cdoName;
        String field = cdoFieldList.field;
        st +=getCdoExpString(cdoName) +".setField(" + "\"" + field + "\",\"\");\n";
    }
    st += "}"+"\n";
    return st;
}

/**
* This method prints java Script code for Lookup Control  intialization
* to DD
*/
private String printLookupBEInitLookupDD(String htmlId,String condition,String lookupBeName,ArrayList htmlControl)
{
    String cond = "";
    String res1 = "var control=" + getCtlExpString (htmlId)+";\n";
    res1 += "var isForLookupCntl = false;\n";
    // Only controls whose clfyLookup property is the string "true" get the lookup options and
    // filter wiring at run time.
    res1 +="if(control.clfyLookup != null && control.clfyLookup ==" + "\"" + "true" + "\"" + ")\n";
    res1 +="isForLookupCntl = true;\n";
    String res = "if( isForLookupCntl ){\n";
    res+="var lookupDD = null;\n";
    res +="lookupDD = window.GetLookupDD(" + "\""+ htmlId + "\"" + ");\n";
    res +="lookupDD.setOptionBEName(window.LOOKUP_OPTION," + "\"" + lookupBeName + "\"" + ");\n";
    res +="lookupDD.setOptionBEName(window.REMOVE_OPTION," + "\"" + lookupBeName + "\"" + ");\n";
    for (int i = 0; i < htmlControl.size(); i++)
    {
        res +="var cntrlTmp =" + getCtlExpString (htmlControl.get(i).toString())+";\n";
        res +=" cntrlTmp.lookupDD = lookupDD;\n";
        // The comparison stops a second wiring from saving the shared handler as oldOnchange,
        // which would drop the control's own handler.
        res +="if( (cntrlTmp != null) && (cntrlTmp.onchange != g_BECentralFrame.LookupBEFilterCntrlOnchange))"+"\n"+"{"+"\n";
        res +="cntrlTmp.oldOnchange = cntrlTmp.onchange;\n";
        res +="cntrlTmp.onchange = g_BECentralFrame.LookupBEFilterCntrlOnchange;"+"\n"+"}"+"\n";
    }
    res+="}"+"\n";
    // The condition disables the lookup control itself and also toggles its detail option.
    if (condition != null)
    {
        cond = "if (" + condition + ")" + "\n";
        cond += getCtlExpString (htmlId)+".disabled=true;\n";
        cond += "else" + "\n";
        cond += getCtlExpString (htmlId)+".disabled=false;\n";
        cond += "var lookupDD = null;\n";
        cond += "lookupDD = window.GetLookupDD(" + "\""+ htmlId + "\"" + ");\n";
        cond += "lookupDD.enableDisableOptionForCondn(window.DETAIL_OPTION," + "!" + condition + ")" + ";" + "\n";
    }
    return res1+res+cond;
}

/**
 * The item must be an element. The bename comes from the lookupBE node, not from the item.
 */
public Node addAtt(Node item,String htmlId)
{
   String beName = PreBaseBindingElement.getBeName(m_node,htmlId,"lookup");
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
 * set the data for the BindingElement.
 * In this impl of BindingElement, the m_doc object
 * is expected.
 */
public void setDocument(Document doc)
{
    m_doc = doc;
}
}

/*
 * Reads one XML element that describes a session call and writes the call's result into a field of
 * a data object. init first collects the Go and GoInline children into m_go. It then reads the
 * first CdoInfo element to choose the target object and field, and parses the first Prop element.
 * Each Param under the Prop supplies a value, taken either from another data object's field or
 * from its own text, appended to strings in document order. The Prop name selects getItem,
 * findString or formatMessage, and the result is stored in the target field.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CboSessionGoData extends BaseGoData {
    
    private CdoManager m_CDOManager = null;
    private Session m_cboSession;
    private Cdo m_cdo = null;
    private String m_cdoField = null;
    /**
     * Values gathered from Param elements in document order; index is the next free slot, and the
     * array has twenty slots.
     */
    String strings[] = new String[20];
    int index = 0;
    /**
     * Go and GoInline nodes, which init later stores as the first entry of m_element.
     */
    Vector m_go = new Vector();
    Vector  m_element =new Vector();
    
    public void setCDOManager(CdoManager CDOMger){
        m_CDOManager = CDOMger;
    }
    
    public void setSession(Session cboSession){
        m_cboSession = cboSession;
    }
    
    private void setCdo(String cdoName){
        m_cdo = m_CDOManager.getCdoByName(cdoName);
    }
    
    private void setCdoFieldName(String cdoField){
        m_cdoField = cdoField;
    }
    
    /**
     * Needs setCdo and setCdoFieldName to have run first; a null result is stored as an empty
     * string, so the field always receives text.
     */
    private void updateCdofield(Object value){
        if (value == null)
            value = "";
        m_cdo.setFieldValue(m_cdoField,value.toString());
    }
    
    /**
     * Only the first CdoInfo element is read, and each attribute is applied only when present, so
     * a missing one leaves the earlier target in place.
     */
    public void getCdoInfoTag(){
        NodeList cdoInfo =m_DocElement.getElementsByTagName("CdoInfo");
        Node cdoNameNode = cdoInfo.item(0).getAttributes().getNamedItem("cdoName");
        Node cdofieldNode = cdoInfo.item(0).getAttributes().getNamedItem("field");
        
        if(cdoNameNode != null){
            String cdoName = cdoInfo.item(0).getAttributes().getNamedItem("cdoName").getNodeValue();
            setCdo(cdoName);
        }
        
        if(cdofieldNode !=null){
            String cdoField = cdoInfo.item(0).getAttributes().getNamedItem("field").getNodeValue();
            setCdoFieldName(cdoField);
        }
        
    }
    
    public void getPropTag(){
        NodeList prop =m_DocElement.getElementsByTagName("Prop");
        parsePropTag(prop.item(0));
    }
    
    /**
     * Only direct children of the document element are scanned, and names match without regard to
     * case.
     */
    public void getCboSessionTag(){
        NodeList goList=null;
        Node item=null;
        String nodeName=null;
        int goLength=0;
        
        goList=m_DocElement.getChildNodes();
        goLength = goList.getLength();
        for(int m_PC=0;m_PC<goLength;m_PC++) {
            item=goList.item(m_PC);
            nodeName=item.getNodeName();
            if(nodeName.equalsIgnoreCase("Go") || nodeName.equalsIgnoreCase("GoInline")){
                m_go.addElement(item);
            }
        }
    }
    
    /**
     * Walks depth first, and each text node below adds one trimmed entry, whitespace-only text
     * included; for example, <Param>a<b>c</b></Param> adds "a" then "c".
     */
    private void getParamValue(Node node){
        int type = node.getNodeType();
        if (type == Node.TEXT_NODE)
        {
            strings[index]= ((String)node.getNodeValue().toString()).trim();
            index++;
        }
        NodeList children = node.getChildNodes();
        if (children!=null)
        {
            for (int i=0; i < children.getLength(); i++)
            {
                getParamValue(children.item(i));
            }
        }
    }
    
    /**
     * A Param with both cdoName and field reads that object's field; a Param missing either one
     * contributes its text nodes instead.
     */
    public void parseParamTag(NodeList childList){
        Node item = null;
        String name="";
        int childLen = childList.getLength();
        for(int j=0;j<childLen;j++){
            item=childList.item(j);
            if(item.getNodeName().equalsIgnoreCase("Param")){
                Node cdoNameNode = item.getAttributes().getNamedItem("cdoName");
                Node cdoFieldNode = item.getAttributes().getNamedItem("field");
                if(cdoNameNode !=null && cdoFieldNode != null){
                    String cdoName = item.getAttributes().getNamedItem("cdoName").getNodeValue();
                    String cdoField = item.getAttributes().getNamedItem("field").getNodeValue();
                    getCdoValue( cdoName, cdoField);
                }else{
                    getParamValue(item);
                }
            }
        }
    }
    
    public void getCdoValue(String cdoName, String cdoField){
        strings[index] = m_CDOManager.getCdoByName(cdoName).getFieldValue(cdoField);
        index++;
    }
    
    public Object getItemValue(String itemName){
        Object value = null;
        value= m_cboSession.getItem(itemName);
        return value;
    }
    
    public String findStringValue(String stringName){
        String value = null;
        value = m_cboSession.findString(stringName);
        return value;
    }
    
    public String formatMessageValue(String stringID, String[] args){
        String value=null;
        value = m_cboSession.formatMessage(stringID,args);
        return value;
    }
    
    /**
     * strings[0] is the key or message id for every operation; with an unknown or absent name, the
     * params are still collected but nothing is written.
     */
    public void parsePropTag(Node node){
        String name="";
        Node nameNode = node.getAttributes().getNamedItem("name");
        if(nameNode !=null){
            name =  node.getAttributes().getNamedItem("name").getNodeValue();
        }
        NodeList childList = node.getChildNodes();
        parseParamTag(childList);
        
        if(name.equalsIgnoreCase("getItem")){
            Object val = getItemValue(strings[0]);
            updateCdofield(val);
        }else if(name.equalsIgnoreCase("findString")){
            String val = findStringValue(strings[0]);
            updateCdofield(val);
        }else if(name.equalsIgnoreCase("formatMessage")){
            // first collected value is the message id, the rest are its arguments
            int count = index - 1;
            // With index 3, strings[0] is the message id and args holds strings[1] and strings[2].
            String[] args = new String[count];
            for(int j = 0; j< count; j++) {
                args[j] =strings[j+1];
            }
            String val = formatMessageValue(strings[0],args);
            updateCdofield(val);
        }
    }
    
    /**
     * The order matters: getCdoInfoTag must choose the target before getPropTag writes to it.
     */
    public void init(CdoManager CDOMger, Session cboSession){
        setCDOManager(CDOMger);
        setSession(cboSession);
        getCboSessionTag();
        getCdoInfoTag();
        getPropTag();
        // Inserting at position 0 puts the Go list first in the vector that getElement returns.
        m_element.add(0,m_go);
    }
    
    public Vector getElement(){
        return m_element;
    }
    
    
}

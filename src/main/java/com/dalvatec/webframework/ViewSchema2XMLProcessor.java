package com.dalvatec.webframework;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns a ViewSchema DOM node into a CdoViewSchema and serializes it
 * either as a JavaScript object or as XML.
 */

public class ViewSchema2XMLProcessor extends LoadBean2XMLBase {
	

	protected String childvalue="";
	protected StringBuffer  m_jsStrbuf = new StringBuffer(100);
	
	protected boolean m_firstField = true;
	
	CdoViewSchema cdov=null;
	
	public ViewSchema2XMLProcessor(){
		super();
	}
	

	
	public Vector getDataObj(Node node) throws  Exception{
		processNode(node);
			Vector ve =new Vector();
			ve.add(cdov);
			return ve;
		
	}
	
	/**
	* process the xml node of the view schema and append its serialized form
	* to the serializer spec
	* @param node <code> Node <code> is one web block DOM node
	* @throws Exception <code> Exception <code> 
	*/
	public void processSpec(Node node) throws  Exception{

		processNode(node);		
		if(isJsObjOutput()){				
			m_jsStrbuf = cdov.serialize2JsObj();			
		}else{
			m_jsStrbuf = cdov.serialize2xml();	
		}
		
		com.dalvatec.webframework.SerializerSpec ser = (com.dalvatec.webframework.SerializerSpec)getSerializerSpec();
		ser.appendAddnlStrbuf(m_jsStrbuf);
	}
	
	/**
	* process the xml node of the view schema and return its serialized form
	* @param node <code> Node <code> is one web block DOM node
	* @return StringBuffer <code> StringBuffer <code>  
	* @throws Exception <code> Exception <code> 
	*/
	public StringBuffer getXMLoutput(Node node) throws  Exception{
		processSpec(node);
		
		return m_jsStrbuf;
	}
	
	/**
	* Walks the ViewSchema node and its FieldMap children, filling cdov
	* @param node <code> Node <code> 
	* @return boolean <code> boolean <code>  true if a child stopped the processing
	* @throws Exception <code> Exception <code> 
	*/
	protected boolean processNode(Node node) throws  Exception{
	    String bokey ="";
		String nodename="";
		String nodevalue="";
		String elementname="";
		
		if ( node.getNodeType() == Node.ELEMENT_NODE ) {
						
			elementname=node.getNodeName();
			if(elementname.equals("FieldMap")) {
				listField(node);
			}
			else if(elementname.equals("ViewSchema")) {	
				NamedNodeMap attributes = node.getAttributes();
				for ( int i = 0; i < attributes.getLength(); i++){
					Node current = attributes.item(i);
					nodename=current.getNodeName();
					nodevalue=current.getNodeValue();
					if (nodename.equals("dbObject")) {
						setDBObject(nodevalue);
					}
					
				}
				
				cdov=new CdoViewSchema(getDBObject());
			
				m_jsStrbuf.append("ViewSchemaList[ViewSchemaList.length-1][\"" + getDBObject() +"\"]={FieldMap:new Array(\n");
				
				NodeList children = node.getChildNodes();		
				if (children != null) {

					for ( int i = 0; i < children.getLength(); ++i){
						boolean boo=processNode(children.item(i));
						if (boo) {
							return true;
						}
					}					
				}
				m_jsStrbuf.append(")};\n");
			}
				
		}	
		return false;
	}
	
	boolean listField(Node node) throws Exception{
		Node current=null;
		String nodename="";
		String nodevalue="";
		String elementname="";
		String m_viewField ="";
		String m_tableName ="";
		String m_tableField ="";
		String m_relation ="";
		
		NamedNodeMap attributes = node.getAttributes();
		for ( int i = 0; i < attributes.getLength(); i++){
			current = attributes.item(i);
			nodename=current.getNodeName();
			nodevalue=current.getNodeValue();
			if(nodename.equalsIgnoreCase("viewField")){
				m_viewField = nodevalue;				
			}else if(nodename.equalsIgnoreCase("tableName")){
				m_tableName = nodevalue;				
			}else if(nodename.equalsIgnoreCase("tableField")){
				m_tableField  = nodevalue;				
			}else if(nodename.equalsIgnoreCase("relation")){
				m_relation   = nodevalue;
				}
		}
		if(m_firstField){
			m_firstField = false;
		}else{
			m_jsStrbuf.append(",");
		}
		
		cdov.addFieldMap(m_viewField,m_tableField,m_tableName,m_relation);
		
		
		m_jsStrbuf.append("{"+"V"+":\"" + m_viewField +"\","
						+"TN" +":\"" +m_tableName +"\","
						+"TF" +":\"" +m_tableField +"\","
						+"H" +":\""+ m_relation +"\"}\n");
					   
		return false;								 						 
	}	
}

package com.dalvatec.webframework;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class parses a validation xml document and creates a new 
 * validation document from it.
 */
public class ValidationXPP extends ValidationXPPBase 
{
		
	protected static final String STARTENDDATE     = "StartEndDate";
	protected static final String NUMBERCONDITION  = "NumberCondition";
	protected static final String DATATYPE         = "dataType";
	protected static final String DATAINFO         = "DataInfo";
	protected static final String EXPR_AND         = "And";
	protected static final String EXPR_OR          = "Or";
	protected static final String REGEXPR          = "RegularExpression";
	
	/**
	 * Parses the given validation document. The <root> node may contain 
	 * And/Or, StartEndDate, NumberCondition and ValElem nodes.
	 * 
	 * @param doc the validation document to be parsed
	 */
	public ValidationXPP(Document doc){
		super(doc);
	}
	
	/**
	 * This is the overridden parse method called from the base class' 
	 * constructor. It builds a new <xml id="Validation"> document from 
	 * the children of the <root> node.
	 */
	protected void parse()
	{
		try {
			//Make sure the string root name tag is <xml>
			if(m_doc.getNodeName().equalsIgnoreCase(XML)){
				NodeList children = m_doc.getChildNodes();
				int len = children.getLength();
				Node rootNode = null;
				//Find root node on top
				for(int i = 0; i < len; i++){
					m_root = children.item(i);
					if(m_root.getNodeName().equalsIgnoreCase(ROOT))
						break;
				}
				if(m_root != null){
					//Get the top level children
					NodeList valNodes = m_root.getChildNodes();
					int numChild = valNodes.getLength();
					if(numChild > 0)
						setRootNode();
					for(int i = 0; i < numChild; i++){
						Node child = valNodes.item(i);
						if(child.getNodeType() == Node.ELEMENT_NODE){
							//check the node name
							String nodeName = child.getNodeName();
							if(nodeName.equalsIgnoreCase(EXPR_AND) || 
								 nodeName.equalsIgnoreCase(EXPR_OR)){
								//Parse And/Or node
								parseExprNode(child, null);
							}
							else if(nodeName.equalsIgnoreCase(ValidationXPP.STARTENDDATE))
								parseStartEndDate(child);
							else if(nodeName.equalsIgnoreCase(ValidationXPP.NUMBERCONDITION))
								parseNumberCondition(child);
							else if(nodeName.equalsIgnoreCase(VALELEM))
								//Parse ValElem node
								parseValElem(child, null);
						}
					}
					m_bHasValidation = m_nVal > 0;
				}
				else 
					throw new Exception("\nServer validation pre-processor could " +
														  "not find <root> node\n");
			}
			else 
				throw new Exception("\nServer validation pre-processor could not find <xml> node\n");

		}
		catch(Exception ex){
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * Creates a ValElem for each child element of the DataInfo node.
	 */
	private void setDataInfoType(String strHtmlId, Node node, Node rootElem){
		NodeList childNodes = node.getChildNodes();
		if(childNodes != null){
			int len = childNodes.getLength();
			for(int i = 0; i < len; i++){
				Node child = childNodes.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE)
					setValElemItem(strHtmlId, child, true,rootElem);
			}
		}
	}
	
	/**
	 * Parse the And/Or node. Add the And/Or node if we are at the top level and 
	 * call parse function for its ValElem and And/Or children.
	 * 
	 * @param node the And/Or node whose children are to be parsed
	 * @param rootElem the node to add to, or null at the top level
	 */
	private void parseExprNode(Node node, Node rootElem){
	  NodeList childNodes = node.getChildNodes();
	  Node andOR = null;
	  
	  //Create the And/Or node if at top level
	  if(rootElem != null)
	  	andOR = rootElem; 
	  else{
		  andOR = m_newDoc.createElement(node.getNodeName());
		  m_Expr.appendChild(andOR);
	  }
	  
	  //Adds all the child nodes as ValElem
	  int len = childNodes.getLength();
	  for(int i = 0; i < len; i++){
		Node child = childNodes.item(i);
		//get child element
		if(child.getNodeType() == Node.ELEMENT_NODE){
		  String nodeName = child.getNodeName();
		  if(nodeName.equalsIgnoreCase(VALELEM))
		  	parseValElem(child, andOR);
		  else if(nodeName.equalsIgnoreCase(EXPR_AND) || nodeName.equalsIgnoreCase(EXPR_OR)){
			//If it is another And/Or node, parse it and its childs
			Element elem = m_newDoc.createElement(child.getNodeName());
			andOR.appendChild(elem);
			parseExprNode(child, elem);	
		  }
		}
	  }
  }
	
	/**
	 * This function parses ValElem node and makes ValElems out of its children.
	 */
	private void parseValElem(Node node, Node rootElem){
		NodeList childNodes = node.getChildNodes();
		int len = childNodes.getLength();
		if(len > 0){
			//Get htmlId value
			String strHtmlId = getAttributeValue(node, HTMLID);
			//ValElem has children, so we make ValElems out of them
			for(int i = 0; i < len; i++){
				Node child = childNodes.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					String nodeName = child.getNodeName();
					//if its a datainfo node, get dataType of the children
					if(nodeName.equalsIgnoreCase(DATAINFO))
						setDataInfoType(strHtmlId, child, rootElem);
					else//this must be a validation type(i.e.FixedLength)
						//create a valElem out of this node
						setValElemItem(strHtmlId, child,false, rootElem);
				}
			}
		}
	}
	
  /** 
   * Parse the StartEndDate node to create the appropriate ValElem
   */      
  private void parseStartEndDate(Node node) {
    	m_ValElem = m_newDoc.createElement(STARTENDDATE);
		m_ValElem.setAttribute(TYPE, VALELEM);
	  setStartEndDateNode(node);
	  m_Expr.appendChild(m_ValElem);
  }
  /** 
   * Parse the NumberCondition node to create the appropriate ValElem
   */
  private void parseNumberCondition(Node node) {
    	m_ValElem = m_newDoc.createElement(NUMBERCONDITION);
		m_ValElem.setAttribute(TYPE, VALELEM);
      	setNumberConditionNode(node);
	  	m_Expr.appendChild(m_ValElem);
  }

	
  /**
   * This function creates the new document with <xml>, <root> and <Expr> nodes.
   */
  private void setRootNode(){
		DOMImplementation impl = DOMImplementationImpl.getDOMImplementation();
		m_newDoc = impl.createDocument(null, XML, null);
		m_root = m_newDoc.createElement(ROOT);
		m_Expr = m_newDoc.createElement(EXPR);
		  
		Element m_xml = m_newDoc.getDocumentElement();
		m_xml.setAttribute(ID, VALIDATION);
		
		m_xml.appendChild(m_root);
		m_root.appendChild(m_Expr);	  
  }
	
	/**
	 * This function adds a <ValElem> node for the given validation type node. Recurses 
	 * into the child elements of the node.
	 */
	private void setValElemItem(String strHtmlId, Node node, boolean bDataType, Node rootElem){	
		m_nVal++;
		//get name of this Validation type
		String strName = node.getNodeName();
		//create ValElem
		Element elem = m_newDoc.createElement(VALELEM);
		elem.setAttribute(HTMLID, strHtmlId);
		elem.setAttribute(VALTYPE, strName);
		if(rootElem == null)
			m_Expr.appendChild(elem);
		else
			rootElem.appendChild(elem);
		
		//get all the attributes and add them to ValElem
		NamedNodeMap attrList = node.getAttributes();
		if(attrList != null){
			int len = attrList.getLength();
			for(int i=0; i < len; i++){
				Node attr = attrList.item(i);
				elem.setAttribute(attr.getNodeName(), attr.getNodeValue());
			}
		}
		
		//for RegularExpression validation type, we need to get 
		//the extra error message
		NodeList childNodes = node.getChildNodes();
		if(childNodes != null){
			int len = childNodes.getLength();
			//regular expression has a child node
			if(len > 0 && strName.equals(REGEXPR) ){
				String strErrMsg = getRENode(node);
				if(strErrMsg != null)
					elem.setAttribute("reErrorMsg", strErrMsg.trim());
				return;
			}
			else{
				for(int i = 0; i < len; i++){
					Node child = childNodes.item(i);
					if(child.getNodeType() == Node.ELEMENT_NODE)	
						//recursively call setValElemItem for each child		
						setValElemItem(strHtmlId, child, bDataType, rootElem);
				}
			}
		}
	  
		
	}
	/**
	 * This function returns the value of ExtraErrorMsg node in RegularExpression section
	 */
	private String getRENode(Node node){
		Node errNode = null;
		try {
			//go down one level from parent Regular Expression node 
			//to get ExtraErrorMsg value
			errNode = XPathAPI.selectSingleNode(node, "ExtraErrorMsg");
		}
		catch(Exception ex){}
		
		if(errNode != null){
			String strErrMsg = errNode.getChildNodes().item(0).getNodeValue();
			return strErrMsg;
		}
		return null;
	}

	/**
	 * This function gets all the NumberCondition attributes and sets them to ValElem.
	 */
	private void setNumberConditionNode(Node node){
        m_nVal++;
        //get name of this Validation type
		m_ValElem.setAttribute(VALTYPE, node.getNodeName());
		//get all the attributes and add them to ValElem
		NamedNodeMap attrList = node.getAttributes();
		int	len = attrList.getLength();
		for(int i=0; i < len; i++){
			Node attrNode = attrList.item(i);
			m_ValElem.setAttribute(attrNode.getNodeName(), attrNode.getNodeValue());
		}
  	}
  
  /**
   * This function gets all the StartEndDate attributes and sets them to ValElem.
   */
  private void setStartEndDateNode(Node node){
      m_nVal++;
      //get name of this Validation type
      m_ValElem.setAttribute(VALTYPE, node.getNodeName());
      //get all the attributes and add them to ValElem
      NamedNodeMap attrList = node.getAttributes();
      int	len = attrList.getLength();
      for(int i=0; i < len; i++){
	Node attrNode = attrList.item(i);
	m_ValElem.setAttribute(attrNode.getNodeName(), attrNode.getNodeValue());
      }
  }

  private int m_nVal = 0;	

}

package com.dalvatec.webframework;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the default validation pre-processor on the server.
 */
public class ValidationDefXPP extends ValidationXPPBase 
{
	protected static final String LOOKUPBE        = "Lookup";
	protected static final String LOOKUPINFO      = "LookupInfo";
	protected static final String HTMLINFO        = "HtmlInfo";
	protected static final String CDOINFO         = "CdoInfo";
	protected static final String NAME            = "name";
	protected static final String BENAME          = "beName";
	protected static final String FIELD           = "field";
	protected static final String CDOFIELD        = "cdoField";
	protected static final String CDONAME         = "cdoName";
	protected static final String TEXTBE          = "Text";
	protected static final String TEXTAREABE      = "TextArea";
	protected static final String CURRBE          = "Currency";
	protected static final String SWITCHBE        = "Switch";
	protected static final String CASENODE        = "Case";
	protected static final String DEFVALELEM      = "DefValElem";
	protected static final String DEFVALITEM      = "DefValItem";
	protected static final String LOOKUPDEFVALELEM= "LookupDefValElem";
	protected static final String LOOKUPDEFVALITEM= "LookupDefValItem";	
	protected static final String BINDELEMENT     = "BindElement";
	
	protected Vector m_LookupBEList = null;
	private Hashtable m_BENameList = null;
	private Node m_valRoot = null;
	private Element m_valExpr = null;
	
	public ValidationDefXPP(Document doc){
		super(doc);
		
	}
	
	/**
	 * This is the overridden parse method called from the base class' 
	 * constructor.
	 * 
	 * This parsing generates a default validation tree without an 
	 * <And> or <Or> nodes. It gathers all the text, textarea and 
	 * currency BE's and creates a default <ValElem> with a type of 
	 * DefValElem. All the lookup BE's are formed into a list. If there  
	 * is more than one lookup with the same htmlId and the same filter 
	 * fields, only the first one is kept. The BindElements inside the 
	 * cases of a switch node are processed as well.
	 */
	protected void parse()
	{
		try {
			if(m_doc.getNodeName().equalsIgnoreCase(XML)){
				String xmlId = getAttributeValue(m_doc, ID);
				String valFlag = getAttributeValue(m_doc, VALIDATION);
				boolean bTopValidated = false;
				
				if(xmlId == null){
					throw new Exception("\nServer default validation pre-processor could not" +
							" find xml id attribute. \n");
				}
				if(!xmlId.equalsIgnoreCase(DATABINDING))
					return;
				if(valFlag != null && valFlag.equalsIgnoreCase(TRUE))
					bTopValidated = true;
				if(!bTopValidated)
					return;
				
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
					//Create a list of all the textbe's in xml. These will be 
					//used for checking lookup's filterinfo's filterfields.
					m_BENameList = new Hashtable();
					//get all the text, textarea, and lookup BE's
					NodeList topNodes = m_root.getChildNodes();
					int nVal = 0;
					
					int numChild = topNodes.getLength();
					for(int i = 0; i < numChild; i++){
						Node child = topNodes.item(i);
						if(child.getNodeType() == Node.ELEMENT_NODE){
							valFlag = getAttributeValue(child, VALIDATION);
							boolean bValidated = true;
							//Check whether this BE is validated or not
							if(valFlag != null && valFlag.equalsIgnoreCase(FALSE))
								bValidated = false;
							if(bValidated){
								String beType = getAttributeValue(child, TYPE);
								//If it is text type
								if(beType.equalsIgnoreCase(TEXTBE) || beType.equalsIgnoreCase(TEXTAREABE)||
										beType.equalsIgnoreCase(CURRBE)){
					
									createTextNode(child);
									//put the BE name in m_BENameList so we can 
									//look it up when processing lookup BE's.
									String strBEName = getAttributeValue(child,NAME);
									if(strBEName != null)
										m_BENameList.put(strBEName, new Integer(i));
									nVal++;
								}
								//If a Switch node is encountered, parse it.
								else if(beType.equalsIgnoreCase(SWITCHBE)){
									parseSwitchNode(child);
									nVal++;
								}
								//If it is lookup BE, gather all the info and add it to LookupBEList
								else if(beType.equalsIgnoreCase(LOOKUPBE)){
									parseLookupNode(child);
									nVal++;
								}
							}
						}
					}
					m_bHasValidation = nVal > 0;
					//For each BE in the lookup BE list, process it.
					if(m_LookupBEList != null){
						getLookupBE();
					}
					//Attach the generated validation tree to the document.
					if(m_valRoot != null){
						m_doc.appendChild(m_valRoot);
					}
				}
				else
					throw new Exception("\nServer default validation pre-processor could " +
							"not find <root> node\n");
			}
			else
				throw new Exception("\nServer default validation pre-processor could " +
						"not find <xml> node\n");
		}
		catch(Exception ex){
			System.out.println(ex.getMessage());
		}
		
	}
	
	/**
	 *  Text/Textarea/Currency BE's are processed from here.
	 */
	private void createTextNode(Node node){
		if(m_valRoot == null){
			m_valExpr = m_newDoc.createElement(EXPR);
			m_valExpr.setAttribute(TYPE, VALIDATION);
			m_valRoot = m_newDoc.createElement(ROOT);
			m_valRoot.appendChild(m_valExpr);
		}
		m_ValElem = m_newDoc.createElement(DEFVALELEM);
		setBEInfo(node, m_ValElem); 
		m_ValElem.setAttribute(VALTYPE, DEFVALELEM);
		m_valExpr.appendChild(m_ValElem);
	}
	
	/**
	 * Sets the label, htmlid, cdoname, and cdofield on valElem 
	 * from the information in the input node.
	 * 
	 * This method gets called not only for text/textarea/currency BE's, 
	 * but also while processing lookup's filterInfo nodes 
	 * to get a filter field's info.
	 */
	private void setBEInfo(Node node, Element item){
		NodeList childList = node.getChildNodes();
		int len = childList.getLength();
		
		String strBEName = getAttributeValue(node, NAME);
		if(strBEName != null && strBEName.length() > 0)
			item.setAttribute(BENAME, strBEName);
		//Get all the child nodes
		for(int i = 0; i < len; i++){
			Node beChild = childList.item(i);
			//get child element
			if(beChild.getNodeType() == Node.ELEMENT_NODE){
				String nodeName = beChild.getNodeName();

				if(nodeName.equalsIgnoreCase(LABEL))
					setLabel(beChild, item);
				else if(nodeName.equalsIgnoreCase(HTMLINFO))
					setHtmlId(beChild, item);
				else if(nodeName.equalsIgnoreCase(CDOINFO))
					setCdoInfo(beChild, item);
			}
		}
	}
	
	
	/**
	 * gets the label value of the input node and sets it on the given 
	 * item element
	 */	
	private void setLabel(Node node, Element childElem){

		String strLabel = getNodeTextValue(node);
		if(strLabel == null)
			strLabel = "";
		childElem.setAttribute(LABEL, strLabel);
		
	}
	
	/**
	 * gets the htmlid value of the input node and sets it on the given 
	 * item element
	 */	
	private void setHtmlId(Node node, Element childElem){
		
		String strHtmlId = getAttributeValue(node, HTMLID);
		childElem.setAttribute(HTMLID, strHtmlId);

	}
	
	/**
	 * gets the name and field values of the input cdoinfo node 
	 * and sets them on cdoname and cdofield attributes respectively
	 */	
	private void setCdoInfo(Node node, Element childElem){
		
		String strCdoName	= getAttributeValue(node, NAME);
		String strCdoField = getAttributeValue(node, FIELD);
		
		childElem.setAttribute(CDONAME, strCdoName);
		childElem.setAttribute(CDOFIELD, strCdoField);
	}
	
	/**
	 * 	This method creates a new LookupBE object. It sets info like 
	 *   HtmlId, BEName, filter field names, and counts from the input node.
	 *     
	 *  	Gets called for all Lookups but if there are multiple Lookups 
	 *     on the same html AND they have exactly the same filters, only 
	 *  	first one is added to LookupBE list and the others are ignored.
	 */
	private void parseLookupNode(Node node){
		if(m_LookupBEList == null)
			m_LookupBEList = new Vector();
		LookupBE lkBE = null;
		String strHtmlId = null;
		String strBEName = getAttributeValue(node, NAME);
		NodeList childList = node.getChildNodes();
		NodeList lookupList = null; 
	//Get the children of the LookupInfo node of this lookup BE.
		if(childList != null){
			int len = childList.getLength();
			for(int i = 0; i < len; i++){
				Node child = childList.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					if(child.getNodeName().equalsIgnoreCase(HTMLINFO))
						strHtmlId = getAttributeValue(child, HTMLID);
					else if(child.getNodeName().equalsIgnoreCase(LOOKUPINFO)){
						lookupList = child.getChildNodes();
						break;
					}
				}
			}			
		}
		
		NodeList filterInfoList = null;
		//Get the list of all the filterField nodes in FilterInfo
		if(lookupList != null){
			int len = lookupList.getLength();
			for(int i = 0; i < len; i++){
				Node child = lookupList.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					if(child.getNodeName().equalsIgnoreCase("FilterInfo")){
						filterInfoList = child.getChildNodes();
						break;
					}
				}
			}			
		
		}
		//Get the list of filterfields from filterField nodes
		NodeList filterBEList = null;
		if(filterInfoList != null){
			int len = filterInfoList.getLength();
			for(int i = 0; i < len; i++){
				Node child = filterInfoList.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					if(child.getNodeName().equalsIgnoreCase("FilterField")){
						filterBEList = child.getChildNodes();
						break;
					}
				}
			}			
		
		}
		//Get each filter field
		if(filterBEList != null){
			int len = filterBEList.getLength();
			for(int i = 0; i < len; i++){
				Node child = filterBEList.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					//get lookup filter field
					if(lkBE == null){
						lkBE = new LookupBE();
						lkBE.beNameList = new String[len];
						lkBE.beElemList = new Element[len];
						lkBE.strHtmlId = strHtmlId;
						lkBE.strBEName = strBEName;

					}
					lkBE.beElemList[lkBE.nCount] = m_newDoc.createElement(LOOKUPDEFVALITEM);
					lkBE.beNameList[lkBE.nCount++] = getAttributeValue(child, NAME);
				}
			}
		}					
		
		//add it to the list
		if(lkBE != null){
			addLookupBE(lkBE);
		}
		
	}
	
	/**
	 * Creates a LookupDefValElem for each lookup BE in the list and fills 
	 * its filter field items from the matching top level BE's.
	 */
	private void getLookupBE(){
		if(m_BENameList.size() <= 0)
			return;
		
		NodeList topNodes = m_root.getChildNodes();
		String strBEName = null;
		int len = m_LookupBEList.size();
		for(int i = 0; i < len; i++){
			LookupBE lkBE = (LookupBE)m_LookupBEList.get(i);
			int beCount = lkBE.nCount;
			for(int k=0; k < beCount; k++){
				strBEName = lkBE.beNameList[k];
				Object obj = m_BENameList.get(strBEName);
				if(obj != null){
					int index = ((Integer)obj).intValue();
					Node beNode = topNodes.item(index);
					setBEInfo(beNode, lkBE.beElemList[k]);
				}
				else {
					//The filter field's BE is not in m_BENameList, 
					//so only its name is set.
					lkBE.beElemList[k].setAttribute(BENAME, strBEName);
				}
			}
			if(lkBE.nCount > 0){
				m_ValElem = m_newDoc.createElement(LOOKUPDEFVALELEM);
				m_ValElem.setAttribute(HTMLID, lkBE.strHtmlId);
				m_ValElem.setAttribute(VALTYPE, LOOKUPDEFVALELEM);
				if(lkBE.strBEName != null && lkBE.strBEName.length() > 0)
					m_ValElem.setAttribute(BENAME, lkBE.strBEName);
				m_valExpr.appendChild(m_ValElem);
				for(int j=0; j < lkBE.nCount; j++)
					m_ValElem.appendChild(lkBE.beElemList[j]);
			}
		}
	}
	
	/**
	 * if there are multiple lookups on a html and all of them have 
	 * the exact same filters, only the filters for the first lookup 
	 * in the htmlid is used for validation.
	 */
	private void addLookupBE(Object objBE){
		int len = m_LookupBEList.size();
		if(len > 0){
			LookupBE newlkBE = (LookupBE)objBE;
			boolean bFound = false;
			for(int i = 0; i < len; i++){
				LookupBE lkBE = (LookupBE)m_LookupBEList.get(i);
				if(newlkBE.strHtmlId.equalsIgnoreCase(lkBE.strHtmlId)){
					if(newlkBE.nCount > 0 && newlkBE.nCount == lkBE.nCount){
						bFound = compareArr(newlkBE.beNameList, lkBE.beNameList, newlkBE.nCount);
						if(bFound)
							break;
					}
				}
			}
			if(bFound == false)
				m_LookupBEList.add(objBE);
		}
		else
			m_LookupBEList.add(objBE);
	}

	/**
	 * Returns true if every one of the first nCount items of arr1 is found 
	 * (ignoring case) among the first nCount items of arr2.
	 */
	private boolean compareArr(String []arr1, String []arr2, int nCount){
		for(int i=0; i < nCount; i++){
			if(findItemInArr(arr1[i], arr2, nCount) == false)
				return false;
		}
		return true;
	}
	
	/**
	 * Returns true if str is found (ignoring case) among the first nCount items of arr.
	 */
	private boolean findItemInArr(String str, String []arr, int nCount){
		for(int i = 0; i < nCount; i++){
			if(str.equalsIgnoreCase(arr[i]))
				return true;
		}
		return false;
	}
	
	
	/** 
	 *  Function is called if there is a switch BE. Processes each Case node.
	 */
	private void parseSwitchNode(Node node){
		NodeList childList = node.getChildNodes();
		if(childList != null){
			int len = childList.getLength();
			for(int i = 0; i < len; i++){
				Node child = childList.item(i);
				if(child.getNodeType() == Node.ELEMENT_NODE){
					if(child.getNodeName().equalsIgnoreCase(CASENODE))
						parseSwitchCaseNode(child);
				}
			}
		}
		
	}
	
	/** 
	 *  Processes each BindElement of a switch case unless the case's 
	 *     validation attribute is false.
	 */
	private void parseSwitchCaseNode(Node node){
		  NodeList childList = node.getChildNodes();
		  if(childList != null){
			    int len = childList.getLength();
			    for(int i = 0; i < len; i++){
				      Node child = childList.item(i);
				      if(child.getNodeType() == Node.ELEMENT_NODE){
					        if(child.getNodeName().equalsIgnoreCase(BINDELEMENT)){	
						          // check the validation attribute of the case node
						          String strVal = getAttributeValue(node, VALIDATION);
						          if(strVal == null || strVal.equalsIgnoreCase(FALSE) == false)
							            parseSwitchCaseBENode(child);
					        }
				      }	
			    }		
		  }
	}
	
	
	/** 
	 *  Processes a BindElement node of a switch case.
	 *  
	 *  Text/Textarea/Currency BE's get a default ValElem and lookups are 
	 *     added to the lookup BE list.
	 */
	private void parseSwitchCaseBENode(Node node){
		String beType = getAttributeValue(node, TYPE);
		if(beType.equalsIgnoreCase(TEXTBE) || beType.equalsIgnoreCase(TEXTAREABE)||
				beType.equalsIgnoreCase(CURRBE)){
			createTextNode(node);
		}
		else if(beType.equalsIgnoreCase(LOOKUPBE))
			parseLookupNode(node);
    
	}
	
	class LookupBE{
		String strHtmlId = null;
		String strBEName = null;
		String []beNameList = null;
		Element []beElemList = null;
		int nCount = 0;
	}
	
}

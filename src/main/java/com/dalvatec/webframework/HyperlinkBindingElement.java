package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HyperlinkBindingElement extends BindingElementImpl {
	protected Node m_node = null;
	
	/**
	 * To add any attributes to the node.
	 * @param item, a node;
	 * @param htmlId, an unique id for the node.
	 * @return Node, a node with all its attributes.
	 */
	public Node addAtt(Node item, String htmlId) {		
		String beName = PreBaseBindingElement.getBeName(m_node, htmlId, "hyper");		
 		// item must be an element, and the "bename" value comes from the bound node and this id.
 		Element ele = (Element)item;
 		ele.setAttribute("bename", beName);
 		return ele;
	}
	
	public String getStringOfClientBinding() {
		return m_javascriptStr;
	}

	/**
	 * To add any needed attributes to the html control tags as a prep to the client binding.
	 */
	public void preProcessClientBinding() {
		// Reset so a repeated call does not append to the previous call's script.
		m_javascriptStr = "";		
		String htmlId = PreBaseBindingElement.getHtmlId(m_node);
		String field = PreBaseBindingElement.getField(m_node);
		String cdoName = PreBaseBindingElement.getCdoName(m_node);
		// Script order is the ExtraInfo href assignments first, then the conditional href removal,
		// then the text binding.
		NodeList nodeList = m_doc.getElementsByTagName("a");
		getExtraInfo(htmlId, nodeList);
		// Evaluate any conditional binding information.
		Node ConditionCdoInfo = PreBaseBindingElement. getConditionCdoInfo(m_node);		
		String condition = null;
		PreBaseBindingElement.setBeName(m_node, htmlId, "hyper");
		if (ConditionCdoInfo != null) {
			condition = PreBaseBindingElement.evalConditionCdo(m_doc, ConditionCdoInfo);
			if (condition != null) {
				m_javascriptStr += printCond(htmlId,condition);
			}
		}
		
		//Gather any information. 
		if (htmlId != null) {
			for (int i=0;i<nodeList.getLength();i++) {	
				Node item = nodeList.item(i);
				Node attId = item.getAttributes().getNamedItem("id");	
				// Every anchor with this id is bound, so duplicate ids append the script once per
				// anchor.
				if (attId != null && attId.getNodeValue().equals(htmlId)) {
					Node attName = item.getAttributes().getNamedItem("name");
					if (attName != null) {
						m_javascriptStr += print(cdoName, field, htmlId);
						item = addAtt(item, htmlId);
						m_preBE.addDeferAtt(m_node);
					} else if (attName == null) {
						Element ele = (Element)item;
						ele.setAttribute("name", htmlId);
						item = ele;
						m_javascriptStr += print(cdoName, field, htmlId);
						item = addAtt(item, htmlId);
						m_preBE.addDeferAtt(m_node);
					}
				}			
			}
		}	
	}
	
	/**
	 * Appends the href script for each CdoInfo child that has ExtraInfo.
	 * @param control, a control name.
	 * @param hrefNodeList, a list that has a href attribute set into a node.
	 */
	public void getExtraInfo(String control, NodeList  hrefNodeList) {		
		NodeList nodeList = m_node.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++ )  {
			if (nodeList.item(i).getNodeName().equals("CdoInfo")) {
				Element ele = (Element)nodeList.item(i);
				// ExtraInfo is matched at any depth here, but getHyperlink only reads Hyperlink
				// under direct ExtraInfo children.
				NodeList ExtraInfoList = ele.getElementsByTagName("ExtraInfo");				
				if (ExtraInfoList.getLength() > 0) {
					String hyperLink = getHyperlink(nodeList.item(i).getChildNodes());
					if (hyperLink == null) {
						// Falls back to the anchor's own href, or "" when none is found, so
						// getHref never receives null.
						hyperLink = getHrefFromControl(control, hrefNodeList);
					}
					String href = getHref((Element)nodeList.item(i), hyperLink);
					m_javascriptStr += print(control, href);
				}
			}
		}
	}
	/*
	 * Return the hyperlink attribute inside a a tag.
	 * @param htmlId, html control id
	 * @return string containing the value of an attributes href inside the a tag.
	 */
	private String getHrefFromControl(String htmlId, NodeList nodeList) {
		// Returns the href of the first anchor with this id that has one, or "" when there is none
		// or the id is null.
		if (htmlId != null) {
			for (int i=0;i<nodeList.getLength();i++) {	
				Node item = nodeList.item(i);
				Node attId = item.getAttributes().getNamedItem("id");									
				if (attId != null && attId.getNodeValue().equals(htmlId)) {
					Node hrefAtt = item.getAttributes().getNamedItem("href");
					if (hrefAtt != null) {
						return hrefAtt.getNodeValue();
					}
				}							
			}
		}return "";
	}
	/*
	 * Return an href value from a cdoInfo tag.
	 * @param ele, a cdoInfo tag.
	 * @param hyperLink, a string containing the actual text in the hyperlink field inside an ExtraInfo tag.
	 * @return String containing an href already taken the final value of an href.
	 */
	private String getHref(Element ele, String hyperLink) {
		// Fills each "%s" from the ParameterInfo at the same position. For example, "f(%s,%s)"
		// with two ParameterInfo elements gives var str0 and var str1 from getField, then var
		// myHref= "f("+str0+","+str1+")". The closing ")" is always added as a literal.
		int count = 0;
		int index = hyperLink.indexOf("%s"); 
		// Without placeholders the text becomes a plain JavaScript string assignment to myHref.
		if (index == -1) {
			String res = "var myHref = " + "\"" + hyperLink + "\"" + "\n";
			return res;
		}
		String sub = hyperLink.substring(index);		
		String javaScript = hyperLink.substring(0, hyperLink.indexOf("%s"));
		String[] parts = hyperLink.split("%s", -1);
		while (sub.indexOf("%s") != -1) { //Count how many %s are in the hyperlink
			count++;
			sub = sub.substring(sub.indexOf("%s")+2);
		}		
		NodeList cList = ele.getElementsByTagName("ParameterInfo");
		int cLen = cList.getLength();
		String str = "";
		String res = "";
		// With fewer ParameterInfo elements than placeholders, the raw hyperlink text is returned
		// unchanged instead of a myHref statement.
		if (cLen >= count) {
			for (int i=0; i<count; i++) {
				Node attName =  cList.item(i).getAttributes().getNamedItem("name");
				Node attField = cList.item(i).getAttributes().getNamedItem("field");	
				if (attName != null && attField != null) {
					String name = attName.getNodeValue();
					String field = attField.getNodeValue();
					str += (str.length() > 0 ? "+\"" + parts[i] + "\"+" : "") + "str" + i;
					str = str.trim();
					res = res.trim() + "\nvar " + "str" + i + "= " + getCdoExpString(name) + ".getField(\"" + field + "\");\n";
					String myRef = "var myHref= " + "\"" + javaScript + "\"" + "+" + str + "+" + "\"" + ")" + "\"" + ";\n";
					// Rebuilt on every pass, so the result holds all variables gathered so far.
					hyperLink = res + myRef; 
				}
			}
		}
		return hyperLink;
	}
	/*
	 * To get the hyperlink inside an ExtraInfo tag.
	 * @param cList, a node list.
	 * @return a string containing a hyperlink.
	 */
	private String getHyperlink(NodeList cList) {
		int cLen = cList.getLength();
		for (int i=0; i<cLen; i++) {
			if (cList.item(i).getNodeName().equals("ExtraInfo")) {
				NodeList listNode = cList.item(i).getChildNodes();
				int listLen = listNode.getLength(); 
				for (int k=0; k<listLen; k++) {
					listNode.item(k);
					if (listNode.item(k).getNodeName().equals("Hyperlink")) {
						String hyperLinkVal = getValue(listNode.item(k));
						return hyperLinkVal;
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns the first text node reached by following only the first child at each level, or null
	 * if there is none.
	 */
	private String getValue(Node node) {
	    int type = node.getNodeType();

	    // Whenever we encounter a TEXT node,
	    // we know that its the hyper attribute.
	    if (type == Node.TEXT_NODE) {
	    	return node.getNodeValue();
	    }
	    NodeList children = node.getChildNodes();
	    if (children != null) {
	    	for (int i = 0; i < children.getLength(); i++) {
		    	return getValue(children.item(i));
		    }
	    }
	    return null;
	}
	private String printCond(String htmlId, String condition) {
		String cond = null;
		cond = "\n" + "if" + " (" + condition + ")" + "\n"; 
		cond += getCtlExpString(htmlId) + ".removeAttribute(" + "\"" + "href" + "\"" + ")" +  ";\n\n"; 
		return cond;
	}
	/**
	 * With false this returns an empty string.
	 */
	private String printCond(String htmlId, boolean condition) {
		String cond = "";		
		if (condition == true) {
			cond += getCtlExpString(htmlId) + ".removeAttribute(" + "\"" + "href" + "\"" + ")" +  ";\n\n"; 
		}
		return cond.trim();
	}
	private String print(String control, String val) {
		String myHref = "myHref";
		String ret = "\n" + val + getCtlExpString(control) + ".href=" + myHref + ";" + "\n";		
		return ret;
	}
	private String print(String cdoName, String field, String htmlId) {
		String res = "";
		// A null cdo name emits nothing. An empty or "dummy" name, in any case, clears the text
		// and removes the href.
		if (cdoName != null) {
			if (cdoName != null && !cdoName.equals("") && !cdoName.equalsIgnoreCase("dummy")) {
	    		// An empty text node is added when the anchor has no children, so childNodes[0]
	    		// exists.
	    		res += "if (" + getCtlExpString(htmlId) + ".childNodes.length == 0)\n";
	    		res += getCtlExpString(htmlId) + ".appendChild(document.createTextNode(" + "\"\"" + "));\n";	    			    		
	    		res += getCtlExpString(htmlId) + ".childNodes[0].nodeValue =" + getCdoExpString(cdoName) + ".getField(\"" + field + "\");\n";  			
	    		res += printCond(htmlId, false);
	    	} else {	    		
	    		res += "if (" + getCtlExpString(htmlId) + ".childNodes.length == 0)\n";
	    		res += getCtlExpString(htmlId) + ".appendChild(document.createTextNode(" + "\"\"" + "));\n";	    	    		
	    		res += getCtlExpString(htmlId) + ".childNodes[0].nodeValue =" + "\"\"" + ";\n";
	    		res += printCond(htmlId, true);
	    	}		
		}
   		
		return res.trim();
	}
	public void setBEData(Node node) {
		m_node = node;		
	}

	public void setDocument(Document doc) {
		m_doc = doc;
	}

}

package com.mellano.fesdk.webframework;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An info element of a binding element (ConditionCdoInfo, SubmitInfo, LookupInfo): the first
 * element of the node list the binding element has of that name. toString() gives it as XML.
 */
abstract class ElementInfo
{
	private NodeList m_nodes;
	private Element m_elem=null;

	ElementInfo(NodeList nodes)
	{
		m_nodes=nodes;
	}

	/** takes the first element of the list */
	public void init()
	{
		m_elem=((m_nodes==null) || (m_nodes.getLength()==0)) ? null : (Element)m_nodes.item(0);
	}

	/** @return the info element, null if the binding element has none */
	public Element getElement()
	{
		return m_elem;
	}

	/** @return the attribute of the info element, "" if it has none */
	public String getAttribute(String name)
	{
		return (m_elem==null) ? "" : m_elem.getAttribute(name);
	}

	/** @return the info element with its content as XML, "" if there is none */
	public String toString()
	{
		return (m_elem==null) ? "" : xml(m_elem).toString();
	}

	private static StringBuffer xml(Node node)
	{
		if (node.getNodeType()==Node.TEXT_NODE) {return new StringBuffer(SDKCdo.encode(node.getNodeValue()));}
		if (node.getNodeType()!=Node.ELEMENT_NODE) {return new StringBuffer();}
		HashMap atts=new HashMap();
		NamedNodeMap map=node.getAttributes();
		for (int i=0;i<map.getLength();i++) {atts.put(map.item(i).getNodeName(),map.item(i).getNodeValue());}
		StringBuffer sb=new StringBuffer("<"+node.getNodeName()).append(SDKCdo.attributesXml(atts));
		for (Node child=node.getFirstChild();child!=null;child=child.getNextSibling()) {sb.append(xml(child));}
		return sb.append("</"+node.getNodeName()+">");
	}
}

/*
 * Binding element for charts and graphs. setBEData reads the at attribute of the first Binding
 * descendant, and preProcessClientBinding acts only when that value equals SERVER, ignoring case.
 * In that case it moves the binding node into a new clfy:<type>BindElement sized from the matching
 * img element.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChartGraphBindingElement extends BindingElementImpl {
  public static final String SERVER_BINDING= "Binding"; /* for graph/chart */
  public static final String SERVER_BINDING_ATTR= "at"; /* for graph/chart */
  public static final String SERVER_BINDING_ATTR_VALUE= "SERVER"; /* for graph/chart */
  private boolean m_bServerBinidng;
  
 
  /** Constructor
   */
  public ChartGraphBindingElement() {
    super();
  }

  /**
   * The node must be an Element with a Binding descendant that carries an at attribute; otherwise
   * the lookups here throw.
   */
  public void setBEData(Node node) {
	  super.setBEData(node);
	  Element ele = (Element)node;
	  Node bindingNode = ele.getElementsByTagName(SERVER_BINDING).item(0);
	  Node attrNode = bindingNode.getAttributes().getNamedItem(SERVER_BINDING_ATTR);
      String strBinding=attrNode.getNodeValue();
      m_bServerBinidng = SERVER_BINDING_ATTR_VALUE.equalsIgnoreCase(strBinding);	  
  }

  
  /**
   * For server binding, wraps the chart/graph node in a new clfy:&lt;type&gt;BindElement
   * sized like its img element and inserts it before the enclosing clfy:BindElement.
   */
  public void preProcessClientBinding() {
	  
	if (  this.m_bServerBinidng == true) {
		// get html id
		String strId = ((Element)m_beNode).getElementsByTagName("HtmlInfo").item(0).getAttributes().getNamedItem("htmlId").getNodeValue();
		// The img element is found by the htmlId attribute of the first HtmlInfo under the binding
		// node.
		Element htmlNode = (Element)PreBaseBindingElement.getElementById(m_doc, "img", strId);
		String strWidth = htmlNode.getAttribute("width");
		String strHeight = htmlNode.getAttribute("height");
		
		// find the enclosing clfy:BindElement
		Node BindingRootNode = m_beNode.getParentNode();

		// Assumes an ancestor named clfy:BindElement exists; without one the walk reaches a null
		// parent and throws.
		while (!BindingRootNode.getNodeName().equals("clfy:BindElement")   )
		  BindingRootNode = BindingRootNode.getParentNode();

		m_beNode.getParentNode().removeChild(m_beNode);//need remove first
		// The element name comes from the type attribute; for example, type "Chart" gives
		// clfy:ChartBindElement.
		Element clfyChartNode = m_doc.createElement("clfy:"+((Element)m_beNode).getAttribute("type")+"BindElement");
		// DOM getAttribute returns "" for a missing attribute, so an absent or blank width or
		// height becomes "0".
		clfyChartNode.setAttribute("width",strWidth!=null&&strWidth.trim().length()>0?strWidth:"0");
		clfyChartNode.setAttribute("height",strHeight!=null&&strHeight.trim().length()>0?strHeight:"0");
		clfyChartNode.appendChild(m_beNode);
		// insertBefore requires BindingRootNode to be a child of m_insertLoc.
		m_insertLoc.insertBefore(clfyChartNode,	 BindingRootNode);			
	}
  }


}

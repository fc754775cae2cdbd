/*
 * Builds client-side JavaScript that sets a page's initial focus and default button, driven by
 * InitialFocus and DefaultButton children of a binding node. setBEData and setDocument must be
 * called first, because preProcessClientBinding reads both the binding node and the document. It
 * takes each child's htmlId and matches it against the ids of input elements, then of textarea
 * elements when no input took the focus. Each matched control gets a name if it lacks one, adds a
 * script fragment to the shared m_javascriptStr and registers the binding node for deferral.
 * getStringOfClientBinding returns the accumulated script.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultFocusBindingElement extends BindingElementImpl {
	/**
	 * Binding node whose child elements configure focus and default button; null until setBEData
	 * is called.
	 */
	private Node m_node = null;

	// Also checks the "name" attribute of the controls
	// and assigns the id value as name where it is missing
	public void preProcessClientBinding() {
		// Reset so a repeated call does not keep script from an earlier pass.
		m_javascriptStr = "";
		String initFocus = getInitialFocus();
		String defaultButton = getDefaultButton(); 
		
		NodeList inputList = m_doc.getElementsByTagName("input");
		NodeList textareList = m_doc.getElementsByTagName("textarea");
		String formName = null;

		// Initial focus takes priority; the default button id is used here only when no initial
		// focus is configured.
		if(initFocus != null) {
			PreBaseBindingElement.setBeName(m_node, initFocus, "focus");
		} else if(defaultButton != null) {
			PreBaseBindingElement.setBeName(m_node, defaultButton, "focus");
		}		
		
		boolean isProcessed = process(inputList, initFocus, defaultButton);
		// Textareas are searched only when no input matched the initial focus id; a default button
		// match alone does not skip this pass.
		if(!isProcessed)
			isProcessed = process(textareList, initFocus, defaultButton);
	}

	/**
	 * Returns true only when some control's id equals initFocus; with initFocus null, equals(null)
	 * is false, so only default button matches are handled and the result is false.
	 */
	public boolean process(NodeList controlList, String initFocus, String defaultButton) {
		boolean flag = false;
		if (initFocus != null || defaultButton != null) {
			for (int i = 0; i < controlList.getLength(); i++) {
				Node item = controlList.item(i);

				Node attId = item.getAttributes().getNamedItem("id");
				if(attId != null)
				{
					// Both checks run on the same control, so one element can serve as both focus
					// target and default button.
					if (attId.getNodeValue().equals(initFocus)) {
						processInitialFocus(initFocus, item);
						flag = true;
					}
					if(defaultButton != null)
					{
						if(attId.getNodeValue().equals(defaultButton)) {
							processDefaultButton(initFocus, defaultButton, item);					
						}
					}
				}
			}
		}

		return flag;
	}
	
	/**
	 * A control without a name gets the focus id as its name; both branches then append the focus
	 * script and register the binding node for deferral.
	 */
	public void processInitialFocus(String initFocus, Node item)	{
		Node attName = item.getAttributes().getNamedItem("name");
		if (attName != null) {
			// Just assign the place holder and defer to After Post Detach
			if (m_javascriptStr.length() == 0) {
				m_javascriptStr = this.print(initFocus);
			} else
				m_javascriptStr = m_javascriptStr + this.print(initFocus);
			
			m_preBE.addDeferAtt(m_node);
		} else if (attName == null) {
			Element ele = (Element)item;		
			ele.setAttribute("name",initFocus);
			item = (Node) ele;

			// Just assign the place holder and defer to After Post Detach
			if (m_javascriptStr.length() == 0) {
			m_javascriptStr = this.print(initFocus);
		} else
			m_javascriptStr = m_javascriptStr + this.print(initFocus);

		m_preBE.addDeferAtt(m_node);
		}
	}

	/**
	 * Same flow as processInitialFocus, but names a missing name after defaultButton and appends
	 * the default button assignment.
	 */
	public void processDefaultButton(String initFocus, String defaultButton, Node item) {
		Node attName = item.getAttributes().getNamedItem("name");
		if (attName != null) {
			// Just assign the place holder and defer to After Post Detach
			if (m_javascriptStr.length() == 0) {
				m_javascriptStr = this.printButton(defaultButton);
			} else
				m_javascriptStr = m_javascriptStr + this.printButton(defaultButton);

			m_preBE.addDeferAtt(m_node);
		} else if (attName == null) {
			Element ele = (Element)item;		
			ele.setAttribute("name",defaultButton);
			item = (Node) ele;

			// Just assign the place holder and defer to After Post Detach
			if (m_javascriptStr.length() == 0) {
			m_javascriptStr = this.printButton(defaultButton);
		} else
			m_javascriptStr = m_javascriptStr + this.printButton(defaultButton);

		m_preBE.addDeferAtt(m_node);			
		}
	}

	private String printButton(String control) {
		// For the id ok this yields the line defaultButtonId  ="ok"; followed by a newline.
		String ret = " defaultButtonId  =\"" + control + "\"" + ";\n";
		return ret;
	}
	
	private String print(String control) {
		String ret = "window.orignalFocusValue=\"true\";\n";
		// The if governs the whole try statement below, so a disabled control is not focused,
		// while the flag assignment always runs.
		ret = ret + "if(!" + getCtlExpString(control) + ".disabled)" + "\n";
		ret = ret + "try {\n " + getCtlExpString(control) + ".focus();\n }\n catch(e){}\n";

		return ret;
	}

	/**
	 * Returns the htmlId of the first InitialFocus child that has one, skipping those without it;
	 * text children are named #text and never match.
	 */
	public String getInitialFocus() {
		String nodeName = "";
		NodeList nodeList = m_node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node item = nodeList.item(i);
			nodeName = item.getNodeName();
			if (nodeName.equals("InitialFocus")) {
				Node att = item.getAttributes().getNamedItem("htmlId");
				if (att != null) {
					String htmlId = item.getAttributes().getNamedItem("htmlId").getNodeValue();
					return htmlId;
				}
			}

		}
		return null;
	}

	/**
	 * Returns the htmlId of the first DefaultButton child that has one, or null when none does.
	 */
	public String getDefaultButton() {
		String nodeName = "";
		NodeList nodeList = m_node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node item = nodeList.item(i);
			nodeName = item.getNodeName();
			if (nodeName.equals("DefaultButton")) {
				Node att = item.getAttributes().getNamedItem("htmlId");
				if (att != null) {
					String htmlId = item.getAttributes().getNamedItem("htmlId").getNodeValue();
					return htmlId;
				}
			}

		}
		return null;
	}

	/**
	 * Empty after preprocessing when no control matched.
	 */
	public String getStringOfClientBinding() {
		return m_javascriptStr;
	}

	// Save the binding element node that
	// the controls are bound to.
	public void setBEData(Node node) {
		m_node = node;
	}

	public void setDocument(Document doc) {
		m_doc = doc;
	}

 

}

/*
 * Binds a bulk-save action to HTML input elements in a DOM document and builds the matching client
 * JavaScript. Call setBEData and setDocument first, then preProcessClientBinding, which finds
 * inputs whose id equals the binding's html id. Each match gets a name if it lacks one and a
 * bename attribute, and the binding node is registered through addDeferAtt.
 * getStringOfClientBinding returns the script built there.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BulkSaveBindingElement extends BindingElementImpl {
	protected Node m_node = null;

	public void preProcessClientBinding() {
		// Reset so the script reflects only this run; with no matching input it stays empty.
		m_javascriptStr = "";
		// get html id attribute.
		String htmlId = PreBaseBindingElement.getHtmlId(m_node);

		// get form name.
		NodeList nodeList = m_doc.getElementsByTagName("input");
		String formName = PreBaseBindingElement.getFormName(m_doc, nodeList,
				htmlId);

		// get condition cdo info.
		Node ConditionCdoInfo = PreBaseBindingElement.getConditionCdoInfo(m_node);
		String condition = null;

		if (ConditionCdoInfo != null)
			condition = PreBaseBindingElement.evalConditionCdo(m_doc,
					ConditionCdoInfo);

		if (htmlId != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node item = nodeList.item(i);
				Node attId = item.getAttributes().getNamedItem("id");

				if (attId != null && attId.getNodeValue().equals(htmlId)) {
					Node attName = item.getAttributes().getNamedItem("name");
					if (attName != null) {
						// Each match rebuilds the same script, so with several matches the last
						// one's result is kept.
						m_javascriptStr = print(htmlId, formName, condition);
						item = addAtt(item, htmlId);
						m_preBE.addDeferAtt(m_node);
					} else if (attName == null) {
						// An input without a name takes its id as its name.
						Element ele = (Element) item;
						ele.setAttribute("name", htmlId);
						item = ele;
						m_javascriptStr = print(htmlId, formName, condition);
						item = addAtt(item, htmlId);
						m_preBE.addDeferAtt(m_node);
					}
				}
			}
		}
	}

	private String print(String htmlId, String fName, String condition) {
		String cond = "";
		
		String res = "window.g_BindFrm.setDefaultSaveBEForBulk2(\"" + PreBaseBindingElement.getBeName(m_node) + "\"" +");";

		// With a condition, the script disables the control while the condition is true and
		// enables it otherwise.
		if (condition != null) {
			cond = "if (" + condition + ")" + "\n";
			cond += getCtlExpString(htmlId) + ".disabled=true;\n";
			cond += "else\n" + getCtlExpString(htmlId) + ".disabled=false;\n";

		}

		return res + cond;
	}

	public Node addAtt(Node item, String htmlId) {
		String beName = PreBaseBindingElement.getBeName(m_node, htmlId, "bulksave");
		Element ele = (Element) item;
		ele.setAttribute("bename", beName);
		return ele;
	}
	public String getStringOfClientBinding() {
		return m_javascriptStr;
	}
	public void setBEData(Node node) {
		m_node = node;
	}
	public void setDocument(Document doc) {
		this.m_doc = doc;
	}
}

package com.dalvatec.webframework;

import org.w3c.dom.Node;

/**
 * This class can create Save button on the screen.
 */
public class SaveButtonBindingElement extends ActionButtonBindingElement
{

	/**
	 * Appends the save button registration script to the client binding script.
	 */
	@Override
	public void preProcessClientBinding() {
		String str = isDefaultButton(super.getBEData());
		super.preProcessClientBinding();
		this.m_javascriptStr += str;
	}
	
	public String getBeName(){
		String htmlId = PreBaseBindingElement.getHtmlId(m_node);
		return PreBaseBindingElement.getBeName(m_node, htmlId, "saveButton");
	}
	
	/**
	 * This method sets the binding element name by calling the
	 * PreBaseBindingElement setBeName() to get the Save button name.
	 * 
	 * As there could be two more named attributes with the following form:
	 * 1. beName="saveButton(1)"
	 * 2. beName="saveButton(2)"
	 * ----------------
	 * Based on the Page index sets the htmlId.
	 * 
	 * @param htmlId- HTML Id.
	 */
	@Override
	public void setBeName(String htmlId){		
		PreBaseBindingElement.setBeName(m_node, htmlId, "saveButton");
	}
	
	/**
	 * This method gets the SaveButton name.
	 * 
	 * @param htmlId- HTML Id.
	 * 
	 * @return Save button name.
	 */
	@Override
	public String getBeName(String htmlId){
		return PreBaseBindingElement.getBeName(m_node, htmlId, "saveButton");
	}
	
	/**
	 * This method builds the script registering the button as save button,
	 * depending on whether it is the default save button.
	 * 
	 * @param node- Current BindingElement information.
	 * 
	 * @return Script registering the save button.
	 */
	public String isDefaultButton(Node node){
		String str = "";
		Node defaultButton = node.getAttributes().getNamedItem("isDefaultSaveButton");
		if(defaultButton != null){
			String defaultVal = defaultButton.getNodeValue();
			str = "var isDefaultSaveButton = \"" + defaultVal + "\"" + ";\n";
			str += "if( isDefaultSaveButton ==" + "\"" + "true" + "\"" + ")\n";					
			str += "window.g_BindFrm.setSaveBE2(" + "\"" + PreBaseBindingElement.getBeName(node) + "\"" + ",true," +
	getCtlExpString(PreBaseBindingElement.getHtmlId(m_node)) + ");\n";
			str += "else\n";
			str += "window.g_BindFrm.setSaveBE2(" + "\"" + PreBaseBindingElement.getBeName(node) + "\"" + ",false);\n";
		}else{
			str = "window.g_BindFrm.setSaveBE2(\"" + PreBaseBindingElement.getBeName(node)+ "\"" + ",false," +
	getCtlExpString(PreBaseBindingElement.getHtmlId(m_node)) + ");\n";
		}
		return str;
	}

}

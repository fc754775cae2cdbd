/*
 * Binds an HTML select element to a CDO field. During preprocessing it finds the select whose id
 * matches the binding element's html id and tags it with a bename attribute. It chains edit-mode
 * blur and focus handlers onto that select. It then builds two JavaScript snippets: one selects
 * the option that matches the CDO field value and is returned by getStringOfClientBinding, and the
 * other writes the selected option's value back into the CDO. The CDO name and field come from the
 * binding element's CdoInfo child.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComboBoxBindingElement extends BindingElementImpl {
	private static final String ID_ATTR = "id";
	private static final String SELECT_TAG = "select";
	private static final String   ONBLUR_ATTR                       = "onblur";
	private static final String   ONBLUR_FUNC                       = "if(wdcIsEditMode()) ctrlMgrDropDownOnBlurHandlers();";
	private static final String   ONFOCUS_ATTR                      = "onfocus";
	private static final String   ONFOCUS_FUNC                      = "if(wdcIsEditMode()) wdcSetDropDownInitialValue();"; 
	private static final String   BENAME_ATTR                       = "bename" ;
	private static final String   COMBOBOX_STR                      = "ComboBox" ;
	
	
	@Override
	public void	preProcessClientBinding()
	
	{
		String strHtmlId = PreBaseBindingElement.getHtmlId(m_beNode);
		PreBaseBindingElement.setBeName(m_beNode, strHtmlId, COMBOBOX_STR);
		Node selCtrl = getSelectCtrl();
		// When no matching select exists, no attributes are added and no script is generated.
		if ( selCtrl != null ) {
			addAttr(selCtrl, strHtmlId);
			m_preBE.addDeferAtt(m_beNode);
		}
	}

	private Node addAttr(Node item, String strHtmlId)
	{
		String strBEName = PreBaseBindingElement.getBeName(m_beNode, strHtmlId,
								COMBOBOX_STR);
		
		Element ele = (Element) item;
		ele.setAttribute( BENAME_ATTR, strBEName ) ;
		Node onblur = ele.getAttributes().getNamedItem( ONBLUR_ATTR ) ;
		Node onfocus = ele.getAttributes().getNamedItem( ONFOCUS_ATTR ) ;
		
		// Existing handlers are kept and the edit-mode call is appended after a semicolon, so
		// onblur="check()" becomes "check();if(wdcIsEditMode()) ctrlMgrDropDownOnBlurHandlers();".
		if (onblur == null) {
			ele.setAttribute (ONBLUR_ATTR, ONBLUR_FUNC ) ;
		} else {
			String appendVal = onblur.getNodeValue();
			appendVal = appendVal + ";" + ONBLUR_FUNC;
			ele.setAttribute (ONBLUR_ATTR, appendVal ) ;
		}
		if (onfocus == null) {
			ele.setAttribute (ONFOCUS_ATTR, ONFOCUS_FUNC ) ;
		} else {
			String appendVal = onfocus.getNodeValue();
			appendVal = appendVal + ";" + ONFOCUS_FUNC;
			ele.setAttribute (ONFOCUS_ATTR, appendVal ) ;
		}
		
		// Both scripts are built only after the attributes are set, and each reads the CdoInfo
		// child of the binding element.
		setClientJS();
		setCLControl2Cdo();
		m_preBE.addDeferAtt(m_beNode);
		return ele;
	}

	/**
	* If there is a cdo associated with this ClientControl, it returns the cdo
	* field name.
	* return null -- if no cdo field name is defined.
	*/
	public String getCdoField() {
		// Only the first CdoInfo child that carries a field attribute counts; CdoInfo elements
		// without one are skipped.
		String nodeName = "";
		NodeList nodeList = m_beNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength();i++) {
			Node item = nodeList.item(i);
			nodeName = item.getNodeName();
			if (nodeName.equals("CdoInfo")) {
				Node attr = item.getAttributes().getNamedItem("field");
				if (attr != null) {
					String strAttrVal = attr.getNodeValue();
					return strAttrVal;
				}
			}
		}
		return null;

	}

	/**
	 * Returns the name attribute of the first CdoInfo child that has one, or null when none does.
	 */
	public String getCdoName() {
		String nodeName = "";
		NodeList nodeList = m_beNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength();i++) {
			Node item = nodeList.item(i);
			nodeName = item.getNodeName();
			if (nodeName.equals("CdoInfo")) {
				Node attr = item.getAttributes().getNamedItem("name");
				if (attr != null) {
					String cdoName = attr.getNodeValue();
					return cdoName;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the javascript that selects the option matching the cdo field value.
	 */
	@Override
	public String getStringOfClientBinding() {
		// This string is set by setClientJS, which runs only after preProcessClientBinding has
		// found the matching select.
		return m_javascriptStr;
	}
	//##################################
	//  Helper Methods
	//##################################
	private Node getSelectCtrl() {
		Node selNode = null;

		String strHtmlId = getHtmlId();
		// A missing or empty html id returns null without scanning; ids are compared
		// case-insensitively, and the first matching select wins.
		if (strHtmlId != null && strHtmlId.length() > 0) {
			NodeList nodeList = m_doc.getElementsByTagName( SELECT_TAG) ;
			for (int i=0; i<nodeList.getLength(); i++){
				Node node = nodeList.item(i);
				if ( node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Node attrId = node.getAttributes().getNamedItem( ID_ATTR );
				if (attrId != null) {
					if ( strHtmlId.equalsIgnoreCase ( attrId.getNodeValue() ) ) {
						return node;
					}
				}
			}
		}
		return selNode;
	}

	//##################################
	//  Private Methods
	//##################################
	private void setClientJS() {
		String strCdoName = getCdoName();
		String strCdoField = getCdoField();
		String strHtmlId = getHtmlId();

		StringBuffer jsLines = new StringBuffer();
		jsLines.append("{var ccCtrl=").append(getCtlExpString(strHtmlId)).append(";");
		jsLines.append("var len=ccCtrl.length;");
		jsLines.append("var ccSelVal=").append(getCdoExpString(strCdoName)).append(".getField(\"").append(strCdoField).append("\");");
		// A null or empty field value leaves the control's current selection alone; otherwise the
		// loop stops at the first option whose value equals it.
		jsLines.append("if(ccSelVal!=null && ccSelVal.length>0){ ");
		jsLines.append("for(var i=0;i<len;i++){ ");
		jsLines.append("if(ccSelVal==ccCtrl.options[i].value){ccCtrl.options[i].selected=true;break;}");
		jsLines.append("}");
		jsLines.append("}");
		jsLines.append("}\n");

		m_javascriptStr = jsLines.toString();
	}

	/**
	* This method generates the javascript expression from client control to cdo.
	*/
	private void setCLControl2Cdo() {
		String strCdoName = getCdoName();
		String strCdoField = getCdoField();
		String strHtmlId = getHtmlId();

		StringBuffer jsLines = new StringBuffer();
		jsLines.append("{var ccCtrl=").append(getCtlExpString(strHtmlId)).append(";");
		// Guards against an empty option list or no selection (selectedIndex of -1) before reading
		// the chosen option's value.
		jsLines.append("if (ccCtrl.options.length>0 && ccCtrl.selectedIndex>=0){");
		jsLines.append("var selVal=ccCtrl.options[ccCtrl.selectedIndex].value;");
		jsLines.append("var myCdo=").append(getCdoExpString(strCdoName)).append(";");
		jsLines.append("myCdo.setField(\"" + strCdoField +"\", selVal);}");
		jsLines.append("};\n");
		m_control2cdoString = jsLines.toString();
	}
	
	/**
	 * The html id is read from the binding element again on each call rather than cached.
	 */
	private String getHtmlId()
	{
		return PreBaseBindingElement.getHtmlId(m_beNode);
	}

}

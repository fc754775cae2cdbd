package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadioButtonBindingelement extends BindingElementImpl {

	protected Node	m_node = null;

	public void preProcessClientBinding() {
		
		m_javascriptStr = "";
		
		// get data from xml node
		String htmlId = PreBaseBindingElement.getHtmlId(m_node);
		String field  = PreBaseBindingElement.getField(m_node);
		String cdoName = PreBaseBindingElement.getCdoName(m_node);
		
		// check if within DOM Document, there is an input element match the htmlId
		NodeList nodeList = m_doc.getElementsByTagName("input");

		// --------- BEGIN: check if we have ConditionCdo
		// get data from xml node
		Node ConditionCdoInfo = PreBaseBindingElement.getConditionCdoInfo(m_node);

		// update be name
		PreBaseBindingElement.setBeName(m_node, htmlId, "radio");

		// if we have condition cdo info 
		String condition = null;
		if( ConditionCdoInfo != null ){
			// use utliity class method to evaluate condition cdo
			condition = 
				PreBaseBindingElement.evalConditionCdo(m_doc, ConditionCdoInfo);
		}
		// ---------- END

		if (htmlId != null){
			Node item;		
			for (int i = 0; i < nodeList.getLength(); i++){
				 item = nodeList.item(i);
				 Node attId = item.getAttributes().getNamedItem("id");
				 if(attId != null && attId.getNodeValue().equals(htmlId)){
					m_javascriptStr = 
						print(cdoName, field, htmlId, condition);
					item = addAtt(item, htmlId);

					// Add Defer attribute
					m_preBE.addDeferAtt(m_node);
				 }
			}
		}		
	}

	private String print(String cdoName, String field,
							 String htmlId, String condition){
		//-------- BEGIN: condition
		String cond = "";
		if(condition != null){
			cond = "if("+condition+")\n" +
					getCtlExpString(htmlId) + ".disabled=true;\n";
		}		
		// ----- END
		String ret = 
			"if (" + getCdoExpString(cdoName) + ".getField(\"" + field + "\") == "
					+ getCtlExpString(htmlId) + ".value)";
		ret += "\n"+ getCtlExpString(htmlId) + ".checked= true;\n";
		return cond.trim() + ret;
	}


	public Node addAtt (Node item, String htmlId) {
		// PreBaseBindingElement has a method to generate beName
		String beName = PreBaseBindingElement.getBeName(m_node, htmlId, "radio");

		Element ele = (Element)item;
		ele.setAttribute("bename", beName);
		// add onclick event to radio button element lable
		// first can check if there is a same attribute defined in tag
		Node onclick = ele.getAttributes().getNamedItem("onclick");
		if(onclick == null){
			ele.setAttribute("onclick", "if(wdcIsEditMode()) ctrlMgrRadioCheckOnClickHandlers();");
		}else{
			// if onclick already defined for radio button elementen using JSP
			String appendVal = onclick.getNodeValue();
			appendVal = appendVal+";" + "if(wdcIsEditMode()) ctrlMgrRadioCheckOnClickHandlers();";
			ele.setAttribute("onclick", appendVal);
		}
		
		return ele;
	}

	public String getStringOfClientBinding(){
		return m_javascriptStr;
	}
	
	public void setBEData( Node node ) {
		m_node = node;
	}
	
	public void setDocument( Document doc ) {
		m_doc = doc;
	}

}

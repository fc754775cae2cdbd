package com.dalvatec.webframework.metadataparser.dataobjects;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WBinfo {

	protected String wbName = "";
	protected String type = "Standard";
	protected Hashtable cdos;
	private Element workerBeanXml = null;	
		
	public WBinfo(Element wbXml) {
		
		this.workerBeanXml = wbXml;
		
		// Construct the data object from the xml node.
		this.cdos = new Hashtable();
		setWbName(wbXml.getElementsByTagName("WBInfo").item(0).getFirstChild().getNodeValue());

		NodeList attachedCdos = wbXml.getElementsByTagName("WBCdoInfo");
		for (int i = 0; i < attachedCdos.getLength(); i ++) {
			Element cdo = (Element)attachedCdos.item(i);
			cdos.put(cdo.getAttribute("name"), cdo.getAttribute("name"));
		}
		
		attachedCdos = wbXml.getElementsByTagName("CdoParamInfo");
		for (int i = 0; i < attachedCdos.getLength(); i ++) {
			Element cdo = (Element)attachedCdos.item(i);
			CdoInfo cdoObject = new CdoInfo();
			// Set the name of the object and the field it refers to
			cdoObject.setCdoName(cdo.getAttribute("name"));
			cdoObject.addField(cdo.getAttribute("field"));
			
			cdos.put(cdo.getAttribute("name"), cdoObject);
		}
	}
	
	public WBinfo() {
	}
	
	public void setWbName(String name) {
		this.wbName = name;
	}
	
	public String getWbName() {
		return this.wbName;
	}
	
	public void addCdoToWb(String cdoName, Object cdo) {
		this.cdos.put(cdoName, cdo);
	}
	
	/**
	 * @return Returns a Hashtable of Cdo objects
	 */
	public Hashtable getCdoNames() {
		return this.cdos;
	}


	/**
	 * @return Returns the workerBeanXml.
	 */
	public Element getWBXml() {
		return this.workerBeanXml;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return this.type;
	}
	
}

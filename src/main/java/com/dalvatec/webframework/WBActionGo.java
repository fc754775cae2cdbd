/*
 * Runs an action by building a handler from its data's XML node, passing the request to it, then
 * clearing temporary and request CDO data.
 */
package com.dalvatec.webframework;

import org.w3c.dom.Node;

public class WBActionGo extends GoImpl
{
	public String getActionType()
	{
		return "WBActionGo";
	}
	
	protected void exec(GoFactory goFactory) throws Exception
	{
		((WBActionGoData)m_GoData).init(m_CDOManager, goFactory.m_JspUtil.m_cboSession);
			
		Node node = ((WBActionGoData)m_GoData).getXmlNode();
		
		GoImpl m_goObj = (GoImpl)goFactory.createObject(m_CDOManager, node);
		// Cleanup below runs only if processing returns without throwing.
		m_goObj.processRequest(this, goFactory);
		
		((WBActionGoData)m_GoData).deleteTempCdo();		
		((WBActionGoData)m_GoData).deleteRequestCdoFields();
	}
}

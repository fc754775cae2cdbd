/*
 * exec initializes the CboSessionGoData with the CDO manager and the CBO session, treats index 0
 * of the element vector as the list of child GO nodes, and builds and runs each in order with this
 * GO as parent.
 */
package com.dalvatec.webframework;

import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Node;

/**
* Initializes the session GO data and runs each nested GO node.
* 
*/

public class CboSessionGo extends GoImpl 
{
	
	protected void exec(GoFactory goFactory) throws Exception
	{
		((CboSessionGoData)m_GoData).init(m_CDOManager, goFactory.m_JspUtil.m_cboSession);	
		Vector v = ((CboSessionGoData)m_GoData).getElement();
		Vector goList = (Vector)v.get(0);	
		for (int j=0; j<goList.size(); j++)
		{
			Node goNode = (Node)goList.get(j);
			GoImpl go = (GoImpl)goFactory.createObject(m_CDOManager, goNode);
			go.processRequest(this, goFactory);
		}
	}
	
}

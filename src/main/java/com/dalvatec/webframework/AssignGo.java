/*
 * Runs a list of child Go nodes in order. exec initializes its AssignGoData with the CDO manager
 * and session, reads a list of DOM nodes from it, and for each node has the factory create a Go
 * that then processes the request with this Go as caller. When a performance request log opens,
 * each child run is wrapped in a trace labelled with the node's id.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.perf.util.RequestData;

import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Node;

public class AssignGo extends GoImpl
{

	protected void exec(GoFactory goFactory) throws Exception
	{
		RequestData reqData = null;
		String lineToPrint = null;
		long startid = -1;
    
		((AssignGoData)m_GoData).init(m_CDOManager,goFactory.m_JspUtil.m_cboSession);
		Vector v = ((AssignGoData)m_GoData).getElement();
		// The first vector element must be an ArrayList whose entries are DOM Nodes.
		ArrayList goList = (ArrayList)v.elementAt(0);
		for(int j=0;j<goList.size();j++)
		{
			Node goNode = (Node)goList.get(j);
			String nodeId = null;
		
		
			// reqData is reassigned on each node; when it is null, lineToPrint and startid keep
			// their previous values and endTrace still receives them.
			if ((reqData = m_Perf.openRequestLog(goFactory.m_JspUtil.getRequest())) != null)
			{
				if (goNode.getAttributes().getNamedItem("id") != null)
				{
					nodeId = ((Node)goNode).getAttributes().getNamedItem("id").getNodeValue();
					// For id "a1" the label is "exec@--Processing_AssignGo(id=a1)".
					lineToPrint = new StringBuffer().append("exec@").append("--Processing_AssignGo").append("(").append("id=").append(nodeId).append(")").toString();
				}
				else
				{
					// Without an id attribute the label ends at "id=" with no closing parenthesis.
					lineToPrint = new StringBuffer().append("exec@").append("--Processing_AssignGo").append("(").append("id=").toString();
				}
				startid=m_Perf.beginTrace(reqData,this,"exec",lineToPrint);
			}
			GoImpl go = (GoImpl)goFactory.createObject(m_CDOManager,goNode);
			go.processRequest(this,goFactory);
			m_Perf.endTrace(reqData,this,"exec",lineToPrint, startid);
		}
  
  }
}

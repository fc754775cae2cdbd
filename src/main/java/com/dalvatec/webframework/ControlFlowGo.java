/*
 * Runs a control-flow step. It collects the If elements under the Go's top element, has
 * ControlFlowGoData evaluate them, and then executes, in order, each Go node that the evaluation
 * selects. Performance tracing wraps both the parsing and each child Go when a request log is
 * open.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.perf.util.RequestData;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ControlFlowGo extends GoImpl
{
 
	@Override
	protected void exec(GoFactory goFactory) throws Exception
	{
	
  	NodeList ifList = m_GoData.getTopElement().getElementsByTagName("If");
  	RequestData reqData = null; 
  	String lineToPrint  = null;   	
  	long startid = -1;   			
  	
	if(ifList != null)
	{
		((ControlFlowGoData)m_GoData).setSession(goFactory.m_JspUtil.m_cboSession);
		((ControlFlowGoData)m_GoData).setCDOManager(m_CDOManager);
		if((reqData = m_Perf.openRequestLog(goFactory.m_JspUtil.getRequest())) != null)
		{	
		  lineToPrint = "exec-->goParseIfBlock()"; 	
		  startid = m_Perf.beginTrace(reqData, this,"exec", lineToPrint);	
		}		
		((ControlFlowGoData)m_GoData).goParseIfBlock(ifList);		  			
		m_Perf.endTrace(reqData,this,"exec",lineToPrint,startid);		
		
		Vector goNodeList = ((ControlFlowGoData)m_GoData).getGoNode();
		for(int j=0; j<goNodeList.size();j++)
		{
			Node goNode = (Node)goNodeList.elementAt(j);			
			String nodeId = null;
			if(reqData != null)
			{
			  if(goNode.getAttributes().getNamedItem("id") != null)
			  {
			    nodeId = goNode.getAttributes().getNamedItem("id").getNodeValue();
			    // The trace label includes the node id when there is one, so id=step1 gives
			    // exec@--Processing_ControlFlowGo(id=step1).
			    lineToPrint =  new StringBuffer("exec@--Processing_ControlFlowGo(id=").append(nodeId).append(")").toString(); 	    						
			  }
			  else
			  	lineToPrint =  new StringBuffer("exec@--Processing_ControlFlowGo(id=").toString(); 	
			  startid = m_Perf.beginTrace(reqData,this,"exec",lineToPrint);
			}
			
			// The factory turns each selected node into a Go, which runs with this Go passed as
			// its caller.
			GoImpl go = (GoImpl)goFactory.createObject( m_CDOManager ,goNode );
			go.processRequest( this, goFactory);
			m_Perf.endTrace(reqData,this,"exec",lineToPrint,startid);
		}
	}
	}
}

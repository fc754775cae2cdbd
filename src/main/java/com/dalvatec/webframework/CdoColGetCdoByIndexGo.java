/*
 * Runs the child Go nodes of a CdoColGetCdoByIndex element. The go-data object parses the element
 * and applies its copy steps first. Each child Go is then created through the factory and
 * processed in document order, with a performance trace around it when a request log opens.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.perf.util.RequestData;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class CdoColGetCdoByIndexGo extends GoImpl
{
	protected void exec(GoFactory goFactory) throws Exception
	{
		RequestData reqData = null;
		String lineToPrint = null;

		long startid = -1;

		// Index 0 holds the child Go nodes and index 1 the copy nodes, which have already been
		// applied during parsing.
		ArrayList v = ((CdoColGetCdoByIndexGoData)m_GoData).getElement(m_CDOManager);
		ArrayList goList = (ArrayList)v.get(0);
		ArrayList copyList = (ArrayList)v.get(1);

		for (int j = 0; j < goList.size(); j++)
		{
			Node goNode = (Node)goList.get(j);
			GoImpl go = (GoImpl)goFactory.createObject(m_CDOManager, goNode);

			// When no request log opens, reqData stays null and startid keeps the value from the
			// previous iteration, or -1, when endTrace is called.
			if ((reqData = m_Perf.openRequestLog(goFactory.m_JspUtil.getRequest())) != null)
			{
				lineToPrint = new StringBuffer("com.dalvatec.webframework.CdoColGetCdoByIndexGo::exec@--")
							.append("Processing CdoColGetCdoByIndex child node:\t")
							.append(go.getClass().getName()).toString();
				startid = m_Perf.beginTrace(reqData, this, "exec", lineToPrint);
			}
			go.processRequest(this, goFactory);
			m_Perf.endTrace(reqData, this, "exec", lineToPrint, startid);
		}
	}
}

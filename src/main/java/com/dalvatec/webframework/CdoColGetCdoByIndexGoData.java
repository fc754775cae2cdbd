/*
 * Parses a CdoColGetCdoByIndex element. Child Go and GoInline nodes are gathered for later
 * execution, while each copy node is applied at once by copying one row of a source collection
 * into a target Cdo. getElement sets the manager that the copy step needs, then parses and returns
 * both lists wrapped in one list.
 */
package com.dalvatec.webframework;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class defines CdoColGetCdoByIndexGoData element.
 */
public class CdoColGetCdoByIndexGoData extends BaseGoData
{
	ArrayList m_go;
	ArrayList m_action;
	ArrayList m_element;
	CdoManager m_CDOManager = null;

	String m_fieldValue = "";


	public CdoColGetCdoByIndexGoData() 
	{
		m_go = new ArrayList();
		m_action = new ArrayList();
		m_element = new ArrayList();
	}

	public void getTag()
	{
		NodeList goList = null;
		Node item = null;
		String nodeName = null;
		int goLength = 0;

		goList = m_DocElement.getChildNodes();
		goLength = goList.getLength();

		for (int m_PC = 0; m_PC < goLength; m_PC++) 		
		{
			item = goList.item(m_PC);
			nodeName = item.getNodeName();
			// Node names are compared without regard to case; nodes with any other name, including
			// text nodes, are ignored.
			if(nodeName.equalsIgnoreCase("Go") || nodeName.equalsIgnoreCase("GoInline"))
			{
				m_go.add(item);
			}
			else if(nodeName.equalsIgnoreCase("copy"))	
			{
				m_action.add(item);
				copyCdoColToCdo(item);
			}
		}
	}

	public void copyCdoColToCdo(Node node){
		node.getAttributes().getLength();

		// Each copy node needs source, target and cdoColindex attributes; getNamedItem returns
		// null for a missing one, and this line then throws NullPointerException.
		String sourceCdoCol = node.getAttributes().getNamedItem("source").getNodeValue();
		String targetCdo = node.getAttributes().getNamedItem("target").getNodeValue();
		String cdoColIndex = node.getAttributes().getNamedItem("cdoColindex").getNodeValue();
		
		Cdo colIndex = m_CDOManager.getCdoByName(cdoColIndex);
		// The row index comes from the default_fld field of the Cdo named by cdoColindex; for
		// example, a value of 2 copies the third row of the source collection.
		int index = new Integer(colIndex.getFieldValue("default_fld").toString()).intValue();

		CdoCol cdoColSource = m_CDOManager.getCdoColByName(sourceCdoCol);	
		Cdo getCdoFromCdoCol =  (Cdo)cdoColSource.getCdoAt(index);
		Cdo cdoTarget = m_CDOManager.getCdoByName(targetCdo);
		cdoTarget.copy(getCdoFromCdoCol);
	}

	public ArrayList getElement(CdoManager CDOMger)	 
	{
		// The manager must be set before getTag, because copy nodes are resolved against it while
		// parsing.
		setCDOManager(CDOMger);
		getTag();               // fills m_go and m_action
		m_element.add(0,m_go);
		m_element.add(1,m_action);
		return m_element;
	}

	public void setCDOManager(CdoManager CDOMger)
	{
		m_CDOManager = CDOMger;
	}
}

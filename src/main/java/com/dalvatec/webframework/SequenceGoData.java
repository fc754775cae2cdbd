package com.dalvatec.webframework;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* SequenceGoData
*  
*
* Holds a SequenceGoData containing  sequence of task or jsp to be run 
* for sequence states
* 
*/


public class SequenceGoData extends BaseGoData
	{

public Vector getGoList()
    {
    
    NodeList goList = null;
    Node 	 item	=	null;
    String 		nodeName = null;
    int        goLength = 0;
    goList = m_DocElement.getChildNodes();
    Vector v = new Vector();
     goLength = goList.getLength();
    
    for (int m_PC = 0; m_PC < goLength; m_PC++) 
    {
        item = goList.item(m_PC);
        nodeName = item.getNodeName();
        if(nodeName.equalsIgnoreCase("Go") || nodeName.equalsIgnoreCase("GoInline"))
        v.addElement(item);
    } 
    return v;
    }

}

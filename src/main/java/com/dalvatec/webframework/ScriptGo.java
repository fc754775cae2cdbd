package com.dalvatec.webframework;

import com.dalvatec.util.trace.Trace;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * This class is to transfer the script language to stepids to the client
 */

public class ScriptGo extends SequenceGo
{


    private String stepId = "";
    /**
     * Executed step ids accumulate here, separated by ';', for the life of this object.
     */
    private StringBuffer strBuffer = new StringBuffer();
    /**
     * Returns true if the go is a WBActionGo whose action type is "WBActionGo".
     */
    public boolean isWBActionGo( GoImpl Obj)
    {
        // Both the class and the action type must match.
        if (Obj instanceof WBActionGo)
        {
        	WBActionGo wbGo = (WBActionGo) Obj;
        	String actionType = wbGo.getActionType();
            if (actionType.equals("WBActionGo"))
            {
				return true;
            }
        }
        return false;
    }

    /**
     * To find the next pageID, stored in script cdo.
     */
    public String getStepID()
    {
    	// The current step id is the stepId field of SCRStepCdo. The next exec starts from
    	// whatever was saved there.
    	Cdo SCRStepCdo = m_CDOManager.getCdoByName("SCRStepCdo");
    	return SCRStepCdo.getFieldValue("stepId");
    }

	@Override
	public String getCdoXml(String markCdo)
	{
		return super.getCdoXml(markCdo);
    }

  /**
   * This method makes use of this kind of xml file to parse, stepID is the goId or proId
   * <StartTag to="RegStep"></StartTag>
   * <goId from="start" stepId="login" to="RegStep" eid="CS25" fid="CF166"/>
   * <proId from="LoginStep" stepId="SCR2-Office User" to="returning" eid="CS25" fid="CF167"/>
   * <goId from="RegStep" stepId="registration" to="returning" eid="CS25" fid="CF166"/>
   * <proId from="returning" stepId="SCR3-processchain for checkreturnUser" to="End" eid="CS25" fid="CF167"/>
   * <EndTag from="end"></EndTag>
   */

    @Override
    protected void exec(GoFactory goFactory) throws Exception
    {
		((ScriptGoData)m_GoData).init(m_CDOManager,goFactory.m_JspUtil.m_cboSession);

		// stepId maps a step id to the node to execute. step maps it to the flow node carrying
		// from and to attributes.
		Hashtable stepId = ((ScriptGoData)m_GoData).getStepHash();      //step key=stepID, value = Node
		Hashtable step = ((ScriptGoData)m_GoData).getSteps();
        // Start node is the key for step and the node as a value
        Hashtable switchflow = ((ScriptGoData)m_GoData).getSwitchFlowNode();
		String stepTo = getStepID();  // step is stepID, unique id for each goId

        String to ="";
        Node stepNode = null;
        //Get the start value
		if (stepTo.equalsIgnoreCase("START")) {
			Node node = (Node)step.get(stepTo);
			Node toNode = node.getAttributes().getNamedItem("to");
            if (toNode != null) {
                to = node.getAttributes().getNamedItem("to").getNodeValue();
                stepTo = to;
			}
        }

        // The loop ends on End (in any case), on a flow node lacking from or to, or on an unknown
        // step after a direct execution.
        while (!stepTo.equalsIgnoreCase("End"))
		{
			Node node = (Node)step.get(stepTo);
            if (node == null) {
                // A step absent from the flow table is tried as a switch node, and the node for
                // the selected case replaces it.
                node = (Node)switchflow.get(stepTo); // Get the switch node
                if (node != null) {
					node = ((ScriptGoData)m_GoData).parseSwitchCase(node,stepTo);	// 1. Find appropriate map 2. Get the wanted node;
                    // Now we have new node to replace the old node in the flow
                } else {
                    // Otherwise the step is executed directly, and the next id is read back from
                    // SCRStepCdo.
                    Node dynaNode = (Node)stepId.get(stepTo);
			        GoImpl m_goObj = (GoImpl)goFactory.createObject(m_CDOManager, dynaNode);
			        m_goObj.processRequest(this, goFactory);

			        Cdo SCRStepCdo = m_CDOManager.getCdoByName("SCRStepCdo");
			        stepTo = SCRStepCdo.getFieldValue("stepId");
                    if (stepTo.equalsIgnoreCase("End"))
					  break;
                    node = (Node)step.get(stepTo);
                    if (node == null)
				      break;
                }
			}
			Node fromNode = node.getAttributes().getNamedItem("from");
			Node toNode = node.getAttributes().getNamedItem("to");
            if ((toNode != null) && (fromNode != null)) {
                node.getAttributes().getNamedItem("from").getNodeValue();
			    to   = node.getAttributes().getNamedItem("to").getNodeValue();
			    stepNode = (Node)stepId.get(stepTo);

			 	Trace.debug(m_TraceComp," Excute stepIds =  " + stepTo );
			    if (stepNode != null)
				{
				    GoImpl m_goObj = (GoImpl)goFactory.createObject(m_CDOManager, stepNode);
				    m_goObj.processRequest(this, goFactory);
				    // For example, after "login" and "registration" the path is
				    // "login;registration;".
				    strBuffer.append(stepTo);
				    strBuffer.append(";");

					setFactory(goFactory);
					// A WBActionGo stops the flow. The step id and cdos are saved, and a
					// GoDeriveError returns control to the client.
					boolean m_isWB = isWBActionGo(m_goObj);
					if(m_isWB)
				 	{
					   m_goFactory.updateSCRStepCdoStepId(m_CDOManager,stepTo);
					   m_goFactory.markAllCdos(m_CDOManager,goFactory.m_JspUtil.getRequest());
					   // After a WBActionGo is executed, stop and return the current result to the client
					   throw new GoDeriveError("Stopping after WB exec, Sending to Client stepID = " + stepId);
					}

				    // The path is saved after every executed step, so it is current when a later
				    // step throws.
				    m_goFactory.updateSCRStepCdoPath(m_CDOManager,strBuffer.toString());
				 }
            } else {
                break;
            }
            stepTo = to;
		}

	// Reaching End also saves the path, step id and cdos, then throws GoDeriveError.
	if (stepTo.equalsIgnoreCase("End"))
	{
	   m_goFactory.updateSCRStepCdoPath(m_CDOManager,strBuffer.toString());
	   m_goFactory.updateSCRStepCdoStepId(m_CDOManager,stepTo);
	   m_goFactory.markAllCdos(m_CDOManager,goFactory.m_JspUtil.getRequest());
	   // The flow has reached its end, return the current result to the client.
       throw new GoDeriveError("End, Sending to Client stepID = " + stepId );
	    }

        // This is reached only when the loop broke early before End.
        super.getNextPageWBGo(goFactory);

	}
}

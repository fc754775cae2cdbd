/*
 * Holds the CDO manager, session and document element for a transfer step. Call init before
 * getStepId, because getStepId reads the stepId attribute from the element that setDoc copies from
 * the inherited m_DocElement.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import org.w3c.dom.Element;

public class TransferGoData  extends BaseGoData{

	protected Element m_Doc = null;
	private CdoManager m_CDOManager = null;
	private Session m_cboSession = null;
	private String m_stepId = "";

	public void setDoc(){
		m_Doc = m_DocElement;
	}


	public void setSession(Session clfySession){
		m_cboSession = clfySession;
	}

	public void setCDOManager(CdoManager CDOMger){
		m_CDOManager = CDOMger;
	}

	public void init(CdoManager CDOMger, Session ClfySession){

		setCDOManager(CDOMger);
		setSession(ClfySession);
		setDoc();
	}

	
	public String getStepId(){
			
		// The attribute is read again and cached on every call; m_Doc stays null until setDoc has
		// run.
		m_stepId = m_Doc.getAttribute("stepId");
		return m_stepId;
	}

	
}

/*
 * Runs a query-map retrieval: exec wires a new QueryMapDispatcher to the inherited CDO manager,
 * the Go data's top element, the session and a fresh form context, then calls retrieve.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.FormContext;

/**
 * Process QueryMap data.
 */
public class QueryMapGo extends GoImpl {

	public QueryMapGo(){
		super();
	}
	
	public void exec(GoFactory gFactory){
		QueryMapDispatcher m_queryDispatcher = new QueryMapDispatcher();
		m_queryDispatcher.setQueryInput(m_CDOManager);
		m_queryDispatcher.setQueryMapElement(m_GoData.getTopElement());
		FormContext form = m_ClfySession.createFormContext();
		m_queryDispatcher.setFormContext(form);
		m_queryDispatcher.setSession(m_ClfySession);
		try {
			m_queryDispatcher.retrieve();
		} catch (Exception e) {
			// The form context is released on both paths; the AbortException keeps only the
			// message, not the cause.
			form.release();
			throw new AbortException(e.getMessage());
		}
		// Marking the response happens only after retrieve succeeds.
		m_CDOManager.markResponse();
		form.release();
	}
}

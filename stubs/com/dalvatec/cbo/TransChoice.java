/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a status in a transition
 * list, with the status_trans row (form and worker bean to run) that leads to it. */
package com.dalvatec.cbo;

public class TransChoice
{
	private String m_id;
	private String m_title;
	private Object m_state;
	private String m_transObjid;
	private String m_formName;
	private String m_workerBean;

	TransChoice(String id, String title, Object state, String transObjid, String formName, String workerBean)
	{
		m_id = id;
		m_title = title;
		m_state = state;
		m_transObjid = transObjid;
		m_formName = formName == null ? "" : formName;
		m_workerBean = workerBean == null ? "" : workerBean;
	}

	/** objid of the status (gbst_elm) */
	public String getId()
	{
		return m_id;
	}

	public String getTitle()
	{
		return m_title;
	}

	public Object getState()
	{
		return m_state;
	}

	/** objid of the status_trans row, "" for the current status */
	public String getTransitionObjid()
	{
		return m_transObjid;
	}

	public String getFormName()
	{
		return m_formName;
	}

	public String getWorkerBeanName()
	{
		return m_workerBean;
	}
}

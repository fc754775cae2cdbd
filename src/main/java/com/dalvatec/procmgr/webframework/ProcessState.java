package com.dalvatec.procmgr.webframework;

import com.dalvatec.webframework.Cdo;

/**
 * Where a process instance stands: its process instance, group instance and
 * action (step) instance objids, as the client sends them back in the
 * clfyProcStateCdo (the fields of the clfyProcStatusCdo it was given).
 */
public class ProcessState
{
	public static final String PROC_INST = "procInstObjid";
	public static final String GROUP_INST = "groupInstObjid";
	public static final String ACTION_INST = "actionInstObjid";

	protected String m_procInstObjid;
	protected String m_groupInstObjid;
	protected String m_actionInstObjid;

	public ProcessState(Cdo stateCdo)
	{
		this(stateCdo.getFieldValue(PROC_INST), stateCdo.getFieldValue(GROUP_INST),
				stateCdo.getFieldValue(ACTION_INST));
	}

	ProcessState(String procInstObjid, String groupInstObjid, String actionInstObjid)
	{
		m_procInstObjid = procInstObjid;
		m_groupInstObjid = groupInstObjid;
		m_actionInstObjid = actionInstObjid;
	}

	public String getProcInstObjid()
	{
		return m_procInstObjid;
	}

	public String getGroupInstObjid()
	{
		return m_groupInstObjid;
	}

	public String getActionInstObjid()
	{
		return m_actionInstObjid;
	}
}

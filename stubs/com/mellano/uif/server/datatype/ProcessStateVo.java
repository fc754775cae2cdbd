/* Stand-in for the UIF server API (com.mellano.uif.server.datatype): where a client stands in a
   process-manager process: the process, its version, the current step instance and the status. */
package com.mellano.uif.server.datatype;

public class ProcessStateVo
{
	private String m_ProcessName;
	private String m_Version;
	private String m_StepInstObjid;
	private Object m_Status;

	public String getProcessName()
	{
		return m_ProcessName;
	}

	public void setProcessName(String processName)
	{
		m_ProcessName = processName;
	}

	public String getVersion()
	{
		return m_Version;
	}

	public void setVersion(String version)
	{
		m_Version = version;
	}

	public String getStepInstObjid()
	{
		return m_StepInstObjid;
	}

	public void setStepInstObjid(String stepInstObjid)
	{
		m_StepInstObjid = stepInstObjid;
	}

	/** The process driver's status value. */
	public Object getStatus()
	{
		return m_Status;
	}

	public void setStatus(Object status)
	{
		m_Status = status;
	}
}

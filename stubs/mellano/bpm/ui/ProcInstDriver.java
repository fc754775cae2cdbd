/* Stand-in for the vendor's process manager client (mellano.bpm.ui.ProcInstDriver): drives a root process
 * instance through the process manager server (ProcMgr) and remembers where it stands. */
package mellano.bpm.ui;

import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.StepInstBackInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.bpm.ejb.aif.ProcMgr;
import mellano.core.CoreSession;

public class ProcInstDriver
{
	private final ProcMgr m_procMgr = new ProcMgr();
	private ExecOutput m_lastOutput;
	private String m_rootProcInstId;
	private String m_lastShowPageStepInstId;

	/** @param driverName who drives the instances (all drivers run in this JVM) */
	public ProcInstDriver(String driverName)
	{
	}

	public ExecOutput createProcInst(CoreSession session, String process, String version, RootCreateInput input)
	{
		return track(m_procMgr.createRootProcInst(process, version, input));
	}

	public ExecOutput proceed(CoreSession session, String stepInstId, StepInstFinishInput input)
	{
		return track(m_procMgr.finishStepInst(stepInstId, input));
	}

	public ExecOutput reshow(CoreSession session, String stepInstId, StepInstRerunInput input)
	{
		return track(m_procMgr.rerunStepInst(stepInstId, input));
	}

	public ExecOutput back(CoreSession session, String stepInstId, StepInstBackInput input)
	{
		return track(m_procMgr.backStepInst(stepInstId, input));
	}

	private ExecOutput track(ExecOutput output)
	{
		m_lastOutput = output;
		if (output.getRootProcInstId() != null)
		{
			m_rootProcInstId = output.getRootProcInstId();
		}
		if (output.getStepInstId() != null)
		{
			m_lastShowPageStepInstId = output.getStepInstId();
		}
		return output;
	}

	public ProcMgr getProcMgrInterface(CoreSession session)
	{
		return m_procMgr;
	}

	public String getRootProcInstId()
	{
		return m_rootProcInstId;
	}

	public String getLastShowPageStepInstId()
	{
		return m_lastShowPageStepInstId;
	}

	public DriverStatus getStatus()
	{
		if (m_lastOutput == null)
		{
			return DriverStatus.idleCN;
		}
		if (m_lastOutput.getFailureSummary() != null)
		{
			return DriverStatus.faultCN;
		}
		if (m_procMgr.isCancelled(m_rootProcInstId))
		{
			return DriverStatus.cancelledCN;
		}
		return m_lastOutput.getStepInstId() != null ? DriverStatus.showpageCN : DriverStatus.completeCN;
	}
}

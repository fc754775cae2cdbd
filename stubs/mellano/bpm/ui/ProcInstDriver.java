/* Stand-in for the vendor's process manager client (mellano.bpm.ui.ProcInstDriver): drives a root process
 * instance through the process manager server (ProcMgr) and remembers where it stands. The server keeps
 * that under the driver's name, so drivers of one name (in this JVM) go on where the last one stopped. */
package mellano.bpm.ui;

import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.StepInstBackInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.bpm.ejb.aif.ProcMgr;
import mellano.core.CoreSession;

import java.util.Hashtable;

public class ProcInstDriver
{
	private static final Hashtable s_states = new Hashtable(); // driver name -> State
	private final ProcMgr m_procMgr = new ProcMgr();
	private final State m_s;

	private static class State
	{
		ExecOutput m_lastOutput;
		String m_rootProcInstId;
		String m_lastShowPageStepInstId;
	}

	/** @param driverName who drives the instances */
	public ProcInstDriver(String driverName)
	{
		synchronized (s_states)
		{
			State s = (State) s_states.get(driverName);
			if (s == null)
			{
				s_states.put(driverName, s = new State());
			}
			m_s = s;
		}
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
		m_s.m_lastOutput = output;
		if (output.getRootProcInstId() != null)
		{
			m_s.m_rootProcInstId = output.getRootProcInstId();
		}
		if (output.getStepInstId() != null)
		{
			m_s.m_lastShowPageStepInstId = output.getStepInstId();
		}
		return output;
	}

	public ProcMgr getProcMgrInterface(CoreSession session)
	{
		return m_procMgr;
	}

	public String getRootProcInstId()
	{
		return m_s.m_rootProcInstId;
	}

	public String getLastShowPageStepInstId()
	{
		return m_s.m_lastShowPageStepInstId;
	}

	public DriverStatus getStatus()
	{
		if (m_s.m_lastOutput == null)
		{
			return DriverStatus.idleCN;
		}
		if (m_s.m_lastOutput.getFailureSummary() != null)
		{
			return DriverStatus.faultCN;
		}
		if (m_procMgr.isCancelled(m_s.m_rootProcInstId))
		{
			return DriverStatus.cancelledCN;
		}
		return m_s.m_lastOutput.getStepInstId() != null ? DriverStatus.showpageCN : DriverStatus.completeCN;
	}
}

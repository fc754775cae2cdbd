/* Stand-in for the vendor's process manager client (mellano.bpm.ui.ProcInstDriver): drives a root process
 * instance through the process manager server (ProcMgr) and remembers where it stands. The server keeps
 * that under the driver's name and the session of the call, so drivers of one name in one session go on
 * where the last one stopped. */
package mellano.bpm.ui;

import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.StepInstBackInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.bpm.ejb.aif.ProcMgr;
import mellano.core.CoreSession;

import java.util.Arrays;
import java.util.Hashtable;

public class ProcInstDriver
{
	private static final Hashtable s_states = new Hashtable(); // [driver name, session] -> State
	private final ProcMgr m_procMgr = new ProcMgr();
	private final String m_name;
	private State m_state;

	private static class State
	{
		ExecOutput m_lastOutput;
		String m_rootProcInstId;
		String m_lastShowPageStepInstId;
	}

	/** @param driverName who drives the instances */
	public ProcInstDriver(String driverName)
	{
		m_name = driverName;
	}

	/** Takes up the state of the driver's name in the session. */
	private ProcInstDriver in(CoreSession session)
	{
		synchronized (s_states)
		{
			Object key = Arrays.asList(new Object[] {m_name, session});
			m_state = (State) s_states.get(key);
			if (m_state == null)
			{
				s_states.put(key, m_state = new State());
			}
		}
		return this;
	}

	public ExecOutput createProcInst(CoreSession session, String process, String version, RootCreateInput input)
	{
		return in(session).track(m_procMgr.createRootProcInst(process, version, input));
	}

	public ExecOutput proceed(CoreSession session, String stepInstId, StepInstFinishInput input)
	{
		return in(session).track(m_procMgr.finishStepInst(stepInstId, input));
	}

	public ExecOutput reshow(CoreSession session, String stepInstId, StepInstRerunInput input)
	{
		return in(session).track(m_procMgr.rerunStepInst(stepInstId, input));
	}

	public ExecOutput back(CoreSession session, String stepInstId, StepInstBackInput input)
	{
		return in(session).track(m_procMgr.backStepInst(stepInstId, input));
	}

	private ExecOutput track(ExecOutput output)
	{
		m_state.m_lastOutput = output;
		if (output.getRootProcInstId() != null)
		{
			m_state.m_rootProcInstId = output.getRootProcInstId();
		}
		if (output.getStepInstId() != null)
		{
			m_state.m_lastShowPageStepInstId = output.getStepInstId();
		}
		return output;
	}

	public ProcMgr getProcMgrInterface(CoreSession session)
	{
		return in(session).m_procMgr;
	}

	public String getRootProcInstId()
	{
		return m_state.m_rootProcInstId;
	}

	public String getLastShowPageStepInstId()
	{
		return m_state.m_lastShowPageStepInstId;
	}

	public DriverStatus getStatus()
	{
		if (m_state.m_lastOutput == null)
		{
			return DriverStatus.idleCN;
		}
		if (m_state.m_lastOutput.getFailureSummary() != null)
		{
			return DriverStatus.faultCN;
		}
		if (m_procMgr.isCancelled(m_state.m_rootProcInstId))
		{
			return DriverStatus.cancelledCN;
		}
		return m_state.m_lastOutput.getStepInstId() != null ? DriverStatus.showpageCN : DriverStatus.completeCN;
	}
}

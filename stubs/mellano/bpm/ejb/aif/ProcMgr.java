/* Stand-in for the vendor's process manager server (mellano.bpm.ejb.aif.ProcMgr): keeps the process
 * instances of this JVM in memory. A process is a sequence of show-page steps, defined in the class-path
 * resource mellano/bpm/processes.properties:
 *     <process>.<version>=<step>,<step>,...    (or <process>=... for every version)
 *     <process>.<step>.<attribute>=<value>     a show-page attribute of the step (Location, KeyString, ...)
 * A step shows the page named by its TargetPanelName attribute, the step's name unless given. Finishing the
 * shown step shows the next one, back the one before, rerun the same one again; each showing is a new step
 * instance. After the last step the process is complete and its out params are all the data it gathered. */
package mellano.bpm.ejb.aif;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import mellano.bpm.BpmOpFailedException;
import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.FailureSummary;
import mellano.bpm.ejb.RootCancelInput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.RootProcInstManagementException;
import mellano.bpm.ejb.StepInstBackInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.InvalidSessionIdException;

public class ProcMgr
{
	public static final String DEFINITIONS = "/mellano/bpm/processes.properties";

	private static final String RUNNING = "running";
	private static final String COMPLETE = "complete";
	private static final String CANCELLED = "cancelled";

	private static final HashMap s_roots = new HashMap(); // root process instance id -> RootInst
	private static final HashMap s_shownSteps = new HashMap(); // id of a shown step instance -> RootInst
	private static Properties s_definitions;
	private static long s_lastId;

	/** A root process instance. */
	private static class RootInst
	{
		String m_id;
		String m_process;
		String[] m_steps;
		int m_step;
		String m_stepInstId;
		String m_state = RUNNING;
		HashMap m_data = new HashMap();
	}

	public ExecOutput createRootProcInst(String process, String version, RootCreateInput input)
	{
		synchronized (s_roots)
		{
			Properties definitions = definitions();
			String steps = definitions.getProperty(process + "." + version, definitions.getProperty(process));
			if (steps == null)
			{
				return failure(null, "Process " + process + " version " + version + " is not defined");
			}
			RootInst root = new RootInst();
			root.m_id = nextId();
			root.m_process = process;
			root.m_steps = steps.split(",");
			s_roots.put(root.m_id, root);
			return show(root, 0, input.getInParams());
		}
	}

	public ExecOutput finishStepInst(String stepInstId, StepInstFinishInput input)
	{
		synchronized (s_roots)
		{
			RootInst root = shownRoot(stepInstId);
			return root == null ? notShown(stepInstId) : show(root, root.m_step + 1, input.getInParams());
		}
	}

	public ExecOutput rerunStepInst(String stepInstId, StepInstRerunInput input)
	{
		synchronized (s_roots)
		{
			RootInst root = shownRoot(stepInstId);
			return root == null ? notShown(stepInstId) : show(root, root.m_step, input.getOutParams());
		}
	}

	public ExecOutput backStepInst(String stepInstId, StepInstBackInput input)
	{
		synchronized (s_roots)
		{
			RootInst root = shownRoot(stepInstId);
			if (root == null)
			{
				return notShown(stepInstId);
			}
			if (root.m_step == 0 && input.getCheckIfPossible())
			{
				return failure(root.m_id, "Step " + root.m_steps[0] + " is the first step of process " + root.m_process);
			}
			return show(root, Math.max(root.m_step - 1, 0), input.getOutParams());
		}
	}

	public void cancelRootProcInst(String sessionId, String rootProcInstId, RootCancelInput input)
	{
		if (sessionId == null)
		{
			throw new EpiSessionNotActiveException("No EPI session");
		}
		if (!sessionId.equals(EpiSessionId.getPooledSessionId()))
		{
			throw new InvalidSessionIdException("Unknown EPI session " + sessionId);
		}
		synchronized (s_roots)
		{
			RootInst root = (RootInst) s_roots.get(rootProcInstId);
			if (root == null)
			{
				throw new RootProcInstManagementException("No root process instance " + rootProcInstId);
			}
			if (root.m_state == COMPLETE) // cancelling a cancelled instance changes nothing
			{
				throw new BpmOpFailedException("Process instance " + rootProcInstId + " is " + root.m_state);
			}
			root.m_state = CANCELLED;
			s_shownSteps.remove(root.m_stepInstId);
		}
	}

	public boolean isCancelled(String rootProcInstId)
	{
		synchronized (s_roots)
		{
			RootInst root = (RootInst) s_roots.get(rootProcInstId);
			return root != null && root.m_state == CANCELLED;
		}
	}

	/** Adds params to the instance's data and shows its step, or completes it past the last step. */
	private static ExecOutput show(RootInst root, int step, Map params)
	{
		if (params != null)
		{
			root.m_data.putAll(params);
		}
		s_shownSteps.remove(root.m_stepInstId);
		HashMap out = new HashMap(root.m_data);
		if (step >= root.m_steps.length)
		{
			root.m_state = COMPLETE;
			return new ExecOutput(root.m_id, null, out, null);
		}
		root.m_step = step;
		root.m_stepInstId = nextId();
		s_shownSteps.put(root.m_stepInstId, root);
		HashMap attributes = new HashMap();
		attributes.put("TargetPanelName", root.m_steps[step]);
		String prefix = root.m_process + "." + root.m_steps[step] + ".";
		for (Enumeration names = definitions().propertyNames(); names.hasMoreElements();)
		{
			String name = (String) names.nextElement();
			if (name.startsWith(prefix))
			{
				attributes.put(name.substring(prefix.length()), s_definitions.getProperty(name));
			}
		}
		out.put(ExecOutput.SHOWPAGE_FILL, new HashMap(root.m_data));
		out.put(ExecOutput.SHOWPAGE_ATTRIBUTES, attributes);
		return new ExecOutput(root.m_id, root.m_stepInstId, out, null);
	}

	private static RootInst shownRoot(String stepInstId)
	{
		return (RootInst) s_shownSteps.get(stepInstId);
	}

	private static ExecOutput notShown(String stepInstId)
	{
		return failure(null, "Step instance " + stepInstId + " is not shown by a running process");
	}

	private static ExecOutput failure(String rootProcInstId, String description)
	{
		return new ExecOutput(rootProcInstId, null, null, new FailureSummary(description));
	}

	private static String nextId()
	{
		return String.valueOf(++s_lastId);
	}

	private static Properties definitions()
	{
		if (s_definitions == null)
		{
			s_definitions = new Properties();
			InputStream in = ProcMgr.class.getResourceAsStream(DEFINITIONS);
			try
			{
				if (in != null)
				{
					s_definitions.load(in);
					in.close();
				}
			}
			catch (IOException e)
			{
				throw new BpmOpFailedException("Cannot read " + DEFINITIONS + ": " + e.getMessage());
			}
		}
		return s_definitions;
	}
}

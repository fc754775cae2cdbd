/*
 * Drives PMXBean through the host that CrmBackendAdapterTest provides, for the process CaseReview.
 * Each call's returned ProcessStateVo is fed into the next call as the process state. The tests
 * cover several cases: the pages that start, proceed and back show; that a cancelled process
 * cannot proceed; that cancelling one session's process leaves another session's process running;
 * and that cancelling a completed process fails. Failures are expected as UifRuntimeException with
 * a CboError cause and a message starting "The process failed: ".
 */
package com.mellano.crm.uif.procmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvatec.cbo.CboError;
import com.mellano.crm.uif.CrmBackendAdapter;
import com.mellano.crm.uif.CrmBackendAdapterTest;
import com.mellano.uif.common.UifRuntimeException;
import com.mellano.uif.common.datatype.RequestMapItemVo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.UifClientSession;
import com.mellano.uif.server.UifHost;
import com.mellano.uif.server.datatype.ProcessStateVo;

import java.util.HashMap;

import org.junit.Test;

/** PMXBean served by CrmBackendAdapter in the stand-in UIF host, driving process CaseReview. */
public class PMXBeanTest
{
	/**
	 * Uses the host's default session, so calls from one test share one client.
	 */
	private static Xdo run(Xdo state, int command) throws Throwable
	{
		return run(CrmBackendAdapterTest.host().m_Session, state, command);
	}

	/** Runs PMXBean for the client; returns its result with the process state and UI descriptor as Xdos, as the server hands them on. */
	private static Xdo run(UifClientSession cs, Xdo state, int command) throws Throwable
	{
		UifHost h = CrmBackendAdapterTest.host();
		// The title placed in InData is expected back unchanged as the FillContext entry of every
		// result.
		Xdo in = new Xdo(HashMap.class.getName());
		in.setValue("title", "Printer jam");
		Xdo res = (Xdo) h.run(cs, UifHost.input("XBean", PMXBean.class.getName(), UifHost.xdo(new Object[] {"ProcessStateVo", state,
			"ProcessManagerCommand", new Integer(command), "InData", in}))).getOutput();
		// Both values are converted through the host's default session, even when cs is another
		// client.
		res.setValue("ProcessStateVo", h.m_Adapter.convertObject2Xdo(h.m_Session, res.getValue("ProcessStateVo"), CrmBackendAdapter.getXdoFactory()));
		res.setValue("UiDescriptor", h.m_Adapter.convertObject2Xdo(h.m_Session, res.getValue("UiDescriptor"), CrmBackendAdapter.getXdoFactory()));
		return res;
	}

	@Test
	public void startProceedBackCancel() throws Throwable
	{
		Xdo state = start();
		int[] commands = {PMXBean.PMXBEAN_COMMAND_PROC_INST_START, PMXBean.PMXBEAN_COMMAND_PROC_INST_PROCEEED,
			PMXBean.PMXBEAN_COMMAND_PROC_INST_BACK};
		String[] pages = {"Describe /isupport/start.jsp", "Confirm /isupport/cdo_data.jsp", "Describe /isupport/start.jsp"};
		String shown = null;
		for (int i = 0; i < commands.length; i++)
		{
			Xdo res = run(state, commands[i]);
			state = (Xdo) res.getValue("ProcessStateVo");
			assertEquals("showpage", state.getValue("status"));
			// On the first pass shown is null, so any step id passes.
			assertTrue(!state.getValue("stepInstObjid").equals(shown));
			shown = (String) state.getValue("stepInstObjid");
			assertEquals("Printer jam", ((HashMap) res.getValue("FillContext")).get("title"));
			Xdo ui = (Xdo) res.getValue("UiDescriptor");
			assertEquals(pages[i], ui.getValue("targetPanelName") + " " + ui.getValue("location"));
			assertEquals(PMXBean.class.getName(), ui.getValue("operationName"));
			assertEquals("ProcessManagerCommand", ((RequestMapItemVo[]) ui.getValue("requestMapItems"))[0].getTargetPath());
		}
		state = (Xdo) run(state, PMXBean.PMXBEAN_COMMAND_PROC_INST_CANCEL).getValue("ProcessStateVo");
		assertEquals("cancelled", state.getValue("status"));
		assertNull(state.getValue("stepInstObjid"));
		// The last step id shown is put back, so the proceed reaches a cancelled instance with a
		// valid step and can only fail because of the cancellation.
		state.setValue("stepInstObjid", shown);
		try
		{
			run(state, PMXBean.PMXBEAN_COMMAND_PROC_INST_PROCEEED);
			fail("proceeded a cancelled process");
		}
		catch (UifRuntimeException e)
		{
			assertTrue(e.getMessage(), e.getCause() instanceof CboError && e.getMessage().contains("The process failed: "));
		}
	}

	/**
	 * A new state names only the process, and PMXBEAN_COMMAND_PROC_INST_START creates the instance
	 * from it.
	 */
	private static Xdo start()
	{
		Xdo state = new Xdo(ProcessStateVo.class.getName());
		state.setValue("processName", "CaseReview");
		return state;
	}

	@Test
	public void cancelOfOneClientLeavesTheOtherClientsProcess() throws Throwable
	{
		// Both sessions log on as the same user, so only the session, not the login, separates the
		// two processes.
		UifClientSession a = CrmBackendAdapterTest.host().logon("sa", "iAdmin");
		UifClientSession b = CrmBackendAdapterTest.host().logon("sa", "iAdmin");
		Xdo stateA = (Xdo) run(a, start(), PMXBean.PMXBEAN_COMMAND_PROC_INST_START).getValue("ProcessStateVo");
		Xdo stateB = (Xdo) run(b, start(), PMXBean.PMXBEAN_COMMAND_PROC_INST_START).getValue("ProcessStateVo");
		assertEquals("cancelled", ((Xdo) run(a, stateA, PMXBean.PMXBEAN_COMMAND_PROC_INST_CANCEL).getValue("ProcessStateVo")).getValue("status"));
		stateB = (Xdo) run(b, stateB, PMXBean.PMXBEAN_COMMAND_PROC_INST_PROCEEED).getValue("ProcessStateVo");
		assertEquals("showpage", stateB.getValue("status"));
	}

	@Test
	public void cancelOfACompleteProcessFailsWithTheProcessManagerMessage() throws Throwable
	{
		Xdo state = (Xdo) run(start(), PMXBean.PMXBEAN_COMMAND_PROC_INST_START).getValue("ProcessStateVo");
		// The test keeps proceeding until the status leaves showpage and then requires it to be
		// complete.
		while ("showpage".equals(state.getValue("status")))
		{
			state = (Xdo) run(state, PMXBean.PMXBEAN_COMMAND_PROC_INST_PROCEEED).getValue("ProcessStateVo");
		}
		assertEquals("complete", state.getValue("status"));
		try
		{
			run(state, PMXBean.PMXBEAN_COMMAND_PROC_INST_CANCEL);
			fail("cancelled a complete process");
		}
		catch (UifRuntimeException e)
		{
			// The expected message has the form "The process failed: Process instance <id> is
			// complete".
			assertTrue(e.getMessage(), e.getCause() instanceof CboError && e.getMessage().contains("The process failed: Process instance ")
				&& e.getMessage().endsWith(" is complete"));
		}
	}
}

/*
 * Posts worker bean requests over HTTP and reads the answers with regular expressions instead of
 * an XML parser. pm builds a ProcessMgrWB data request for the CaseReview process on focus object
 * 170 of type case, and status pulls fields of the clfyProcStatusCdo in the reply. The process
 * tests feed the procInstObjid and actionInstObjid of one reply into the next request, so their
 * calls must run in order. The script and action graph tests post XmlActionWB with a Go element
 * and input CDOs and check the changed fields. One test builds a stored script directly with
 * ScriptDataCachableFactory and the tests' CBO session, without HTTP.
 */
package com.dalvatec.webframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Guided processes through ProcessMgrWB, a step script and an action graph through XmlActionWB,
 * each posted to the running web application.
 */
public class ProcessScriptTest
{
	private static final String XML_ACTION_WB = "com.dalvatec.webframework.XmlActionWB";

	/** The value of the field of the named CDO in the page, null without one. */
	private static String field(String page, String cdo, String field)
	{
		// Both tags need a space after the name, so only elements with attributes match: <status
		// D="false" >Working</status> yields Working. DOTALL lets .*? cross lines, and being lazy
		// it takes the first <field element after the first <cdo tag, even one inside a later
		// element.
		Matcher m = Pattern.compile("<" + cdo + " .*?<" + field + " [^>]*>([^<]*)<", Pattern.DOTALL).matcher(page);
		// An element with no text yields the empty string, as checked for actionInstObjid after
		// cancel.
		return m.find() ? m.group(1) : null;
	}

	private static String status(String page, String field)
	{
		return field(page, "clfyProcStatusCdo", field);
	}

	/** Posts a process manager request of the CaseReview process as a data request. */
	private static String pm(WebAppServer.Client c, String request, String procInst, String actionInst) throws Exception
	{
		// Only pmRequest and the two instance objids vary. The process name, focus object 170 and
		// focus type are the same in every call, and an empty procInst or actionInst leaves that
		// element empty.
		return c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.webframework.ProcessMgrWB", "SplitWorkerBean", "1",
			"CDO_XML", "<clfyProcWBCdo type=\"A\"><pmRequest>" + request + "</pmRequest><procObjid/><procName>CaseReview</procName>"
			+ "<procVersion/><focusObjid>170</focusObjid><focusType>case</focusType></clfyProcWBCdo><clfyProcStateCdo type=\"A\">"
			+ "<procInstObjid>" + procInst + "</procInstObjid><groupInstObjid/><actionInstObjid>" + actionInst
			+ "</actionInstObjid></clfyProcStateCdo>"});
	}

	@Test
	public void processStartContinueCancelAndRestartReturnTheStateReached() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		// start takes no instance ids; its reply supplies the process instance and first step used
		// by the later calls.
		String page = pm(c, "start", "", "");
		assertEquals("1", status(page, "status"));
		assertEquals("/isupport/start.jsp", status(page, "page"));
		String proc = status(page, "procInstObjid");
		String step = status(page, "actionInstObjid");
		// Continuing from the current step keeps the process instance but moves to another step
		// and page.
		page = pm(c, "continue", proc, step);
		assertEquals("1", status(page, "status"));
		assertEquals("/isupport/cdo_data.jsp", status(page, "page"));
		assertEquals(proc, status(page, "procInstObjid"));
		assertFalse(step.equals(status(page, "actionInstObjid")));
		// cancel is sent with the step from the continue reply; afterwards the status is 5 and the
		// step objid is empty.
		page = pm(c, "cancel", proc, status(page, "actionInstObjid"));
		assertEquals("5", status(page, "status"));
		assertEquals("", status(page, "actionInstObjid"));
		// restart needs only the process instance and yields a new instance back on the start
		// page.
		page = pm(c, "restart", proc, "");
		assertEquals("1", status(page, "status"));
		assertEquals("/isupport/start.jsp", status(page, "page"));
		assertFalse(proc.equals(status(page, "procInstObjid")));
	}

	@Test
	public void processCompletesThenFaultsOnItsOldStepAndIgnoresUnknownRequest() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		String page = pm(c, "start", "", "");
		String proc = status(page, "procInstObjid");
		// One continue moves to the next step, whose objid is kept as last.
		String last = status(pm(c, "continue", proc, status(page, "actionInstObjid")), "actionInstObjid");
		assertEquals("3", status(pm(c, "continue", proc, last), "status"));
		// Repeating the continue on the same old step now answers status 4 with a message naming
		// that step.
		page = pm(c, "continue", proc, last);
		assertEquals("4", status(page, "status"));
		assertEquals("Step instance " + last + " is not shown by a running process", status(page, "message"));
		page = pm(c, "pause", proc, last);
		// An unknown pmRequest such as pause yields neither a status CDO nor an ErrDataInfo
		// element.
		assertTrue(page, page.indexOf("clfyProcStatusCdo") < 0 && page.indexOf("ErrDataInfo") < 0);
	}

	@Test
	public void scriptSwitchFlowTakesTheBranchOfTheFieldValue() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		// Each row holds the priority posted, the expected step path and the expected queue; the
		// Script Go casePriority runs once per row.
		String[][] runs = {{"High", "urgent;", "Escalation"}, {"Low", "normal;", "Support"}};
		for (int i = 0; i < runs.length; i++)
		{
			// The script starts at step START with an empty path and must finish at End, having
			// written the queue of caseCdo.
			String page = c.post("/iSupport", new String[] {"WorkerBean", XML_ACTION_WB, "SplitWorkerBean", "1",
				"ACTION_XML", "<Go type=\"Script\" path=\"isupport\" goId=\"casePriority\"/>", "CDO_XML", "<caseCdo type=\"A\"><priority>"
				+ runs[i][0] + "</priority><queue/></caseCdo><SCRStepCdo type=\"A\"><stepId>START</stepId><path/></SCRStepCdo>"});
			assertEquals("End", field(page, "SCRStepCdo", "stepId"));
			assertEquals(runs[i][1], field(page, "SCRStepCdo", "path"));
			assertEquals(runs[i][2], field(page, "caseCdo", "queue"));
		}
	}

	@Test
	public void storedScriptIsBuiltByObjidAndAnUnknownNameDoesNotExist() throws Exception
	{
		ScriptDataCachableFactory f = new ScriptDataCachableFactory();
		f.setSession(CboTestSupport.session());
		f.setForm(CboTestSupport.session().createFormContext());
		// The objid 160 selects the stored script, and the name passed to build comes back from
		// getScriptName.
		f.setGoObjid("160");
		ScriptDataCachable script = (ScriptDataCachable)f.build("HelloScript");
		assertEquals("SUCCESS", script.getStatus());
		assertEquals("HelloScript", script.getScriptName());
		assertTrue(script.getBaseGoXml(), script.getBaseGoXml().indexOf("<Script name=\"HelloScript\"/>") >= 0);
		// An instance initializer of an anonymous subclass sets the protected m_goId before the
		// setters run; with no objid set, NoScript at version 1 reports NOT_EXIST.
		f = new ScriptDataCachableFactory()
		{
			{
				m_goId = "NoScript"; // as the Go factory sets it
			}
		};
		f.setSession(CboTestSupport.session());
		f.setForm(CboTestSupport.session().createFormContext());
		f.setVersion("1");
		assertEquals("NOT_EXIST", ((ScriptDataCachable)f.build("NoScript")).getStatus());
	}

	@Test
	public void actionGraphChangesCdoFieldsUpToItsStop() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		// caseCdo arrives with status Open and no owner; the Sequence Go takeCase must change both
		// and fill outCdo, copying the title across.
		String page = c.post("/iSupport", new String[] {"WorkerBean", XML_ACTION_WB, "_clfyNextPage", "/isupport/cdo_data.jsp",
			"NextPageKey", "case", "ACTION_XML", "<Go type=\"Sequence\" path=\"isupport\" goId=\"takeCase\"/>", "CDO_XML",
			"<caseCdo type=\"A\"><title>Printer</title><status>Open</status><owner/></caseCdo><outCdo type=\"A\"><title/><note/></outCdo>"});
		assertEquals("Working", field(page, "caseCdo", "status"));
		assertEquals("sa", field(page, "caseCdo", "owner"));
		assertEquals("Printer", field(page, "outCdo", "title"));
		assertEquals("taken", field(page, "outCdo", "note"));
	}
}

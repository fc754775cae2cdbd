/*
 * Drives logon through the shared embedded server, each test with a new WebAppServer.Client so
 * cookies and sessions never carry over between tests. Logon, licence and privilege refusals and
 * logoff are checked by the page text they return. Each refusal or logoff is then confirmed by
 * posting START_WB again: the timed-out page shows the session holds no logged-on user. The last
 * two tests drive ClfyURISubmitter instead of the Client. They check that it logs on by itself,
 * again after its session is dropped, and that a refused logon ends in a TIMEOUT message.
 */
package com.dalvatec.webframework;

import static com.dalvatec.webframework.WebAppServer.assertHas;
import static org.junit.Assert.assertEquals;

import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.util.ClfyURISubmitter;


import org.junit.Test;

/** The web start: logon, licence check, logon errors, logoff, the timeout page of a request without a session and ClfyURISubmitter, through HTTP. */
public class LogonTest
{
	/**
	 * Matched in a page to tell that the logon form came back rather than an application page.
	 */
	private static final String LOGON_FORM = "name=\"__username\"";

	@Test
	public void logonToIAdminReachesStartPage() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		// A first GET without a session cookie gets the logon form, with a de_DE option in its
		// locale choice.
		String page = c.get("/iSupport");
		assertHas(page, LOGON_FORM);
		assertHas(page, "<option value=\"de_DE\">");
		// logon() posts sa/sa to iAdmin with START_WB, so a success answers 200 with the start
		// page.
		page = c.logon();
		assertEquals(200, c.status());
		assertHas(page, "Welcome, sa\n(iAdmin)");
		assertHas(page, "<StartCdo ");
	}

	@Test
	public void otherApplicationNeedsLicence() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		// The credentials are right but the answer for iSupport is the logon form again, carrying
		// the licence message.
		String page = c.logon("sa", "sa", "iSupport");
		assertHas(page, LOGON_FORM);
		assertHas(page, "You have no licence for this application.");
		// Posting the start worker bean with the same cookies shows the refused logon did not
		// leave the session logged on.
		assertHas(c.post("/iSupport", new String[] {"WorkerBean", WebAppServer.START_WB}), "Your session has timed out. Please log in again.");
	}

	@Test
	public void refusedPrivilegeLeavesSessionLoggedOut() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		// Unlike Client.logon, this form sets __IsNotifier to true, and the answer is the
		// privilege class refusal.
		assertHas(c.post("/iSupport", new String[] {"login_page", "1", "__username", "sa", "__password", "sa", "__locale", "en_US",
			"__timezone", "UTC", "Login_To", "iSupport", "__IsNotifier", "true", "WorkerBean", WebAppServer.START_WB}),
			"Your privilege class does not allow this application.");
		assertHas(c.post("/iSupport", new String[] {"WorkerBean", WebAppServer.START_WB}), "Your session has timed out. Please log in again.");
	}

	@Test
	public void wrongPasswordOrEmptyUserGiveLogonError() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		String page = c.logon("sa", "wrong", "iAdmin");
		assertHas(page, LOGON_FORM);
		assertHas(page, "Login failed: wrong user name or password.");
		// An empty user name and password give the same failure text as a wrong password, not an
		// error of their own.
		page = c.logon("", "", "iAdmin");
		assertHas(page, LOGON_FORM);
		assertHas(page, "Login failed: wrong user name or password.");
	}

	@Test
	public void logoffEndsCboSession() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		// Reads the CBO Session straight from the server side of this client's HTTP session; the
		// same object is checked before and after logoff.
		Session cbo = (Session)c.sessionAttribute("SessionObject");
		assertEquals(1, cbo.getStatus());
		// LogoffWB answers with the logon form, and the held Session's status drops from 1 to 0.
		assertHas(c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.webframework.LogoffWB"}), LOGON_FORM);
		assertEquals(0, cbo.getStatus());
		assertHas(c.post("/iSupport", new String[] {"WorkerBean", WebAppServer.START_WB}), "Your session has timed out. Please log in again.");
	}

	/** A ClfyURISubmitter that logs on as sa to iAdmin with the password. */
	private static ClfyURISubmitter submitter(String password) throws Exception
	{
		// Only the logon settings are set here; each test adds its own worker bean and fields.
		ClfyURISubmitter s = new ClfyURISubmitter();
		s.setLogon_ServletURL(WebAppServer.url() + "/iSupport");
		s.setLogon_UserName("sa");
		s.setLogon_Password(password);
		s.setLogon_LoginToAppName("iAdmin");
		return s;
	}

	@Test
	public void uriSubmitterLogsOnByItselfAndAgainAfterTimeout() throws Exception
	{
		ClfyURISubmitter s = submitter("sa");
		s.setFormField("WorkerBean", WebAppServer.START_WB);
		// doPost, with no session yet, logs on with the settings from submitter and then runs the
		// start worker bean.
		assertHas(s.doPost(), "Welcome, sa\n(iAdmin)");
		s.resetPageParams();
		s.setParameter("WorkerBean", WebAppServer.START_WB);
		assertHas(s.doGet(), "Welcome, sa\n(iAdmin)");
		// Drops the submitter's session, so the next post meets an expired session and must log on
		// again before the data can come back.
		s.invalidateSession();
		s.resetPageParams();
		s.setFormField("WorkerBean", "com.dalvatec.webframework.CaseListWB");
		s.setFormField("SplitWorkerBean", "1");
		s.setFormField("_clfyNextPage", "/isupport/cdo_data.jsp");
		// The query CDO asks for case C-1 of csr1; the answer must echo that id in an id_number
		// element.
		s.setFormField("CDO_XML", "<caseCdo O=\"case\" type=\"A\"></caseCdo><cases O=\"case\" type=\"B\"></cases>"
			+ "<caseQuery type=\"A\"><id_number>C-1</id_number><login_name>csr1</login_name></caseQuery>");
		String data = s.doPost();
		assertHas(data, ">C-1</id_number>");
		// No TIMEOUT text may be left in the answer from the dropped session.
		assertEquals(-1, data.indexOf("TIMEOUT"));
	}

	/**
	 * Fails the test if the submitter keeps retrying the refused logon beyond 60 seconds.
	 */
	@Test(timeout = 60000)
	public void uriSubmitterRefusedLogonEndsWithTheTimeoutAnswer() throws Exception
	{
		ClfyURISubmitter s = submitter("wrong");
		s.setFormField("WorkerBean", "com.dalvatec.webframework.CaseListWB");
		s.setFormField("SplitWorkerBean", "1");
		s.setFormField("_clfyNextPage", "/isupport/cdo_data.jsp");
		// With a wrong password the logon cannot succeed, so the data request answers with a
		// TIMEOUT message instead of data.
		assertHas(s.doPost(), "<message>TIMEOUT</message>");
	}
}

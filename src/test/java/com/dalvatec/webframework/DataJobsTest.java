/*
 * Drives the data worker beans over HTTP as the logged-on user sa and checks both their XML
 * answers and the database rows they leave behind. post puts the worker bean and CDO_XML first in
 * the parameter list, and data adds the split flag with cdo_data.jsp as next page so that only the
 * data part comes back. Tests that write rows read them back with WebAppServer.sql and call
 * undoCaseChanges in a finally block, restoring the same data for the next test. A single client
 * is shared by all tests and is logged on the first time post runs.
 */
package com.dalvatec.webframework;

import static com.dalvatec.webframework.WebAppServer.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The data jobs of the web application through HTTP: a query map load, saves with their
 * relation, return CDO, audit trail and errors, a bulk save, an XBean load through its input
 * map and the split data fetch.
 */
public class DataJobsTest
{
	/**
	 * Reads the title of case 170, which the save tests change and undoCaseChanges restores.
	 */
	private static final String TITLE = "select title from \"CASE\" where objid = 170";
	/**
	 * Two CDOs: an existing user with objid 10 and a case C-9 with an empty objid; the save test
	 * finds the case afterwards by id_number and case_owner2user = 10.
	 */
	private static final String NEW_CASE = "<ownerCdo O=\"user\" type=\"A\"><objid>10</objid></ownerCdo><newCase O=\"case\" type=\"A\">"
		+ "<objid></objid><id_number D=\"true\">C-9</id_number><title D=\"true\">Paper jam</title>"
		+ "<creation_time D=\"true\">1/5/2024, 8:00:00 AM</creation_time></newCase>";

	/**
	 * Shared by all tests; it is created and logged on by the first post and then kept for the
	 * rest of the run.
	 */
	private static WebAppServer.Client s_client;

	/** Posts the request of sa's browser: worker bean, CDO_XML and the other name, value pairs. */
	private static String post(String wb, String cdos, String[] more) throws Exception
	{
		if (s_client == null)
		{
			s_client = new WebAppServer.Client();
			s_client.logon();
		}
		// params is a flat list of name, value pairs, so more must have an even length; for
		// example, two extra pairs give 4 + 4 = 8 entries.
		String[] params = new String[4 + more.length];
		params[0] = "WorkerBean";
		params[1] = "com.dalvatec.webframework." + wb;
		params[2] = "CDO_XML";
		params[3] = cdos;
		System.arraycopy(more, 0, params, 4, more.length);
		return s_client.post("/iSupport", params);
	}

	/** A data request of the page cdo_data.jsp. */
	private static String data(String wb, String cdos) throws Exception
	{
		// SplitWorkerBean 1 asks for the data part of the response only.
		return post(wb, cdos, new String[] {"SplitWorkerBean", "1", "_clfyNextPage", "/isupport/cdo_data.jsp"});
	}

	private static String caseTitle(String title)
	{
		return "<caseCdo O=\"case\" type=\"A\"><objid>170</objid><title D=\"true\">" + title + "</title></caseCdo>";
	}

	private static void undoCaseChanges() throws Exception
	{
		// Resets exactly what the save tests change: the title of case 170, the new case C-9 and
		// the audit rows for case 170.
		WebAppServer.sql("update \"CASE\" set title = 'Printer does not print' where objid = 170");
		WebAppServer.sql("delete from \"CASE\" where id_number = 'C-9'");
		WebAppServer.sql("delete from audit_trail where focus_id = 170");
	}

	@Test
	public void queryMapLoadsCaseAndUsersCasesLatestFirst() throws Exception
	{
		// The query text stops inside login_name so that each call can close it with a different
		// user.
		String query = "<caseCdo O=\"case\" type=\"A\"></caseCdo><cases O=\"case\" type=\"B\"></cases><caseQuery type=\"A\">"
			+ "<id_number>C-1</id_number><login_name>";
		String page = post("CaseListWB", query + "csr1</login_name></caseQuery>", new String[0]);
		assertHas(page, "<title>Data</title>");
		assertHas(page, "<caseCdo O=\"case\" type=\"A\" ><id_number D=\"false\" M=\"32\" T=\"String\" >C-1</id_number>");
		// Finds the cases collection first, then checks that C-2 appears after it and C-1 after
		// C-2, which is the latest-first order.
		int cases = page.indexOf("<cases ");
		int c2 = page.indexOf(">C-2</id_number>", cases);
		assertTrue(page, cases > 0 && c2 > 0 && page.indexOf(">C-1</id_number>", c2) > 0);
		// For sa the query finds no cases, so no cases_ row element is written.
		assertEquals(-1, post("CaseListWB", query + "sa</login_name></caseQuery>", new String[0]).indexOf("<cases_"));
	}

	@Test
	public void nextPageSpecBindsCdoBoAndCdoColToTheLoadBeansBos() throws Exception
	{
		String query = "<caseCdo O=\"case\" type=\"A\"></caseCdo><cases O=\"case\" type=\"B\"></cases><caseQuery type=\"A\">"
			+ "<id_number>C-1</id_number><login_name>csr1</login_name></caseQuery>";
		// case_bos.jsp binds oneCase and allCases to the load bean's objects, and the split flag
		// returns only those islands.
		String data = post("CaseListWB", query, new String[] {"SplitWorkerBean", "1", "_clfyNextPage", "/isupport/case_bos.jsp"});
		assertHas(data, "<oneCase O=\"case\" type=\"A\">\n\n<title>Printer does not print</title>\n<priority>High</priority></oneCase>");
		int all = data.indexOf("<allCases O=\"case\" type=\"B\">");
		int c2 = data.indexOf("<id_number>C-2</id_number></allCases_>", all);
		assertTrue(data, all > 0 && c2 > 0 && data.indexOf("<id_number>C-1</id_number></allCases_>", c2) > 0);
	}

	@Test
	public void saveWritesFieldsRelatesNewCaseReturnsItAndAudits() throws Exception
	{
		try
		{
			String data = data("CaseSaveWB", caseTitle("Printer prints again") + NEW_CASE);
			assertHas(data, "<KEY D=\"false\">SAVE_SUCCEED</KEY><VALUE D=\"false\">True</VALUE>");
			// Looks up the new case's objid by its number and owner, then expects the same objid
			// in the returned CDO.
			String objid = WebAppServer.sql("select objid from \"CASE\" where id_number = 'C-9' and case_owner2user = 10").toString();
			assertHas(data, "<objid D=\"true\" >" + objid + "</objid>");
			assertEquals("Printer prints again", WebAppServer.sql(TITLE));
			// The audit row joins new values, old values and login name with semicolons; status is
			// logged next to the changed title.
			assertEquals("title-Printer prints again,status-Open;title-Printer does not print,status-Open;sa",
				WebAppServer.sql("select new_values || ';' || old_values || ';' || login_name from audit_trail where focus_id = 170"));

			// A title longer than 80 characters fails in the database; the answer carries the
			// generic message plus the database detail, escaped with &quot;.
			String tooLong = data("CaseSaveWB", caseTitle("Printer prints again and again and again and again, and then it prints over eighty characters"));
			assertHas(tooLong, "<ErrDataInfo type=\"A\"><message D=\"false\">An internal error occurred.</message>");
			assertHas(tooLong, "Value too long for column &quot;TITLE CHARACTER VARYING(80)&quot;");
			// An empty dirty creation_time writes NULL and fails on the column that does not allow
			// NULL.
			String noTime = data("CaseSaveWB", "<caseCdo O=\"case\" type=\"A\"><objid>170</objid><creation_time D=\"true\"></creation_time></caseCdo>");
			assertHas(noTime, "<message D=\"false\">NULL not allowed for column &quot;CREATION_TIME&quot;");
			// Neither failed save changed the title.
			assertEquals("Printer prints again", WebAppServer.sql(TITLE));
			// no _clfyNextPage: the controller's default next page, update_message_popup.jsp
			assertHas(post("CaseSaveWB", caseTitle("Printer prints") + NEW_CASE, new String[] {"SplitWorkerBean", "1"}),
				"<KEY D=\"false\">SAVE_SUCCEED</KEY><VALUE D=\"false\">True</VALUE>");
		}
		finally
		{
			undoCaseChanges();
		}
	}

	@Test
	public void bulkSaveCommitsItsWorkerBeansTogetherOrNotAtAll() throws Exception
	{
		// BulkWorkerBeans is a script-style array literal naming the beans that run together under
		// one save.
		String[] bulk = {"SplitWorkerBean", "1", "_clfyNextPage", "/isupport/cdo_data.jsp", "BulkWorkerBeans",
			"['com.dalvatec.webframework.CaseSaveWB','com.dalvatec.webframework.BePolicyWB']"};
		String beCdo = "<beCdo type=\"A\"><param>Credit Limit</param><id>";
		try
		{
			// The unknown entity X-9 makes the policy bean fail, so neither the title change nor
			// the new case may be left behind.
			String data = post("BulkSaveWB", caseTitle("Bulk title") + NEW_CASE + beCdo + "X-9</id></beCdo>", bulk);
			assertHas(data, "<message D=\"false\">There is no business entity X-9.</message>");
			assertEquals("Printer does not print", WebAppServer.sql(TITLE));
			assertEquals(null, WebAppServer.sql("select objid from \"CASE\" where id_number = 'C-9'"));

			// With the existing entity FA-1 both beans succeed and both case changes are
			// committed.
			data = post("BulkSaveWB", caseTitle("Bulk title") + NEW_CASE + beCdo + "FA-1</id></beCdo>", bulk);
			assertHas(data, "<KEY D=\"false\">SAVE_SUCCEED</KEY>");
			assertEquals("Bulk title", WebAppServer.sql(TITLE));
			assertEquals("Paper jam", WebAppServer.sql("select title from \"CASE\" where id_number = 'C-9'"));
		}
		finally
		{
			undoCaseChanges();
		}
	}

	@Test
	public void bulkSaveWithoutWorkerBeansAnswersTheGenericError() throws Exception
	{
		// An empty CDO_XML with no BulkWorkerBeans parameter produces the generic internal error.
		assertHas(data("BulkSaveWB", ""), "<ErrDataInfo type=\"A\"><message D=\"false\">An internal error occurred.</message>");
	}

	@Test
	public void xbeanLoadBeanGetsInputMapValuesAndShowsItsValueObject() throws Exception
	{
		// Without a next-page parameter the full policy page is rendered.
		String page = post("BePolicyWB", "<beCdo type=\"A\"><id>FA-1</id><param>Credit Limit</param></beCdo>", new String[0]);
		assertHas(page, "<title>Policy</title>");
		assertHas(page, "<policy_ O=\"boh_attr_vl\" type=\"A\">");
		assertHas(page, "<value T=\"String\" M=\"255\">5000</value>");
	}

	@Test
	public void splitDataRequestReturnsOnlyTheCdoIslandsOfThePage() throws Exception
	{
		String[] split = {"SplitWorkerBean", "1", "_clfyNextPage", "/isupport/be_policy.jsp"};
		String data = post("BePolicyWB", "<beCdo type=\"A\"><id>FA-1</id><param>Credit Limit</param></beCdo>", split);
		// Split output begins with the script flag and the CdoNewRecord island and contains no
		// html element.
		assertTrue(data, data.startsWith("<script>var jsonlstflag = false; </script><xml id='CdoNewRecord'>"));
		assertEquals(-1, data.indexOf("<html>"));
		assertHas(data, "<xml Id=\"CDO\"><JSPPage><MsgBeanData O=\"MsgBeanData\" type=\"B\">");
		assertHas(data, "<value T=\"String\" M=\"255\">5000</value>");
		// An unknown parameter produces an error island naming both the entity and the parameter.
		data = post("BePolicyWB", "<beCdo type=\"A\"><id>FA-1</id><param>Colour</param></beCdo>", split);
		assertHas(data, "<ErrDataInfo type=\"A\"><message D=\"false\">Business entity FA-1 has no parameter Colour.</message>");
	}

	@Test
	public void openDataRequestWritesItsScriptStringAsText() throws Exception
	{
		// With IsOpenData set, the ScriptString is HTML-escaped and ends the response.
		String data = post("BePolicyWB", "<beCdo type=\"A\"><id>FA-1</id><param>Credit Limit</param></beCdo>", new String[] {
			"SplitWorkerBean", "1", "_clfyNextPage", "/isupport/be_policy.jsp", "IsOpenData", "true", "ScriptString", "<b>Limits</b> & more"});
		assertTrue(data, data.endsWith("&lt;b&gt;Limits&lt;/b&gt; &amp; more"));
	}
}

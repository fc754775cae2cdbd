/*
 * Exercises choice lists, the table dropdown bean and role-based authorization over HTTP through
 * WebAppServer clients. Pages are opened through NextJspWB. The cache test changes the database
 * with SQL and undoes the change in a finally block.
 */
package com.dalvatec.webframework;

import static com.dalvatec.webframework.WebAppServer.assertHas;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Choice lists of a page's CDO spec, their cache and the table dropdown; role-based authorization. */
public class ChoiceListAuthTest
{
	private static final String NEXT_JSP = "com.dalvatec.webframework.NextJspWB";

	private static String open(WebAppServer.Client c, String page) throws Exception
	{
		// Posts NextJspWB with a fixed NextPageKey and the page to show as _clfyNextPage, and
		// returns the HTML.
		return c.post("/iSupport", new String[] {"WorkerBean", NEXT_JSP, "NextPageKey", "k", "_clfyNextPage", page});
	}

	@Test
	public void choiceListsComeFromCacheAndTableDropdownReturnsItsQuery() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		String page = open(c, "/isupport/choicelists.jsp");
		assertHas(page, "<mediumList O=\"gbst_elm\" type=\"B\"><mediumList_ type=\"A\"><objid>905</objid><title>Email</title><state>2</state>");
		assertHas(page, "<title>Fax</title>");
		assertHas(page, "<priorityList_ type=\"A\"><objid>94</objid><title>Medium</title><state>Default</state>");
		assertHas(page, "<channelList O=\"medium\" type=\"B\"><channelList_ type=\"A\"><objid>905</objid><title>Email</title>");
		assertHas(page, "<channelList_905 O=\"channel\" type=\"B\"><channelList_905_ type=\"A\"><objid>908</objid><title>Web Mail</title>");
		assertHas(page, "<channelList_906_ type=\"A\"><objid>910</objid><title>Landline</title>");
		assertEquals(-1, page.indexOf("<channelList_907"));
		try
		{
			// Changing only the element title is not enough; the cached list still shows Fax until
			// the config_itm time stamp of the application lists changes.
			WebAppServer.sql("UPDATE gbst_elm SET title = 'Telefax' WHERE objid = 907");
			assertHas(open(c, "/isupport/choicelists.jsp"), "<title>Fax</title>");
			WebAppServer.sql("UPDATE config_itm SET time_stamp = TIMESTAMP '2025-01-01 00:00:00' WHERE name = 'application lists'");
			assertHas(open(c, "/isupport/choicelists.jsp"), "<title>Telefax</title>");
		}
		finally
		{
			// Puts back both the title and the time stamp, so later runs start from the seeded
			// lists.
			WebAppServer.sql("UPDATE gbst_elm SET title = 'Fax' WHERE objid = 907");
			WebAppServer.sql("UPDATE config_itm SET time_stamp = TIMESTAMP '2024-01-01 00:00:00' WHERE name = 'application lists'");
		}
		page = c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.webframework.TableDropdownWB", "SplitWorkerBean", "1",
			"CDO_XML", "<tabledropdownCDO type=\"A\"><controlid D=\"false\">priority</controlid><bename D=\"false\">case</bename>"
			+ "<cdoheadername D=\"false\">hdr</cdoheadername><cdocolname D=\"false\">rows</cdocolname><filter D=\"false\">x</filter></tabledropdownCDO>"});
		assertHas(page, "<controlid D=\"false\" >priority</controlid>");
		assertHas(page, "<cdocolname D=\"false\" >rows</cdocolname>");
		assertEquals(-1, page.indexOf("<filter"));
	}

	@Test
	public void operationTheUserMayNotDoIsListedAndRefused() throws Exception
	{
		// Asks whether the logged-in user may run the function DeleteCase.
		String auth = "<RBAAuthCDO type=\"A\"><cdoName D=\"false\"></cdoName><opType D=\"true\">FUNCTION</opType>"
			+ "<opId D=\"true\">DeleteCase</opId></RBAAuthCDO>";
		String[] delete = {"WorkerBean", WebAppServer.START_WB, "CDO_XML", auth};
		WebAppServer.Client csr = new WebAppServer.Client();
		csr.logon("csr1", "csr1", "iAdmin");
		// For csr1 the page lists DeleteCase in its authorization list, and the post is refused;
		// for sa the list is empty and the post reaches the welcome page.
		assertHas(open(csr, "/isupport/deletecase.jsp"), "<RBAuthList_caseCdo_ type=\"A\"><opName D=\"false\">DeleteCase</opName>");
		assertHas(csr.post("/iSupport", delete), "You are not authorized to perform this operation.");
		WebAppServer.Client sa = new WebAppServer.Client();
		sa.logon();
		assertHas(open(sa, "/isupport/deletecase.jsp"), "<RBAuthList_caseCdo O=\"RBAuthList_caseCdo\" type=\"B\"></RBAuthList_caseCdo>");
		assertHas(sa.post("/iSupport", delete), "Welcome, sa");
	}
}

/*
 * Renders the example tag pages through a logged-on HTTP client and checks the exact markup each
 * tag writes: links with licence and cache blocks, form controls, menus, preprocessing islands and
 * validation islands. Each test gets its page from page, which logs on a fresh client and posts to
 * /iSupport so that the NextJspWB controller forwards to the named JSP under /isupport/tags. The
 * menu test also reads a preprocessed copy of an included page from a prebase folder and deletes
 * that folder afterwards. The last test builds its own XPP map in a temporary WEB-INF and runs the
 * preprocessing dispatcher directly, without the server.
 */
package com.dalvatec.jsptags;

import static com.dalvatec.webframework.WebAppServer.assertHas;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvatec.webframework.PreProcDispatcher;
import com.dalvatec.webframework.WebAppServer;
import com.dalvatec.webframework.XPPMap;
import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The clfy tags rendering from the example pages /isupport/tags/*.jsp, each opened through
 * the controller (NextJspWB) by sa, whose page class is demo.
 */
public class TagsTest
{
	/**
	 * JUnit gives each test a fresh temporary folder and deletes it afterwards; only the last test
	 * uses it, as its WEB-INF directory.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Returns the body of one tag page; a new client is created and logged on for every call, so
	 * no session state carries over from one page to the next.
	 */
	private static String page(String name) throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		// _clfyNextPage picks the page the controller forwards to, so the name must match a JSP
		// file in /isupport/tags.
		return c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.webframework.NextJspWB",
			"NextPageKey", "tags", "_clfyNextPage", "/isupport/tags/" + name + ".jsp"});
	}

	@Test
	public void urlsIncludeLicenceCacheAndHash() throws Exception
	{
		String p = page("links");
		// The mapped link gets the page-class prefix and the plain link does not, while the
		// looked-up link comes out relative, without the leading slash.
		assertHas(p, "id=\"mapped\" href=\"/pageclass/demo/isupport/tags/inc.jsp\"");
		assertHas(p, "id=\"plain\" href=\"/isupport/tags/inc.jsp\"");
		assertHas(p, "<a id=\"looked\" href=\"pageclass/demo/isupport/tags/inc.jsp\">looked up");
		assertHas(p, "Demo page class: Hello");
		// Only the unlicensed branch of the licence block is rendered for this login.
		assertHas(p, "<p>not licensed</p>");
		assertFalse(p.indexOf("<p>licensed</p>") != -1);
		// The cached block's text must appear, and the word held must not appear anywhere in the
		// page.
		assertHas(p, "<p>cached</p>");
		assertFalse(p.indexOf("held") != -1);
	}

	@Test
	public void controlsRender() throws Exception
	{
		String p = page("controls");
		// The calendar, time and elapsed-time controls are checked by the exact script calls they
		// emit, so argument order, quoting and spacing all matter.
		assertHas(p, "new ctlSpiffyCalendarBox(\"cal_due\", '', \"due\", \"due_date_button\", \"3/5/2024\", 2);");
		assertHas(p, "new TimeCtl (\"due\", \"12:00:00");
		assertHas(p, "new TimeCtl (\"ends\", \"11:45:00 PM\");");
		assertHas(p, "\n3/5/2024<script>");
		assertHas(p, "writeElapsedTimeControl(\"spent\",\"0:01:02:05\",12,");
		// Exactly one option carries selected, the current value Medium.
		assertHas(p, "<option value=\"High\">High</option><option value=\"Medium\" selected>Medium</option><option value=\"Low\">Low</option>");
		assertHas(p, "<option value=\"47\" selected>Europe/Berlin</option>");
		assertHas(p, "<select name=\"pay\"><option value='Invoice' selected=\"selected\" >Invoice</option><option value='Direct Debit'>Direct Debit</option></select>");
		assertHas(p, "<IMG bename=\"caseBE\" id=\"caseLookup\"");
		assertHas(p, "new LookupDD(\"caseLookup\", false);");
		assertHas(p, "SUF_GetEditDD('rowEdit').showOptions();\" name= rowEdit_arrow accesskey=\"e\">");
		assertHas(p, "<AREA id='columns' shape='rect' coords='0,0,34,21' alt='Columns' />");
		assertHas(p, "<div id=\"clfyTableDropdown\"");
		// The licence-guarded image is left out of the output.
		assertFalse(p.indexOf("'licensed_img'") != -1);
		assertHas(p, "<table id=\"tabs\" name=\"tabs\" width=\"100%\">");
		// The page is fetched a second time for this check, so the tab row must also render on a
		// repeat request.
		assertHas(page("controls"), "<tr>\n<td class=\"tab\">General</td><td class=\"tab\">Notes</td>\n</tr>");
		// The included page is rendered inline inside the tab div, and its base-page value prints
		// as null.
		assertHas(p, "<div id=\"tabinit\" width=100% style=\"height:100%; background:#f0ffff\">\n\n<p id=\"inc\">Base page: null</p>");
		assertHas(p, "setHelpLinks(\"clfyhelp\", \"/help/frameset.htm\", \"/help/iadmin/tags.htm\");");
		assertHas(p, "getElementById(\"helpLink\")");
	}

	@Test
	public void menuFilteredByLicenceAndPrivilegeAndIncludePreProcessed() throws Exception
	{
		// basedir is read from a system property; the test expects rendering the menu page to
		// leave a preprocessed copy of inc.jsp in this folder.
		File pre = new File(System.getProperty("basedir"), "src/main/webapp/isupport/tags/prebase");
		try
		{
			String p = page("menu");
			assertHas(p, "menuUiWin.addMenu(\"mTools\", \"<u>T</u>ools\");");
			// miClear gets a disableMenuItemPriv call and miCheck gets none, while miCheck still
			// submits through its worker bean.
			assertHas(p, "CDO_MenuSubmit('','com.dalvatec.iadmin.common.PrivilegeCheckApplicationWB','miCheck');");
			assertHas(p, "menuUiWin.disableMenuItemPriv( 'miClear');");
			assertFalse(p.indexOf("disableMenuItemPriv( 'miCheck')") != -1);
			// The search item is left out of this menu entirely.
			assertFalse(p.indexOf("Search cases") != -1);
			// The preprocessed file name embeds the source's last-modified time, for example
			// inc.<millis>.jsp, so touching inc.jsp changes the name the test looks for.
			long stamp = new File(pre.getParentFile(), "inc.jsp").lastModified();
			String jsp = PreProcFile.readFile(new File(pre, "inc." + stamp + ".jsp").getPath(), "UTF-8");
			assertTrue(jsp.startsWith("\n<p id=\"inc\">Base page:"));
		}
		finally
		{
			// Deletes the generated files and then the folder so a later run starts without a
			// stale copy; listFiles returns null if the folder was never created, and the loop
			// guard handles that case.
			File[] files = pre.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			pre.delete();
		}
	}

	@Test
	public void searchMenuItemOpensItsListPageAfterAPageOfAnotherSearchMenu() throws Exception
	{
		// Renders menu first, so that a page of another search menu has already been shown before
		// menu2.
		page("menu");
		assertHas(page("menu2"), "mTools");
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		// Posting the item name miSearch as the next page to the search-menu worker bean must land
		// on the demo page class.
		assertHas(c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.webframework.NextJspWB",
			"NextPageKey", "com.dalvatec.common.search.MenuSearchBEProcessWB", "_clfyNextPage", "miSearch"}), "Demo page class: Hello");
	}

	@Test
	public void preProcessingTagsAndCdoIsland() throws Exception
	{
		String p = page("preproc");
		// The script island holds one object per binding element: the text element with its CDO
		// and HTML info, then the Auth element bound to titleBE.
		assertHas(p, "ppObjArray = ppObjArray.concat([{name:\"titleBE\",type:\"Text\",CdoInfo:{xppValue:_space,field:\"title\",name:\"TagCdo\"},"
			+ "HtmlInfo:{xppValue:_space,htmlId:\"title\"}}, {name:\"AuthBE\",type:\"Auth\",AuthBindElemName:[{xppValue:\"titleBE\"}]}]);");
		assertHas(p, "ppDataCommBinding = ppDataCommBinding.concat([{name:\"saveTag\",type:\"Submit\",WorkerBean:\"com.dalvatec.webframework.NextJspWB\"}]);");
		// The CDO island is written just before the closing body tag.
		assertHas(p, "<xml id=\"CDO\"><JSPPage N=\"DEFAULT\"><TagCdo type=\"A\"><title D=\"false\"></title></TagCdo></JSPPage></xml>\n</body>");
		// No raw BindElement markup may remain after preprocessing.
		assertFalse(p.indexOf("<BindElement") != -1);
	}

	@Test
	public void validationIslandPreProcessed() throws Exception
	{
		String p = page("validation");
		// Each rule becomes its own element, and the number range is carried as min and max
		// attributes on a NumberCondition.
		assertHas(p, "<xml id=\"Validation\"><root><Expr><ValElem htmlId=\"qty\" valType=\"Required\"/><ValElem htmlId=\"qty\" valType=\"Integer\"/>"
			+ "<NumberCondition htmlId=\"qty\" max=\"99\" min=\"1\" type=\"ValElem\" valType=\"NumberCondition\"/></Expr></root></xml>");
	}

	@Test
	public void preProcessedObjectsOfAScriptClassKeepValuesWithCommas() throws Exception
	{
		// Builds a minimal WEB-INF whose XPP map has a single entry, mapping DataCommElement to
		// the script class DataComm.
		File webInf = m_tmp.newFolder();
		new File(webInf, "XPP").mkdir();
		Files.write(new File(webInf, "XPP/XPPMap.xml").toPath(), ("<XPPMap><DataCommElement name=\"\" type=\"\" "
			+ "_xppJSClassName=\"DataComm\"><WorkerBean/></DataCommElement></XPPMap>").getBytes("UTF-8"));
		XPPMap map = new XPPMap(webInf.getPath());
		// The map is read before the dispatcher is built from it.
		map.readXPPMap();
		PreProcDispatcher dispatcher = new PreProcDispatcher(map);
		// The first WorkerBean value contains a comma, which must stay inside the quoted string
		// and must not split the object.
		String island = "<xml id=\"DataCommBinding\"><root><DataCommElement name=\"a\" type=\"Submit\"><WorkerBean>Save, then close"
			+ "</WorkerBean></DataCommElement><DataCommElement name=\"b\" type=\"Submit\"><WorkerBean>W2</WorkerBean></DataCommElement></root></xml>";
		// The output check relies on findXPPTopNodes reporting a match for the DataCommBinding
		// island.
		assertTrue(dispatcher.findXPPTopNodes(PreProcParserTag.parse(island).getDocumentElement()));
		assertHas(dispatcher.getOutputArray(), "concat([new DataComm({name:\"a\",type:\"Submit\",WorkerBean:\"Save, then close\"}), "
			+ "new DataComm({name:\"b\",type:\"Submit\",WorkerBean:\"W2\"})]);");
	}
}

/*
 * Runs the command-line page-rewriting tools on small pages written to a temporary folder, then
 * checks the rewritten files or the printed output. Most tools are run twice to show that a second
 * pass changes nothing, and line endings are normalised or whitespace stripped before comparing.
 * The DeriveXmlFormat modes run through derive, which captures standard output. The deploy test
 * copies the shipped preprocessing graphs into the temporary web root, clears
 * FileCachableFactory.rootdir for the run and restores it in finally.
 */
package com.dalvatec.webframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvatec.cbo.CboError;
import com.mellano.fesdk.webframework.FileCachableFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Runs the JSP rewriting command-line tools on small pages.
 */
public class JspRewriteToolsTest
{
	/**
	 * Each test gets a fresh folder; write puts the pages there and the tools run inside it.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 under the temporary root and returns the file.
	 */
	private File write(String name, String text) throws Exception
	{
		File file = new File(m_tmp.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs DeriveXmlFormat and returns what it printed. */
	private String derive(String... args) throws Exception
	{
		// Swaps System.out for a buffer while main runs and always puts the old stream back, even
		// if main throws, so later tests still print normally.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			DeriveXmlFormat.main(args);
		}
		finally
		{
			System.setOut(old);
		}
		// Decodes with the platform default charset, which is also the charset the PrintStream
		// wrote with.
		return out.toString();
	}

	@Test
	public void insertIntoFilesWrapsIslandsOnce() throws Exception
	{
		File page = write("page.jsp", "<html>\n<xml id=\"DataBinding\"><a/></xml>\n"
				+ "<xml id=\"Validation\"><v/></xml>\n</html>\n");
		// Running on the folder wraps each island in its matching clfy tag; no DataCommElement
		// wrapper is added because the page has no such island.
		InsertIntoFiles.main(new String[] { m_tmp.getRoot().getPath() });
		String once = read(page);
		assertTrue(once.indexOf("<clfy:BindElement>\n<xml id=\"DataBinding\"><a/></xml>\n</clfy:BindElement>") != -1);
		assertTrue(once.indexOf("<clfy:Validation>\n<xml id=\"Validation\"><v/></xml>\n</clfy:Validation>") != -1);
		assertFalse(once.indexOf("clfy:DataCommElement") != -1);

		// A second run on the single file must leave it unchanged, so islands that are already
		// wrapped are skipped.
		InsertIntoFiles.main(new String[] { page.getPath() });
		// CR LF is turned into LF so the comparison does not depend on the line separator the tool
		// writes.
		assertEquals(once.replace("\r\n", "\n"), read(page).replace("\r\n", "\n"));
	}

	@Test
	public void removeExtraInfoTagLiftsChildrenOfTableBindings() throws Exception
	{
		File page = write("table.jsp", "<xml id=\"DataBinding\"><root>"
				+ "<BindElement type=\"Table\"><ExtraInfo><Col id=\"c1\"/></ExtraInfo></BindElement>"
				+ "<BindElement type=\"Text\"><ExtraInfo><Keep/></ExtraInfo></BindElement>"
				+ "</root></xml>\n<xml id=\"DataBinding\"><root><BindElement type=\"Table\"><ExtraInfo><Col id=\"c2\"/></ExtraInfo>"
				+ "</BindElement></root></xml>\n<% int x = 1; %>\n");
		// Removes only the ExtraInfo wrappers inside Table bindings, in both islands; the Text
		// binding keeps its ExtraInfo and the scriptlet is kept as well.
		RemoveExtraInfoTag.main(new String[] { page.getPath() });
		String text = read(page);
		assertTrue(text.indexOf("<BindElement type=\"Table\">") != -1);
		assertTrue(text.indexOf("<Col id=\"c1\"/>") != -1);
		assertTrue(text.indexOf("<ExtraInfo>") != -1);
		// Exactly one ExtraInfo remains: the one under the Text binding.
		assertEquals(text.indexOf("<ExtraInfo>"), text.lastIndexOf("<ExtraInfo>"));
		assertTrue(text.indexOf("<% int x = 1; %>") != -1);
	}

	@Test
	public void insertExprAddsTheExprOfEachConditionCdoInfo() throws Exception
	{
		File page = write("cond.jsp", "<xml id=\"Validation\"><root><field></field><other></other></root></xml>\n"
				+ "<xml id=\"DataBinding\"><root><BindElement><ConditionCdoInfo name=\"c\">"
				+ "<DisableInfo field=\"s\">Closed</DisableInfo><DisableInfo field=\"o\"><%= x %></DisableInfo>"
				+ "</ConditionCdoInfo></BindElement><BindElement><ConditionCdoInfo name=\"d\"/></BindElement></root></xml>\n");
		// Each DisableInfo of a ConditionCdoInfo becomes an Eq CdoInfo under a single Or; a
		// ConditionCdoInfo with no DisableInfo gets no Expr.
		InsertExpr.main(new String[] { page.getPath() });
		// Whitespace around line breaks is stripped so the check ignores the tool's indentation.
		String text = read(page).replaceAll("\\s*\n\\s*", "");
		assertTrue(text.indexOf("<DisableInfo field=\"o\"><%= x %></DisableInfo><Expr><Or>"
				+ "<CdoInfo field=\"s\" name=\"c\" op=\"Eq\">Closed</CdoInfo><CdoInfo field=\"o\" name=\"c\" op=\"Eq\"><%= x %></CdoInfo>"
				+ "</Or></Expr></ConditionCdoInfo>") != -1);
		assertTrue(text.indexOf("<ConditionCdoInfo name=\"d\"/>") != -1);
		// A second run must not add a second Expr.
		InsertExpr.main(new String[] { page.getPath() });
		assertEquals(text, read(page).replaceAll("\\s*\n\\s*", ""));
	}

	@Test
	public void shortHandExprComparesTheFieldWithItsValue() throws Exception
	{
		Document expr = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(write("expr.xml", "<Expr cdo=\"caseCdo\" field=\"status\" op=\"Eq\" type=\"String\">Closed</Expr>"));
		// The shorthand turns cdo and field into a getField call on the named CDO as the left
		// side, uses the element text as the right side, and ends with a comma.
		assertEquals("{op:\"Eq\",type:\"String\",left:\"g_cdoMgr.getCdoByName(\\\"caseCdo\\\").getField(\\\"status\\\")\",right:\"Closed\"},",
				new PreProcExpression().getScriptString(expr.getDocumentElement()));
	}

	@Test
	public void insertNewValidationConvertsOldIslandsOnce() throws Exception
	{
		File page = write("val.jsp", "<xml id=\"Validation\"><root><note label=\"Note\" required=\"false\"/></root></xml>\n"
				+ "<xml id=\"Validation\"><root><amount required=\"true\" dataType=\"Integer\" rangeMin=\"1\"/>"
				+ "<name maxLength=\"20\"/><NumberConditions><low compareTo=\"high\" operand=\"LessThan\"/></NumberConditions>"
				+ "</root></xml>\n");
		// Old attribute rules become ValElem elements: required to Required, dataType with
		// rangeMin to an Integer Range, maxLength to a String Length, and a LessThan comparison to
		// operator Lt; a field with only a label and required false becomes an empty ValElem.
		InsertNewValidation.main(new String[] { page.getPath() });
		String once = read(page);
		assertEquals("<xml id=\"Validation\"><root><ValElem htmlId=\"note\"/></root></xml>"
				+ "<xml id=\"Validation\"><root><ValElem htmlId=\"amount\"><Required/><DataInfo><Integer><Range min=\"1\"/>"
				+ "</Integer></DataInfo></ValElem><ValElem htmlId=\"name\"><DataInfo><String><Length maxLength=\"20\"/></String>"
				+ "</DataInfo></ValElem><NumberCondition lHtmlId=\"low\" operator=\"Lt\" rHtmlId=\"high\"/></root></xml>",
				once.replaceAll("\\s*\n\\s*", ""));
		InsertNewValidation.main(new String[] { page.getPath() });
		assertEquals(once.replace("\r\n", "\n"), read(page).replace("\r\n", "\n"));
	}

	@Test
	public void deriveXmlFormatChecksAndFixesPages() throws Exception
	{
		File page = write("bad.jsp", "<p>a & b<br></p><input type=text disabled>");
		File status = new File(m_tmp.getRoot(), "xhtml_status.txt");
		String dir = m_tmp.getRoot().getPath();
		// The page has an unescaped ampersand, an unclosed br and unquoted and bare attributes, so
		// the check fails and writes a status report.
		assertTrue(derive("CheckXmlFormat", dir, "-generateStatusReport").indexOf("1 files did not pass") != -1);
		assertTrue(read(status).startsWith("FAILED bad.jsp: line 1"));
		// -overWrite rewrites the page in place: it escapes the ampersand, closes empty elements,
		// quotes attribute values and gives a bare attribute its own name as value.
		derive("FixToXmlFormat", dir, "-overWrite");
		assertEquals("<p>a &amp; b<br/></p><input type=\"text\" disabled=\"disabled\"/>", read(page));
		derive("CheckXmlFormat", dir, "-generateStatusReport");
		assertEquals("PASSED bad.jsp\n", read(status));
		// DeployJSP run without credentials prints its usage line.
		assertTrue(derive("DeployJSP", dir).startsWith("Usage (3) - DeriveXmlFormat DeployJSP"));
	}

	@Test
	public void deployJspPreProcessesPagesThroughTheGraphs() throws Exception
	{
		File web = m_tmp.getRoot();
		File graphs = new File(web, "WEB-INF/JavaClassesXml/com/dalvatec/webframework");
		graphs.mkdirs();
		// Finds the shipped graphs by taking the part of the graphs path below the temporary root
		// and resolving it under src/main/webapp.
		File shipped = new File(System.getProperty("basedir"), "src/main/webapp/" + graphs.getPath().substring(web.getPath().length()));
		Files.copy(new File(shipped, "PreProcess.xml").toPath(), new File(graphs, "PreProcess.xml").toPath());
		Files.copy(new File(shipped, "PreProcessBase.xml").toPath(), new File(graphs, "PreProcessBase.xml").toPath());
		String text = "<html><body><form name=\"f\"><input type=\"text\" id=\"t1\" name=\"t1\"/><xml id=\"DataBinding\"><root>"
				+ "<BindElement type=\"Text\" name=\"be1\"><HtmlInfo htmlId=\"t1\"/><CdoInfo name=\"caseCdo\" field=\"title\"/>"
				+ "</BindElement></root></xml></form></body></html>";
		// The partial output must equal text, so the JSP comment and the clfyid attribute are
		// expected to be removed.
		File page = write("page.jsp", "<%-- note --%>" + text.replace("id=\"t1\"", "id=\"t1\" clfyid=\"c1\""));
		// Output files are named after the source's last-modified time, as page.<millis>.jsp.
		String made = "page." + page.lastModified() + ".jsp";
		String rootdir = FileCachableFactory.rootdir;
		// rootdir is static state shared with other code, so it is cleared for this run and
		// restored in finally.
		FileCachableFactory.rootdir = null;
		try
		{
			// With sa the page is only partially preprocessed, and the result goes to prebase.
			assertTrue(derive("DeployJSP", web.getPath(), "sa:sa").indexOf("1\tfiles partially pre-processed") != -1);
			assertEquals(text, read(new File(web, "prebase/" + made)));
			// With -forceFull as csr1 the fully preprocessed page goes to pre, carrying bename on
			// the input and the script that fills the input from the CDO field.
			derive("DeployJSP", web.getPath(), "csr1:csr1", "-forceFull");
			String full = read(new File(web, "pre/" + made));
			assertTrue(full.indexOf("bename=\"be1\"") != -1);
			assertTrue(full.indexOf("_z3t1.value=_z1caseCdo.getField(\"title\");") != -1);
			try
			{
				// A wrong password makes the tool throw CboError instead of printing a message.
				derive("DeployJSP", web.getPath(), "sa:wrong");
				fail("logged in with a wrong password");
			}
			catch (CboError e)
			{
				assertEquals("Login failed for user sa", e.getMessage());
			}
		}
		finally
		{
			FileCachableFactory.rootdir = rootdir;
		}
	}
}

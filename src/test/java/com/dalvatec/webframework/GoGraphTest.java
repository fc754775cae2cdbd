/*
 * Runs process graphs through the Go factories over a CDO manager and checks the CDOs and stop
 * messages that result. One test builds a Sequence of assigns, a conditional branch and a stop
 * inline; the other loads a Stop step from a file under a temporary root to show that the file is
 * read only once.
 */
package com.dalvatec.webframework;

import static org.junit.Assert.assertEquals;

import com.dalvatec.cbo.Session;
import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.FileCachableFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Process graphs (Go objects) run by the Go factories over a CDO manager.
 */
public class GoGraphTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Builds an inline assign that copies a literal value into one field of the target CDO.
	 */
	private static String assign(String target, String field, String value)
	{
		return "<GoInline><Assign><CDOAction operation=\"copy\" type=\"cdo\" target=\"" + target + "\"><Field target=\"" + field
			+ "\">" + value + "</Field></CDOAction></Assign></GoInline>";
	}

	@Test
	public void sequenceAssignsTakesElseBranchAndStopsWithMessage() throws Exception
	{
		Session s = CboTestSupport.session();
		CdoManager mgr = new CdoManager();
		mgr.setXML("<caseCdo O=\"case\" type=\"A\"><id_number>C-1</id_number><title>Old</title><status/></caseCdo>"
			+ "<outCdo type=\"A\"><title/><note/></outCdo>");
		// id_number is C-1, so isEmpty is false and the else branch sets status to Open. The Stop
		// joins its three Msg parts into "Case C-1 is open", so the final assign never runs and
		// the note keeps the value copied.
		String graph = "<Go type=\"Sequence\"><GoInline><Assign><CDOAction operation=\"copy\" type=\"cdo\" source=\"caseCdo\" "
			+ "target=\"outCdo\"><Field source=\"title\" target=\"title\"/><Field target=\"note\">copied</Field></CDOAction>"
			+ "</Assign></GoInline><GoInline><ControlFlow><If><Condition><isEmpty cdo=\"caseCdo\" field=\"id_number\"/>"
			+ "</Condition><then>" + assign("caseCdo", "status", "New") + "</then><else>" + assign("caseCdo", "status", "Open")
			+ "</else></If></ControlFlow></GoInline><GoInline><Stop><Msg><Msg>Case </Msg><Msg cdoName=\"caseCdo\" "
			+ "field=\"id_number\"/><Msg> is open</Msg></Msg></Stop></GoInline>" + assign("outCdo", "note", "after stop") + "</Go>";
		NextPageWBGoFactory factory = new NextPageWBGoFactory(s, new BeanFactory(s), new JspUtil());
		assertEquals("Case C-1 is open", CboTestSupport.run(factory, mgr, graph));
		// Only the fields that were written carry D="true"; the id and title of caseCdo stay
		// clean.
		assertEquals("<caseCdo O=\"case\" type=\"A\"><id_number D=\"false\">C-1</id_number><title D=\"false\">Old</title>"
			+ "<status D=\"true\">Open</status></caseCdo>\n<outCdo type=\"A\"><title D=\"true\">Old</title>"
			+ "<note D=\"true\">copied</note></outCdo>\n", mgr.toString());
	}

	@Test
	public void goDataIsReadOnceIntoTheDomCache() throws Exception
	{
		// The file path is made from the Go's path and goId under JavaClassesXml, relative to
		// FileCachableFactory.rootdir.
		File file = new File(m_tmp.getRoot(), "JavaClassesXml/test/stopStep.xml");
		file.getParentFile().mkdirs();
		write(file, "first");
		Hashtable ctxAttrs = new Hashtable();
		// The factory finds its DOM cache in this servlet context attribute, which is held by the
		// fake context below.
		ctxAttrs.put("xmlObjectDomCache", new Cache(500));
		JspUtil jspUtil = new JspUtil();
		jspUtil.setRequest(CboTestSupport.request(new Hashtable()));
		jspUtil.setServletContext((ServletContext)CboTestSupport.fake(ServletContext.class, ctxAttrs, null));
		Session s = CboTestSupport.session();
		GoFactory factory = new GoFactory(s, new BeanFactory(s), jspUtil);
		String go = "<Go type=\"Stop\" path=\"test\" goId=\"stopStep\"/>";
		// rootdir is static, so it is switched to the temporary folder for this test and put back
		// in finally.
		String oldRoot = FileCachableFactory.rootdir;
		FileCachableFactory.rootdir = m_tmp.getRoot().getPath();
		try
		{
			assertEquals("first", CboTestSupport.run(factory, new CdoManager(), go));
			// After the file changes, the second run still stops with "first", which shows that
			// the parsed step came from the cache.
			write(file, "second");
			assertEquals("first", CboTestSupport.run(factory, new CdoManager(), go));
		}
		finally
		{
			FileCachableFactory.rootdir = oldRoot;
		}
	}

	private static void write(File file, String msg) throws Exception
	{
		FileWriter w = new FileWriter(file);
		// Writes a Stop step whose only message is msg.
		w.write("<Stop><Msg><Msg>" + msg + "</Msg></Msg></Stop>");
		w.close();
	}
}

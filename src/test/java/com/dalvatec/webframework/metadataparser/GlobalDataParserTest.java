/*
 * Builds a small project tree in a JUnit temporary folder, runs the metadata tools on it and
 * checks the files and printed output they produce. writeProperties points every location in
 * parser.properties into that folder except XSLLOCATION, which stays under basedir; write and read
 * take paths relative to the folder. run starts a tool's main class in a new JVM with this JVM's
 * classpath and the folder as working directory. It merges stderr into stdout so one string holds
 * all the output. JspParametersReader.main is also called inside this JVM, with System.out swapped
 * for a buffer and restored in finally.
 */
package com.dalvatec.webframework.metadataparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GlobalDataParser writes the page and worker bean metadata of a JSP tree; JspParametersReader
 * finds the pages that lead to a page through it. GlobalDataParser ends with System.exit, so it
 * (and JspParametersReader runParser) runs in a child JVM.
 */
public class GlobalDataParserTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception
	{
		File file = new File(m_tmp.getRoot(), name);
		// Creates missing parent folders, so nested paths such as beans/com/... need only one
		// call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(m_tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** Writes conf/parser.properties for the tree in the temporary folder. */
	private File writeProperties() throws Exception
	{
		// Each @ becomes the temporary folder's path: JSPLOCATION is <tmp>/web, and OUTPUTLOCATION
		// is the folder itself, where JspData.xml and ClfyXmlMetadata.xml are then read.
		return write("conf/parser.properties", ("JSPLOCATION=@/web\nCODELOCATION=@/src\nOUTPUTLOCATION=@\nBEANXMLLOCATION=@/beans\n"
				+ "OBJSCHEMALOCATION=@/conf/schema.xml\nDBMINITLOCATION=@/conf/dbminit.dat\nCLASSMAPLOCATION=@/conf/classmap.properties\n"
				+ "XSLLOCATION=" + System.getProperty("basedir") + "/src/main/webapp/WEB-INF/config\n").replace("@", m_tmp.getRoot().getPath()));
	}

	/** Runs a tool in a child JVM in the temporary folder; returns what it printed. */
	private String run(Class main, String... args) throws Exception
	{
		// Four fixed entries come before the tool's arguments: this JVM's java executable, -cp,
		// the classpath and the main class name.
		String[] command = new String[args.length + 4];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = main.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).directory(m_tmp.getRoot()).redirectErrorStream(true).start();
		// Reads to the end of the stream before waitFor, so a child that prints a lot cannot stall
		// on a full pipe; the exit code is not checked.
		String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return printed;
	}

	@Test
	public void writesPageAndBeanMetadataThatJspParametersReaderReads() throws Exception
	{
		String dir = m_tmp.getRoot().getPath();
		File props = writeProperties();
		write("conf/excludefolders.conf", "/old\n");
		write("conf/classmap.properties", "");
		// The schema gives case a title field; dbminit.dat holds one xfilter object.
		write("conf/schema.xml", "<schema><object name=\"case\"><field name=\"title\" common_data_type=\"String\""
				+ " database_data_type=\"varchar\" array_size=\"80\"/></object></schema>");
		write("conf/dbminit.dat", "OBJECT xfilter\nFIELDS\nname = \"caseFilter\"\ntype_name = \"case_view\"\nEND_FIELDS\nEND_OBJECT\n");
		// edit.jsp binds title of caseCdo to htmlId t1 and has one button per worker bean; those
		// beans' XML below leads to done.xml and list.xml.
		write("web/case/edit.jsp", "<title>Edit Case</title>\n<xml id=\"DataBinding\"><root>\n"
				+ "<BindElement type=\"Text\" name=\"t\"><HtmlInfo htmlId=\"t1\"/><CdoInfo name=\"caseCdo\" field=\"title\"/></BindElement>\n"
				+ "<BindElement type=\"ActionButton\" name=\"b\"><WBInfo>com.dalvatec.webframework.NextJspWB</WBInfo></BindElement>\n"
				+ "<BindElement type=\"ActionButton\" name=\"c\"><WBInfo>com.dalvatec.webframework.XmlActionWB</WBInfo></BindElement>\n"
				+ "</root></xml>\n");
		write("web/case/done.jsp", "<title>Case Saved</title>\n");
		write("web/case/more/list.jsp", "<title>Cases</title>\n<xml id=\"DataBinding\"><root>\n"
				+ "<BindElement type=\"Text\" name=\"l\"><HtmlInfo htmlId=\"l1\"/><CdoInfo name=\"caseCdo\" field=\"id_number\"/></BindElement>\n</root></xml>\n");
		// The bean's Go Id names the next page with .xml in place of .jsp; the checks expect
		// /web/case/done.xml to be reported as /web/case/done.jsp.
		write("beans/com/dalvatec/webframework/NextJspWB.xml", "<Bean><Go type=\"Presentation\" Id=\"/web/case/done.xml\"/></Bean>");
		write("beans/com/dalvatec/webframework/XmlActionWB.xml", "<Bean><Go type=\"Presentation\" Id=\"/web/case/more/list.xml\"/></Bean>");
		// The tool gets the conf folder holding parser.properties as its argument.
		String log = run(GlobalDataParser.class, props.getParent());
		assertTrue(log, log.indexOf("Processing " + dir + "/web/case/done.jsp") != -1);
		String pages = read("JspData.xml");
		assertTrue(pages.indexOf("<JspPage title=\"Edit Case\" name=\"/web/case/edit.jsp\">") != -1);
		assertTrue(pages.indexOf("<Field cdoName=\"caseCdo\" htmlName=\"t1\" label=\"\" name=\"title\" required=\"false\" type=\"Text\"/>") != -1);
		assertTrue(pages.indexOf("<WorkerBean name=\"com.dalvatec.webframework.NextJspWB\"/>") != -1);
		// Splitting on htmlName="l1" gives two parts only when list.jsp's field is written exactly
		// once.
		assertEquals(2, pages.split("htmlName=\"l1\"").length);
		String beans = read("ClfyXmlMetadata.xml");
		assertTrue(beans.indexOf("<Go id=\"/web/case/done.xml\" type=\"Presentation\"/>") != -1);
		assertTrue(beans.indexOf("<NextPage englishName=\"Case Saved\">/web/case/done.jsp</NextPage>") != -1);
		// The caller is written relative to the JSP location, /case/edit.jsp rather than
		// /web/case/edit.jsp.
		assertTrue(beans.indexOf("<ParamSet caller=\"/case/edit.jsp\" callerEnglishName=\"Edit Case\"") != -1);
		// With no argument the tool prints this error and exits, which only a child JVM can
		// survive.
		assertTrue(run(GlobalDataParser.class).indexOf(">>>>> ERROR: Please specify the location of configuration files.") != -1);

		// The in-process reader is expected to find parser.properties in this JVM's working
		// directory, so a copy is put there and deleted afterwards.
		File cwdProps = new File("parser.properties");
		Files.copy(props.toPath(), cwdProps.toPath());
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// The first call names the one page leading to case/done.jsp; the second, with no
			// argument, prints the usage text, both into the captured stream.
			JspParametersReader.main(new String[] { "case/done.jsp" });
			JspParametersReader.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
			cwdProps.delete();
		}
		assertTrue(printed.toString().startsWith("Found 1 beans\nInvoke page: /web/case/edit.jsp\nUsage:  JspParametersReader <pagename>"));

		// The child runs in the temporary folder, so that folder gets its own parser.properties
		// and excludefolders.conf.
		Files.copy(props.toPath(), new File(dir, "parser.properties").toPath());
		write("excludefolders.conf", "/old\n");
		// With the extra runParser argument, the child's output must still end with the same two
		// lines the in-process run printed.
		assertTrue(run(JspParametersReader.class, "case/done.jsp", "runParser").endsWith("Found 1 beans\nInvoke page: /web/case/edit.jsp\n"));
	}

	@Test
	public void beanWhoseNextPageIsAtTheWebRootIsStillWritten() throws Exception
	{
		String dir = m_tmp.getRoot().getPath();
		File props = writeProperties();
		write("conf/excludefolders.conf", "");
		write("conf/classmap.properties", "");
		write("conf/schema.xml", "<schema/>");
		write("conf/dbminit.dat", "");
		// top.jsp lies at the folder's root, outside JSPLOCATION, yet the bean's Go /top.xml must
		// still yield a NextPage of /top.jsp.
		write("top.jsp", "<title>Top</title>\n");
		write("web/case/edit.jsp", "<title>Edit Case</title>\n<xml id=\"DataBinding\"><root>\n"
				+ "<BindElement type=\"ActionButton\" name=\"b\"><WBInfo>com.dalvatec.webframework.NextJspWB</WBInfo></BindElement>\n</root></xml>\n");
		write("beans/com/dalvatec/webframework/NextJspWB.xml", "<Bean><Go type=\"Presentation\" Id=\"/top.xml\"/></Bean>");
		String log = run(GlobalDataParser.class, props.getParent());
		// The tool's log becomes the failure message if the metadata file was not written.
		assertTrue(log, new File(dir, "ClfyXmlMetadata.xml").isFile());
		String beans = read("ClfyXmlMetadata.xml");
		assertTrue(beans, beans.indexOf("<NextPage englishName=\"Top\">/top.jsp</NextPage>") != -1);
	}
}

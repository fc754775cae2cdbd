package com.dalvatec.webframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the JSP rewriting command-line tools on small pages.
 */
public class JspRewriteToolsTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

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

	@Test
	public void insertIntoFilesWrapsIslandsOnce() throws Exception
	{
		File page = write("page.jsp", "<html>\n<xml id=\"DataBinding\"><a/></xml>\n"
				+ "<xml id=\"Validation\"><v/></xml>\n</html>\n");
		InsertIntoFiles.main(new String[] { m_tmp.getRoot().getPath() });
		String once = read(page);
		assertTrue(once.indexOf("<clfy:BindElement>\n<xml id=\"DataBinding\"><a/></xml>\n</clfy:BindElement>") != -1);
		assertTrue(once.indexOf("<clfy:Validation>\n<xml id=\"Validation\"><v/></xml>\n</clfy:Validation>") != -1);
		assertFalse(once.indexOf("clfy:DataCommElement") != -1);

		InsertIntoFiles.main(new String[] { page.getPath() });
		assertEquals(once.replace("\r\n", "\n"), read(page).replace("\r\n", "\n"));
	}

	@Test
	public void removeExtraInfoTagLiftsChildrenOfTableBindings() throws Exception
	{
		File page = write("table.jsp", "<xml id=\"DataBinding\"><root>"
				+ "<BindElement type=\"Table\"><ExtraInfo><Col id=\"c1\"/></ExtraInfo></BindElement>"
				+ "<BindElement type=\"Text\"><ExtraInfo><Keep/></ExtraInfo></BindElement>"
				+ "</root></xml>\n<% int x = 1; %>\n");
		RemoveExtraInfoTag.main(new String[] { page.getPath() });
		String text = read(page);
		assertTrue(text.indexOf("<BindElement type=\"Table\">") != -1);
		assertTrue(text.indexOf("<Col id=\"c1\"/>") != -1);
		assertTrue(text.indexOf("<ExtraInfo>") != -1);
		assertEquals(text.indexOf("<ExtraInfo>"), text.lastIndexOf("<ExtraInfo>"));
		assertTrue(text.indexOf("<% int x = 1; %>") != -1);
	}
}

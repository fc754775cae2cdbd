/*
 * Checks UifServiceNameGen against a classes folder built in a temporary directory from four
 * compiled classes on the test classpath. The test runs main with -dirlist and -outfile and
 * expects one group for each of the three service kinds, with StringUtil absent from the output. A
 * second run with only -outfile must print the usage text to standard output and create no file.
 */
package com.mellano.crm.uif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * UifServiceNameGen lists the worker beans, XBeans and search worker beans of a classes folder.
 */
public class UifServiceNameGenTest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void listsTheServiceClassesOfAClassesFolder() throws Exception
	{
		File classes = new File(m_tmp.getRoot(), "classes");
		String[] names = { "com.dalvatec.webframework.NextJspWB", "com.dalvatec.multimarket.service.GetBeBaseXB",
				"com.dalvatec.common.filter.SearchFilterBaseWB", "com.dalvatec.common.StringUtil" };
		for (int i = 0; i < names.length; i++)
		{
			File file = new File(classes, names[i].replace('.', '/') + ".class");
			file.getParentFile().mkdirs();
			// Each class is read from the test classpath at the same package path it is written
			// to, so those resources must be present there.
			Files.copy(getClass().getResourceAsStream("/" + names[i].replace('.', '/') + ".class"), file.toPath());
		}
		File out = new File(m_tmp.getRoot(), "services.lst");
		UifServiceNameGen.main(new String[] { "-dirlist", classes.getPath(), "-outfile", out.getPath() });
		String nl = System.getProperty("line.separator");
		// Each '|' becomes the platform line separator, which matches how the file is written. The
		// expected text has no separator after the closing tag, and the groups appear in the order
		// WorkerBean, XBean, SearchWB.
		assertEquals(("<ServiceTypes>|<WorkerBean>|<name>" + names[0] + "</name>|</WorkerBean>|<XBean>|<name>" + names[1]
				+ "</name>|</XBean>|<SearchWB>|<name>" + names[2] + "</name>|</SearchWB>|</ServiceTypes>").replace("|", nl),
				new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes the usage text reach the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try
		{
			// The file from the first run is deleted, so the later assertFalse can only pass if
			// this second run wrote nothing.
			out.delete();
			UifServiceNameGen.main(new String[] { "-outfile", out.getPath() });
		}
		finally
		{
			// Standard output is restored in finally, so a failure in main does not leave it
			// redirected for later tests.
			System.setOut(old);
		}
		assertTrue(printed.toString().indexOf("Usage: UIFServiceNameGen [-options]") != -1);
		assertFalse(out.exists());
	}
}

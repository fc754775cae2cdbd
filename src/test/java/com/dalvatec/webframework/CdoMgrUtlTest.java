package com.dalvatec.webframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * CdoMgrUtl reads the CDO XML of the file its code names, c:\cdo.txt (a file of that name in
 * the working folder), and prints the parsed CDO manager.
 */
public class CdoMgrUtlTest
{
	/** Runs CdoMgrUtl and returns what it printed to standard out and standard error. */
	private String[] run() throws Exception
	{
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		// Both streams are captured because a missing file is reported on standard error.
		System.setOut(new PrintStream(outBytes, true));
		System.setErr(new PrintStream(errBytes, true));
		try
		{
			CdoMgrUtl.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { outBytes.toString(), errBytes.toString() };
	}

	@Test
	public void printsTheCdoManagerParsedFromTheFile() throws Exception
	{
		String cdo = "<caseCdo O=\"case\" type=\"A\"><title D=\"true\">Fix &amp; close</title><id D=\"false\">C-1</id></caseCdo>";
		String col = "<notes O=\"\" type=\"B\"><notes_ O=\"\" type=\"A\"><text D=\"false\">one</text></notes_>"
				+ "<notes_ O=\"\" type=\"A\"><text D=\"false\">two</text></notes_></notes>";
		// On systems without drive letters, this is a file of that literal name in the working
		// folder.
		File file = new File("c:\\cdo.txt");
		Files.write(file.toPath(), ("<JSPPage N=\"p.jsp\">" + cdo + "\n" + col + "</JSPPage>\n").getBytes(StandardCharsets.UTF_8));
		try
		{
			// The JSPPage wrapper is dropped, each element ends with "\n", and a final println
			// adds the platform line separator.
			assertEquals(cdo + "\n" + col + "\n" + System.getProperty("line.separator"), run()[0]);
		}
		finally
		{
			file.delete();
		}
		// Runs again after the file is deleted: the error goes to standard error, and standard out
		// gets only the empty println.
		String[] printed = run();
		assertTrue(printed[1].indexOf("java.io.FileNotFoundException: c:\\cdo.txt") != -1);
		assertEquals(System.getProperty("line.separator"), printed[0]);
	}
}

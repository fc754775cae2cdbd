/*
 * Parses CDO XML into a CDO manager and checks that the same text is written back, along with
 * dirty flags, maximum lengths and entity-decoded values, and that an empty CDO name is rejected.
 * It also checks that a sub-process manager sees its caller's CDO under a new name, and that a
 * flex-attribute row knows only the fields it was given.
 */
package com.dalvatec.webframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

/**
 * CDO XML as posted by a page is parsed by the CDO manager and written back unchanged.
 */
public class CdoManagerXmlTest
{
	@Test
	public void cdoAndCollectionParseAndWriteBackUnchanged()
	{
		String xml = "<caseCdo O=\"case\" type=\"A\"><id_number D=\"false\" M=\"32\" T=\"SR\">C-1</id_number>"
			+ "<title D=\"true\" M=\"80\" T=\"SR\">Fix &amp; close</title></caseCdo>\n"
			+ "<notes O=\"notes_log\" type=\"B\"><notes_ type=\"A\"><description D=\"false\">first</description></notes_>"
			+ "<notes_ type=\"A\"><description D=\"false\">second</description></notes_></notes>\n";
		CdoManager mgr = new CdoManager();
		mgr.setXML(xml);
		// The round trip must be exact, including the newline after each top-level element and the
		// &amp; escape.
		assertEquals(xml, mgr.toString());
		Cdo cdo = mgr.getCdoByName("caseCdo");
		// D="true" marks a field dirty.
		assertTrue(cdo.isFieldDirty("title"));
		assertFalse(cdo.isFieldDirty("id_number"));
		assertEquals("Fix & close", cdo.getFieldValue("title"));
		// The M attribute supplies the maximum length.
		assertEquals(80, cdo.getMaxLength("title"));
		assertEquals("second", mgr.getCdoColByName("notes").get(1).getFieldValue("description"));
		try
		{
			// An empty name raises a CdoError and no CDO is created.
			mgr.createCdo("");
			fail("empty CDO name accepted");
		}
		catch (CdoError e)
		{
			assertEquals(9112, e.getErrorType());
		}
	}

	@Test
	public void constParameterOfASubProcessIsTheCallersCdo()
	{
		CdoManager caller = new CdoManager();
		caller.setXML("<caseCdo type=\"A\"><title D=\"false\">Paper jam</title></caseCdo>");
		// The sub manager is built on the caller's manager; CONST binds the caller's caseCdo under
		// the new name inCase.
		CdoManager sub = new CdoManager(caller);
		sub.addCdo("caseCdo", "inCase", "CONST");
		assertEquals("Paper jam", sub.getCdoByName("inCase").getFieldValue("title"));
	}

	@Test
	public void flexAttributeCdoHasTheFieldsOfItsList()
	{
		Vector names = new Vector();
		names.add("attribute_name");
		names.add("value");
		CdoBoFAEx row = new CdoBoFAEx("fa_", names);
		assertTrue(row.containsField("value"));
		assertFalse(row.containsField("title"));
	}
}

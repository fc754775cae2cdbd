/*
 * Tests the CRM backend adapter through one UifHost that is created once and shared by the UIF
 * tests. Services are called by type and name, with Xdo arguments built by UifHost.xdo. host()
 * must run before the host is used, because it sets the env file and module folder system
 * properties before constructing the host. One test captures System.out while UifHost.main runs
 * and checks the printed report. The others call services and logon directly and check the results
 * or exceptions.
 */
package com.mellano.crm.uif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvatec.cbo.CboError;
import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.ServiceNotFoundException;
import com.mellano.uif.common.UifRuntimeException;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.UifHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

/** CrmBackendAdapter run by the stand-in UIF host against the seeded H2 data. */
public class CrmBackendAdapterTest
{
	/**
	 * Created on the first host() call and reused afterwards; host is synchronized so concurrent
	 * callers share one instance.
	 */
	private static UifHost s_Host;

	/** The host shared by the UIF tests; the Clarify environment points the adapter at src/main/webapp. */
	public static synchronized UifHost host() throws Throwable
	{
		if (s_Host == null)
		{
			// Without the basedir property, the webapp is looked up one folder above the working
			// directory.
			String web = new File(System.getProperty("basedir", ".."), "src/main/webapp").getAbsolutePath();
			// The temporary env file holds one line setting UIF.rootpath to the webapp folder and
			// is deleted when the JVM exits.
			File env = File.createTempFile("uifhost", ".env");
			env.deleteOnExit();
			FileWriter w = new FileWriter(env);
			// Backslashes become slashes, so a Windows path is written with forward slashes.
			w.write("clarifyEnv/UIF.rootpath=" + web.replace('\\', '/') + "\n");
			w.close();
			// Both properties are set before new UifHost(), so they are already in place when it
			// is built.
			System.setProperty("clarify.env", env.getPath());
			System.setProperty("clarify.moduledir", web + "/WEB-INF");
			s_Host = new UifHost();
		}
		return s_Host;
	}

	@Test
	public void hostCommandRunsEachCall() throws Throwable
	{
		host();
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			// main runs its own calls and prints each result, so the test only checks the captured
			// text; System.out is restored even if main throws.
			UifHost.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String s = buf.toString();
		assertTrue(s, s.contains("XBean GetBeGenPolicyXB: {BePolicy={objid=140, value=5000"));
		assertTrue(s, s.contains("limitCdo={limit=5000}") && s.contains("BusinessEntityId=FA-1")
			&& s.contains("iso_code=USD") && s.contains("iso_code=EUR"));
		assertTrue(s, s.contains("com.dalvatec.multimarket.service.GetBeTypeListXB") && s.contains("com.mellano.crm.uif.procmgr.PMXBean"));
		assertTrue(s, s.contains("tables like boh: [$table:boh_attr, $table:boh_attr_vl, $table:boh_be, $table:boh_rol_itm]"));
		assertTrue(s, s.contains("metadata $table:boh_be: objid(java.lang.String) id(java.lang.String) name(java.lang.String) is_active(java.lang.Integer)"));
		assertTrue(s, s.contains("licence spec: disallowed [], licensed []"));
		assertTrue(s, s.contains("WorkerBean UploadWB with attachment notes.txt: {UploadCdo={content=Printer jams on page 2, fileName=notes.txt}"));
		assertTrue(s, s.contains("access spec FUNCTION:DeleteCase for csr1: denied"));
		assertTrue(s, s.contains("AIF services: [host.Greet]") && s.contains("AIF host.Greet: {text=Hello, sa}"));
		// The unknown service call is printed with the runtime exception's class and the class of
		// its cause.
		assertTrue(s, s.contains("unknown service: " + UifRuntimeException.class.getName()) && s.contains("caused by " + CboError.class.getName()));
	}

	@Test
	public void unknownServiceTypeAndNamePatterns() throws Throwable
	{
		UifHost h = host();
		try
		{
			// An unknown service type throws UifRuntimeException with a ServiceNotFoundException
			// as its cause.
			h.call("NoSuchType", "x", UifHost.xdo(new Object[0]));
			fail();
		}
		catch (UifRuntimeException e)
		{
			assertTrue(e.getCause() instanceof ServiceNotFoundException);
		}
		// The pattern policyxb among XBean services, with false as the last argument, matches
		// three names.
		assertEquals(3, h.m_Adapter.enumerateServiceNames(h.m_Session, "XBean", "policyxb", false).length);
	}

	@Test
	public void choiceServiceFindsListsByNameAndRefId() throws Throwable
	{
		UifHost h = host();
		// returnAll is passed as an Integer 1; the first item of the Priority user list must be
		// High.
		Xdo[] priority = (Xdo[]) h.call("Choice", "FindChoiceByName", UifHost.xdo(new Object[] {"Choice", "$UserChoiceList:Priority",
			"returnAll", new Integer(1)}));
		assertEquals("High", priority[0].getValue("title"));
		Xdo[] status = (Xdo[]) h.call("Choice", "FindChoice", UifHost.xdo(new Object[] {"Choice", "$ChoiceList:case:CASE_STATUS",
			"returnAll", new Integer(1)}));
		assertEquals("OPEN", status[0].getValue("ref_id"));
	}

	@Test
	public void onlyIAdminGetsInWithoutLicence() throws Throwable
	{
		try
		{
			// csr1 logging on to iSupport must fail with an AuthenticationFailedException whose
			// message mentions the licence.
			host().logon("csr1", "iSupport");
			fail();
		}
		catch (AuthenticationFailedException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("licence"));
		}
	}
}

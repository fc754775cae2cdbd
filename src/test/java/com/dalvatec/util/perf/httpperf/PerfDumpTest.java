/*
 * System.out is swapped for a buffer so that the dump text can be read back. The test first checks
 * that the off mode returns no request log. It then switches to dump mode, opens a session log for
 * the request, and nests two traced calls. The dump must appear only after the outer call ends,
 * and it is parsed as tab-separated columns. The finally block restores System.out and resets the
 * mode.
 */
package com.dalvatec.util.perf.httpperf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvatec.util.perf.usersession.RequestData;
import com.dalvatec.webframework.CboTestSupport;
import com.dalvatec.webframework.ClfyPerfManager;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrStaticData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The controller's performance log, set up from its TraceMode init parameter, dumps a
 * request when its outermost timed call ends; with the mode off nothing is logged.
 */
public class PerfDumpTest
{
	@Test
	public void dumpListsTimedRequestWhenTraceModeAsks()
	{
		Hashtable attrs = new Hashtable();
		attrs.put("param.WorkerBean", "com.dalvatec.webframework.NextJspWB");
		HttpServletRequest req = CboTestSupport.request(attrs);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			HttpClfyPerfObjManager.processTraceModeString("off", null, null, null);
			// With the mode off, openRequestLog gives null rather than a log.
			assertNull(HttpClfyPerfObjManager.getHttpCPOImpl().openRequestLog(req));
			HttpClfyPerfObjManager.processTraceModeString("dump", "10", "5", "false");
			// as the logon bean does
			ClfyPerfManager.getClfyPOImpl().openSessionLog(req, new PerfUsrStaticData("sa", "System", "Administrator",
				"10.1.2.3", "localhost", "127.0.0.1"));
			HttpClfyPerfObjImpl cpo = HttpClfyPerfObjManager.getHttpCPOImpl();
			RequestData rd = cpo.openRequestLog(req);
			long outer = cpo.beginTrace(rd, this, "doPost2", "outer");
			// The inner call's begin id goes straight into its endTrace, so it closes while the
			// outer call is still open.
			cpo.endTrace(rd, this, "processWorkerBean", "inner", cpo.beginTrace(rd, this, "processWorkerBean", "inner"));
			// Ending the inner call must not print anything yet.
			assertEquals("", buf.toString());
			cpo.endTrace(rd, this, "doPost2", "outer", outer);
		}
		finally
		{
			System.setOut(out);
			// Resetting with nulls keeps dump mode from carrying over to later tests in the same
			// JVM.
			HttpClfyPerfObjManager.processTraceModeString(null, null, null, null);
		}
		String[] cols = buf.toString().trim().split("\t");
		assertEquals("com.dalvatec.webframework.NextJspWB", cols[0]);
		assertTrue(Long.parseLong(cols[3]) >= Long.parseLong(cols[2]));
		assertEquals("sa System Administrator localhost 10.1.2.3", cols[4] + " " + cols[5] + " " + cols[6] + " " + cols[7] + " "
			+ cols[8]);
	}
}

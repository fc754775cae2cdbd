/*
 * Checks that trace strings given to the component manager decide which events reach a trace
 * listener, per component. A handler collects the message text of each record it receives, two
 * components are registered, and debug and info calls are made between changes to the trace
 * string.
 */
package com.dalvatec.util.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

/**
 * The trace string the layer configuration installs switches event types per component.
 */
public class TraceLevelTest
{
	@Test
	public void traceStringHidesDebugUnlessSwitchedOnForTheComponent()
	{
		// Final so the anonymous handler can add to it; it collects only message texts, in the
		// order they arrive.
		final Vector msgs = new Vector();
		Handler writer = new Handler()
		{
			public void publish(LogRecord r)
			{
				msgs.add(r.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		TraceComponent controller = Trace.register(com.dalvatec.webframework.ControllerServlet.class);
		TraceComponent other = Trace.register(Trace.class);
		ComponentManager cm = Trace.getComponentManager();
		Trace.addTraceEventListener(writer);
		try
		{
			// Debug is not in this list, so d1 is dropped while i1 is kept.
			cm.processTraceString("*=info=enabled;warn=enabled;error=enabled");
			Trace.debug(controller, "d1");
			Trace.info(controller, "i1");
			// The controller class lies under the package pattern and gets debug, so d2 is kept;
			// the Trace class does not match, so d3 is dropped.
			cm.processTraceString("*=info=enabled:com.dalvatec.webframework.*=debug=enabled");
			Trace.debug(controller, "d2");
			Trace.debug(other, "d3");
			try
			{
				cm.processTraceString("*=debug=on");
				fail("malformed trace string accepted");
			}
			catch (IllegalArgumentException e)
			{
			}
			// The rejected string left the earlier setting in force, so d4 is still kept.
			Trace.debug(controller, "d4");
			assertEquals("[i1, d2, d4]", msgs.toString());
		}
		finally
		{
			// Runs even when an assertion fails, so later tests do not feed this handler or start
			// from this trace setting.
			Trace.removeTraceEventListener(writer);
			Trace.reset();
		}
	}
}

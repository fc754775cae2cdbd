package com.dalvatec.util.trace;

/**
 * Trace component of the Clarify layer.
 */
public class TraceComponent extends com.mellano.fesdk.webframework.TraceComponent
{
	TraceComponent(String name)
	{
		super(name);
	}
}

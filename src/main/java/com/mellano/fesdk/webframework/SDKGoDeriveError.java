package com.mellano.fesdk.webframework;

/**
 * Stops the run of a process graph on purpose, to return to the client; the
 * message tells why.
 */
public class SDKGoDeriveError extends RuntimeException
{
	public SDKGoDeriveError()
	{
		super();
	}

	public SDKGoDeriveError(String msg)
	{
		super(msg);
	}
}

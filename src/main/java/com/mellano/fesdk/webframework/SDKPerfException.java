package com.mellano.fesdk.webframework;

/**
 * Thrown when the performance settings cannot be used.
 */
public class SDKPerfException extends RuntimeException
{
	public SDKPerfException(String msg)
	{
		super(msg);
	}
}

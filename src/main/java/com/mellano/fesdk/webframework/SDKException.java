package com.mellano.fesdk.webframework;

/**
 * Error of the SDK runtime (class mapping, object creation, request set-up).
 */
public class SDKException extends RuntimeException
{
	public SDKException(String message)
	{
		super(message);
	}

	public SDKException(String message,Throwable cause)
	{
		super(message,cause);
	}
}

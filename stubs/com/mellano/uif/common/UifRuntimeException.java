/* Stand-in for the UIF server API (com.mellano.uif.common): an internal error of a backend. */
package com.mellano.uif.common;

public class UifRuntimeException extends RuntimeException
{
	public UifRuntimeException(String message)
	{
		super(message);
	}

	public UifRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

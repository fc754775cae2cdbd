/* Stand-in for the UIF server API (com.mellano.uif.common): an error whose message is shown to the user. */
package com.mellano.uif.common;

public class UifDisplayableException extends RuntimeException
{
	public UifDisplayableException(String message)
	{
		super(message);
	}

	public UifDisplayableException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

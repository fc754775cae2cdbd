/* Stand-in for the UIF server API (com.mellano.uif.common): a client session could not be opened. */
package com.mellano.uif.common;

public class AuthenticationFailedException extends RuntimeException
{
	public AuthenticationFailedException(Exception cause)
	{
		super(cause.getMessage(), cause);
	}
}

package com.mellano.fesdk.webframework;

/**
 * An error of a process graph: a Go node or its data that cannot be used.
 */
public class SDKGoError extends RuntimeException
{
	/**
	 * @param errNum the error number the callers give, not kept
	 * @param msg the detail message
	 */
	public SDKGoError(int errNum, String msg)
	{
		super(msg);
	}
}

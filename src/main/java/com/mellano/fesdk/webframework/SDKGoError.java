package com.mellano.fesdk.webframework;

/**
 * An error of a process graph: a Go node or its data that cannot be used.
 */
public class SDKGoError extends RuntimeException
{
	protected int m_errNum;

	/**
	 * @param errNum the error number, a hook for translation
	 * @param msg the detail message
	 */
	public SDKGoError(int errNum, String msg)
	{
		super(msg);
		m_errNum = errNum;
	}

	public int getErrorNumber()
	{
		return m_errNum;
	}
}

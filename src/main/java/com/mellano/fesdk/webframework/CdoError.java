package com.mellano.fesdk.webframework;

/**
 * Error raised by the client data objects. The error type tells the callers what went wrong:
 * 300 invalid copy type, 9110 field not found, 9111 duplicated field, 9112 invalid name,
 * 9117 duplicated CDO, 9118 duplicated CDO collection, 9119 attribute not found,
 * 9120 row index out of range.
 */
public class CdoError extends RuntimeException
{
	private int m_errorType=0;

	public CdoError()
	{
	}

	public CdoError(int type)
	{
		this("CDO error "+type,type);
	}

	public CdoError(String message)
	{
		super(message);
	}

	public CdoError(String message,int type)
	{
		super(message);
		m_errorType=type;
	}

	public int getErrorType()
	{
		return m_errorType;
	}
}

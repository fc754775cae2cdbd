package com.mellano.fesdk.webframework;

/**
 * The message (title, body, error details, refresh parameters) a worker bean
 * returns to the page. Layers keep the attributes and serialize them.
 */
public abstract class MessageBean
{
	/** Attribute that carries the error code to the page. */
	public static final String ERR_CODE = "ERRCODE";

	public abstract Object getAttribute(String key);

	/** Sets an attribute, a null value removes it; returns the old value. */
	public abstract Object setAttribute(String key, Object value);

	/** 0 for an error the user caused, 1 for an internal one. */
	public void setErrCode(int code)
	{
		setAttribute(ERR_CODE, String.valueOf(code));
	}
}

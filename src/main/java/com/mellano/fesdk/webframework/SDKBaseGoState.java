package com.mellano.fesdk.webframework;

/**
 * State of a Go; the states of the Go types add their own members.
 */
public abstract class SDKBaseGoState
{
	/**
	 * The only constructor; SDKGoFactory builds states by class name.
	 */
	public SDKBaseGoState()
	{
	}
}

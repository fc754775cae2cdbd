package com.dalvatec.webframework;

/**
 * State of a pre-processing Go that works on the parsed JSP document.
 */
public abstract class PreProcessDerivedGoState extends PreProcessBaseGoState
{
	public PreProcessDerivedGoState()
	{
		super();
	}
}

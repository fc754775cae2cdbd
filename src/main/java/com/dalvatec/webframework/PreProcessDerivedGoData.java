package com.dalvatec.webframework;

/**
 * Data of a pre-processing Go that works on the parsed JSP document.
 */
public abstract class PreProcessDerivedGoData extends PreProcessBaseGoData
{
	public PreProcessDerivedGoData()
	{
		super();
	}
}

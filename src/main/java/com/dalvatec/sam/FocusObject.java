package com.dalvatec.sam;

/**
 * The business object a process or service is about: its table and objid.
 */
public interface FocusObject
{
	String getObjType();

	String getObjid();
}

package com.mellano.fesdk.jsptags;

/**
 * A tab of a tabs tag. Each edition supplies the concrete class its tabs tag
 * reads back.
 */
public abstract class TabObject
{
	/** Text shown on the tab. */
	public String label = null;
}

package com.mellano.fesdk.webframework;

import org.w3c.dom.NodeList;

/**
 * The LookupInfo element of a binding element: the lookup of a control (FilterInfo, ...).
 */
public class LookupInfo extends ElementInfo
{
	public LookupInfo(NodeList nodes)
	{
		super(nodes);
	}
}

package com.mellano.fesdk.webframework;

import org.w3c.dom.NodeList;

/**
 * The SubmitInfo element of a binding element: what a control submits to (WBInfo, ...).
 */
public class SubmitInfo extends ElementInfo
{
	public SubmitInfo(NodeList nodes)
	{
		super(nodes);
	}
}

package com.mellano.fesdk.webframework;

import org.w3c.dom.NodeList;

/**
 * The ConditionCdoInfo element of a binding element: the conditions (DisableInfo) under which a control is disabled.
 */
public class ConditionCdoInfo extends ElementInfo
{
	public ConditionCdoInfo(NodeList nodes)
	{
		super(nodes);
	}
}

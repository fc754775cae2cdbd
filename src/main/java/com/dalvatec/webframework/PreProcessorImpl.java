package com.dalvatec.webframework;

import org.w3c.dom.Node;

/**
 * Base of the pre-processors named in the XPP map (the xpp class attribute)
 * that turn a node into script themselves.
 */
public abstract class PreProcessorImpl implements BEPreProcessor
{
	public abstract String getScriptString(Node node);
}

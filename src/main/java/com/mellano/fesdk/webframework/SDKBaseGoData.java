package com.mellano.fesdk.webframework;

import org.w3c.dom.Element;

/**
 * Data of a Go: the element holding its XML data, the top element of that XML
 * and the Go node it was created from; set by SDKGoFactory.
 */
public abstract class SDKBaseGoData
{
	/** the element holding the data of this Go */
	protected Element m_DocElement = null;
	/** the GoInline node or the document element of the Go's XML */
	protected Element m_TopElement = null;
	/** the Go or GoInline node */
	protected Element m_GoNode = null;
	protected JspUtil m_SDKJspUtil = null;

	public SDKBaseGoData()
	{
	}

	/** the goId attribute of the Go node */
	public String getGoId()
	{
		return m_GoNode.getAttribute("goId");
	}

	/** the path attribute of the Go node */
	public String getPath()
	{
		return m_GoNode.getAttribute("path");
	}

	public JspUtil getSDKJspUtil()
	{
		return m_SDKJspUtil;
	}

	public Element getTopElement()
	{
		return m_TopElement;
	}
}

package com.mellano.fesdk.webframework;

/**
 * Base of the factories that build the cached XML data of a Go from a
 * source other than a file. The Go factory sets the goId of the Go node and
 * its JspUtil before asking for the entry.
 */
public abstract class SDKGoDataCachableFactoryBase extends CachableFactory
{
	protected String m_goId = null;
	protected String m_key = null;
	protected JspUtil m_SDKJspUtil = null;

	public SDKGoDataCachableFactoryBase()
	{
	}

	public JspUtil getSDKJspUtil()
	{
		return m_SDKJspUtil;
	}
}

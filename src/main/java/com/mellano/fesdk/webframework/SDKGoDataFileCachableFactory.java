package com.mellano.fesdk.webframework;

/**
 * Builds the cached XML data of a Go from its file; the key is the file name
 * relative to the WEB-INF directory.
 */
public class SDKGoDataFileCachableFactory extends FileCachableFactory
{
	protected JspUtil m_SDKJspUtil = null;

	public SDKGoDataFileCachableFactory()
	{
	}

	public JspUtil getSDKJspUtil()
	{
		return m_SDKJspUtil;
	}

	public Cachable build(String key) throws Exception
	{
		SDKGoDataCachable goData = new SDKGoDataCachable(key);
		goData.setBaseGoXml(readFile(getFile(key)));
		goData.getGoDataElement();
		return goData;
	}
}

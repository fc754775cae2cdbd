package com.mellano.fesdk.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;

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
		goData.setBaseGoXml(PreProcFile.readFile(getFile(key).getPath(), "UTF-8"));
		goData.getGoDataElement();
		return goData;
	}
}

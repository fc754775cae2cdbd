/* Stand-in for the AIF (application integration framework) consumer API: identifies the target of an
   operation call: service name, application and data map. */
package com.mellano.aif.consumer;

import com.mellano.aif.mapping.DatamapInfo;

public class OperationInfo
{
	private String m_ServiceName;
	private ApplicationInfo m_ApplicationInfo;
	private DatamapInfo m_DatamapInfo;

	public void setServiceName(String serviceName)
	{
		m_ServiceName = serviceName;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo)
	{
		m_ApplicationInfo = applicationInfo;
	}

	public void setDatamapInfo(DatamapInfo datamapInfo)
	{
		m_DatamapInfo = datamapInfo;
	}
}

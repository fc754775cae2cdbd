/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): a resource to check before a
   service runs, on the focus object at the target path. */
package com.mellano.uif.common.datatype;

public class ReactiveAuthSpec
{
	private String m_ResourceName;
	private String m_TargetPath;

	public ReactiveAuthSpec(String resourceName, String targetPath)
	{
		m_ResourceName = resourceName;
		m_TargetPath = targetPath;
	}

	public String getResourceName()
	{
		return m_ResourceName;
	}

	public String getTargetPath()
	{
		return m_TargetPath;
	}
}

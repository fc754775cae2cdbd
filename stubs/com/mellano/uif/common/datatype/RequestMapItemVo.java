/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): maps a source of a panel request
   to a target path of the service input. */
package com.mellano.uif.common.datatype;

public class RequestMapItemVo
{
	private Integer m_SourceType;
	private String m_TargetPath;

	public RequestMapItemVo(Integer sourceType, String targetPath)
	{
		m_SourceType = sourceType;
		m_TargetPath = targetPath;
	}

	public String getTargetPath()
	{
		return m_TargetPath;
	}
}

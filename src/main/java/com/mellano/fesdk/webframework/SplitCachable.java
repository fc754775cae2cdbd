package com.mellano.fesdk.webframework;

/**
 * Cache entry of a split JSP template: the modification time of the JSP file
 * the template was split from.
 */
public class SplitCachable extends Cachable
{
	protected String m_jspFileModifiedTime = null;

	public SplitCachable(String key)
	{
		super(key);
	}

	public String getJspFileModifedTime()
	{
		return m_jspFileModifiedTime;
	}

	public void setJspFileModifedTime(String time)
	{
		m_jspFileModifiedTime = time;
	}
}

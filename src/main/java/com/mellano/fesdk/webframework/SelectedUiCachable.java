package com.mellano.fesdk.webframework;

/**
 * Cache entry of a JSP page: the name of its pre-processed page.
 */
public class SelectedUiCachable extends Cachable
{
	protected String m_preProcessedName = null;

	public SelectedUiCachable(String key)
	{
		super(key);
	}

	public String getPreProcessedName()
	{
		return m_preProcessedName;
	}

	public void setPreProcessedName(String name)
	{
		m_preProcessedName = name;
	}
}

package com.mellano.fesdk.webframework;

import java.io.File;

import javax.servlet.ServletContext;

/**
 * Tells whether a JSP page changed: its refresh flag is the modification time
 * of the page file in the web application.
 */
public class SelectedUiRefresh
{
	protected ServletContext m_context = null;

	public void setServletContext(ServletContext context)
	{
		m_context = context;
	}

	/**
	 * Returns the modification time of the page file, or null if there is no such file.
	 */
	public String getRefreshFlag(String page)
	{
		String path = m_context.getRealPath(page);
		if (path == null || !new File(path).isFile())
			return null;
		return String.valueOf(new File(path).lastModified());
	}
}

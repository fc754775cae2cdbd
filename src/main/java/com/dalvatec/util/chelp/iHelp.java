package com.dalvatec.util.chelp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Maps help ids to help topic URLs, read from WEB-INF/chelp.properties with
 * keys <code>&lt;application&gt;.&lt;help id&gt;</code>.
 */
public class iHelp
{
	private Properties m_urls = new Properties();

	/**
	 * Reads the map of the web application at rootDir; without the file no id
	 * is mapped.
	 */
	public void Init(String rootDir)
	{
		File file = new File(rootDir, "WEB-INF/chelp.properties");
		if (!file.isFile())
			return;
		try
		{
			InputStream in = new FileInputStream(file);
			m_urls.load(in);
			in.close();
		}
		catch (IOException e)
		{
			System.out.println("Cannot read the help map " + file + ": " + e.getMessage());
		}
	}

	/** Returns the URL of the help topic, or "" when the id is not mapped. */
	public String getURL(String appName, String helpId)
	{
		return m_urls.getProperty(appName + "." + helpId, "");
	}
}

package com.mellano.fesdk.webframework.jsppreproc;

import com.dalvatec.webframework.PreProcessingException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Checks that JSPs are well-formed in their XML view (see PreProcXmlDocument),
 * as full pre-processing needs.
 * <p>
 * Optionally writes the XML view of each JSP beside it as
 * <code>&lt;prefix&gt;&lt;name&gt;.xml</code> (the error positions refer to it) and a status
 * report <code>&lt;prefix&gt;status.txt</code> in the JSP directory.
 */
public class CheckXmlFormat
{
	private String m_dir;
	private String m_fileName;
	private boolean m_generateXmlFile;
	private boolean m_generateStatusReport;
	private String m_prefix;
	private Hashtable m_errors = new Hashtable();
	private Vector m_errorFiles = new Vector();
	private String m_lastError = null;

	/**
	 * @param dir JSP directory
	 * @param fileName the one JSP to check under dir, or null for all
	 */
	public CheckXmlFormat(String dir, String fileName, boolean generateXmlFile, boolean generateStatusReport, String prefix)
	{
		m_dir = dir;
		m_fileName = fileName;
		m_generateXmlFile = generateXmlFile;
		m_generateStatusReport = generateStatusReport;
		m_prefix = prefix;
	}

	/**
	 * Checks the JSPs.
	 *
	 * @return the number of JSPs that failed
	 */
	public int exec() throws IOException
	{
		Vector files = PreProcFile.listJsps(m_dir, m_fileName);
		StringBuffer report = new StringBuffer();
		String root = new File(m_dir).getAbsolutePath();
		for (int i = 0; i < files.size(); i++)
		{
			File file = ((File)files.elementAt(i)).getAbsoluteFile();
			String name = m_fileName != null ? m_fileName
				: file.getPath().substring(root.length() + 1).replace(File.separatorChar, '/');
			String error = null;
			try
			{
				String xml = PreProcXmlDocument.toXml(PreProcFile.readFile(file.getPath(), "ISO-8859-1"));
				if (m_generateXmlFile)
				{
					String base = file.getName().substring(0, file.getName().length() - 4);
					PreProcFile.writeToFile(xml, new File(file.getParentFile(), m_prefix + base + ".xml").getPath());
				}
				PreProcXmlDocument.parse(xml);
			}
			catch (PreProcessingException e)
			{
				error = e.getMessage();
			}
			catch (IOException e)
			{
				error = e.toString();
			}
			if (error != null)
			{
				m_lastError = name + ": " + error;
				m_errors.put(name, m_lastError);
				m_errorFiles.addElement(name);
			}
			report.append(error == null ? "PASSED " + name : "FAILED " + m_lastError).append('\n');
		}
		if (m_generateStatusReport)
			PreProcFile.writeToFile(report.toString(), new File(m_dir, m_prefix + "status.txt").getPath());
		return m_errorFiles.size();
	}

	/** Returns the last error found. */
	public String getError()
	{
		return m_lastError;
	}

	/** Returns the error of a JSP (named as in getErrorFiles()), or null. */
	public String getError(String fileName)
	{
		return (String)m_errors.get(fileName);
	}

	/** Names of the JSPs that failed, relative to the JSP directory. */
	public Enumeration getErrorFiles()
	{
		return m_errorFiles.elements();
	}

	/** Errors of the JSPs that failed, in the order of getErrorFiles(). */
	public Enumeration getErrors()
	{
		Vector errors = new Vector();
		for (int i = 0; i < m_errorFiles.size(); i++)
			errors.addElement(m_errors.get(m_errorFiles.elementAt(i)));
		return errors.elements();
	}
}

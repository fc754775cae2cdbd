package com.mellano.fesdk.webframework.jsppreproc;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A JSP being pre-processed: its text, held in a buffer the pre-processing
 * steps rewrite, and the files made from it in its generation directory (a
 * sub-directory of the JSP's directory, such as "pre" or "prebase"):
 * <ul>
 * <li>the pre-processed page <code>&lt;name&gt;.&lt;time stamp&gt;.jsp</code>, the time stamp being
 *     the JSP's last modification time (as JspUtil expects);</li>
 * <li>the mark <code>&lt;name&gt;.mark</code>, made once a JSP is fully pre-processed, which
 *     keeps it marked for full (XHTML compliant) pre-processing;</li>
 * <li>debug files <code>&lt;prefix&gt;&lt;name&gt;_*</code>.</li>
 * </ul>
 * Files are read and written byte for byte (ISO-8859-1), whatever the page
 * encoding.
 */
public class PreProcFile
{
	private static final String CHARSET = "ISO-8859-1";

	private File m_file;
	private String m_name;
	private String m_prefix;
	private String m_rootDir;
	private String m_genDir;
	private boolean m_forcedMark = false;
	private StringBuffer m_buffer;

	/**
	 * @param fileName path of the JSP
	 * @param prefix prefix of the debug files
	 * @param rootDir directory the relative name starts from
	 * @param genDir name of the generation directory
	 */
	public PreProcFile(String fileName, String prefix, String rootDir, String genDir) throws IOException
	{
		m_file = new File(fileName).getAbsoluteFile();
		m_name = m_file.getName();
		if (m_name.endsWith(".jsp"))
			m_name = m_name.substring(0, m_name.length() - 4);
		m_prefix = prefix;
		m_rootDir = new File(rootDir).getAbsolutePath();
		m_genDir = genDir;
		m_buffer = new StringBuffer(readFile(fileName, CHARSET));
	}

	public String toString()
	{
		return m_buffer.toString();
	}

	public void append(String text)
	{
		m_buffer.append(text);
	}

	public void resetBuffer()
	{
		m_buffer.setLength(0);
	}

	public String getFileName()
	{
		return m_file.getPath();
	}

	/** Path of the JSP from the root directory, with '/' separators. */
	public String getRelativeName()
	{
		String path = m_file.getPath();
		if (path.startsWith(m_rootDir))
			path = path.substring(m_rootDir.length());
		return path.replace(File.separatorChar, '/');
	}

	public String getGenDir()
	{
		return m_genDir;
	}

	public void setGenerateDirectory(String genDir)
	{
		m_genDir = genDir;
	}

	public String getGenDirPath()
	{
		return m_file.getParent() + File.separator + m_genDir;
	}

	/** Start of the names of the debug files. */
	public String getDebuggFileName()
	{
		return getGenDirPath() + File.separator + m_prefix + m_name + "_";
	}

	/** Path of the pre-processed page for the JSP as it is now. */
	public String getPreProcFileName()
	{
		return getGenDirPath() + File.separator + m_name + "." + m_file.lastModified() + ".jsp";
	}

	/** Accepts the files made from this JSP in a generation directory. */
	public FileFilter getPreFileFilter()
	{
		return new FileFilter()
		{
			public boolean accept(File file)
			{
				return file.isFile() && (file.getName().startsWith(m_name + ".")
					|| file.getName().startsWith(m_prefix + m_name + "_"));
			}
		};
	}

	/** Tells whether the pre-processed page of the JSP as it is now exists. */
	public boolean upToDate()
	{
		return new File(getPreProcFileName()).isFile();
	}

	/** Marks the JSP for full pre-processing even without its mark. */
	public void forceCompliantMark()
	{
		m_forcedMark = true;
	}

	/** Tells whether the JSP is marked (or forced) for full pre-processing. */
	public boolean isMarked()
	{
		return m_forcedMark || new File(getGenDirPath(), m_name + ".mark").isFile();
	}

	/** Makes the mark of the JSP in its generation directory. */
	public void createMarkFile() throws IOException
	{
		createDirectory(getGenDirPath());
		writeToFile(getRelativeName() + " " + m_file.lastModified(), getGenDirPath() + File.separator + m_name + ".mark");
	}

	public static void createDirectory(String dir)
	{
		new File(dir).mkdirs();
	}

	public static void writeToFile(String text, String fileName) throws IOException
	{
		OutputStream out = new FileOutputStream(fileName);
		try
		{
			out.write(text.getBytes(CHARSET));
		}
		finally
		{
			out.close();
		}
	}

	public static String readFile(String fileName, String charset) throws IOException
	{
		InputStream in = new FileInputStream(fileName);
		try
		{
			byte[] bytes = new byte[(int)new File(fileName).length()];
			int read = 0;
			for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0;)
				read += n;
			return new String(bytes, 0, read, charset);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Returns the JSP files to work on: <code>fileName</code> under <code>dir</code>
	 * if given, else every JSP under <code>dir</code>.
	 */
	public static Vector listJsps(String dir, String fileName)
	{
		Vector files = new Vector();
		if (fileName != null)
			files.addElement(new File(dir, fileName));
		else
			addJsps(new File(dir), files);
		return files;
	}

	private static void addJsps(File file, Vector files)
	{
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
		{
			if (children[i].isDirectory())
				addJsps(children[i], files);
			else if (children[i].getName().endsWith(".jsp"))
				files.addElement(children[i]);
		}
	}
}

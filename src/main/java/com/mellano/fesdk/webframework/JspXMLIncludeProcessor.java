package com.mellano.fesdk.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

/**
 * Reads the XML of a page (its CDO spec) with its includes resolved: each
 * <code>&lt;xinclude:include href="/path/file.xml"/&gt;</code> is replaced by the content
 * of the JSPPage element of that file (paths from the web application root).
 * <p>
 * Results read for a modification time are kept under a cache key until the
 * modification time changes or a refresh is forced.
 */
public class JspXMLIncludeProcessor
{
	private static final Pattern INCLUDE = Pattern.compile(
		"<xinclude:include\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*?(/>|>\\s*</xinclude:include>)");
	private static final Pattern PAGE = Pattern.compile("(?s)<JSPPage(\\s[^>]*)?(/>|>(.*)</JSPPage>)");
	private static final int MAX_DEPTH = 20;

	/** Cache key to {modification time, content}. */
	private static Hashtable s_cache = new Hashtable();

	private ServletContext m_context;
	private String m_content;

	/**
	 * Reads the XML file at filePath.
	 */
	public JspXMLIncludeProcessor(String filePath, ServletContext context) throws IOException
	{
		m_context = context;
		m_content = resolve(read(filePath), 0);
	}

	/**
	 * Reads the XML file nextPageXml (from the web application root), cached under
	 * cacheKey, or under nextPageXml without a key.
	 */
	public JspXMLIncludeProcessor(boolean forceRefresh, String modTime, String cacheKey, String nextPageXml,
		ServletContext context) throws IOException
	{
		m_context = context;
		load(forceRefresh, modTime, cacheKey == null || cacheKey.length() == 0 ? nextPageXml : cacheKey, null, nextPageXml);
	}

	/**
	 * Resolves the includes of the XML text xml, cached under cacheKey if given.
	 */
	public JspXMLIncludeProcessor(String modTime, String cacheKey, String xml, ServletContext context) throws IOException
	{
		m_context = context;
		load(false, modTime, cacheKey, xml, null);
	}

	private void load(boolean forceRefresh, String modTime, String key, String xml, String page) throws IOException
	{
		boolean cachable = modTime != null && key != null && key.length() > 0;
		String[] entry = cachable ? (String[])s_cache.get(key) : null;
		if (!forceRefresh && entry != null && entry[0].equals(modTime))
		{
			m_content = entry[1];
			return;
		}
		m_content = resolve(xml != null ? xml : read(m_context.getRealPath(page)), 0);
		if (cachable)
			s_cache.put(key, new String[] {modTime, m_content});
	}

	/** Returns the content of a file, or "" if there is none. */
	private static String read(String path) throws IOException
	{
		return path != null && new File(path).isFile() ? PreProcFile.readFile(path, "UTF-8") : "";
	}

	private String resolve(String xml, int depth) throws IOException
	{
		Matcher m = INCLUDE.matcher(xml);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			if (depth >= MAX_DEPTH)
				throw new IOException("Includes nested too deep at " + m.group(1));
			m.appendReplacement(sb, "");
			sb.append(resolve(pageBody(read(m_context.getRealPath(m.group(1)))), depth + 1));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Returns the content of the JSPPage element, or the text without its XML declaration. */
	private static String pageBody(String xml)
	{
		Matcher m = PAGE.matcher(xml);
		if (m.find())
			return m.group(3) == null ? "" : m.group(3);
		return xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
	}

	public String getAllFilesContent()
	{
		return m_content;
	}

	/** Tells whether the page declares nothing (no element in its JSPPage). */
	public boolean isCdoEmpty()
	{
		return pageBody(m_content).replaceAll("(?s)<!--.*?-->", "").trim().length() == 0;
	}
}

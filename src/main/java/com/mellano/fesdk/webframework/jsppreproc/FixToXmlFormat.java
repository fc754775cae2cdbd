package com.mellano.fesdk.webframework.jsppreproc;

import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites JSPs towards a well-formed XML view (see PreProcXmlDocument):
 * attribute values are quoted, attributes without value get their name as
 * value, empty HTML elements (br, input, ...) are closed, bare ampersands and
 * '&lt;' in text are escaped and script or style content holding '&lt;' or '&amp;'
 * is wrapped in a commented CDATA section. JSP elements are left as they are.
 * <p>
 * A changed JSP is written beside it as <code>&lt;file&gt;.xmlfix</code>, or over it
 * after overWriteOrigJSP().
 */
public class FixToXmlFormat
{
	private static final Pattern ATTRIBUTE = Pattern.compile("\\s+([^\\s=/>]+)(\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+))?");
	private static final char MARK = '\u0001';

	private String m_dir;
	private String m_fileName;
	private boolean m_overWrite = false;

	/**
	 * @param dir JSP directory
	 * @param fileName the one JSP to fix under dir, or null for all
	 */
	public FixToXmlFormat(String dir, String fileName)
	{
		m_dir = dir;
		m_fileName = fileName;
	}

	public void overWriteOrigJSP()
	{
		m_overWrite = true;
	}

	public void exec() throws IOException
	{
		Vector files = PreProcFile.listJsps(m_dir, m_fileName);
		for (int i = 0; i < files.size(); i++)
		{
			String path = ((File)files.elementAt(i)).getPath();
			String jsp = PreProcFile.readFile(path, "ISO-8859-1");
			String fixed = fix(jsp);
			if (!fixed.equals(jsp))
			{
				String out = m_overWrite ? path : path + ".xmlfix";
				PreProcFile.writeToFile(fixed, out);
				System.out.println("Fixed " + path + (m_overWrite ? "" : " -> " + out));
			}
		}
	}

	/** Returns the JSP with its fixes made. */
	static String fix(String jsp)
	{
		Vector segments = PreProcXmlDocument.split(jsp);
		StringBuffer sb = new StringBuffer();
		boolean raw = false;
		for (int i = 0; i < segments.size(); i++)
		{
			String kind = ((String[])segments.elementAt(i))[0];
			String s = ((String[])segments.elementAt(i))[1];
			if (kind.equals(PreProcXmlDocument.TAG))
			{
				String name = PreProcXmlDocument.tagName(s).toLowerCase();
				raw = (name.equals("script") || name.equals("style")) && !s.startsWith("</") && !s.endsWith("/>");
				sb.append(Character.isLetter(s.charAt(1)) ? fixTag(s) : s);
			}
			else if (kind.equals(PreProcXmlDocument.TEXT) && raw)
			{
				boolean wrap = (s.indexOf('<') >= 0 || s.indexOf('&') >= 0) && s.indexOf("<![CDATA[") < 0;
				sb.append(wrap ? "/*<![CDATA[*/" + s + "/*]]>*/" : s);
			}
			else if (kind.equals(PreProcXmlDocument.TEXT))
				sb.append(PreProcXmlDocument.STRINGS.strSubstitute(PreProcXmlDocument.escapeAmpersands(s), "<", "&lt;"));
			else
				sb.append(s);
		}
		return sb.toString();
	}

	/** Fixes the attributes of a start tag; its JSP elements are kept aside meanwhile. */
	private static String fixTag(String tag)
	{
		if (!tag.endsWith(">"))
			return tag;
		Vector jsp = new Vector();
		StringBuffer masked = new StringBuffer();
		int i = 0;
		int j;
		while ((j = tag.indexOf("<%", i)) >= 0)
		{
			masked.append(tag.substring(i, j)).append(MARK).append(jsp.size()).append(MARK);
			i = tag.indexOf("%>", j);
			i = i < 0 ? tag.length() : i + 2;
			jsp.addElement(tag.substring(j, i));
		}
		masked.append(tag.substring(i));

		String name = PreProcXmlDocument.tagName(tag);
		boolean empty = tag.endsWith("/>") || PreProcXmlDocument.VOID.indexOf("," + name.toLowerCase() + ",") >= 0;
		String attributes = masked.substring(1 + name.length(), masked.length() - (tag.endsWith("/>") ? 2 : 1));
		StringBuffer sb = new StringBuffer("<" + name);
		Matcher m = ATTRIBUTE.matcher(attributes);
		while (m.find())
		{
			String attribute = m.group(1);
			String value = m.group(3);
			String fixed = " " + attribute;
			if (value != null || attribute.charAt(0) != MARK)
			{
				char quote = value != null && value.charAt(0) == '\'' ? '\'' : '"';
				if (value == null)
					value = attribute;
				else if (value.charAt(0) == '"' || value.charAt(0) == '\'')
					value = value.substring(1, value.length() - 1);
				fixed += "=" + quote + PreProcXmlDocument.escapeAmpersands(value) + quote;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(fixed));
		}
		m.appendTail(sb);
		sb.append(empty ? "/>" : ">");

		String fixed = sb.toString();
		for (int k = 0; k < jsp.size(); k++)
			fixed = PreProcXmlDocument.STRINGS.strSubstitute(fixed, MARK + String.valueOf(k) + MARK, (String)jsp.elementAt(k));
		return fixed;
	}
}

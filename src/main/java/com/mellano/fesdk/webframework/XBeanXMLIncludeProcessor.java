package com.mellano.fesdk.webframework;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

/**
 * Reads the property XML of an XBean (WEB-INF/JavaClassesXml/..._prop.xml)
 * with its includes resolved, for its input map.
 */
public class XBeanXMLIncludeProcessor extends JspXMLIncludeProcessor
{
	private static final Pattern INPUT_MAP = Pattern.compile("(?s)<InputMap(\\s[^>]*)?>(.*?)</InputMap>");

	/**
	 * @param fileName the file, from the web application root ("//" read as "/", which the
	 * container may refuse)
	 */
	public XBeanXMLIncludeProcessor(String fileName, ServletContext context) throws IOException
	{
		super(true, null, null, fileName.replaceAll("/+", "/"), context);
	}

	/** Returns the content of the InputMap elements, or null if there is none. */
	public String getAllInputMapBody()
	{
		Matcher m = INPUT_MAP.matcher(getAllFilesContent());
		StringBuffer body = new StringBuffer();
		boolean found = false;
		while (m.find())
		{
			body.append(m.group(2));
			found = true;
		}
		return found ? body.toString() : null;
	}
}

package com.dalvatec.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default values of tag attributes, read from WEB-INF/tagdefaults.xml. Under
 * the document element, each element is a tag (and, nested, the keys below
 * it) and its attributes are the defaults, e.g.
 * <pre>
 * &lt;tagdefaults&gt;
 *   &lt;help&gt;&lt;crm frameseturl="/help/frameset.jsp" targetWindowName="help"/&gt;&lt;/help&gt;
 * &lt;/tagdefaults&gt;
 * </pre>
 * gives <code>getattrValue("help", "crm", "frameseturl")</code>.
 */
public class TagDefaultHandler extends DefaultHandler
{
	/** "tag/key/.../attribute" to value. */
	private Hashtable m_values = new Hashtable();
	private Vector m_path = new Vector();

	/**
	 * Reads the defaults of the web application at rootDir; without the file
	 * there are no defaults.
	 */
	public void Init(String rootDir)
	{
		File file = new File(rootDir, "WEB-INF/tagdefaults.xml");
		if (!file.isFile())
			return;
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(file, this);
		}
		catch (Exception e)
		{
			System.out.println("Cannot read the tag defaults " + file + ": " + e.getMessage());
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		m_path.addElement(qName);
		StringBuffer key = new StringBuffer();
		for (int i = 1; i < m_path.size(); i++)
			key.append(m_path.elementAt(i)).append('/');
		for (int i = 0; i < attributes.getLength(); i++)
			m_values.put(key + attributes.getQName(i), attributes.getValue(i));
	}

	public void endElement(String uri, String localName, String qName)
	{
		m_path.removeElementAt(m_path.size() - 1);
	}

	public String getattrValue(String tagName, String attrName)
	{
		return (String)m_values.get(tagName + "/" + attrName);
	}

	public String getattrValue(String tagName, String propName, String attrName)
	{
		return getattrValue(tagName + "/" + propName, attrName);
	}

	public String getattrValue(String tagName, String qName, String propName, String attrName)
	{
		return getattrValue(tagName + "/" + qName + "/" + propName, attrName);
	}
}

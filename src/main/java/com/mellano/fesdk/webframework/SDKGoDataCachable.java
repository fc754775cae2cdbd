package com.mellano.fesdk.webframework;

import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Cache entry of the XML data of a Go: the XML text and its document
 * element, parsed once on first use.
 */
public class SDKGoDataCachable extends Cachable
{
	protected String m_baseGoXml = null;
	protected Element m_goDataElement = null;

	public SDKGoDataCachable(String key)
	{
		super(key);
	}

	public String getBaseGoXml()
	{
		return m_baseGoXml;
	}

	public synchronized void setBaseGoXml(String xml)
	{
		m_baseGoXml = xml;
		m_goDataElement = null;
	}

	/**
	 * Returns the document element of the Go XML, or null if there is no XML.
	 */
	public synchronized Element getGoDataElement()
	{
		if (m_goDataElement == null && m_baseGoXml != null && m_baseGoXml.length() > 0)
			m_goDataElement = parse(m_baseGoXml, getKey());
		return m_goDataElement;
	}

	/**
	 * Parses the XML text without resolving external entities.
	 */
	static Element parse(String xml, String name)
	{
		try
		{
			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(new InputSource(new StringReader(xml)));
			return parser.getDocument().getDocumentElement();
		}
		catch (Exception e)
		{
			throw new SDKGoError(3, "Parse of the GoData " + name + " failed: " + e.getMessage());
		}
	}
}

package com.dalvatec.webframework.xml.wrappers;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * DOM parser with the parser features set by name (JAXP underneath).
 */
public class DomParser
{
	private final DocumentBuilderFactory m_factory = DocumentBuilderFactory.newInstance();

	/** Sets a SAX or Xerces feature, e.g. "http://xml.org/sax/features/namespaces". */
	public void setFeature(String name, boolean value) throws ParserConfigurationException
	{
		m_factory.setFeature(name, value);
	}

	/**
	 * Parses an XML file.
	 *
	 * @param uri a file path or a URI
	 */
	public Document parse(String uri) throws ParserConfigurationException, SAXException, IOException
	{
		File file = new File(uri);
		return file.exists() ? m_factory.newDocumentBuilder().parse(file) : m_factory.newDocumentBuilder().parse(uri);
	}
}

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

	/** Parses the XML file at the path. */
	public Document parse(String path) throws ParserConfigurationException, SAXException, IOException
	{
		return m_factory.newDocumentBuilder().parse(new File(path));
	}
}

/*
 * Loads a CdoManager from an XML fragment: the fragment is wrapped in one root element and
 * streamed through a SAX parser whose CdoMgrParser handler adds Cdos and CdoCols to the given
 * manager as elements arrive. The main method reads a fragment from a file, loads a fresh manager
 * and prints it.
 */
package com.dalvatec.webframework;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;

public class CdoMgrUtl{

	private static String m_xml = "";

	public static void setXmlString(String xmlString)
	{
		m_xml = "<xml>" + xmlString + "</xml>";
	}

	/**
	 * Load a Cdo Manager from an Xml String.
	 * @param String xmlString Cdo Manager xml string.
	 * @param CdoMgr The Cdo Manager to load into.
	 */
	public static void getUpgradeCdoMgr(String xmlString, CdoManager cdoMgr)
	{
		setXmlString(xmlString);
		
		SAXParser parser = new SAXParser();
		
		CdoMgrParser app = new CdoMgrParser(parser);

		app.setCdoMgr(cdoMgr);

		// The xml wrapper gives the input a single root, so several top-level Cdo or CdoCol
		// elements still form one well-formed document.
		InputSource inputSource = new InputSource( new StringReader("<xml>" + xmlString + "</xml>"));
			
		parser.setContentHandler(app);
		try
		{
			parser.parse(inputSource);
		}
		catch(Exception e)
		{
			// A parse error is printed and swallowed, so items the handler created before the
			// error stay in cdoMgr.
			e.printStackTrace();
		}
		
		
	}
	
	
	//test
	private static String getxmlstring()
	{
		String result = "";
		BufferedReader br = null;

		try 
		{
			br = new BufferedReader(new FileReader("c:\\cdo.txt"));

			String line;

			while ((line = br.readLine()) != null) 
				result += line;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return result;
	
	}	
	/**
	 * main .
	 */
	public static void main(String[] args)
	{
		
		String xmlString = getxmlstring();
		
		CdoManager cdoMgr = new CdoManager();
		
		getUpgradeCdoMgr(xmlString, cdoMgr);
		
		System.out.println(cdoMgr.toString());
	}
}

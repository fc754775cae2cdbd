/*
 * Converts the Validation XML data islands in .jsp files to a newer format when they are still in
 * the old one. processFile reads the whole file. buildNewValidationXML parses each island, from
 * <xml id="Validation" through the next </xml>, as an XML document of its own. An island with none
 * of the ValElem, StartEndDate or NumberCondition elements goes to Old2NewValidation, and the
 * result is spliced back in its place. Any failure while handling a file is caught, and the file's
 * canonical path is appended to _BUF instead.
 */
package com.dalvatec.webframework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class looks through the Validation data islands of a file and converts
 * them to the new validation format if they are not converted yet
 * Class Name: InsertNewValidation
 */
public class InsertNewValidation extends ReadFilesImpl 
{
	public static final String _EXT = ".jsp";
	public static final String _TOKEN1 = "ValElem";
	public static final String _TOKEN2 = "StartEndDate";
	public static final String _TOKEN3 = "NumberCondition";
	
	
	
	public InsertNewValidation(String[] args)
	   throws Exception
	{
		super(args, _EXT);
	}
	
	protected void processFile(File file) 
	  throws Exception  
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));          
			StringBuffer buffer = new StringBuffer();
			String        line = "";
			while ((line = reader.readLine()) != null) 
			{           
				buffer.append(line+"\r\n");                   
			} // end of while 
			reader.close();
			PrintWriter printWriter = null;
			buffer = manipulateBuffer(buffer);		
			// The writer, which empties the file, is opened only after the conversion succeeds, so
			// an island that fails to parse leaves the file as it was.
			printWriter = new PrintWriter(new FileWriter(file));
		    
		    printWriter.print(new String(buffer));
			printWriter.close();

		}		
		catch(Exception ex)
		{
			_BUF.append(file.getCanonicalPath()+"\r\n");
		}
	}//
	
	private StringBuffer buildNewValidationXML(StringBuffer buffer,
			String startTag)  throws Exception
	{
		
		int index = 0;
		int startIdx = 0;
		int endIdx = 0;
		String xmlstr = "";
		
		while((index = buffer.indexOf(startTag, index)) != -1)
		{
			startIdx = index;    		   
			index = buffer.indexOf("</xml>", index);			    	   
			if (index==-1)
				break; // no closing tag, stop searching
			index +=6;
			endIdx = index;				  
			// Each island must be well-formed XML on its own; otherwise parse throws and the
			// file's path ends up in _BUF.
			xmlstr = buffer.substring(startIdx,endIdx);
			
			StringReader stringReader = new StringReader(xmlstr);	
			InputSource inputSource = new InputSource(stringReader);
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
			// External general and parameter entities and external DTD loading are turned off, so
			// parsing an island reads nothing outside the string.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputSource);
			
			NodeList nodeList1 = doc.getElementsByTagName(_TOKEN1);
    	   	NodeList nodeList2 = doc.getElementsByTagName(_TOKEN2);
    	   	NodeList nodeList3 = doc.getElementsByTagName(_TOKEN3);
    	   	
    	   	// If any of the three element names is found, the island counts as already converted;
    	   	// index then stays just past its </xml> and the search moves on.
    	   	if(nodeList1.getLength() == 0 && nodeList2.getLength() == 0 && nodeList3.getLength() == 0)
    	   	{
    	   		Old2NewValidation oldToNew = new Old2NewValidation(doc);
    	   		doc = oldToNew.getNewDoc();
    	   	
    	   		DOMSource source = new DOMSource(doc);  
			    StringWriter stringWriter = new StringWriter();
			    StreamResult result = new StreamResult(stringWriter);   
			    TransformerFactory transformerFactory = TransformerFactory.newInstance();   
			    Transformer transformer = transformerFactory.newTransformer();                 
			    // The XML declaration is left out because the result goes into the middle of a JSP
			    // page.
			    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			    transformer.transform(source, result);          
			    
			    xmlstr = stringWriter.toString();
    	   		//put the validation in properly
	 	        buffer.replace(startIdx, endIdx,xmlstr); 
	 	        // The search resumes after the replacement; for example, an island from 100 to 250
	 	        // replaced by 180 characters gives index 280.
	 	        index = startIdx + xmlstr.length();
    	   	}
	
		}// end while loop for finding index
				
		return buffer;
	}// end buildNewValidation
	
	
	
	private StringBuffer manipulateBuffer(StringBuffer buffer)  
	throws Exception
	{
		String validationStart = "<xml id=\"Validation\"";
		
		 buffer = buildNewValidationXML(buffer, validationStart);
		
		return buffer;
	}
	
	//method used to call class
	public static void main (String[] args) throws Exception
	{
		InsertNewValidation insertNewValidation = new InsertNewValidation(args);
		insertNewValidation.logErrors();
		
	} // end main

}//end of InsertNewVaidation

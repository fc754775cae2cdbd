/*
 * Command-line entry point that loads parser.properties from a config directory into static path
 * fields, then turns every collected JSP page into XML. Each page's XML goes through an XSL
 * stylesheet and is appended to a single JspData.xml file. The bean documents gathered across all
 * pages are then merged into ClfyXmlMetadata.xml. The static fields are shared by every instance
 * and every caller, so the constructor must run before parseJspPages, and configLocation must be
 * set before parseJspPages because it locates excludefolders.conf. Both writers serialize to
 * tempoutput.xml in the working directory before transforming it with a stylesheet from
 * xslDirectory.
 */
package com.dalvatec.webframework.metadataparser;

import com.dalvatec.webframework.metadataparser.utility.DataLibrary;
import com.dalvatec.webframework.metadataparser.utility.ParserClassMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GlobalDataParser extends ParserDriver{
	
	/**
	 * Set by the constructor from JSPLOCATION; parseJspPages rewrites it with forward slashes and
	 * takes its last path segment as the top-level folder name.
	 */
	public static String jspLocation;
	public static String codeLocation;
	public static String outputFolder;
	public static String xslDirectory;
	public static String objSchemaLocation;
	public static String dbmInitLocation;
	public static String beanXmlLocation;	
	/**
	 * Directory holding parser.properties and excludefolders.conf; set by main, or assigned
	 * directly by other callers before they call parseJspPages.
	 */
	public static String configLocation;	
	
	
	public static void main(String[] args){
		
		// Only args[0] is used; any further arguments are ignored.
		if(args.length==0){
			System.out.println(">>>>> ERROR: Please specify the location of configuration files. ");
			System.out.println(">>>>> java com.dalvatec.webframework.metadataparser.GlobalMetadataParser <config directory location>");
			System.exit(0);
		}
		
		File test = new File(args[0]);
		if(!test.exists() || !test.isDirectory()){
			System.out.println(">>>>> Config location either doesn't exist or it is not a folder/directory");
			System.out.println(">>>>> java com.dalvatec.webframework.metadataparser.GlobalMetadataParser <config directory location>");
			System.exit(0);
		}		
		configLocation = args[0];
		Properties prop = new Properties();
		try{
			// For example, args[0] = conf on Unix reads conf/parser.properties.
			FileInputStream fInput = new FileInputStream(new File(configLocation+File.separator+"parser.properties"));
		 	System.out.print("Loading properties file... ");
		 	prop.load(fInput);
			System.out.print("  Done!");
			System.out.println();
		}catch (FileNotFoundException e) {
			System.out.println();
			System.out.println("Cannot find file parser.properties. Make sure it's located in the config directory.");
			System.exit(0);
		}catch (IOException e) {
			System.out.println();
			System.out.println("Error reading data from file parser.properties. Make sure the data is correct");
			System.exit(0);
		}
		 	
		
		GlobalDataParser recursiveParserDriver = new GlobalDataParser(prop);
		DataLibrary.getInstance();
		
		recursiveParserDriver.parseJspPages();
		System.exit(0);
		
	}	
	
	/**
	 * Copies each location key into the static fields, so every new instance overwrites the paths
	 * seen by all code using them; the CLASSMAPLOCATION path is handed to readPropertyFile on a
	 * ParserClassMap that this constructor does not keep.
	 */
	public GlobalDataParser(Properties propFile){
		jspLocation = propFile.getProperty("JSPLOCATION");
		codeLocation = propFile.getProperty("CODELOCATION");
		outputFolder= propFile.getProperty("OUTPUTLOCATION");
		xslDirectory = propFile.getProperty("XSLLOCATION");
		objSchemaLocation = propFile.getProperty("OBJSCHEMALOCATION");
		beanXmlLocation = propFile.getProperty("BEANXMLLOCATION");
		dbmInitLocation = propFile.getProperty("DBMINITLOCATION");
		ParserClassMap classMap = new ParserClassMap();
		classMap.readPropertyFile(propFile.getProperty("CLASSMAPLOCATION"));		
	}

	
	/**
	 * Pages are gathered by the inherited collectJspPages into the inherited jspPages list, then
	 * streamed out as one document: a header, each page's transformed XML, and the closing tag.
	 * allBeans is filled across all pages and written afterwards; any exception is printed and
	 * skips the remaining steps, including the bean file.
	 */
	public void parseJspPages(){
		try{
			DataLibrary lib = DataLibrary.getInstance();
			Hashtable allBeans = new Hashtable();
			File excludeList = new File(configLocation+File.separator+"excludefolders.conf");
			
			collectJspPages(jspLocation,excludeList);
			
			FileOutputStream jspOutputStream = new FileOutputStream(outputFolder+File.separator+"JspData.xml");
			String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ProjectJspData timestamp=\"";
			// The timestamp is milliseconds since the epoch as a plain number, not a formatted
			// date.
			header = header + Calendar.getInstance().getTime().getTime();
			header = header + "\">";
			jspOutputStream.write(header.getBytes());
			jspOutputStream.flush();
			
			// Slashes are normalized first so lastIndexOf("/") also works on Windows paths:
			// C:\web\jsp gives topLevelFolder jsp, while a trailing separator would give an empty
			// string.
			jspLocation = jspLocation.replace('\\','/');
			String topLevelFolder = jspLocation.substring(jspLocation.lastIndexOf("/")+1);
			
			for(int i =0; i<jspPages.size(); i++){
				File currentJspPage = (File) jspPages.elementAt(i);
				//First try to find previously parsed one
				JspParser jspparser = (JspParser)lib.getPageInfo(currentJspPage.getAbsolutePath());
				//Parsed one has not been found. So, create a new one
				System.out.println("Processing "+currentJspPage.getAbsolutePath()+"... ");
				// The library lookup uses the raw absolute path, but a newly created parser gets
				// the slash-normalized one.
				if(jspparser == null){
					jspparser = new JspParser(currentJspPage.getAbsolutePath().replace('\\','/'), topLevelFolder);
					jspparser.parse();
				}
				// The same allBeans table is passed for every page, so beans accumulate over the
				// whole run.
				Document jspXml = jspparser.getPageInformation(allBeans);
				// Output is appended to the shared stream, which stays open until the footer is
				// written.
				writeXml(jspXml, jspOutputStream,"globaljspformat.xsl");
			}
			String footer = "</ProjectJspData>";
			jspOutputStream.write(footer.getBytes());
			jspOutputStream.flush();			
			jspOutputStream.close();
			writeBeanXmlData(allBeans);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Serializes the document with indentation to tempoutput.xml in the current working directory,
	 * runs the named stylesheet from xslDirectory over it, and appends the result to outputStream
	 * without closing the stream. writeBeanXmlData uses the same temp file name, and both methods
	 * lock this instance.
	 */
	private synchronized void writeXml(Document xml, FileOutputStream outputStream, String xslTemplate){
		try{
			//First format xml Document
			OutputFormat format = new OutputFormat(xml);
			format.setPreserveSpace(true);
			format.setIndenting(true);
			File tempFile = new File("tempoutput.xml");
			
			FileWriter fWriter = new FileWriter(tempFile);
			synchronized(this){
				XMLSerializer serializer = new XMLSerializer(fWriter, format);
				serializer.serialize(xml);
				fWriter.flush();
				fWriter.close();
			}
			//Now transform it using xsl style sheet
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer(new StreamSource(xslDirectory+"/"+xslTemplate));
			
			transformer.transform(new StreamSource(tempFile), new StreamResult(outputStream));
			
			outputStream.flush();
			// The temp file is deleted only after a successful transform; on an exception it stays
			// behind.
			tempFile.delete();
		}catch(Exception e){
			System.out.println(">>>>> ERROR(0): Unexpected error has occurred!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a ClarifyWorkerBeans root with a millisecond timestamp by parsing a literal string,
	 * then deep-imports each bean document's root element under it, because nodes from one DOM
	 * document cannot be appended to another directly. The merged document is formatted through
	 * globalbeanformat.xsl into ClfyXmlMetadata.xml in outputFolder.
	 */
	private synchronized void writeBeanXmlData(Hashtable allBeans){
		try{
			DOMParser parser = new DOMParser();
			String temp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ClarifyWorkerBeans timestamp=\"";
			temp = temp + Calendar.getInstance().getTime().getTime();
			temp = temp + "\"></ClarifyWorkerBeans>";
			parser.parse(new InputSource(new StringReader(temp)));
			
			Document wbXml = parser.getDocument();
			// Hashtable key order is unspecified, so beans appear in no guaranteed order.
			Enumeration enumr = allBeans.keys();
			while(enumr.hasMoreElements()){
				Document beanDoc = (Document)allBeans.get(enumr.nextElement());
				Node importedNode = wbXml.importNode(beanDoc.getDocumentElement(),true);
				wbXml.getDocumentElement().appendChild(importedNode);
			}

			// write formatted xml document to file, using apache parser
			OutputFormat	format = new OutputFormat(wbXml);
			format.setPreserveSpace(true);
			format.setIndenting(true);
			File tempFile = new File("tempoutput.xml");
			FileWriter fWriter =  new FileWriter(tempFile);
			XMLSerializer	serializer = new XMLSerializer(fWriter, format);
			serializer.serialize(wbXml);
			fWriter.flush();
			fWriter.close();
			
			// use xsl style sheet to make human readable beanxml file
			System.out.print("Writing out final metadata file ("+outputFolder+File.separator+"ClfyXmlMetadata.xml)...");
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer(new StreamSource(xslDirectory+"/"+"globalbeanformat.xsl"));
			// The output stream for the final file is created inline and not closed here.
			transformer.transform(new StreamSource(tempFile), new StreamResult(new FileOutputStream(new File(outputFolder+File.separator+"ClfyXmlMetadata.xml"))));
			System.out.print("\t done.");
			
			tempFile.delete();
			
		}catch(Exception e){
			System.out.println(">>>>> ERROR(0): Unexpected error has occurred!");
			e.printStackTrace();
		}
	}
	
	
}

/*
 * Command-line tool that reports which JSP pages lead to a given page. It first finds worker beans
 * in ClfyXmlMetadata.xml whose Go elements have an id mentioning the page. It then scans
 * JspData.xml for WorkerBean elements naming those beans and prints each one's parent page name.
 * Settings come from parser.properties in the current working directory, loaded by the
 * constructor. The optional runParser argument first regenerates both XML files through
 * GlobalDataParser.
 */
package com.dalvatec.webframework.metadataparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JspParametersReader {

	private String pageName="";
	private String jspLocation;
	private Properties properties = null;
	
	/**
	 * Finds out which page(s) invoke the given JSP page
	 */
	public static void main(String[] args) {
		if(args.length<1){
			System.out.println("Usage:  JspParametersReader <pagename> [runParser].  If runParser is specified entire source will be parsed" +
							  "again in order to refresh the information files");
			return;
		}	
		JspParametersReader jspParametersReader = new JspParametersReader();
		jspParametersReader.setPageName(args[0]);
		
		if(args.length ==2 && args[1].equals("runParser"))
			jspParametersReader.doReparse();
		
		jspParametersReader.analyzePage();
	}

	public JspParametersReader() {
		initializeSettings();
	}
	
	
	/**
	 * Keeps only the file name, so a/b\c.jsp becomes c.jsp.
	 */
	private void setPageName(String page){
		page = page.replace('\\','/');
		page = page.substring(page.lastIndexOf("/")+1);
		pageName = page;
	}
	
	private void initializeSettings(){
		properties = new Properties();
		try{
			FileInputStream fInput = new FileInputStream(new File("parser.properties"));
			properties.load(fInput);
		}catch (FileNotFoundException e) {
			System.out.println("Cannot find file parser.properties. Make sure it's placed into the same directory where the project files are.");
			System.exit(0);
		}catch (IOException e) {
			System.out.println("Error reading data from file parser.properties. Make sure the data is correct");
			System.exit(0);
		}		
	}
	
	private void doReparse(){
		// parseJspPages reads excludefolders.conf from configLocation, so it is pointed at the
		// current directory, where parser.properties was also read.
		GlobalDataParser.configLocation = ".";
		GlobalDataParser parser = new GlobalDataParser(properties);
		parser.parseJspPages();
	}
	
	private void analyzePage(){
		findInvokePages();
	}

	/**
	 * Returns invoking page names, each stored as its own key and value, or null when no bean
	 * matches or a read fails; analyzePage discards the result.
	 */
	private Hashtable findInvokePages(){
		DOMParser parser = new DOMParser();
		try{
			InputSource source = new InputSource(new FileReader(new File(properties.getProperty("OUTPUTLOCATION")+File.separator+"ClfyXmlMetadata.xml")));
			parser.parse(source);
			
			// The page name's extension is swapped for .xml; only the first dot counts, so
			// login.jsp becomes login.xml and a.b.jsp becomes a.xml.
			if(pageName.indexOf(".")!=-1)
				pageName = pageName.substring(0, pageName.indexOf("."))+".xml";
			else
				pageName = pageName+".xml";
			//Collect names of the worker beans into a hashtable
			Hashtable allWorkerBeans = new Hashtable();
			Document wbData = parser.getDocument();
			NodeList nextPages = wbData.getElementsByTagName("Go");
			for(int i=0; i<nextPages.getLength(); i++){
				Element nextPage = (Element)nextPages.item(i);
				String attribute = nextPage.getAttribute("id");
				// This is a substring test, so login.xml also matches an id containing
				// mylogin.xml.
				if(attribute.indexOf(pageName)!=-1){
					// The bean name is the id of the Go element's parent; storing it as both key
					// and value removes duplicates.
					String wbName = ((Element)nextPage.getParentNode()).getAttribute("id");
					allWorkerBeans.put(wbName, wbName);
				}
			}
			
			System.out.println("Found "+allWorkerBeans.size()+" beans");
			if(allWorkerBeans.size()>0){
				//Collect names of the invoking pages into a hashtable
				Hashtable allInvokationPages = new Hashtable();
				source = new InputSource(new FileReader(new File(properties.getProperty("OUTPUTLOCATION")+File.separator+"JspData.xml")));
				// The same DOMParser is reused for the second file, after the first document has
				// been fully read.
				parser.parse(source);
				
				Document jspData = parser.getDocument();
				NodeList workerBeans = jspData.getElementsByTagName("WorkerBean");
				for(int i=0; i<workerBeans.getLength(); i++){
					Element workerBean = (Element)workerBeans.item(i);
					String attribute = workerBean.getAttribute("name");
					
					Enumeration enumr = allWorkerBeans.keys();
					while(enumr.hasMoreElements()){
						String currentWbName = (String)enumr.nextElement();
						// Also a substring test, so one WorkerBean name can match several bean
						// names.
						if(attribute.indexOf(currentWbName) != -1){
							// The invoking page is the name attribute of the WorkerBean's parent
							// element.
							String invokationPage = ((Element)workerBean.getParentNode()).getAttribute("name");
							System.out.println("Invoke page: "+invokationPage);
							allInvokationPages.put(invokationPage,invokationPage);
						}
					}
				}
				return allInvokationPages;
			}

		}catch(FileNotFoundException e){
			System.out.println("Unable to find file WBData.xml. Make sure it exists in the same directory where your project files are."+
						"  If you are unable to find WBData.xml file, please run this class with runParser argument: JspParametersReader <pagename> [runParser]");
			e.printStackTrace();
			System.exit(0);
		}catch(IOException e){
			System.out.println(	"System error reading information form WBData.xml. Please make sure that file exists and is not corrupted. You may run this class with runParser argument: "+
						"JspParametersReader <pagename> [runParser] in order to regenerate WBData.xml file.");
		}catch(SAXException e){
			System.out.println("Error reading xml from WBData.xml file. You may run this class with runParser argument: " + 
							   "JspParametersReader <pagename> [runParser] in order to regenerate WBData.xml file");
			e.printStackTrace();
		}
		return null;
	}	
}

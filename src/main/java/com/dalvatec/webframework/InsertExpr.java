/*
 * Rewrites .jsp files in place by treating each `<xml ... </xml>` island as an XML document and
 * adding an Expr element to it. processFile reads a file into a buffer and cuts out each island in
 * turn. It escapes the JSP scriptlet markers so the island parses, runs manipulateDocument and
 * convertToExpr on the DOM, serializes and unescapes the result, and splices it back before
 * writing the whole buffer over the file. A file whose processing throws is not written, and its
 * path is appended to the inherited _BUF.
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * This class looks through the xml data islands of a file, processes their
 * ConditionCdoInfo elements and writes the islands back into the file
 * Class Name: InsertExpr
 */
public class InsertExpr extends ReadFilesImpl 
{
	/**
	 * Extension handed to the superclass constructor together with the command-line arguments.
	 */
	public static final String _EXT = ".jsp";
	public static boolean _debug = false;
	
	
	/**
	 * Bounds of the island currently being rewritten in buffer; endIdx is exclusive and both are
	 * overwritten for every island.
	 */
	int startIdx = 0;	
	int endIdx = 0;
	
	public InsertExpr()
	{
		super();		
	}
//	constructor uses super to read in files
	public InsertExpr(String[] args) 
	   throws Exception
	{
		super(args, _EXT);
	}
//	this method parses the xml data islands of the file and writes them back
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
				// Lines are rejoined with CRLF whatever the original endings were, so the
				// rewritten file always uses CRLF.
				buffer.append(line+"\r\n");                   
			} // end of while 
			reader.close();
			//load the data islands and use domdocument to process			
			String startTag = "<xml";
			String xmlstr = "";
			int index = 0;
			
			while((index = buffer.indexOf(startTag, index)) != -1) 
			{
				startIdx = index;
	    	   index = buffer.indexOf("</xml>", index);
	    	   if (index!=-1) 
	    	   {
	    		   // Adds the length of "</xml>" so the closing tag is included; an island
	    		   // starting at 10 whose "</xml>" starts at 50 gives endIdx 56.
	    		   index +=6;
	    		   endIdx = index;

	    		 //copy baseline xml into string
	    		 xmlstr = buffer.substring(startIdx,endIdx);
	    		 
	    		 // JSP markers are not legal XML, so they are entity-escaped before parsing and
	    		 // restored afterwards.
	    		 xmlstr = encodeServerSideCode(xmlstr);

	    		 //use domdocument to process the data island
    		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 	
    		    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		        DocumentBuilder builder = factory.newDocumentBuilder();
                StringReader stringReader = new StringReader(xmlstr);       
                InputSource inputSource = new InputSource(stringReader);  
	            Document doc = builder.parse(inputSource);
	            
	            doc  = manipulateDocument(doc);
		        
			    DOMSource source = new DOMSource(doc);  
			    StringWriter stringWriter = new StringWriter();
			    StreamResult result = new StreamResult(stringWriter);   
			    TransformerFactory transformerFactory = TransformerFactory.newInstance();   
			    Transformer transformer = transformerFactory.newTransformer();                 
			    // Omitting the declaration keeps the output usable as an inline island; indenting
			    // may change the island's original whitespace.
			    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			    transformer.transform(source, result);            
			    
			    xmlstr = stringWriter.toString();
			    // Any "&lt;%" or "%&gt;" that already stood in the island literally is also turned
			    // into a JSP marker here.
			    xmlstr = decodeServerSideCode(xmlstr);
			        	   
	    		 //copy modified xml into original file
			 // replace buffer
			    buffer.replace(startIdx, endIdx,xmlstr);     
			    // Resumes the search after the inserted text so the rewritten island is not
			    // scanned again; a 90-character result at startIdx 10 resumes at 100.
			    index = startIdx + xmlstr.length();

		    	 }
	    	   else
	    	   {
	    		   // no closing tag, stop searching
	    		   break;
	    	   }
		     } // end of while
			
			
			PrintWriter printWriter = new PrintWriter(new FileWriter(file));
			printWriter.print(new String(buffer));
			printWriter.close();   
			reader.close();

		 }           
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Because the file write sits after the loop inside the try, an exception on any
			// island leaves the file on disk untouched.
			_BUF.append(file.getCanonicalPath()+"\r\n");
		}	

}// end process file
	
	//converts every ConditionCdoInfo node of the document
	private Document manipulateDocument(Document doc)
	{
		// The list is live and in document order; appending Expr adds no ConditionCdoInfo, so its
		// length stays fixed during the loop.
		NodeList listCCI = doc.getElementsByTagName("ConditionCdoInfo");
	    	 
	    	 traceOut("looping throuhg CCI");
	    	 for (int nCCI = 0; nCCI < listCCI.getLength(); nCCI++)
	    	 {
	    		 Node nodeCCI = listCCI.item(nCCI);
	    		 Node nodeExpr = convertToExpr(doc, nodeCCI);
	    		 // An Expr is added only if there is at least one DisableInfo and no Expr
	    		 // descendant yet, so running the tool twice does not duplicate it.
	    		 if (nodeExpr != null && ((Element) nodeCCI).getElementsByTagName("Expr").getLength() == 0) nodeCCI.appendChild(nodeExpr);
	    		 
	    	 }//end for listCCI
	    	
	    return doc;
	     
	}// end manipulateDocument
	 
	 /**
	  * Returns a new Expr not yet attached, or null when the element has no DisableInfo child; one
	  * DisableInfo gives Expr/CdoInfo, while three give Expr/Or with three CdoInfo children.
	  */
	 public Node convertToExpr(Document doc, Node nodeCCI)
	 {
		 Element eleCCI = null;
		 Element eleExpr = null;
		 
		 eleCCI = (Element) nodeCCI;
		 String name = eleCCI.getAttribute("name");
		 traceOut("CCI.name="+name);
		 NodeList listDI = eleCCI.getChildNodes();
		 if(listDI!= null && listDI.getLength() >0)
		 {
			 Element parentCI =null;
			 int countDI = 0;
			 traceOut("looping through CCI child nodes");
			 for (int nDI = 0; nDI < listDI.getLength(); nDI++)
			 {				   					    							 
				 Node nodeDI = listDI.item(nDI);
				 // Only direct children are examined; nested DisableInfo elements are ignored.
				 if(nodeDI.getNodeType()==Node.ELEMENT_NODE && nodeDI.getNodeName().equals("DisableInfo"))
				 {
					 Element eleDisableInfo = (Element) nodeDI;
					 countDI++;
					 if(countDI==1)
					 {
						 eleExpr = doc.createElement("Expr");
						 parentCI = eleExpr;
						 traceOut("added expr to DI");
					 }
					 
					 //from the second DisableInfo on, the conditions are grouped under an Or
					 if(countDI==2)
					 {
						 // firstCI is the CdoInfo built for the first DisableInfo; it is moved
						 // under the new Or so every condition ends up as a sibling there.
						 Node firstCI = eleExpr.getFirstChild();
						 Element eleAnd = doc.createElement("Or");
						 parentCI = eleAnd;
						 eleExpr.removeChild(firstCI);
						 eleExpr.appendChild(eleAnd);
						 eleAnd.appendChild(firstCI);
						 traceOut("added And to expr");
					 }
					 //get DisableInfo.field
					 String field = eleDisableInfo.getAttribute("field");
					 traceOut("DI#" +countDI+ ".field=" +field);
					 Node textDI = null;
					 String textValue = null;
					 //get DisableInfo Data aka Value
					 NodeList listDIChildNodes = nodeDI.getChildNodes();
					 // If several text children exist, the last one wins; if there are none,
					 // textValue stays null.
					 for(int nDIChild=0;nDIChild < listDIChildNodes.getLength();nDIChild++)
					 {
						 if(listDIChildNodes.item(nDIChild).getNodeType()==Node.TEXT_NODE)
						 {
							 textDI = listDIChildNodes.item(nDIChild);
							 textValue = textDI.getNodeValue();
							 traceOut("nodeDIChild#" + nDIChild + ".text=" + textDI.getNodeValue());
						 }
					 }//end nDIChild for
					 
					 Element eleCdoInfo = doc.createElement("CdoInfo");
					 // The name comes from the enclosing ConditionCdoInfo and the field from the
					 // DisableInfo; the operator is always Eq.
					 eleCdoInfo.setAttribute("name", name);
					 eleCdoInfo.setAttribute("field", field);
					 eleCdoInfo.setAttribute("op", "Eq");
					 Text textCI = doc.createTextNode(textValue);
					 eleCdoInfo.appendChild(textCI);
					 parentCI.appendChild(eleCdoInfo);
				 }
			 }//end for nDI
		 }// end if DI
		 return eleExpr;
	 }//end convertToExpr
	 
	 private void traceOut(String mesg)
	 {
		 if (_debug)
			 System.out.println(mesg);
	 }

	 
	 private String encodeServerSideCode(String xmlstr)
	 {
		 String strServerSideTagBegin = "<%";
		 String strServerSideTagEnd = "%>";
		 String strServerSideTagBeginEncoded = "&lt;%";
		 String strServerSideTagEndEncoded = "%&gt;";
		 
		 	// replaceAll takes a regex, but these markers contain no metacharacters, so they match
		 	// literally.
		 	xmlstr = xmlstr.replaceAll(strServerSideTagBegin, strServerSideTagBeginEncoded);
    		xmlstr = xmlstr.replaceAll(strServerSideTagEnd, strServerSideTagEndEncoded);
    		
    		return xmlstr;
	 }
	 
	 private String decodeServerSideCode(String xmlstr)
	 {
		 String strServerSideTagBeginEncoded = "&lt;%";
		 String strServerSideTagEndEncoded = "%&gt;";
		 String strServerSideTagBegin = "<%";
		 String strServerSideTagEnd = "%>";
		    
		    // Undoes encodeServerSideCode on the serialized island text.
		    xmlstr = xmlstr.replaceAll(strServerSideTagBeginEncoded, strServerSideTagBegin);
    		xmlstr = xmlstr.replaceAll(strServerSideTagEndEncoded, strServerSideTagEnd);
    		
    		return xmlstr;
	 }
//	entry point
	public static void main (String[] args) throws Exception
	{
		// The constructor passes the arguments and the .jsp extension to the superclass; logErrors
		// is called only after it returns.
		InsertExpr insertExpr = new InsertExpr(args);
		insertExpr.logErrors();

	} // end main
} // end of class InsertExpr

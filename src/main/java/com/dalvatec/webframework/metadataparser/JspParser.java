/*
 * Scans a JSP file line by line and collects page metadata: the page name from the file path, the
 * title, hidden input fields and Java String assignments. Blocks for includes, binding XML,
 * validation XML, choice lists and cdo tags go to superclass methods. Each line is tested against
 * an ordered chain of substring checks, so only the first matching kind is handled. String
 * assignments read before the title let a title made of one expression be resolved, and the parser
 * registers itself with DataLibrary when it reads a title.
 */
package com.dalvatec.webframework.metadataparser;

import com.dalvatec.webframework.metadataparser.dataobjects.HiddenInputField;
import com.dalvatec.webframework.metadataparser.utility.DataLibrary;
import com.dalvatec.webframework.metadataparser.utility.ParserClassMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class JspParser extends Parser {
	
	/**
	 * Filled in file order by processHiddenField; getHiddenFields returns this same list.
	 */
	Vector hiddenFields = new Vector();
	/**
	 * Maps a variable name to the raw text after "=", quotes included; a later assignment to the
	 * same name replaces the earlier one.
	 */
	Hashtable javaVariableNames = new Hashtable();
	public JspParser(String jspFileLocation, String topLevelFolder){
		jspFileToParse = jspFileLocation;
		this.topLevelFolder = topLevelFolder;
	}
	/**
	* Reads JSP files and retrieves necessary information
	*/
	@Override
	public void parse(){
		try{
			//get page name
			jspFileToParse = jspFileToParse.replace('\\', '/');
			// For example, "C:\web\pages\login.jsp" becomes "C:/web/pages/login.jsp" and the page
			// name becomes "login".
			pageFile = jspFileToParse.substring(jspFileToParse.lastIndexOf("/")+1,jspFileToParse.lastIndexOf("."));
			
			BufferedReader fileReader = new BufferedReader(new FileReader(new File(jspFileToParse)));
			try{
			String line="";
			while((line = fileReader.readLine()) != null){
				line = line.trim();
				// Any line with "@" and "include" counts as an include directive; a failure there
				// is printed and the scan goes on.
				if(line.indexOf("@")!=-1 && (line.indexOf("include")!=-1 || line.indexOf("INCLUDE") !=-1)){
					try{
						readIncludePageName(line);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				else if(line.indexOf("<xml id=\"DataBinding\"")!=-1){ //read out binding xml data
					StringBuffer stringBE = readXml(line, fileReader, "/xml", null, false);
					processBindingXML(stringBE);
				}
				else if(line.indexOf("choiceListName")!= -1){
					processChoiceListNode(line);
				}
				else if(line.indexOf("<input type=\"hidden\"")!= -1){
					processHiddenField(line);
				}
				else if(line.indexOf("xml id=\"Validation\"")!= -1 && line.indexOf("!--")==-1){
					StringBuffer stringBE = readXml(line, fileReader, "/xml", null, false);
					processValidationXml(stringBE);
				}
				else if(line.indexOf("<clfy:cdo")!= -1 && line.indexOf("<%--")==-1 && line.indexOf("<!--")==-1){
					StringBuffer stringBE = new StringBuffer();
					stringBE.append(line);
					// The line after the opening tag is kept only if it starts no scriptlet or
					// processing instruction; the line after that seeds readXml, which reads up to
					// the closing cdo tag.
					line = fileReader.readLine();
					if(line.indexOf("<?")==-1 && line.indexOf("<%")==-1)
						stringBE.append(line);
					line = fileReader.readLine();
					stringBE.append(readXml(line, fileReader,"/clfy:cdo", null,false));
					processCdoData(stringBE);
				}
				else if((line.indexOf("<title")!= -1 && line.indexOf("</title") != -1) || (line.indexOf("<TITLE")!= -1 && line.indexOf("</TITLE") != -1)){
					getPageTitle(line);
					DataLibrary lib = DataLibrary.getInstance();
					lib.storePageInfo(jspFileToParse, this);
				}
				else if((line.indexOf("<title")!= -1) ||(line.indexOf("<TITLE")!= -1)){ // title is not placed on one line
					String titleLine = line;
					boolean keepReading = true;
					// Lines are joined with no separator until one holds the closing tag.
					while(keepReading){
						line = fileReader.readLine();
						if(line.indexOf("</title")!= -1 || line.indexOf("</TITLE")!= -1)
							keepReading = false;
						titleLine = titleLine + line;
					}
					getPageTitle(titleLine);
					DataLibrary lib = DataLibrary.getInstance();
					lib.storePageInfo(jspFileToParse, this);
				}
				else if(line.startsWith("String")&&line.indexOf("=")!=-1&&line.indexOf(";")!=-1){ // java String variable found?
					line = line.trim();
					// For example, `String t = "Home";` stores the name "t" with the value
					// "\"Home\"", quotes kept.
					String varValue = line.substring(line.indexOf("=")+1, line.indexOf(";"));
					varValue = varValue.trim();
					String varName = line.substring(line.indexOf(" ")+1,line.indexOf("="));
					varName = varName.trim();
					javaVariableNames.put(varName,varValue);
				}
			}
			}finally{
				fileReader.close();
			}
		}catch (IOException e) {
			System.out.println(">>>>> WARNING(0): Unable to read jsp file "+jspFileToParse+"  -> Check program arguments.");
		}
	}
	
	private void processHiddenField(String line){
		try{
			int nameIndex = line.indexOf("name=");
			// Skips "name=" and its opening quote, so `name="acct" id="a1"` gives "acct".
			String tempLine = line.substring(nameIndex+5+1);
			String name = tempLine.substring(0,tempLine.indexOf("\""));
			if(name.indexOf("<%=")!=-1)
				name = findRealFieldName(name);
			String value = "";
			int valueIndex = line.indexOf(" value");
			if(valueIndex!=-1){
				// Skipping six characters past " value" leaves `="x" ...`, and the next step moves
				// past the opening quote. The value ends at a quote followed by a space, else at a
				// space before "/", else at "/". A scriptlet value becomes empty.
				tempLine = line.substring(valueIndex+5+1);
				tempLine = tempLine.substring(tempLine.indexOf("\"")+1).trim();
				if(tempLine.indexOf("\" ")!=-1)
					value = tempLine.substring(0, tempLine.indexOf("\" "));
				else if(tempLine.indexOf(" ") < tempLine.indexOf("/") && tempLine.indexOf(" ")!=-1)
					value = tempLine.substring(0,tempLine.indexOf(" ")).trim();
				else if(tempLine.indexOf("/")!=-1)
					value = tempLine.substring(0, tempLine.indexOf("/")).trim();
				else
					value = "";
				if(value.indexOf("<%=")!=-1)
					value = "";					
			}
			int idIndex = line.indexOf("id=");
			tempLine = line.substring(idIndex+3+1);
			String id = tempLine.substring(0,tempLine.indexOf("\""));
			
			HiddenInputField hiddenField = new HiddenInputField(name,id,value);
			hiddenFields.add(hiddenField);
		}catch(Exception e){}
	}
	
	private String findRealFieldName(String name){
		try{
			String className = name;
			// The text between brackets goes to getMappedVariableName, and whatever follows "%>"
			// is appended to its result.
			if(className.indexOf("earchConditionNameMapping")!=-1){
				String tempName = className;
				className = className.substring(className.indexOf("[")+1, className.indexOf("]"));
				return getMappedVariableName(className)+tempName.substring(tempName.indexOf("%>")+2);
			}else{
				className = name.substring(name.indexOf("<%=")+3,name.indexOf("."));
			}
			String varName = "";
			if(className.equals("com")){
				className = name.substring(name.indexOf("<%=")+3,name.lastIndexOf("."));
				className = className.substring(className.lastIndexOf(".")+1);
				// For "<%=com.x.FooI.BAR%>", the class name is the last segment before the final
				// dot ("FooI") and the variable is "BAR". The length minus two removes the
				// trailing "%>".
				varName = name.substring(name.lastIndexOf(".")+1,name.length()-2);
			}
			else{
				varName = name.substring(name.indexOf(".")+1,name.length()-2);
			}
			// If ParserClassMap has no location for the class, a warning is printed and the
			// expression is returned unchanged.
			if(ParserClassMap.getClassLocation(className)==null){
				System.out.println(">>>>> WARNING(3): Unable to use class: "+className+ " in "+ pageFile);
				return name;
			}
			// A class name ending in "I" is looked up as an interface.
			if(className.endsWith("I"))
				return ParserClassMap.getInterfaceVariable(className,varName);
			else
				return ParserClassMap.getClassVariable(className,varName);
		}catch (Exception e) {
			System.out.println(">>>>> WARNING(2): Unable to process hidden field name: "+name);
		}
		return name;
	}
	
	private void getPageTitle(String line){
		// Takes the text between the first ">" and the first "</". If it has both ":" and "%s",
		// only the part before the colon is kept.
		pageTitle = line.substring(line.indexOf(">")+1,line.indexOf("</"));
		if((pageTitle != null)&&(pageTitle.indexOf(":")!=-1)&&pageTitle.indexOf("%s")!=-1){
			pageTitle = pageTitle.substring(0,pageTitle.indexOf(":"));
			if(pageTitle.indexOf("[")!=-1)
				pageTitle = (pageTitle.substring(0,pageTitle.indexOf("[")))+(pageTitle.substring(pageTitle.indexOf("]")+1));
		}
		if(pageTitle != null && pageTitle.indexOf("[")!= -1){
			pageTitle = pageTitle.substring(0,pageTitle.indexOf("["))+pageTitle.substring(pageTitle.indexOf("]")+1);
			pageTitle = pageTitle.trim();
		}
		if(pageTitle != null && pageTitle.indexOf("<%=")!= -1){
			String javaLine = pageTitle;
			pageTitle = pageTitle.substring(0,pageTitle.indexOf("<%="))+pageTitle.substring(pageTitle.lastIndexOf(">")+1);
			pageTitle = pageTitle.trim();
			if(pageTitle.equals("")){  // could be just <%=variable%> inside title?
				// For "<%=pageTitle%>", stripping the expression leaves an empty title. The name
				// is then "pageTitle", and its stored value, with quotes removed, becomes the
				// title. If the name was never stored, the title stays empty.
				String varName = javaLine.substring(javaLine.indexOf("<%=")+3, javaLine.indexOf(">")-1);
				if(javaVariableNames.get(varName)!=null){
					String varValue = (String)javaVariableNames.get(varName);
					varValue = varValue.replaceAll("\"","");
					pageTitle = varValue;
				}
			}
		}
	}
	
	/**
	 * Returns the live list, so changes by the caller show up in this parser.
	 */
	public Vector getHiddenFields(){
		return hiddenFields;
	}
	

}

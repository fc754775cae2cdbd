package com.dalvatec.webframework.metadataparser.utility;

import com.dalvatec.webframework.metadataparser.GlobalDataParser;
import com.dalvatec.webframework.metadataparser.Parser;
import com.dalvatec.webframework.metadataparser.dataobjects.DataField;
import com.dalvatec.webframework.metadataparser.dataobjects.DataObject;
import com.dalvatec.webframework.metadataparser.dataobjects.ViewDataField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Loads the Clarify components from the schema file into a memory resident
 * cache.  Lists loaded:
 * 
 * ALL schema objects' data fields - both common data type and database
 * ALL & ONLY xfilters from dbminit.dat
 * 
 * When any component is asked for it should be able to provide both the common data
 * type name and the database field.
 */
public class DataLibrary { 
	
	/*****************************************************************
	 * Class Attributes
	 ****************************************************************/
	private static DataLibrary instance = null;
	
	/*****************************************************************
	 * Instance Attributes
	 ****************************************************************/ 
	private Hashtable dataObjects = new Hashtable();
	private Hashtable pageTitles = new Hashtable();
	private Hashtable xFilters = new Hashtable();
	private Document xmlDocument;
	
	
	/**
	 * private constructor
	 *
	 */
	private DataLibrary() {
		LibraryParser libParser = new LibraryParser();
		

		// load schema file into memory
		System.out.print("Loading schema file into memory...");
		libParser.parseXMLObjectLibrary();
		System.out.print("\t Done.");
		System.out.println();
		
		// load dbminit.dat file into memory
		System.out.print("Loading dbminit.dat into memory...");
		libParser.parseDbmInitLibrary();
		System.out.print("\t Done.");
		System.out.println();

	}
	

	/**
	 * Returns the singleton instance, loading the library on first use.
	 * @return
	 */
	public static DataLibrary getInstance() {
		if (instance == null) {
			instance = new DataLibrary();
		}
		
		return instance;
		
	}
	
	public Hashtable getAllDataObjects() {
		return this.dataObjects;
	}
	
	public DataObject getDataObject(String objectName) {
		Object obj = (Object)this.dataObjects.get(objectName);
		if(obj != null)  {
			return (DataObject)obj;
		}
		else {
			return null;
		}
	}
	
	public String getXFilterView(String xFilterName) {
		if (this.xFilters.get(xFilterName) != null) {
			return (String)xFilters.get(xFilterName);
		}
		
		return null;
	}
	
	public void storePageInfo(String pageFile, Parser data) {
		if (data == null) {
			return;
		}
		pageTitles.put(pageFile, data);
	}
	
	public String getPageTitle(String pageFile) {
		Object result = pageTitles.get(pageFile);
		if (result == null) {
			return null;
		}
		
		return ((Parser)result).getJspPageTitle();
		
	}
	
	public Parser getPageInfo(String pageFile) {
		return (Parser)pageTitles.get(pageFile);
	}
	
/****************************************************************************************************************
 * LibraryParser - inner class to read the various parts of the library in
 ***************************************************************************************************************/
	private class LibraryParser {
		
		/**
		 * public constructor.
		 *
		 */
		public LibraryParser() {
			
		}

		/**
		 * Given the plain-text schema file, each section in the schema is parsed into a 
		 * DataObject and stored in the memory resident cache (the dataObjects
		 * Hashtable).
		 */
		public void parseObjectLibrary() {
				try {
					BufferedReader fileReader = new BufferedReader(new FileReader(new File(GlobalDataParser.objSchemaLocation)));
					String line = "";
					
					int i = 1;
					while ((line = fileReader.readLine()) != null) {

						if (line.indexOf("OBJECT") != -1) {
							DataObject dataObj = new DataObject();
							dataObj.setName(line.substring(line.indexOf(" ") + 1, line.lastIndexOf(" ")));
							
							// process the fields section
							processDataObjectFields(dataObj, fileReader);

							// add object to HASHTABLE 
							DataLibrary.this.dataObjects.put(dataObj.getName(), dataObj);
							i++;
						}
						else if (line.indexOf("VIEW") != -1) {
							
							DataObject dataObj = new DataObject();
							dataObj.setName(line.substring(line.indexOf(" ") + 1, line.lastIndexOf(" ")));
							dataObj.setIsView(true);
							// add view to group of data objects
							DataLibrary.this.processViewObjectFields(dataObj, fileReader);
							DataLibrary.this.dataObjects.put(dataObj.getName(), dataObj);
							
						}
						
					}
				} catch (FileNotFoundException fileNotFound) {
					System.out.println(">>>>> ERROR(0): Object Schema file can not be located at " + GlobalDataParser.objSchemaLocation);
					System.exit(0);
				} catch (IOException ioProblem) {
					System.out.println(">>>>> ERROR(1): Unable to read object.schema file");
				}
		}
		
		/**
		 * Called from DataLibrary() constructor
		 * given the xml-based schema file, each section in the schema is parsed into a 
		 * DataObject and stored in the memory resident cache 
		 */
		public void parseXMLObjectLibrary() {
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			    Document doc = docBuilder.parse (new File(GlobalDataParser.objSchemaLocation));
			    doc.getDocumentElement().normalize();
			    
				// get list of DataObjects in xml and traverse..
			    NodeList listOfObjects = doc.getElementsByTagName("object");
			    int oTotal = listOfObjects.getLength();
			    for(int s=0; s<oTotal; s++){
			      	Node objectNode = listOfObjects.item(s);
			    	// process each DataObject - adds to memory resident collection
					DataLibrary.this.processXMLDataObjectFields((Element)objectNode); 
			    }
			   
			    //get list of Views in xml and traverse..
			    NodeList listOfViews = doc.getElementsByTagName("view");
			    int vTotal = listOfViews.getLength();
			    for (int ii=0; ii<vTotal; ii++) {
			    	Node vNode = listOfViews.item(ii);
			    	//add it to the collection
			    	DataLibrary.this.processXMLViewObjectFields((Element)vNode);
			    }
			    System.out.println("end of job");    
			}
			catch (FileNotFoundException fileNotFound) {
				System.out.println(">>>>> ERROR(0): Object Schema file can not be located at " + GlobalDataParser.objSchemaLocation);
				System.exit(0);
			} 
			catch (IOException ioProblem) {
				System.out.println(">>>>> ERROR(1): Unable to read objectSchema.xml file");
			}
			catch (SAXParseException err) {
			    System.out.println ("** Parsing error" + ", line " + err.getLineNumber () + ", uri " + err.getSystemId ());
			    System.out.println(" " + err.getMessage ());
			    
			}
			catch (SAXException e) {
			    Exception x = e.getException ();
			    ((x == null) ? e : x).printStackTrace ();
			}
			catch (Throwable t) {
			    t.printStackTrace ();
			}
		    
		}
		
		
		public void parseDbmInitLibrary() {

			try {
					BufferedReader fileReader = new BufferedReader(new FileReader(new File(GlobalDataParser.dbmInitLocation)));
					String line = "";
					
					int i = 1;
					while ((line = fileReader.readLine()) != null) { // read all object headings
						String xFilterName = "";
						String xFilterView = "";
						
						if ( (line.indexOf("OBJECT") != -1) && (line.indexOf("xfilter") != -1) ) {
 
							while ( ( (line = fileReader.readLine()) ).indexOf("END_OBJECT") == -1) {
								
								if (line.indexOf("FIELDS") != -1) {
									while ( ( (line = fileReader.readLine()) ).indexOf("END_FIELDS") == -1) {									
										if ((line.indexOf("name") != -1) && (line.indexOf("type_name") == -1)) {
											xFilterName = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
											xFilterName = xFilterName.trim();
										}

										if ((line.indexOf("type_name") != -1)) {
											xFilterView = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
											xFilterView = xFilterView.trim();
										}
									}

									DataLibrary.this.xFilters.put(xFilterName, xFilterView);										
									xFilterName = "";
									xFilterView = "";
								}
							}
						}

					}
				} catch (FileNotFoundException fileNotFound) {
					System.out.println(">>>>> ERROR(0): DBM Init file can not be located at " + GlobalDataParser.dbmInitLocation);
					System.exit(0);
				} catch (IOException ioProblem) {
					System.out.println(">>>>> ERROR(1): Unable to read dbminit.dat file");
				}
				
		}



		/**
		 * Acts as controller for the FIELD section of the schema file.
 		 * @param dataObj DataObject to which the DataFields will belong
		 * @param fileReader
		 */
		private void processDataObjectFields(DataObject dataObj, BufferedReader fileReader) throws IOException{
			String line = "";
			while ( ( (line = fileReader.readLine()) ).indexOf("OBJECT_END") == -1) {
				if (line.indexOf("FIELDS") != -1) {
					while ( ( (line = fileReader.readLine()) ).indexOf("FIELDS_END") == -1) {
						if ( ( (line.indexOf("CMN_DATA_TYPE") != -1) && (line.indexOf("DB_DATA_TYPE") != -1))) {

							DataField field = new DataField();
							
							field.setName(line.substring(0, line.indexOf("CMN_DATA_TYPE")).trim());
							
							field.setDataTypeAndSize(line.substring(line.indexOf("=") + 2, 
																  line.indexOf("DB_DATA_TYPE") - 2), 
													line.substring(line.lastIndexOf("=") + 1)
													);
	
							// Need to read until we get to the end of the line
							//without this we don't see them UNLESS they come at
							//the end of the field definition
							while ( ( (line = fileReader.readLine()) ).indexOf(",") == -1 
									&& !line.trim().equals("") 
									&& line.indexOf("FIELDS_END") == -1) {
								if (line.indexOf("ARRAY_SIZE") != -1) {
									if (line.lastIndexOf(" ") > line.indexOf("=")) {
										field.setSize(line.substring(line.indexOf("=") + 1, line.lastIndexOf(" ")));
									}
									else {
										field.setSize(line.substring(line.indexOf("=") + 1));
									}
								}
								
							}
							
							//do not include devlogic in the library
							if (!field.getName().equals("dev")) {
								field.setParentObject(dataObj.getName());
								dataObj.addField(field);
							}
						}
						
						if (line.indexOf("FIELDS_END") != -1) {
							break;
						}
					}
				}
				
				
				/**
				 * RELATIONS section
				 */
				if (line.indexOf("RELATIONS") != -1) {
					while ( ( (line = fileReader.readLine()) ).indexOf("RELATIONS_END") == -1) {
						if ( (line.indexOf("MTO") != -1) ||
								(line.indexOf("OTM") != -1) ||
								(line.indexOf("OTOP") != -1) ||
								(line.indexOf("OTOF") != -1) ) {
							
							DataField field = new DataField();
							
							field.setRelation(true);
							line = line.substring(0, line.lastIndexOf(" ") - 1);
							//strip the trailing word; what precedes it is the name
							
							field.setName(line.substring(0, line.lastIndexOf(" ")).trim());
							// do not include devlogic in the library
							if (!field.getName().equals("dev")) {
								field.setParentObject(dataObj.getName());
								dataObj.addField(field);
							}
						}
						if (line.indexOf("RELATIONS_END") != -1) {
							break;
						}
					}
				}
			}
		}
	
    }
	
	
	

/****************************************************************************************************************
 * processViewObjectFields - process all the view objects in the schema.objects file - this is called from within
 * the LibraryParser
 ***************************************************************************************************************/
	private void processViewObjectFields(DataObject dataObj, BufferedReader fileReader) throws IOException{
		String line = "";
		while ( ( (line = fileReader.readLine()) ).indexOf("VIEW_END") == -1) {
			if (line.indexOf("FIELDS") != -1) {
				
				while ( ( (line = fileReader.readLine()) ).indexOf("FIELDS_END") == -1) {
					if ( (line.indexOf("FROM") != -1) && (line.indexOf("COMMENT") == -1)) {
						ViewDataField field = new ViewDataField();
						
						field.setName(line.substring(0, line.indexOf("FROM")).trim());
						String parents = line.substring(line.indexOf("FROM") + 5).trim();
						if ((parents.lastIndexOf(" ") > parents.indexOf(".")) ||
								(parents.lastIndexOf('\t') > parents.indexOf("."))) {
							//need to grab the rest of the string without the comment
							String temp = parents.substring(parents.indexOf("."));
							if (parents.lastIndexOf(" ") > parents.indexOf(".")) {
								temp = temp.substring(0, temp.indexOf(" "));
							}
							else {
								temp = temp.substring(0, temp.indexOf('\t'));
							}
							//1st half parents do not change, proper temp attached
							parents = parents.substring(0, parents.indexOf(".")).trim() + temp.trim();
						}
						field.setParentObject(parents.substring(0, parents.indexOf(".")));
						field.setParentField(parents.substring(parents.indexOf(".") + 1));
						dataObj.addField(field);
					}
					else if ( (line.indexOf("CMN_DATA_TYPE") != -1) && (line.indexOf("DB_DATA_TYPE") != -1)) {

						DataField field = new DataField();
						field.setName(line.substring(0, line.indexOf("CMN_DATA_TYPE")).trim());
						
						field.setDataTypeAndSize(line.substring(line.indexOf("=") + 2, 
															  line.indexOf("DB_DATA_TYPE") - 2), 
												line.substring(line.lastIndexOf("=") + 1)
												);

						// Need to read until we get to the end of the line
						while ( ( (line = fileReader.readLine()) ).indexOf(",") == -1 
								&& !line.trim().equals("") 
								&& line.indexOf("FIELDS_END") == -1) {
							if (line.indexOf("ARRAY_SIZE") != -1) {
								if (line.lastIndexOf(" ") > line.indexOf("=")) {
									field.setSize(line.substring(line.indexOf("=") + 1, line.lastIndexOf(" ")));
								}
								else {
									field.setSize(line.substring(line.indexOf("=") + 1));
								}
							}
							
						}
						field.setParentObject(dataObj.getName());
						dataObj.addField(field);
					}
					if (line.indexOf("FIELDS_END") != -1) {
						break;
					}
				}
			}
			
			
		}
	}
	
	/**
	 * Process an object in the xml-based schema file.
	 * @param objectNode 
	 * 	schema object to parse
	 */
	private void processXMLDataObjectFields(Element objectNode){
		
		// new mem-resident data object
		DataObject dataObj = new DataObject();
		
		// get object name & push to dataObj
		dataObj.setName(objectNode.getAttribute("name").toString());
		
		//traverse fields for node - add them to dataObject
	    NodeList fieldList = objectNode.getElementsByTagName("field");
	    int nFields = fieldList.getLength();
		if (nFields <= 0)		return;
		
		//process the fields information
	    for(int ii=0; ii<nFields; ii++){
	     	Element fieldNode = (Element)fieldList.item(ii);
					
	        DataField field = new DataField();
	        
	     	field.setName(fieldNode.getAttribute("name"));
	     	
	     	//get the common and database data types
	        String cmnDataType = 
	        	fieldNode.getAttribute("common_data_type").toString();                        
	        String dbDataType = 
	        	fieldNode.getAttribute("database_data_type").toString();
	     	if ((cmnDataType != null) && !(cmnDataType.equals("")) && 
	     		(dbDataType != null) && !(dbDataType.equals(""))) {
	     		field.setDataTypeAndSize(cmnDataType, dbDataType);
			}
	     	
	     	//set the array size -> not every attribute has it, do only if
	     	//available
	        String arrySize = fieldNode.getAttribute("array_size").toString();                    
	    	if ((arrySize != null) && !(arrySize.equals(""))) {
	    		field.setSize(arrySize);
	    	}

			//not currently including the dev logic fields in the library
			if (!field.getName().equals("dev")) {
				//link the field to its parent object
				field.setParentObject(dataObj.getName());
				
				//add the field to this data object
				dataObj.addField(field);

			}
	    }//end for -> DataFields added to dataObj fields
	    
	    //Next -> relation section - same as fields section without
	    //	datatype information
	    //determine what type of relation
	    //set via xml field information
	    //add it to the datafields collection of this object
		
		//traverse relation section of object node
	    NodeList relationList = objectNode.getElementsByTagName("relation");
	    int nRelations = relationList.getLength();
		if (nRelations <= 0) {
			dataObjects.put(dataObj.getName(), dataObj);
			return;
		}

		//process the relation information
	    for(int jj=0; jj<nRelations; jj++){
	    	Element relationNode = (Element)relationList.item(jj);
	    	
	    	//relation is also a DataField...
	        DataField field = new DataField();
	        
	        String relType = 
	        	relationNode.getAttribute("relation_type").toString();                        
	        if (relType.equals("MTO") ||
			relType.equals("OTM") ||
			relType.equals("OTOP") ||
			relType.equals("OTOF")) {
	        	field.setRelation(true);
	        }
		    
		    String relName = relationNode.getAttribute("name").toString();
		    if ((relName != null) && !(relName.equals(""))) {
		    	field.setName(relName);
		    }
			//not currently including the dev logic fields in the library
			if (!field.getName().equals("dev")) {

				//add the field to this data object
				field.setParentObject(dataObj.getName());
				dataObj.addField(field);
			}
	    }
	    
	    dataObjects.put(dataObj.getName(), dataObj);		
	}
	        
	/*
	 * process the views
	 */
	private void processXMLViewObjectFields(Element vNode) {		
		// new mem-resident view data object
		DataObject dataObj = new DataObject();
		
		// get object name & push to dataObj
		String vName = vNode.getAttribute("name").toString();
		dataObj.setName(vName);
		dataObj.setIsView(true);

		//traverse fields for node - add them to dataObject
	    NodeList fieldList = vNode.getElementsByTagName("field");
	    int nFields = fieldList.getLength();
		if (nFields <= 0)		return;
		
		//process the fields information
	    for(int ii=0; ii<nFields; ii++){
	     	Element fieldNode = (Element)fieldList.item(ii);
					
	        ViewDataField field = new ViewDataField();
	        
	        String fieldName = fieldNode.getAttribute("name").toString();
	     	field.setName(fieldName);
			
	     	//check for parents information - if it exist set parent
	     	//info
	     	String fromTable = fieldNode.getAttribute("from_table").toString();
	     	String fromField = fieldNode.getAttribute("from_field").toString();
	     	if ((fromTable != null) && !(fromTable.equals("")) &&
	     	    (fromField != null) && !(fromField.equals(""))) {
	     		field.setParentObject(fromTable);
	     		field.setParentField(fromField);
	     	}
	     	else {
	     		//set parent info = field info 
	     		field.setParentField(fieldName);
	     		field.setParentObject(dataObj.getName());
	     		
		     	//get the common and database data types
		        String cmnDataType = 
		        	fieldNode.getAttribute("common_data_type").toString();                        
		        String dbDataType = 
		        	fieldNode.getAttribute("database_data_type").toString();
		     	if ((cmnDataType != null) && !(cmnDataType.equals("")) && 
		     		(dbDataType != null) && !(dbDataType.equals(""))) {
		     		field.setDataTypeAndSize(cmnDataType, dbDataType);
				}
		     	
		     	//set the array size -> not every attribute has it, do only if
		     	//available
		        String arrySize = fieldNode.getAttribute("array_size").toString();                    
		    	if ((arrySize != null) && !(arrySize.equals(""))) {
		    		field.setSize(arrySize);
		    	}

	     	}
	     	
			//add field to view 
			dataObj.addField(field);

	    }//end fields for object
	    dataObjects.put(dataObj.getName(), dataObj);	
	}     
    	    
		
}

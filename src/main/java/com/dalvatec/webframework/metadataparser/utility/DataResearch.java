/*
 * Fills in database mapping for worker-bean XML elements whose table or column is not named. It
 * matches names against the data objects and fields held by the DataLibrary singleton, preferring
 * the longest name found inside the given text. It writes dbObject, dbField, datatype, size,
 * htmlId and htmlLabel attributes, and stores a numeric HRSTCS_COMMENTS code saying which lookup
 * succeeded. findCdoData builds Field children for a CDO element from one of three sources: the
 * next page's XML, the data object, or the binding elements. researchRequestField tries a fixed
 * series of sources and stops at the first hit. DOM elements are changed in place and returned,
 * and parsed JSP pages are cached in the DataLibrary.
 */
package com.dalvatec.webframework.metadataparser.utility;

import com.mellano.fesdk.webframework.JspXMLIncludeProcessor;
import com.dalvatec.webframework.metadataparser.GlobalDataParser;
import com.dalvatec.webframework.metadataparser.JspParser;
import com.dalvatec.webframework.metadataparser.Parser;
import com.dalvatec.webframework.metadataparser.dataobjects.BindingElement;
import com.dalvatec.webframework.metadataparser.dataobjects.DataField;
import com.dalvatec.webframework.metadataparser.dataobjects.DataObject;
import com.dalvatec.webframework.metadataparser.dataobjects.ViewDataField;

import java.io.File;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class contains static methods that research our database information
 * library to find the appropriate data source or CDO element when it is not
 * immediately identified in the worker bean XML.
 */

public class DataResearch
{
    /**
     * Each code is stored as its decimal string in an element's HRSTCS_COMMENTS attribute to
     * record which lookup filled that element in; for example, CODE_6 is written as "6".
     */
    public static final int CODE_0 = 0; //Found table/field from cdoname
    public static final int CODE_1 = 1; //Found field from dbObject
    public static final int CODE_2 = 2; //found table/field from dataobject
    public static final int CODE_3 = 3; //Found table from referenced objid
    public static final int CODE_4 = 4; //Urlparameter
    public static final int CODE_5 = 5; //cdoObject attribute
    public static final int CODE_6 = 6; //objid field of a load bean attribute
    public static final int CODE_7 = 7; //Found from page name
    public static final int CODE_8 = 8; //Found from output param set

    /**
     * Appends one Field child to wbCdoNode for each field the CDO is expected to carry and returns
     * the same node. The field list comes from the next page's XML, or from the resolved data
     * object, or from binding elements whose CdoName matches. The required attribute is then set
     * from fieldsToValidate, from lbAttribute, or from objid rules. Runs under the class lock,
     * like the other synchronized methods here.
     */
    public static synchronized Element findCdoData(Element wbCdoNode,
    									String lbAttribute,
										Hashtable fieldsToValidate,
										Vector allBEs)
    {
            
        DataObject dObj = null;
        DataLibrary data = DataLibrary.getInstance();
        // An explicit dbObject attribute is looked up exactly; otherwise the CdoName is matched by
        // name, and a hit is written back as dbObject with code "0".
        if (wbCdoNode.getAttribute("dbObject") != null && !wbCdoNode.getAttribute("dbObject").equals(""))
        {
            String dbObject = wbCdoNode.getAttribute("dbObject");
            dObj = data.getDataObject(dbObject);
        }
        else{        	
	        dObj = researchDataObject(wbCdoNode.getAttribute("CdoName"));
	        if (dObj != null)
	        {
	            wbCdoNode.setAttribute("dbObject", dObj.getName());
	            wbCdoNode.setAttribute("HRSTCS_COMMENTS", new Integer(0).toString());
	        }
        }
        
        
        boolean objectDiscovered = true;
        // When nothing matches, a new DataObject named after the CDO is used so that dObj is never
        // null below; whether it has field names decides which branch builds the fields.
        if(dObj == null)
        {
        	objectDiscovered = false;
        	dObj = new DataObject();
        	dObj.setName(wbCdoNode.getAttribute("CdoName"));
        }

        Hashtable fieldList = new Hashtable();

        // The owner document must contain a NextPage element, or item(0) is null and this line
        // throws. Its text has everything from the last dot replaced by ".xml" and is placed under
        // the JSP folder, so "orderEdit.jsp" becomes jspLocation + "/orderEdit.xml".
        Node nextPageText = wbCdoNode.getOwnerDocument().getElementsByTagName("NextPage").item(0).getFirstChild();
        String xmlNextPage = nextPageText == null ? "" : nextPageText.getNodeValue();
        if(!xmlNextPage.trim().equals(""))
        {
        	xmlNextPage = xmlNextPage.substring(0, xmlNextPage.lastIndexOf(".")) + ".xml";
        	xmlNextPage = GlobalDataParser.jspLocation + "/" + xmlNextPage;
        	// Paths containing "message_popup" are not read, so fieldList stays empty for them.
        	if(xmlNextPage.indexOf("message_popup")==-1)
        	{
        		fieldList = researchDataObjectThroughNextPage(dObj, xmlNextPage);	
        	}
        }


        Enumeration fieldNames = null;
        boolean markRequired = false;
        // Names from the next page win over the data object's own names. If nothing is listed for
        // validation, every field the next page uses is marked required.
        if(fieldList.size() > 0)
        {
        	fieldNames = fieldList.keys();   
        	if(fieldsToValidate.size() == 0)
        		markRequired = true;     	
        }
        else
        	fieldNames = dObj.getFieldNames();

        // Three cases: the data object has fields; it has none but the next page listed some; or
        // neither, in which case binding elements for this CDO supply the names.
        if (dObj.getFieldNames().hasMoreElements())
        {
            while (fieldNames.hasMoreElements())
            {
                String fieldName = (String) fieldNames.nextElement();
                DataField f = (DataField) dObj.getField(fieldName);
                // A name taken from the next page that the data object does not define gives null
                // here and is skipped.
                if (f != null)
                {
                	if(f.getClass().getName().indexOf("ViewDataField") != -1)
                		f = (ViewDataField) f;
                	
                	//Unless this DataField refers to another object or field, create the field.
                	if(!f.isRelation())
                	{
	                    Element cdoParamField = wbCdoNode.getOwnerDocument().createElement("Field");
	                    cdoParamField.setAttribute("name", fieldName);
	                    cdoParamField.setAttribute("dbField", f.getDbField());
	                    cdoParamField.setAttribute("dbObject", dObj.getName());
	                    cdoParamField.setAttribute("cdoObject", wbCdoNode.getAttribute("CdoName"));
	                    cdoParamField.setAttribute("datatype", f.getDataType());
	                    cdoParamField.setAttribute("size", f.getSize());
	                    
	                    cdoParamField = findFieldHtmlLabelAndId(cdoParamField, allBEs);
	                    
	                    // Starts as not required; the checks below are tried in order and only the
	                    // first that applies can change it.
	                    cdoParamField.setAttribute("required", "false");
	                    
	                    // markRequired is only true when fieldsToValidate is empty, so this branch
	                    // runs whenever there is anything to validate.
	                    if (fieldsToValidate.size() != 0 && !markRequired)
	                    {
	                    	cdoParamField = checkValidationRequirement(cdoParamField, null, wbCdoNode, fieldsToValidate, allBEs);      	                       
	                    }
	                    else if (lbAttribute != null && !lbAttribute.equals("") && fieldName.indexOf("objid") != -1)
	                    {
	                        cdoParamField.setAttribute("required", "true");
	                        cdoParamField.setAttribute("datatype", "Long Integer");
	                        cdoParamField.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_6).toString());
	                    }
	                    else if(markRequired)
	                    	cdoParamField.setAttribute("required", "true");
	                    else
	                    {
	                    	// Without other rules, an objid field is required only when the
	                    	// WorkerBeanName text contains "Edit". A missing WorkerBeanName
	                    	// element is printed and ignored, and the datatype is still forced to
	                    	// Long Integer.
	                    	if(fieldName.indexOf("objid") != -1)
	                    	{
	                    		try{
		                    		String wbName = wbCdoNode.getOwnerDocument().getElementsByTagName("WorkerBeanName").item(0).getFirstChild().getNodeValue();                    		
		                    		if(wbName != null && wbName.indexOf("Edit") != -1)
		                    		{
		                    			cdoParamField.setAttribute("required", "true");                	
		                    		}     
	                    		}catch(Exception e)
	                    		{
	                    			e.printStackTrace();
	                    		}
	                    		cdoParamField.setAttribute("datatype", "Long Integer");
	                    	}
	                    	else
	                    		cdoParamField.setAttribute("required", "false");
	                    }             
	                    wbCdoNode.appendChild(cdoParamField);
                	}
                }
            }
        }
        else if(fieldList.size() > 0)
        {       
            // No data object fields are known, so each next-page name becomes a Field with blank
            // database attributes and is always required.
            while (fieldNames.hasMoreElements())
            {
                String fieldName = (String) fieldNames.nextElement();
                Element field = wbCdoNode.getOwnerDocument().createElement("Field");
                field.setAttribute("name", fieldName);
                field.setAttribute("dbField", "");
                field.setAttribute("dbObject", "");
                field.setAttribute("cdoObject", wbCdoNode.getAttribute("CdoName"));
                field.setAttribute("datatype", "");
                field.setAttribute("size", "");
                field = findFieldHtmlLabelAndId(field, allBEs);
                field.setAttribute("required", "true");
                wbCdoNode.appendChild(field);
            }            
        }
        else
        {     
            // Only binding elements whose CdoName equals this node's CdoName exactly, case
            // included, produce fields here.
            for (int beCounter = 0; beCounter < allBEs.size(); beCounter++)
    		{
    			BindingElement be = (BindingElement) allBEs.elementAt(beCounter);                		    		                    				                    				
    			if (be.getCdoName().equals(wbCdoNode.getAttribute("CdoName")))
                {
                    Element field = wbCdoNode.getOwnerDocument().createElement("Field");
                    field.setAttribute("name", be.getCdoFieldName());
                    field.setAttribute("dbField", "");
                    field.setAttribute("dbObject", "");
                    field.setAttribute("cdoObject", wbCdoNode.getAttribute("CdoName"));
                    field.setAttribute("datatype", "");
                    field.setAttribute("size", "");
                    field = findFieldHtmlLabelAndId(field, allBEs);

                    field.setAttribute("required", "false");

                    if(fieldsToValidate.size() != 0)
                    	field = checkValidationRequirement(field, null, wbCdoNode, fieldsToValidate, allBEs);
                    else if (lbAttribute != null && !lbAttribute.equals("") && be.getCdoFieldName().indexOf("objid") != -1)
                    {
                        field.setAttribute("required", "true");
                        field.setAttribute("datatype", "Long Integer");
                        field.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_6).toString());
                    }
                    else
                    	field.setAttribute("required", "false");                                        
                    wbCdoNode.appendChild(field);
                }
    		}
        }
    
        // The same node is returned; callers see the appended Field children on the element they
        // passed in.
        return wbCdoNode;
    }
    
    /**
     * Resolves the data object the same way findCdoData does. On a hit, it overwrites dbObject
     * with the object's name and sets code "0", even when dbObject was already given; on a miss,
     * the node is returned unchanged.
     */
    public static synchronized Element findCdoInformation(Element wbCdoNode)
    {
    	DataObject dObj = null;
    	DataLibrary data = DataLibrary.getInstance();
        if(wbCdoNode.getAttribute("dbObject") != null && !wbCdoNode.getAttribute("dbObject").equals(""))
        {
            String dbObject = wbCdoNode.getAttribute("dbObject");
            dObj = data.getDataObject(dbObject);
        }
        else
        	dObj = researchDataObject(wbCdoNode.getAttribute("CdoName"));      
        
        if(dObj != null)
        {
        	wbCdoNode.setAttribute("dbObject", dObj.getName());
            wbCdoNode.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_0).toString());
        }
            
    	return wbCdoNode;
    }
    
    /**
     * Returns {datatype, size} for a field of a named data object. It tries the exact field name
     * first, then the longest contained name via researchField. Both entries stay "" when the
     * object or field is not found.
     */
    public static synchronized String[] findFieldDataAndSize(String objectName, String fieldName)
    {
    	String[] result = new String[2];
    	result[0] = "";
    	result[1] = "";
    	
    	try{    		
    	
	    	DataLibrary data = DataLibrary.getInstance();
	    	DataObject dObj = data.getDataObject(objectName);
	    	if(dObj != null)
	    	{
	    		DataField f = (DataField) dObj.getField(fieldName);
	    		if(f == null)
	    			f = researchField(dObj, fieldName);
	    		
	    		if(f != null)
	    		{
	    			if(f.getClass().getName().indexOf("ViewDataField") != -1)
	    				f = (ViewDataField) f;

	    			result[0] = f.getDataType();
	    			result[1] = f.getSize();
	    		}
	    	}
    	}catch(NullPointerException e)
    	{
    		// A NullPointerException is printed and swallowed; entries not yet filled keep "".
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * Picks the field whose name occurs inside the lowercased fieldName, keeping the longest. For
     * example, "CaseObjid" becomes "caseobjid"; with fields "case" and "objid", both match and
     * "objid" (5 chars) beats "case" (4). Returns null when nothing matches or dataObj is null.
     */
    private static DataField researchField(DataObject dataObj, String fieldName)
    {
    	if(dataObj == null)
    		return null;
       	    	    
    	Enumeration e = dataObj.getFieldNames();
    	String candidateName = "";
    	
    	while(e.hasMoreElements())
    	{
    		String name = (String) e.nextElement();
    		// Only the searched text is lowercased, so a field name with capitals never matches.
    		// On equal lengths the strict ">" keeps whichever came first in enumeration order.
    		if(fieldName.toLowerCase().indexOf(name) != -1)
    			if(name.length() > candidateName.length())
    				candidateName = name;
    	}
    	
    	if(candidateName.equals(""))
    		return null;
    	else
    	{
    		return dataObj.getField(candidateName);    		    		    	
    	}
    }
    
    
    /**
     * Finds the library data object whose key, in one of three spellings, occurs inside
     * objectName, preferring the longest key; returns null when none does. objectName must not be
     * null.
     */
    private static DataObject researchDataObject(String objectName)
    {
		DataLibrary data = DataLibrary.getInstance();
		String candidateName = "";
		
		// "resolution" is tested before "solution" because it contains it. An alias replaces the
		// whole name, so "resolutionObjid" is searched only as "workaround".
		if(objectName.toLowerCase().indexOf("resolution") != -1)
			objectName = "workaround";
		else if(objectName.toLowerCase().indexOf("solution") != -1)
			objectName = "probdesc";
		else if(objectName.toLowerCase().indexOf("servicepart") != -1)
			objectName = "site_part";

		Enumeration e = data.getAllDataObjects().keys();
		while(e.hasMoreElements())
		{
			String name = (String) e.nextElement();
			String check0 = name;
			String check1 = name;
			// For a key with an underscore, two more spellings are tried: without underscores, and
			// with the part after the first underscore moved to the front. For "site_part" these
			// are "sitepart" and "partsite".
			if(name.indexOf("_") != -1)
			{
				check0 = name.replaceAll("_", "");	
				check1 = name.substring(name.indexOf("_")+1,name.length()) + name.substring(0, name.indexOf("_"));
			}
			if((objectName.toLowerCase().indexOf(name) != -1 || objectName.toLowerCase().indexOf(check0) != -1 || objectName.toLowerCase().indexOf(check1) != -1))
			{
				// Among matching keys the longest wins, so "site_part" beats a shorter key such as
				// "site" for "ServicePart".
				if(name.length() > candidateName.length())
					candidateName = name;
			}
		}
		if(candidateName.equals(""))
		{
			return null;
		}
		else
		{
			return data.getDataObject(candidateName);
		}
    }

    
    /**
     * Tries sources in a fixed order and returns at the first one that yields a field. The order
     * is: the given dbObject (code 1), dataObjectName (2), an objid name (3), an objid URL
     * parameter (4), cdoObject (5) and pageName (7). dataObjectName and pageName must not be null.
     * When nothing matches, the element is returned unchanged.
     */
    public static synchronized Element researchRequestField(Element requestField, String dataObjectName, String pageName, Vector allBEs)
    {
	    String name = requestField.getAttribute("name");
        String dbObject = requestField.getAttribute("dbObject");
        String cdoObject = requestField.getAttribute("cdoObject");
        String dbField = requestField.getAttribute("dbField");

    	// Only runs when the table is known but the column is not. This step sets no datatype or
    	// size.
    	if (dbField.equals("") && !dbObject.equals(""))
    	{
        	DataLibrary data = DataLibrary.getInstance();
        	DataObject dataObject = data.getDataObject(dbObject);
        	DataField f = researchField(dataObject, name);

            if (f != null)
            {
            	if(f.getClass().getName().indexOf("ViewDataField") != -1)
            		f = (ViewDataField) f;
                requestField.setAttribute("dbObject", f.getParentObject());
                requestField.setAttribute("dbField", f.getDbField());
                requestField = findFieldHtmlLabelAndId(requestField, allBEs);
                requestField.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_1).toString());
                
                return requestField;
            }
    	}

        // Applies the same aliases as researchDataObject but then looks the name up exactly,
        // lowercased, so "Case" finds only the key "case".
        if (!dataObjectName.equals(""))            
        {
            
            //This is a check to make sure that our data object names are standardised.
            if(dataObjectName.toLowerCase().indexOf("resolution") != -1)
    			dataObjectName = "workaround";
    		else if(dataObjectName.toLowerCase().indexOf("solution") != -1)
    			dataObjectName = "probdesc";
    		else if(dataObjectName.toLowerCase().indexOf("servicepart") != -1)
    			dataObjectName = "site_part";
            
            DataLibrary data = DataLibrary.getInstance();
            DataObject myDataObject = data.getDataObject(dataObjectName.toLowerCase());
            
            if (myDataObject != null)
            {
            	
            	DataField f = (DataField) researchField(myDataObject, name);
                if (f != null)
                {
                	if(f.getClass().getName().indexOf("ViewDataField") != -1)
                		f = (ViewDataField) f;
                    requestField.setAttribute("dbObject", f.getParentObject());
                    requestField.setAttribute("dbField", f.getDbField());
                    requestField.setAttribute("datatype", f.getDataType());
                    requestField = findFieldHtmlLabelAndId(requestField, allBEs);
                    requestField.setAttribute("size", f.getSize());
                    requestField.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_2).toString());
                    return requestField;
                }
            }
        }

        // An objid field is mapped to the objid column of the data object its own name points to;
        // for example, "contactObjid" resolves through the "contact" key.
        if (name.toLowerCase().indexOf("objid") != -1)
        {
            DataObject dObj = researchDataObject(name);
            if (dObj != null)
            {
            	// The matched data object must define a field named "objid", or f is null and the
            	// next line throws.
            	DataField f = (DataField) dObj.getField("objid");

                requestField.setAttribute("dbObject", f.getParentObject());
                requestField.setAttribute("dbField", "objid");
                requestField.setAttribute("datatype", "Long Integer");
                requestField = findFieldHtmlLabelAndId(requestField, allBEs);
                requestField.setAttribute("size", f.getSize());
                requestField.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_3).toString());
                return requestField;
            }
            
            // The URL parameter is used only when the field name gave no data object and the
            // parameter itself mentions objid.
            String urlParam = requestField.getAttribute("urlParameterName");
            if (!urlParam.equals("") && urlParam.toLowerCase().indexOf("objid") != -1)
            {
                DataObject newDataObj = researchDataObject(urlParam);
                if(newDataObj != null)
                {
                	DataField f = (DataField) newDataObj.getField("objid");
	                requestField.setAttribute("dbObject", f.getParentObject());
	                requestField.setAttribute("dbField", "objid");
	                requestField.setAttribute("datatype", "Long Integer");
	                requestField = findFieldHtmlLabelAndId(requestField, allBEs);
	                requestField.setAttribute("size", f.getSize());
	                requestField.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_4).toString());
	                return requestField;
                }
            }
        }
        
        // The cdoObject is matched to a data object by name, then the field by the longest
        // contained field name.
        if (!cdoObject.equals(""))
        {
        	DataObject dObj = researchDataObject(cdoObject);
        	if(dObj != null)
        	{
        		DataField f;
        		f = (DataField) researchField(dObj, name);
        		if(f != null)
        		{
        			if(f.getClass().getName().indexOf("ViewDataField") != -1)
        				f = (ViewDataField) f;
        			requestField.setAttribute("dbField", f.getDbField());
        			requestField.setAttribute("dbObject", f.getParentObject());
        			requestField.setAttribute("datatype", f.getDataType());        			
        			requestField = findFieldHtmlLabelAndId(requestField, allBEs);
        			requestField.setAttribute("size", f.getSize());
        			requestField.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_5).toString());
	                return requestField;
        		}
        	}
		}
        
        
        // Last resort: the page name is treated as a data object name.
        if (!pageName.equals(""))            
        {
            DataObject dObj = researchDataObject(pageName);
            if(dObj != null)
            {
            	DataField f;
            	f = (DataField) researchField(dObj, name);
            	if(f != null)
            	{
            		if(f.getClass().getName().indexOf("ViewDataField") != -1)
            			f = (ViewDataField) f;
            		requestField.setAttribute("dbField", f.getDbField());
            		requestField.setAttribute("dbObject", f.getParentObject());
            		requestField.setAttribute("datatype", f.getDataType());
            		    			    			
            		requestField = findFieldHtmlLabelAndId(requestField, allBEs);
            		requestField.setAttribute("size", f.getSize());
            		requestField.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_7).toString());
            		return requestField;
            	}
            }
        }
        
        return requestField;
    }
    
    
    /**
     * Sets required="true" on cdoParam when a binding element links one of the fieldsToValidate
     * keys to this field. It never sets "false", so callers reset the value first.
     */
    public static synchronized Element checkValidationRequirement(Element cdoParam, Element boField, Element cdoNode, Hashtable fieldsToValidate, Vector allBEs)
    {            	
       	if(cdoParam != null)
       	{       	
	       	// An objid field on a worker bean whose name contains "Edit" is always required. The
	       	// document must have a WorkerBeanName element here, since nothing catches the failure.
	       	if(cdoParam.getAttribute("name").indexOf("objid") != -1)
	       	{
	       		String wbName = cdoParam.getOwnerDocument().getElementsByTagName("WorkerBeanName").item(0).getFirstChild().getNodeValue();                    		
	       		if(wbName != null && wbName.indexOf("Edit") != -1)
	       		{
	       			cdoParam.setAttribute("required", "true");
	       			cdoParam.setAttribute("datatype", "Long Integer");
	       			return cdoParam;
	       		}     
	       	}
       	}
       	
       	// Keys of fieldsToValidate are compared to binding-element HTML names ignoring case, so
       	// "TXTTITLE" matches "txtTitle". Each key is checked against every binding element.
       	Enumeration e = fieldsToValidate.keys();
       	while (e.hasMoreElements())
       	{
       		String requiredField = (String) e.nextElement();
       		for (int beCounter = 0; beCounter < allBEs.size(); beCounter++)
    		{
    			BindingElement be = (BindingElement) allBEs.elementAt(beCounter);
    			// With a boField, the column name comes from boField's dbField; without one, from
    			// cdoParam's dbField. In both cases a match on cdoParam's htmlId also counts.
    			if(boField != null)
    			{
    				if (be.getHtmlName().equalsIgnoreCase(requiredField) && 
    					be.getCdoFieldName().equalsIgnoreCase(boField.getAttribute("dbField")))
    				{
    					cdoParam.setAttribute("required", "true");
    				}
    				else if(cdoParam.getAttribute("htmlId").equals(be.getHtmlName()) && 
    						be.getHtmlName().equalsIgnoreCase(requiredField))
    				{
    					cdoParam.setAttribute("required", "true");
    				}
    			}
    			else
    			{
    				if (be.getHtmlName().equalsIgnoreCase(requiredField) && 
        					be.getCdoFieldName().equalsIgnoreCase(cdoParam.getAttribute("dbField")))
    				{
        				cdoParam.setAttribute("required", "true");
    				}
    				else if (be.getHtmlName().equalsIgnoreCase(requiredField) && 
        					cdoParam.getAttribute("htmlId").equals(be.getHtmlName()))
        			{
        				cdoParam.setAttribute("required", "true");
        			}
    			}
    		}
 
       	}        	     	        	
       	return cdoParam;
    }
    
 
    public static Element traverseIncludePages(Element wbCdoInfo, Vector includePages, String topLevelFolder)
    {
    	System.out.println("Trying to find data on " + wbCdoInfo.getAttribute("CdoName"));
    	for(int i = 0; i < includePages.size(); i++)
    	{
    		System.out.println("Checking " + topLevelFolder + File.separator + (String) includePages.elementAt(i));    		
    	}
    	
    	return wbCdoInfo;
    }
    
    
    /**
     * Copies the HTML name and label of the first binding element that maps to this field's
     * cdoObject and name. Both the CDO pair and the collection pair are compared, ignoring case.
     * Table elements are searched through their collection binding elements. Without a match the
     * field is returned unchanged.
     */
    public static Element findFieldHtmlLabelAndId(Element field, Vector allBEs)
    {
    	String name = field.getAttribute("name");
	    String cdoObject = field.getAttribute("cdoObject");

	    for (int beCounter = 0; beCounter < allBEs.size(); beCounter++)
		{
			BindingElement currentBindingElement = (BindingElement) allBEs.elementAt(beCounter);
			
			// "table" is compared ignoring case; table elements are never matched directly, only
			// their children.
			if (!currentBindingElement.getType().equalsIgnoreCase("table"))
			{
			    
			    if ((currentBindingElement.getCdoName().equalsIgnoreCase(cdoObject) == true &&
			            currentBindingElement.getCdoFieldName().equalsIgnoreCase(name) == true) ||
			    	(currentBindingElement.getCdoColName().equalsIgnoreCase(cdoObject) &&
			    		currentBindingElement.getCdoColFieldName().equalsIgnoreCase(name)))
			    {
			        field.setAttribute("htmlId", currentBindingElement.getHtmlName());			        
			        field.setAttribute("htmlLabel", currentBindingElement.getLabel());
			        return field;
			    }
			}
			else
			{
				Vector colBindElementsList = currentBindingElement.getCollectionBindingElements();
				for (int colBeCounter = 0; colBeCounter < colBindElementsList.size(); colBeCounter++)
				{
				    BindingElement currentColBindElement = (BindingElement) colBindElementsList.elementAt(colBeCounter);
				    
				    if ((currentColBindElement.getCdoName().equalsIgnoreCase(cdoObject) &&
				            currentColBindElement.getCdoFieldName().equalsIgnoreCase(name)) ||
				    	(currentColBindElement.getCdoColName().equalsIgnoreCase(cdoObject) &&
				    	currentColBindElement.getCdoColFieldName().equalsIgnoreCase(name)))
				    {
				        field.setAttribute("htmlId", currentColBindElement.getHtmlName());
				        field.setAttribute("htmlLabel", currentColBindElement.getLabel());
				        return field;
				    }
				}
			}
		}
				
		return field;
    }
    
    /**
     * Reads the next page's XML and returns the dbField names of the first CDOBO that maps to
     * dObj, either by resolved dbObject or by name. Keys and values are the same string, so
     * duplicates collapse. The table is empty when the file is missing or no CDOBO matches.
     * Exceptions are printed, and the table built so far is returned.
     */
    private static Hashtable researchDataObjectThroughNextPage(DataObject dObj, String xmlFileLocation)
    {
    	Hashtable dataFields = new Hashtable();
    	
    	try{
		  	File nextJspXmlFile = new File(xmlFileLocation);
		  	if(nextJspXmlFile.exists())
		  	{
		    	// The text parsed is whatever getAllFilesContent returns for this path, not the
		    	// raw file alone.
		    	String fullXmlString = new JspXMLIncludeProcessor(xmlFileLocation, new MetadataServletContext()).getAllFilesContent();
			    DOMParser parser = new DOMParser();
			    //Do not resolve external entities
			    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    InputSource source = new InputSource(new StringReader(fullXmlString));
				parser.parse(source);
				Document wbXml = parser.getDocument();
				Element root = wbXml.getDocumentElement();
				
				// Runs before the scan so that CDOBOs lacking fields get BOField children and,
				// where resolved, a dbObject attribute that the match below can see.
				root = processOutputParameterSet(root);
			    
				NodeList allCdos = root.getElementsByTagName("CDOBO");
				for(int i=0; i < allCdos.getLength(); i++)
				{
					Element currentCdo = (Element) allCdos.item(i);
					String dbObject = currentCdo.getAttribute("dbObject");
					String name = currentCdo.getAttribute("name");
					
					// A blank dbObject is resolved from the CDOBO name; if that fails it stays ""
					// and can still match by name.
					if(dbObject.equals(""))
					{
						DataObject temp = researchDataObject(name);
						if(temp != null)
							dbObject = temp.getName();
					}
					
					
					// CDOBOs are checked in document order, and the first match ends the search.
					if(dbObject.equals(dObj.getName()))
					{
						NodeList allFields = currentCdo.getElementsByTagName("BOField");
						for(int j=0; j < allFields.getLength(); j++)
						{
							Element currentField = (Element) allFields.item(j);
							dataFields.put(currentField.getAttribute("dbField"), currentField.getAttribute("dbField"));							
						}
						return dataFields;
					}					
					else if(name.equals(dObj.getName()))
					{
						NodeList allFields = currentCdo.getElementsByTagName("BOField");
						for(int j=0; j < allFields.getLength(); j++)
						{
							Element currentField = (Element) allFields.item(j);
							dataFields.put(currentField.getAttribute("dbField"), currentField.getAttribute("dbField"));							
						}
						return dataFields;
					}
				}
		    }
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return dataFields;
    }


    /**
     * For each CDOBO without BOField descendants, appends BOField children. With a load bean
     * attribute, they come from the binding elements of the page named by the first JSPPage
     * element: objid first, then each matching CdoName, with code 8. Otherwise they come from
     * every field of the resolved data object. Returns the same element, or null for null input.
     */
    public static Element processOutputParameterSet(Element outputParams)
	{
	    DataLibrary data = DataLibrary.getInstance();
	    
		if(outputParams == null)
			return null;
		
		NodeList cdoNodes = outputParams.getElementsByTagName("CDOBO");
		for(int i=0; i < cdoNodes.getLength(); i++)
		{
			DataObject dObj = null;
			Element currentCdo = (Element) cdoNodes.item(i);
			// Once a CDOBO has BOField children, later runs leave it alone, so repeated calls do
			// not duplicate fields.
			if(currentCdo.getElementsByTagName("BOField").getLength() == 0)
			{			        
		    	String cdoName = currentCdo.getAttribute("name");
		    	String loadBeanAttribute = currentCdo.getAttribute("loadBeanAttribute");
		    	
		    	// The attribute is read in both spellings; the lowercase one wins when both are
		    	// set.
		    	if(loadBeanAttribute == null || loadBeanAttribute.equals(""))
		    		loadBeanAttribute = currentCdo.getAttribute("LoadBeanAttribute");
		    	
		    	String dbObject = currentCdo.getAttribute("dbObject");
		    	
		    	if(!dbObject.equals(""))		    		
		    		dObj = data.getDataObject(dbObject);		    	
		    	else
		    	{
		    		dObj = researchDataObject(cdoName);
		    		if (dObj != null)
			        {
		    			currentCdo.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_0).toString());
			            currentCdo.setAttribute("dbObject", dObj.getName());
			        }
		    	}
		    	
		    	if(loadBeanAttribute != null && !loadBeanAttribute.equals(""))
		    	{
		    		    // The page path drops its first character and turns backslashes into
		    		    // slashes, so "\app\x.jsp" gives "app/x.jsp". If jspLocation contains the
		    		    // first segment, that segment and the rest are joined to jspLocation's
		    		    // prefix before that segment. Otherwise the path is appended to
		    		    // jspLocation.
		    		    String filePath = ((Element) outputParams.getElementsByTagName("JSPPage").item(0)).getAttribute("name");
		    		    String finalFilePath = "";
		    		    
		    		    String testNextPage = filePath.substring(1);
		                testNextPage = testNextPage.replace('\\', '/');
		                if(testNextPage.indexOf("/") != -1 && GlobalDataParser.jspLocation.indexOf(testNextPage.substring(0, testNextPage.indexOf("/"))) != -1)
		                {
		                    finalFilePath = GlobalDataParser.jspLocation.substring(0, GlobalDataParser.jspLocation.indexOf(testNextPage.substring(0,
		                        testNextPage.indexOf("/")))) + "/" + testNextPage;
		                }
		                else
		                {
		                    if(filePath.startsWith("/"))
		                        finalFilePath = GlobalDataParser.jspLocation + filePath.substring(1);
		                    else
		                        finalFilePath = GlobalDataParser.jspLocation + "/" + filePath;
		                }

			        	   // Takes the last folder name of jspLocation: "/srv/web/app/" gives
			        	   // "app". When jspLocation does not end with "/", the value stays "".
			        	   String topLevelFolder = "";
			                if (GlobalDataParser.jspLocation.endsWith("/"))
			                    topLevelFolder = GlobalDataParser.jspLocation.substring(0, GlobalDataParser.jspLocation.lastIndexOf("/"));
			                topLevelFolder = topLevelFolder.substring(topLevelFolder.lastIndexOf("/") + 1);

			    		    // Parsed pages are cached by full path. A page is stored only when it
			    		    // has binding elements, so pages without any are parsed again on each
			    		    // call.
			    		    Parser pageData = data.getPageInfo(finalFilePath);
			    			if(pageData == null)
			    			{
			    			    JspParser parser = new JspParser(finalFilePath, topLevelFolder);
			    			    parser.parse();
			    				if(parser.getBindingElements().size() > 0)
			    				   data.storePageInfo(finalFilePath, parser);
			    				   
			    				pageData = parser;
			    			}

			    			if(pageData != null)
			    			{
				    			// The objid column is always listed first, followed by the columns
				    			// bound to this CDO on that page.
				    			Element boField = currentCdo.getOwnerDocument().createElement("BOField");
				    			boField.setAttribute("dbField", "objid");
				    			currentCdo.appendChild(boField);
	
				    			Vector allBEs = pageData.getBindingElements();
		
			    				for(int beCounter=0; beCounter < allBEs.size(); beCounter++)
			    				{
			    					BindingElement be = (BindingElement) allBEs.elementAt(beCounter);
			    					if(be.getCdoName().equals(cdoName))
			    					{
				    					boField = currentCdo.getOwnerDocument().createElement("BOField");
				    	    			boField.setAttribute("dbField", be.getCdoFieldName());
				    	    			currentCdo.appendChild(boField);
			    					}
			    				}
				    			
				    			currentCdo.setAttribute("HRSTCS_COMMENTS", new Integer(CODE_8).toString());
			    			}
		    	}
		    	else
		    	{		    		
		    		// Without a load bean attribute, every field of the resolved data object
		    		// becomes a BOField. Nothing is added when no object was found, so such CDOBOs
		    		// are retried on the next call.
		    		if(dObj != null)
		    		{
			    		Enumeration fieldNames = dObj.getFieldNames();
			    		while(fieldNames.hasMoreElements())
			    		{
			    			DataField field = dObj.getField((String) fieldNames.nextElement());
			    			Element boField = currentCdo.getOwnerDocument().createElement("BOField");
			    			boField.setAttribute("dbField", field.getDbField());
			    			currentCdo.appendChild(boField);
			    		}
		    		}
		    	}
			}
		}
		
	    return outputParams;
	}
}

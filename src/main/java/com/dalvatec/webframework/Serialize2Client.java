package com.dalvatec.webframework;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* This is a class that represents a base type of serializer
* used by those that needs either to be serialized to the client
* or initialized from the client.
* 
*/
public class Serialize2Client
{

	protected Hashtable      elems     = null; // Element Attributes
	protected String         fname     = null; // Form Name 
	private String value = "";
	protected String uid="";
	protected String propName="";
	protected String cname="";
	/**
	*Default constructor that constructs
	*a Hashtable object to store any elements
	to be serialized
	*/
	public Serialize2Client(){
		elems = new Hashtable();
	}
	
	public String getValue(){
	   return value;
	}
	public void setValue(String val) {

	   value = val;
	
	}
	
	/**
	*This methos is used for serializing the 
	*contents of this Serializer object to the Client
	*@returns Returns generated XML InstanceData
	*/
	public StringBuffer Serialize2Client(){
		// Create StringBuffer
		StringBuffer sb = new StringBuffer();


		// Set the Tag Element Name
		sb.append("<" + fname + " "  );
		// Crawl through item elements and output all item elements.
		Enumeration enumr = elems.keys();
		while (enumr.hasMoreElements()) {
			Object key = enumr.nextElement();
			sb.append( " " + (String )key + "=" + "\"" +  (String )elems.get( key ) + "\"");
		}

		sb.append ( " >"  + value );
		// End Element
		sb.append( "</" + fname + ">\n");

		return sb;

	}


	/**
	* This method is used for serializing the contents of this Serializer
	* object to a valid XMLSchema for the Client components
	*@return Returns generated XMLSchema for the Client components.
	*/
	protected StringBuffer serialize2XmlSchema(){
		StringBuffer sb = new StringBuffer();

		return sb;

	}

	/**
	*This method is used for setting attributes to those
	*values used by the Client side of things...
	*
	*/
	protected void setAttr(String key, Object value){
		elems.put(key,value);
	}

	/**
	*Retrieves a stored in attribute from supplied one
	*@param String with attribute to be retrieved
	* @returns Returns attribute of Hashtable
	*/
	protected String getAttr(String key){
		return (String)elems.get(key);
	}


	/**
	*Overide for this method if any attributes needs to be serialized back to server side
	* accodring to what has been changed by the client...
	*
	*/
	protected void serializeAttributes2Server(){
	}

	/**
	*Serializes all attributes in hashtable by simply
	*creating a StringBuffer with Attribute="value" pairs
	*/
	protected StringBuffer serializeAttributes(){
		StringBuffer sb = new StringBuffer();

		// Crawl through item elements and output all item elements.
		Enumeration enumr = elems.keys();
		while (enumr.hasMoreElements()) {
			Object key = enumr.nextElement();
			sb.append( " " + (String )key + "=" + "\"" +  (String )elems.get(key) + "\"");
		}

		return sb;

	}
}

/*
 * Holds a named collection of Cdo rows as a table-like rowset, with collection attributes such as
 * "O" (database object name) and "type" kept in the CdoColData map. Rows are built from XML,
 * either from the constructor's DOM node or from setXML_, and only child elements whose names end
 * in "_" become rows. markResponse records which fields to send back, passes the request to the
 * rows and raises the shared MarkFG flag. getMarkedXMLString, toString and toStringx turn the rows
 * back into XML. The copy methods move row data to and from Base business objects, VO arrays and
 * Xvo arrays by position.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.CdoField;
import com.mellano.fesdk.webframework.ISDKCdo;
import com.mellano.fesdk.webframework.SDKCdoCol;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.Session;
import com.dalvatec.xvobase.Xvo;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Title:		CDO	Collection Class
 * 
 * Description:	A CDO collection is a collection of CDO objects, which can be
 *              treated as a table of rows in querying a database.	It
 *              represents table or rowset data through the HTTP interface.
 *              Each row	will represent one CDO object.	The collection	is	not
 *              based on any CDO dictionary.
 *           	  */
@SuppressWarnings("deprecation")
public class CdoCol extends SDKCdoCol implements CdoColBo{
	// the name of the CdoManager this CDO is associated with
	//
	private String m_cdoMgrName = "";
	/**
	 * Set only when setXML_ parses successfully; it holds the whole parsed document, including the
	 * added xml wrapper element.
	 */
	protected Document m_document = null;
	/**
	 * Field names from markResponse, each stored as its own key, so a name listed twice is kept
	 * once; clear replaces it and copyByRef shares it.
	 */
	protected Hashtable m_markedResHashTable = null;
	/**
	 * Prefix for custom attributes, so setCustomAttr("color", v) stores under "X_color" and cannot
	 * overwrite internal keys such as "O" or "type".
	 */
	protected static final String preAtt = "X_";
	/**
	 * Shared flag set to marked whenever anything in this collection is marked for response; it
	 * may be null, so every write checks first.
	 */
	protected MarkFG m_cdoMgrMarked = null;
	protected boolean m_copy2boIgnoreError = false;
	private CdoManager m_cdoMgr;
	/**
	 * When true, every field of every row is serialized, whatever the per-field marks say.
	 */
	protected boolean m_allMarked = false;

	/**
	 * The	constructor		of the	CdoCol		class.
	 */
	public CdoCol(Node node) {
		// m_data must exist before setRoot, because setupAttributes writes the node's attributes
		// into it.
		m_data = new CdoColData();
		m_markedResHashTable = new Hashtable();
		m_name = node.getNodeName();
		setRoot( node );
	}

	/**
	 * The	constructor		of	the CdoCol	class.
	 */
	public CdoCol(String name)
    {
		// A null or empty name is rejected with a CdoError before any state is created.
		if( name == null || name.length() == 0 )
		{
			throw new CdoError( "The CDO name is not valid", 9112 );
		}

		m_data = new CdoColData();
		m_markedResHashTable = new Hashtable();
		m_name = name;
		// The database object name starts out equal to the collection name; setDbObjectName or an
		// "O" attribute read from XML replaces it.
		m_data.getAttributes().put("O", name);
		m_allMarked = false;
		m_data.getAttributes().put("type", "B");
		
	}

	protected StringBuffer getHeader() {
		return null;
	}

	protected String getMiscJsObj() {
		return null;
	}

	/**
	  * Retrieves the CDO object of the specified	index.
	  *
	 * @param index	- an integer indicating the	position of	the
	 * CDO object.
	 * @return a Cdo	object
	 */
	public Cdo get(int index) {
		// Assumes every row is a Cdo; any other row object fails the cast with ClassCastException.
		return (Cdo)super.getObjectAt(index);
	}
	
	/**
	  * Copies all the fields of	each CDO	object in this collection to
	  * its corresponding	object	in the Bo	collection passed in.	The Bo
	  * collection	must have a	minimum	number	of	rows	equals to	the	
	  * number	of	CDO objects in	this collection.	If	there	are not	enough		
	  * CDO objects,no	new	CDO	objects will be	added, 
	  *	the Bo will	be erased without notice.
	 * If	the	name of	the Bo collection is different from the CDO
	 * collection, the	collection name		specified		in the BO should
	 * be removed from this CDO collection before	calling	this method.
	 *
	 * @param baseBo	- a Base object
	 */
	public void copy2Bo(Base baseBo) {
		// A null business object is ignored silently.
		if (baseBo == null)
			return;
		// Rewinds the cursor so row i of this collection is written to record i of the Bo; for 3
		// rows, records 0, 1 and 2 are written and the cursor is left after the third.
		baseBo.moveFirst();
		
		int count = this.getCount();
		int i = 0;
		for ( i = 0; i < count; i++) {
			Cdo cdo = (Cdo)getCdoAt(i);
			cdo.copy2BO(baseBo);
			baseBo.moveNext();
		}
	}

	/**
	  * Adds the CDO object at the specified index	 to the Collection		
	  * object by copying the specified Cdo type parameter.
	 */
	public void addByIndex(int index, Cdo sCdo) {
		// The copy is named after the collection plus "_", so for "cust" the row element is
		// "cust_", which getNodeType classifies as a row (kind 6) when parsed back.
		Cdo cdo = new Cdo(getName()+"_");
		cdo.copy(sCdo);
		super.addByIndex(index,cdo);
		cdo.markResponse();
	}
	
	protected ISDKCdo createNewCdo( String fieldName )
	{
		// Creates a bare Cdo, without the manager, locale or ignore-error settings that
		// newCdoInstance applies.
		Cdo cdo = new Cdo(fieldName);
		return cdo;
	}
	
	/**
	  * Removes	all	CDO	objects	from the CDO Collection member.	
	  *
	 */
	public void removeAll() {
		// Calls the superclass clear directly, so unlike clear() here the marked field names and
		// the all-marked flag stay as they were.
		super.clear();
	}
	
	/**
	 * Appends the source rows after any existing rows instead of replacing them, and overwrites
	 * the database object name with the source's.
	 */
	protected void copy( CdoCol sCdoCol, boolean markable )
	{
		int tCount = this.getCount();
		int count = sCdoCol.getCount();
		this.setDbObjectName( sCdoCol.getDbObjectName() );
		for( int i = 0; i < count; i ++ )
		{
		    Cdo cdo = (Cdo)sCdoCol.get( i );
		    // Each new row is created and copied with the same markable flag, so a markable copy
		    // also marks every row for response.
		    Cdo tCdo = (Cdo)addNew(markable);
		    tCdo.copy(cdo,markable);
		    String key = new Integer( tCount ).toString();
		    if( markable )
		    {
			    tCdo.markResponse();	
		    }
		    tCount ++;
    	}
	}

	/**
	  * Copies all members (attributes,	CDO	objects, and 
	  *	CDO	members, if any) from the	source	CDO	Collection	object	to the	
	  * current CDO Collection object.
	  *
	 * @param sCdoCol CdoCol -	the source CdoCol object
	 */
	public 
	void copy( CdoCol sCdoCol )
	{
		copy( sCdoCol, true );
	}

	/**
	 * A "*" anywhere in the list marks everything and returns early, without touching the name
	 * table or the rows. Otherwise the comma-separated names are trimmed and added, so "id, name"
	 * adds "id" and "name". Names from earlier calls stay in the table, but the all-marked flag is
	 * cleared first.
	 */
	public void markResponse( String dataFields ) {
		m_allMarked = false;
		if( dataFields.indexOf("*") >= 0 )
		{
			m_allMarked = true;
			if (m_cdoMgrMarked != null)
				m_cdoMgrMarked.m_marked = true;
			return;
		}

		StringTokenizer tokens = new StringTokenizer( dataFields, ",", false );
		while( tokens.hasMoreTokens() )
		{
			String m_name = tokens.nextToken();
			m_name = m_name.trim();
			m_markedResHashTable.put( m_name, m_name );
		}
		if (m_cdoMgrMarked != null)
			m_cdoMgrMarked.m_marked = true;

		// set the response mark for all the CDO objects in this collection
		for( int i = 0; i < this.getCount(); i ++ )
		{
			Cdo cdo = (Cdo)this.get( i );
			cdo.markResponse( dataFields );
		}
	}

	/**
	 * Same parsing as markResponse(String), but only the row at index gets the field list; a null
	 * row is skipped.
	 */
	public void markResponse( String dataFields, int index ) { 
		m_allMarked = false;
		if( dataFields.indexOf("*") >= 0 )
		{
			m_allMarked = true;
			if (m_cdoMgrMarked != null)
				m_cdoMgrMarked.m_marked = true;
			return;
		}

		StringTokenizer tokens = new StringTokenizer( dataFields, ",", false );
		while( tokens.hasMoreTokens() )
		{
			String m_name = tokens.nextToken();
			m_name = m_name.trim();
			m_markedResHashTable.put( m_name, m_name );
		}

		if (m_cdoMgrMarked != null)
			m_cdoMgrMarked.m_marked = true;

		Cdo cdo = (Cdo)this.get( index );
		if( cdo != null )
		{
			cdo.markResponse( dataFields );
		}
	}

	/**
	 * Marks the whole collection and every row in it for response.
	 */
	protected void markResponse()
	{
		if (m_cdoMgrMarked != null)
			m_cdoMgrMarked.m_marked = true;
		m_allMarked = true;
		for( int i = 0; i < this.getCount(); i++ )
		{
			Cdo cdo = (Cdo)this.get( i );
			cdo.markResponse();
		}
	}

	/**
	 * Returns "" when the attribute is absent, so callers can use equals on the result without a
	 * null check.
	 */
	private String getNodeAttribute( Node node, String attName )
	{
		NamedNodeMap attributes = node.getAttributes();
		for( int j = 0; j < attributes.getLength(); j++ )
		{
			Node current = attributes.item( j );
			String nodename = current.getNodeName();
			String nodevalue = current.getNodeValue();
			if ( nodename.equals( attName ) )
			{
				return nodevalue;
			}
		}
		return "";
	}

	/**
	 * Concatenates each row's marked XML, first forcing rows to all-marked when the collection is.
	 * If the collection is not all-marked and no row produced output, it returns "" so the
	 * collection is left out entirely. An all-marked empty collection still emits its wrapper.
	 * With ignoreExtraInfo false, a G="prevPage" attribute is added, for example <cust O="CUST"
	 * type="B" G="prevPage" >...</cust>.
	 */
	protected String getMarkedXMLString( boolean ignoreExtraInfo )
	{
		StringBuffer xmlString = new StringBuffer();
		// get XML string from all CDO with the response mark set in	this collection
		for( int i = 0; i < this.getCount(); i ++ )
		{
			Cdo cdo = (Cdo)this.get( i );
			if( m_allMarked )
			{
				cdo.m_allMarked = true;
			}

			String cdoXmlString = cdo.getMarkedXMLString( ignoreExtraInfo );
			xmlString.append( cdoXmlString );
		}
		if( ! m_allMarked )
		{
			if( xmlString.length() == 0 ) return "";
		}
		// wrap the string with collection name in XML	format
		String	cdoColStr =	"<" + getName();
		if(ignoreExtraInfo )
			cdoColStr =	cdoColStr +	" " + "O" + "=\""	+
			getDbObjectName() +
			"\""+" type=\"" + "B" +
			"\">";
		else
			cdoColStr =	cdoColStr +	" " + "O" + "=\""	+
			getDbObjectName() +
			"\""+" type=\"" + "B" +
			"\" " + "G" + "=\"prevPage\" >";
		cdoColStr =	cdoColStr +	xmlString.toString() +
		"</" + getName() + ">";

		return cdoColStr;
	}

	protected StringBuffer serializeForClient( String newCdoColName )
	{
		return null;
	}

	/**
	  * Returns the CDO Collection name. 
	  *
	 * @return a string
	 */
    public String getName()
    {
        return m_name;
    }

	/**
	  * Sets the database object name of the CDO Collection.
	  *
	 * @param name - a string
	 */
    public void setDbObjectName( String name )
    {
		// Local variable; the value lives only in the "O" attribute, and null is stored as "".
		String m_dbObjectName = "";
		if (name == null)
			m_dbObjectName = "";
		else
			m_dbObjectName = name;
		m_data.getAttributes().put( "O", m_dbObjectName );
    }
	
	/**
	  * Returns the CDO object at	the	index position.
	  *
	 * @param indexOfObject	- an integer indicating the	position of	the
 	 * collection	object	to retrieve.
	 * @return a Cdo object
	 */
    public CdoBase getCdoAt(int indexOfObject) {
    	return (this.get(indexOfObject));
	}

	/**
	  * Returns the count of CDO objects in the collection.
	  *
	 * @return an integer
	 */
	public int getCdoCount() {
		return getCount();
	}

	/**
	  * Adds a new	CDO	object in the collection
	  *
	 * @return a CdoBase object
	 */
	public CdoBase addNew() {
		return addNew( true );
	}
	
	/**
	 * The row comes from the superclass add(); the manager is attached afterwards, and a markable
	 * row is marked in full.
	 */
	protected CdoBase addNew(boolean markable) {
		Cdo newObject = (Cdo)add();
		newObject.setCdoManager(m_cdoMgr);
		if(markable)
		{
		    newObject.markResponse();
		}
		return (newObject); 
	}

	/**
	 * Only null or empty names are rejected; the value is stored under the "X_" prefix.
	 */
	public void setCustomAttr(String attrName,String value) {
		if( isValideAttributeName ( attrName ) ) {
			m_data.getAttributes().put(preAtt + attrName, value);
		} else {
			String errorMsg = "Attribute name " + attrName + " is not valid";
			throw new CdoError(errorMsg, 9112);
		}
	}

	/**
	 * Throws CdoError instead of returning null when no value is stored under the prefixed name.
	 */
	public String getCustomAttr(String att) {
		String v = (String)m_data.getAttributes().get(preAtt + att);
		if (v != null)
			return v; 
		String est = "Attribute name " + att +" cannot be found ";
		throw new CdoError(est, 9119);
	}

	/**
	  * Returns the	CDO	Collection's database object name
	  *
	 * @return a string
	 */
	public String getDbObjectName()
	{
		return super.getDbObject();
	}

	/**
	  * Returns an XML string representation of the CDO Collection. For example,
	 * if the collection is	object0 with two CDO objects cdo0 and cdo1, all	
	 * KEY	type fields	in cdo0	and	cdo1, and all attributes of	cdo0	and
	 * cdo1, the XML string	is returned as follows:
	 * 
	 * <myCol O="cust" type="B"  whereClause="muWhere">
	 * <myCol_0 num="5000"	name="Mike"	/>
	 *         	<myCol_1 num="5001" name="Tom"	/>	
	 * </myCol>
	 */
	public String toString(String name, String[] fieldNameList) {
		
		// A null field list falls back to the plain toString(); a null or empty name gives "".
		// Attributes are serialized from a copy of the map, and each row is written as name+"_"
		// restricted to the listed fields.
		if( fieldNameList == null ) {
			return toString( );
		}
		StringBuffer sb = new StringBuffer();
		if( name == null )
		{
			return "";
		}

		if( name.length() == 0 )
		{
			return "";
		}
		sb.append( "<" + name );
		sb.append( serializeAttributes( getAttributesReadonly() ) );
		sb.append( serializeRows( fieldNameList, name+ "_") );
		
		if( name.length() > 0  )
		{
			sb.append( "\n</" + name + ">" );
		}
		return sb.toString();
	}

	protected CdoBase newCdo( String fieldName, boolean markable )
	{
		try {
			// A DOMException raised while creating the row is rethrown as a CdoError that names
			// the field.
			CdoBase cdo = (CdoBase)newCdoInstance(fieldName);
			cdo.setDbObjectName( getDbObjectName() );
			if( markable )
			{
				((Cdo)cdo).markResponse();

				if (m_cdoMgrMarked != null)
					m_cdoMgrMarked.m_marked = true;
			}
			return cdo;
		} catch (DOMException e) {
			String estr = "Field name " + fieldName + " is not valid";
			throw new CdoError(estr, 9112);
		}
	}

	protected String getType() {
		return "B";
	}

	// for webframework internal only
	protected void setName(String name) {
		// Renames every existing row to the new name plus "_", so row element names stay in step
		// with the collection name.
		m_name = name;
		int count = getCdoCount();
		for (int i = 0; i < count; i++) {
			Cdo cdo = (Cdo)get(i);
			cdo.setName(name+"_");
		}
	}
	
	protected void copyByRef( CdoCol s ) 
	{
		// Shares the data, the marked-name table and the flag object with the source instead of
		// copying them, so later changes through either collection show in both. The name and the
		// all-marked flag are not taken over.
		m_data = s.getData();
		m_markedResHashTable = s.m_markedResHashTable;
		m_cdoMgrMarked = s.m_cdoMgrMarked;
		m_copy2boIgnoreError = s.m_copy2boIgnoreError;
		setOwnerCdoManager( s.getOwnerCdoManager() );
		m_cdoMgr = s.m_cdoMgr;
	}	

	/**
	 * Each row is preceded by a newline; this variant uses the row's own toString, so its own
	 * name.
	 */
	private StringBuffer serializeRows()
	{
		StringBuffer sb = new StringBuffer();
		int count = getCdoCount();
		for ( int i = 0; i < count; i++ )
		{
			sb.append(serializeRow(i));
		}
		return sb;
	}
	
	/**
	 * Writes each row under the given element name with all of its fields.
	 */
	private StringBuffer serializeRows( String name )
	{
		StringBuffer sb = new StringBuffer();
		int count = getCdoCount();
		for ( int i = 0; i < count; i++ )
		{
			sb.append(serializeRow(i, name));
		}
		return sb;
	}

	/**
	 * A null field list falls back to writing all fields under the given name.
	 */
	private StringBuffer serializeRows( String nameList[], String name ) 
	{
		StringBuffer sb = new StringBuffer();
		if( nameList == null )
		{
			return serializeRows( name );
		}

		int count = getCdoCount();
		for ( int i = 0; i < count; i++ )
		{
			sb.append( serializeRow( i, nameList, name ) );
		}
		return sb;
	}

	private StringBuffer serializeRow( int i )
	{
		StringBuffer sb = new StringBuffer();
		Cdo cdo = (Cdo)this.get( i );
		sb.append ( "\n" + cdo.toString() );
		return sb;
	}

	private StringBuffer serializeRow( int i, String name )
	{
		StringBuffer sb = new StringBuffer();
		Cdo cdo = (Cdo)this.get( i );
		sb.append( "\n" + cdo.toStringBuffer( name, null ) );
		return sb;
	}

	private StringBuffer serializeRow( int i, String nameList[], String name )
	{
		StringBuffer sb = new StringBuffer();
		Cdo cdo = (Cdo)this.get( i );
		sb.append( "\n" + cdo.toStringBuffer( name, nameList ) );
		return sb;
	}
	
	public ISDKCdo getObjectAt(int indexOfObject)
	{
		return (this.get(indexOfObject));
	}
	
	/**
	 * With an empty collection name, only the rows are written, with no wrapping element.
	 */
	public String toStringx() 
	{
		StringBuffer sb = new StringBuffer();
		if( getName().length() > 0 )
		{
			sb.append( "<" + getName() );
			sb.append( serializeAttributes( m_data.getAttributes() ) );
		}
		sb.append( serializeRows() );
		if( getName().length() > 0  )
		{
			sb.append( "\n</" + getName() + ">" );
		}
		return sb.toString();	
	}
	
	protected void setCdoManagerName( String cdoMgrName )
	{
		m_cdoMgrName = cdoMgrName;
	}
	
	protected String getCdoManagerName()
	{
		return m_cdoMgrName;
	}
	
	/**
	 * The collection has no system attributes, so the list is always empty and every value below
	 * is "".
	 */
	protected Vector getSysAttrNameList() 
	{
	   Vector v = new Vector();
	   return v;
	}
	
   	protected String getSystAttValue(String name)
   	{
		return "";
   	}

	/**
	 * Throws when the key already maps to a non-null value, so an attribute can be added only
	 * once.
	 */
	protected void addAttribute( String fieldName, String value )
	{
		Object o = m_data.getAttributes().get( fieldName );
		if( o != null )
		{
			throw new CdoError( "Attribute name " + fieldName + " existed already", 0 );
		}

		m_data.getAttributes().put(fieldName, value);
	}
	
	protected StringBuffer serialize2JsObj()
	{
		CdoColSerializerExBase serializer = new CdoColSerializerExBase();
		serializer.setInstance( this );
		return serializer.serialize2JsObj();
	}

	/**
	 * Copies the attributes into a new Hashtable so serialization cannot change m_data; a null key
	 * or value in the map makes the Hashtable put throw NullPointerException.
	 */
	protected Hashtable getAttributesReadonly()
	{
		HashMap tbl = m_data.getAttributes();
		Hashtable t1 = new Hashtable();
		Iterator iter = tbl.keySet().iterator();
		while( iter.hasNext() )
		{
			Object key = iter.next();
			t1.put( key, tbl.get( key ) );
		}
		return t1;
	}

	/**
	 * Besides removing the rows, drops all response marks; the shared MarkFG object is left as it
	 * is.
	 */
	protected void clear()
	{
		super.clear();
		m_markedResHashTable = new Hashtable();
		m_allMarked = false;
	}
	
	protected boolean getIgnoreError()
	{
		return m_copy2boIgnoreError;
	}
	
	protected void setIgnoreError( boolean errorFlag )
	{
		m_copy2boIgnoreError = errorFlag;
	}

	/**
	 * Only null and empty names fail; names that are only whitespace are accepted.
	 */
	private boolean isValideAttributeName( String attName )
	{
		if( attName == null ) return false;
		if( attName.length() == 0 ) return false;
		return true;
	}
	
	protected void setInternalAttr(String attrName,String value)
	{
		if( isValideAttributeName ( attrName ) ) {
			m_data.getAttributes().put(attrName, value);
		} else {
			String errorMsg = "Attribute name " + attrName + " is not valid";
			throw new CdoError(errorMsg, 9112);
		}
	}

	/**
	 * Unlike getNodeAttribute, returns null when the attribute is absent, which getNodeType uses
	 * to tell kind 4 from kind 7 (an "R" attribute with an empty value still counts as present).
	 */
	@SuppressWarnings("unused")
	private String getNodeAttr2( Node node, String attName )
	{
		if( node == null ) return "";
		NamedNodeMap attributes = node.getAttributes();
		for( int j = 0; j < attributes.getLength(); j++ )
		{
			Node current = attributes.item( j );
			String nodename = current.getNodeName();
			String nodevalue = current.getNodeValue();
			if( nodename.equals( attName ) )
			{
				return nodevalue;
			}
		}
		return null;
	}

	protected void setRoot( Node node )
	{
		// Rows read through the constructor are added unmarked.
		setupData((Element)node,false);
		addNewRows(this,node,false);
	}

	@SuppressWarnings("unused")
	private boolean isValidFieldName( String name )
	{
		// every name is accepted
		return true;
	}

	/**
	 * isValidFieldName accepts every name, so the error branch is never reached; the manager flag
	 * is raised even though the row itself is not marked.
	 */
	protected CdoBase newCdo( String fieldName )
	{	
		if( !isValidFieldName(fieldName ) ) {
			String eStr = "CDO name " + fieldName + " is not valid";
			throw new CdoError( eStr, 9112 );
		}

		CdoBase cdo = (CdoBase)newCdoInstance( fieldName );

		if( m_cdoMgrMarked != null )
		{
			m_cdoMgrMarked.m_marked = true;
		}

		return cdo;
	}
	/**
	 * Copies every DOM attribute into the map, overwriting any existing key. An "O" attribute also
	 * sets this collection's database object name.
	 */
	private void setupAttributes( Hashtable atts, Node node )
	{
		NamedNodeMap attributes = node.getAttributes();

		for( int j = 0; j < attributes.getLength(); j++ )
		{
			Node current = attributes.item( j );
			String nodename = current.getNodeName();
			String nodevalue = current.getNodeValue();
			atts.put( nodename, nodevalue );
		}
		 
		String dbObject = (String)atts.get( "O" );
		if( dbObject != null )
		{
			setDbObjectName( dbObject );
		}
	}
	
	/**
	 * Same as the Hashtable version, for the collection's own HashMap of attributes.
	 */
	private void setupAttributes( HashMap atts, Node node )
	{
		NamedNodeMap attributes = node.getAttributes();
		for( int j = 0; j < attributes.getLength(); j++ )
		{
			Node current = attributes.item( j );
			String nodename = current.getNodeName();
			String nodevalue = current.getNodeValue();
			atts.put( nodename, nodevalue );
		}
		String dbObject = (String)atts.get( "O" );
		if( dbObject != null )
		{
			setDbObjectName( dbObject );
		}
	}

	/**
	 * Because this goes through setupAttributes, an "O" attribute on a field node also replaces
	 * the collection's database object name.
	 */
	private void setupFieldAttributes( CdoField field, Node node )
	{
		Hashtable atts = field.getAttributes();
		setupAttributes(atts,node);
	}

	/**
	 * A repeated name replaces the first entry of the existing list, while setupRelField appends.
	 * Two <phone> nodes give a one-entry list holding the second here, and a two-entry list there.
	 */
	private void setupField( Node fieldNode, Hashtable tbl )
	{
		String name = fieldNode.getNodeName();
		CdoField field = new CdoField();
		field.setName( name );
                Object o = tbl.get( name );
		if( o == null )
		{
			ArrayList farr = new ArrayList();
			farr.add( field );
			tbl.put( name, farr );
		}
		else
		{
			ArrayList farr = (ArrayList)o;
			farr.set( 0, field );
			tbl.put( name, farr );
		}	

		field.setValue( getFieldValue( fieldNode ) );
		setupFieldAttributes( field, fieldNode );
	}

	private void setupRelField( Node fieldNode, Hashtable tbl )
	{
		String name = fieldNode.getNodeName();
		CdoField field = new CdoField();
		field.setName( name );
                Object o = tbl.get( name );
		if( o == null )
		{
			ArrayList farr = new ArrayList();
			farr.add( field );
			tbl.put( name, farr );
		}
		else
		{
			ArrayList farr = (ArrayList)o;
			farr.add( field );
			tbl.put( name, farr );
		}
		field.setValue( getFieldValue( fieldNode ) );
		setupFieldAttributes( field, fieldNode );
	}

	/**
	 * Joins the node values of all child nodes, such as text split around entity references; a
	 * node with no children yields null instead of "".
	 */
	private String getFieldValue( Node fieldNode )
	{
		if( fieldNode == null ) return null;
		NodeList child = fieldNode.getChildNodes();
		int count = child.getLength();
		String value = "";
		if( count > 0 )
		{
			for( int i = 0; i < count; i++ )
			{
				value += child.item( i ).getNodeValue();
			}
			return value;
		}
		return null;
	}

	/**
	 * The marked argument is not used here; this step only reads the element's attributes into the
	 * collection attributes.
	 */
	protected void setupData( Element elem, boolean marked )
	{	
		setupAttributes( m_data.getAttributes(), elem );
		setCdoMgrMarked( m_cdoMgrMarked );
	}

	/**
	 * Only element children of kind 6 (name ending in "_") become rows; text, comments and other
	 * elements are skipped. Each row is created unmarked, marked afterwards if requested, and then
	 * fills itself from its own element.
	 */
	private void addNewRows( CdoCol col, Node node, boolean marked )
	{
		NodeList children = node.getChildNodes();
		int len = children.getLength();
		for( int i = 0; i < len; i++ ) 
		{
			Node cnode = children.item(i);
			if( isMatchType( cnode, 6 ) )
			{
				Cdo newRow = (Cdo)col.addNew(false);
				if( marked )
				{
					newRow.markResponse();
				}
				newRow.setupData( (Element)cnode, marked );
			}
		}
	}

	/**
	 * With markedAll false this defers to toString(); with true it writes only the opening tag
	 * with _mgr="prevPage", the attributes and the closing tag, and no rows.
	 */
	protected String toString( boolean markedAll )
	{
		if(!markedAll)
			return this.toString();

		StringBuffer sb = new StringBuffer();
		if( this.m_name.length() > 0 )
		{
			sb.append( '<' + this.m_name + " _mgr=\"prevPage\" " );
			sb.append( serializeAttributes( m_data.getAttributes() ) );
		}
		if( this.m_name.length() > 0 )
		{
			sb.append( "</" + this.m_name + '>' );
		}
		return sb.toString();
	}

	// node kinds: 1 = "A" type, 2 = "B" type, 3 = name starts with "_",
	// 6 = name ends with "_", 7 = has an "R" attribute, 4 = other element, 5 = not an element
	private int getNodeType( Node node )
	{
		// A null node gives -1. A leading "_" is tested before a trailing one, so "_x_" is kind 3,
		// not a row, and the "type" attribute is checked before "R".
		if( node == null ) return -1;
		if( node.getNodeType() == Node.ELEMENT_NODE )
		{
			String nodeName = node.getNodeName(); 
			if( nodeName.startsWith( "_" ) )
			{
					return 3;
			}
			else if( nodeName.endsWith( "_" ) )
			{
					return 6;
			}
			else
			{
					String type = getNodeAttribute( node, "type" );
					if( type.equals( "A" ) )
					{
						return 1;
					}
					else if( type.equals( "B" ) )
					{
						return 2;
					}
				else
				{
					String ret  = getNodeAttr2(node,"R");
					if(ret==null)
						return 4;
					return 7;
				}
			} 
		}
		else return 5;
	}

	protected boolean isMatchType( Node node, int type )
	{
		int theType = getNodeType( node );
		if( type == theType )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	protected void setCdoMgrMarked( MarkFG flag )
	{
		m_cdoMgrMarked = flag;
	}

	/**
	 * A new row inherits the owner manager, manager, locale manager and ignore-error flag from
	 * this collection; o must be a String.
	 */
	protected CdoBase newCdoInstance( Object o )
	{
		Cdo cdo = new Cdo((String)o);
		cdo.setOwnerCdoManager( getOwnerCdoManager() );
		cdo.setCdoManager(m_cdoMgr);
		cdo.setLocaleManager(m_localeMgr);
		cdo.setIgnoreError( m_copy2boIgnoreError );
		return (CdoBase)cdo;
	}

	/**
	 * A nested collection inherits only the manager and the ignore-error flag.
	 */
	protected CdoColBase newCdoColInstance( Object o )
	{
		CdoCol cdoCol = new CdoCol((String)o);
		cdoCol.setCdoManager(getCdoManager());
		cdoCol.setIgnoreError( m_copy2boIgnoreError );
		return (CdoColBase)cdoCol;
	}

	/**
	 * Escapes &, <, > and " but leaves apostrophes as they are; null gives null, so "a<b" becomes
	 * "a&lt;b".
	 */
	protected String toHtml( String strIn )
	{
			if ( strIn == null )
					return null;
			String strRet = "";
			for ( int i=0; i<strIn.length(); ++i )
			{
					int val = (int)strIn.charAt(i);
					if (val == (int)'&' )
							strRet += "&amp;";
					else if (val == (int)'<' )
							strRet += "&lt;";
					else if (val == (int)'>' )
							strRet += "&gt;";
					else if (val == (int)'"' )
							strRet += "&quot;";
					else
							strRet += strIn.charAt(i);
			}
			return strRet;
	}
	
	/**
	 * Walks the DOM recursively: a document is replaced by its root element, and elements write
	 * escaped attributes, their children and an explicit closing tag even when empty. Text is
	 * escaped; other node kinds, such as comments or CDATA, add nothing.
	 */
	protected StringBuffer serializeNode( Node node, StringBuffer m_xmldata )
	{
		switch ( node.getNodeType() )
		{
			case org.w3c.dom.Node.DOCUMENT_NODE:
			{
				Document doc = (Document)node;
				m_xmldata =
					serializeNode( ((org.w3c.dom.Document)doc).getDocumentElement(), m_xmldata);
			}
			break;
	
			case org.w3c.dom.Node.ELEMENT_NODE:
			{
			   	String name = node.getNodeName();
			   	m_xmldata.append("<" + name );
			
			   	NamedNodeMap attributes = node.getAttributes();
			   	for( int i = 0; i < attributes.getLength(); i++ )
			   	{
			   		Node current = attributes.item(i);
			      	m_xmldata.append(" " + current.getNodeName() +
		                          "=\"" + toHtml( current.getNodeValue() ) + "\"" );
				}
			   	m_xmldata.append(">");
				NodeList children = node.getChildNodes();
				if( children != null )
				{
		      		int len = children.getLength();
		      		for( int i = 0; i < len; i++ ) 
					{
					  	m_xmldata = serializeNode( children.item(i), m_xmldata );
					}
		   		}
				m_xmldata.append( "</" + name + ">" );
			}
			break;
	
			case org.w3c.dom.Node.TEXT_NODE:
			{
				m_xmldata.append(toHtml(node.getNodeValue()));
			}
			break;
		}
		return m_xmldata;
	}


	/**
	 * Exact, case-sensitive match; a null list never matches.
	 */
	private boolean findField( String[] nameList, String theName )
	{
		if( nameList == null ) return false;

		int count = nameList.length;
		for( int i = 0; i < count; i ++ )
		{
			String name = nameList[i];
			if( name.equals( theName ) )
			{
				return true;
			}
		}
		return false;
	}

	protected void setXML_( String xmlString )
	{
		setXML_( xmlString, false ); 
	}

	protected void setXML_( String xmlString, boolean marked )
	{
		Document doc = null;
		if( xmlString == null ) return;
		try
		{
			// Wrapping in an xml element lets a fragment with several top-level elements parse as
			// one document.
			String xmlString2 = "<xml type=\"Cdo\">" + xmlString + "</xml>";
			DOMParser m_parser  = new DOMParser();
			// External entities and external DTD loading are turned off before parsing, so the
			// input cannot make the parser fetch outside resources.
			m_parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			m_parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			m_parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			InputSource source = new InputSource( new StringReader( xmlString2 ) );
			m_parser.parse( source );
			doc = m_parser.getDocument();
			this.m_document = doc;
		}
		catch(SAXException e1) {
			return;
		}
		catch(IOException e2) {
			return;
		}
	
		// Only the first element inside the wrapper is read, as the collection; any later sibling
		// elements are ignored.
		NodeList children = doc.getFirstChild().getChildNodes();
		for( int i = 0; i < children.getLength(); i++ )
		{
			Node cnode = children.item( i );
			if( cnode.getNodeType() == Node.ELEMENT_NODE )
			{
				setupData( (Element)cnode, marked );
				addNewRows( this, cnode, marked );
				return;
			}
		}
	}

	/**
	 * Hashtable key order is unspecified, so the order of field names in the output can vary;
	 * repeated fields under one name keep their list order.
	 */
	protected StringBuffer serializeFields( Hashtable tbl )
	{
		StringBuffer sb = new StringBuffer();
		Enumeration enumr = tbl.keys();
		while( enumr.hasMoreElements() )
		{
			Object key = enumr.nextElement();
			ArrayList v = (ArrayList)tbl.get( key );
			for( int j = 0; j < v.size(); j++ )
			{
				CdoField field = (CdoField)v.get( j );
				sb.append( serializeField( field ) );
			}
		}
		return sb;
    }

	/**
	 * Null or empty input gives null, unlike toHtml, which returns "" for ""; serializeField calls
	 * this only for non-empty values.
	 */
	protected String htmlEncode( String inVal ) 
	{
		if (inVal == null || inVal.length() == 0)
			return null;
		StringBuffer buffer = new StringBuffer();
		for( int i = 0; i < inVal.length(); i ++ )
		{
			char c = inVal.charAt( i );
			switch( c )
			{
				case '<':
					buffer.append( "&lt;" );
					break;
				case '>':
					buffer.append( "&gt;" );
					break;
				case '"':
					buffer.append( "&quot;" );
					break;
				case '&':
					buffer.append( "&amp;" );
					break;
				default:
					buffer.append( c );
					break;
			}
		}
		return buffer.toString();
	}

	protected StringBuffer serializeField( CdoField field )
	{

		StringBuffer sb = new StringBuffer();
		String key = field.getName(); 
		sb.append( "<" + key );
		sb.append( this.serializeAttributes( field.getAttributes() ) );
		String value = field.getValue();
		// A null value is written as empty element content; for example, "num" with value "5<6"
		// gives 5&lt;6 between the num tags.
		if( value == null )
		{
			value = "";
		}
		if( value.length() > 0 )
		{
			value = htmlEncode(value);
		}
		sb.append( value );
		sb.append( "</" + key + ">" + "\n" );
		return sb;
	}

	/**
	 * A null or empty name gives an empty buffer; no rows are written here, only the attributes.
	 */
	protected StringBuffer toStringBufferx( String name, String nameList[] ) 
	{
		StringBuffer sb = new StringBuffer();
		if( name == null )
		{
			return sb;
		}

		if( name.length() == 0 )
		{
			return sb;
		} 
		sb.append( "<" + name );
		sb.append( serializeAttributes( m_data.getAttributes() ) );
		sb.append( "</" + name + ">" ); 
		return sb;
	}
	protected void setCdoManager(CdoManager mgr)
	{
		m_cdoMgr = mgr;
	}
	public CdoManager getCdoManager()
	{
		return m_cdoMgr;
	}
	public void copyFromVoArray( Session session, Object[] vo) 
	{
		// A null session or array leaves the collection untouched; otherwise it is cleared and
		// gets one new row per array element, in order.
		if(session==null||vo==null)
			return;
		this.clear();
		int len = vo.length;
		for(int i=0;i<len;i++)
		{
			Cdo cdo = (Cdo)this.add();
			cdo.copyFromVo(session,vo[i]);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Object[] createVoArray( Session session, String strVoName )
	{
		if(session==null)
			return null;
		int len = this.getCdoCount();
		Object cinst = null;
		String className = strVoName;
		Class c = null;
		try {
			// Builds an array of the named class with one new instance per row, using the
			// no-argument constructor; any reflection failure is rethrown as a CdoError carrying
			// the original message.
			c = Class.forName(className);
			cinst = Array.newInstance(c,len);
			Object[] oarr = (Object[])cinst;
			for(int i=0;i<len;i++) {
				oarr[i] = c.newInstance();
		}
        } catch (Exception e) {
		  throw new CdoError(e.getMessage());
        }
        GlobalDeSerializerFactory fact = new GlobalDeSerializerFactory();
        CdoDeSerializerBase se = fact.getDeSerializerInstance(cinst);
        se.setClfySession(session);
        // The deserializer chosen for the array type fills the instances from this collection, and
        // its result is returned.
        Object obj = se.deSerialize(this);
        return (Object[])obj;
	}

    public void copy2VoArray(Session session, Object vo) {
        GlobalDeSerializerFactory fact = new GlobalDeSerializerFactory();
        CdoDeSerializerBase se = fact.getDeSerializerInstance(vo);
        se.setClfySession(session);
        // The deserializer's result is assigned only to the local parameter, so the caller sees
        // just the changes made inside the object that was passed in.
        vo = (Object)se.deSerialize(this);
    }
    
	public void copyFromXvoArray( Session session, Xvo[] vo) 
	{
		// Same contract as copyFromVoArray, but each row copies from an Xvo.
		if(session==null||vo==null)
			return;
		this.clear();
		int len = vo.length;
		for(int i=0;i<len;i++)
		{
			Cdo cdo = (Cdo)this.add();
			cdo.copyFromXvo(session,vo[i]);
		}
	}


	@SuppressWarnings({"rawtypes", "unchecked"})
	public Object[] createXvoArray( Session session, String strVoName )
	{
		if(session==null)
			return null;
		int len = this.getCdoCount();
		Object cinst = null;
		String className = strVoName;
		Class c = null;
		try {
			c = Class.forName(className);
			// A throwaway instance checks the class type. The CdoError thrown here is caught below
			// and rethrown as a new CdoError with the same message.
			Object objCls = c.newInstance();
			if(!(objCls instanceof Xvo))
			{
				throw new CdoError( "The class name " + strVoName +
					" is not valid Xvo class name " );
			}
			cinst = Array.newInstance(c,len);
			Object[] oarr = (Object[])cinst;
			for(int i=0;i<len;i++) {
				oarr[i] = c.newInstance();
		}
        } catch (Exception e) {
		  throw new CdoError(e.getMessage());
        }
		// The new Xvo instances are filled row by row before the array is returned.
		this.copy2XvoArray(session,(Xvo[])cinst);
        return (Object[])cinst;
	}

    public void copy2XvoArray ( Session session, Xvo[] xvo)
    {
		 int len = this.getCdoCount();
		 // Any array length other than the row count throws, whether the array is longer or
		 // shorter; row i is copied into xvo[i].
		 if(xvo.length!=len)
		 {
				throw new CdoError( "Xvo's array length"
				+" less than this CdoCol's count" );
		 }
		 for(int i =0;i<len;i++)
		 {
		 	Cdo cdo = (Cdo)this.getCdoAt(i);
			cdo.copy2Xvo(session,xvo[i]);
		}
    }
}

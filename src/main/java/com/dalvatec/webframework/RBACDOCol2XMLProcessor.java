/*
 * Builds role-based access output from an element whose CDOAuth and MenuIdList children name focus
 * CDOs and menu ids. getXMLoutput calls serializeNode, which sends each child to a handler. A
 * CDOAuth child adds a FocusCdo record, asks the session's getAuthorizationMatrix for the
 * disallowed operations, and appends a serialized RBAuthList_ collection at once. A MenuIdList
 * child only adds htmlId records. After all children, the focus and menu collections are
 * serialized and appended, so they follow the auth lists. The output buffer and collections live
 * on the instance, so a second serializeNode call appends to earlier results.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.CntrldOp;
import com.dalvatec.cbo.Session;
import com.dalvatec.xvobase.ClfyObjid;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serializes role-based access data for the client page: the disallowed
 * operations of each focus CDO and the menu item ids.
 */
public class RBACDOCol2XMLProcessor extends xmlNodeProcessor {

	// CDOCol types:
	public static final String		FOCUS_CDOCOL_NAME = "RBAFocusCdoCol";
	/**
	 * Name given to the collection of menu id records that is serialized last.
	 */
	public static final String		MENU_CDOCOL_NAME = "RBAMenuIdCdoCol";
	
	// CDOAuth processing element node names
	public static final String 		AUTH_CDO_NODENAME = "CDOAuth";
	public static final String 		FOCUS_CDO_NODENAME = "FocusCdo";
	public static final String 		OPERATION_NODENAME = "Operation";
	public static final String 		AUTHLIST_NODENAME = "AuthList";	
	
	// MenuIdList processing element node names
	public static final String 		MENUIDLIST_NODENAME = "MenuIdList";	
	public static final String 		HTMLID_NODENAME = "htmlId";
	
	/**
	 * Shared output buffer: one block per processed AuthList, then the focus collection, then the
	 * menu collection.
	 */
	public StringBuffer 	m_cdoxml ;
	protected CdoCol 		m_focusCdoCol = null;
	protected CdoCol 		m_menuIdCdoCol = null;
	/**
	 * Each entry's toString becomes an htmlId record when getDisallowedMenuIds runs.
	 */
	private ArrayList	 	m_rbaMenuList = null;
	
	// Default constructor
	public RBACDOCol2XMLProcessor() {
		super();
		
		m_focusCdoCol = new CdoCol(FOCUS_CDOCOL_NAME);
		m_menuIdCdoCol = new CdoCol(MENU_CDOCOL_NAME);
		
		m_cdoxml = new StringBuffer("");
		m_rbaMenuList = new ArrayList();
		
	}

	/**
	 * Nothing to release.
	 */
	public void release() {
	}
	
	/**
	 * Returns the instance buffer itself, so text appended by later calls also shows up in what a
	 * caller already holds.
	 */
	public StringBuffer getXMLoutput( Node node ) throws Exception {
		boolean		findData = false;
		findData = serializeNode( node );
		if ( ! findData )
			return null;
		return m_cdoxml;
	}
	
	/**
	 * A non-element node skips child dispatch, but any collections already filled are still
	 * serialized and appended again.
	 */
	public boolean	serializeNode( Node node ) throws Exception {
		if ( node.getNodeType() == Node.ELEMENT_NODE )
		{
			NodeList	children = node.getChildNodes();
			if ( children !=null )
			{
				for ( int i=0; i<children.getLength(); i++ )
					processCdoColNode( children.item(i) );
			}
		}

		// Add the collected menu ids to the menu id collection
		getDisallowedMenuIds();
		
		// Register the collections with the serializer spec
		SerializerSpec ser = ( SerializerSpec )getSerializerSpec();
		ser.setSession( m_session );
		ser.setForm( m_clfyForm );

		// An empty collection is neither registered with the serializer spec nor written to the
		// output.
		if ( m_focusCdoCol.getCdoCount() > 0 ) {
			ser.addColSerializerSpec( FOCUS_CDOCOL_NAME , "", m_focusCdoCol, null);
			// Serialize the focus CDO collection
			StringBuffer focusCdoSb = serializeRbaCol(FOCUS_CDOCOL_NAME, m_focusCdoCol);
			
			m_cdoxml.append( focusCdoSb );
		}

		if ( m_menuIdCdoCol.getCdoCount() > 0 ) {
			ser.addColSerializerSpec( MENU_CDOCOL_NAME , "", m_menuIdCdoCol, null);
			StringBuffer menuCdoSb = serializeRbaCol(MENU_CDOCOL_NAME, m_menuIdCdoCol);
			m_cdoxml.append( menuCdoSb );
		}

		return true;
	}
	
	/**
	 * Text nodes and elements with any other name are ignored.
	 */
	private void processCdoColNode( Node node ) throws Exception {
		String 		elementname = node.getNodeName();
		if ( elementname.equals( AUTH_CDO_NODENAME ) ) 
				processCdoAuthNode( node );
		else if ( elementname.equals( MENUIDLIST_NODENAME ) )
				processMenuIdListNode( node );
	}
	
	private void processCdoAuthNode( Node node ) throws Exception {
		Node		authListNode=null;
		String		focusCdoName=null;
		NamedNodeMap fCdoAttrMap=null;
		
		NodeList	children = node.getChildNodes();
		if ( children !=null )
		{
			for ( int i=0; i< children.getLength(); i++ )
			{
				Node cdoNode = children.item( i );
				String elementname = cdoNode.getNodeName();
				// Only the first FocusCdo counts: its first child's text is the focus name, and
				// its attributes carry dbObjName and dbObjId.
				if ( elementname.equals( FOCUS_CDO_NODENAME ) )
				{
					focusCdoName = cdoNode.getFirstChild().getNodeValue();
					fCdoAttrMap = cdoNode.getAttributes();
					break;
				}
			}
			// Without a FocusCdo, no focus record is added and no authorization lookup runs.
			if ( focusCdoName == null ) return;

			// Create the corresponding FocusCdo in the internal CDOCol:
			CdoBase cdoFocus = (CdoBase)m_focusCdoCol.addNew();
			cdoFocus.addField(FOCUS_CDO_NODENAME, focusCdoName);

			// Each AuthList child is looked up separately, and each lookup appends its own
			// collection, all named RBAuthList_ plus the focus name.
			for ( int i=0; i< children.getLength(); i++ )
			{
				Node cdoNode = children.item( i );
				String elementname = cdoNode.getNodeName();
				if ( elementname.equals( AUTHLIST_NODENAME ) ) {
						authListNode = cdoNode;
						processAuthList( focusCdoName, authListNode, fCdoAttrMap );
				}
			}
			
			// With no AuthList, the lookup still runs with a null list, which requests the full
			// matrix for the focus object.
			if ( authListNode == null )
				processAuthList( focusCdoName, authListNode, fCdoAttrMap );
		}
	}


	private void processAuthList( String focusCdoName, Node listNode, NamedNodeMap fCdoAttrMap ) {
		NodeList	children = null;
		String	cdocolName	= "RBAuthList_";
		String	dbObjName	= null;
		String	objidVal	= null;
		
		Cdo		focusCdo = null;
		Session clfySession = getSession();
		CntrldOp filterOpList[] = null;
		ClfyObjid focusClfyObj = null;

		// The focus object id is built only from an attribute map; a missing attribute leaves that
		// part null.
		if ( fCdoAttrMap != null )
		{
			if ( fCdoAttrMap.getNamedItem( "dbObjName" ) != null )
				dbObjName = fCdoAttrMap.getNamedItem( "dbObjName" ).getNodeValue();
			if ( fCdoAttrMap.getNamedItem( "dbObjId" ) != null )
				objidVal = fCdoAttrMap.getNamedItem( "dbObjId" ).getNodeValue();
			
			focusClfyObj = new ClfyObjid( dbObjName, objidVal );
		}

		if ( listNode != null )
			children = listNode.getChildNodes();
		
		if ( children != null )
		{	
			ArrayList opList = new ArrayList();
			
			for ( int i=0; i<children.getLength(); i++ )
			{
				Node opNode = children.item( i );
				String elementname = opNode.getNodeName();
				NamedNodeMap nMap = opNode.getAttributes();
				String opName = "";
				// An Operation element without attributes becomes a BEAN operation with an empty
				// name.
				String opType = "BEAN";
				
				if ( elementname.equals( OPERATION_NODENAME ) ) {
					for ( int j=0; j<nMap.getLength(); j++ ) {
						Node attrNode = nMap.item( j );
						if ( attrNode.getNodeName().equals( "name" ) )
							opName = attrNode.getNodeValue();
						else if ( attrNode.getNodeName().equals( "type" ) )
							opType = attrNode.getNodeValue();
					}

					opList.add( new CntrldOp( getOpType( opType ), opName ) );
				}
			}
			// An AuthList holding no Operation elements gives an empty array, which the length
			// check below treats like no list.
			filterOpList = (CntrldOp[])opList.toArray( new CntrldOp[ opList.size() ] );
		}

		cdocolName = cdocolName + focusCdoName;
		// Create a CDO collection
		CdoCol cdocolOpList = new CdoCol( cdocolName );
		// Invoke Session.getAuthorizationMatrix() to return the selected list of Operation array
		CntrldOp disallowedOpList[];
		// For example, two Operation elements give a filtered query over those two; zero give the
		// unfiltered overload.
		if ( filterOpList != null && filterOpList.length > 0 )
			disallowedOpList = clfySession.getAuthorizationMatrix( focusClfyObj, filterOpList );
		else
			disallowedOpList = clfySession.getAuthorizationMatrix( focusClfyObj );

		// Populate the Cdo collection with the returned Operation array
		String	opName;
		if (disallowedOpList != null) {
			for(int i=0;i<disallowedOpList.length;i++) {
				opName = disallowedOpList[i].getOpId();
				CdoBase cdoOp = (CdoBase)cdocolOpList.addNew();
				cdoOp.addField("opName", opName);
				// The numeric type is turned back to text; any code other than 0 is written as
				// BEAN.
				cdoOp.addField("opType", getOpTypeStr(disallowedOpList[i].getOpType()));
			}		  	 
		}
			
		// Each auth list is registered with the spec under its own name before it is serialized.
		SerializerSpec ser = ( SerializerSpec )getSerializerSpec();
		ser.setSession( m_session );
		ser.setForm( m_clfyForm );
		// Serialize the new CDO collection and append it to the output
		ser.addColSerializerSpec( cdocolName , "", cdocolOpList, null);
		StringBuffer authSb = serializeRbaCol(cdocolName, cdocolOpList);
		m_cdoxml.append( authSb );
	}
	

	// Operation type code: 0 for FUNCTION, 2 for BEAN
	private int getOpType( String strOpType ) {
		// For example, "function" gives 0, while "bean", null or "xyz" all give 2.
		int	ret = 2;
		
		if ( strOpType != null )
			if ( strOpType.equalsIgnoreCase( "FUNCTION" ) )
				ret = 0;
		
		return ret;
	}
	
	private String getOpTypeStr( int opType ) {
		String ret = "BEAN";
		
		switch(opType){
			case 0:
				ret = "FUNCTION";
				break;
			default:
				ret = "BEAN";
		}
		
		return ret;
	}

	
	private void getDisallowedMenuIds() {
		int	nMenuItems = m_rbaMenuList.size();
		
		if ( nMenuItems > 0 ) {

			for ( int i=0; i<nMenuItems; i++ ) {
				// Add a menu id CDO for each entry of the menu list
				CdoBase cdoMenuId = (CdoBase)m_menuIdCdoCol.addNew();
				cdoMenuId.addField( HTMLID_NODENAME, m_rbaMenuList.get(i).toString() );
			}
		}
	}

	private StringBuffer serializeRbaCol(String cdocolName, CdoCol cdocolRba) {
		GlobalSerializerFactory gFactory = new GlobalSerializerFactory();

		// JS-object output skips the name and session, which only the client serializer from the
		// factory receives.
		if ( isJsObjOutput() ) {
			CdoColSerializerExBase serializer = new CdoColSerializerExBase();
			serializer.setInstance(cdocolRba);
			return serializer.serialize2JsObj();
		}
		else {
			CdoSerializerBase serializer = gFactory.getSerializerInstance(cdocolRba);
			serializer.setName(cdocolName);
			serializer.setClfySession(getSession());
			return serializer.serialize2Client();
		}
	}
	
	/**
	 * Menu ids are not deduplicated; repeated htmlId values give repeated records.
	 */
	private void processMenuIdListNode( Node menuIdListNode ) {
		String 	menuIdVal = null;
		
		NodeList	children = menuIdListNode.getChildNodes();
		if ( children != null )
		{
			for ( int i=0; i< children.getLength(); i++ )
			{
				Node cdoNode = children.item( i );
				String elementname = cdoNode.getNodeName();
				if ( elementname.equals( HTMLID_NODENAME ) )
				{
					// The id is the text of the htmlId element's first child.
					menuIdVal = cdoNode.getFirstChild().getNodeValue();
					// Build the internal collection of new menuIdCdos for serialization below:
					CdoBase cdoMenuId = (CdoBase)m_menuIdCdoCol.addNew();
					cdoMenuId.addField( HTMLID_NODENAME, menuIdVal );
				}
			}
		}
	}
}

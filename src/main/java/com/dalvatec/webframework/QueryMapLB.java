package com.dalvatec.webframework;

import com.dalvatec.cbo.Generic;
import com.dalvatec.util.trace.Trace;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;

/**
 * QueryMapLB implements logic to load required Beans with data retrieved by a QueryMap.
 */
public class QueryMapLB extends LoadBeanImpl {

	public static String WEBINFROOTDIR = "";
	
	protected CdoManager 		m_queryCdoMgr = null;
	protected Document			m_queryMapDoc = null;
	protected Hashtable 		m_bo = null;
	protected QueryMapDispatcher m_queryDispatcher = null;
	protected String			m_ObjId		= null;
	protected String 	m_queryMap = null;
	protected String	m_queryMapId = null;
	
	
	/* * * * * Constructors * * * * */
	
	public QueryMapLB() { super(); }
	
	
	/* * * * * Overrides * * * * */
	
	/**
	 * Initialize the LoadBean, setting up required query processing objects
	 */
	public void init( BeanFactory beanFactory ) {
		Trace.entry( m_TraceComp, "init" );
		if ( m_queryDispatcher == null ) {
			m_queryDispatcher = new QueryMapDispatcher();
			m_queryDispatcher.setQueryInput( m_queryCdoMgr );
			parseQueryMap();
			m_queryDispatcher.setQueryMapDoc(m_queryMapDoc);
			m_queryDispatcher.setFormContext( getFormContext() );
	
			m_queryDispatcher.setSession( getSession() );
		}
		Trace.exit( m_TraceComp, "init" );
	}


	/**
	 * Perform retrieval operation based on the initial parameters of this LoadBean
	 */
	public void retrieve() {
		String		attrname	= "";
		Generic		bo1 = null;
		
		Trace.entry( m_TraceComp, "retrieve" );
		
		try {
			m_queryDispatcher.retrieve();
		} catch ( Exception e ) {
			throw new AbortException( e.getMessage() );
		}

		m_bo = m_queryDispatcher.getBOs();
		
		Enumeration enumr = m_bo.keys();
		while ( enumr.hasMoreElements() ) {
			attrname = enumr.nextElement().toString();
			bo1 = (Generic)m_bo.get( attrname );
			if ( bo1 == null )
				Trace.debug( m_TraceComp, "bo for attribute " + attrname + " is null" );

			setAttribute( attrname, m_bo.get(attrname) );
			m_queryCdoMgr.getCdoByName( attrname );
		}
		Trace.exit( m_TraceComp, "retrieve" );
	}


	/**
	 * Set the name of the QueryMap used to load this Bean
	 */
	public void setQueryMap( String queryMap ) {
		m_queryMapId = queryMap;
	}

	/**
	 * Set the CdoManager which contains required input information
	 * for retrieval operations associated with this Query.
	 */
	public void setCdoManager( CdoManager cdomgr ) {
		m_queryCdoMgr = cdomgr;
	}

	// this method return the real path for the bean definition xml for this
	// class.  Subclasses can override this method to redirect the QueryMapLB
	// to a particular QueryMap xml definition
	protected String getBeanXmlRealPath() {
		// make the absolute real path based on the name of the class of this instance
		String strBeanName = this.getClass().getName();
		String strPartPath = strBeanName.replace('.','/');
		String strPath = WEBINFROOTDIR+"/JavaClassesXml/"+strPartPath+".xml";
		setQueryMap(strPath);
		
		// now return the real path
		return strPath;
	}
	
	protected void parseQueryMap() {
		m_queryMapId = getBeanXmlRealPath();
		if ( m_queryMapId != null && !m_queryMapId.equals("") )
		{
			DOMParser parser = new DOMParser();
			try {
				parser.parse( m_queryMapId );
			}catch ( Exception e ) {
				Trace.error( m_TraceComp, "Parser error" + e.getMessage() );
				throw new AbortException( e.getMessage() );
			}
			m_queryMapDoc = parser.getDocument();
		} else {
			throw new AbortException( "m_queryMapId is null." );
		}
	}
	
	/**
	 * Release resources held by this LoadBean
	 */
	public void release() {
		super.release();
		
	}
	
}

package com.dalvatec.webframework;

import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * Base class for performing retrievals based on QueryMap definitions
 */
public abstract class QueryMapHandlerBase {

	protected Session m_session = null;
	protected com.dalvatec.cbo.FormContext m_clfyForm = null;
	protected Node m_queryMap = null;
	protected CdoManager m_cdoMgr = null;
	protected Hashtable m_bos = null;

	public QueryMapHandlerBase() { }

	/**
	 * Override to return the serialized results of analyzing a QueryMap definition
	 */
	public abstract StringBuffer getXMLoutput(Node node) throws Exception;
	
	/**
	 * Set a QueryMap element description
	 */
	public void setQueryMap(Node qmap) { m_queryMap = qmap; }
	
	/**
	 * Return the QueryMap element associated with this handler
	 */
	public Node getQueryMap() { return m_queryMap; }
	
	/**
	 * Set the input manager containing parameters required for constructing the query
	 */
	public void setQueryInput( CdoManager cdomgr ) { m_cdoMgr = cdomgr; }
	
	/**
	 * Return the manager containing parameters required for constructing the query
	 */
	public CdoManager getQueryInput() { return m_cdoMgr; }

	/**
	 * Set the Session object associated with the current HTTP session
	 */
	public void setSession( Session session ) { m_session = session; }
	
	/**
	 * Set the FormContext object used to instantiate Business Objects
	 */
	public void setFormContext( FormContext clfyForm ) { m_clfyForm = clfyForm; }
	
	/**
	 * Return the FormContext object which was used to instantiate Business Objects
	 */
	public FormContext getForm() { return m_clfyForm; }
	
	/**
	 * Return the Session object associated with the current HTTP session
	 */
	public Session getSession() { return m_session; }
	
	/**
	 * Set the Hashtable object containing Business Objects retrieved by a QueryMap
	 */
	public void setBOHash( Hashtable ht ) { m_bos = ht; }
	
	/**
	 * Return the Hashtable object containing Business Objects resulting from a QueryMap retrieval
	 */
	public Hashtable getBOHash() { return m_bos; }


	/**
	 * Perform necessary clean-up operations.  Not implemented by this base class.
	 */
	public void release() { }


	/**
	 * Perform necessary operations to retrieve and process the query map.
	 * Base implementation does nothing.
	 */
	public void retrieve() { }
	
	
	/**
	 * Perform necessary operations to retrieve and translate BOs into CDOs.
	 * Base implementation does nothing.
	 */
	public void retrieveCdo() { }
	
	/**
	 * Return the Hashtable object of Business Objects retrieved as part of this QueryMap
	 */
	public Hashtable getBOs() { return null; }

	/**
	 * Convert a set of previously retrieved Business Objects into CDOs
	 */
	public void toCdos() { }

}

/*
 * Runs a bulk save over a chain of worker beans that all share one BoContext. The context is
 * created lazily from the session in the request data context and released in cleanUp. processBulk
 * hands off to the base class and sends any exception to processError. processError fills the
 * request's MessageBean, switches to the error page and writes traces. Before each next bean,
 * prepareNextCdoManager sets its error-ignoring flag from a request attribute, and
 * BeginGT/CommitGT run a transaction on the same shared context.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.BulkSaveBase;
import com.mellano.fesdk.webframework.SDKCdoManager;
import com.mellano.fesdk.webframework.Trace;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboDisplayableError;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class BulkSaveWB extends BulkSaveBase
{
	/**
	 * Shared by every worker bean in one bulk run; null until the first getBoContext call, and set
	 * back to null by cleanUp so a later call builds a new context.
	 */
	private BoContext m_BoContext = null;
	/**
	 * Refreshed on every getBoContext call; processError looks it up itself when no bean has run
	 * yet.
	 */
	private Session  m_ClfySession = null;
	
	public BulkSaveWB()
	{
	}
	
	public void processBulk( HttpServletRequest request,
								 HttpServletResponse response )
	{
		try
		{
			super.processBulk(request, response);
		}
		catch (Exception e)
		{
			processError(request, response, e);
		}
	}
	
	public  void prepareNextCdoManager(HttpServletRequest request,
			int prevWBIdx,
			int nextWBIdx,
			SDKCdoManager prevWBCdoMgr,
			SDKCdoManager nextWBCdoMgr)
	{
		
		String ExceptionReport = (String)request.getAttribute("isCdoManagerExceptionReport");
		
		// Only the exact string "true" makes the next manager report errors; any other value makes
		// it ignore them.
		if(ExceptionReport.equals("true"))
		{
			((CdoManager)nextWBCdoMgr).setIgnoreError(false);
		}
		else
		{
			((CdoManager)nextWBCdoMgr).setIgnoreError(true);
			
		}
		
		// The flag is set before the base class runs so that it applies to the manager the base
		// class prepares.
		super.prepareNextCdoManager(request, prevWBIdx, nextWBIdx, prevWBCdoMgr, nextWBCdoMgr);
	}
	
    public  void cleanUp()
    {
    	super.cleanUp();
    	// Nulling after release keeps a second cleanUp from releasing the same context twice.
    	if (m_BoContext != null)
    	{
    		m_BoContext.release();
    		m_BoContext = null;
    	}
    }
    
    protected BoContext getBoContext()
    {
    	ClfyWBDataCtx wbctx = (ClfyWBDataCtx) getWorkerBeanDataCtx();
    	// The session is read again on every call, even when a cached context is returned.
    	m_ClfySession  = ((ClfyRequestDataCtx)wbctx.getRequestDataContext()).getSession();
    	if (m_BoContext == null)
    	{
    		m_BoContext = m_ClfySession.createBoContext();
    	}
    	return m_BoContext;
    }
    
    protected boolean executeWorkerbeanI(javax.servlet.http.HttpServletRequest request,
            javax.servlet.http.HttpServletResponse response,
            com.mellano.fesdk.webframework.WorkerBean wb, int nextWBIdx)
    {
    	RuntimeException e = null;
    	WorkerBeanImpl clfyWB  = (WorkerBeanImpl) wb;
    	// Each bean gets the same context before the base class runs it, so all beans in the bulk
    	// work on one context and its transaction.
    	clfyWB.setBoContext(getBoContext());
    	super.executeWorkerbeanI(request, response, wb, nextWBIdx);
    	// The result comes from the exception the bean recorded, not from the base call: true
    	// means the bean failed.
    	e = (RuntimeException) clfyWB.getException();
		if (e != null)
		{
			return true;
		}
		return false;
    }

    
	/*****************************************************************
    * Begin and commit a transaction on the shared BoContext
    *  
    */
	protected void BeginGT()
	{
		BoContext BoCtx;
		BoCtx = getBoContext();
		BoCtx.beginTransaction();
	}
	protected void CommitGT()
	{
		BoContext BoCtx;
		BoCtx = getBoContext();
		BoCtx.commitTransaction();
	}
	
	private String StackToString(Exception e)
	{
		java.io.StringWriter swrt = new java.io.StringWriter();
		// The full stack trace is captured as text so it can be appended to the MessageBean's
		// error details.
		e.printStackTrace(new java.io.PrintWriter( swrt ) ); 
		return swrt.toString();
	}
	
	protected void processError(HttpServletRequest request, HttpServletResponse response, Exception e) 
	{
        Trace.info(m_TraceComp, "BulkSavewb processError");
		if (m_ClfySession == null)
			m_ClfySession = ((ClfyRequestDataCtx)getWorkerBeanDataCtx().getRequestDataContext()).getSession();
		
		/* get Message Bean object from request */
		MessageBean messageBean = (MessageBean)request.getAttribute("MessageBean");
		
		if (messageBean == null)  {
		    messageBean = new MessageBean();
		    request.setAttribute("MessageBean", messageBean);
		}

		/* check message type */
		String strLogMessage = null;
		String strInternalError = null;

		// The message type depends only on whether the exception is a RetryException: 3 for it, 2
		// for all others, whichever body branch follows.
		if (e instanceof RetryException) {
		    messageBean.setType(3);
		} else {
		    messageBean.setType(2);
		}
		// Displayable errors show their own message with error code 0; CboError and all other
		// exceptions show the generic localized text with error code 1 and are also written to the
		// session trace.
		if (e instanceof DisplayableException) {
		    DisplayableException de = (DisplayableException)e;
		    messageBean.setBody( de.getMessage() );
		    strLogMessage = de.getCompleteInfo();
		    messageBean.setErrCode(0);
		    StringBuffer detailsBuf = new StringBuffer();
		    detailsBuf.append(strLogMessage);
		    detailsBuf.append( StackToString(e) );
		    messageBean.setErrorInfo(detailsBuf.toString());
		} else if ((Object)e instanceof CboDisplayableError) {
		    CboDisplayableError de = (CboDisplayableError)(Object)e;
		    messageBean.setBody( de.getMessage() );
		    strLogMessage = de.getCompleteInfo();
		    messageBean.setErrCode(0);
		    StringBuffer detailsBuf = new StringBuffer();
		    detailsBuf.append(strLogMessage);
		    detailsBuf.append( StackToString(e) );
		    messageBean.setErrorInfo(detailsBuf.toString());
		} else if (e instanceof CboError) {
		    CboError ce = (CboError)e;
		    // The complete info serves both as the log message and as the internal error traced
		    // below.
		    strInternalError = strLogMessage = ce.getCompleteInfo();
		    messageBean.setBody( m_ClfySession.findString("ESA_GENERIC_INTERNAL_ERROR") );
		    messageBean.setErrCode(1);
			StringBuffer detailsBuf = new StringBuffer();
			detailsBuf.append(strInternalError);
			detailsBuf.append( StackToString(ce) );
			messageBean.setErrorInfo(detailsBuf.toString());
		} else {
		    // If the localized message is null, strInternalError stays null and the session trace
		    // below is skipped, while Trace.error still logs the exception.
		    strInternalError = strLogMessage = e.getLocalizedMessage();
		    messageBean.setBody( m_ClfySession.findString("ESA_GENERIC_INTERNAL_ERROR") );
		    messageBean.setErrCode(1);
				StringBuffer detailsBuf = new StringBuffer();
				detailsBuf.append(strInternalError);
				detailsBuf.append( StackToString(e) );
				messageBean.setErrorInfo(detailsBuf.toString());
		}

		/* Redirect to error page*/
		setNextPage(getErrorPage());
		
		if (strInternalError != null) {
				m_ClfySession.trace("SystemError", strInternalError);
		}
		
        Trace.error(m_TraceComp, strLogMessage, e);
        Trace.exit(m_TraceComp, "processError");
	}
	
}

/*
 * Creates objects by class name for the web framework, swapping any framework class listed in a
 * fixed table for its replacement class. getObject looks for a session object stored under the
 * HttpSession attribute "SessionObject"; if it finds one, that object creates the instance,
 * otherwise the inherited factory does. Names containing "CboServletRequest" skip both paths and
 * wrap the current request directly. A CboError is rethrown as a DisplayableException when a
 * message is found for its number or access is denied; any other CboError is logged and rethrown
 * as an SDKException. A single shared instance is created lazily through getInstance.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.BeanFactoryImpl;
import com.mellano.fesdk.webframework.RequestDataContext;
import com.mellano.fesdk.webframework.SDKException;
import com.mellano.fesdk.webframework.Trace;
import com.mellano.fesdk.webframework.TraceComponent;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ClarifyDefaultFactory extends BeanFactoryImpl {
    private TraceComponent m_TraceComp = null;
    /**
     * Set once by init and then returned to every caller of getInstance.
     */
    private static ClarifyDefaultFactory m_instance = null;
    /**
     * A CboError with this number is shown with its own message on the page, not wrapped in an
     * SDKException.
     */
    protected final static int ACCESS_DENIED_ERR = -1;
    /**
     * Each row is a framework class name followed by its replacement. getMappedClass compares
     * names against the first column in row order.
     */
    private String[][] m_ClassMapTbl = 
	{          // original classname, new classname
	    { "com.mellano.fesdk.jsptags.ClfyLookupTag", 
	      "com.dalvatec.jsptags.ClfyLookupTag"},
	    { "com.mellano.fesdk.jsptags.ClfyMenuTag", 
	      "com.dalvatec.jsptags.ClfyMenuTag"},
	    { "com.mellano.fesdk.jsptags.IncParamTag", 
	      "com.dalvatec.jsptags.IncParamTag"},
	    { "com.mellano.fesdk.jsptags.IncludeTag", 
	      "com.dalvatec.jsptags.IncludeTag"},
	    { "com.mellano.fesdk.jsptags.ClfyHashTag", 
	      "com.dalvatec.jsptags.ClfyHashTag"},
	    { "com.mellano.fesdk.jsptags.help", 
	      "com.dalvatec.jsptags.help"},
	    { "com.mellano.fesdk.jsptags.ValidationPreProcTag", 
	      "com.dalvatec.jsptags.ValidationPreProcTag"},
	    { "com.mellano.fesdk.jsptags.DCFPreProcTag", 
	      "com.dalvatec.jsptags.DCFPreProcTag"},
	    { "com.mellano.fesdk.jsptags.BEPreProcTag", 
	      "com.dalvatec.jsptags.BEPreProcTag"},
	    { "com.mellano.fesdk.jsptags.ClfyTabsTag", 
	      "com.dalvatec.jsptags.ClfyTabsTag"},
	    { "com.mellano.fesdk.jsptags.TabTag", 
	      "com.dalvatec.jsptags.TabTag"},
	    { "com.mellano.fesdk.jsptags.ProcessURL", 
	      "com.dalvatec.jsptags.ProcessURL"},
	    { "com.mellano.fesdk.jsptags.ElapsedTimeTag", 
	      "com.dalvatec.jsptags.ElapsedTimeTag"},
	    { "com.mellano.fesdk.jsptags.DateTimeTag", 
	      "com.dalvatec.jsptags.DateTimeTag"},
	    { "com.mellano.fesdk.webframework.NextJspWB",
		    "com.dalvatec.webframework.NextJspWB"},
	    { "com.mellano.fesdk.webframework.JspUtil",
		    "com.dalvatec.webframework.JspUtil"},
	    { "com.mellano.fesdk.jsptags.DropDownListBEParserTag",
		    "com.dalvatec.jsptags.DropDownListBEParserTag" }
	};

    /**
     * Private, so instances come only from init. Registers a trace component for this runtime
     * class, which is used for debug and error logging.
     */
    private ClarifyDefaultFactory() {
	m_TraceComp = Trace.register(getClass());
    }

    /**
     * Checks without locking first and enters synchronized init only while no instance exists.
     */
    public static ClarifyDefaultFactory getInstance() {
	if (m_instance == null) init();
	return m_instance;
    }

    private static synchronized void init() {
	// Checked again inside the lock so that two threads that both saw null still create only one
	// factory.
	if (m_instance != null) return;
        m_instance = new ClarifyDefaultFactory();
    }

    /**
     * Linear search ignoring case: a name that differs from a first-column entry only in letter
     * case returns that row's replacement, and any unlisted name is returned unchanged.
     */
    protected String getMappedClass(String name) {
	for (int i=0; i<m_ClassMapTbl.length; i++) {
	    if (name.compareToIgnoreCase(m_ClassMapTbl[i][0]) == 0) 
		return m_ClassMapTbl[i][1];
	}
	return name;
    }

    public Object getObject(RequestDataContext reqdatactx,String classname) {
	Object obj = null;
	String errMessage = null;
	String[] params = new String[1];
	// The single argument passed to formatMessage for the message keys that take parameters.
	params[0] = new String( "UNIV_ALL" );

	// A missing context or request leaves session null, so creation falls back to the inherited
	// factory.
	HttpSession session = ((reqdatactx == null) || (reqdatactx.getRequest() == null)) ? null : reqdatactx.getRequest().getSession();
	Session cboSession = (session == null) ? null : (Session)session.getAttribute("SessionObject");

	/*
	* Rather than use the component manager to instantiate a
	* CboServletRequest, create an instance of it here.
	*/
	if ( classname.indexOf( "CboServletRequest" ) != -1 ) {
		// Matches on a substring, before any mapping, and needs a non-null context to reach the
		// request.
		HttpServletRequest request = reqdatactx.getRequest();

		return new CboServletRequest( request );
	}

	try {
	// Mapping happens before both creation paths, so each path receives the replacement name.
	String targetName = getMappedClass(classname);
		
	    if (cboSession != null) {
		obj = cboSession.createObj(targetName);
	    } else {
		obj = super.getObject(reqdatactx,targetName);
	    }
	    /** Added for debugging purpose */
	    Trace.debug(m_TraceComp, "Mapped class name : " + obj.getClass() );
	} catch (CboError cboEx) {
	    // Only the numbers tested below produce a message; any other number leaves errMessage
	    // null.
	    int errNumber = cboEx.getNumber();

	    if ( errNumber == 145752452 ) {
		    /*
		     * Following statement will be executed if the license is timed out.
		     */
		    errMessage = cboSession.formatMessage(
			    "SUP2_LICENSE_ERR_TIMEOUT_LIMIT_EXCEEDED", params);
	    } else if ( errNumber == 145754166 ) {
		    /*
		     * Following statement will be executed if the license is timed
		     * out due to expiration.
		     */
		    errMessage = cboSession.formatMessage( "SUP2_LICENSE_ERR_EXPIRED", params );
	    } else if ( errNumber == 145752459 ) {
		    // This branch and the others that call findString look up a plain string with no
		    // parameters.
		    errMessage = cboSession.findString( "SUP2_LICENSE_ERR_DATA_CORRUPTION_PERIOD_EXPIRED" );
	    } else if ( errNumber == 145752456 ) {
		    errMessage = cboSession.findString( "SUP2_LICENSE_FAIL_SIGNATURE_CHECK" );
	    } else if ( errNumber == 145752534 ) {
		    // Following statement will be executed if the license type is InValid.
		    errMessage = cboSession.formatMessage( "SUP2_LICENSE_INVALID_LICENSE_TYPE_NAME",
				    params );
	    } else if ( errNumber == 145752454 ) {
		    errMessage = cboSession.findString( "SUP2_LICENSE_CHECKOUT_BUSY_RETRY" );
	    }

	    if( errMessage != null ) {
		    // Keeps the original error number but carries the looked-up message text for display.
		    CboError err = new CboError( "CreateObject: License Validation",
				    errNumber, errMessage );
		    throw new DisplayableException( err );
	    } else if ( errNumber == ACCESS_DENIED_ERR ) {
		    /*
		     * Throw a displayable exception instead of an SDKException,
		     * so the encapsulated cboerror message is displayed
		     * on the jsp page.
		     */
		    throw new DisplayableException( cboEx );
	    } else {
	    	// Every other error is logged and then rethrown as an SDKException that wraps the
	    	// original.
	    	Trace.error(m_TraceComp,"Create object: "+cboEx.getMessage());
		    throw new SDKException("Create object",cboEx);
	    }
	}
	
	// Reached only when creation did not throw.
	return obj;
    }

   public Object getObject(String classname) {
	// With no context there is no session object, so creation uses the inherited factory.
	return getObject(null,classname);
    }
    
}

/*
 * Sets up a web layer once at servlet start and then prepares each request. The ServletConfig init
 * reuses or creates the Application kept in the servlet context under "ClfyApp", and pushes the
 * WEB-INF path and web application prefix into static fields of other classes. It also registers
 * chart, graph and SVG graph pools and a ChoiceListCache, and applies logging, trace writer,
 * configurator and XML dump settings from init parameters. The request init makes sure the HTTP
 * session holds a usable Session under "SessionObject", rebuilding it when re-attaching fails,
 * then puts a BeanFactory and a JspUtil on the request. destroy invalidates the HTTP session only
 * in stateless mode.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.CouplingLayerConfigImpl;
import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.mellano.fesdk.webframework.SDKException;
import com.mellano.fesdk.webframework.SessionDataContext;
import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.CacheManager;
import com.dalvatec.cbo.ConfigInfo;
import com.dalvatec.cbo.Session;
import com.dalvatec.cbotrace.CBOTraceEventWriter;
import com.dalvatec.iconfig.common.ConfigConst;
import com.dalvatec.iconfig.common.ConfigUtil;
import com.dalvatec.isales.xml.XMLDumpConstants;
import com.dalvatec.jsptags.PreProcParserTag;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Node;

public class ClarifyLayerConfig extends CouplingLayerConfigImpl {

    /** The default macro status */
    private String m_strEnableMacro = "false";

    private TraceComponent m_TraceComp = null;

    /**
     * True only when the StatelessMode init parameter equals "true" in any case; request init then
     * takes the Session id from the ClfyID parameter instead of establishing the Session on the
     * current thread, and destroy invalidates the HTTP session.
     */
    private boolean m_bStatelessMode = false;
    protected Application m_theApp = null;

    /** External auth logon flag */
    private boolean m_ExternalAuthLogonFlag = false;
    
    /**
     * Static, so one value is shared by every instance; init only ever sets it to true, and only
     * when forceXMLCdo is exactly "enabled", case-sensitive.
     */
    protected static boolean m_bXmlCdo = false;
    protected static String m_gstrErrorPage = "/commonjsp/error_page.jsp" ;

    public ClarifyLayerConfig( String layerid ) {
	super( layerid );
	m_TraceComp = Trace.register( getClass() );
    }
    
    /**
     * The <init-param> <traceWriters> of web.xml may contain the String
     * CBOTraceEventWriter or both CBOTraceEventWriter and TraceEventWriter.
     * CBOTraceEventWriter: added to the ui-framework trace event listeners.
     * TraceEventWriter: the default trace event writer; it is removed when only
     * CBOTraceEventWriter is listed.
     */
    
    public void init( ServletConfig conf, Node layernode ) {
	super.init( conf, layernode );
	boolean bConfigDebugMode ;
	String strDebugMode , strXMLDump , strXMLOutputdir ,
		strXMLFactory , strStatelessMode ;

	/** Read the stateless mode flag from the init params. */

	strStatelessMode = (conf == null)? null : conf.getInitParameter("StatelessMode" ); 
	if( strStatelessMode != null &&
		strStatelessMode.equalsIgnoreCase("True") ) {
	    m_bStatelessMode = true;
	}

	m_TraceComp = Trace.register(getClass());

	/** Reuse the shared CBO Application or create and initialize a new one */

	m_theApp = (Application) m_servletContext.getAttribute("ClfyApp");
	// Only the first init in a servlet context creates and initializes the Application; a later
	// one finds the attribute stored just below and reuses it.
	if (m_theApp == null) {
	    m_theApp = new Application();
	    m_theApp.initialize();
	}

        if (m_servletContext != null) {
            m_servletContext.setAttribute("ClfyApp", m_theApp);
        }
	
        String rootdir = (m_servletContext == null) ? null : m_servletContext.getRealPath( "WEB-INF" );
        // These are static fields, so the path from whichever init ran last is the one all three
        // classes see; getRealPath can return null when the web application is not served from an
        // expanded directory.
        QueryMapLB.WEBINFROOTDIR = rootdir; 
        EditSaveBaseSB.WEBINFROOTDIR = rootdir;
        PreProcParserTag.WEBINFROOTDIR = rootdir;
        
        ConfigInfo.traceWebappConfig(m_theApp, rootdir, m_servletContext.getServerInfo());

        // Create chart pool.
        ChartPool chartPool = new ChartPool( 50 );
        if ( m_servletContext != null )
	    m_servletContext.setAttribute( ChartPool.NAME, chartPool );

        // create the graph pool.
        GraphPool graphPool =  new GraphPool( 50 );
        if ( m_servletContext != null )
	    m_servletContext.setAttribute( GraphPool.NAME, graphPool);

        // create the svgGraphPool.
        SvgGraphPool svgGraphPool =  new SvgGraphPool( 50 );
        if ( m_servletContext != null )
	    m_servletContext.setAttribute( SvgGraphPool.NAME, svgGraphPool );
	
        /* register the simple ChoiceListCache */
        if( !CacheManager.isRegisteredCacheObject( "com.dalvatec.webframework.ChoiceListCache" ) ) {
        	// Reached only when no cache is registered under the literal class name checked above,
        	// so a repeated init does not add a second ChoiceListCache.
        	ChoiceListCache cache = new ChoiceListCache();
        	CacheManager.registerCacheObject( cache );
        }

	/*
	** Determine whether an XML Structured CDO is needed
	***********************************************************/
        String forceXmlCdo = (conf == null)? null : conf.getInitParameter( "forceXMLCdo" );
        if((forceXmlCdo != null) && (forceXmlCdo).equals("enabled")) {
            this.m_bXmlCdo = true;
           }

        /** Add "/WebAppName" to iSupport's default directories of
            iconfig files, HTML images, and the iSupport servlet.  web.xml
            parameter "webAppName" will indicate the path of this web
            application, leave this parameter empty to use the root as default. */
	String webAppName  = (conf == null)? null :conf.getInitParameter( "webAppName" );
	// With no webAppName the prefix is empty and CONFIG_PATH becomes "/iconfig"; with "/shop" it
	// becomes "/shop/iconfig", and IMAGE_PATH and SERVLET_NAME follow the same pattern.
	if ( webAppName == null ) {
            ConfigConst.WEBAPPNAME = "";
        } else {
            ConfigConst.WEBAPPNAME = webAppName;
        }
        ConfigConst.CONFIG_PATH = ConfigConst.WEBAPPNAME + "/iconfig";
        ConfigConst.IMAGE_PATH = ConfigConst.WEBAPPNAME + "/image";
        ConfigConst.SERVLET_NAME = ConfigConst.WEBAPPNAME + "/iSupport";


	// Begin: For UIF_CRM, ComponentManager has already been registered, no need to process logger & trace string here
	if( !CrmAppMode.isUifMode() ) {
	   // In UIF mode this whole logger and trace-string block is skipped; the trace writer list
	   // below is still processed in both modes.
	   String m_defaultConsoleLoggerStr = "com.dalvatec.util.trace.ConsoleLogger";
	   String m_defaultConsoleOptionsStr = "";
	   String m_defaultFileLoggerStr = "com.dalvatec.util.trace.FileLogger";
	   String m_defaultFileOptionsStr = "fileName=isupport.log";
	   String m_defaultTraceStr = "*=info=enabled;warn=enabled;error=enabled";
	
	   /* FOR PROD: Install Console Logger based on configuration - if none configured use sane default */
	   String consoleLogger = (conf == null)? null :conf.getInitParameter("traceConsoleLogger");
	   String consoleOptions = (conf == null)? null :conf.getInitParameter("traceConsoleOptions");
	
	   // A missing console logger forces the default options too, so traceConsoleOptions has no
	   // effect unless traceConsoleLogger is also set.
	   if( consoleLogger == null ) {
	      consoleLogger = m_defaultConsoleLoggerStr;
	      consoleOptions = m_defaultConsoleOptionsStr;
	   } 
	
	   if( consoleOptions == null ) {
	      consoleOptions = m_defaultConsoleOptionsStr;
	   }
	
	   // If the configured logger or its options are rejected with IllegalArgumentException, the
	   // default console logger is installed instead; that fallback call is not guarded, so an
	   // exception from it ends init.
	   try {
	      Trace.processLogger( consoleLogger, consoleOptions );
	   } catch ( IllegalArgumentException ex ) {
	      ex.printStackTrace();
	      System.out.println( "ClarifyLayerConfig:  logger = " + m_defaultConsoleLoggerStr + "; options = " + m_defaultConsoleOptionsStr );
	      Trace.processLogger( m_defaultConsoleLoggerStr, m_defaultConsoleOptionsStr );
	   }
	
	   /* FOR PROD: Install File Logger based on configuration - use nothing if nothing is configured */
	   String fileLogger = (conf == null)? null :conf.getInitParameter( "traceFileLogger" );
	   String fileOptions = (conf == null)? null :conf.getInitParameter( "traceFileOptions" );
	
	   // The file logger is optional: without traceFileLogger none is installed, and with it but
	   // no options the default fileName option is used; a rejected file logger is only printed,
	   // with no fallback.
	   if ( ( fileLogger != null ) && ( fileOptions == null ) ) {
	      fileOptions = m_defaultFileOptionsStr;
	   }
	
	   try {
	      if ( fileLogger != null ) {
	          Trace.processLogger( fileLogger, fileOptions );
	      }
	   } catch ( IllegalArgumentException ex ) {
	      ex.printStackTrace();
	   }
	
	   /* FOR PROD: Install a TraceString based on configuration - if none configured use sane default */
	   String traceString = (conf == null)? null :conf.getInitParameter( "traceString" );
	
	   if( traceString == null ) {
	      traceString = m_defaultTraceStr;
	   } 
	
	   // A rejected trace string is replaced by the default, and the chosen loggers are logged
	   // only on the successful path.
	   try {
	      Trace.getComponentManager().processTraceString( traceString );
	      Trace.info( m_TraceComp, "ClarifyLayerConfig:  traceString = " + traceString );
	      Trace.info( m_TraceComp, "ClarifyLayerConfig:  logger = " + consoleLogger + "; options = " + consoleOptions );
	      Trace.info( m_TraceComp, "ClarifyLayerConfig:  logger = " + fileLogger + "; options = " + fileOptions );
	   } catch ( IllegalArgumentException ex ) {
	      ex.printStackTrace();
	      Trace.getComponentManager().processTraceString( m_defaultTraceStr );
	      Trace.info( m_TraceComp, "ClarifyLayerConfig:  traceString = " + m_defaultTraceStr );
	   }
	} // End uifMode == false check
	
   /* FOR PROD: Based on configuration-only set the appropriate Trace Event Writers */
   String traceWriterStr = (conf == null)? null :conf.getInitParameter( "traceWriters" );
   // Names are split on commas, trimmed and compared ignoring case, and unknown names are ignored.
   // "CBOTraceEventWriter" alone removes the default writer and adds the CBO writer; listing both
   // keeps the default and adds the CBO writer; "TraceEventWriter" alone changes nothing.
   if ( traceWriterStr != null ){
       String[] traceWriters = traceWriterStr.split(",");
    int iLength = traceWriters.length;
    if( iLength > 0 ){
        boolean wftewfound = false, cbotewfound = false;
        String tmpStr;
        for( int i = 0; i < iLength; i++ ){
            tmpStr = traceWriters[i].trim();
            if(tmpStr.equalsIgnoreCase("CBOTraceEventWriter"))
        	cbotewfound = true;
            else if(tmpStr.equalsIgnoreCase("TraceEventWriter"))
        	wftewfound = true;
        }
        if( cbotewfound && ! wftewfound ){
        	Trace.removeTraceEventListener(Trace.getDefaultTraceEventWriter());
        }
        
        //if CBOTraceEventWriter is listed in config file, then inject it in
        
        if(cbotewfound){
            CBOTraceEventWriter cboTraceEventWriter = new CBOTraceEventWriter();
            cboTraceEventWriter.init( m_servletContext );
            Trace.addTraceEventListener(cboTraceEventWriter);
        }
    }
}

	/** Init Configurator. */
	strDebugMode = (conf == null)? null :conf.getInitParameter( "ConfiguratorDebugMode" );
	bConfigDebugMode = false;
	if( strDebugMode != null &&
		strDebugMode.equalsIgnoreCase("True") ) {
	    bConfigDebugMode = true;
	}
	// Catching Throwable also covers linkage errors such as NoClassDefFoundError, so init
	// continues when the configurator classes cannot be loaded.
	try {
	    ConfigUtil.getConfigurator( bConfigDebugMode );
	} catch ( Throwable ex ) {
	    // do nothing, should work without configurator since it might not be installed
	    Trace.warn(m_TraceComp, "Configurator is not available; continuing...");
	}

	/** Configure the XML dump settings */
	strXMLDump = (conf == null)? null :conf.getInitParameter( "xml.dump" );
	// Only the first character is checked, ignoring case: "yes" or "Y" turns dumping on, while an
	// empty value or "no" leaves it off. The output directory and factory are read only in that
	// case, and empty values keep the current static defaults.
	if( (strXMLDump != null && strXMLDump.length() > 0) && (strXMLDump.substring(0, 1)).equalsIgnoreCase("y") ) {
	    XMLDumpConstants.debugdump = true;
	    strXMLOutputdir = (conf == null)? null :conf.getInitParameter( "xml.outputdir" );
	    if( strXMLOutputdir != null &&  strXMLOutputdir.length() > 0 ) {
		XMLDumpConstants.outputdir = strXMLOutputdir;
	    }
	    strXMLFactory = (conf == null)? null :conf.getInitParameter( "xml.factory" );
	    if( strXMLFactory != null &&  strXMLFactory.length() > 0 ) {
		XMLDumpConstants.factory = strXMLFactory;
	    }
	}
    }

    public void init( HttpServletRequest request,
	HttpSession session) {
	if (request.getSession( true ).getAttribute(
	    "isMDIApp" ) == null) {
	    request.getSession( true ).setAttribute(
		"isMDIApp", "true" );
	}
	if (session.getAttribute(
	    "enableMacro" ) == null) {
	    session.setAttribute(
		"enableMacro", m_strEnableMacro );
	}
	JspUtil jspUtil = null;

	Session cboSession = null;
	try {

	    cboSession = (Session) session.getAttribute( "SessionObject" );

            if (cboSession != null) {

		try {
		    // In stateless mode the id from the request is applied only when present, under a lock
		    // on the same session object used by the removal and creation blocks below; otherwise
		    // the Session is attached to the current thread.
		    if (m_bStatelessMode){
			String clfyID = getStatelessClfyID(request);
			if (clfyID != null){
			    synchronized(session) {
				cboSession.setSessionId( clfyID );
			    }
			}
		    } else {
			cboSession.establishOnCurrentThread();
		    }

		ClfySessionDataCtx sesDataCtx = (ClfySessionDataCtx)
		    session.getAttribute( getSessionDataContextId() );
		if( sesDataCtx != null && sesDataCtx.getCboSession() == null ) {
			sesDataCtx.setCboSession( cboSession );
		}

                /* this ensures that the session is established */
                cboSession.findString( "ERR_ADP_LOGIN_FAIL" ); 

		} catch(Exception ex) {
		    // Any failure discards the Session: release errors are ignored, the attribute is
		    // removed only if it still holds this same object so a replacement stored by another
		    // request survives, and null sends control to the creation block.
		    try{
			cboSession.release();
		    } catch(Exception e){
			// ignore exception on release()
		    }
		    synchronized(session) {
			if (session.getAttribute( "SessionObject" ) == cboSession) {
			    session.removeAttribute( "SessionObject" );
			}
		    }
		    cboSession = null;
		}
            }

	    if (cboSession == null) {
		Trace.debug(m_TraceComp,"creating a new cbo session");
		synchronized(session){
		    // The attribute is read again under the lock so that concurrent requests that both saw
		    // no Session create only one.
		    cboSession = (Session)session.getAttribute( "SessionObject" );
		    if (cboSession == null) {
			cboSession = m_theApp.createSession();
			Trace.debug(m_TraceComp,"setting jscript on cbo session");
			cboSession.setJScript(true);

			session.setAttribute(
			    "SessionObject", cboSession );
			ClfySessionDataCtx sesDataCtx = (ClfySessionDataCtx)
			    session.getAttribute( getSessionDataContextId() );
			sesDataCtx.setCboSession( cboSession );
		    }
		}
            }

	    // The BeanFactory comes from the Session's createObj by class name and is bound to that
	    // Session. JspUtil is then built through it and gets its locale manager from the session
	    // data context, which is first pointed back at itself.
	    BeanFactory beanFactory = (BeanFactory)
		cboSession.createObj(
		    "com.dalvatec.webframework.BeanFactory" );
	    beanFactory.setCboSession( cboSession );
	    request.setAttribute("BeanFactory", beanFactory);

	    jspUtil = (JspUtil)beanFactory.createObject(
	        "com.dalvatec.webframework.JspUtil" );
	    jspUtil.setServletContext( m_servletContext );
	    SessionDataContext sesDataCtx = getSessionDataCtx( request );
	    LocaleManagerBase locMgr = sesDataCtx.getLocaleManager();
	    locMgr.setSessionContext( sesDataCtx );
	    jspUtil.setLocaleManager( locMgr );
	    request.setAttribute("JspUtil", jspUtil);

	    jspUtil.setRequest( request );
	} catch (Exception e) {
	    throw new SDKException( "initialize request", e );
	}
    }

    /**
     * Returns null when the request has no ClfyID parameter, in which case the Session id is left
     * unchanged; subclasses may override where the id comes from.
     */
    protected String getStatelessClfyID(HttpServletRequest req){
	return req.getParameter("ClfyID");
    }

    /**
     * Outside stateless mode nothing happens and the HTTP session persists; in stateless mode it
     * is invalidated, and a failure there is wrapped in SDKException.
     */
    public void destroy( HttpSession session ) {
	try {
	if (m_bStatelessMode){
	    session.invalidate();
	}
    } catch (Exception e){
	    throw new SDKException( "finalize request", e );
	}
    }


    /**
     * Accessing the Application Class object
     */
    public Application getClfyApp() {
            return m_theApp;
    }


}

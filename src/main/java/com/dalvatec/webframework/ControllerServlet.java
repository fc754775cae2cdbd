/*
 * Abstract front-controller servlet that sends every GET and POST through a per-HTTP-session
 * backend Session, which runs worker beans and renders the result. init reads the servlet init
 * parameters, creates the shared Application, and publishes caches, pools, onlist tables and flags
 * as servlet-context attributes before building the shared logon worker bean. doPost finds, checks
 * or creates the Session stored under "SessionObject" and passes it the request/response pair with
 * this servlet as RequestHandler. callBack unpacks the pair into doPost2, which wraps the request
 * and then takes one of two paths: the split path (processSplitWorkerBean, then
 * forwardSplitRequest writing CDO data directly) or the normal path (processWorkerBean, then
 * forwardRequest including a JSP). Each stage is bracketed by beginTrace/endTrace pairs on the
 * static perf object m_CPO.
 */
package com.dalvatec.webframework;

import mellano.core.CoreSession;

import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.DeSerializerClassLoader;
import com.mellano.fesdk.webframework.DeSerializerGenerator;
import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.mellano.fesdk.webframework.SDKCdo;
import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.CacheManager;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.RequestHandler;
import com.dalvatec.cbo.Session;
import com.dalvatec.jsptags.PreProcParserTag;
import com.dalvatec.util.perf.ClfyPerfObjImpl;
import com.dalvatec.util.perf.httpperf.HttpClfyPerfObjImpl;
import com.dalvatec.util.perf.httpperf.HttpClfyPerfObjManager;
import com.dalvatec.util.perf.usersession.RequestData;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * Servlet class supporting the MVC model.  This class redirects
 * request to the WorkerBean class.
 *
 *
 */
public abstract class ControllerServlet extends HttpServlet implements RequestHandler
{
    /**
     * Servlet context captured in init; it holds the shared caches and flags and resolves
     * dispatchers, resources and real paths for every request.
     */
    private ServletContext m_myContext;
	/**
	 * The one Application built in init; both the temporary logon session and each per-user
	 * Session come from it, and it is also published as "ClfyApp" in the context and in each HTTP
	 * session.
	 */
	private Application m_theApp = null;
    /**
     * True only when the StatelessMode init parameter equals "True" in any case; then the Session
     * id comes from the ClfyID parameter on each request and finalizeRequest invalidates the HTTP
     * session after it.
     */
    private boolean m_bStatelessMode = false;

	/**
	 * Static page paths shared by all instances; getDefaultErrorPage returns the first, and
	 * doPost2 forwards to it when a non-split request fails.
	 */
	protected static String m_gstrErrorPage = "/commonjsp/error_page.jsp";
	protected static String m_gstrMsgPage   = "/commonjsp/message_popup.jsp";
    /**
     * Context-relative paths of the two onlist XML files, resolved with getRealPath in init and
     * loaded into the tables below.
     */
    protected static String m_onlistXML   = "/commonjsp/xpp/onlist_table.xml";
    protected static String m_jsOnlistXML   = "/commonjsp/xpp/js_offlist_table.xml";
    /**
     * Static, so the last servlet to run init sets them for all instances; forwardRequest reads
     * m_jsOnlistTbl to choose between XML and JS CDO for a target page.
     */
    protected static OnlistTable m_onlistTbl = null;
    protected static OnlistTable m_jsOnlistTbl = null;
    /**
     * Set when forceXMLCdo is exactly "enabled"; then forwardRequest treats every page as XML CDO
     * and processWorkerBean always resets the onlist flags.
     */
    protected static boolean m_bXmlCdo = false;
    protected TraceComponent m_TraceComp;

    /**
     * Built once by initLogin and shared by all requests; it handles logon whenever the target
     * worker bean reports no login bean name.
     */
    protected LogonBaseWB m_LoginWB = null;

    /**
     * Raw value of the isTimer init parameter; any non-null value turns client timing on, and
     * doPost2 clears it when the perf-disable worker bean is requested.
     */
    protected String isTimer = null;
    /**
     * Colon-separated function names; doPost2 splits it into m_functionList on every timed
     * request.
     */
    protected String funcName = null;
    protected Vector m_functionList = null;
    /**
     * Copy of the TraceMode init parameter, handed to each request as the ClientPerfDataSubmit
     * attribute.
     */
    protected String m_ClientPerfDataSubmit = null;
    /**
     * Timing switch mirroring isTimer; it decides whether the perf script fragments are added to
     * responses.
     */
    protected boolean m_timer;
    /**
     * JSP caching stays on unless the JSPCache parameter is "disabled"; published as the
     * "jspCache" context attribute.
     */
    protected boolean m_cache = true;
    /**
     * Absolute expiry time in epoch milliseconds, computed in init from a day count.
     */
    protected long m_expire;
    /**
     * Default lifetime in days when no expire parameter is given.
     */
    protected long m_DefaultExpire = 365;
    /**
     * Names from the CLFYLDEBUG parameter, filled by initTraceFunctions and handed to timed
     * requests.
     */
    protected Vector m_traceFuncNames = null;

    /**
     * Static perf object fetched from the manager in init; all instances share it, and getPerfObj
     * exposes it.
     */
    protected static HttpClfyPerfObjImpl m_CPO = null;

    /**
     * Set when ExternalAuthorizationLogon is "enabled" in any case; doPost2 then marks every
     * request with clfyExternalAuthLogonFlag.
     */
    protected boolean m_ExternalAuthLogonFlag = false;

    /**
     * Script fragments wrapped around split data pages when timing is on: the top opens a timer
     * held in perfDataPage and the bottom closes it with that id.
     */
    protected String m_ClientPerfTopOfPage = null;
    protected String m_ClientPerfBottomOfPage = null;
    /**
     * Raw perfBuiltIn parameter; doPost2 turns it into the perfBuiltIn request attribute.
     */
    protected String strClientPerfBuiltIn = null;

    //to Support CdoManager Exception
    protected String m_strCdoManagerExceptionReport = "false";


    /**
     * Reads configuration and builds the shared state in a fixed order: the trace component is
     * registered before the first Trace call, m_myContext is set before any getRealPath or
     * setAttribute, and initLogin runs last because it needs m_theApp.
     */
    public void init(ServletConfig conf) throws ServletException
	{
		// Must run first, because the later getInitParameter calls read the config that
		// GenericServlet stores here.
		super.init(conf);

        String strStatelessMode = conf.getInitParameter("StatelessMode");

        // Any other value, or a missing parameter, leaves stateless mode off.
        if ((strStatelessMode != null) &&
            (strStatelessMode.equalsIgnoreCase("True")))
            m_bStatelessMode = true;

        // Initialize the perf manager
        String strTraceMode =  conf.getInitParameter("TraceMode");
        // The four perf strings go to the manager unchanged, nulls included, so defaults are
        // decided there.
        String strPerfBucketSize =  conf.getInitParameter("PerfBucketSize");
        String strPerfRequestBucketSize =  conf.getInitParameter("PerfReqBucketSize");
        String strPerfThreadContextMode =  conf.getInitParameter("PerfThreadContextMode");

        HttpClfyPerfObjManager.processTraceModeString(strTraceMode, strPerfBucketSize, strPerfRequestBucketSize, strPerfThreadContextMode);
        //Initialize Perf Obj
        m_CPO = HttpClfyPerfObjManager.getHttpCPOImpl();

        // Registered per concrete subclass, before any Trace call in init or initLogin uses it.
        m_TraceComp = Trace.register(getClass());
		// Initialized before being published, so no request finds an uninitialized Application
		// under "ClfyApp".
		m_theApp = new Application();
		m_theApp.initialize();
		m_myContext = conf.getServletContext();
		m_myContext.setAttribute("ClfyApp", m_theApp);

        // The WEB-INF path is written into static fields of three other classes, so it is shared
        // JVM-wide and the last servlet to initialize wins.
        String rootdir = m_myContext.getRealPath("WEB-INF");
        QueryMapLB.WEBINFROOTDIR = rootdir;
        EditSaveBaseSB.WEBINFROOTDIR = rootdir;
        PreProcParserTag.WEBINFROOTDIR = rootdir;

        // Nine caches, each built with the argument 500, are published under fixed attribute
        // names; other components find them by those exact strings, so the names must stay in
        // step.
        Cache xppCache = new Cache(500);
        m_myContext.setAttribute("xppCache", xppCache);

        Cache ppOutCache = new Cache(500);
        m_myContext.setAttribute("preprocCache", ppOutCache);

        Cache tbCache = new Cache(500);
        m_myContext.setAttribute("tbCache", tbCache);

        Cache beCache = new Cache(500);
        m_myContext.setAttribute("beCache", beCache);

        Cache splitCache = new Cache(500);
        m_myContext.setAttribute("splitCache", splitCache);

        Cache sbXmlInfoCache = new Cache(500);
        m_myContext.setAttribute("sbXmlCache", sbXmlInfoCache);

        Cache sbDbObjectInfoCache = new Cache(500);
        m_myContext.setAttribute("sbObjCache", sbDbObjectInfoCache);

        Cache jspCdoCache = new Cache(500);
        m_myContext.setAttribute("jspCdoCache", jspCdoCache);

        Cache preProcJspCache = new Cache(500);
        m_myContext.setAttribute("preProcJspCache", preProcJspCache);

        String preProcJspGenDir = conf.getInitParameter("preProcessJspGenDir");

        // Only a non-empty directory is published; otherwise the attribute stays unset.
        if(preProcJspGenDir != null && preProcJspGenDir.length() > 0)
        {
            m_myContext.setAttribute("preProcessJspGenDir",preProcJspGenDir);
        }

        // Three pools built with 50 and published under each class's own NAME constant.
        ChartPool chartPool = new ChartPool(50);
        m_myContext.setAttribute(ChartPool.NAME, chartPool);

        GraphPool graphPool = new GraphPool(50);
        m_myContext.setAttribute(GraphPool.NAME, graphPool);

        SvgGraphPool svgGraphPool = new SvgGraphPool(50);
        m_myContext.setAttribute(SvgGraphPool.NAME, svgGraphPool);


        String checkCache = conf.getInitParameter("cacheXmlObject");

        // A missing parameter or "enabled" creates the DOM cache and "disabled" only logs; any
        // other value, such as "yes", creates no cache and logs nothing.
        if(checkCache == null)
        {
            Cache xmlObjectDomCache = new Cache(500);
            m_myContext.setAttribute("xmlObjectDomCache", xmlObjectDomCache);

        }
        else if(checkCache.equalsIgnoreCase("disabled"))
        {
            Trace.info(m_TraceComp,"Caching for xmlObjectDomCache is turn off ");
        }
        else if(checkCache.equalsIgnoreCase("enabled"))
        {
            Cache xmlObjectDomCache = new Cache(500);
            m_myContext.setAttribute("xmlObjectDomCache", xmlObjectDomCache);
        }

        // Static CDO caching is on unless it is disabled
        String cacheStaticCdoFlag = conf.getInitParameter("CacheStaticCdo");
        // Stored as the string "true" or "false", not a Boolean; only "disabled" in any case turns
        // static CDO caching off.
        if (cacheStaticCdoFlag != null && cacheStaticCdoFlag.equalsIgnoreCase("disabled"))
            m_myContext.setAttribute("staticCdoCachingFlag", "false");
        else
            m_myContext.setAttribute("staticCdoCachingFlag", "true");

        // External authorization logon
        String strExternalAuthLogonFlag = conf.getInitParameter("ExternalAuthorizationLogon");
        if (strExternalAuthLogonFlag != null && strExternalAuthLogonFlag.equalsIgnoreCase("enabled"))
             m_ExternalAuthLogonFlag = true;

        // Register the choice list cache
        if (!CacheManager.isRegisteredCacheObject("com.dalvatec.webframework.ChoiceListCache"))
        {
            // Registered only if absent, so several controller servlets initializing in one JVM
            // don't register the choice list cache twice.
            ChoiceListCache cache = new ChoiceListCache();
            CacheManager.registerCacheObject(cache);

        }

        // Read through the servlet's own getInitParameter, which sees the same config as conf
        // after super.init.
        isTimer = getInitParameter("isTimer");

	    if(isTimer!=null)
	    {
		    m_timer = true;
            funcName = getInitParameter("funcName");

            strClientPerfBuiltIn = getInitParameter("perfBuiltIn");

            // Both fragments load perf/perf_func.js functions; forwardSplitRequest puts the top
            // before the CDO data and the bottom before the closing script, so one timer spans the
            // data page.
            m_ClientPerfTopOfPage = "<script language=\"javascript\" src=\"perf/perf_func.js\"></script><script>var perfDataPage = writeMsgFake('Data Page '+window.name+' '+((window.opener!=null)?window.opener.name:''),'START');</script>";
            m_ClientPerfBottomOfPage = "<script>writeMsgFake('Data Page '+window.name+' '+((window.opener!=null)?window.opener.name:''),'END',perfDataPage);</script>";

	    }
        else if(isTimer==null)
        {
            // The else branch covers the only other case, a null isTimer.
            m_timer = false;
        }

         // Same TraceMode value already given to the perf manager above.
         m_ClientPerfDataSubmit = getInitParameter("TraceMode");


        initTraceFunctions();

        initBeanDeserializer();

	   String cache =  getInitParameter("JSPCache");
	   if(cache!=null)
	   {
        // Only "disabled" in any case turns caching off; any other value keeps the default true.
        if(cache.equalsIgnoreCase("disabled")) { m_cache = false; }
	   }

       Boolean mCache = new Boolean(m_cache);
	   m_myContext.setAttribute("jspCache",mCache);

	   if(m_cache)
	   {
	     String cacheduration =  getInitParameter("expire");

	     if(cacheduration!=null)
	     {
           // Days become milliseconds added to now; for example "7" gives 7*24*3600*1000 =
           // 604,800,000 ms, and the default 365 gives 31,536,000,000 ms. A non-numeric value
           // throws NumberFormatException out of init.
           m_expire = (new Long(cacheduration).longValue() * 24 * 3600 *1000) + System.currentTimeMillis();
	     }
         else
           m_expire = (m_DefaultExpire * 24 * 3600 *1000) + System.currentTimeMillis();

         Long mExpire = new Long(m_expire);
	     m_myContext.setAttribute("jspCacheExpire",mExpire);
     }

        // Published as given when present, otherwise as "disabled".
        String isBECache =  getInitParameter("isBECache");
        if(isBECache!=null)
        {
		m_myContext.setAttribute("isBECache",isBECache);
	}
	else
	{
		m_myContext.setAttribute("isBECache","disabled");
      	}

        m_strCdoManagerExceptionReport = getInitParameter("isCdoManagerExceptionReport");
        // Only the exact string "1" gives "true"; the result is copied onto every request as
        // isCdoManagerExceptionReport.
        if (m_strCdoManagerExceptionReport != null && m_strCdoManagerExceptionReport.equals("1"))
            m_strCdoManagerExceptionReport = "true";
        else
            m_strCdoManagerExceptionReport = "false";

        /*
         * Read the onlist tables which hold the list of JSPs
         * present on the onlist table or off list
         */
        String onlistFile = m_myContext.getRealPath(m_onlistXML);
        // Both tables are static and are also published in the context as "onlstbl" and
        // "jsonlsttbl".
        m_onlistTbl = new OnlistTable(onlistFile);
        m_myContext.setAttribute("onlstbl", m_onlistTbl);

        String jsonlistFile = m_myContext.getRealPath(m_jsOnlistXML);
        m_jsOnlistTbl = new OnlistTable(jsonlistFile);
        m_myContext.setAttribute("jsonlsttbl", m_jsOnlistTbl);

        String forceXmlCdo = getInitParameter("forceXMLCdo");

        // Case-sensitive, unlike most other flags here: "Enabled" leaves XML CDO off.
        if(forceXmlCdo!=null && forceXmlCdo.equals("enabled"))
        {
            m_bXmlCdo = true;
        }

        // Create the logon worker bean
        initLogin();
	}

    /*
     *  Creates a session and an instance of the logon worker bean,
     *  falling back to LogonBaseWB when no logon bean name is given
     */
    protected void initLogin()
    {

        // A temporary Session exists only to create the logon bean and is released at the end. If
        // a named bean can't be created the error is only logged and m_LoginWB keeps its previous
        // value; the default path has no catch, so its failure leaves init.
        Session clfySession = m_theApp.createSession();
        String logonBeanName = getDefaultLogonWB();
        if (logonBeanName == null)
        {
            m_LoginWB = (LogonBaseWB)clfySession.createObj("com.dalvatec.webframework.LogonBaseWB");
        }
        else
        {
            try
            {
                m_LoginWB = (LogonBaseWB)clfySession.createObj(logonBeanName);
            }
            catch(Exception e)
            {
                Trace.error(m_TraceComp, "Controller:initLogin() - "+e.getMessage());
            }
        }
        clfySession.release();
    }



    /**
     * Returns the raw ClfyID parameter, possibly null; subclasses may override where the stateless
     * id comes from.
     */
    protected String getStatelessClfyID(HttpServletRequest req)
    {
        return(req.getParameter("ClfyID"));
    }

    /**
     * Locks on the HTTP session so two concurrent requests of one user can't both create a
     * listener. A listener that exists but holds no Session is replaced too. doPost and doPost2
     * both call this, and the second call finds the first's listener.
     */
    protected CboHttpSessionListener initRequest(HttpSession session)
    {
        CboHttpSessionListener sessionListener = null;

        synchronized(session)
        {
            Session cboSession = null;
            sessionListener = (CboHttpSessionListener) session.getAttribute("SDKHttpSessionListenerObj");

            if(sessionListener != null)
                cboSession = sessionListener.getSession();

            if((sessionListener == null) || (cboSession == null))
            {
                sessionListener = new CboHttpSessionListener();
                session.setAttribute("SDKHttpSessionListenerObj", sessionListener);
            }
        }

        return(sessionListener);
    }

    /**
     * Only acts in stateless mode: it detaches the Session from the listener, then invalidates the
     * HTTP session. Exceptions, such as IllegalStateException from invalidating an already invalid
     * session, are swallowed so cleanup never fails a request.
     */
    protected void finalizeRequest(HttpSession session, CboHttpSessionListener sessionListener)
    {
        try
        {
            if(m_bStatelessMode)
            {
                if(sessionListener != null)
                    sessionListener.setSession(null);

                session.invalidate();
            }
        }
        catch (Exception e)
        {
        }
    }

	/**
	 * Writes the split-case body straight to the response with no JSP, in this order: the
	 * jsonlstflag script, empty XML islands when the page is not onlist, the perf top, the CDO
	 * data, then either the encoded ScriptString or the closing script, and finally perfreqid. Any
	 * failure becomes a CboError.
	 */
	protected void forwardSplitRequest(HttpServletRequest request,
                                   HttpServletResponse response,
                                   String strCdoData)
	{
		try
		{
            RequestData reqData = null;
            String lineToPrint = null;
            long startid = -1;

            if ((reqData = m_CPO.openRequestLog(request)) != null)
            {
                lineToPrint = "1.1.2.ControllerServlet::forwardSplitRequest";
                startid = m_CPO.beginTrace(reqData, this, "forwardSplitRequest", lineToPrint);
            }


            // A missing attribute counts as false, so the placeholder XML islands are written.
            Boolean isonlist = (Boolean ) request.getAttribute("jsonlstflag");
            String cdoNewRecord = "";
            String varonlist;
            if(isonlist != null && isonlist.booleanValue())
            {
                varonlist = "<script>var jsonlstflag = true; </script>";

            }
            else
            {
                varonlist = "<script>var jsonlstflag = false; </script>";
                // Four empty XML data islands with ids clfy0 to clfy3 for the client to fill when
                // data arrives in XML form.
                cdoNewRecord = "<xml id='CdoNewRecord'><root id='clfy0'></root></xml>" +
                    "<xml id='CdoColNewRecord'><root id='clfy1'></root></xml>" +
                    "<xml id='FieldNewRecord'><root id='clfy2'></root></xml>" +
                    "<xml id='CDO'><JSPPage id='clfy3'></JSPPage></xml>";
            }

            StringBuffer sbCdoData = new StringBuffer(varonlist);

            sbCdoData.append(cdoNewRecord);

            if(strCdoData != null)
            {

                // The closing script tells the parent frame to initialize from this window; with
                // timing on, the perf bottom fragment goes before it.
                String endScript = "<script>parent.WMCommunicationInitData(window);</script>";
                if (m_timer)
                    endScript = m_ClientPerfBottomOfPage + endScript;

                String scriptString = request.getParameter("ScriptString");
                // A missing parameter becomes the string "null", which gives false; only "true" in
                // any case gives true.
                Boolean isOpenData = Boolean.valueOf(request.getParameter("IsOpenData") + "");

                if(this.m_timer)
                {
                    sbCdoData.append(m_ClientPerfTopOfPage);

                }
                sbCdoData.append(strCdoData);

                // With IsOpenData true the closing script is dropped and only an encoded
                // ScriptString, if any, follows the data.
                if(isOpenData)
                {
                    if(scriptString != null)
                        sbCdoData.append(SDKCdo.encode(scriptString));
                }
                else
                    sbCdoData.append(endScript);
            }

            //Adding Requestid
            if(reqData != null)
            {
                sbCdoData.append("<script>var perfreqid=");
                sbCdoData.append((String)reqData.getKey());
                sbCdoData.append(";</script>");
            }

            // varonlist always makes the buffer non-empty, so the writer is always written and
            // closed here.
            if(sbCdoData.length() != 0)
            {
                 PrintWriter out = response.getWriter();

                 out.write(sbCdoData.toString());

                 Trace.debug(m_TraceComp, "Data Response: \n" + sbCdoData.toString() + "\n");
                 out.close();
            }

            //Calling Perf obj to finish this Trace entry
            m_CPO.endTrace(reqData, this, "forwardSplitRequest",  lineToPrint, startid);
		}
		catch (Exception e)
		{
			// Only the message of the original exception is kept in the CboError, with code -1.
			String errstr = "Error in rd.forward - " + e.getMessage();
			throw new CboError("ControllerServlet.ForwardSplitRequest", -1, errstr);
		}
	}


    /**
     * Sets default onlist flags, chooses the CDO form for the target, then includes the JSP rather
     * than forwarding, so this method can append the inline CDO script after the page output. If
     * no dispatcher exists for the target, nothing is written.
     */
    protected void forwardRequest(HttpServletRequest request,
                                  HttpServletResponse response,
                                  String target)
    {
	    RequestData reqData = null;
        String lineToPrint = null;
        long startid = -1;

        try
        {
            RequestDispatcher rd = m_myContext.getRequestDispatcher(target);

            if(rd != null)
            {

                // Both onlist flags default to true only when onlstflag is absent; an earlier
                // value is kept.
                if (request.getAttribute("onlstflag") == null)
                {
                    request.setAttribute("onlstflag", new Boolean(true));
                    request.setAttribute("onlstcntrlflag", new Boolean(true));
                }

                // The CDO form is decided once per request; processWorkerBean presets jsonlstflag
                // in most non-split requests, which skips this lookup.
                if((request.getAttribute("jsonlstflag") == null))
                {

                    // onList true means the page is on the off-list (js_offlist_table.xml) and
                    // gets XML CDO (flag false); a missing table or forced XML CDO gives the same
                    // result.
                    if (m_bXmlCdo || m_jsOnlistTbl == null || m_jsOnlistTbl.onList(target))
                    {

                        request.setAttribute("jsonlstflag", new Boolean(false));
                        if(m_bXmlCdo)
                            Trace.debug(m_TraceComp, "XML form of CDO is enabled for all pages");
                        else{
                            Trace.debug(m_TraceComp, "CDO ONLIST check: the following file is on off-list (js_offlist_table.xml)");
                            Trace.debug(m_TraceComp, target);
                        }
                    }
                    else
                    {

                        request.setAttribute("jsonlstflag", new Boolean(true));
                        // The centralized flag is read only for JS-CDO pages and is unboxed in the
                        // following test.
                        Boolean bCentralized = m_jsOnlistTbl.getCentralizedAttr(target);
                        request.setAttribute("jsonlstcntrlflag", bCentralized);
                        if(bCentralized)
                            Trace.debug(m_TraceComp, "CDO ONLIST check: the following file is NOT on off-list but is centralized (js_offlist_table.xml)");
                        else
                            Trace.debug(m_TraceComp, "CDO ONLIST check: the following file is NOT on off-list and is NOT centralized (js_offlist_table.xml)");
                        Trace.debug(m_TraceComp, target);

                    }
                }

                // Marks the request as dispatched through the controller before the JSP runs.
                request.setAttribute("JSPCheckBit", new Integer(1));

                if ((reqData = m_CPO.openRequestLog(request)) != null)
                {
                    lineToPrint = "forwardRequest-->rd.include()";
                    startid = m_CPO.beginTrace(reqData, this, "forwardRequest",  lineToPrint);
                }


                // The include runs inside the begin/end trace pair, so the perf entry measures JSP
                // rendering.
                rd.include(request, response);

                //Calling Perf obj to finish this Trace entry
                m_CPO.endTrace(reqData, this, "forwardRequest", lineToPrint, startid);

                StringBuffer sbRespCdoSpec = new StringBuffer();

                // Append the inline CDO JS data, if any
                String strCdo  = (String)request.getAttribute("RespCdoSpec");
                if (strCdo != null)
                {
                    if(this.m_timer)
                        sbRespCdoSpec.append("<script>var perf_cdojs_id = writeMsgFake('Inline CDO JS','START');</script>");

                    sbRespCdoSpec.append(strCdo);

                    // Any non-null CdoAllStatic value makes the client call CacheDataRequest with
                    // true.
                    String strAllStatic = (String)request.getAttribute("CdoAllStatic");
                    if(strAllStatic != null)
                       sbRespCdoSpec.append("<script>if(typeof(m_WMFrameworkFrame)!=\"undefined\"){m_WMFrameworkFrame.CacheDataRequest(m_uiWindow, true);}</script>");
                    else
                       sbRespCdoSpec.append("<script>if(typeof(m_WMFrameworkFrame)!=\"undefined\"){m_WMFrameworkFrame.CacheDataRequest(m_uiWindow, false);}</script>");

                    if(this.m_timer)
                       sbRespCdoSpec.append("<script>writeMsgFake('Inline CDO JS','END',perf_cdojs_id);</script>");
                }

                if(this.m_timer)
                {
                    // Closes the page-init timer inside a JS try/catch, so pages that never
                    // started pageInitStartID don't raise a script error.
                    sbRespCdoSpec.append("<script>try{writeMsgFake('pagefinally_inc.jsp ' + self.name, 'END', pageInitStartID);}catch(e){}</script>");
                }

                //Adding Requestid
                if(reqData != null)
                {
                    sbRespCdoSpec.append("<script>var perfreqid=");
                    sbRespCdoSpec.append((String)reqData.getKey());
                    sbRespCdoSpec.append(";</script>");
                }

                // Nothing is written when no CDO, timing or request id was added.
                if(sbRespCdoSpec.length() != 0)
                    response.getWriter().write(sbRespCdoSpec.toString());

            }
        }
        catch (Exception e)
        {
            String errstr = "Error in rd.forward - " + e.getMessage();
            throw new CboError("ControllerServlet.ForwardRequest", -1, errstr);
        }
    }

    /**
     * Takes an extra target argument, so this overload is not HttpServlet's
     * getLastModified(request). It returns the file's modification time only for a readable file:
     * URL; a null target, a malformed path, a missing resource, a non-file URL such as one inside
     * a jar, or an unreadable file each give -1.
     */
    public long getLastModified(HttpServletRequest request, String target)
	{
	    String pathInfo = target;

	    if (pathInfo == null)
	        return -1;

	    URL resourceURL = null;

	    try
	    {
	        // A MalformedURLException, for example from a path without a leading "/", is swallowed
	        // and leaves the URL null, so -1 is returned.
	        resourceURL = m_myContext.getResource(pathInfo);
	    }
	    catch (MalformedURLException e)
	    {
	    }

	    if (resourceURL == null)
	        return -1;

	    if ("file".equals(resourceURL.getProtocol()))
	    {
	        File file = new File(resourceURL.getFile());

	        if (file == null)
	            return -1;

	        if (file.exists() && file.canRead())
	            return file.lastModified();
	        else
	            return -1;
	    }
	    else
	    {
	        return -1;
	    }

	}


    /**
     * Runs worker beans for a split request and returns {nextPage, cdoData}. The loop repeats
     * while the bean's next page equals the controller URI, so a bean can chain another pass by
     * naming the controller as its next page; each pass replaces the CDO gathered so far.
     */
    protected String[] processSplitWorkerBean(HttpServletRequest request,
                                            HttpServletResponse response,
                                            BeanFactory beanFactory,
                                            String strSplitCase)
    {
        RequestData reqData = null;
        String lineToPrint = null;
        String lineToPrintStep = null;
        String lineToPrintProcess = null;

        boolean blPMChainByPassFirstWB = false;
        long startid = -1;
        long startidStep = -1;
        long startidProcess = -1;

        if ((reqData = m_CPO.openRequestLog(request)) != null)
        {
            lineToPrint = "1.1.1.ControllerServlet::processSplitWorkerBean";
            lineToPrintStep = "1.1.1.ControllerServlet::processSplitWorkerBean@--CreateObject";
            startid = m_CPO.beginTrace(reqData, this , "processSplitWorkerBean", lineToPrint);
            startidStep = m_CPO.beginTrace(reqData, this , "processSplitWorkerBean", lineToPrintStep);
        }

        // Slot 0 holds the next page and slot 1 the CDO or error XML; both are filled on every
        // return path.
        String[] strarrWorkerInfo = new String[2];

        // doPost2 sets "Controller" to the request URI before calling, so this is non-null and
        // serves as the loop sentinel.
        String requestURI = ((String)request.getAttribute("Controller"));
        request.setAttribute("isCdoManagerExceptionReport",m_strCdoManagerExceptionReport);

        String strNextPage = requestURI;
        String strCdo = "";
        int pass = 1;

        // strNextPage starts equal to the URI, so at least one pass runs; a null next page from a
        // bean ends the loop because equals(null) is false.
        while (requestURI.equals(strNextPage) ) // multiple passes to create CDO
        {
            // The target comes from the request attribute first, then from the WorkerBean
            // parameter only when there is no fromBookmark parameter, then from getDefaultWB. With
            // fromBookmark set and no attribute, the default bean is used.
            String targetName = (String)request.getAttribute("WorkerBean");
            String bookMark = request.getParameter("fromBookmark");

            if ((targetName == null) && (bookMark == null))
                targetName = request.getParameter("WorkerBean");//get from JSP page

            if ((targetName == null) || (targetName.length() == 0))
                targetName = getDefaultWB();

            // Written back so that later passes and the JSP see the bean that actually ran.
            request.setAttribute("WorkerBean", targetName);

            Trace.info(m_TraceComp,"(Pass " +pass+ ") - targetname: "+targetName);
            // Static factory of the other ControllerServlet class; a null result is turned into a
            // CboError just below.
            com.mellano.fesdk.webframework.WorkerBean wb =
                com.mellano.fesdk.webframework.ControllerServlet.createWorkerBean(request, targetName, null);

            if (reqData != null)
            {
                m_CPO.endTrace(reqData, this , "processSplitWorkerBean", lineToPrintStep, startidStep);
                lineToPrintStep = "1.1.1.ControllerServlet::processSplitWorkerBean@--LoginBeanName";
                startidStep = m_CPO.beginTrace(reqData, this , "processSplitWorkerBean", lineToPrintStep);
            }


            if(wb == null)
                throw new CboError("ControllerServlet.doPost", -1,"Cannot create target workerbean");

            /*
             * Without a login bean name the logon request is processed first.
             */
             String wbLoginName = wb.getLoginBeanName();
            // A non-null page from the logon bean ends processing at once. A timeout_popup.jsp
            // page gets a sessiontimeout CDO whose script asks the parent to log in again; any
            // other page returns the CDO of earlier passes, which is empty on the first pass.
            if(wbLoginName == null)
            {
                String nextPage = m_LoginWB.processLogonRequest(request,response,beanFactory);
                if(nextPage != null)
                {
                    strarrWorkerInfo[0] = nextPage;
                    if(nextPage.indexOf("timeout_popup.jsp")!=-1)
                    {

                        strarrWorkerInfo[1] = "<xml Id=\"CDO\"><sessiontimeout type=\"Cdo\" dbObject=\"\" ><message>TIMEOUT</message></sessiontimeout></xml><script>parent.WMDataRequestDoRelogin(window);</script>";
                    }
                    else
                    {
                        strarrWorkerInfo[1] = strCdo;
                    }
                    return strarrWorkerInfo;
                }
            }

            if (reqData != null)
            {
                m_CPO.endTrace(reqData, this , "processSplitWorkerBean", lineToPrintStep, startidStep);
                lineToPrintProcess = "1.1.1.ControllerServlet::processSplitWorkerBean@--Calling-processIncomingRequest";
                startidProcess = m_CPO.beginTrace(reqData, this , "processSplitWorkerBean", lineToPrintProcess);
            }

            // Process other workerbeans coming from PMChainWB
            String strPMChainWB = request.getParameter("PMChainWB");
            // In a PM chain, the first bean that runs publishes its CdoManager as WbCdoManager and
            // itself as ReturnWorkerBeanObj. Every later bean, in this call or a later one, is
            // given that same manager before processRequest, so all chained beans work on one CDO
            // set. Each bean must be a WorkerBeanImpl or the cast fails.
            if ((strPMChainWB != null) && (strPMChainWB.length() > 0))
            {
                if(request.getAttribute("WbCdoManager") == null)
                {
                    // the wb and the workerbean name will stay in jsp forever , however for multiple pass
                    // only the first pass will have the workerbean and subsequent pass will has the wbName
                    // the same as PMChainWB, we set onlt the first pass values in the request so that we can
                    // use that 4 WebMethod Tag, while in the jsp they can still refer to them as WorkerBean
                    wb.processRequest(request, response, null);
                    WorkerBeanImpl wbi = (WorkerBeanImpl)wb;
                    CdoManager cdomgrWB = wbi.getCdoManager();

                    request.setAttribute("WbCdoManager", cdomgrWB);
                    request.setAttribute("ReturnWorkerBeanObj",wbi);

                    // This local flag stays true for the rest of the call, so no pass of this call
                    // collects CDO data; the combined CDO comes from the separate call doPost2
                    // makes for the return bean, where the flag starts false.
                    blPMChainByPassFirstWB = true;
                }
                else
                {
                    CdoManager cdomgrReq = (CdoManager)request.getAttribute("WbCdoManager");

                    WorkerBeanImpl wbi = (WorkerBeanImpl)wb;
                    wbi.setCdoMgr(cdomgrReq);

                    wb.processRequest(request,response,null);
                }
            }
            else
                wb.processRequest(request,response,null);

            if (reqData != null)
            {
                m_CPO.endTrace(reqData, this , "processSplitWorkerBean", lineToPrintProcess, startidProcess);
                lineToPrintStep = "1.1.1.ControllerServlet::processSplitWorkerBean-->getNextPage()";
                startidStep = m_CPO.beginTrace(reqData, this , "processSplitWorkerBean", lineToPrintStep);
            }

            strNextPage = wb.getNextPage();

            if (reqData != null)
            {
                m_CPO.endTrace(reqData, this , "processSplitWorkerBean", lineToPrintStep, startidStep);
                lineToPrintStep = "1.1.1.ControllerServlet::processSplitWorkerBean-->getCDOData()";
                startidStep = m_CPO.beginTrace(reqData, this , "processSplitWorkerBean", lineToPrintStep);
            }

            // A MessageBean of type 2 or 3 replaces the bean's data with an error CDO built from
            // its BODY and ERRORINFO strings.
            MessageBean msgBean=(MessageBean)request.getAttribute("MessageBean");
            if ( (msgBean != null) &&
                 (msgBean.getType() == 2 || msgBean.getType() == 3))
            {
                strCdo = BuildCdoError(msgBean.getString("BODY"),msgBean.getString("ERRORINFO"));
            }
            else
            {
                if(!blPMChainByPassFirstWB)
                    strCdo  = wb.getCdoData(request); //2nd pass should create the combined CDO
            }

            // Closes the getCDOData step of this pass; the next pass opens a new
            // CreateObject-style step.
            m_CPO.endTrace(reqData, this , "processSplitWorkerBean", lineToPrintStep, startidStep);
            pass++;
        }// while

        // After the loop, strNextPage is the first page that differs from the controller URI.
        strarrWorkerInfo[0] = strNextPage;
        strarrWorkerInfo[1] = strCdo;

        m_CPO.endTrace(reqData, this , "processSplitWorkerBean", lineToPrint, startid);

        return strarrWorkerInfo;

    }

    /**
     * Same pass loop as processSplitWorkerBean but returns only the next page. After each pass it
     * copies the bean's XML into the request's MessageBean, and a logon redirect returns the logon
     * page at once after closing the trace.
     */
    protected String processWorkerBean(HttpServletRequest request,
                            HttpServletResponse response,
                            BeanFactory beanFactory)
    {
            RequestData reqData = null;
            String lineToPrint = null;
            long startid = -1;

            if ((reqData = m_CPO.openRequestLog(request)) != null)
            {
                lineToPrint = "ControllerServlet::processWorkerBean";
                startid = m_CPO.beginTrace(reqData, this , "processWorkerBean", lineToPrint);
            }

            // This is not a split case but since we are using the same ext to remember
            // so we might need to reset it to off every time, note even if
            // the spliff flag is there, it would be processed earlier so it will
            // not come in here.
            if((request.getParameter("NextPageKey")==null) || (m_bXmlCdo))
            {
                // no splitWB so resetting ONLIST
                request.setAttribute("jsonlstflag", new Boolean(false));
                // Presetting jsonlstflag makes forwardRequest skip its table lookup, since it
                // decides only when the attribute is absent. When NextPageKey is present and XML
                // CDO is not forced, the flags stay as earlier steps left them.
                request.setAttribute("jsonlstcntrlflag", new Boolean(false));
                Trace.debug(m_TraceComp, "CDO ONLIST check: setting non-split page JSONLISTFLAG to false");
            }


        // Set by doPost2 to the request URI; a bean asks for another pass by returning this URI as
        // its next page.
        String requestURI = ((String)request.getAttribute("Controller"));
        request.setAttribute("isCdoManagerExceptionReport",m_strCdoManagerExceptionReport);
        String strNextPage = requestURI;

        int pass = 1;

        while (requestURI.equals(strNextPage) ) // multiple passes to create CDO
        {
            String targetName = (String)request.getAttribute("WorkerBean");
            String bookMark = request.getParameter("fromBookmark");

            if ((targetName == null) && (bookMark == null))
                targetName = request.getParameter("WorkerBean");//get from JSP page

            if ((targetName == null) || (targetName.length() == 0))
                targetName = getDefaultWB();

            request.setAttribute("WorkerBean", targetName);

            Trace.info(m_TraceComp,"(Pass " +pass+ ") - targetname: "+targetName);
            com.mellano.fesdk.webframework.WorkerBean wb =
                com.mellano.fesdk.webframework.ControllerServlet.createWorkerBean(request, targetName, null);

            if(wb == null)
                throw new CboError("ControllerServlet.doPost", -1,"Cannot create target workerbean");

            /*
             * Without a login bean name the logon request is processed first.
             */
             String wbLoginName = wb.getLoginBeanName();
            if(wbLoginName == null)
            {
                // The trace is ended here because this return skips the endTrace after the loop.
                String nextPage = m_LoginWB.processLogonRequest(request,response,beanFactory);
                if(nextPage != null)
                {
                    m_CPO.endTrace(reqData, this , "processWorkerBean", lineToPrint, startid);
                    return nextPage;
                }
            }
            wb.processRequest(request,response,null);
            strNextPage = wb.getNextPage();

            MessageBean msgBean=(MessageBean)request.getAttribute("MessageBean");
            // Only the latest pass's XML survives, because each pass overwrites it; the cast
            // requires a WorkerBeanImpl.
            if(msgBean != null)
                msgBean.setCdoXml(((WorkerBeanImpl)wb).getXMLString());

            pass++;
        }// while

        m_CPO.endTrace(reqData, this , "processWorkerBean", lineToPrint, startid);

        return strNextPage;
    }

    /**
     * Wraps a Cdo named ErrDataInfo, holding only a message field, in the same <xml
     * Id="CDO"><JSPPage> envelope that split pages parse for data.
     */
    public String BuildCdoError(String errMsg)
    {
        Cdo errCdo = new Cdo("ErrDataInfo");
        errCdo.setField("message",errMsg);
        String xmlErrData = "<xml Id=\"CDO\"><JSPPage>" + errCdo.toString() + "</JSPPage></xml>";
        return xmlErrData;
    }

    /**
     * Adds a details field to the error CDO; processSplitWorkerBean passes MessageBean BODY and
     * ERRORINFO, and the doPost2 error path passes the exception's message and localized message.
     */
    public String BuildCdoError(String errMsg, String errDetails)
    {
        Cdo errCdo = new Cdo("ErrDataInfo");
        errCdo.setField("message",errMsg);
        errCdo.setField("details",errDetails);
        String xmlErrData = "<xml Id=\"CDO\"><JSPPage>" + errCdo.toString() + "</JSPPage></xml>";
        return xmlErrData;
    }

	public void doGet(HttpServletRequest request, HttpServletResponse response)
	                                                throws ServletException, IOException
	{
        // invocation by GET will do same thing as invoked by POST.
        doPost(request, response);
    }

    /**
     * Makes sure the HTTP session holds a working Session, then hands off the request. An existing
     * Session is checked by giving it the stateless id or establishing it on this thread, then
     * looking up a string; any exception releases and drops it. A new one is then created under
     * the session lock.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
	                                                throws ServletException, IOException
    {
        // Following is for Java Based Sessions
        String workerBean = null;

        StringBuffer lineToPrint = null;
        long lStartTime = 0, lEndTime = 0, lElapsedTime = 0;

            // Creates the HTTP session if needed, because the backend Session is stored in it.
            HttpSession session = request.getSession(true);
            // Following is for Java Based Sessions
            Application tempapp = (Application) session.getAttribute("ClfyApp");
            // Published once per HTTP session; later requests find it already present.
            if (tempapp == null)
            {
                session.setAttribute("ClfyApp", m_theApp);
            }

            Session cboSession = (Session) session.getAttribute("SessionObject");

            // The listener exists before any new Session is created, so it can be given that
            // Session below.
            CboHttpSessionListener sessionListener = initRequest(session);


            if(cboSession != null)
            {
                try
                {
                    if(m_bStatelessMode)
                    {
                        String clfyID = getStatelessClfyID(request);

                        synchronized(session)
                        {
                            // Locked on the HTTP session so concurrent requests of one user don't
                            // set the shared Session's id at the same time.
                            cboSession.setSessionId(clfyID);
                        }
                    }
                    else
                        cboSession.establishOnCurrentThread();

                    cboSession.findString("ERR_ADP_LOGIN_FAIL");
                }
                catch (Exception ex)
                {
                    try
                    {
                        cboSession.release();
                    }
                    catch (Exception e)
                    {
                    }
                    cboSession = null;
                }
            }

            if (cboSession == null)
            {
                synchronized(session)
                {
                    // Re-read under the lock so that a Session stored by another request in the
                    // meantime is used instead of creating a second one.
                    cboSession = (Session) session.getAttribute("SessionObject");

                    if (cboSession == null)
                    {
                        Trace.debug(m_TraceComp, "creating a new cbo session");
                        cboSession = m_theApp.createSession();
                        Trace.debug(m_TraceComp, "setting jscript on cbo session");
                        cboSession.setJScript(true);
                        session.setAttribute("SessionObject", cboSession);
                    }

                    // The listener is pointed at whichever Session this request will use.
                    sessionListener.setSession(cboSession);
                }
            }

            // Runs before the hand-off, so the SessionObject attribute is refreshed at most every
            // five minutes.
            syncCboSession(session, cboSession);

            // Hand the request to the cbo session, which calls back into doPost2
            try {

                String clfyQueueType = request.getParameter("ClfySessionRequestType");

                if (null != clfyQueueType){
                    clfyQueueType = clfyQueueType.trim();
                }

                // The parameter is trimmed first, so a blank value such as "  " counts as absent
                // and the two-argument doRequest is used.
                if (null != clfyQueueType && clfyQueueType.length() > 0)
                {
                    cboSession.doRequest(new Object[] { request, response },this, clfyQueueType);
                }
                else
                {
                    cboSession.doRequest(new Object[] { request, response },this);
                }

            }
             catch(ServletException e1)
            {
                // ServletException and IOException pass through unchanged; any other Throwable,
                // errors included, is wrapped in a ServletException.
                throw e1;
            }
            catch(IOException e2)
            {
                throw e2;
            }
            catch(Throwable t)
            {
                throw new ServletException(t);
            }
    }

    /**
     * context must be the two-element Object[] {request, response} built in doPost; the
     * CoreSession argument is not used.
     */
    public void callBack(Object context, CoreSession session) throws java.lang.Throwable
    {
        doPost2((HttpServletRequest) ((Object[])context)[0], (HttpServletResponse) ((Object[])context)[1]);
    }

    /**
     * Does the per-request work inside the backend Session. It publishes flags for the JSPs,
     * revalidates or creates the Session, ensures the per-session BeanFactory, JspUtil and
     * LocaleManager, wraps the request, runs the first worker bean and an optional return bean,
     * then renders through the split or normal path. Failures are turned into an error page or
     * error CDO, and the finally block always cleans up.
     */
    public void doPost2(HttpServletRequest request, HttpServletResponse response)
	                                                throws ServletException, IOException
	{
        RequestData reqData = null;
        String lineToPrint = null;
        String lineToPrintReturn = null;
        long startid = -1;
        long startidReturn = -1;
        long lStartTime = 0, lEndTime = 0, lElapsedTime = 0;
        Integer lLPOMSTime = null, lPPOMSTime = null;

        if ((reqData = m_CPO.openRequestLog(request)) != null)
        {
            lineToPrint = "1.1.ControllerServlet::doPost2";
            startid = m_CPO.beginTrace(reqData, this , "doPost2", lineToPrint);
            lStartTime = System.currentTimeMillis();
        }

        boolean bolSplitCase = false;

		Trace.entry(m_TraceComp, "doPost2");
        // Repeats the listener lookup from doPost, which normally finds the listener doPost
        // created for this HTTP session.
        HttpSession session = request.getSession(true);
        CboHttpSessionListener sessionListener = initRequest(session);

        CboServletRequest cboWrapperRequest = null;
        JspUtil jspUtil = null;
        Session cboSession = null;

        try
        {
            // Following is for Java Based Sessions
            Application tempapp = (Application) session.getAttribute("ClfyApp");
            if (tempapp == null)
            {
                session.setAttribute("ClfyApp", m_theApp);
            }

            // The servlet context is also stored in the HTTP session, once per session.
            ServletContext tempcontext = (ServletContext) session.getAttribute("ServletContext");
            if (tempcontext == null)
            {
                session.setAttribute("ServletContext", m_myContext);
            }

            cboSession = (Session) session.getAttribute("SessionObject");

            // One BeanFactory per HTTP session, created on first use further below.
            BeanFactory beanFactory = (BeanFactory) session.getAttribute("BeanFactory");

            if (m_timer)
            {
                String strWBValue = request.getParameter("WorkerBean");

                // Requesting the perf-disable bean clears the instance fields, which turns timing
                // off for every later request this servlet handles, not just this user's.
                if (strWBValue != null && strWBValue.equalsIgnoreCase("com.dalvatec.util.perf.workerbean.ClientPerfmonDisableWB"))
                {
                    m_timer = false;
                    isTimer = null;
                }
            }

            request.setAttribute("isTimer",isTimer);
            request.setAttribute("WinManagerFunctions",getInitParameter("WinManagerFunctions"));
            request.setAttribute("ClientPerfDataSubmit",m_ClientPerfDataSubmit);
            request.setAttribute("cache", new Boolean(m_cache));

            if(this.m_timer)
            {
                if (funcName != null)
                {
                    // funcName = "val1 : val2 : val3"
                    String func = "";

                    // Tokens are split on ":" and not trimmed, so "val1 : val2" gives "val1 " and
                    // " val2"; a fresh Vector is built on every timed request.
                    StringTokenizer st = new StringTokenizer(funcName, ":");
                    m_functionList = new Vector();

                    while (st.hasMoreTokens())
                    {
                        String valueToken = st.nextToken();
                        m_functionList.addElement(valueToken);
                    }
                }

                // When funcName is null, m_functionList stays as it was, null if it was never
                // built.
                request.setAttribute("FunctionName",m_functionList);
                // send list of traceable functions
                request.setAttribute("CLFYLDEBUG",m_traceFuncNames);
            }

            if(strClientPerfBuiltIn == null)
            {
                // A null or "false" perfBuiltIn gives "false"; any other value gives "true" only
                // while timing is on, and otherwise the attribute is left unset.
                request.setAttribute("perfBuiltIn","false");
            }
            else
            {
                if(strClientPerfBuiltIn.equalsIgnoreCase("false"))
                    request.setAttribute("perfBuiltIn","false");
                else if(this.m_timer)
                    request.setAttribute("perfBuiltIn","true");
            }

            if (cboSession != null)
            {
                // Same check as in doPost, but without the session lock; it runs inside the
                // Session's own request handling.
                try
                {
                    if(m_bStatelessMode)
                    {
                        String clfyID = getStatelessClfyID(request);

                        cboSession.setSessionId(clfyID);
                    }
                    else
                        cboSession.establishOnCurrentThread();

                    cboSession.findString("ERR_ADP_LOGIN_FAIL");
                }
                catch (Exception ex)
                {
                    try
                    {
                        cboSession.release();
                    }
                    catch (Exception e)
                    {
                    }
                    cboSession = null;
                }

            }

            if (cboSession == null)
            {
                // Reached when the Session is missing or failed the check; the new one is stored
                // directly, without the double check doPost uses.
                Trace.debug(m_TraceComp, "creating a new cbo session");
                cboSession = m_theApp.createSession();
                Trace.debug(m_TraceComp, "setting jscript on cbo session");
                cboSession.setJScript(true);
                session.setAttribute("SessionObject", cboSession);
            }

            // Done on every request so the listener always refers to the Session in use now.
            sessionListener.setSession(cboSession);

            // Second sync of this request; the five-minute rule makes it a no-op unless the
            // interval passed in between.
            syncCboSession(session, cboSession);

            if (beanFactory == null)
            {
                // Created through the Session and bound to it; an existing factory is rebound each
                // request so it uses the Session that just passed the check.
                beanFactory = (BeanFactory)cboSession.createObj("com.dalvatec.webframework.BeanFactory");
                beanFactory.setCboSession(cboSession);
                session.setAttribute("BeanFactory", beanFactory);
            }
            else
            {
                beanFactory.setCboSession(cboSession);
            }

            //Get LPOMs and PPOMs times from Cbo Session

            if (reqData != null)
            {
                cboSession.getItem("misc.lpomstime");
                cboSession.getItem("misc.ppomstime");
            }

            jspUtil = (JspUtil) session.getAttribute("JspUtil");
            if (jspUtil == null)
            {
                // Created once per HTTP session through the BeanFactory and given the servlet
                // context.
                jspUtil = (JspUtil) beanFactory.createObject("com.dalvatec.webframework.JspUtil");
                jspUtil.setServletContext(m_myContext);
                session.setAttribute("JspUtil", jspUtil);
            }

            //Get LocaleManager
            LocaleManagerBase locMgr =(LocaleManagerBase) session.getAttribute("localemanager");

            if(locMgr == null)
            {
                // The per-session LocaleManager is handed to the shared logon bean on every
                // request, so that bean uses the locale of the latest request.
                locMgr = new LocaleManagerClfyImpl();
                session.setAttribute("localemanager",locMgr);
            }
            m_LoginWB.setLocaleManager(locMgr);

            // The wrapper gets its own new LocaleManagerClfyImpl rather than the session's
            // instance.
            cboWrapperRequest = new CboServletRequest(request);
            cboWrapperRequest.setAttribute("BeanFactory", beanFactory);

            cboWrapperRequest.init(request, new LocaleManagerClfyImpl());

            String requestURI = cboWrapperRequest.getRequestURI();

            // The request URI becomes the "Controller" sentinel that the pass loops compare
            // against.
            cboWrapperRequest.setAttribute("Controller", requestURI);

            cboWrapperRequest.setAttribute("LogffWorkerBean", getDefaultLogoffWB());

            cboWrapperRequest.setAttribute("DefaultWBPath", getDefaultWBPath());

            cboWrapperRequest.setAttribute("JspUtil",jspUtil);
            // JspUtil is bound to the wrapper, so JSP helpers see the attributes set on it.
            jspUtil.setRequest(cboWrapperRequest);

            String strSplitCase = cboWrapperRequest.getParameter("SplitWorkerBean");
            String strPMChainWB = cboWrapperRequest.getParameter("PMChainWB");
            String returnwb =  cboWrapperRequest.getParameter("ReturnWorkerBean");

            if ((strPMChainWB != null) && (strPMChainWB.length() > 0))
            {
                // PMChain always end with the return WB, that WB can only be
                // specified in this page, in subsequence if there is another
                // transation needed , the next WB would be RetrunWorkerBean
                // and after the completion of the return workerbean the
                // PMChainWB should not even be passed. So it needs to passed
                // filed unless we consolidate the chain idea in the sdk and
                // average users do not have to use any of the keywards, the
                // can just pass in each webmethodtag with different workerbean
                // names and as long as we are consolidating the transaction at
                // that level then we can duplicate logic as needed.

                String strWBName = cboWrapperRequest.getParameter("WorkerBean");
                // For example PMChainWB=A with WorkerBean=B runs A first and then B as the return
                // bean. The page's WorkerBean replaces any ReturnWorkerBean parameter, and a
                // missing WorkerBean means no return pass.
                cboWrapperRequest.setAttribute("WorkerBean", strPMChainWB);

                // Later when process finishes in 1st pass, the same WB would be
                // set as a return workerbean buat really we make it as the real
                // chainWB, so we use this later to resume back

                returnwb = strWBName;
            }

            // Presence alone selects the split path, even for an empty value; the value itself is
            // passed to processSplitWorkerBean.
            if(strSplitCase != null)
                bolSplitCase = true;
            else
                bolSplitCase = false;

            // Flag external authorization logon on the request
            if (m_ExternalAuthLogonFlag)
            {
                cboWrapperRequest.setAttribute("clfyExternalAuthLogonFlag","true");
            }

            if (reqData != null)
            {
                // The first timing segment covers setup up to the worker beans; worker bean time
                // is not included in lElapsedTime.
                lEndTime = System.currentTimeMillis();
                lElapsedTime = lEndTime - lStartTime;
            }

            String strNextPage = null;
            String strCdoSpec = null;
            String[] strarrWorkerInfo = null;

            if(bolSplitCase)
            {
                // The split path returns the page and the CDO data separately; the normal path
                // leaves strCdoSpec null.
                strarrWorkerInfo = processSplitWorkerBean(cboWrapperRequest,response, beanFactory, strSplitCase);

                strNextPage = strarrWorkerInfo[0];
                strCdoSpec = strarrWorkerInfo[1];
            }
            else
            {
                strNextPage = processWorkerBean(cboWrapperRequest,response, beanFactory);
            }

            if ((returnwb != null) && (returnwb.length() > 0))
            {
                if(reqData != null)
                {
                    lineToPrintReturn = new StringBuffer(lineToPrint).append("@--Processing_Return_WB").toString();

                    startidReturn = m_CPO.beginTrace(reqData, this , "doPost", lineToPrintReturn);
                }

                Trace.info(m_TraceComp,"Return workerbean found: "+returnwb);

                MessageBean origMsg=(MessageBean)cboWrapperRequest.getAttribute("MessageBean");

                // The return bean runs only when the first stage left no type 2 or 3 message; the
                // first stage is expected to have put a MessageBean on the request.
                if(origMsg.getType() != 2 && origMsg.getType() != 3)
                {
                    cboWrapperRequest.setAttribute("WorkerBean", returnwb);

                    if(bolSplitCase)
                    {
                        strarrWorkerInfo = null;
                        strarrWorkerInfo = processSplitWorkerBean(cboWrapperRequest,response,
                                                                  beanFactory, strSplitCase);

                        strNextPage = strarrWorkerInfo[0];
                        String strCdoSpec2 = strarrWorkerInfo[1];


                        com.mellano.fesdk.webframework.WorkerBean tempwb = null;

                        // The first chained bean and its shared CdoManager, published during the
                        // first stage, are read from the original request.
                        tempwb = (com.mellano.fesdk.webframework.WorkerBean)request.getAttribute("ReturnWorkerBeanObj");

                        if ((strPMChainWB != null) && (strPMChainWB.length() > 0) && (tempwb != null) )
                        {
                            CdoManager cdomgrReq = (CdoManager)request.getAttribute("WbCdoManager");

                            Vector v = cdomgrReq.getCdoNameList();
                            for(int i=0; i<v.size(); i++)
                            {
                                String name = (String)v.get(i);
                                Cdo cdo = cdomgrReq.getCdoByName(name);
                                // Response marks are undone on every CDO in the shared manager
                                // before the first bean regenerates its CDO data, which then
                                // becomes the front of the combined output.
                                cdo.undoMarkResponse();
                            }
                            strCdoSpec = tempwb.getCdoData(request);
                        }

                        // The combined split data is the first stage's CDO followed by the return
                        // bean's CDO.
                        strCdoSpec = strCdoSpec + strCdoSpec2;
                    }
                    else
                    {
                        strNextPage = processWorkerBean(cboWrapperRequest,response, beanFactory);
                    }

                    MessageBean destMsg = (MessageBean)cboWrapperRequest.getAttribute("MessageBean");

                    // Type, body and title of the first stage's message are copied onto the
                    // message left by the return bean, so the first stage's message is what the
                    // page shows.
                    destMsg.setType(origMsg.getType());
                    destMsg.setBody(origMsg.getString("BODY"));
                    destMsg.setTitle(origMsg.getString("TITLE"));
                }
                // Also reached when the return bean was skipped, which closes the trace opened
                // above.
                m_CPO.endTrace(reqData, this , "doPost", lineToPrintReturn, startidReturn);
            }

            String strMsgBean;

            if(bolSplitCase)
            {
                MessageBean msgBean=(MessageBean)request.getAttribute("MessageBean");
                if (msgBean != null)
                {

                    // Manage the ONLIST case
                    Boolean jsOnListFlag = (Boolean)request.getAttribute("jsonlstflag");
                    // The message is added in JS form when the page uses JS CDO and in XML form
                    // otherwise, always in front of the CDO data.
                    if(jsOnListFlag != null && jsOnListFlag.booleanValue())
                        strMsgBean = msgBean.getAttJSData();
                    else
                        strMsgBean = msgBean.getAttXmlData();

                    strCdoSpec = strMsgBean + strCdoSpec;
                }
            }

            if (reqData != null)
            {
                lStartTime = System.currentTimeMillis();
            }

            // Page mapping through JspUtil is done only while the listener still holds a Session.
            if (sessionListener.getSession() != null)
                strNextPage = jspUtil.getMappedFilename(strNextPage);

            Trace.info(m_TraceComp,"Mapped Filename : "+strNextPage);

            jspUtil.setJspFilename( strNextPage);

            if (reqData != null)
            {
                lEndTime = System.currentTimeMillis();
                lElapsedTime = lElapsedTime + (lEndTime - lStartTime);
            }

            if(bolSplitCase)
            {
                // The split path writes its data even when strNextPage is null; the normal path
                // includes a JSP only for a non-null page.
                forwardSplitRequest(request, response, strCdoSpec);
            }
            else
            {
                if (strNextPage != null)
                {

                    jspUtil.setJspFilename( strNextPage);
                    forwardRequest(request, response, strNextPage);
                }
            }

            if (reqData != null)
            {
                // The last timing segment runs from here to the finally block, so rendering time
                // is excluded too.
                lStartTime = System.currentTimeMillis();

                //get the LPOMS and PPOMS times from the session;

                try {
                    // The two Session items become the last two columns of the perf line; any
                    // failure, including a cast failure, records -1 for both.
                    lLPOMSTime = (Integer) cboSession.getItem("misc.lpomstime");
                    lPPOMSTime = (Integer) cboSession.getItem("misc.ppomstime");
                }
                catch (Exception e) {
                    lLPOMSTime = new Integer(-1);
                    lPPOMSTime = new Integer(-1);
                }
            }
        }
        catch(Exception e)
        {
            LocaleManagerBase localeMgr =(LocaleManagerBase) session.getAttribute("localemanager");
            // The "UTF-8" default is always replaced: by the session LocaleManager's encoding, or
            // else by the Session's browser charset item.
            String strCodePage = "UTF-8";

            if (localeMgr != null)
                strCodePage = localeMgr.getCharacterEncoding();
            else
                strCodePage = (String)cboSession.getItem("locale.browser_charset");

            response.setContentType("text/html; charset=" + strCodePage);

            // A split request gets its error back as error CDO in the data response instead of an
            // error page.
            if (request.getParameter("SplitWorkerBean") != null)
            {
                Trace.error(m_TraceComp,e.getMessage(),e);
                forwardSplitRequest(request,response,BuildCdoError(e.getMessage(),e.getLocalizedMessage()));
                return;
            }
            String errpg = getDefaultErrorPage();
            MessageBean m_MsgBean = new MessageBean();

            //set attribute for title and message.

            if(e instanceof DisplayableException)
            {
                // Only a DisplayableException puts a type-2 MessageBean on the request; other
                // exceptions reach the error page without one.
                request.setAttribute("MessageBean",m_MsgBean);
                m_MsgBean.setType(2);
                m_MsgBean.setBody(e.getMessage());

                if(request.getAttribute("JspUtil") == null)
                {
                //set the jsputil pointer so jsp can do a bind.
                jspUtil = (JspUtil)session.getAttribute("JspUtil");
                // The JspUtil is taken from the HTTP session when the request has none, so the
                // error JSP can bind to it.
                request.setAttribute("JspUtil",jspUtil);
                }
            }

            if(e instanceof CboError)
            {
                Trace.error(m_TraceComp,((CboError)e).getCompleteInfo());
                // For a CboError, the full error info goes into the message bean as well as the
                // trace.
                m_MsgBean.setErrorInfo(((CboError)e).getCompleteInfo());
            }

            Trace.error(m_TraceComp,e.getMessage(),e);
            // Forwarding goes through forwardRequest, so the error page gets the same onlist flags
            // and inline CDO handling as normal pages.
            forwardRequest(request, response, errpg);

            return;
        }
        finally
        {
            // Runs on success and failure alike: it releases the wrapper, calls cleanUp on every
            // worker bean recorded in WorkerBeanArray, applies stateless invalidation, and writes
            // the perf line.
            if(cboWrapperRequest != null)
                cboWrapperRequest.release();
            java.util.ArrayList beans = (java.util.ArrayList)request.getAttribute("WorkerBeanArray");
            for (int i = 0; beans != null && i < beans.size(); i++)
                ((com.mellano.fesdk.webframework.WorkerBean)beans.get(i)).cleanUp();

             finalizeRequest(session, sessionListener);
             Trace.exit(m_TraceComp, "doPost");


             if (reqData != null)
             {
                lEndTime = System.currentTimeMillis();
                lElapsedTime = lElapsedTime + (lEndTime - lStartTime);

                // The perf line is the label plus tab-separated elapsed milliseconds, LPOMS and
                // PPOMS, for example "1.1.ControllerServlet::doPost2\t120\t35\t-1".
                lineToPrint = new StringBuffer(lineToPrint).
                                      append("\t").append(lElapsedTime).
                                      append("\t").append(lLPOMSTime).
                                      append("\t").append(lPPOMSTime).toString();

                m_CPO.endTrace(reqData, this, "doPost", lineToPrint, startid);
             }
        }
    }

	/**
	 * Re-stores the Session under "SessionObject" when more than five minutes have passed since
	 * the last sync. The first call only records the time, and Math.abs also triggers a sync when
	 * the clock moves backwards by that much.
	 */
	protected void syncCboSession(HttpSession session, Session cboSession)
    {
        /*
         * Weblogic does not synchronize coreSession object in the httpSession
         * because of their internal distributed system design.  We must
         * force the replacement of coreSession by resetting the contents
         * of coreSession  at the end of the post method.
         */

        Long oldTime = (Long)session.getAttribute("WeblogicSessionSyncTime");
        long newTime = System.currentTimeMillis();

        //Resynchronize every five minutes.
        if (oldTime != null)
        {
            // Five minutes is 5*60*1000 = 300,000 ms; a request 300,001 ms after the last sync
            // re-stores the Session and the time.
            if (Math.abs(newTime-oldTime.longValue()) > 5*60*1000)
            {
                session.setAttribute("SessionObject", cboSession);
                session.setAttribute("WeblogicSessionSyncTime", new Long(newTime));
            }
        }
        else
            session.setAttribute("WeblogicSessionSyncTime", new Long(newTime));
     }

     /**
      * Name of the worker bean to run when neither the request attribute nor the parameter gives
      * one.
      */
     public abstract String getDefaultWB();

     /**
      * Published on each request as the "LogffWorkerBean" attribute.
      */
     public abstract String getDefaultLogoffWB();

     /**
      * A null result makes initLogin fall back to LogonBaseWB.
      */
     public abstract String getDefaultLogonWB();

     /**
      * Published on each request as the "DefaultWBPath" attribute.
      */
     public abstract String getDefaultWBPath();


     public static String getDefaultErrorPage()
     {
		 return m_gstrErrorPage;
	 }

	 public static String getDefaultMessagePage()
	 {
		 return m_gstrMsgPage;
	 }

     // return ClfyPerfObjImpl object
     public static ClfyPerfObjImpl getPerfObj()
     {
         // Null until some controller's init has run, and shared by all instances.
         return m_CPO;
     }

     // Reads the list of traceable functions
    private void initTraceFunctions()
    {

        // Always replaced with a fresh Vector, so a missing CLFYGDEBUG gate leaves an empty list
        // and not a stale one.
        m_traceFuncNames =  new Vector();

        String traceable =  getInitParameter("CLFYGDEBUG");
        if(traceable==null) return;

       // Get the funciton  selected for the tracing. We need to send it down the jsp page
        String traceFuncNameStr =  getInitParameter("CLFYLDEBUG");

        // A missing CLFYLDEBUG becomes "", so the tokenizer yields nothing and the list stays
        // empty.
        if(traceFuncNameStr==null) traceFuncNameStr = "";
        if(traceFuncNameStr!=null)
        {
            String func = "";
            // Names are split on "," and not trimmed, so "a, b" gives "a" and " b".
            StringTokenizer st = new StringTokenizer(traceFuncNameStr, ",");

            while (st.hasMoreTokens())
            {
                String valueToken = st.nextToken();
                m_traceFuncNames.addElement(valueToken);
            }
        }
    }

    /**
     * Sets up runtime deserializer generation: a static cache built with 100 is set on the
     * generator class, generated sources go under WEB-INF/javagenerated, templates come from
     * WEB-INF/javatemplate, and the loader compiles into WEB-INF/classes with the class path built
     * below.
     */
    private void initBeanDeserializer()
    {
        Cache deserializerCache = new Cache(100);
        DeSerializerGenerator.deserializerCache = deserializerCache;

        DeSerializerGenerator gen = new DeSerializerGenerator();
        String dir1 = m_myContext.getRealPath( "WEB-INF/javagenerated/com/mellano/generated" ); // This is the directory where serializer file will be generated .
        String dir2 = m_myContext.getRealPath( "WEB-INF/javatemplate/" );

        gen.setFilePath(dir1 + "/");
        gen.setResourceTemplateLoadPath(dir2);

        String dir3 = m_myContext.getRealPath( "WEB-INF/classes/" ); // This is the folder where serializer file will be compiled.

        DeSerializerClassLoader loader = new DeSerializerClassLoader(dir3,dir1);
        loader.setServletContext(m_myContext);

        String classPath = System.getProperty("java.class.path");
        char separator = ';';

        // "/" as file separator selects ':' as path separator, otherwise ';'.
        if (File.separator.equals("/"))
            separator = ':';

        // The compile class path is the JVM class path plus WEB-INF/classes and WEB-INF/lib, for
        // example "/opt/app.jar:/web/WEB-INF/classes:/web/WEB-INF/lib".
        classPath = classPath + separator +
                        m_myContext.getRealPath("WEB-INF/classes") +
                        separator +
                        m_myContext.getRealPath("WEB-INF/lib");

        loader.setclasspathParam(classPath);
    }

}

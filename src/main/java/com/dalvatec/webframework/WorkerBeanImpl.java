/*
 * Abstract base for servlet worker beans that turn one HTTP request into business-object calls and
 * response data. processRequest is the entry point. It binds the session object stored in the HTTP
 * session and runs processIncomingRequest, which builds or reuses the CdoManager, runs an
 * authorization check, and then drives either one XBean (setupBean, doExecute) or a save bean
 * followed by a load bean (initSave, doSave, initLoad, doLoad). processRequest then commits any
 * global transaction that _createSaveBean began and may swap the next page for a pre-processed JSP
 * held in servlet-context caches. Callers read the response through getCdoData/BuildCdo (string
 * form) or getXdoData/BuildXdo (UIF mode); both parse the page's XML CDO spec, add authorization
 * entries for data requests and serialize it. Failures go to processError, which fills the
 * MessageBean and switches to the error page, or to processUIFError, which rethrows them as UIF
 * exceptions.
 */
package com.dalvatec.webframework;

import com.mellano.crm.uif.CrmBackendAdapter;
import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.ClassMapper;
import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.fesdk.webframework.JspXMLIncludeProcessor;
import com.mellano.fesdk.webframework.SDKCdoManager;
import com.mellano.fesdk.webframework.SDKCdoMgrSerializer;
import com.mellano.fesdk.webframework.SDKWorkerBeanImpl;
import com.mellano.fesdk.webframework.SelectedUiCachable;
import com.mellano.fesdk.webframework.SelectedUiCachableFactory;
import com.mellano.fesdk.webframework.SelectedUiRefresh;
import com.mellano.fesdk.webframework.SplitCachable;
import com.mellano.fesdk.webframework.SplitCachableFactory;
import com.mellano.fesdk.webframework.WorkerBeanDataContext;
import com.mellano.fesdk.webframework.perf.util.RequestData;
import com.mellano.uif.common.UifDisplayableException;
import com.mellano.uif.common.UifRuntimeException;
import com.mellano.uif.common.datatype.ReactiveAuthSpec;
import com.mellano.uif.common.datatype.UiDescriptorVo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboDisplayableError;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.CboRetryError;
import com.dalvatec.cbo.Enlistable;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.NonEnlistable;
import com.dalvatec.cbo.Session;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.jsptags.ClfyMenuTag;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;
import com.dalvatec.xvobase.ClfyObjid;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Per-request state lives in instance fields that processIncomingRequest and init fill. release()
 * clears only the beans and a local BoContext, so cached values such as m_nextJSP and m_nextXML
 * survive it.
 */
public abstract class WorkerBeanImpl extends SDKWorkerBeanImpl {
    //use this to store the exception
    Exception m_Exception = null;
    /**
     * Taken from the "MessageBean" request attribute in processIncomingRequest when one exists,
     * otherwise created lazily by getMessageBean and published back to the request.
     */
    private MessageBean m_MessageBean = null;
    private JspUtil m_JspUtil = null;

    //flag introduced for implementing the cached onlist/ offlist behavior
    
    private String m_nextPageIsSetInRequest = "";
    //added for differentiating non-split pages requests from split page requests
    private boolean m_isDataRequest = false;
    /**
     * Set by init. When true, BuildCdo and BuildXdo skip the XBean output-property lookup and read
     * the CDO spec from the page XML.
     */
    private boolean m_isUiRequest = false;
    /**
     * Set by init. When true, BuildCdo drops the DYNAMIC serializer option, and
     * getCdoData/getXdoData return only the spec output.
     */
    private boolean m_isNonSplitRequest = false;
    /**
     * Cleared only by initStaticCdoCachingFlag, when the servlet context attribute reads "false"
     * in any case. Nothing sets it back to true.
     */
    private boolean m_staticCdoCachingFlag = true;  // default true
    /**
     * Set true only by BuildCdo/BuildXdo when the caller passed the STATIC option and the
     * serializer reports all-static output. Nothing resets it.
     */
    private boolean m_allStaticCdoFlag = false;

    private Boolean bOnListFlag = null;
	/**
	 * Three-state flag: null until init decides, then true to use the JS form of the CDO output.
	 * BuildCdo forces it to false when the spec holds DBList or CDO tags.
	 */
	private Boolean bJsOnListFlag = null;
    /**
     * Filled lazily from the HTTP session or from JspUtil, whichever path runs first. It also
     * holds the two page caches and the on-list tables.
     */
    private ServletContext myContext = null;

    /**
     * Assigned only in init. BuildCdo, BuildXdo and getCdoData read parameters from it and set
     * attributes on it, so those calls depend on init having run.
     */
    private HttpServletRequest m_requestObject = null;
    /**
     * First results of findNextPage and findNextPageXml. Once non-null, later calls return them
     * without reading the request again.
     */
    private String m_nextJSP = null;
    private String m_nextXML = null;
    /**
     * Next page as it was before pre-processing replaced it. Turned into an XML name, it is the
     * include-cache key in BuildCdo and BuildXdo; it stays null when no pre-processing ran.
     */
    private String m_beforePreProcessNextPage=null;
    /**
     * Set when _createSaveBean begins a transaction. processRequest commits only transactions
     * flagged here, so ones begun through BeginGT are left to the caller.
     */
    private boolean m_startLocalGT = false; //See if we start the local Global Transaction
    
    /**
     * Lazily created from the session by getBoContext or getFormContext, or supplied by
     * setBoContext. Null means this bean currently holds no context.
     */
    private BoContext m_BoContext = null;
    private String m_strBeanName = null;
    private XBeanImpl m_Bean = null;
    /**
     * Holds the value returned by setReleaseNotAllowed_(true, true) when a local transaction
     * starts. processRequest passes it back in its finally block; it is false when no transaction
     * was started here.
     */
    private boolean m_bContextReleasable = false;
    /**
     * Tells release() whether this bean owns the BoContext. setBoContext clears it so that a
     * context supplied from outside is not released here.
     */
    private boolean m_bLocalBoCtx = true;
    private boolean m_bFreeLB = false;

    /**
     * Page the request forwards to. init, preProcessInit, doPreProcess and processError can all
     * replace it during one request.
     */
    protected String m_nextPage = null;  
    protected String m_ErrorPage = null;
    protected String m_SaveBeanName = null;
    protected SaveBeanImpl m_SaveBean = null;
    protected String m_LoadBeanName = null;
    protected LoadBeanImpl m_LoadBean = null;

    protected BeanFactory m_BeanFactory = null;
    
    protected String m_LoginBeanName = null;
    protected LogonBaseWB m_LoginBean = null;  
    
    protected Session m_ClfySession = null; 
      
    protected TraceComponent m_TraceComp;
    
    protected CdoManager m_CDOManager = null;
    
    /**
     * Raw CDO XML read in createCDO from the "CDO_XML" request attribute, else the parameter of
     * that name, else "". The request dump writes it to the trace.
     */
    protected String m_strCDOXML = null;
    
    /**
     * Non-null only while request performance logging is open. Every timing call in
     * processIncomingRequest is guarded by this check.
     */
    protected RequestData m_reqData = null;
    
    protected ClfyPerfImpl m_Perf = null;
    /**
     * Set by the constructor when the TraceDump system property exists.
     */
    private boolean m_bForceTraceDump = false;

    /**
     * Sets the default error page and registers the concrete subclass with the trace system, so
     * trace output carries the subclass name.
     */
    public WorkerBeanImpl() {
        //provide default error page so WB names need not be coded in JSPs.
        m_ErrorPage = "/commonjsp/message_popup.jsp";

        //register the class that is inheriting from this. 
        m_TraceComp = Trace.register(getClass());
        m_Perf = ClfyPerfManager.getClfyPOImpl();
        // Only the presence of the property is tested, so any value, including an empty one, turns
        // on full tracing for every instance created afterwards.
        if (System.getProperty("TraceDump") != null) {
            //check for the system property for full trace dump
            setDefaultTraceInfo();
            m_bForceTraceDump = true;
        }
    }

    /**
     * Installs a console logger, a file logger writing to isupport.log and a trace string that
     * enables every component. Each step is wrapped separately, so one failing logger does not
     * stop the rest.
     */
    protected void setDefaultTraceInfo() {
        String m_defaultConsoleLoggerStr = "com.dalvatec.util.trace.ConsoleLogger";
        String m_defaultConsoleOptionsStr = "";
        String m_defaultFileLoggerStr = "com.dalvatec.util.trace.FileLogger";
        String m_defaultFileOptionsStr = "fileName=isupport.log";
        String m_defaultTraceStr = "*=all=enabled";
        //set up a console and file logger
        //Console logger set up
        try {
            Trace.processLogger(m_defaultConsoleLoggerStr, m_defaultConsoleOptionsStr);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            System.out.println("ClarifyLayerConfig:  logger = " + m_defaultConsoleLoggerStr + "; options = " + m_defaultConsoleOptionsStr);
            // Retries the same console-logger call once after printing the details. A second
            // IllegalArgumentException propagates out of this method and out of the constructor.
            Trace.processLogger(m_defaultConsoleLoggerStr, m_defaultConsoleOptionsStr);
        }
        //File logger set up
        try {
            Trace.processLogger(m_defaultFileLoggerStr, m_defaultFileOptionsStr);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            Trace.getComponentManager().processTraceString(m_defaultTraceStr);
            Trace.info(m_TraceComp, "WorkerBeanImpl:  traceString = " + m_defaultTraceStr);
            Trace.info(m_TraceComp, "WorkerBeanImpl:  logger = " + m_defaultConsoleLoggerStr + "; options = "
                    + m_defaultConsoleOptionsStr);
            Trace.info(m_TraceComp, "WorkerBeanImpl:  logger = " + m_defaultFileLoggerStr + "; options = "
                    + m_defaultFileOptionsStr);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Reapplies the trace string after a failure in the info calls. A failure here is not
            // caught and reaches the caller.
            Trace.getComponentManager().processTraceString(m_defaultTraceStr);
            Trace.info(m_TraceComp, "WorkerBeanImpl:  traceString = " + m_defaultTraceStr);

        }
    }
    
    /**
     * Returns the exception stored by processError or processUIFError. processRequest checks it to
     * decide whether to commit.
     */
    public Exception getException(){
		return m_Exception;
	} //end of getException
    
    /**
     * Creates a MessageBean on first use when neither the request nor an earlier call supplied
     * one.
     */
    protected MessageBean getMessageBean() {
        if (m_MessageBean == null)
            m_MessageBean = new MessageBean();
        return m_MessageBean;
    }

    protected BeanFactory getBeanFactory() {
        return m_BeanFactory;
    }

    protected void setBeanFactory(BeanFactory newBeanFactory) {
        m_BeanFactory = newBeanFactory;
    }

    /**
     * Creates the context from m_ClfySession on first use, so the session must be set first.
     * processIncomingRequest assigns it before any call here. m_bLocalBoCtx is not changed.
     */
    protected BoContext getBoContext() {
        if (m_BoContext == null) {
            m_BoContext = m_ClfySession.createBoContext();           
        }

        return m_BoContext;
    }

	/**
	 * Releases any context this bean held before adopting the new one and marks it non-local, so
	 * release() will not release the supplied context.
	 */
	public void setBoContext(BoContext BoCtx) {
		if(m_BoContext != null) {
			m_BoContext.release();
		}
		m_BoContext = BoCtx;
		m_bLocalBoCtx = false;
	} //end of setBoContext()

    //Flag for checking if the boContext is Local
    public boolean isLocalBoContext(){
	 	return m_bLocalBoCtx;
    }

    public JspUtil getJspUtil() {
        return m_JspUtil;
    }

    protected void setJspUtil(JspUtil newJspUtil) {
        m_JspUtil = newJspUtil;
    }

	protected void setJSOnlistFlag(boolean toggleflag) {
	    bJsOnListFlag = new Boolean(toggleflag);
	}

    /**
     * Chooses the load bean first, then the save bean, then the XBean, and stores that choice in
     * the superclass on every call. The result follows whichever beans exist at call time and may
     * be null.
     */
    @Override
    public Object getAppBean() {
        if (m_LoadBean != null)
            setAppBean(m_LoadBean);
        else if (m_SaveBean != null)
            setAppBean(m_SaveBean);
        else
            setAppBean(m_Bean);

        return super.getAppBean();
    } //end of getAppBean()

    protected void setNextPage(String nextPage) {
        m_nextPage = nextPage;
    }

    public String getNextPage() {
        return m_nextPage;
    }

    public String getErrorPage() {
        return m_ErrorPage;
    }

    protected void setErrorPage(String errorPage) {
        m_ErrorPage = errorPage;
    }

    public String getSaveBeanName() {
        return m_SaveBeanName;
    }

    protected void setSaveBeanName(String SaveBeanName) {
        m_SaveBeanName = SaveBeanName;
    }

    public String getLoadBeanName() {
        return m_LoadBeanName;
    }

    protected void setLoadBeanName(String LoadBeanName) {
        m_LoadBeanName = LoadBeanName;
    }
    
    public String getLoginBeanName() {
        return m_LoginBeanName;
    }

    protected void setLoginBeanName(String LoginBeanName) {
        m_LoginBeanName = LoginBeanName;
    }


    public void setSession(Session newSession) {
        m_ClfySession = newSession;
    }
    
    public Session getSession() {
        return m_ClfySession;
    }


    public String getTitle() {
        String classname = getClass().getName();
        return classname;
    } //end of getTitle()

    /**
     * Returns the BoContext, which serves as the FormContext. The session argument is used only
     * when no context exists yet; the new context is marked local so release() frees it.
     */
    protected FormContext getFormContext(Session ClfySession) {
        if (m_BoContext == null) {
            //m_BoContext is used to sign whether a local BoContext is created for the bean,
            //it should be null if no local BoContext is created.
            //Otherwise, it will be double released under cleanup().
            m_BoContext = ClfySession.createBoContext();
            m_bLocalBoCtx=true;
        }
        return m_BoContext;
    }

    public String getBeanName(){
        return m_strBeanName;
    }
    
    /**
     * Set the Login bean protected attribute
     * @param loginBean the login bean
     */
    public void setLoginBean(com.mellano.fesdk.webframework.WorkerBean loginBean){
        // The framework type is cast to LogonBaseWB, so any other WorkerBean implementation raises
        // ClassCastException.
        m_LoginBean = (LogonBaseWB)loginBean;
    }    
    
    /**
     * The session read from the request data context creates the BoContext on first use, and that
     * context is then stored back as the request's form context.
     */
    public void setWorkerBeanDataCtx(WorkerBeanDataContext wbDataCtx) {
    	m_wbDataCtx = wbDataCtx;
    	ClfyRequestDataCtx reqDataCtx = (ClfyRequestDataCtx)wbDataCtx.getRequestDataContext();
    	Session cboSession = reqDataCtx.getSession();
    	reqDataCtx.setFormContext(getFormContext(cboSession));
    }

    protected void setBeanName(String strBeanName){
        m_strBeanName = strBeanName;
    }

    protected XBeanImpl getBean() {
        return m_Bean;
    }

       
    /**
     * For each request, the components need to get these objects:
     *     request object
     *     response object
     *     classMapper
     * The bean factory is an attribute in the request
     */
    public void processRequest(HttpServletRequest request, HttpServletResponse response, ClassMapper classMapper) {
        // Timing calls run only when a performance log was opened for this request; reqData stays
        // null otherwise.
        try {
            RequestData reqData = null;
            String lineToPrint = null;
            long startid = -1;
            if((reqData = m_Perf.openRequestLog(request))!= null) {
                lineToPrint = "1.1.3a.WorkerBeanImpl::processRequest--Prepare@processIncomingRequest";
                startid = m_Perf.beginTrace(reqData, this, "processRequest", lineToPrint);
            }
            // getSession(false) does not create a session. The business session is read from its
            // "SessionObject" attribute.
            HttpSession session = request.getSession(false);
            Session cboSession = (Session) session.getAttribute("SessionObject");      

            setClassMapper(classMapper);

            // Stores the session in the request data context before any processing, so code
            // reading that context during the request sees it.
            ClfyRequestDataCtx reqDataCtx = (ClfyRequestDataCtx)m_wbDataCtx.getRequestDataContext();
            reqDataCtx.setSession(cboSession);
                      
            // The CboError thrown on a missing session lands in this method's own catch block and
            // goes through the normal error handler.
            if (cboSession != null) {
                BeanFactory beanFactory = (BeanFactory)request.getAttribute("BeanFactory");
                if(reqData!= null) {
                    m_Perf.endTrace(reqData, this, "processRequest", lineToPrint, startid);
                }
                //Transaction Boundary
                processIncomingRequest(request, response, beanFactory);
                if (reqData!= null) {
                    lineToPrint = "1.1.3c.WorkerBeanImpl::processRequest--commitGlobalTransaction";
                    startid = m_Perf.beginTrace(reqData, this, "processRequest", lineToPrint);
                }
                // Commits only when the context is in a global transaction, this bean began it in
                // _createSaveBean, and no error handler has recorded an exception. If
                // processIncomingRequest throws, control jumps to the catch and the commit is
                // skipped.
                if (m_BoContext != null) {
                    if (m_BoContext.isInGlobalTransaction_()) {
                        //no exception occurred
                        if (m_startLocalGT && getException() == null) {
                            m_BoContext.commitTransaction();
                        }
                    }
                }
                if (reqData!= null) { 
                    m_Perf.endTrace(reqData, this, "processRequest", lineToPrint, startid);
                    lineToPrint = "1.1.3d.WorkerBeanImpl::processRequest--PreProcessInit";
                    startid = m_Perf.beginTrace(reqData, this, "processRequest", lineToPrint);
                }
                // Runs after the commit, so pre-processing the next page never affects the
                // transaction. Its own failures are handled inside it.
                doPreProcess(request,response);
                if (reqData!= null) {
                    m_Perf.endTrace(reqData, this, "processRequest", lineToPrint, startid);
                }
                
            } else {
                throw new CboError("WorkerbeanImpl.processRequest()",-1, "cboSession is null");
            }
        } catch (Exception e) {
            // In UIF mode processUIFError rethrows as a UIF exception, so the exception leaves
            // this method after the finally block runs. Otherwise processError records it and
            // switches to the error page.
            if(CrmAppMode.isUifMode()){
                processUIFError(e);
            }else{
                processError(request, response, e);
            }
        }finally{        
            // Restores the release-allowed state saved when a local transaction began. When none
            // began, the saved value is false.
            if (m_BoContext != null) {
                m_BoContext.setReleaseNotAllowed_(m_bContextReleasable);
            }
        }
    } //end of processRequest()

    
    /**
     * Acts only when the servlet context attribute preProcessJspFlag is "true" in any case and UIF
     * mode is off. It then swaps m_nextPage for a pre-processed JSP, using two servlet-context
     * caches keyed by the page name and its XML name.
     */
    private void doPreProcess(HttpServletRequest request, HttpServletResponse response){
        HttpSession session = request.getSession(false);
        if (myContext == null) {
            myContext = session.getServletContext();
        }

        String isPreProcessJspOn = (String) myContext.getAttribute("preProcessJspFlag");

        String strNext;
        
        if (isPreProcessJspOn != null && isPreProcessJspOn.equalsIgnoreCase("true") && !CrmAppMode.isUifMode())
        {
            try
            {
                strNext = this.getNextPage();
                if (strNext != null && !strNext
                    .equals("")) {
                    // Keeps the original page name so BuildCdo can still find the include-cache
                    // entry after the next page has been swapped.
                    m_beforePreProcessNextPage = strNext;
                    String revision = "";
                    Object revObject = revision;

                    Cache refreshUiCache = (Cache) myContext.getAttribute("SelectedUiCache");
                    // get object from the cache
                    SelectedUiCachable UiCachable =
                        (SelectedUiCachable) refreshUiCache.getCacheObject(
                            strNext, new SelectedUiCachableFactory(), revObject);
                       
                    SelectedUiRefresh uiRefresh = new SelectedUiRefresh();
                    uiRefresh.setServletContext(myContext);

                    // The refresh timestamp for the page is compared with the one the split cache
                    // recorded when this page was last pre-processed.
                    String lastMod = uiRefresh.getRefreshFlag(strNext);
                    String strJspXML = convertJspNameToJspXml(strNext);

                    Cache splitCache = (Cache) myContext.getAttribute("splitCache");
                    
                    SplitCachable splitCachable = 
                        (SplitCachable) splitCache.getCacheObject(strJspXML, new SplitCachableFactory(), revObject);
                
                    // Fast path: when the timestamps match and a pre-processed name is cached, the
                    // cached name is reused. For example, with both timestamps equal to T and a
                    // stored name P, the next page becomes P without pre-processing.
                    if (lastMod != null &&
                        lastMod.equals(splitCachable.getJspFileModifedTime()) &&
                        UiCachable.getPreProcessedName() != null) {
                        // Records the original page in the data context before the next page is
                        // replaced with the cached pre-processed name.
                        m_beforePreProcessNextPage = getNextPage();
                        getWorkerBeanDataCtx().setPreProcessedJspName(m_beforePreProcessNextPage);
                        setNextPage(UiCachable.getPreProcessedName());
                    } else {
                        // Checks again with a fresh timestamp while holding the lock, so a pass
                        // that lost the race finds the cache already updated and skips the work.
                        synchronized (this) {
                            String lastMod2 = uiRefresh.getRefreshFlag(strNext);
                            if (lastMod2 == null ||
                                !lastMod2.equals(splitCachable.getJspFileModifedTime()) ||
                                UiCachable.getPreProcessedName() == null) {
                                // preProcessInit replaces m_nextPage, so the following lines read
                                // the new page. m_beforePreProcessNextPage still holds the
                                // original name, which keys the include processing.
                                this.preProcessInit(m_nextPage, request);

                                UiCachable.setPreProcessedName(getNextPage());
                                String strUiXmlName = convertJspNameToJspXml(m_nextPage);
                                String strKey = convertJspNameToJspXml(m_beforePreProcessNextPage);
                                // Builds the include processor with forced refresh; the XML of the
                                // pre-processed page is the source and the original page's XML
                                // name is the key.
                                processJspXml(true, strUiXmlName, strKey, lastMod2);
                                // Storing the timestamp last means a failure above leaves the old
                                // value, and the next request pre-processes again.
                                splitCachable.setJspFileModifedTime(lastMod2);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if(CrmAppMode.isUifMode()){
                    processUIFError(e);
                }else{
                    processError(request, response, e);
                }
            }

        }
    }
    
    /**
     * Builds a JspXMLIncludeProcessor for the page XML. When no modification time is given, one is
     * looked up from the JSP name derived from the cache key, or from the page XML when there is
     * no key.
     */
    private JspXMLIncludeProcessor processJspXml(boolean forceJspXmlRefresh, String nextPageXml, String cacheKey, String modTime) throws Exception{
		JspXMLIncludeProcessor jspXmlProcessor = null;
		if (myContext == null) {
			HttpSession session = m_requestObject.getSession(false);
			myContext = session.getServletContext();
		}

		String revision = "";
		Object revObject = revision;

		String strJsp = "";
		// A non-empty cache key wins over the page XML for the timestamp lookup.
		if (cacheKey != null && !cacheKey.equals("")) {
			strJsp = cacheKey;
		} else {
			strJsp = nextPageXml;
		}
		// Replaces the first ".xml", found in any case, with ".jsp": "/case/edit.xml" becomes
		// "/case/edit.jsp". A name starting with ".xml" (index 0) stays unchanged.
		int iEnd = strJsp.toLowerCase().indexOf(".xml");
		if (iEnd > 0) {
			strJsp = strJsp.substring(0, iEnd) + ".jsp";
		}

		// A timestamp passed in by doPreProcess is used as is; BuildCdo passes null, so the lookup
		// happens here.
		if (modTime == null) {
			SelectedUiRefresh uiRefresh = new SelectedUiRefresh();
			uiRefresh.setServletContext(myContext);

			//get the timestamp from the ui static file
			modTime = uiRefresh.getRefreshFlag(strJsp);
		}
		// The force flag is true only on the doPreProcess path; BuildCdo and BuildXdo pass false.
		jspXmlProcessor = new JspXMLIncludeProcessor(forceJspXmlRefresh, modTime, cacheKey, nextPageXml, myContext);
		return jspXmlProcessor;
	}
	
	/**
	 * Maps a page name to its XML name. Null gives null; "a/b.jsp" gives "a/b.xml"; "a/b.xml"
	 * comes back unchanged; a name with neither extension gives "".
	 */
	private String convertJspNameToJspXml(String strJspName) {
		if (strJspName == null) {
			return null;
		}
		String strJspXml = "";
		// Uses the first ".jsp", case-sensitive, and drops everything after it, so "x.jsp.bak"
		// becomes "x.xml".
		int intExt = strJspName.indexOf(".jsp");
		if (intExt != -1) {
			strJspXml = strJspName.substring(0, intExt) + ".xml";
		} else {
			int intExt2 = strJspName.indexOf(".xml");
			if (intExt2 != -1) {
				strJspXml = strJspName;
			}
		}
		return strJspXml;
	}

    /**
     * Sets up shared state (factory, MessageBean, JspUtil, session, BoContext, CdoManager), checks
     * authorization and runs init. It then takes one of two paths: the XBean path returns early,
     * while the save/load path runs save then load and writes the CDO data back to the
     * MessageBean.
     */
    public void processIncomingRequest(HttpServletRequest request, HttpServletResponse response, BeanFactory beanFactory){
        String lineToPrint = null;
        String stepLine = null;
        String lpomsLineToPrint = "       LPOMSTIME ";
        long startid = -1;
        long stepStartId = -1;
        Trace.entry(m_TraceComp, "processIncomingRequest");
        // Stores the performance handle in a field so the XBean path and the save/load path share
        // it.
        if((m_reqData = m_Perf.openRequestLog(request))!= null) {
            lineToPrint = "1.1.3b.WorkerBeanImpl::processIncomingRequest";
            stepLine = "1.1.3b.1.WorkerBeanImpl::processIncomingRequest()@--LoginSessionInit";
            startid = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", lineToPrint);
            stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
        }
        m_BeanFactory = beanFactory;

        // Reuses a MessageBean already on the request so earlier components and the JSP share one
        // instance; otherwise this bean's own is published.
        m_MessageBean = (MessageBean) request.getAttribute("MessageBean");
        if (m_MessageBean == null)
            request.setAttribute("MessageBean", getMessageBean());

        // Unlike processRequest, getSession() creates a session if none exists.
        HttpSession session = request.getSession();

        m_JspUtil = (JspUtil) request.getAttribute("JspUtil");
        m_ClfySession = (Session)session.getAttribute("SessionObject");      
        
        // getFormContext returns the same context both times, so the bean factory and the request
        // data context share one BoContext.
        m_BeanFactory.setFormContext(getFormContext(m_ClfySession));
        ClfyRequestDataCtx reqDataCtx = (ClfyRequestDataCtx)m_wbDataCtx.getRequestDataContext();
        reqDataCtx.setFormContext(getFormContext(m_ClfySession));
        		
        if (m_reqData != null) {
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
            stepLine = "1.1.3b.2.WorkerBeanImpl::processIncomingRequest()-->createCDO()";
            stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
        }

        //set the CDOManager
        createCDO(request);
        // CDO creation has just finished, so the manager is ready for the authorization check that
        // follows.
        if (m_reqData != null) {
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
            stepLine = "1.1.3b.3.WorkerBeanImpl::processIncomingRequest()-->doReactiveAuthCheck()";
            stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
            m_ClfySession.getItem("misc.AllPomsTimers");   
        }
        // Does the reactive authorization check for the operation
        if(CrmAppMode.isUifMode()){
            // Runs before init and before any bean executes, so an unauthorized operation stops
            // the request before data is touched.
            doUifReactiveAuthCheck(request);
        }else{
            doReactiveAuthCheck();
        }
        if (m_reqData != null) {
            // The session item is trimmed and appended to the timing trace; it is read only when
            // timing is on.
            String strPP = lpomsLineToPrint + 
				((String)m_ClfySession.getItem("misc.AllPomsTimers")).trim();
            m_Perf.insertTrace(m_reqData, 0, this, "processIncomingRequest", strPP, stepStartId);
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
        }

        //caching onlist table
        init(request);

        //Caching the Static pieces of CDO
		initStaticCdoCachingFlag();
 		
        // A named XBean excludes save and load beans; combining them raises AbortException, which
        // propagates to processRequest's error handling.
        if (m_strBeanName != null) {
            if (getSaveBeanName() == null && getLoadBeanName() == null) {
                getBoContext();
                // getBoContext just above guarantees a context before the XBean is created and
                // executed with it.
                m_Bean = (XBeanImpl)m_BeanFactory.createObject(m_strBeanName);
                Trace.info(m_TraceComp, "Bean Name: " + m_strBeanName);
                if (m_reqData != null) {
                    stepLine = "1.1.3b.4.WorkerBeanImpl::processIncomingRequest()-->setupBean()";
                    stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
                }
                Trace.debug(m_TraceComp, "Calling setupBean");
                // Request parameters are bound to the XBean before doExecute runs it.
                setupBean(request);
                if (m_reqData !=null) {
					String strPP = lpomsLineToPrint + 
						((String)m_ClfySession.getItem("misc.AllPomsTimers")).trim();
                    m_Perf.insertTrace(m_reqData, 0, this, "processIncomingRequest", strPP, stepStartId);
                    m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
                    stepLine = "1.1.3b.5.WorkerBeanImpl::processIncomingRequest()-->doExecute()";
                    stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
                }
                Trace.debug(m_TraceComp, "Calling doExecute");
                doExecute(request);
                if (m_reqData != null) {
                    String strPP = lpomsLineToPrint + 
						((String)m_ClfySession.getItem("misc.AllPomsTimers")).trim();
                    m_Perf.insertTrace(m_reqData, 0, this, "processIncomingRequest", strPP, stepStartId);
                    m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
                }
                // This early return skips the save/load steps, the request dump and the write-back
                // of CDO data to the MessageBean.
                return;
            } else
                throw new AbortException("Cannot mix XBean and Save/LoadBean");
        }
        //if m_strBeanName == null,we create saveBean or loadBean.
        Trace.debug(m_TraceComp, "Calling initSave");
        if (m_reqData != null) {
            stepLine = "1.1.3b.6.WorkerBeanImpl::processIncomingRequest()-->initSave()";
            stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
        }
        // Creating the save bean can begin a local global transaction, which processRequest
        // commits later.
        initSave(request, m_ClfySession); //set up SaveBean
        Trace.info(m_TraceComp, "m_SaveBeanName: "+ m_SaveBeanName);
        Trace.debug(m_TraceComp, "Calling doSave");

        if (m_reqData != null) {
            String strPP = lpomsLineToPrint + 
				((String)m_ClfySession.getItem("misc.AllPomsTimers")).trim();
            m_Perf.insertTrace(m_reqData, 0, this, "processIncomingRequest", strPP, stepStartId);
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
            stepLine = "1.1.3b.7.WorkerBeanImpl::processIncomingRequest()-->doSave()";
            stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
        }
        // Save runs before load is set up, so the load bean retrieves data after the save's
        // changes.
        doSave(request);
        if (m_reqData != null) {
            String strPP = lpomsLineToPrint + 
				((String)m_ClfySession.getItem("misc.AllPomsTimers")).trim();
            m_Perf.insertTrace(m_reqData, 0, this, "processIncomingRequest", strPP, stepStartId);
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
            stepLine = "1.1.3b.8.WorkerBeanImpl::processIncomingRequest()-->initLoad()";
            stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
        }

        Trace.debug(m_TraceComp, "Calling initLoad");
        // The load bean is created only now, after the save has executed.
        initLoad(request, m_ClfySession); //set up loadBean
        if (m_reqData != null) {
            String strPP = lpomsLineToPrint + 
				((String)m_ClfySession.getItem("misc.AllPomsTimers")).trim();
            m_Perf.insertTrace(m_reqData, 0, this, "processIncomingRequest", strPP, stepStartId);
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
        }
        Trace.info(m_TraceComp, "m_LoadBeanName: "+m_LoadBeanName);

        Trace.debug(m_TraceComp, "Calling doLoad");

        // dump the request parameters, masking passwords
        if (Trace.getFlag(m_TraceComp)==true) {
            // Runs only when tracing is on for this component. Each value is written as name
            // [index] = value; values of any parameter whose name contains "password" are masked
            // with asterisks. The substring match is case-sensitive.
            Enumeration en = request.getParameterNames();
            Trace.indata(m_TraceComp, "****** HttpRequest Information ******** ");
            StringBuffer strValue = new StringBuffer();
            while(en.hasMoreElements()) {
                String name = en.nextElement().toString();
                String[] values = request.getParameterValues(name);
                if(values != null) {
                    if (name.indexOf("password")>=0) {
                        for (int i=0; i < values.length; i++) {
                            strValue.append(name + " [" + i + "] = *********" + '\n');
                        }
                    }
                    else {
                        for (int i=0; i < values.length; i++) {
                            strValue.append(name + " [" + i + "] = " + values[i] + '\n');
                        }
                    }
                }
            }
            Trace.indata(m_TraceComp, strValue.toString());
            Trace.indata(m_TraceComp, m_strCDOXML);
            Trace.indata(m_TraceComp, "****** ******** ");
        }
        if (m_reqData != null) {
            stepLine = "1.1.3b.9.WorkerBeanImpl::processIncomingRequest()-->doLoad()";
            stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
        }

        doLoad(request); //retrieve the bean
        if (m_reqData != null) {
            String strPP = lpomsLineToPrint + 
				((String)m_ClfySession.getItem("misc.AllPomsTimers")).trim();
            m_Perf.insertTrace(m_reqData, 0, this, "processIncomingRequest", strPP, stepStartId);
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
            stepLine = "1.1.3b.10.WorkerBeanImpl::processIncomingRequest()-->release()";
            stepStartId = m_Perf.beginTrace(m_reqData, this, "processIncomingRequest", stepLine);
        }
        //put the CDOManager back to the MessageBean.
        if (m_CDOManager != null) {
            // The SplitWorkerBean parameter suppresses the write-back. UIF mode passes the manager
            // and XDO factory themselves; otherwise the marked XML string is copied.
            if (request.getParameter("SplitWorkerBean") == null &&
                (getMessageBean() != null)) { 
                if(CrmAppMode.isUifMode()){    
                    getMessageBean().setExternCdoMgr(m_CDOManager);
                    getMessageBean().setXdoFactory(getXdoFactory());
                }else{
                    getMessageBean().setCdoDataString(m_CDOManager.getMarkedXMLString());
                }       
            }
        }
        if (m_reqData != null) {
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", stepLine, stepStartId);
            m_Perf.endTrace(m_reqData, this, "processIncomingRequest", lineToPrint, startid);
        }
        Trace.exit(m_TraceComp, "processIncomingRequest");
        
    } //end of processIncomingRequest()

    /**
     * Runs the JSP pre-processor on the next page and switches the next page to the pre-processed one
     */
    protected void preProcessInit(String strNextPage, HttpServletRequest request) throws Exception {
        // Only names ending in ".jsp" are pre-processed; anything else leaves the next page
        // unchanged.
        if (strNextPage != null && strNextPage.endsWith(".jsp")) {
            try {
                PreProcessMain m_preProcess =
                    new PreProcessMain(request, m_CDOManager, m_wbDataCtx,
                                       strNextPage);
                m_preProcess.init();
                // Relative path of the generated JSP. It replaces the next page after the original
                // name is saved in the data context.
                String relPage = m_preProcess.getPreProcessJSPRelPath();
                //Keep original NextPage in WorkerBeanDataContext
                getWorkerBeanDataCtx().setPreProcessedJspName(getNextPage());
                //now overwrite Nextpage with the pre-processed jsp
                setNextPage(relPage);
            } catch (Exception e) {
                // Rethrows unchanged, so the caller's handler sees the original exception.
                throw e;
            }
        }
    }

    /**
     * Create the CDOManager for the request
     */
    protected void createCDO(HttpServletRequest request) {
        // In UIF mode the manager must already be supplied through setCdoMgr or setSDKCDOManager,
        // because only its locale is set here. Otherwise a manager is created once and reused on
        // later calls.
        Trace.entry(m_TraceComp, "createCDO");
        if(CrmAppMode.isUifMode()){      
            //This simply sets the locale in the CDOMgr
            m_CDOManager.setLocaleManager(m_LocaleManager);
        }else{
            if (m_CDOManager == null) {
                m_CDOManager = (CdoManager) m_BeanFactory.createObject("com.dalvatec.webframework.CdoManager");
                m_CDOManager.setLocaleManager(m_LocaleManager);
                
                // Only the exact value "true" makes the manager report errors; any other value
                // makes it ignore them. The attribute is expected to be present.
                String ExceptionReport = (String)request.getAttribute("isCdoManagerExceptionReport");
                if (ExceptionReport.equals("true")){
                    m_CDOManager.setIgnoreError(false);
                }else
                    m_CDOManager.setIgnoreError(true);
            
                // The request attribute takes priority over the request parameter of the same
                // name. If neither exists, an empty string is loaded.
                m_strCDOXML = (String) request.getAttribute("CDO_XML");
                if (m_strCDOXML == null)    {
                    m_strCDOXML = request.getParameter("CDO_XML");
                    if (m_strCDOXML == null) {
                        m_strCDOXML = "";
                    }
                }
                m_CDOManager.setXML(m_strCDOXML);
            }
        }
        Trace.exit(m_TraceComp, "createCDO");
    } //end of createCDO()

    /**
     * Supplies the manager that createCDO expects in UIF mode.
     */
    public void setCdoMgr(CdoManager cdoMgr) {
	m_CDOManager = cdoMgr;
    }

    /**
     * Records the request and derives this request's flags and target pages, then decides once per
     * request whether the JS form of the CDO applies. Worker beans sharing the request reuse that
     * decision through the "jsonlstflag" attribute.
     */
    protected void init(HttpServletRequest request) {
        myContext = this.getJspUtil().getServletContext();
        m_requestObject = request;
        // check if it's a data xhr request
        m_isDataRequest = this.isDataRequest(request);
        // check if it's an ui xhr request
        m_isUiRequest = this.isUiRequest(request);
        // To support non-split pages
        m_isNonSplitRequest = this.isNonSplitRequest(request); 
        // Also caches the XML name in m_nextXML, so later findNextPageXml calls return it
        // directly.
        m_nextPageIsSetInRequest = findNextPageXml(request);
        // An empty or null target leaves the next page a subclass may already have set.
        String target = this.findNextPage(request);
        if(target != null && !target.equals("")){
             //This is for the case where no jsp page is requested in the worker bean
            setNextPage(target);
        }
        Boolean bJSOnlistCentralized = null;

        // The decision runs only for the first worker bean on the request; later ones copy the
        // stored flag in the else branch.
        if (request.getAttribute("jsonlstflag") == null && m_nextPageIsSetInRequest != null) {
            OnlistTable m_jsOnlistTbl = (OnlistTable) myContext.getAttribute("jsonlsttbl");
            OnlistTable m_onlistTbl = (OnlistTable) myContext.getAttribute("onlstbl");
            // These two attributes are set true whenever the decision runs, whatever the outcome.
            request.setAttribute("onlstcntrlflag", new Boolean(true));
            request.setAttribute("onlstflag", new Boolean(true));
        
            // Defaults to false; only the branch below turns it on.
            bJsOnListFlag =  new Boolean(false);

			// The JS form is chosen only when XML CDO mode is off, the table exists and the target
			// is not on it. The table's centralized attribute for the target is then published.
			if(!ClarifyLayerConfig.m_bXmlCdo && m_jsOnlistTbl!= null && !m_jsOnlistTbl.onList(target)) {
                bJsOnListFlag = new Boolean(true);

				// The flag is unboxed just below, so the table is expected to return a non-null
				// value for the target.
				bJSOnlistCentralized = m_jsOnlistTbl.getCentralizedAttr(target);
				request.setAttribute("jsonlstcntrlflag", bJSOnlistCentralized);
				if (bJSOnlistCentralized.booleanValue() == true) {
					Trace.debug(m_TraceComp, "CDO ONLIST check: the following file is NOT on off-list and is centralized(js_offlist_table.xml)");
				} else {
					Trace.debug(m_TraceComp, "CDO ONLIST check: the following file is NOT on off-list and is NOT centralized(js_offlist_table.xml)");
				}
				Trace.debug(m_TraceComp, target);
            } else if (ClarifyLayerConfig.m_bXmlCdo) {
                Trace.debug(m_TraceComp, "XML form of CDO is enabled for all pages.");
			}
			else {
				Trace.debug(m_TraceComp, "CDO ONLIST check: the following file is on off-list (js_offlist_table.xml)");
				Trace.debug(m_TraceComp, target);
			}
			request.setAttribute("jsonlstflag", bJsOnListFlag);

        } else {
			// Copies the decision made by an earlier worker bean on the same request.
			bJsOnListFlag = (Boolean)request.getAttribute("jsonlstflag");
        }
    }
    
       /**
        * Reads the staticCdoCachingFlag servlet context attribute to determine whether
        * the static pieces of the CDO are cached.
        * If no flag is specified, caching stays on.
     */
    protected void initStaticCdoCachingFlag() {
		// Only a case-insensitive "false" turns caching off; a missing attribute or any other
		// value leaves the current setting.
		String cacheFlag = (String)this.getJspUtil().getServletContext().getAttribute("staticCdoCachingFlag");
		if (cacheFlag != null && cacheFlag.equalsIgnoreCase("false")) {
			m_staticCdoCachingFlag = false;
		}
    }

    /**
     * Set up the SaveBean's properties
     */
    protected void initSave(HttpServletRequest request, Session ClfySession) throws CboError {
        // Order matters: the bean is created, the setupSaveBean hook sets its properties, then
        // init receives the bean factory.
        Trace.entry(m_TraceComp, "initSave");
        createSaveBean(ClfySession);
        setupSaveBean(request); //post setup
        if (m_SaveBean != null)
            m_SaveBean.init(getBeanFactory());
        Trace.exit(m_TraceComp, "initSave");
    }

    protected void createSaveBean(Session ClfySession) {
        _createSaveBean(ClfySession);
    } //end of createSaveBean()
    
    /**
     * Does nothing when no name is set or a save bean already exists, so repeated calls keep the
     * first bean.
     */
    private void _createSaveBean(Session ClfySession) {
        if (m_SaveBeanName != null && m_SaveBean == null) {
            m_SaveBean = (SaveBeanImpl)m_BeanFactory.createObject(m_SaveBeanName);
            // A factory that returns null for the name is reported as an invalid save bean name.
            if (m_SaveBean == null)
                throw new CboError(null, -1, "Invalid save bean name: " +
                    m_SaveBeanName, null);
            m_SaveBean.setSession(ClfySession);
            // start a local global transaction for enlistable save beans
            if (m_SaveBean instanceof Enlistable 
				&& !(m_SaveBean instanceof NonEnlistable) 
				&& !(m_BoContext.isInGlobalTransaction_()) ) {
                // A transaction begins only for beans that are Enlistable but not NonEnlistable,
                // and only when the context is not already in one. The context must already exist;
                // processIncomingRequest creates it earlier.
                m_BoContext.beginTransaction();
                m_startLocalGT = true;
                // Blocks release of the context while the transaction is open and keeps the
                // previous state for processRequest to restore.
                m_bContextReleasable = m_BoContext.setReleaseNotAllowed_(true, true);
            }
			m_SaveBean.setBeanFactory(getBeanFactory());
        }
    } //end of _createSaveBean
        
    /**
     * Empty hook for subclasses: runs after the save bean is created and before its init, and may
     * run with no save bean.
     */
    protected void setupSaveBean(HttpServletRequest request) {
    } //end of setupSaveBean()

    /**
     * Runs the save bean when one exists; with none, only the trace entries are written.
     */
    protected void doSave(HttpServletRequest request) throws CboError {
        Trace.entry(m_TraceComp, "doSave");
        if (m_SaveBean != null)
            m_SaveBean.exec();
        Trace.exit(m_TraceComp, "doSave");
    } //end of doSave(()


    /**
     * Set up the LoadBean's properties
     */
    protected void initLoad(HttpServletRequest request, Session ClfySession) throws CboError {        
        // Same order as initSave: create, setupLoadBean hook, then init with the bean factory.
        Trace.entry(m_TraceComp, "initLoad");
        createLoadBean(ClfySession);
        setupLoadBean(request); //post setup
        if (m_LoadBean != null)
            m_LoadBean.init(getBeanFactory());
        Trace.exit(m_TraceComp, "initLoad");
    }

    /**
     * Creates the load bean once and only when a name is set; a null result from the factory
     * raises CboError.
     */
    protected void createLoadBean(Session ClfySession) {
        if (m_LoadBeanName != null && m_LoadBean == null) {    
            m_LoadBean = (LoadBeanImpl)m_BeanFactory.createObject(m_LoadBeanName);
            if (m_LoadBean == null)
                throw new CboError(null, -1, "Invalid load bean name: " +
                    m_LoadBeanName, null);
            m_LoadBean.setSession(ClfySession); 
			m_LoadBean.setBeanFactory(getBeanFactory());
        }
    } //end of createLoadBean()
    
    /**
     * Empty hook for subclasses, called between creating the load bean and its init.
     */
    protected void setupLoadBean(HttpServletRequest request) {
    } //end of setupLoadBean()

    protected void doLoad(HttpServletRequest request) throws CboError {
        Trace.entry(m_TraceComp, "doLoad");
        if (m_LoadBean != null) {
            // After retrieval the bean is published as the "LoadBean" request attribute for the
            // next JSP.
            m_LoadBean.retrieve();

			//To enable the LoadBean to be accessed from the request in myJSP
			request.setAttribute("LoadBean", m_LoadBean);
        }
        Trace.exit(m_TraceComp, "doLoad");
    } //end of doLoad()

    //set up input properties
    protected void setupBean(HttpServletRequest request) {
        //register all the parameters of request with Xbean
        execBeanInputProp(request);
    }

    //executes the bean
    protected void doExecute(HttpServletRequest request) throws CboError, CboRetryError {
        // Executes the XBean within this bean's BoContext; no XBean means nothing runs.
        Trace.entry(m_TraceComp, "doExecute");
        if (m_Bean != null) {
            m_Bean.execute(m_BoContext);
        }
        Trace.exit(m_TraceComp, "doExecute");
    } //end of doExecute

    /**
     * Stores the exception for getException, fills the MessageBean with a message, code and
     * details (log text plus stack trace), and sets the next page to the error page. Only
     * non-displayable errors are also written to the session's SystemError trace.
     */
    protected void processError(HttpServletRequest request,
        HttpServletResponse response, Exception e) {
        Trace.entry(m_TraceComp, "processError");
		//use this to store the exception
		m_Exception = e;
        MessageBean messageBean = getMessageBean();
        String strLogMessage = null;
        String strInternalError = null;
        // Message type 3 marks a RetryException; every other exception gets type 2.
        if (e instanceof RetryException)
            messageBean.setType(3);
        else
            messageBean.setType(2);
        
        
        // Displayable errors show their own message with error code 0 and are not written to the
        // SystemError trace.
        if (e instanceof DisplayableException) {
            DisplayableException de = (DisplayableException) e;
            messageBean.setBody(de.getMessage());
            strLogMessage = de.getCompleteInfo();
            messageBean.setErrCode(0);
            StringBuffer detailsBuf = new StringBuffer();
            detailsBuf.append(strLogMessage);
            detailsBuf.append(StackToString(e));
            messageBean.setErrorInfo(detailsBuf.toString());
        } else if (e instanceof CboDisplayableError) {
            // Tested before the CboError branch, so a type that is both is treated as displayable.
            CboDisplayableError de = (CboDisplayableError) e;
            messageBean.setBody(de.getMessage());
            strLogMessage = de.getCompleteInfo();
            messageBean.setErrCode(0);
            StringBuffer detailsBuf = new StringBuffer();
            detailsBuf.append(strLogMessage);
            detailsBuf.append(StackToString(e));
            messageBean.setErrorInfo(detailsBuf.toString());
        } else if (e instanceof CboError) {
            CboError ce = (CboError)e;
            strInternalError = strLogMessage = ce.getCompleteInfo();
            // query timeout
            if(ce.getNumber() == 145752418) {
                // This one error number selects the query-timeout message with code 0; every other
                // CboError gets the generic internal-error text with code 1.
                messageBean.setBody(m_ClfySession.findString("BBO_QUERY_TIMEOUT_ERR"));
                messageBean.setErrCode(0);
            } else {
                messageBean.setBody(m_ClfySession.findString("ESA_GENERIC_INTERNAL_ERROR"));
                messageBean.setErrCode(1);
            }    
            StringBuffer detailsBuf = new StringBuffer();
            detailsBuf.append(strInternalError);
            detailsBuf.append(StackToString(e));
            messageBean.setErrorInfo(detailsBuf.toString());
            
        } else {
            // A null localized message leaves strInternalError null, which skips the SystemError
            // trace below.
            strInternalError = strLogMessage = e.getLocalizedMessage();
            messageBean.setBody(m_ClfySession.findString("ESA_GENERIC_INTERNAL_ERROR"));
            messageBean.setErrCode(1);
            StringBuffer detailsBuf = new StringBuffer();
            detailsBuf.append(strInternalError);
            detailsBuf.append(StackToString(e));
            messageBean.setErrorInfo(detailsBuf.toString());
         
        }
		
		// Set for every error, so the request forwards to the error page, by default the message
		// popup JSP.
		setNextPage(getErrorPage());

        //Classify internal and user-defined errors for the system admin
        if (strInternalError != null) {//this is an internal error, write out the message to system log file
            // Written only for the CboError and generic branches; displayable errors leave
            // strInternalError null.
            m_ClfySession.trace("SystemError", strInternalError); 
        }
       
        Trace.error(m_TraceComp, strLogMessage, e);
        Trace.exit(m_TraceComp, "processError");
    } //end of processError()

/**
 * Records the exception, then rethrows it as a UIF exception; every branch throws, so this method
 * never returns normally. Displayable errors keep their message, and other errors carry the
 * generic internal-error text followed by a newline and the original message.
 */
protected void processUIFError(Exception e) {

    Trace.entry(m_TraceComp, "processUIFError");    
	Trace.error(m_TraceComp, e.getMessage(), e);

    // Stored before rethrowing, so getException reports it after processRequest exits.
    m_Exception = e;   
    
    try{        
        if (e instanceof DisplayableException) {        
            throw new UifDisplayableException(e.getLocalizedMessage(),e);        
        } else if (e instanceof CboDisplayableError) {            
            throw new UifDisplayableException(e.getLocalizedMessage(),e);
        } else if (e instanceof CboError) {
            CboError ce = (CboError)e;
            String strInternalError = ce.getLocalizedMessage();
            // query timeout
            if(ce.getNumber() == 145752418) {
                            
                throw new UifDisplayableException(m_ClfySession.findString("BBO_QUERY_TIMEOUT_ERR"), ce);
                            
            }else {
                // The generic text and the original message are joined with a newline, for example
                // the generic text on one line and "table locked" on the next.
                String lstr = m_ClfySession.findString("ESA_GENERIC_INTERNAL_ERROR") + '\n' + strInternalError;
                //Classify internal and user-defined errors for the system admin
                if (strInternalError != null) {//this is an internal error, write out the message to system log file
                    // Internal errors are written to the SystemError trace together with their
                    // stack before being rethrown.
                    m_ClfySession.trace("SystemError", strInternalError + StackToString(e)); 
                }
                throw new UifRuntimeException(lstr, ce);
            }
        } else if (e instanceof UifDisplayableException) {            
            // An existing UIF displayable exception is rethrown as is instead of being wrapped.
            throw (UifDisplayableException)e ;
        } else {
            String strInternalError = e.getLocalizedMessage();
            if (strInternalError != null) {
                m_ClfySession.trace("SystemError", strInternalError + StackToString(e));
            }
            
            String lstr = m_ClfySession.findString("ESA_GENERIC_INTERNAL_ERROR") + '\n' + strInternalError;
            throw new UifRuntimeException(lstr, e);                
                
        }
    }finally{
        Trace.exit(m_TraceComp, "processUIFError");
    }
}
    /**
     * Releases this bean's resources before the superclass cleanup runs.
     */
    @Override
    public void cleanUp() {
        release();
        super.cleanUp();
    } //end of cleanUp()

    /**
     * Releases and clears the save and load beans. The BoContext is released only if this bean
     * created it. The XBean reference is dropped without a release call.
     */
    protected void release() {
        if (m_SaveBean != null) {
            m_SaveBean.release();
            m_SaveBean = null;
        }
        if (m_LoadBean != null) {
            m_LoadBean.release();
            m_LoadBean = null;
        }
        // A context given through setBoContext is left to its owner.
        if (isLocalBoContext()) {
            //Once global transaction is over, this context can be released.
            if (m_BoContext != null) {
                try {
                    m_BoContext.release();
                    //indicate worker bean is recycled
                    String strTrace = this.getClass().getName() + " released with instance id " + this.hashCode();
                    m_ClfySession.trace("createbean", strTrace);
                //if the context is already released, the exception is thrown out.
                } catch (Exception e) {
                }
                m_BoContext = null;
            }            
        }
		// Clearing the reference lets getAppBean fall through to null on later calls.
		if (m_Bean != null) {
			m_Bean = null;
		}
    } //end of release

    public CdoManager getCdoManager() {
        return m_CDOManager;
    }    
    // Get CDO Manager reference

    @Override
    public SDKCdoManager getSDKCDOManager() {
        return m_CDOManager;
    }
    

    // Set the SDK CDO Manager object which is 
    // returned from the getSDKCDOManager() method
   
    public void setSDKCDOManager( SDKCdoManager sdkCdoManager) {
        // The cast requires a CdoManager; other SDKCdoManager implementations raise
        // ClassCastException.
        m_CDOManager = (CdoManager)sdkCdoManager;
    }

    /**
     * Returns an empty string when there is no manager. Otherwise it returns the manager's marked
     * output, in JS form when the on-list flag is true.
     */
    public String getXMLString() {
        if (m_CDOManager == null)
            return "";

		//add OnlistMode to CDOs that have been modified. ONLIST/OFFLIST	
        if ((bJsOnListFlag != null) && (bJsOnListFlag.booleanValue() == true)) {
            // The second argument true picks the JS form decided in init or BuildCdo.
            return m_CDOManager.getMarkedString(false, true);			
        }
        else {		    
		    return m_CDOManager.getMarkedXMLString();	
		}
    }

    /**
     * The next page XML comes from the request held by JspUtil; the extra CDO string is passed on
     * to BuildCdo.
     */
    public String getCdoDataFromWB(String strWorkerBeanName, String strExtraData)
    {
        HttpServletRequest request = this.getJspUtil().getRequest();
        String strJspXmlFileName = this.findNextPageXml(request);
        return getCdoData(strJspXmlFileName, strExtraData);
    }

    /**
     * Builds with caching chosen by BuildCdo's two-argument overload and marks the load bean as
     * freeable.
     */
    public String getCdoData(String strJspXmlFilename, String strExtraCdo) {
        String strCdoData = BuildCdo(strJspXmlFilename, strExtraCdo );    
        m_bFreeLB = true;
        return strCdoData;
    }

    /**
     * When PMChainWB is non-empty, each CDO's response marking is undone after the data string is
     * built, so this response still contains the marked data.
     */
    public String getCdoData(HttpServletRequest request)    {
        String cdoData = getCdoData();

        //undo the mark response for all the cdos in cdomanager when chained
        String strPMChainWB = request.getParameter("PMChainWB");
        // An empty parameter value counts as absent.
        if (strPMChainWB != null && strPMChainWB.length() > 0) {
            Iterator iter = m_CDOManager.getCdoNameList().iterator();
            while (iter.hasNext()) {
                String name = (String)iter.next();
                Cdo cdo = m_CDOManager.getCdoByName(name);
                cdo.undoMarkResponse();
            }
        }

        return cdoData;
    }

	/**
	 * Combines the manager's marked output with the serialized spec of the next page. Non-split
	 * requests return the spec output alone, which may be null. Returns null when there is no
	 * manager.
	 */
	public String getCdoData() {
        if (m_CDOManager == null) {
            return null;
        } else {        
            // The XML name of the next page selects which CDO spec is serialized.
            String strJspXmlFileName = getNextPageXml();
            StringBuffer tempStrBuffer = new StringBuffer();
			if ((bJsOnListFlag != null) && (bJsOnListFlag.booleanValue() == true)) {
				tempStrBuffer.append(m_CDOManager.getMarkedString(false, true));
			}
			else { 
				tempStrBuffer.append(m_CDOManager.getMarkedString(false,false));
			}

            String strCdo = getCdoData(strJspXmlFileName, null);
            //If it is a nonsplit request, return only static cdo
            if (this.isNonSplitRequest(m_requestObject)) {
                // The marked output built above is dropped on this path.
                return strCdo;
            }
            if (strCdo != null) {
                tempStrBuffer.append(strCdo);
            }
            return tempStrBuffer.toString();
        }
    }

    /**
     * Chooses the serializer option: DYNAMIC when static CDO caching is on and the request is
     * split, otherwise none.
     */
    protected String BuildCdo(String strJspXmlFilename, String strExtraCdo) {
      //Check if static Cdo Caching is required or not
      //If it is a nonsplit request, no need to cache the cdo
      if(getStaticCdoCachingFlag() && !m_isNonSplitRequest){
        // With caching on, a split request asks the serializer for the dynamic part only.
        return this.BuildCdo(strJspXmlFilename,strExtraCdo,"DYNAMIC"); 
      }else{
        // Null leaves the serializer's default data option.
        return this.BuildCdo(strJspXmlFilename,strExtraCdo,null); 
      }
       
   }
    
    /**
    * This method is used to parse the CDO Spec (from CDO's xml file parsing)
    * and generate XML (later it will be converted to JS)
    * <p>
    * It does the following:
    * <pre>
    * 1. Parse the CDO Spec and gets the Document Object
    * 2. Instantiates the SDKCdoMgrSerializer
    * 3. Calls the serializer's serialize() to convert the doc to XML
    * </pre>
    * @param strJspXmlFilename - jsp xml file holding the cdo spec
    * @return parsed xml in string format
    */
   protected String BuildCdo(String strJspXmlFilename, String strExtraCdo, String strSerializerOpt)
   {
	   // Timing locals kept for performance tracing; the steps below run in one try block, and any
	   // failure is wrapped in a CboError.
	   String lineToPrint = null;
	   long startid = -1;

      try
      {
	 SDKCdoMgrSerializer serializer = null;
	 Document doc = null;
	 String xmlData = null;   
	 ClfyRequestDataCtx reqDataCtx = null;
	 // Called for its side effect: a BoContext is created if none exists yet.
	 getFormContext(m_ClfySession);
	/*--------------------------------------------------------------
	    if no cdo spec is cached by UI yet, it has to be parsed.
	    It is needed to set the spec to UI if new one is found
	  ---------------------------------------------------------------*/
	 if (myContext == null) {
	     myContext = this.getJspUtil().getServletContext();
	 }
	 
	 // Starts empty so the page XML below is used unless an XBean or save bean supplies an output
	 // spec.
	 String CdoSpec = "";

//---------------DataServer out begin-----------------------------------------------------
     
	 if (!m_isUiRequest && (m_Bean != null || m_SaveBean != null)) {
         // Output-property lookup happens only for data requests that have an XBean or save bean.
         CdoSpec = getXbeanOutputProp(getClass().getName(), myContext);	 
	 }    
     
   	 // Falls back to the page's XML with its includes when no bean output spec was found.
   	 if (CdoSpec == null || CdoSpec.equals("")) {
//---------------DataServer out end-----------------------------------------------------	    	

		    if(strJspXmlFilename != null){
					// Null when no pre-processing happened, and then processJspXml uses the page
					// XML name itself.
					String strKey = convertJspNameToJspXml(m_beforePreProcessNextPage);
		    		// Force is false here, so the include processor is built without forcing a
		    		// refresh.
		    		JspXMLIncludeProcessor includer = processJspXml(false, strJspXmlFilename,strKey,null);
		    		CdoSpec = includer.getAllFilesContent();
		    		//If it is a nonsplit request with empty CDO, no need to build CDO
		  		    if(this.isNonSplitRequest(m_requestObject) && includer.isCdoEmpty()){		  		        
		                // A non-split page whose spec has no CDO yields null, and getCdoData
		                // returns null for it.
		                return null;
		  		    } 
		        
		        if(CdoSpec != null){
		            // Keeps the raw spec on the request under "CdoSpec" for later use in the
		            // request.
		            m_requestObject.setAttribute("CdoSpec", CdoSpec);
		        }  
	        } else {
	            // With no page XML and no bean spec there is nothing to serialize.
	            return "";
	        }
		} 

        
        // Parses the spec text into a DOM document with the Xerces parser.
        DOMParser parser = new DOMParser();

        InputSource cdoSource = new InputSource(new StringReader(CdoSpec));

        parser.parse(cdoSource);

	doc = parser.getDocument();
	if (doc != null){
	   if(m_isDataRequest){
        // For data requests the authorization entries are added to the document before
        // serialization, so they appear in the output.
        processRBACdos(doc);
        }
        serializer = new SDKCdoMgrSerializer();
        String genSchemaInfo = m_requestObject.getParameter("genSchemaInfo");
        // Only the exact value "1" turns on schema generation.
        if (genSchemaInfo != null && genSchemaInfo.length() > 0) {
            if (genSchemaInfo.compareTo("1") == 0) 
            serializer.setGenSchema(true);
        }
        // The serializer gets the same app bean, manager and class mapper this worker bean uses.
        serializer.setAppBean(getAppBean());
        serializer.setCdoManager(getCdoManager());
        serializer.setClassMapper(getClassMapper());
        if (m_wbDataCtx != null)
            serializer.setReqDataContext(m_wbDataCtx.getRequestDataContext());
    	if (strExtraCdo != null) {
            serializer.setAdditionalXMLString(strExtraCdo);
        }
    	if (strSerializerOpt != null) {
        	serializer.setDataOption(strSerializerOpt);
    	}
//---- Begin process on list only for simple - cdo
    	if ((bJsOnListFlag != null) && (bJsOnListFlag.booleanValue() == true)
			&& (! SDKCdoMgrSerializer.containDBListOrCDOTag(doc))) {
			// The JS form is kept only when the document has no DBList or CDO tags.
			Trace.debug(m_TraceComp, "Set JS Cdo for the following file");
			Trace.debug(m_TraceComp, strJspXmlFilename);
			serializer.setJSCdo();
		} else {
			// Otherwise the flag and both request attributes are reset to false, so getXMLString
			// and later worker beans on this request use the regular form.
			bJsOnListFlag = new Boolean(false);
			this.m_requestObject.setAttribute("jsonlstflag", new Boolean(false));
			this.m_requestObject.setAttribute("jsonlstcntrlflag", new Boolean(false));
			Trace.debug(m_TraceComp, doc.toString() + " contains Cdo tags or dbList = 1");
		}
//---- processing off-list simple-cdo block ends here

		String windowName = getCdoManager().getName();
		// A named manager passes its window name to the serializer; an empty name is ignored.
		if ((windowName != null) && (! windowName.equals("")) ) {
			serializer.setWindowName(windowName);
		}
        
        //call the serialize function to get CDO string
        serializer.serialize(doc);
        
        // Serialized output of the spec; null is returned when the parser produced no document.
        xmlData = serializer.getXMLOutput();
        
        // Reached only when a caller passes STATIC, which the two-argument overload never does. An
        // all-static result is recorded in a ClfySystemCdo.
        if (strSerializerOpt != null && strSerializerOpt.equals("STATIC")
            && serializer.isAllStatic()) {
            m_allStaticCdoFlag = true;
			// Create ClfySystemCdo
			Cdo cdoSystem = getCdoManager().createCdo("ClfySystemCdo");
			// Each field is set if it exists and added otherwise, so repeated builds update the
			// same CDO instead of failing.
			if (cdoSystem.containsField("WorkerBeanName")) {
				cdoSystem.setFieldValue("WorkerBeanName", this.getClass().getName());
			} else {
				cdoSystem.addField("WorkerBeanName", this.getClass().getName());
			}

			if (cdoSystem.containsField("NextPage")) {
				cdoSystem.setFieldValue("NextPage", strJspXmlFilename);
			} else {
				cdoSystem.addField("NextPage", strJspXmlFilename);
			}
            
            if (cdoSystem.containsField("AllStatic")) {       
                cdoSystem.setFieldValue("AllStatic", "true");
            } else {
                cdoSystem.addField("AllStatic", "true");
            }            
        }	
	}

	return xmlData;
      }
      catch (Exception ex)
      {
	    // Every failure, including parse and include errors, is wrapped in a CboError.
	    throw new CboError("CdoSpecParser:BuildCdo", ex);
      }
   }
	/**
	 * Resolves the next page's XML name once and caches it. Menu-search requests take it from the
	 * search menu mapping for _clfyNextPage; all others use the superclass lookup. The result
	 * passes through JspUtil's file-name mapping.
	 */
	@Override
	protected String findNextPageXml(HttpServletRequest request) {
        // A cached name ends the lookup at once; a null result is looked up again on the next
        // call.
        if (m_nextXML != null)
            return m_nextXML;
        String strJspXml = null;
        // Empty or missing _clfyNextPage skips the menu-search mapping.
        String strDefineNextPage = request.getParameter("_clfyNextPage");
        if ((strDefineNextPage == null) || (strDefineNextPage.equals(""))) {
            // nothing
        } else {
            String strNextWorkerBean = request.getParameter("NextPageKey");
            String strWorkerBean = request.getParameter("WorkerBean");
            // Matches when either the NextPageKey or the WorkerBean parameter names the
            // menu-search worker bean.
            if ((strNextWorkerBean != null) && (strNextWorkerBean.equals("com.dalvatec.common.search.MenuSearchBEProcessWB"))
                || (strWorkerBean != null) && (strWorkerBean.equals("com.dalvatec.common.search.MenuSearchBEProcessWB"))) {
                String strJsp = ClfyMenuTag.getSearchMenuNextPage(strDefineNextPage);
                // Replaces the first ".jsp", found in any case, with ".xml": "search/result.jsp"
                // becomes "search/result.xml". A null mapping or a name starting with ".jsp"
                // leaves strJspXml null.
                int iEnd = strJsp == null ? 0 : strJsp.toLowerCase().indexOf(".jsp");
                if (iEnd > 0) {
                    strJspXml = strJsp.substring(0, iEnd) + ".xml";
                }
            }
        }

		// Falls back to the superclass when the menu-search mapping gave nothing.
		if (strJspXml == null) {
           strJspXml = super.findNextPageXml(request);
        }

        // JspUtil is read from the request attribute, not from the field.
        JspUtil jspUtil = (JspUtil) request.getAttribute("JspUtil");
        m_nextXML = jspUtil.getMappedFilename(strJspXml);
        return m_nextXML;
    }
		
	
	/**
	* To find the next page in a request 
	*/
	@Override
	protected String findNextPage(HttpServletRequest request) {
		// Cached after the first non-null mapping; later calls skip the request entirely.
		if (m_nextJSP != null)
			return m_nextJSP;
		String strJsp = null;

		// Non-split requests keep the next page set so far instead of asking the superclass.
		if (isNonSplitRequest(request)) {
			strJsp = getNextPage();
		} else {
			strJsp = super.findNextPage(request);
		}

      // For menu-search requests the search menu mapping of _clfyNextPage overrides both choices
      // above.
      String strDefineNextPage = request.getParameter("_clfyNextPage");
      if ((strDefineNextPage == null) || (strDefineNextPage.equals(""))) {
          // nothing
      } else {
          String strNextWorkerBean = request.getParameter("NextPageKey");
          String strWorkerBean = request.getParameter("WorkerBean");
          if ((strNextWorkerBean != null) && (strNextWorkerBean.equals("com.dalvatec.common.search.MenuSearchBEProcessWB"))
              || (strWorkerBean != null) && (strWorkerBean.equals("com.dalvatec.common.search.MenuSearchBEProcessWB"))) {
              strJsp = ClfyMenuTag.getSearchMenuNextPage(strDefineNextPage);
          }
      }

		// The chosen name goes through JspUtil's file-name mapping before it is cached.
		JspUtil jspUtil = (JspUtil) request.getAttribute("JspUtil");
		m_nextJSP = jspUtil.getMappedFilename(strJsp);
		return m_nextJSP;
	}

    /**
   * To find the name of the worker bean to use,
   * mapped through the session
   */
   @Override
   protected String findWbName(HttpServletRequest request) {
	//super method does the trick
	String strWorkerBeanName = super.findWbName(request);
	// The superclass name is translated through the session's class mapping. getSession() creates
	// a session if none exists.
	Session ClfySession = (Session) request.getSession().getAttribute("SessionObject");
	return ClfySession.getMappedClassName(strWorkerBeanName);
   }
    

    protected boolean getStaticCdoCachingFlag() {
		return m_staticCdoCachingFlag;
    }
     /**
      * Returns whether the serialized CDO spec was all static (non-split page support)
      */
protected boolean getCdoAllStaticFlag() {
	
    // True only after a STATIC build produced an all-static result.
    return m_allStaticCdoFlag;
}
   
 //Sets up the external search CDOs
	protected void initExternalSearchCdo(CdoManager cdomgr) {
		// Each named CDO is created only if absent, so repeated calls add nothing. Two are single
		// CDOs and four are collections.
		if(cdomgr != null) {
			//create cdo searchutilityvariable
			if(cdomgr.getCdoByName("searchutilityvariable") == null) {
				cdomgr.createCdo("searchutilityvariable");
			}
			//create cdo searchutilityqueryelements
			if(cdomgr.getCdoByName("searchutilityqueryelements") == null) {
				cdomgr.createCdoCol("searchutilityqueryelements");
			}
			//create cdo searchutilitysortslements
			if(cdomgr.getCdoByName("searchutilitysortslements") == null) {
				cdomgr.createCdoCol("searchutilitysortslements");
			}
			//create cdo searchutilitysortselements
			if(cdomgr.getCdoByName("searchutilitysortselements") == null) {
				cdomgr.createCdoCol("searchutilitysortselements");
			}
			//create cdo searchutilitysortelements
			if(cdomgr.getCdoByName("searchutilitysortelements") == null) {
				cdomgr.createCdoCol("searchutilitysortelements");
			}
			//create cdo searchutilityresult
			if(cdomgr.getCdoByName("searchutilityresult") == null) {
				cdomgr.createCdo("searchutilityresult");
			}
		}
	}


	/**
	 * Resolves the load bean's XML file to a real path through JspUtil.
	 */
	protected String getLoadbeanXMLFilename() {
			String realPath = m_JspUtil.getBeanXmlRealPath(m_LoadBeanName); 
	    return realPath;

    } // end getLoadbeanXMLFilename

    //Does the reactive auth check from the reactive auth spec in the request
	private void doUifReactiveAuthCheck(HttpServletRequest request)	{
        
         // Uses the ReactiveAuthSpec on the request. The operation is allowed when there is no
         // spec, authorization is off, or the spec names no resource; otherwise a denial raises
         // UifDisplayableException.
         Trace.info(m_TraceComp, " Start doUifReactiveAuthCheck");                
        
        // Reactive Auth Check
        boolean isOpAllowed = true;
        // Attribute name is "$ReactiveAuthSpec"; a missing attribute skips the check.
        ReactiveAuthSpec resAuthSpec = (ReactiveAuthSpec)request.getAttribute("$ReactiveAuthSpec");     
        
        // The target path names the CDO whose record is the focus of the check.
        if (resAuthSpec != null) {
            String strResourceName = resAuthSpec.getResourceName();
            String strDataPath = resAuthSpec.getTargetPath();            
            if (m_ClfySession.isAuthorizationEnabled()) {
                if(strResourceName != null) {
                    // Find focus cdo by the target path and get its dbobject name and its id.
                    ClfyObjid focusObjId = null;
                    String[] splitstring = null;
                    HashMap context = new HashMap();
                    context.put("Var", m_CDOManager);
                                      
                    // A resource name without a colon is treated as a BEAN operation with the
                    // whole name as id: "editCase" becomes BEAN/editCase.
                    if (strResourceName.indexOf(":") == -1) {
                        splitstring = new String[2];
                        splitstring[0]="BEAN";
                        splitstring[1]=strResourceName;
                    } else {                        
                        // Splits on every colon but reads only the first two parts:
                        // "FUNCTION:editCase" gives type FUNCTION and id editCase; "a:b:c" gives a
                        // and b.
                        splitstring = strResourceName.split("\\:");
                        
                    }
                    
                    // The session converts the type text to its numeric operation type.
                    int opType = Session.getOpTypeAsInt(splitstring[0]);
                    String opId = splitstring[1];                    
                    // Without a matching CDO the focus object stays null and the check covers the
                    // operation alone.
                    Cdo cdoFocus = m_CDOManager.getCdoByName(strDataPath);
                    if(cdoFocus != null) {
                        String dbObject = cdoFocus.getDbObjectName();
                        String dbObjId = cdoFocus.getFieldValue("objid");
                        focusObjId = new ClfyObjid(dbObject, dbObjId);
                    }
                    
                    // The CDO manager goes into the context map under "Var" for the authorization
                    // rules.
                    isOpAllowed = m_ClfySession.isOperationAuthorized(opType, opId, focusObjId, context);
                    
                    // A denial uses the session's localized BOS_OPERATION_NOT_AUTHORIZED text.
                    if(!isOpAllowed) {
                        String reactiveCheckErrMsg = m_ClfySession.findString("BOS_OPERATION_NOT_AUTHORIZED");
                        throw new UifDisplayableException(reactiveCheckErrMsg);
                    }
                }
            }            
        }	       
                                	 
        Trace.info(m_TraceComp, " End doUifReactiveAuthCheck");
        
    }
    

     //checking for role based access
    
     private boolean doReactiveAuthCheck() {
         // Reads operation details from an RBAAuthCDO when present, falls back to the class name
         // as operation id, and throws DisplayableException if the session denies the operation.
         // Nothing is checked when authorization is off.
         ClfyObjid focusObjId = null;
         String opId = null;
         // Numeric operation type used unless the CDO's opType field says FUNCTION, which switches
         // it to 0.
         int opType = 2;
         boolean isOpAllowed = true;
         Cdo cdoAuth = null;
        if(m_ClfySession.isAuthorizationEnabled())
        {                   
            try {
                // Errors while reading the CDO are swallowed, leaving the defaults in place.
                cdoAuth = m_CDOManager.getCdoByName("RBAAuthCDO");
                if (cdoAuth != null) {
                    // Get the focus object
                    String fCdoName = cdoAuth.getFieldValue("cdoName");
                    // An empty cdoName leaves the focus object null, so only the operation id is
                    // checked.
                    if(!fCdoName.equalsIgnoreCase("")) {
                        //If no focus cdo is given we assume it to be a null value and check with the provided
                        //operation id
                        Cdo cdoFocus = m_CDOManager.getCdoByName(fCdoName);                        
                        if(cdoFocus != null) {
                            String dbObject = cdoFocus.getDbObjectName();
                            String dbObjId = cdoFocus.getFieldValue("objid");
                            focusObjId = new ClfyObjid(dbObject, dbObjId);
                        }
                    } 
                    // Get the operation type                    
                    String strOpType = cdoAuth.getFieldValue("opType");
                    // The comparison ignores case, so "function" also selects 0.
                    if ((strOpType != null) && strOpType.equalsIgnoreCase("FUNCTION")) {
                        opType = 0;                    
                    }
                    // Get the operation id 
                    opId = cdoAuth.getFieldValue("opId");
                }
            } catch (Exception e) {
                //not logging this exception since this is normal case when no RBAAuthCDO is found
            }
            // A missing or empty opId falls back to the class name from getTitle.
            if(opId == null || opId.equalsIgnoreCase("")) {
            // Get the operation id from the class name
                try {
                    opId = this.getTitle();
                } catch (Exception e) {
                    // Fallback strips the "@hash" suffix from toString: "a.B@1f2e" becomes "a.B".
                    opId = this.toString();
                    int addrIndex = opId.lastIndexOf("@");
                    if(addrIndex != -1) {
                        opId = opId.substring(0,addrIndex);
                    } 
                }
            }
            //Check Authorization
            // put cdo manager in the hash map for ERRule context          
            HashMap hmContext = new HashMap();
            // Same "Var" context key as the UIF check, holding the CDO manager.
            hmContext.put("Var", m_CDOManager);
            isOpAllowed = m_ClfySession.isOperationAuthorized(opType, opId, focusObjId, hmContext);
            // The DisplayableException thrown here reaches processRequest's handler, which shows
            // it with error code 0.
            if (!isOpAllowed) {
                String reactiveCheckErrMsg = m_ClfySession.findString("BOS_OPERATION_NOT_AUTHORIZED");
                throw new DisplayableException(reactiveCheckErrMsg);
            }
        }	          
         Trace.exit(m_TraceComp, "doReactiveAuthCheck");        
        return isOpAllowed;
    }    
 
        //This method will process all the RBA_Auth_cdos in the cdo spec.  
    private boolean processRBACdos(Document doc) 
    {
        
        // Rewrites the spec document before serialization. Each CDOBO with an authorize attribute
        // loses that attribute; for "true" or "primary", in any case, a CDOAuth entry naming its
        // focus record and operations is built. The entries are collected in a CDOColAuthorize
        // element named ClfyAuthorizeCdoCol.
        NodeList cdoNodes=null, authList=null;          
        int nCdoNodes=0;
        Element elemMenuIds = null;
        CdoManager cdoMgr = null;
        String dbObjName = null, lbAttribVal=null;
        String[] dbObjId = new String[1];                           
        // With authorization off or no document, the spec is left untouched.
        if(!m_ClfySession.isAuthorizationEnabled())
            return true;                                                    
        if (doc == null) {
            return true;                       
        }
        // Only elements named CDOBO are considered.
        cdoNodes = doc.getElementsByTagName("CDOBO");
        if (cdoNodes != null)
          nCdoNodes = cdoNodes.getLength();
        if(nCdoNodes > 0){
            cdoMgr = getCdoManager();
            Element elemCdoCol = doc.createElement("CDOColAuthorize");
            // Set the collection name here
            elemCdoCol.setAttribute("name","ClfyAuthorizeCdoCol");         	    
            for (int i=0; i<nCdoNodes; i++) {            
                dbObjName = null; //Initialize for every iteration.
                Node cdoNode = cdoNodes.item(i);
                authList = null; // Init
                NamedNodeMap attrMap = cdoNode.getAttributes();
                // A CDOBO without authorize is skipped and keeps all its children.
                Node attrNode = attrMap.getNamedItem("authorize");
                if(attrNode != null ){
                    String authFlag = attrNode.getNodeValue();
                    attrNode = attrMap.getNamedItem("name");
                    String cdoName = attrNode.getNodeValue();                        	
                    //Remove the authorize tag from the each CDO definition in the main xml
                    attrMap.removeNamedItem("authorize");
                    // Any other authorize value is removed from the spec without adding an entry.
                    if(authFlag.equalsIgnoreCase("true")||authFlag.equalsIgnoreCase("primary")) {
                        // Get the db object name and id from the bean or the load bean.
                        dbObjName = getCdoObjId(dbObjName, attrMap, dbObjId);
                        // No entry is built when the focus record's table name cannot be found.
                        if(dbObjName != null) {
                            // Get the operation list and call buildRBAAuthCdo
                            // Ck if there is a child by name AuthFilterList
                            Node authFilterNode  = null;
                            // Only the first AuthFilterList child is used; the loop stops there.
                            NodeList nodesInCdoBo = cdoNode.getChildNodes();
                            for(int j=0; j<nodesInCdoBo.getLength(); j++) {
                                if((nodesInCdoBo.item(j).getNodeName()).equals("AuthFilterList")) {
                                    authFilterNode = nodesInCdoBo.item(j);
                                    break;
                                }
                            }
                            if(authFilterNode != null) {
                                authList = authFilterNode.getChildNodes();
                            }                            
                            // The id comes from the shared array filled by getCdoObjId.
                            Element elemCdo = buildRBAAuthCdo(cdoName, authFlag, authList, dbObjName, dbObjId[0], doc);                            
                            if(elemCdo != null) {
                                elemCdoCol.appendChild(elemCdo);
                            }                            
                            // Remove the AuthFilterNode from the CDOBO in cdo manager spec
                            if(authFilterNode != null) {
                                // The filter list is removed so the serializer sees only the CDO
                                // definition.
                                cdoNode.removeChild(authFilterNode);
                            }
                        }
                    }
                }
            }            
            // The collection is attached after the first CDOBO's siblings under its parent, even
            // when no entry was added.
            Node attachPt = cdoNodes.item(0).getParentNode();
            if(attachPt != null){
                attachPt.appendChild(elemCdoCol);
            }                     
        }
        return true;        
    }
	
    /**
     * Return the db object name of the focus cdo and put its id into dbObjId[0].
     *<P> @param String dbObjName  Name of the object given in the Bo attributes of the cdo.       
     */
    private String getCdoObjId(String dbObjName, NamedNodeMap attrMap, String[] dbObjId) {
        // Starts from the name passed in, so it is returned unchanged when no record is found.
        String retDbObjName = dbObjName;
        Node attrNode = null;                      
        XBeanImpl xBean = this.getBean();
        // Without an XBean, the loadBeanAttribute attribute, matched in any case, names a
        // load-bean attribute holding the record.
        if(xBean == null) {
            // Get the bo attribute value      
                if( (attrNode = getNamedItemIgnoreCase(attrMap,"loadBeanAttribute")) != null ){
                // The named load-bean attribute supplies the record's id and its table's name.
                String lbAttribVal = attrNode.getNodeValue();                                
                if (m_LoadBean != null) {
                   // The attribute value is cast to Base; its id fills dbObjId[0] and its table
                   // name is returned.
                   Base bo = (Base)m_LoadBean.getAttribute(lbAttribVal);
                   if(bo != null) {                   
                        dbObjId[0] = bo.getId();                        
                        retDbObjName = bo.getDdTable().getName();
                   }                                    
                }
            }
        } else {
            // With an XBean, the beanProp attribute, matched in any case, names a bean property
            // read by reflection.
            if((attrNode = getNamedItemIgnoreCase(attrMap, "beanProp")) != null){
                String xvoName = attrNode.getNodeValue();
                Xvo xvo = null;
                try {                
                    // Calls the no-argument getter "get" plus the property name: beanProp
                    // "CaseXvo" calls getCaseXvo().
                    Method getXvo = xBean.getClass().getMethod("get" + xvoName, null);
                    if(getXvo != null) {
                        xvo = (Xvo)getXvo.invoke(xBean, null);
                    }
                } catch (Exception e) {
                    // Reflection failures are logged and leave the result unchanged.
                    Trace.error(m_TraceComp,"getCdoObjId", e.getMessage());                                	
                }
                if (xvo != null) {
                    // Check if object is mapped or not
                    ClfyObjid clfyObjid = XvoHelper.internalGetClfyObjid(xvo);
                    // Only a mapped Xvo has an objid; an unmapped one leaves the outputs
                    // unchanged.
                    if(clfyObjid != null) {
                        dbObjId[0] = clfyObjid.getObjid();
                        retDbObjName = clfyObjid.getDBObjectName();
                    }
                }
            }
        }
        return retDbObjName;
    }	    

    /**
     * Builds CDOAuth containing FocusCdo (attributes authorize, dbObjName, optional dbObjId; text
     * cdoName), followed by an AuthList of Operation elements with name and type when a filter
     * list was given. It returns a non-null element in every case.
     */
    private Element buildRBAAuthCdo(String cdoName, String authFlag, NodeList authList, String dbObjName, String dbObjId, Document doc) {                
        Element retElem = null;
        Element elemFCdo = null;   
        Element elemAuthList = null;                                        
        // Create a dummy element with no name just containing values
        retElem = doc.createElement("CDOAuth");
        // Write the CDO Name
        elemFCdo = doc.createElement("FocusCdo");
        // Set the attributes (db info)
        elemFCdo.setAttribute("authorize", authFlag);
        elemFCdo.setAttribute("dbObjName", dbObjName); 
        // The id attribute is omitted when no id was found.
        if(dbObjId != null) {
            elemFCdo.setAttribute("dbObjId", dbObjId);
        }
        elemFCdo.appendChild(doc.createTextNode(cdoName));
        retElem.appendChild(elemFCdo);            
        // Write all the authNode children to the new Document
        if(authList != null) {                
            elemAuthList = doc.createElement("AuthList");    

            // Children other than Operation, such as whitespace text nodes, are ignored.
            for(int i=0; i < authList.getLength(); i++) {                        
                // An Operation without a type attribute gets BEAN.
                String opType="BEAN";
                if((authList.item(i).getNodeName()).equals("Operation")) {
                    NamedNodeMap opAttrMap = authList.item(i).getAttributes();
                    Element elemOp = doc.createElement("Operation");
                    elemOp.setAttribute("name", opAttrMap.getNamedItem("name").getNodeValue());
                    if(opAttrMap.getNamedItem("type") != null) {
                        opType = opAttrMap.getNamedItem("type").getNodeValue();
                    }
                    elemOp.setAttribute("type", opType);
                    elemAuthList.appendChild(elemOp);
                }
            }
        }       
            
        // A filter list with no Operation children still yields an empty AuthList.
        if (elemAuthList != null) {
            retElem.appendChild(elemAuthList);
        }
        return retElem;            
    }

    /**
    * Does the Xbean input property setting
    */
    private void execBeanInputProp(HttpServletRequest request) {
        //call InputBeanProp utility class to do Bean input property handling
        InputBeanProp inBeanProp = new InputBeanProp();

        // The session object is read again from the HTTP session before binding.
        HttpSession session = request.getSession();
        m_ClfySession = (Session) session.getAttribute("SessionObject");      
                     
        // Binds request parameters to the bean using the form context, the class name, the CDO
        // manager and the current app bean.
        inBeanProp.processInputValues(request, getFormContext(m_ClfySession), this.getClass().getName(), this.getCdoManager(), this.getAppBean());
    }   
    
    /**
     * Captures the full printed stack trace of the exception as a string.
     */
    private String StackToString(Exception e) {
        StringWriter swrt = new StringWriter(); 
        e.printStackTrace(new PrintWriter(swrt));
        return swrt.toString();
    }
    
    /**
     * Returns the first attribute whose local name matches, ignoring case, or null when none does.
     */
    private Node getNamedItemIgnoreCase(NamedNodeMap attrs, String name) {
		int len = attrs.getLength();
		for(int i = 0;i < len; i++) {
			Node attr = attrs.item(i);
			String attrName = attr.getLocalName();
			if(name.equalsIgnoreCase(attrName)) {
				return attr;
			}
		}
		return null;
	}

    // GT Related routines
    protected void BeginGT(){
		//get boContext
		BoContext BoCtx = getBoContext();
		// Not flagged in m_startLocalGT, so processRequest does not commit this transaction;
		// CommitGT or the caller must.
		BoCtx.beginTransaction();
    }

    protected void CommitGT(){
		//get boContext
		BoContext BoCtx = getBoContext();
        // Commits on the same lazily created context BeginGT used.
        BoCtx.commitTransaction();
    }
 	
// Following methods are added for UIF mode
    
    XdoFactory m_xdoFactory = null;
    /**
     * Overrides the factory that getXdoFactory would otherwise fetch.
     */
    public void setXdoFactory(XdoFactory factory) {
    	m_xdoFactory = factory;
    }
    
    
    /**
     * Fetches the backend adapter's factory on first use and keeps it.
     */
    public XdoFactory getXdoFactory() {
    	if(m_xdoFactory == null) {
    		m_xdoFactory = CrmBackendAdapter.getXdoFactory();
    	}    	
    	return m_xdoFactory;    	
    }
    
    /**
     * Converts the whole CDO manager to an XDO using the session and the factory; null when there
     * is no manager.
     */
    public Xdo getCdoMgrXdo() {
    	 if (m_CDOManager == null) {
             return null;
         } else {
            // The conversion runs on each call; nothing is cached.
            Xdo cdomgrXdo = CrmConvertObject2Xdo.convertCdoManager2Xdo(m_CDOManager, getSession(), getXdoFactory());
            return cdomgrXdo;
        }
    	
    }
    
   
    /**
     * UIF counterpart of getCdoDataFromWB: the page XML comes from the JspUtil request, and the
     * given manager XDO is merged into the result.
     */
    public Xdo getXdoDataFromWB(String strWorkerBeanName, Xdo cdomgrXdo)
    {
        HttpServletRequest request = this.getJspUtil().getRequest();
        String strJspXmlFileName = this.findNextPageXml(request);
        return getXdoData(strJspXmlFileName, cdomgrXdo);
    }
    
    
    /**
     * Builds with the DYNAMIC option and marks the load bean as freeable.
     */
    public Xdo getXdoData(String strJspXmlFilename, Xdo cdomgrXdo) {
        Xdo xdo = BuildXdo(strJspXmlFilename, cdomgrXdo);    
        m_bFreeLB = true;
        return xdo;
    }
    
    /**
     * After building, a non-empty PMChainWB undoes each CDO's response marking and attaches a UI
     * descriptor for the current next page under "UiDescriptor".
     */
    public Xdo getXdoData(HttpServletRequest request, HttpServletResponse response) {    
        Xdo xdo = getXdoData(response);
        // The parameter is read after the XDO is built, so the built data still contains the
        // marked values.
        String strPMChainWB = request.getParameter("PMChainWB");
        if (strPMChainWB != null && strPMChainWB.length() > 0) {
            Iterator iter = m_CDOManager.getCdoNameList().iterator();
            while (iter.hasNext()) {
                String name = (String)iter.next();
                Cdo cdo = m_CDOManager.getCdoByName(name);
                cdo.undoMarkResponse();
            }
            // The descriptor is derived from m_nextPage by getUiDescriptor().
            UiDescriptorVo uiDesc = getUiDescriptor();
            xdo.setValue("UiDescriptor", uiDesc);
        }            

        return xdo;
    }
        
    /**
     * Builds the spec XDO for the next page, then merges in the manager XDO and the response
     * cookies. Non-split requests return the spec XDO alone; null when there is no manager.
     */
    public Xdo getXdoData(HttpServletResponse response) {         
        if (m_CDOManager == null) {
            return null;
        } else {        
            String strJspXmlFileName = getNextPageXml();
            Xdo cdomgrXdo = null;
            cdomgrXdo = getCdoMgrXdo();  
            Xdo cdospecXdo = getXdoData(strJspXmlFileName, null);                      
            // The manager XDO converted above is discarded on this path.
            if (this.isNonSplitRequest(m_requestObject)) {
                return cdospecXdo;
            }
            // When the spec produced nothing, the manager XDO becomes the result.
            if (cdomgrXdo != null) {
                if (cdospecXdo != null) {
                    CrmConvertObject2Xdo.combineXdos(cdomgrXdo, cdospecXdo);
                } else {
                    cdospecXdo = cdomgrXdo;
                }
            }
            // Cookies on the response are wrapped in an XDO under "$Cookies" and merged the same
            // way.
            Xdo[] cookiesXdoArr = CrmConvertObject2Xdo.ConvertCookies2XdoArray(response, getXdoFactory());
            if (cookiesXdoArr != null) {
                Xdo cookiesXdo = getXdoFactory().createXdo(null);
                cookiesXdo.setValue("$Cookies", cookiesXdoArr);
                if (cdospecXdo != null) {
                    CrmConvertObject2Xdo.combineXdos(cookiesXdo, cdospecXdo);
                } else {
                    cdospecXdo = cookiesXdo;
                }
            }     
            return cdospecXdo;
        }
    }

    
    /**
     * Always uses DYNAMIC, unlike BuildCdo, which also checks the caching flag and split state.
     */
    protected Xdo BuildXdo(String strJspXmlFilename, Xdo cdomgrXdo) {
        return BuildXdo(strJspXmlFilename, cdomgrXdo, "DYNAMIC");
     }
    
    
    /**
     * Mirrors BuildCdo but returns an XDO: null where BuildCdo returns "", the JS form and UIF
     * request mode are forced, and the given manager XDO is merged at the end. Failures are
     * wrapped in a CboError.
     */
    protected Xdo BuildXdo(String strJspXmlFilename, Xdo cdomgrXdo, String strSerializerOpt)      
       {
 	   	// Timing locals kept for performance tracing.
 	   	String lineToPrint = null;
 	   	long startid = -1;
       try
       {
	 CrmUifCdoMgrSerializer serializer = null;
	 Document doc = null;
	 Xdo cdospecXdo = null;
	 ClfyRequestDataCtx reqDataCtx = null;
	 // Called for its side effect of creating a BoContext when none exists.
	 getFormContext(m_ClfySession);
	/*--------------------------------------------------------------
	    if no cdo spec is cached by UI yet, it has to be parsed.
	    It is needed to set the spec to UI if new one is found
	  ---------------------------------------------------------------*/
	 if (myContext == null) {
	     myContext = this.getJspUtil().getServletContext();
	 }
	 String CdoSpec = "";
     //---------------DataServer out begin-----------------------------------------------------
	 if (!m_isUiRequest && (m_Bean != null || m_SaveBean != null)) {
         CdoSpec = getXbeanOutputProp(getClass().getName(), myContext);	 
	 }    
   	 // Same fallback as BuildCdo: the page XML and its includes are used when no bean output spec
   	 // exists.
   	 if (CdoSpec == null || CdoSpec.equals("")) {
        //---------------DataServer out end-----------------------------------------------------	    	
		    if(strJspXmlFilename != null){
					String strKey = convertJspNameToJspXml(m_beforePreProcessNextPage);
		    		JspXMLIncludeProcessor includer = processJspXml(false, strJspXmlFilename,strKey,null);
		    		CdoSpec = includer.getAllFilesContent();
		    		//If it is a nonsplit request with empty CDO, no need to build CDO
		  		    if(this.isNonSplitRequest(m_requestObject) && includer.isCdoEmpty()){		  		        
		                // A non-split page with an empty CDO returns null before parsing.
		                return null;
		  		    } 
		        if(CdoSpec != null){
		            m_requestObject.setAttribute("CdoSpec", CdoSpec);
		        }  
	        } else {
	            // No page XML and no bean spec gives null.
	            return null;
	        }
		}
		DOMParser parser = new DOMParser();
		InputSource cdoSource = new InputSource(new StringReader(CdoSpec));
		parser.parse(cdoSource);
		doc = parser.getDocument();
		
		// Authorization entries are added only for data requests, as in BuildCdo.
		if (doc != null){
		   if(m_isDataRequest){
	        processRBACdos(doc);
	        }
	        serializer = new CrmUifCdoMgrSerializer();
	        String genSchemaInfo = m_requestObject.getParameter("genSchemaInfo");
	        if (genSchemaInfo != null && genSchemaInfo.length() > 0) {
	            if (genSchemaInfo.compareTo("1") == 0) 
	            serializer.setGenSchema(true);
	        }
	        serializer.setAppBean(getAppBean());
	        serializer.setCdoManager(getCdoManager());
	        serializer.setClassMapper(getClassMapper());
	        if (m_wbDataCtx != null)
	            serializer.setReqDataContext(m_wbDataCtx.getRequestDataContext());
	    	if (strSerializerOpt != null) {
	        	serializer.setDataOption(strSerializerOpt);
	    	}
					// The JS form is set without the DBList check that BuildCdo applies.
					serializer.setJSCdo();
			//must set it as uif mode
			serializer.setUIFRequest(true);
			String windowName = getCdoManager().getName();
			if ((windowName != null) && (! windowName.equals(""))) {
				serializer.setWindowName(windowName);
			}
	        
	        // The document is serialized first; serialize2Xdo below reads that result.
	        serializer.serialize(doc);
	        
	        // The factory must be set before serialize2Xdo builds the XDO.
	        serializer.setXdoFactory(getXdoFactory());
	        // Result of the spec side; the manager XDO is merged into it after the STATIC
	        // handling.
	        cdospecXdo = serializer.serialize2Xdo();
	        //If all static, it will add an ClfySystemCdo with "AllStatic" to be true
	        if (strSerializerOpt != null && strSerializerOpt.equals("STATIC")
	            && serializer.isAllStatic()) {
	            m_allStaticCdoFlag = true;
				// Create ClfySystemCdo
				Cdo cdoSystem = getCdoManager().createCdo("ClfySystemCdo");
				if (cdoSystem.containsField("WorkerBeanName")) {
					cdoSystem.setFieldValue("WorkerBeanName", this.getClass().getName());
				} else {
					cdoSystem.addField("WorkerBeanName", this.getClass().getName());
				}

				if (cdoSystem.containsField("NextPage")) {
					cdoSystem.setFieldValue("NextPage", strJspXmlFilename);
				} else {
					cdoSystem.addField("NextPage", strJspXmlFilename);
				}
	            
	            if (cdoSystem.containsField("AllStatic")) {       
	                cdoSystem.setFieldValue("AllStatic", "true");
	            } else {
	                cdoSystem.addField("AllStatic", "true");
	            }            
	        }	
		}
	    // Merges the given manager XDO, or uses it alone when the spec produced nothing.
	    if (cdomgrXdo != null) {
	        if (cdospecXdo != null) {
	            CrmConvertObject2Xdo.combineXdos(cdomgrXdo, cdospecXdo);
	        } else {
	            cdospecXdo = cdomgrXdo;
	        }
	    }   
		return cdospecXdo;
      }
      catch (Exception ex)
      {
	    throw new CboError("CdoSpecParser:BuildXdo", ex);
      }
    }
      
    /**
     * Turns the next page path into a descriptor name. Directory parts become dot-separated
     * segments, with "case" written as "kcase". Underscore parts of the file name are capitalized
     * and joined, and the fixed package prefix goes in front. A name without ".jsp" is passed
     * through unchanged, as are null and empty names.
     */
    protected UiDescriptorVo getUiDescriptor() {
        UiDescriptorVo uiDesc = new UiDescriptorVo();
	String formName = getNextPage();
	    if (formName != null && formName.length() > 0) {
		// Everything from the first ".jsp" onward is dropped.
		int index = formName.indexOf(".jsp");
		if (index != -1) {
	            formName = formName.substring(0, index);
		    // A leading "/" yields an empty first segment, which supplies the dot after the
		    // prefix: "/case/edit_case_detail.jsp" gives the path ".kcase.".
		    String str[] = formName.split("/");
		    int count = str.length;
			StringBuffer path = new StringBuffer();
		    int i = 0;
		    for (i = 0; i < count - 1; i++) {
			// Only a segment exactly equal to "case" is renamed.
			if (!str[i].equals("case")) {
			    path.append(str[i] + ".");
			} else {
			    path.append("kcase.");
			}
		    }
		    // "edit_case_detail" becomes "EditCaseDetail", each part getting an upper-case first
		    // letter.
		    String strFormName[] = str[count - 1].split("_");
			StringBuffer file = new StringBuffer();
		    for (i = 0; i < strFormName.length; i++) {
			// UI descriptors use camel case
			file.append(strFormName[i].substring(0, 1).toUpperCase());
			file.append(strFormName[i].substring(1));	
		    }
			// The prefix, the path and the file name are concatenated with no extra separator, so
			// the path segment supplies the dots.
			formName = "com.mellano.crm" + path.toString() + file.toString();
		}
	    }
	    uiDesc.setDescriptorData(formName);
        uiDesc.setCopyAll(true);
        return uiDesc;
    }
    
    /**
     * Wraps a descriptor name supplied by the caller, with copy-all set as in the derived version.
     */
    protected UiDescriptorVo getUiDescriptor(String formName) {
        UiDescriptorVo uiDesc = new UiDescriptorVo();
	    uiDesc.setDescriptorData(formName);
        uiDesc.setCopyAll(true);
        return uiDesc;
    }
}

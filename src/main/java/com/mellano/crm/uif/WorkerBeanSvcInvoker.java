/*
 * Runs a named worker bean service without a real servlet request: the input map and optional
 * attachment become an in-memory request, the worker bean runs against it, and its output becomes
 * a result object. invokeWorkerBeanService builds the request through getWBinput, then calls exec.
 * exec sets up the session and layer data contexts, wraps the request, and hands it to
 * processSplitWorkerBean, which creates the bean through createWorkerBean and collects its Xdo.
 * That Xdo returns through the request attribute "RespCdoSpec", unless the response carries a
 * Content-Disposition header, in which case the written bytes become an attachment. init must run
 * first because every method relies on the static perf logger, trace component, layer lookup and
 * flags it sets.
 */
package com.mellano.crm.uif;

import mellano.core.CoreRuntimeException;

import com.mellano.fesdk.jsptags.PreProcParserTag;
import com.mellano.fesdk.webframework.Cache;
import com.mellano.fesdk.webframework.CboServletRequest;
import com.mellano.fesdk.webframework.ClassMapper;
import com.mellano.fesdk.webframework.ControllerServlet;
import com.mellano.fesdk.webframework.CouplingLayerConfig;
import com.mellano.fesdk.webframework.CouplingLayerConfigLookup;
import com.mellano.fesdk.webframework.DeSerializerClassLoader;
import com.mellano.fesdk.webframework.DeSerializerGenerator;
import com.mellano.fesdk.webframework.FileCachableFactory;
import com.mellano.fesdk.webframework.FileNameLoadWB;
import com.dalvatec.webframework.HttpPartDataSource;
import com.mellano.fesdk.webframework.JavaFileCachableFactory;
import com.mellano.fesdk.webframework.JspUtil;
import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.dalvatec.webframework.OnlistTable;
import com.mellano.fesdk.webframework.PreProcTemplateSource;
import com.mellano.fesdk.webframework.Record2FileWB;
import com.mellano.fesdk.webframework.RequestDataContext;
import com.mellano.fesdk.webframework.SDKCdoManager;
import com.mellano.fesdk.webframework.SDKException;
import com.mellano.fesdk.webframework.SDKHttpSessionListener;
import com.mellano.fesdk.webframework.SDKPerfException;
import com.mellano.fesdk.webframework.SDKPerfImpl;
import com.mellano.fesdk.webframework.SDKPerfManager;
import com.mellano.fesdk.webframework.SDKSessionDataCtxImpl;
import com.mellano.fesdk.webframework.SDKWorkerBeanImpl;
import com.mellano.fesdk.webframework.SerializerSpec;
import com.mellano.fesdk.webframework.SessionDataContext;
import com.mellano.fesdk.webframework.Trace;
import com.mellano.fesdk.webframework.TraceComponent;
import com.mellano.fesdk.webframework.WorkerBean;
import com.mellano.fesdk.webframework.WorkerBeanDataContext;
import com.mellano.fesdk.webframework.perf.util.RequestData;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.ReactiveAuthSpec;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.SvcInputVo;
import com.mellano.uif.server.SvcResultVo;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.BeanFactory;
import com.dalvatec.webframework.CdoManager;
import com.dalvatec.webframework.ClfyRequestDataCtx;
import com.dalvatec.webframework.CrmConvertObject2Xdo;
import com.dalvatec.webframework.MessageBean;
import com.dalvatec.webframework.WorkerBeanImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.mail.internet.MimeBodyPart;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class provides the method for invoking service using the workerbean
 * controller.
 */
public class WorkerBeanSvcInvoker
{
    /**
     * Single shared instance, passed as the owner object to every perf beginTrace and endTrace
     * call, since all the methods here are static and have no this.
     */
    public static final WorkerBeanSvcInvoker workerSvcInvoker = new WorkerBeanSvcInvoker();

    /**
     * Real filesystem path of WEB-INF; it stays empty until init sets it and copies it into the
     * static root fields of the other framework classes.
     */
    public static String WEBINFROOTDIR = "";

    /**
     * Web-app relative path that init resolves with getRealPath and loads into m_jsOnlistTbl.
     */
    private static String m_jsOnlistXML = "/fesdk/webframework/xpp/js_offlist_table.xml";

    /**
     * Configuration file name handed to m_layerLookup.init, which builds the name-to-layer mapping
     * from it.
     */
    private static String m_feconfigXML = "WEB-INF/mellano-fe-config.xml";

    /**
     * Loaded once in init and also published as the servlet context attribute "jsonlsttbl".
     */
    private static OnlistTable m_jsOnlistTbl = null;

    /**
     * Registered in init; the Trace calls in init and createDir use it.
     */
    protected static TraceComponent m_TraceComp;

    private static CouplingLayerConfig m_LoginLayerConfig = null;

    /**
     * When true, exec takes the session listener's busy flag before any work and finalizeRequest
     * frees it, so the two must stay paired.
     */
    private static boolean m_bSessionLocking = false;

    /**
     * Always holds the string "true" or "false" after init; getWBinput compares it to "false" to
     * get a boolean, and processSplitWorkerBean copies the string itself into the request.
     */
    private static String m_strCdoManagerExceptionReport = "false";

    /**
     * Resolves a worker bean or page name to its CouplingLayerConfig; it is null until init builds
     * it, so exec and createWorkerBean fail with NullPointerException if called before init.
     */
    private static CouplingLayerConfigLookup m_layerLookup = null;

    /**
     * Perf logger; openRequestLog returns null when a request is not being logged, and each method
     * then skips beginTrace and its timing.
     */
    protected static SDKPerfImpl m_Perf = null;

    /**
     * Prefix of the request attribute that holds a multipart part's value, keyed by part name; a
     * part named "doc" is stored as "_mp_doc".
     */
    public static final String MP_PREFIX = "_mp_";

    /**
     * Prefix of the attribute that holds the part's data source itself, set only for parts that
     * have a file name; the "doc" part gives "_mpbp_doc".
     */
    public static final String BODYPART_PREFIX = "_mpbp_";

    /**
     * The method invokes an workerbean service using the workerbeancontroller.
     * 
     * @param httpSession
     *            input httpsession object.
     * @param input
     *            input vo object.
     * @return SvcResultVo object.
     * @throws Exception
     *             if unexcepted error occurs.
     */
    public static com.mellano.uif.server.SvcResultVo invokeWorkerBeanService(HttpSession httpSession, com.mellano.uif.server.SvcInputVo input) throws Exception
    {

        // Stays null until one of the three branches below assigns it; every path through them
        // does.
        SvcResultVo svcResult = null;
        String workerBean = input.getServiceName();
        // getWBinput casts httpSession to HttpSessionImpl, so a session of any other class fails
        // here with ClassCastException.
        HttpRequestImpl req = getWBinput(httpSession, input.getInput());
        // Buffers everything the bean writes in memory; the bytes are read back below through
        // getByteArrayOutputStream.
        HttpResponseImpl response = new HttpResponseImpl();
        // the workerbeancontroller below use both of the parameter name.
        req.setParameter("SplitWorkerBean", workerBean);
        // exec reads "SplitWorkerBean" both to pick the target layer and bean and, through the
        // wrapped request, to decide whether any bean runs at all; without it RespCdoSpec is never
        // set and wbOutput below is null.
        req.setParameter("WorkerBean", workerBean);
        // Set the reactive auth spec in the request attribute
        ReactiveAuthSpec reactiveAuth = input.getReactiveAuthSpec();
        // Stored under "$ReactiveAuthSpec" so that code running during the worker bean call can
        // read it from the request.
        req.setAttribute("$ReactiveAuthSpec", reactiveAuth);

        AttachmentVo attVo = input.getAttachment();
        if (attVo != null)
        {
            // Rebuilds the attachment as a MIME part shaped like a multipart form upload, with the
            // disposition naming the form field after attVo.getName().
            MimeBodyPart mimebodypart = new MimeBodyPart();
            mimebodypart.setFileName(attVo.getFileName());
            mimebodypart.setDisposition("form-data; name=" + attVo.getName());
            mimebodypart.setDescription("Attached file: " + attVo.getFileName());
            mimebodypart.addHeader("Content-Type", attVo.getMimeType());

            // The data source wraps the MIME part together with the attachment's content; its
            // name, value and file name supply the attribute keys and values below.
            HttpPartDataSource bp = new HttpPartDataSourceImpl(mimebodypart, attVo);
            // The value goes in under "_mp_" plus the part name, so an attachment named "file1" is
            // read by the bean as attribute "_mp_file1".
            req.setAttribute(MP_PREFIX + bp.getName(), bp.getValue());
            if (bp.getFileName() != null)
            {
                // Only a part with a file name also gets its whole data source under the "_mpbp_"
                // key.
                req.setAttribute(BODYPART_PREFIX + bp.getName(), bp);
            }
            // mark the multipart data as already processed
            req.setAttribute("_MP_Processed", "True");
        }

        // call the workerbeancontroller.
        WorkerBeanSvcInvoker.exec(req, response);

        // The response object contains a WB output object
        // The RespCdoSpec attribute of the request has the workerbean output
        Xdo wbOutput = (Xdo) req.getAttribute("RespCdoSpec");
        // Flushed before the buffer is inspected so that output still held by the response is
        // counted.
        response.flushBuffer();
        // If the bean never requested an output stream, one is requested here so there is a buffer
        // to read; when none results, the Xdo branch at the end is taken.
        if (response.getByteArrayOutputStream() == null)
            response.getOutputStream();
        ByteArrayOutputStream bstream = (ByteArrayOutputStream) response.getByteArrayOutputStream();

        if (bstream != null)
        {
            // With a buffer present, the result is an attachment only when Content-Disposition was
            // set; otherwise the bean's Xdo is returned and the buffered bytes are ignored.
            svcResult = new SvcResultVo();
            InputStream in = new ByteArrayInputStream(bstream.toByteArray());
            String header = (String) response.getHeader("Content-Disposition");
            if (header != null)
            {
                // Takes everything after the first "filename="; the header attachment;
                // filename="report.pdf" yields "report.pdf" with its quotes, so the header must
                // contain "filename=" followed by a non-empty value.
                String filename = header.substring(header.indexOf("filename=") + "filename=".length());
                if (filename.charAt(0) == '\"')
                {
                    // Drops the leading quote and then the last character, taken as the closing
                    // quote: "report.pdf" in quotes becomes report.pdf.
                    filename = filename.substring(1);
                    filename = filename.substring(0, filename.length() - 1);
                }

                // Length as reported by the response, passed to the attachment unchanged.
                int len = response.getContentLength();
                String contentType = response.getContentType();
                String mime = "application/octet-stream";
                if (contentType != null)
                {
                    // Keeps only the media type before the first ';': "text/csv; charset=UTF-8"
                    // gives "text/csv".
                    String[] arr = contentType.split(";");
                    if (arr.length > 0)
                    {
                        mime = arr[0].trim();
                    }
                    // An empty media type, as from ";charset=UTF-8", falls back to
                    // application/octet-stream, the same value used when no content type is set.
                    mime = mime.length() <= 0 ? "application/octet-stream" : mime;
                }

                // The attachment reads from a copy of the buffered bytes, with the field name
                // "filename" and the default charset of AttachmentVo.
                attVo = new AttachmentVo(filename, in, len, "filename", AttachmentVo.DEF_CHARSET, mime);
                // In this branch the result carries only the attachment; wbOutput is not placed in
                // it.
                svcResult.setAttachment(attVo);
            }
            else
            {
                // No Content-Disposition header: the bean's Xdo from RespCdoSpec is the result,
                // even when it is null.
                svcResult = new SvcResultVo(wbOutput);
            }

        }
        else
        {
            svcResult = new SvcResultVo(wbOutput);
        }

        return svcResult;

    }

    /**
     * Builds the request that exec runs. The keys "$RequestParam" (an Xdo of parameters) and
     * "$Cookies" (an Xdo array) shape the request itself; every other entry becomes a field of an
     * Xdo that is converted into a CdoManager and stored as "WbCdoManager". The CBO session comes
     * from the session attribute "SessionObject".
     */
    private static HttpRequestImpl getWBinput(HttpSession httpSession, Map input)
    {
        Xdo reqInput = null;
        Xdo[] cookieInput = null;
        Session clfysession = (Session) httpSession.getAttribute("SessionObject");
        Xdo wbInput = CrmBackendAdapter.getXdoFactory().createXdo("");
        // Map to Xdo
        for (Iterator iter = input.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();

            // Comparing the literal against the key tolerates keys of any type, but other keys go
            // through toString, so a null key throws NullPointerException.
            if ("$RequestParam".equals(entry.getKey()))
            {
                reqInput = (Xdo) entry.getValue();
            }
            else if ("$Cookies".equals(entry.getKey()))
            {
                // The "$Cookies" value must be an Xdo array, or this cast throws
                // ClassCastException.
                cookieInput = (Xdo[]) (Xdo[]) entry.getValue();
            }
            else
            {
                // Each remaining entry keeps its value as given, under the key's string form.
                wbInput.setValue((String) entry.getKey().toString(), entry.getValue());
            }
        }
        CdoManager cdoMgr = null;
        HttpRequestImpl req = null;
        if (wbInput != null)
        {
            // The boolean passed is true when m_strCdoManagerExceptionReport is "false", the
            // default, and false once init has seen isCdoManagerExceptionReport=1.
            cdoMgr = (CdoManager) CrmConvertXdo2Object.convertXdo2CdoManager(
                    (Session) httpSession.getAttribute("SessionObject"), wbInput, m_strCdoManagerExceptionReport.equals("false"));
        }
        else
        {
            cdoMgr = new CdoManager(m_strCdoManagerExceptionReport.equals("false"));
        }

        // With neither parameters nor cookies a bare request bound to the CBO session is made; if
        // either one is present, the converter builds the request and is passed the other one even
        // when it is null.
        if ((reqInput == null) && (cookieInput == null))
        {
            req = new HttpRequestImpl(clfysession);
        }
        else
        // reqInput != null
        {
            // The converter's result is cast to HttpRequestImpl, so it must return that class.
            req = (HttpRequestImpl) CrmConvertXdo2Object.convertXdo2Request(clfysession, reqInput, cookieInput);
        }
        // set the session object into request
        req.setSession((HttpSessionImpl) httpSession);
        // processSplitWorkerBean reads this attribute and hands the manager to the bean through
        // setSDKCDOManager.
        req.setAttribute("WbCdoManager", cdoMgr);

        return req;
    }

    /**
     * Must run once before any service call: it configures perf logging and the exception-report
     * flag, registers tracing, points the framework's static root paths at WEB-INF, creates the
     * context caches, builds the layer lookup and prepares deserializer generation and macro
     * recording directories.
     */
    public static void init(ServletConfig conf) throws ServletException
    {
        try
        {
            // check the config for perf init parameters and store in context
            SDKPerfManager.processInitParameters(conf.getInitParameter("PerfMode"), conf.getInitParameter("PerfBucketSize"),
                    conf.getInitParameter("PerfReqBucketSize"), conf.getInitParameter("PerfOperations"), conf
                            .getInitParameter("PerfUsrNames"), conf.getInitParameter("PerfLogFile"), conf
                            .getInitParameter("PerfReqCount"));
            // Fetched only after the parameters are processed, so it reflects the configured mode.
            m_Perf = (SDKPerfImpl) SDKPerfManager.getSDKPOImpl();
        }
        catch (SDKPerfException e)
        {
            // Any rejected perf setting resets perf to all-null defaults, so m_Perf is still set;
            // the other methods use m_Perf without null checks.
            SDKPerfManager.processInitParameters(null, null, null, null, null, null, null);
            m_Perf = (SDKPerfImpl) SDKPerfManager.getSDKPOImpl();
        }

        // check whether we need to report CdoManager Exception
        // The default value is no.
        m_strCdoManagerExceptionReport = conf.getInitParameter("isCdoManagerExceptionReport");
        // Only the exact value "1" enables reporting; null, "true" or "yes" all leave it "false".
        if ("1".equals(m_strCdoManagerExceptionReport))
        {
            m_strCdoManagerExceptionReport = "true";
        }
        else
        {
            // default is "false"
            m_strCdoManagerExceptionReport = "false";
        }

        // Registered before the Trace.info call below and before createDir runs, both of which log
        // through it.
        m_TraceComp = Trace.register("com.mellano.crm.uif.WorkerBeanSvcInvoker");

        ServletContext context = conf.getServletContext();
        // getRealPath returns null when the application is not expanded on disk, and every root
        // path set below is then null too.
        String rootdir = context.getRealPath("WEB-INF");
        WEBINFROOTDIR = rootdir;

        // The same WEB-INF root is copied into the parser tag, file factory and controller servlet
        // static fields.
        PreProcParserTag.WEBINFROOTDIR = rootdir;
        FileCachableFactory.rootdir = rootdir;
        JavaFileCachableFactory.compilerPath = "javac";
        ControllerServlet.WEBINFROOTDIR = WEBINFROOTDIR;

        // Cache XmlObject DOM
        String checkCache = conf.getInitParameter("cacheXmlObject");

        // A 500-entry cache is made when the parameter is absent or "enabled" in any case;
        // "disabled" only logs, and any other value, such as "off", creates no cache and logs
        // nothing.
        if (checkCache == null)
        {
            // enabled as default
            Cache xmlObjectDomCache = new Cache(500);
            context.setAttribute("xmlObjectDomCache", xmlObjectDomCache);
        }
        else
        {
            if (checkCache.equalsIgnoreCase("disabled"))
            {
                Trace.info(m_TraceComp, "Caching for xmlObjectDomCache is turn off ");
            }
            else if (checkCache.equalsIgnoreCase("enabled"))
            {
                Cache xmlObjectDomCache = new Cache(500);
                context.setAttribute("xmlObjectDomCache", xmlObjectDomCache);
            }
        }

        // Resolved against the real path, so the table is read from the deployed file.
        String jsonlistFile = context.getRealPath(m_jsOnlistXML);
        m_jsOnlistTbl = new OnlistTable(jsonlistFile);
        context.setAttribute("jsonlsttbl", m_jsOnlistTbl);

        // Built before any request can run; exec and createWorkerBean look up layers through it.
        m_layerLookup = new CouplingLayerConfigLookup();
        m_layerLookup.init(conf, m_feconfigXML);

        initCache(context);
        initSerializerCache();
        initBeanDeserializer(context);

        // for macro recording
        String recordingdir = conf.getServletContext().getRealPath("fesdk/webframework/macro/recordedfiles");
        // Loading and recording worker beans share one directory.
        FileNameLoadWB.RECORDINGDIR = recordingdir;
        Record2FileWB.RECORDINGDIR = recordingdir;
    }

    /**
     * Creates nine caches of up to 500 entries each and publishes them as servlet context
     * attributes; since each is referenced only through its attribute name, renaming a key
     * detaches that cache.
     */
    private static void initCache(ServletContext context)
    {
        Cache xppCache = new Cache(500); // max 500 items
        context.setAttribute("xppCache", xppCache);

        Cache ppOutCache = new Cache(500);
        context.setAttribute("preprocCache", ppOutCache);

        Cache tbCache = new Cache(500); // template builder
        context.setAttribute("tbCache", tbCache);

        Cache beCache = new Cache(500); // value binder
        context.setAttribute("beCache", beCache);

        Cache splitCache = new Cache(500); // split the template
        context.setAttribute("splitCache", splitCache);

        Cache sbXmlInfoCache = new Cache(500); // Store the Soap Body Xml Info
        context.setAttribute("sbXmlCache", sbXmlInfoCache);

        Cache sbDbObjectInfoCache = new Cache(500); // Store the Soap Body XML Object
        context.setAttribute("sbObjCache", sbDbObjectInfoCache);

        Cache jspCdoCache = new Cache(500); // Store the jsp bean
        context.setAttribute("jspCdoCache", jspCdoCache);

        Cache xbeanCache = new Cache(500); // Store the xbean in JspUtil
        context.setAttribute("xbeanCache", xbeanCache);
    }

    /**
     * Replaces the static serializer cache on SerializerSpec, holding up to 100 entries, each time
     * init runs.
     */
    private static void initSerializerCache()
    {
        Cache serializerCache = new Cache(100); // max 100 instances
        SerializerSpec.serializerCache = serializerCache;
    }

    /**
     * Prepares on-the-fly deserializer generation: dir1 receives generated source, dir2 holds
     * templates, dir3 is the classes root. The directories are created first so the generator and
     * class loader have somewhere to write and read.
     */
    private static void initBeanDeserializer(ServletContext context)
    {
        String dir1 = context.getRealPath("WEB-INF/javagenerated/com/mellano/generated");
        String dir2 = context.getRealPath("WEB-INF/javatemplate/");
        String dir3 = context.getRealPath("WEB-INF/classes/");

        // init cache
        WorkerBeanSvcInvoker.createDir(dir1);
        WorkerBeanSvcInvoker.createDir(dir2);
        // Mirrors the generated-source package path under the classes root.
        WorkerBeanSvcInvoker.createDir(dir3 + "/javagenerated/com/mellano/generated");
        Cache deserializerCache = new Cache(100); // max 100 instances
        DeSerializerGenerator.deserializerCache = deserializerCache;

        DeSerializerGenerator gen = new DeSerializerGenerator();
        // The trailing "/" lets the generator append file names directly.
        gen.setFilePath(dir1 + "/");
        gen.setResourceTemplateLoadPath(dir2);
        PreProcTemplateSource.setPath(dir2);

        // class loader for the generated deserializers
        DeSerializerClassLoader loader = new DeSerializerClassLoader(dir3, dir1);
        // The loader is given the servlet context as well as the classes and generated-source
        // directories.
        loader.setServletContext(context);

        // set this for javac compiler
        String classPath = System.getProperty("java.class.path");
        // Path separator chosen from the file separator: "/" gives ':', anything else ';'; so on
        // Unix the result is like "/a.jar:.../WEB-INF/classes:.../WEB-INF/lib".
        char separator = ';';
        if (File.separator.equals("/"))
        {
            separator = ':';
        }

        classPath = classPath + separator + context.getRealPath("WEB-INF/classes") + separator + context.getRealPath("WEB-INF/lib");
        // Stored statically as the classpath used when compiling generated Java files.
        JavaFileCachableFactory.classpathParam = classPath;

    }

    /**
     * Returns true if the directory already existed or mkdirs created it, otherwise false;
     * failures, including a thrown exception, are only logged at debug level so init carries on.
     */
    private static boolean createDir(String dir)
    {
        File fd = new File(dir);
        boolean status = fd.exists();

        if (!status)
        {

            try
            {

                status = fd.mkdirs();

                if (status)
                {
                    Trace.debug(m_TraceComp, "Initialized " + dir);
                }

            }
            catch (Exception e)
            {
                Trace.debug(m_TraceComp, "Fail to initialize " + dir + "\n" + e.getMessage());
            }

        }

        return status;

    }

    /**
     * Creates the worker bean named by the "WorkerBean" attribute, gives it the CdoManager from
     * getWBinput and, for WorkerBeanImpl beans, the CBO session and this thread's bo context, then
     * runs processRequest and returns a one-element array holding the bean's Xdo. beanFactory must
     * be non-null whenever the bean is a WorkerBeanImpl.
     */
    protected static Object[] processSplitWorkerBean(HttpServletRequest request, HttpServletResponse response, BeanFactory beanFactory,
            String strSplitCase)
    {
        RequestData reqData = null;
        String lineToPrint = null;
        String lineToPrintXdo = null;
        long startid = -1;
        long startidXdo = -1;
        // The endTrace calls at the end run whether or not a log was opened here, then with
        // reqData null and startid -1.
        if ((reqData = (RequestData) m_Perf.openRequestLog(request)) != null)
        {
            lineToPrint = "1.1.WorkerBeanSvcInvoker::processSplitWorkerBean";
            startid = m_Perf.beginTrace(reqData, workerSvcInvoker, "processSplitWorkerBean", lineToPrint);
        }

        Object[] strarrWorkerInfo = new Object[1];
        // The flag is copied into the request as its string value.
        request.setAttribute("isCdoManagerExceptionReport", m_strCdoManagerExceptionReport);

        String strCdo = "";
        Xdo xdoCdo = null;

        String targetName = (String) request.getAttribute("WorkerBean");
        request.setAttribute("WorkerBean", targetName);
        CouplingLayerConfig layerconfig = m_layerLookup.getCouplingLayerConfig(targetName);

        ClassMapper mapper = (ClassMapper) layerconfig.getMapper();

        // Passing layerconfig lets createWorkerBean skip its own lookup; a NextPageKey parameter
        // still makes it use another layer.
        WorkerBean wb = WorkerBeanSvcInvoker.createWorkerBean(request, targetName, layerconfig);
        if (wb == null)
        {
            // SDKException is thrown unchecked here, so it passes through exec's finally cleanup
            // to the caller.
            throw (new SDKException("WorkerBeanSvcInvoker.processSplitWorkerBean: Cannot create target workerbean"));
        }

        // This is the manager getWBinput stored under "WbCdoManager".
        wb.setSDKCDOManager((SDKCdoManager) request.getAttribute("WbCdoManager"));

        if (wb instanceof WorkerBeanImpl)
        {
            WorkerBeanImpl clfyWB = (WorkerBeanImpl) wb;
            Session cboSession = (Session) request.getSession().getAttribute("SessionObject");
            // the bo context of the current thread, if any
            BoContext boContext = (BoContext) request.getSession().getAttribute("boContext" + Thread.currentThread().getId());

            // The factory gets the CBO session even when no bo context exists for this thread.
            beanFactory.setCboSession(cboSession);

            if (boContext != null)
            {
                clfyWB.setBoContext(boContext);
            }
        }

        // The bean runs with its own class mapper, which createWorkerBean sets on
        // SDKWorkerBeanImpl beans.
        wb.processRequest(request, response, (ClassMapper) wb.getClassMapper());
        if ((reqData = (RequestData) m_Perf.openRequestLog(request)) != null)
        {
            lineToPrintXdo = "1.1.4.WorkerBeanSvcInvoker:: WorkerBeanImpl::getXdoData";
            startidXdo = m_Perf.beginTrace(reqData, workerSvcInvoker, "getXdoData", lineToPrintXdo);
        }
        // Read only after processRequest, so the Xdo reflects what the bean produced.
        xdoCdo = (Xdo) wb.getXdoData(request, response);
        m_Perf.endTrace(reqData, workerSvcInvoker, "getXdoData", lineToPrintXdo, startidXdo);
        strarrWorkerInfo[0] = (Object) xdoCdo;

        m_Perf.endTrace(reqData, workerSvcInvoker, "processSplitWorkerBean", lineToPrint, startid);
        return strarrWorkerInfo;

    }

    /**
     * Runs one request: takes the per-session listener, resets layer contexts for a session with
     * no data context, initializes the target layer, wraps the request, runs the bean when
     * "SplitWorkerBean" is present and stores its merged Xdo as "RespCdoSpec". Exceptions are not
     * caught; the finally block always cleans up beans, releases the wrapper, frees the busy flag
     * and closes the perf log.
     */
    private static void exec(HttpServletRequest request, HttpResponseImpl response) throws ServletException, IOException
    {
        Xdo xdoCdoSpec = null;
        Object[] strarrWorkerInfo = null;
        WorkerBean wb = null;

        RequestData reqData = null;
        boolean newSession = false;
        boolean bolSplitCase = false;
        boolean m_bEnableUAMS = false;
        boolean m_bUamsNewUser = false;
        String lineToPrint = null;
        long startid = -1;
        long lStartTime = 0;
        long lEndTime = 0;
        long lElapsedTime = 0;

        if ((reqData = (RequestData) m_Perf.openRequestLog(request)) != null)
        {
            lineToPrint = "1.WorkerBeanSvcInvoker::exec";
            startid = m_Perf.beginTrace(reqData, workerSvcInvoker, "exec", lineToPrint);
            // The start time is taken only when perf logging is on and is used only in the finally
            // block under the same condition.
            lStartTime = System.currentTimeMillis();
        }

        HttpSession session = request.getSession(true);
        // All requests on one session share a single listener, which carries the busy flag.
        SDKHttpSessionListener sessionListener = initRequest(session);

        CboServletRequest cboWrapperRequest = null;
        JspUtil jspUtil = null;

        // Step 1: Get the targetName (WorkerBean)
        String targetName = request.getParameter("SplitWorkerBean");
        // The target name is copied into an attribute because processSplitWorkerBean reads it from
        // there.
        request.setAttribute("WorkerBean", targetName);

        CouplingLayerConfig layerconfig = null;

        try
        {
            if (m_bSessionLocking)
            {
                // Acquired inside the try so that finalizeRequest in the finally block frees it
                // even when a later step throws.
                sessionListener.getBusyFlag();
            }

            // Step 2: check session
            String uamsUserName = (String) session.getAttribute("uams_sso_username");
            Object sessionDataCtx = (SessionDataContext) session.getAttribute("SdkSessionDataCtx");

            if (m_bEnableUAMS && (sessionDataCtx != null && uamsUserName != null))
            {
                // user name in session and username in uams ssotoken is based same if not, get a
                // fresh new sessionDataContext
                if (!uamsUserName.equals(((SessionDataContext) sessionDataCtx).getLoginName()))
                    sessionDataCtx = null;
            }
            // A session without a data context is treated as a new user: a fresh context is stored
            // and each layer's session and request data context attributes are removed so they are
            // rebuilt for this user.
            if (sessionDataCtx == null)
            {
                // New User
                m_bUamsNewUser = true; // reset the session data context
                sessionDataCtx = new SDKSessionDataCtxImpl();
                session.setAttribute("SdkSessionDataCtx", sessionDataCtx);

                // drop the data contexts of all layers
                CouplingLayerConfig[] layerconfigList = m_layerLookup.getAllLayerConfigs();
                for (int i = 0; i < layerconfigList.length; i++)
                {

                    session.removeAttribute(layerconfigList[i].getSessionDataContextId());
                    RequestDataContext reqDataCtx = layerconfigList[i].getRequestDataCtx(request);
                    LocaleManagerBase logMgr = (LocaleManagerBase) ((ClassMapper) layerconfigList[i].getMapper()).getInstance(reqDataCtx,
                            "com.mellano.fesdk.webframework.LocaleManagerBase");
                    request.removeAttribute(layerconfigList[i].getRequestDataContextId());
                }

            }
            // The layer is chosen by the target name and initialized against this request and
            // session before its request data context is read.
            layerconfig = m_layerLookup.getCouplingLayerConfig(targetName);
            layerconfig.init(request, session);

            RequestDataContext reqDataCtx = layerconfig.getRequestDataCtx(request);
            // The wrapper comes from the layer's class mapper and is initialized with the
            // session's locale manager; it replaces the raw request for the rest of the call and
            // is released in the finally block.
            cboWrapperRequest = (CboServletRequest) ((ClassMapper) layerconfig.getMapper()).getInstance(reqDataCtx, "CboServletRequest");
            cboWrapperRequest.init(request, reqDataCtx.getSessionDataCtx().getLocaleManager());

            if (m_bEnableUAMS)
            {
                String userLocale = request.getParameter("__locale");
                if (userLocale != null)
                {
                    ((SessionDataContext) sessionDataCtx).setUAMSTicket(request);
                    CouplingLayerConfig[] layerconfigList = m_layerLookup.getAllLayerConfigs();
                    for (int i = 0; i < layerconfigList.length; i++)
                    {
                        reqDataCtx = layerconfigList[i].getRequestDataCtx(request);
                        SessionDataContext sesDataCtx = reqDataCtx.getSessionDataCtx();
                        sesDataCtx.getLocaleManager().setSessionContext(sesDataCtx);
                        sesDataCtx.setUAMSTicket(cboWrapperRequest);
                    }
                }
            }

            // Read through the wrapper; a null value means no bean runs and RespCdoSpec is never
            // set.
            String strSplitCase = cboWrapperRequest.getParameter("SplitWorkerBean");
            if (strSplitCase != null)
            {
                bolSplitCase = true;
            }
            else
            {
                bolSplitCase = false;
            }

            if (bolSplitCase)
            {
                // Get workerbeanfactory, this is used to set the session object
                BeanFactory beanFactory = (BeanFactory) request.getAttribute("BeanFactory");
                // The bean sees the wrapped request; the real response is passed unchanged.
                strarrWorkerInfo = WorkerBeanSvcInvoker.processSplitWorkerBean(cboWrapperRequest, response, beanFactory, strSplitCase);
                xdoCdoSpec = (Xdo) strarrWorkerInfo[0];

                // merge the message bean output into the workerbean output
                Xdo xdoMsgBean = null;

                // A message bean left in the request has its Xdo merged with the bean's; when the
                // bean returned null, the message bean's Xdo is used alone. reqDataCtx must then
                // be a ClfyRequestDataCtx or the cast fails.
                MessageBean msgBean = (MessageBean) request.getAttribute("MessageBean");
                if (msgBean != null)
                {
                    ClfyRequestDataCtx dataCtx = (ClfyRequestDataCtx) reqDataCtx;
                    msgBean.setSession(dataCtx.getSession());
                    xdoMsgBean = msgBean.getXdoData();
                    if (xdoCdoSpec != null)
                    {
                        CrmConvertObject2Xdo.combineXdos(xdoMsgBean, xdoCdoSpec);
                    }
                    else
                    {
                        xdoCdoSpec = xdoMsgBean;
                    }
                }
            }

            wb = (WorkerBean) request.getAttribute("WorkerBeanInstance");

            if (bolSplitCase)
            {
                // Set only in the split case; invokeWorkerBeanService reads it as the service
                // output.
                request.setAttribute("RespCdoSpec", xdoCdoSpec);
            }
        }
        finally
        {
            // Every bean createWorkerBean added to "WorkerBeanArray" during this request gets
            // cleanUp, even when the try block threw.
            ArrayList arrList = (ArrayList) request.getAttribute("WorkerBeanArray");
            int len = (arrList == null ? 0 : arrList.size());
            for (int i = 0; i < len; i++)
            {
                wb = (WorkerBean) arrList.get(i);
                wb.cleanUp();
            }

            if (cboWrapperRequest != null)
            {
                cboWrapperRequest.release();
            }
            // An exception thrown here replaces any exception already leaving the try block.
            WorkerBeanSvcInvoker.finalizeRequest(session, sessionListener);

            if (reqData != null)
            {
                lEndTime = System.currentTimeMillis();
                lElapsedTime += (lEndTime - lStartTime);

                // Appends the finally marker to the trace line used at the start of exec.
                lineToPrint = new StringBuffer(lineToPrint).append("exec()::finally block").toString();
                m_Perf.endTrace(reqData, workerSvcInvoker, "exec", lineToPrint, startid);
                m_Perf.closeRequestLog(reqData);
                m_Perf.dumpAndClean(request, reqData);
            }
            Trace.exit(m_TraceComp, "exec");
        }
    }

    /**
     * Links the layer's worker bean data context and the request data context both ways and
     * attaches the layer config. It then builds a JspUtil through the layer mapper, bound to the
     * servlet context, request and session locale manager; the first one in a request becomes the
     * "JspUtil" attribute and later ones do not replace it.
     */
    private static WorkerBeanDataContext createContextObjects(HttpServletRequest request, CouplingLayerConfig layerconfig)
    {
        RequestDataContext reqDataCtx = layerconfig.getRequestDataCtx(request);
        WorkerBeanDataContext wbDataCtx = layerconfig.getWorkerBeanDataCtx();
        reqDataCtx.setCurrentWorkerBeanDataCtx(wbDataCtx);

        wbDataCtx.setRequestDataCtx(reqDataCtx);
        wbDataCtx.setCouplingLayerConfig(layerconfig);
        ClassMapper mapper = (ClassMapper) layerconfig.getMapper();
        
        // Create JspUtil
        JspUtil jspUtil = (JspUtil) mapper.getInstance(reqDataCtx, "com.mellano.fesdk.webframework.JspUtil");
        jspUtil.setServletContext(layerconfig.getServletContext());
        jspUtil.setRequest(request);
        jspUtil.setLocaleManager(reqDataCtx.getSessionDataCtx().getLocaleManager());
        wbDataCtx.setJspUtil(jspUtil);
        if (((JspUtil) request.getAttribute("JspUtil")) == null)
        {
            request.setAttribute("JspUtil", jspUtil);
        }

        return wbDataCtx;
    }

    /**
     * Creates a WorkerBean object given the input parameters.
     * 
     * @param request
     * @param targetName
     * @param layerconfig
     * @return WorkerBean
     */
    public static WorkerBean createWorkerBean(HttpServletRequest request, String targetName, CouplingLayerConfig layerconfig)
    {
        WorkerBean wb = null;
        RequestData reqData = null;
        String lineToPrint = null;
        long startid = -1;

        if ((reqData = (RequestData) m_Perf.openRequestLog(request)) != null)
        {
            lineToPrint = "1.1.1.WorkerBeanSvcInvoker::createWorkerBean";
            startid = m_Perf.beginTrace(reqData, workerSvcInvoker, "processSplitWorkerBean", lineToPrint);
        }

        // A NextPageKey parameter selects the layer whose mapper and contexts are used, while the
        // bean name stays targetName: targetName "A" with NextPageKey "B" makes layer B's mapper
        // create bean "A".
        String nextPageKey = (String) request.getParameter("NextPageKey");
        CouplingLayerConfig npkLayerConfig = null;

        // A null layerconfig is looked up by name; when NextPageKey is present it is not used
        // further.
        if (layerconfig == null)
        {
            layerconfig = m_layerLookup.getCouplingLayerConfig(targetName);
        }

        if (nextPageKey != null)
        {
            npkLayerConfig = m_layerLookup.getCouplingLayerConfig(nextPageKey);
        }
        else
        {
            npkLayerConfig = layerconfig;
        }

        ClassMapper npkMapper = (ClassMapper) npkLayerConfig.getMapper();
        WorkerBeanDataContext wbDataCtx = WorkerBeanSvcInvoker.createContextObjects(request, npkLayerConfig);
        RequestDataContext reqDataCtx = wbDataCtx.getRequestDataContext();

        // createWorkerBean
        wb = (WorkerBean) npkMapper.getInstance(reqDataCtx, targetName);

        // keep the instance in the request
        request.setAttribute("WorkerBeanInstance", wb);

        // createLocaleManager
        LocaleManagerBase locMgr = (LocaleManagerBase) npkMapper.getInstance(reqDataCtx, "com.mellano.fesdk.webframework.LocaleManagerBase");
        // The same locale manager instance goes to both the data context and the bean.
        wbDataCtx.setLocaleManager(locMgr);
        wb.setLocaleManager(locMgr);
        wb.setWorkerBeanDataCtx(wbDataCtx);

        // Only SDKWorkerBeanImpl beans receive the mapper here; processSplitWorkerBean passes
        // wb.getClassMapper() to processRequest.
        if (wb instanceof SDKWorkerBeanImpl)
        {
            ((SDKWorkerBeanImpl) wb).setClassMapper(npkMapper);
        }

        // The list is created once per request and each created bean is appended, so exec's
        // finally block can call cleanUp on each.
        ArrayList arrList = (ArrayList) request.getAttribute("WorkerBeanArray");
        // Add a new ArrayList
        if (arrList == null)
        {
            arrList = new ArrayList();

            // Set the Array to Request to be cleaned up later
            request.setAttribute("WorkerBeanArray", arrList);
        }

        arrList.add(wb);

        m_Perf.endTrace(reqData, workerSvcInvoker, "createWorkerBean", lineToPrint, startid);
        return wb;
    }

    /**
     * Overloaded createWorkerBean method with additional argument LocaleManagerBase
     */

    public static WorkerBean createWorkerBean(HttpServletRequest request, String targetName, CouplingLayerConfig layerconfig,
            LocaleManagerBase locMgr)
    {
        // Unlike the other overload, this one ignores NextPageKey, does not store
        // "WorkerBeanInstance", and uses the given locale manager, creating one through the mapper
        // only when it is null.
        String lineToPrint = null;
        long startid = -1;
        WorkerBean wb = null;
        RequestData reqData = null;

        if ((reqData = (RequestData) m_Perf.openRequestLog(request)) != null)
        {
            lineToPrint = "1.1.1.WorkerBeanSvcInvoker::createWorkerBean";
            startid = m_Perf.beginTrace(reqData, workerSvcInvoker, "processSplitWorkerBean", lineToPrint);
        }

        if (layerconfig == null)
        {
            layerconfig = m_layerLookup.getCouplingLayerConfig(targetName);
        }

        ClassMapper mapper = (ClassMapper) layerconfig.getMapper();
        WorkerBeanDataContext wbDataCtx = WorkerBeanSvcInvoker.createContextObjects(request, layerconfig);
        RequestDataContext reqDataCtx = wbDataCtx.getRequestDataContext();

        // createWorkerBean
        wb = (WorkerBean) mapper.getInstance(reqDataCtx, targetName);

        // createLocaleManager
        if (locMgr == null)
        {
            locMgr = (LocaleManagerBase) mapper.getInstance(reqDataCtx, "com.mellano.fesdk.webframework.LocaleManagerBase");
        }
        wbDataCtx.setLocaleManager(locMgr);
        wb.setLocaleManager(locMgr);
        wb.setWorkerBeanDataCtx(wbDataCtx);

        if (wb instanceof SDKWorkerBeanImpl)
        {
            ((SDKWorkerBeanImpl) wb).setClassMapper(mapper);
        }

        ArrayList arrList = (ArrayList) request.getAttribute("WorkerBeanArray");
        // Add a new ArrayList
        if (arrList == null)
        {
            arrList = new ArrayList();

            // Set the Array to Request to be cleaned up later
            request.setAttribute("WorkerBeanArray", arrList);
        }

        arrList.add(wb);

        m_Perf.endTrace(reqData, workerSvcInvoker, "createWorkerBean", lineToPrint, startid);
        return wb;

    }

    /**
     * Double-checked creation under the session lock, so concurrent requests on one session end up
     * with the same listener; the unlocked first read avoids locking once it exists.
     */
    protected static SDKHttpSessionListener initRequest(HttpSession session)
    {
        SDKHttpSessionListener sessionListener = null;
        sessionListener = (SDKHttpSessionListener) session.getAttribute("SDKHttpSessionListenerObj");

        if (sessionListener == null)
        {

            synchronized (session)
            {
                sessionListener = (SDKHttpSessionListener) session.getAttribute("SDKHttpSessionListenerObj");

                if (sessionListener == null)
                {
                    sessionListener = new SDKHttpSessionListener();
                    session.setAttribute("SDKHttpSessionListenerObj", sessionListener);
                }
            }
        }
        return sessionListener;
    }

    protected static void finalizeRequest(HttpSession session, SDKHttpSessionListener sessionListener)
    {
        try
        {
            // The flag is freed only when locking is on, matching where exec acquires it.
            if ((sessionListener != null) && (m_bSessionLocking))
            {
                sessionListener.freeBusyFlag();
            }
        }
        catch (Exception e)
        {
            // Any exception is rethrown unchecked as CoreRuntimeException, so it leaves exec's
            // finally block.
            throw new CoreRuntimeException(e);
        }
    }
}

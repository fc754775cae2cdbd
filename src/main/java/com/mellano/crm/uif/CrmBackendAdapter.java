/*
 * Adapts a UIF backend interface to a CRM business-object session layer. At login it builds a
 * per-client HTTP-style session wrapper; each service request is then routed by its service type
 * to a worker-bean, XBean, search, choice-list or AIF invoker. Single operations and operation
 * groups both pass a four-slot context array and this RequestHandler to the session's doRequest.
 * callBack reads that same array, creates one BoContext, publishes it under a per-thread key so
 * the invokers reuse it, and runs requestExec for each input. initialize must run before anything
 * else, and initClientSession before any per-client call, because later methods read the state
 * these two set up.
 */
package com.mellano.crm.uif;

import mellano.core.CoreRuntimeException;
import mellano.core.datapath.CoreDataPath;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.util.VoClass;
import mellano.core.vo.VoBase;
import mellano.core.vo.VoMetaData;

import com.mellano.aif.consumer.ApplicationInfo;
import com.mellano.aif.consumer.OperationInfo;
import com.mellano.aif.consumer.ServiceContext;
import com.mellano.aif.datamodel.Operation;
import com.mellano.aif.mapping.DatamapInfo;
import com.mellano.aif.repository.OperationStore;
import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrStaticData;
import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.ServiceNotFoundException;
import com.mellano.uif.common.UifDisplayableException;
import com.mellano.uif.common.UifRuntimeException;
import com.mellano.uif.common.datatype.AuthSpec;
import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.OperationHandleVo;
import com.mellano.uif.common.datatype.SvcDefVo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;
import com.mellano.uif.server.ServerXdoFactory;
import com.mellano.uif.server.SvcInputVo;
import com.mellano.uif.server.SvcResultVo;
import com.mellano.uif.server.UifBackendAdapter;
import com.mellano.uif.server.UifBackendCapabilityVo;
import com.mellano.uif.server.UifClientSession;
import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboDisplayableError;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.CntrldOp;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.IEnvConfig;
import com.dalvatec.cbo.RequestHandler;
import com.dalvatec.cbo.Session;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.common.search.SearchAdapterBean;
import com.dalvatec.webframework.ClfyPerfManager;
import com.dalvatec.webframework.DisplayableException;
import com.dalvatec.webframework.LicenseMapInfo;
import com.dalvatec.webframework.LicenseMapper;
import com.dalvatec.xvobase.ClfyObjid;
import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public final class CrmBackendAdapter
extends UifBackendAdapter implements RequestHandler
{
    /**
     * Service type strings that requestExec compares exactly and case-sensitively with
     * SvcInputVo.getServiceType(); enumerateServiceTypes reports six of them.
     */
    private static final String WB_SVC_TYPE = "WorkerBean";
    private static final String XBEAN_SVC_TYPE = "XBean";
    private static final String SEARCHWB_SVC_TYPE = "SearchWB";
    private static final String SEARCHXB_SVC_TYPE = "SearchXB";
    private static final String AIF_SVC_TYPE = "AIF";
    private static final String CHOICE_SVC_TYPE = "Choice";
    /**
     * These two are not service types; invokeFindChoice compares them, ignoring case, with the
     * service name of a Choice request to pick the lookup kind.
     */
    private static final String FIND_CHOICE_SVC_TYPE = "FindChoice";
    private static final String FIND_CHOICE_BY_NAME_SVC_TYPE = "FindChoiceByName";
    /**
     * Application name used by initClientSession when the login input has no "application_name" or
     * gives an empty one.
     */
    private static final String DEFAULT_APPLICATION = "iSupport";
    
    /**
     * Application name for which initClientSession skips the license, privilege and
     * client-session-hook steps.
     */
    private static final String ASCF_DESIGNER = "$ascf_designer";
    /**
     * Environment config node read by initialize for "rootpath" when no ServletConfig is supplied
     * in the context map.
     */
    private static final String ROOTPATH = "clarifyEnv/UIF";

    /**
     * Set by initialize and cleared by close; it is passed to ServiceNotFoundException,
     * LicenseSpec and findMetaData.
     */
    private String          m_InstanceId;
    /**
     * Created and initialized in initialize; released there if initialization fails, and again in
     * close.
     */
    private Application     m_App = null;
    /**
     * Cache of table metadata ids, each prefixed with "$table:" and sorted; rebuilt on first use
     * or on refresh.
     */
    private String[]        m_TableNames = null;
    /**
     * Service-name maps loaded lazily by enumerateServiceNames and kept on the adapter, so every
     * client session shares them.
     */
    private Map             m_CustSvcNames = null;
    private Map             m_CrmSvcNames = null;
    private Map             m_CustSvcNamesExt = null;    
    /**
     * Created in initialize through createCrmMetaDataManager; most metadata, choice and
     * enumeration calls delegate to it.
     */
    private CrmMetaDataManager m_MetaDataMgr = null;
    /**
     * Either taken from the initialize context map or built from the environment root path;
     * initClientSession reads its servlet context.
     */
    private ServletConfig   m_ServletConfig = null;
    private ServletContext  m_ServletContext = null;
    /**
     * Environment config node whose "clientSessionHook" entry names the class initClientSession
     * instantiates after the license checks.
     */
    private static final String CLIENT_SESSION_HOOK_NODE = "ClarifyEnv/ClientSessionHook";

    /**
     * One factory shared by all instances, used to create the Xdos that replace Xvo values in AIF
     * results.
     */
    private static XdoFactory s_XdoFactory = new ServerXdoFactory();

    /**
     * Receives warnings for failures that close, closeClientSession and initClientSession log and
     * do not rethrow.
     */
    public static final Logger LOGGER = Logger.getLogger(CrmBackendAdapter.class.getName());

    /*
      Return Stack dump as string 
     */
    private static String StackToString ( Exception e )
    {
        // Captures the full printStackTrace output, including the cause chain, so ExceptionHandler
        // can write it into the session trace.
        StringWriter    swrt = new StringWriter();
        e.printStackTrace(new PrintWriter(swrt));
        return swrt.toString(); 
    }
    
    /**
     * Converts the backend's displayable error types into UifDisplayableException, keeping the
     * localized message and the original as cause. An existing UifDisplayableException is rethrown
     * unchanged. For any other throwable it returns normally, so the caller keeps classifying.
     */
    private void DisplayableExceptionHandler(Throwable e)
    {
        if (e instanceof CboDisplayableError || e instanceof DisplayableException)
        {
            throw new UifDisplayableException(e.getLocalizedMessage(), e);
        }
        else if (e instanceof UifDisplayableException)
        {
            throw (UifDisplayableException)e;
        }
    }

    /**
     * Never returns normally: every path ends in a throw. Checks run in this order: displayable
     * types on the exception itself, then the query-timeout number on a top-level CboError, then
     * node-failure numbers and displayable types at each level of the cause chain, and finally a
     * generic internal-error wrapper.
     */
    private void ExceptionHandler(Exception e, Session session)  
    {
        DisplayableExceptionHandler(e);

        String strInternalError = e.getLocalizedMessage();
        if (e instanceof CboError)
        {   
            CboError ce = (CboError)e;
            strInternalError = ce.getLocalizedMessage();

            // query timeout
            if (ce.getNumber() == 145752418)
            {
                // The localized timeout text and the internal message go into a
                // UifRuntimeException with the CboError as its cause; executeOperation later finds
                // that cause by number and turns it into a displayable error.
                String lstr = session.findString("BBO_QUERY_TIMEOUT_ERR") + 
                    '\n' + strInternalError;                   
                throw new UifRuntimeException(lstr, ce);
            }
        }

        // Walks e, its cause, the cause's cause and so on until getCause() returns null. A
        // displayable error wrapped at any depth therefore reaches the client as displayable; for
        // example, a wrapper whose cause is a DisplayableException is thrown as
        // UifDisplayableException on the second pass.
        Throwable t = e;
        while (t != null){
            // database node failure
            if (t instanceof CboError && (((CboError)t).getNumber() ==
                                          145755115 || ((CboError)t).getNumber() == 1))
            {
                throw new UifDisplayableException(session.findString("BOS_ORA_RAC_NODE_FAILURE"),
                                                  t);
            }
            DisplayableExceptionHandler(t);
            t = t.getCause();
        }

        // The stack is traced only when there is a message; the generic UifRuntimeException below
        // is thrown either way.
        if (strInternalError != null)
        {
            session.trace("SystemError", strInternalError +
                          StackToString(e));
        }
        String lstr = session.findString("ESA_GENERIC_INTERNAL_ERROR") +
            '\n' + strInternalError;

        throw new UifRuntimeException(lstr, e);
    }

    /**
     * Runs one input inside the session that callBack prepared. Because ExceptionHandler always
     * throws, the method either returns the invoker's result or throws; a service type not matched
     * below ends as a ServiceNotFoundException routed through ExceptionHandler.
     */
    protected SvcResultVo requestExec (UifClientSession cs,
            SvcInputVo input,
            Session   session)  throws Throwable
    {
        SvcResultVo result = null;
        BoContext   ctx = null;

        try
        {
            // The same step as in callBack and initClientSession: when the session is not
            // available, custom locale formats are switched off before any work is done.
            if ( !session._isSessionAvailable() ) {
                session.setItem("Misc.UseCustomLocaleFormats", Boolean.FALSE);
            }  
            // Applies the input's format locale before dispatch, so the invoker formats values
            // with it.
            setLocale(cs, input);

            String strSvcType = input.getServiceType();

            if (WB_SVC_TYPE.compareTo(strSvcType) == 0)
                result = invokeWorkerBeanService(cs, input);
            else if (CHOICE_SVC_TYPE.compareTo(strSvcType) == 0)
                result = invokeFindChoice(cs, input);
            else if (XBEAN_SVC_TYPE.compareTo(strSvcType) == 0)
                result = invokeXBeanService(cs, input);
            else if (SEARCHWB_SVC_TYPE.compareTo(strSvcType) == 0)
                result = invokeSearchService(cs, input);
            else if (AIF_SVC_TYPE.compareTo(strSvcType) == 0)
                result = invokeAifService(cs, input);
            else
                throw new ServiceNotFoundException(m_InstanceId, strSvcType);
                    
            // Choice and AIF results skip the authorization pass; every other result has the
            // permissions of the input's AuthSpecs filled in.
            if (CHOICE_SVC_TYPE.compareTo(strSvcType) != 0 && AIF_SVC_TYPE.compareTo(strSvcType) != 0 ) {
                result = rbaProactiveCheck(cs, result, input.getAuthSpec());
            }    
        }
        catch(Exception e)
        {
                // Only Exception is caught here; other Throwables, such as Errors, propagate
                // without conversion.
                ExceptionHandler(e, session);
        }

        return result;
    } // requestExec

    /**
     * Context layout: slot 0 is the client session, slot 1 the inputs, slot 2 the request id and
     * slot 3 a result array of the same length as the inputs. Slot 3 is filled in place, so
     * callers read their results from it once doRequest returns.
     */
    public void callBack(Object context, mellano.core.CoreSession session) throws Throwable
    {
        UifClientSession cs = (UifClientSession) ((Object[])context)[0];
        SvcInputVo[] inputs = (SvcInputVo[]) ((Object[])context)[1];
        String requestId = (String) ((Object[])context)[2];
        int count = inputs.length;
        SvcResultVo[] svcResult = (SvcResultVo[]) ((Object[])context)[3];
        HttpSessionImpl hs = getCrmHttpSession(cs);
        Session clfySession = hs.getCrmSession();
        if ( !clfySession._isSessionAvailable() ) {
            clfySession.setItem("Misc.UseCustomLocaleFormats", Boolean.FALSE);
        } 
        
        // One BoContext serves the whole batch, and the invokers look it up through the attribute
        // set below.
        BoContext boContext = clfySession.createBoContext();
        try {
            CrmAppMode.setUifMode();
            // An explicit transaction is opened only when there are two or more inputs. If any
            // requestExec throws, the commit is skipped and the context is released in the finally
            // block.
            if (count > 1)
                boContext.beginTransaction();
            // The key includes the thread id, so invokeXBeanService and convertAifResultsToXdo
            // running on this thread find this context; for example, thread 42 uses "boContext42".
            hs.setAttribute("boContext" + Thread.currentThread().getId(), boContext);
            for (int i = 0; i < count; i++)
            {
                svcResult[i] = requestExec(cs, inputs[i],  clfySession);
            }
            if (count > 1)
                boContext.commitTransaction();
        }
        finally {
            // Removing the key before release keeps a later request on the same thread from
            // picking up a released context; the mode set above is also reset here.
            hs.removeAttribute("boContext" + Thread.currentThread().getId());
            boContext.release();
            CrmAppMode.resetMode();  
        }
    }    

    /**
     * Returns the Xdo stored under "$RequestParam", or null when the map is null or has no such
     * entry.
     */
    protected Xdo getRequestParamXdo ( Map input )
    {
        Xdo     requestXdo = null;
        if (input != null)
            requestXdo = (Xdo)input.get("$RequestParam");
        return requestXdo;
    }

    /**
     * Wraps the single input in one-element arrays so callBack treats it like a group of one; a
     * count of 1 means no explicit transaction is opened.
     */
    public SvcResultVo executeOperation (UifClientSession cs, String requestId, SvcInputVo input) throws Throwable {
        SvcResultVo result = null;
        Object[] context = new Object[] { cs, new SvcInputVo[] {input}, requestId, new SvcResultVo[1] };
        Session session = null;
        String      clfyQueueType = null;
        Xdo         request = null;
        try {
            session = getCrmSession(cs);
            request = getRequestParamXdo (input.getInput());
            // A non-empty "ClfySessionRequestType" value in the request parameters selects a named
            // request queue; otherwise the default doRequest overload is used.
            if (request != null)
                clfyQueueType = (String ) request.getValue("ClfySessionRequestType");
            if (clfyQueueType != null && clfyQueueType.length () > 0)
                session.doRequest(context, this, clfyQueueType);
            else // null, 0, or default
                session.doRequest(context, this);

            // The result is read back from slot 3, where callBack stored it.
            result = ((SvcResultVo[])context[3])[0];
        }
        catch(UifRuntimeException ure) {
            // Recognizes the query-timeout UifRuntimeException built by ExceptionHandler and
            // rethrows it as displayable. The message comes from a new CboError with a different
            // number, while the original error stays as cause. Any other UifRuntimeException is
            // rethrown unchanged.
            Throwable t= ure.getCause();
            if( t instanceof CboError ){
                CboError error = (CboError) t;
                
                // query timeout is reported as a displayable error
                if (error.getNumber() == 145752418) {
                        CboError showError =
                            new CboError(null, "CrmBackendAdapter.executeOPeration",
                            Integer.valueOf(145752463), null);

                        throw new UifDisplayableException(showError.getLocalizedMessage(),
                                                          error);
                    }

            }

            throw ure;
        }
        finally {
            // Resets the mode even when doRequest throws; callBack also resets it in its own
            // finally block.
            CrmAppMode.resetMode();
        }
        return result;
    }

    /**
     * The queue type is taken from the first input only, so inputs must hold at least one element.
     * Unlike executeOperation, there is no timeout remapping and no mode reset here.
     */
    public SvcResultVo[] executeOperationGroup (UifClientSession cs, String requestId, SvcInputVo[] inputs) throws Throwable {
        int count = inputs.length;
        Xdo         request = null;
        SvcResultVo[] svcResult = null;
        String      clfyQueueType = null;
        Session session = getCrmSession(cs);
        // The result array is sized to the inputs so callBack can store the result of input i at
        // index i.
        Object[] context = new Object[] { cs, inputs, requestId, new SvcResultVo[count] };
        request = getRequestParamXdo (inputs[0].getInput());
        if (request != null)
            clfyQueueType = (String ) request.getValue("ClfySessionRequestType");
        if (clfyQueueType != null && clfyQueueType.length () > 0)
            session.doRequest(context, this, clfyQueueType);
        else // null, 0, or default
            session.doRequest(context, this);

        svcResult = (SvcResultVo[])context[3];
        return svcResult;
    }

    /**
     * Does nothing; operation handles are not kept by this adapter.
     */
    public void closeOperationHandle(UifClientSession cs, OperationHandleVo context) {
    }

    public void cancelRequest(UifClientSession cs, String requestId) {
    }

    /**
     * Looks the service up through the metadata manager with the caller's CRM session.
     */
    public SvcDefVo findService(UifClientSession cs, String serviceType,
                                String serviceName, boolean refresh) {

        return m_MetaDataMgr.findService(getCrmSession(cs), serviceType, serviceName);
    }

    /**
     * Loads the name maps on first use. The CRM map is required, and a null load raises a
     * localized FILE_IS_NOT_FOUND error; the custom map may stay null. The maps then go to the
     * metadata manager, except for the AIF type, which queries the operation store instead.
     */
    public String[] enumerateServiceNames(UifClientSession cs, String serviceType,
                                          String serviceNamePattern, boolean refresh) {
        if (null == m_CrmSvcNames)
        {
            Map tempCrmSvcNames = m_MetaDataMgr.loadCrmServiceNames();
            // If tempCrmSvcNames is null most likely file not found exception happened
            // in loadCrmServiceNames(). So, we throw RuntimeException.
            if(null == tempCrmSvcNames) {
                Session session = getCrmSession(cs);
                Locale locale = (Locale)session.getItem("Locale.JavaLocale");
                throw new CoreRuntimeException(LStr.toLocalizedString(LStr.make("FILE_IS_NOT_FOUND"), locale));
            }
            else
                m_CrmSvcNames = tempCrmSvcNames;
        }

        if (null == m_CustSvcNames)
            m_CustSvcNames = m_MetaDataMgr.loadCustomServiceNames();

        // Refresh reloads the extended custom names; with an empty pattern, a refresh call only
        // reloads and returns an empty array.
        if (refresh)
        {
            m_CustSvcNamesExt = m_MetaDataMgr.loadCustomServiceNamesExt();

            if (null == m_CustSvcNames)
                m_CustSvcNames = m_MetaDataMgr.loadCustServiceNamesRefresh();

            if (serviceNamePattern.equals(""))
                return new String[0];
        }

        // Matched ignoring case: "aif" also selects this branch. It returns the ids of operations
        // whose id matches the pattern, in any category, in the order the store returns them.
        if (serviceType.compareToIgnoreCase("AIF") == 0)
        {
            // query repository for list of operations in it.
            Operation[] operation = OperationStore.get()
                .queryOperationByIdAndCategory(
                                               serviceNamePattern, "%");
            String[] operationIds = new String[operation.length];
            for (int i = 0; i < operation.length; i++)
            {
                operationIds[i] = operation[i].getId();
            }
            return operationIds;
        }

        // Passes the three maps under fixed keys; any of them may be null at this point.
        HashMap map = new HashMap();
        map.put("crmSvcNames",m_CrmSvcNames);
        map.put("custSvcNames",m_CustSvcNames);
        map.put("custSvcNamesExt",m_CustSvcNamesExt);

        return m_MetaDataMgr.enumerateServiceNames(getCrmSession(cs), serviceType, serviceNamePattern,map);
    }

    /**
        Returns the names of supported service types.
        Service type names are defined as constants in this class.
    */

    public String[] enumerateServiceTypes(UifClientSession cs) {
        // Order of the result: AIF, WorkerBean, XBean, SearchWB, SearchXB, Choice.
        String[] svcTypes = new String[6];
        svcTypes[0] = AIF_SVC_TYPE;
        svcTypes[1] = WB_SVC_TYPE;
        svcTypes[2] = XBEAN_SVC_TYPE;
        svcTypes[3] = SEARCHWB_SVC_TYPE;
        svcTypes[4] = SEARCHXB_SVC_TYPE;
        svcTypes[5] = CHOICE_SVC_TYPE;
        return svcTypes;
    }

    private Xdo[] findChoiceByRefId(UifClientSession cs ,String  choicelistMetadataId,
                                    String fieldName, Xdo  focusObj, int returnAll, boolean omitIfNochildren ){

        // Thin delegate; returnAll and omitIfNochildren reach the metadata manager unchanged.
        Xdo[] res = m_MetaDataMgr.findChoiceByRefId(getCrmSession(cs), choicelistMetadataId,
                                                    fieldName, focusObj, returnAll, omitIfNochildren);
        return res;
    }

    private Xdo[] findChoiceByName(UifClientSession cs, String choicelistMetadataId,
                                   String fieldName, Xdo focusObj, int returnAll, boolean omitIfNochildren ){

        Xdo[] res = m_MetaDataMgr.findChoiceByName(getCrmSession(cs), choicelistMetadataId,
                                                   fieldName, focusObj, returnAll, omitIfNochildren );
        return res;
    }

    /**
     * Reads the lookup parameters from the value map of the "topXdo" entry: Choice (used through
     * toString), FocusObject, FieldName, OmitChoiceIfNoChildren (defaults to false) and returnAll
     * (required). Without a Choice value, or with a service name matching neither lookup, it
     * returns a SvcResultVo wrapping null.
     */
    private SvcResultVo invokeFindChoice(UifClientSession cs, SvcInputVo input) throws Throwable{

        boolean omitIfNochildren = false;
        Map     inputMap = input.getInput();
        if (inputMap != null) 
        {   
            String xdoName = "topXdo";
            Xdo xdo = (Xdo)inputMap.get(xdoName);
            Map map = xdo.valueMap_();
            Object     obj = map.get("Choice");
            Xdo     focusObject = (Xdo) map.get("FocusObject");
            String  fieldName = (String) map.get("FieldName");
            Boolean OmitChoiceIfNoChildren = (Boolean)map.get("OmitChoiceIfNoChildren");
            if ( OmitChoiceIfNoChildren != null ) {
                omitIfNochildren = OmitChoiceIfNoChildren.booleanValue();
            }
            int returnAll = -1;
            // returnAll is mandatory: when it is missing, a localized OPTION_IS_NOT_SET error is
            // raised; when present, it must be an Integer for the cast to succeed.
            Object val = map.get("returnAll");
            if (val != null) 
            {
                returnAll = ((Integer)val).intValue();
            }
            else
            {
                Session session = getCrmSession(cs);
                Locale locale = (Locale)session.getItem("Locale.JavaLocale");
                throw new CoreRuntimeException(LStr.toLocalizedString(LStr.make("OPTION_IS_NOT_SET"), locale));
            }
            Xdo[] result = null;
            if (obj != null) 
            {
                // Compared ignoring case, so "findchoice" selects the lookup by reference id.
                if (  input.getServiceName().equalsIgnoreCase(FIND_CHOICE_SVC_TYPE) ) 
                    result = findChoiceByRefId(cs,(String)obj.toString(), fieldName, focusObject, returnAll, omitIfNochildren );
                else if ( input.getServiceName().equalsIgnoreCase(FIND_CHOICE_BY_NAME_SVC_TYPE) )
                    result = findChoiceByName(cs,(String)obj.toString(), fieldName, focusObject, returnAll, omitIfNochildren );
    
            }
            return new SvcResultVo(result);
        }
        else
        {
            // A request with no input map at all raises a localized INPUT_IS_EMPTY error.
            Session session = getCrmSession(cs);
            Locale locale = (Locale)session.getItem("Locale.JavaLocale");
            throw new CoreRuntimeException(LStr.toLocalizedString(LStr.make("INPUT_IS_EMPTY"), locale));
        }
    }


    /**
     * Rebuilds the cache on the first call or on refresh; refresh also reloads the data dictionary
     * first, so newly defined tables appear. The prefixed, sorted list is then filtered by the
     * metadata manager against idPattern.
     */
    public String[] enumerateTableNames(UifClientSession cs, String idPattern,
                                        boolean refresh) {

        if (m_TableNames == null || refresh)
        {
            Session session = getCrmSession(cs);
            if (refresh)
                session.refreshDataDictionary();
            Vector v = session.getTableNames();
            int    vsize = v.size();
            String[] varray = new String[vsize];
            m_TableNames = (String[])v.toArray(varray);

            //add "$table:" prefix to the table names
            StringBuffer buf = new StringBuffer();
            int len = m_TableNames.length; 
            for (int i=0 ; i<len ; i++) {
                // Each name becomes a metadata id in the same form getTableMetaDataId builds; for
                // example, "case" becomes "$table:case".
                buf.append("$table:"); 
                buf.append(m_TableNames[i]);
                m_TableNames[i] = buf.toString();
                // The buffer is emptied after each name; without this the second entry would carry
                // the first one's text, such as "$table:a$table:b".
                buf.delete(0, buf.toString().length()); 
            }
            // Since every entry has the same prefix, sorting the prefixed ids gives the same order
            // as sorting the raw table names.
            Arrays.sort(m_TableNames);
        }
        return m_MetaDataMgr.enumerateTableNames(m_TableNames, idPattern);
    }

    public String[] enumerateValueObjects(UifClientSession cs, String idPattern,
                                          boolean refresh) {
        // No value objects are reported; every call returns an empty array.
        return new String[0];
    }

    public VoMetaData findMetaData(UifClientSession cs, String metadataName,
                                   boolean refresh) {
        VoMetaData vmd = new VoMetaData();
        // The metadata manager resolves the name within this adapter instance's id.
        return m_MetaDataMgr.findMetaData(getCrmSession(cs), metadataName, m_InstanceId);
    }

    /**
       Initialize the native client side backend adapter. Standard UIF initialize method 
    */
    @Override
    public UifBackendCapabilityVo
        initialize(String instanceId, Map ctxMap)  throws Throwable 
    {
        // The base class is initialized first; the steps below run in UIF mode inside a try block,
        // so a failure releases the Application and the mode is reset.
        super.initialize(instanceId, ctxMap);

        m_InstanceId = instanceId;
        String rootpath = null;

        UifBackendCapabilityVo capabilityVo = new UifBackendCapabilityVo();
        try {
            // Backend supports java transaction API through J2EE container 
            capabilityVo.setJ2EETransactionSupported( true );
            CrmAppMode.setUifMode();
            m_App = new Application();
            m_App.initialize();
            String                  moduleDir = m_App.getModuleDir();
	    // The manager is created from the global session, so a class mapped in that session can
	    // stand in for the default manager class.
	    m_MetaDataMgr = createCrmMetaDataManager(m_App.getGlobalSession()); 
            // Strips a trailing "release" or "debug" (any case) from the module directory before
            // it becomes the metadata root; for example, "/opt/crm/release" becomes "/opt/crm/".
            if (moduleDir.toLowerCase().endsWith("release"))
                moduleDir = moduleDir.trim().substring(0, moduleDir.length() - "release".length());
            else if (moduleDir.toLowerCase().endsWith("debug"))
                moduleDir = moduleDir.trim().substring(0, moduleDir.length() - "debug".length());
            else
                moduleDir = moduleDir.trim();
            m_MetaDataMgr.setRootDir(moduleDir); 

            if ((ctxMap != null)) {
            	// A ServletConfig supplied in the context map under "ServletConfig" takes
            	// precedence over the one built below.
            	m_ServletConfig = (ServletConfig) ctxMap.get("ServletConfig");
            }
            if (m_ServletConfig != null) {
            	m_ServletContext = m_ServletConfig.getServletContext();
            }
           	
            else {
            // no servlet config given: build one with the root path and trace string
                m_ServletConfig     = new ServletConfigImpl();
                m_ServletContext    = new ServletContextImpl();
                ServletConfigImpl servletConfig = (ServletConfigImpl) m_ServletConfig;
                ServletContextImpl servletContext = (ServletContextImpl) m_ServletContext;
                String traceString = "*=all=enabled";

                IEnvConfig config = m_App.getEnvConfigNode(ROOTPATH);
                if(config == null) 
                {
                    Session session = m_App.getGlobalSession();
                    Locale locale = (Locale)session.getItem("Locale.JavaLocale");
                    throw new CoreRuntimeException(LStr.toLocalizedString(LStr.make("ROOT_PATH_IS_NOT_SET"), locale));
                }

                
                rootpath = config.readString("rootpath", null);
                servletConfig.setRootPath(rootpath);
                servletConfig.setInitParameter("traceString", traceString);
                servletConfig.setServletContext(m_ServletContext);
                servletContext.setRootPath(rootpath);
            }
            // A static setting, so every HttpSessionImpl created later shares this servlet
            // context.
            HttpSessionImpl.setServletContext (m_ServletContext);

            WorkerBeanSvcInvoker.init(m_ServletConfig);
        }
        catch(Exception e) {
            // Any failure releases the Application that was already created and is rethrown
            // wrapped in CoreRuntimeException.
            if (m_App != null)
            {
                m_App.release();
            }
            throw new CoreRuntimeException(e);
        }
        finally {
            CrmAppMode.resetMode();  
        }
        // Any non-empty "PerfMode" init parameter turns XBean tracing on; this runs after the mode
        // reset and only when initialization succeeded.
        if (m_ServletConfig != null) {      
           String sPerfMode = m_ServletConfig.getInitParameter("PerfMode");            
           if (sPerfMode != null && !sPerfMode.equals(""))
           {
             XBeanImpl.initTraceOn(true);
           }
         }       
        return capabilityVo;
    }


    /**
     * Asks the session for the class mapped to the default manager class name, then builds it
     * through its public no-argument constructor. A CboError passes through unchanged. Any other
     * failure, including a mapped class that is not a CrmMetaDataManager, becomes a CboError whose
     * message reads "Could not create CrmMetaDataManager : " plus the cause's message, or plus
     * nothing when that message is null.
     */
    public CrmMetaDataManager createCrmMetaDataManager( Session session ) 
    { 
	String strMetaDataMgr = CrmMetaDataManager.class.getName();
	String strMappedMetaDeta = null;
	CrmMetaDataManager crmMetaDetaMgr = null;
        try
        {
            if( session != null )
                strMappedMetaDeta = session.getMappedClassName(strMetaDataMgr);
            if( strMappedMetaDeta.compareTo( strMetaDataMgr ) == 0 )
                strMappedMetaDeta = strMetaDataMgr;
            Class theClass = Class.forName(strMappedMetaDeta);
            Constructor myClassConstructor = theClass.getConstructor(null);
	    crmMetaDetaMgr = (CrmMetaDataManager)myClassConstructor.newInstance(null);
            return crmMetaDetaMgr;
        }
        catch(CboError ce)
        {
            throw ce;
        }
        catch(Exception e)
        {
            String errMsg = e.getMessage();
            if( errMsg == null )
                errMsg = "";
	    throw new CboError( "Could not create CrmMetaDataManager" + 
				     " : " +  errMsg, (Throwable)e);
        }
    }



    /**
     * Releases the Application and clears the instance id. A release failure is only logged, m_App
     * then stays set, and a later close tries again; once m_App is null, close does nothing.
     */
    public void close()
    {
        if (m_App != null)
        {
            try {
                m_App.release();
                m_App = null;
                m_InstanceId = null;
            }
            catch(Exception e) {
                LOGGER.log(LogLevel.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
        Convert an XDO to a Java object assuming the 'input' XDO
        is essentially a named parameter object.  <P>

        Note: The client adapter must bind this parameter set 
        to the target service similar to the way a value object 
        is to be bound.    <P>

        This implementation simply puts the given input XDO into an mapNamedParams of size 1
        The bean name 'topXdo' is to be used as the named-parameter field name. <P>

        @param input An Xdo object that represents parameters that are
        to be passed into a service. 

    */
    public Object 
        convertXdo2Object(UifClientSession cs, Xdo input, Class cls)
        throws Throwable
    {
        // The input goes under "topXdo" in a one-entry map; the invokers read that entry back and
        // spread its values into the input map.
        HashMap mapNamedParams = new HashMap(1);

        try {
            CrmAppMode.setUifMode();
            mapNamedParams.put("topXdo", input);
        }
        finally {
            CrmAppMode.resetMode();  
        }
        return mapNamedParams;
    }

    @Override
    public Xdo convertObject2Xdo(UifClientSession cs , Object input, XdoFactory factory) {
        // Runs the base conversion in UIF mode and resets the mode even if the conversion throws.
        try {
            CrmAppMode.setUifMode();
            return super.convertObject2Xdo(cs, input, factory);
        }
        finally {
            CrmAppMode.resetMode();  
        }
    }

    /**
     * Each resource name is "TYPE:ID", or a bare ID, which is treated as type BEAN; for example,
     * "CaseSave" is checked as BEAN with id CaseSave. Each resulting GRANT or DENY is written at
     * the resource's own index, and the array is set back on the same AuthSpec.
     */
    public AuthSpec getGlobalAuthorization(UifClientSession cs, AuthSpec authSpec)
    {
        Session session = getCrmSession(cs);
        
        String [] resourceNames = authSpec.getResourceNames();
        byte [] byPerms = new byte[resourceNames.length];
        String[] splitstring = null;
        for (int i = 0; i < resourceNames.length; i++){
            if(resourceNames[i].indexOf(":") == -1) {
                splitstring = new String[2];
                splitstring[0] = "BEAN";
                splitstring[1] = resourceNames[i];
            }
            else
                splitstring = resourceNames[i].split("\\:");
            int opType = Session.getOpTypeAsInt(splitstring[0]);
            String opId = splitstring[1];
            if (session.isOperationAuthorized(opType, opId, null, null))
                byPerms[i] = AuthSpec.GRANT;
            else
                byPerms[i] = AuthSpec.DENY;
        }
        authSpec.setPermissions(byPerms);
        return authSpec;
    }

    public LicenseSpec getLicenseSpec (UifClientSession cs)
    {
        // Both lists are ';'-separated strings; parse trims the entries and drops empty ones, so
        // "a; b;;c" yields a, b and c.
        Session session = getCrmSession(cs);
        String          disallowedList = session.getDisallowedFunctionsList();
        String[]        disallowedArray = parse(disallowedList);
        String          licenseList = session.getLicensedAppList();
        String[]        licenseArray = parse(licenseList);

        return new LicenseSpec(m_InstanceId, disallowedArray, licenseArray);
    }

    /**
     * Uses the same prefix as enumerateTableNames, and the same prefix that rbaProactiveCheck
     * strips from a focus object's metadata name.
     */
    public static String getTableMetaDataId(String tbName)
    {
        return "$table:" + tbName;
    }
    
    /*  WebServices  */
    ////////////////////////////////////////////////////////////////////////
    //  Invocation of Aif Service
    ////////////////////////////////////////////////////////////////////////
    private SvcResultVo     invokeAifService ( UifClientSession cs, SvcInputVo input )
                throws Throwable
    {
        // The AIF context is created from the caller's CRM session.
        ServiceContext  ctx = ServiceContext.createContext(getCrmSession(cs));

        // convert the Xdo to a HashMap
        Xdo         xdo  = (Xdo) input.getValue("topXdo");
        // The "topXdo" value becomes a HashMap. The three "$" keys are removed so that only real
        // operation inputs reach executeOperation, and they are used instead to identify the
        // target operation.
        HashMap     opInput = (HashMap)xdo.toObject( HashMap.class );

        // extract the service name, appInfo, dmInfo needed to fully identify
        // the target operation
        
        Object          svcName = opInput.remove("$ServiceName"); 
        ApplicationInfo appInfo = (ApplicationInfo)opInput.remove("$ApplicationInfo");
        DatamapInfo     dataInfo = (DatamapInfo)opInput.remove("$DatamapInfo");
        
        // construct a OperationInfo object out of the parts
        OperationInfo   opInfo = new OperationInfo();
        opInfo.setServiceName((String)svcName);
        opInfo.setApplicationInfo (appInfo);
        opInfo.setDatamapInfo( dataInfo );

        // The operation is chosen by the request's service name. Its result map is converted in
        // place, so Xvo and VoBase values become Xdos, and then wrapped.
        Map aifResults = ctx.executeOperation( input.getServiceName(),
                                               opInput, opInfo );
        convertAifResultsToXdo(cs, aifResults);

        return new SvcResultVo(aifResults);
    }


   /**
    * Replaces the input map's contents with the values of its "topXdo" entry, so the invoker sees
    * named parameters at the top level; the caller's input is changed. The BoContext that callBack
    * published for this thread is reused; a new one is created and released only when none is
    * found.
    */
   private SvcResultVo     invokeXBeanService ( UifClientSession cs, SvcInputVo input )
                throws Throwable
   {
        SvcResultVo         res = null;
        Session  clfySession = getCrmSession(cs);


        HttpSessionImpl hs = getCrmHttpSession(cs);
        BoContext     boContext = (BoContext)hs.getAttribute("boContext" + Thread.currentThread().getId());
        boolean bContextCreated = false;
        Map map = input.getInput();
        if (map != null){
           String xdoName = "topXdo";
           Xdo xdo = (Xdo)map.get(xdoName);
           HashMap valueMap = xdo.valueMap_();
           input.getInput().clear();
           input.getInput().putAll(valueMap);
        }
        try {
          if (boContext == null) {
             boContext =  clfySession.createBoContext();
             bContextCreated = true;
          }
          res = XbeanSvcInvoker.invokeXBeanService(boContext, input);
        }
        finally {
           if (boContext != null && bContextCreated)
              boContext.release();
        }
        return res;
   }
   
////////////////////////////////////////////////////////////////////////
//  Search Service Invocation
////////////////////////////////////////////////////////////////////////
private SvcResultVo     invokeSearchService ( UifClientSession cs, SvcInputVo input )
            throws Throwable
{


    // Binds a search adapter to the client's HTTP session, hands it the flattened input and
    // returns the result the adapter builds during execute.
    HttpSessionImpl hs = getCrmHttpSession(cs);
    SearchAdapterBean   search = new SearchAdapterBean();
    search.setHttpSession(hs);
    Map map = input.getInput();
    if (map != null){
           String xdoName = "topXdo";
           Xdo xdo = (Xdo)map.get(xdoName);
           HashMap valueMap = xdo.valueMap_();
           input.getInput().clear();
           input.getInput().putAll(valueMap);
     }
    search.setSvcInputVo(input);
    search.execute();
    
    return search.getSvcResultVo();
}

private SvcResultVo     invokeWorkerBeanService ( UifClientSession cs, SvcInputVo input )
            throws Throwable
{

    // Flattens "topXdo" in the same way as the XBean path, then delegates with the client's HTTP
    // session.
    HttpSessionImpl hs = getCrmHttpSession(cs);
    Map map = input.getInput();
    if (map != null){
           String xdoName = "topXdo";
           Xdo xdo = (Xdo)map.get(xdoName);
           HashMap valueMap = xdo.valueMap_();
           input.getInput().clear();
           input.getInput().putAll(valueMap);
     }
    
    return WorkerBeanSvcInvoker.invokeWorkerBeanService(hs, input);
}

    ////////////////////////////////////////////////////////////////////////
    //  Security Auth Invocations
    ////////////////////////////////////////////////////////////////////////

        private SvcResultVo rbaProactiveCheck(UifClientSession cs, SvcResultVo result, AuthSpec[] auth)
        throws Exception
    {
        // Returns the result unchanged when the request carries no AuthSpecs. Otherwise, for each
        // spec, every permission starts as GRANT, a focus object is resolved at the spec's result
        // path in the output Xdo, and resources matching an operation that the focus object's
        // authorization matrix disallows are set to DENY.
        if ( auth == null )
            return result;
        Session clfySession = getCrmSession(cs);
        ClfyObjid focusClfyObj = null;
        Xdo outXdo = (Xdo)result.getOutput();    

       
        for (int i=0; i<auth.length ; i++)  {                                  
              String[] arrResrcNames = auth[i].getResourceNames();  
              String strResultPath = auth[i].getResultPath();
              byte[] arrPerms = new byte[arrResrcNames.length];
              Arrays.fill(arrPerms, AuthSpec.GRANT);  

            // retrieve the values from the focus results at the result path given
               Object oResPath = null;

               if (outXdo != null)
               {
                  // Go the ResultPath path in the outXdo
                  oResPath = outXdo.getValue(strResultPath);
                  // if oResPath is null and is a relation path(array of focus result) or the datatype returned is not a XDO then look further
                  if ( ( oResPath != null && !(oResPath.getClass().isAssignableFrom(Xdo.class)) ) ||
                       ( oResPath == null && !(CoreDataPath.isSingleTokenPath(strResultPath)) ) )
                  {
                	  
                          // multi token paths fall back to the last data member in the path
                          if (CoreDataPath.isSingleTokenPath(strResultPath) )
                          {
                        	  oResPath = null;
                          }
                          else
                          {
                        	  String strLastDMInPath = strResultPath.substring(0,strResultPath.lastIndexOf(":"));
                        	  oResPath = outXdo.getValue(strLastDMInPath);// DM name with ':' as last char
                        	  // e.g. "simpleScenarioResult:simpleScenarioResult:simpleScenarioVoList:simpleScenarioVo:" (e.g the focus can be 1st Focus result, Last Focus, any Focus result in between )
                        	  //following handles in case we get back a null from getValue.
                        	  if (oResPath != null && !(oResPath.getClass().isAssignableFrom(Xdo.class)))
                        		  oResPath = null;
                          }
                  }
               }                  
               
               Xdo xdoFocus = ( oResPath != null ? (Xdo)oResPath : null );
               
               if ( xdoFocus != null )
               {   
                    String dbObjId = ( String )xdoFocus.getValue("objid");
                    // A focus without objid skips the rest of this spec, so its permissions are
                    // not set here.
                    if(dbObjId == null)
                        continue;
                    String dbObject = xdoFocus.getMetaDataName();  
                    // Table metadata names lose their "$table:" prefix. Names of Xvo classes are
                    // instantiated to ask for their database object name; any other name is used
                    // as it stands.
                    if(dbObject.startsWith("$table:")) {
                        dbObject = dbObject.substring("$table:".length());
                    }
                    else if(dbObject.startsWith("com.dalvatec.xvo")) {
                        Class bean = Class.forName(dbObject);
                        Xvo xvo = (Xvo)bean.newInstance();
                        dbObject = XvoHelper.internalGetDBObjectName(xvo);
                    }                       

                   focusClfyObj = new ClfyObjid( dbObject, dbObjId );
                }    
              
                // Fetches the operations disallowed for the focus object; with no focus, null is
                // passed.
                CntrldOp[] disallowedOpList = clfySession.getAuthorizationMatrix(focusClfyObj);  
            
              // Each resource is compared, ignoring case, with "TYPE:ID" for every disallowed
              // operation. A match sets DENY and stops the inner loop; for example, a disallowed
              // BEAN operation "Save" denies the resource "bean:save".
              for ( int j = 0; j < arrResrcNames.length ; j++ ) 
              {                 
                  for ( int k = 0; k < disallowedOpList.length; k++ )
                  {                      
                       String opId = disallowedOpList[k].getOpId();
                       String opTypeStr = Session.getOpTypeAsString(disallowedOpList[k].getOpType());
                       String opTypeANDopID = opTypeStr + ":" + opId;
                       if ( opTypeANDopID.compareToIgnoreCase(arrResrcNames[j]) == 0 )
                       {
                            arrPerms[j] = AuthSpec.DENY;                
                            break;   
                       }                   
                  }          
              }
              auth[i].setPermissions(arrPerms);                      
        }
        // The same AuthSpec array, now carrying the permissions, is attached to the result.
        result.setAuthSpec(auth);
        return result;
    }

    private void setLocale(UifClientSession cs, SvcInputVo input) {
        Session clfySession = getCrmSession(cs);
        String svcType = input.getServiceType();

        Locale formatLocale = input.getFormatLocale();
        // Only a supplied format locale changes the session; its language and country are applied
        // with an empty variant. Without one, the session keeps whatever locale it had before.
        if (formatLocale != null)
        {
            clfySession.setLocale((formatLocale.getLanguage()), "", formatLocale.getCountry());                
        }
    }


    // tokenize a string delimited by ';' and returns a string array out of it.
    private String[] parse(String str) {
        // Splits on ';' only; each token is trimmed, and tokens left empty are not included in the
        // result.
        StringTokenizer st = new StringTokenizer(str,";");

        ArrayList arr = new ArrayList();
        while (st.hasMoreTokens()){
            String temp = st.nextToken().trim();
            if (temp.length()>0)
                arr.add(temp);
        }

        return (String[])arr.toArray(new String[arr.size()]);            
    }
    
    //Login takes place
    public void initClientSession(UifClientSession cs, Map input) 
    {
        // Login sequence: create a session from the client's ticket, apply the locale and session
        // settings, store the HTTP session wrapper, open a performance log, run the license,
        // privilege and hook checks for non-designer applications, then run the post-login hook.
        // Any Exception releases the session and becomes AuthenticationFailedException.
        Session     session = null;
        boolean			unknownApp = false;

        try 
        {
            CrmAppMode.setUifMode();
            String appName = (String)input.get("application_name");
    
            if ((appName == null) || (appName.length() <= 0))
                appName = DEFAULT_APPLICATION;
            // The CRM session is created from the client session's ticket.
            session = m_App.createSessionFromTicket(cs.getTicket());	
            Locale res = (Locale)input.get("LOCALE");
            if  (res != null)     {
                session.setResourceLocale(res.getLanguage(), res.getCountry());
            }
            session.setItem("Misc.UseCustomLocaleFormats", Boolean.FALSE);
            session.setItem("Misc.NoSessionTimeout", true);
            try {
                Session session1 = session;
                // A failure to set this attribute is only logged, so login continues.
                session.setAsmAttribute("CRM_SKIP_INVALIDATE_TICKET", "true");
            }
            catch(Exception e) {
                LOGGER.log(LogLevel.WARNING, e.getMessage(), e);
            }

            HttpSessionImpl     httpSession = new HttpSessionImpl(cs, session);

            httpSession.setAttribute("application", appName);
            // Stored under the key that getCrmHttpSession reads; every later per-client call
            // depends on this attribute.
            cs.setAttribute ("CrmUifHttpSession", httpSession);
            // put the Clarify Application Object as an attribute to the ServletContext
            m_ServletConfig.getServletContext().setAttribute("ClfyApp", this.m_App);
            HttpRequestImpl request = new HttpRequestImpl(session);
            request.setSession (httpSession);
            // Opens a performance session log with the user's login name and first and last name,
            // plus the local host's address and name.
            ClfyPerfManager.getClfyPOImpl().openSessionLog (
                request, new PerfUsrStaticData(session.getItem("user.login_name").toString(),
                session.getItem("employee.first_name").toString(),
                session.getItem("employee.last_name").toString(),
                InetAddress.getLocalHost().getHostAddress(),
                InetAddress.getLocalHost().getHostName(),
                InetAddress.getLocalHost().getHostAddress() ) );

            if ( !appName.equals(ASCF_DESIGNER) )
        	{

            LicenseMapInfo licMapInfo = LicenseMapper.getLicenseMapInfo(session, request, appName);
            // An invalid license, or a user lacking the required privilege, raises an Exception
            // with the localized message, which ends in AuthenticationFailedException.
            if (!(LicenseMapper.isValidLicense(session, request, appName, licMapInfo)))
            {				
                String str = session.findString("SUP2_LICENSE_INVALID");				
                throw new Exception (str);
            }
			
            if (!(LicenseMapper.isPrivUser(session, licMapInfo)))
            {
                String str = session.findString("SUP2_PRIVILEGE_INVALID");
                throw new Exception (str);
            }
            
            // run the configured client session hook, if any
            if (!unknownApp)
				{
				//      -> get Server side environment config params
				//      -> get hook class name for clientSession Initialization   
				//      -> load the class object and instantiate the Object
				//      -> call the hook with the request context and input
				UifClientSessionHook loginMapHook = null;
				Class hookCls = null;
				// The hook class comes from the environment config; it is created through its
				// no-argument constructor only when it implements UifClientSessionHook, and is
				// skipped otherwise. A class that cannot be found fails the login.
				IEnvConfig envCfg = m_App.getEnvConfigNode(CLIENT_SESSION_HOOK_NODE);
				if (envCfg !=null ){
					String hookClsName = envCfg.readString("clientSessionHook","");
					if (hookClsName != null && !hookClsName.equals("")){
					                 hookCls = Class.forName(hookClsName);
					                 if(UifClientSessionHook.class.isAssignableFrom(hookCls)){
					                                  loginMapHook = (UifClientSessionHook)hookCls.newInstance();
					                 }
					}
				}
				if (loginMapHook != null) 
				{                 
					CrmRequestContext   crmRequestContext = new CrmRequestContext(session);                 
					loginMapHook.onClientSessionInitialized (crmRequestContext, input);
				}
				}
        	};
            // Runs for every application, including the designer.
            invokePostLoginHook(session);         
        }
        catch(Exception e) 
        {
            if (session != null)
            {
                session.release();
            }

            throw new AuthenticationFailedException(e);
        }
        finally {
            CrmAppMode.resetMode(); 
        }       
    }
    
    /**
        Closes the session.
    */
    public void closeClientSession(UifClientSession cs) {
        // Does nothing when the client has no HTTP session wrapper. Logout and release are guarded
        // separately, so release runs even when logout fails; both failures are only logged.
        HttpSessionImpl     hs = getCrmHttpSession(cs);

        if (hs != null) {
            Session     crmSession = hs.getCrmSession();

            if (crmSession != null) {
                try {
                    crmSession.logout();
                }
                catch(Exception e) {
                    LOGGER.log(LogLevel.WARNING, e.getMessage(), e);
                }
                try {
                    crmSession.release();
                }
                catch(Exception e) {
                    LOGGER.log(LogLevel.WARNING, e.getMessage(), e);
                }
            }
            hs.removeAttribute ("SessionObject");
        }
    }

    /*
       If BOH is implemented, stores the user's boh_be id as the "BE" session attribute
     */
    private void invokePostLoginHook(Session session) {
        // Runs only when this configuration item's string form is exactly "1".
        Object cfgBohItem = session.getItem("Config_itm.BOH implemented.i_value");       
        if(cfgBohItem != null && cfgBohItem.toString().equals("1")) {
           Generic boBoh = null;
           Generic boUser = null;
           BoContext boContext = session.getBoContextInGT();
           // A user query filtered by the session's login name, with a boh_be child joined through
           // "switch_user2boh_be", so one query fetches both.
           boUser = boContext.createGenericBO("user");
           boUser.setDataFields("*");
           boUser.addFilterCondition("login_name", "=", (String)session.getItem("user.login_name"));
           boBoh = boContext.createGenericBO("boh_be");
           boBoh.setDataFields("objid, id");
           boBoh.setParentBO(boUser);
           boBoh.setParentRelation("switch_user2boh_be");
           boContext.query();

           // If boh-be is set get the id.
           if ( boBoh.getCount() > 0 ) {
               // The id of the current boh_be row, when it is not null, becomes the "BE" session
               // attribute.
               Object id = boBoh.getValue("id");
               if ( id != null )
                   session.setAsmAttribute("BE", id.toString());
           }
           // The child, the parent and then the context are released once the lookup is done.
           boBoh.release();
           boBoh = null;
           boUser.release();
           boUser = null;
           boContext.release();
           boContext = null;
        }
    }
    /**
     * Rewrites the AIF result map in place through entry.setValue, which changes values without
     * adding or removing keys. Collections containing Xvos become Object[] with each Xvo replaced
     * by an Xdo; Xvo arrays and VoBase arrays become Xdo[]; single Xvo and VoBase values become
     * single Xdos. Any other value is left as it is.
     */
    private void     convertAifResultsToXdo( UifClientSession cs, Map aifResults )
    {
        HttpSessionImpl     httpSession = getCrmHttpSession(cs);

        // Reuses the BoContext that callBack published for this thread; a context created here is
        // released in the finally block.
        boolean bContextCreated = false;
        BoContext       boContext = (BoContext)httpSession.getAttribute("boContext" + Thread.currentThread().getId());
        if (boContext == null)
        {
            Session clfySession = getCrmSession(cs);
            boContext = clfySession.createBoContext();
            bContextCreated = true;
        }
        try {
            Set     entries = aifResults.entrySet();
            Iterator    iter = entries.iterator();
            while(iter.hasNext()) {
                Map.Entry   entry = (Map.Entry)iter.next();
                String      key= (String)entry.getKey();
                Object      val = entry.getValue();
                if ( val instanceof Collection )
                {
                    Object[]  arrVal  = ((Collection)val).toArray();
                    boolean bFoundXvo = false;
                    for (int k = 0; k < arrVal.length; k++)
                    {
                        Object  obj = arrVal[k];
                        if ( obj instanceof Xvo )
                        {
                            bFoundXvo = true;
                            Xdo xdoResult = (Xdo) getXdoFactory().createXdo( obj.getClass().getName() );                   
                            XbeanSvcInvoker.convertXvoToXdo( boContext, (Xvo)obj, xdoResult );                                        
                            arrVal[k] = xdoResult;                 
                        }
                    }
                    // A collection is replaced only if it held at least one Xvo, so a list of
                    // plain values keeps its Collection type; a list holding an Xvo and "s"
                    // becomes an Object[] holding an Xdo and "s".
                    if (bFoundXvo) {
                        // replace in aifResults map the (Collection) val with the converted array
                        entry.setValue(arrVal);
                    }
                }
                else if ( val != null && val.getClass().isArray() && (Xvo.class).isAssignableFrom( val.getClass().getComponentType() ) )
                {                               
                    Xdo xdoResult;
                    int nLength  = Array.getLength(val);
                    Xdo[] arrVal = new Xdo[nLength];               

                    for ( int k = 0; k < nLength; k++ )
                    {
                        Object obj = Array.get(val,k);
                        Xdo cc = (Xdo) getXdoFactory().createXdo( obj.getClass().getName() );
                        XbeanSvcInvoker.convertXvoToXdo( boContext, (Xvo)obj, cc );
                        arrVal[k] = cc;
                    }
                    entry.setValue(arrVal);                
                }
                else if ( val instanceof Xvo )
                {
                    Xdo xdoResult = (Xdo) getXdoFactory().createXdo( val.getClass().getName() );                   
                    XbeanSvcInvoker.convertXvoToXdo( boContext, (Xvo)val, xdoResult );                    
                    entry.setValue(xdoResult);
                }
                else if ( val != null && val.getClass().isArray() && (VoBase.class).isAssignableFrom( val.getClass().getComponentType() ) )
                {                               
                    Xdo xdoResult;
                    VoClass       voClass;
                    Object[]        getter;
                    int nLength  = Array.getLength(val);
                    Xdo[] arrVal = new Xdo[nLength];               

                    for ( int k = 0; k < nLength; k++ )
                    {
                        Object obj = Array.get(val,k);
                        voClass = VoClass.findVoClass(obj.getClass());
                        getter = voClass.getFieldInfo(false);
                        xdoResult = (Xdo)XbeanSvcInvoker.invokeGetters( boContext, getter, voClass, obj );
                        arrVal[k] = xdoResult;
                    }
                    entry.setValue(arrVal);                
                }
                else if ( val instanceof VoBase)
                {         
                    VoClass       voClass;
                    Object[]        getter;
                    Xdo             xdoResult;
                    voClass = VoClass.findVoClass(val.getClass());
                    getter = voClass.getFieldInfo(false);
                    xdoResult = XbeanSvcInvoker.invokeGetters( boContext, getter, voClass, val );
                    entry.setValue(xdoResult);
                }
            }
        } finally{
                  if (boContext != null && bContextCreated)
                      boContext.release();
        }

        return;
    }

    /**
     * Returns null until initClientSession has stored the wrapper; getCrmSession dereferences it,
     * so it must not be called before login.
     */
    private static HttpSessionImpl getCrmHttpSession(UifClientSession cs)
    {
        return (HttpSessionImpl)cs.getAttribute("CrmUifHttpSession");
    }

    private static Session getCrmSession(UifClientSession cs)
    {
        return getCrmHttpSession(cs).getCrmSession();
    }

    /**
     * Returns the one factory shared by every adapter instance.
     */
    public static XdoFactory getXdoFactory() {
        return s_XdoFactory;
    }
}

package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.perf.util.RequestData;
import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.webframework.ProcessInstance;
import com.dalvatec.procmgr.webframework.ProcessState;
import com.dalvatec.sam.FocusObject;
import com.dalvatec.sam.FocusObjectImpl;
import com.dalvatec.util.trace.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Worker bean that drives process manager instances and keeps them
 * in the session between requests.
 * Uses the CDOs clfyProcWBCdo, clfyProcStateCdo and clfyProcStatusCdo.
 **/
public class ProcessMgrWB extends WorkerBeanImpl
{
	/** The CDO name for the work bean */
	public static final String PMWB_CDO = "clfyProcWBCdo";
	/** the attribute name of process request */
	public static final String PMWB_CDO_PMREQUEST = "pmRequest";
	/** the attribute name of process Object id */
	public static final String PMWB_CDO_PROCOBJID = "procObjid";
	/** the attribute name of process name */
	public static final String PMWB_CDO_PROCNAME = "procName";
	/** the attribute name of process version */
	public static final String PMWB_CDO_PROCVERSION = "procVersion";
	/** the attribute name of Focus Object id */
	public static final String PMWB_CDO_FOCUSOBJID = "focusObjid";
	/** the attribute name of Focus Object Type */
	public static final String PMWB_CDO_FOCUSTYPE = "focusType";
	/** the attribute name of process instance id */
	public static final String PMWB_CDO_PIOBJID = "piObjid";
	/** the session attribute name to save linked hash table of process instance */
	public static final String PMWB_SESSATTR_PROCINST = "ProcessManagerInstances";
	
	/** the object of class com.dalvatec.procmgr.webframework.ProcessInstance */
	private ProcessInstance m_ProcInst = null;
	/** the linked hash table of process instance */
	private LinkedHashMap m_lhmapProcInst = null;
	
	/**
	 * Sets the refresh parameters so that the parent window is
	 * neither refreshed nor closed.
	 **/
	private void setMessageBeanForPM( HttpServletRequest httpservletrequest)
	{
		// Reuse the MessageBean already on the request so that other settings made on it during
		// this request are kept; create and attach one only when none exists.
		com.mellano.fesdk.webframework.MessageBean wbMessageBean = (com.mellano.fesdk.webframework.MessageBean)httpservletrequest.getAttribute("MessageBean");
		
		if (wbMessageBean == null)
		{
			wbMessageBean = getMessageBean();
			httpservletrequest.setAttribute("MessageBean", wbMessageBean);
		}
		
		// Existing refresh parameters are kept; only the two keys below are overwritten.
		Hashtable hashRefParams = (Hashtable)wbMessageBean.getAttribute("WM_REFRESH_PARAMS");
		
		if (hashRefParams == null)
		{
			hashRefParams = new Hashtable();
		}
		
		hashRefParams.put("PARENT_REFRESH", "false_always");
		hashRefParams.put("PARENT_CLOSE", "false");
		wbMessageBean.setAttribute("WM_REFRESH_PARAMS", hashRefParams);
	}
	
	public void processIncomingRequest(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, BeanFactory beanfactory)
	{
		//For performance time logging
		RequestData reqData = null;
		String lineToPrint = null;
		long startid = -1;
		long startidCdo = -1;
		
		String functionName;
		functionName =  "ProcMgr processIncomingRequest";
		Trace.entry(m_TraceComp, functionName);

		//For user processing time logging
		if ((reqData = m_Perf.openRequestLog(httpservletrequest))  != null)
		{
			lineToPrint = "processIncomingRequest-->firstBegin";
			startid = m_Perf.beginTrace(reqData, this, "processIncomingRequest", lineToPrint);
		}
		//End of user processing time logging
		
		try
		{
			m_BeanFactory = beanfactory;

			// Keep the parent window from being refreshed or closed.
			setMessageBeanForPM( httpservletrequest);
			
			// When a login bean is configured it runs first, and a non-null next page ends the
			// request before any CDO or process work is done.
			if (m_LoginBeanName != null)
			{
				m_LoginBean = (LogonBaseWB) m_BeanFactory.createObject(m_LoginBeanName);
				String nextPg = m_LoginBean.processLogonRequest(httpservletrequest, httpservletresponse, beanfactory);
				
				Trace.info(m_TraceComp, "m_LoginBeanName: " + m_LoginBeanName);
				Trace.info(m_TraceComp, "login next page: " + nextPg);
				
				if (nextPg != null)
				{
					setNextPage(nextPg);
					return;
				}
				
			}
			
			// The session and the CBO session must be in place before createCDO and
			// ProcessMgrRequest, which read m_ClfySession and the session cache.
			HttpSession httpsession = httpservletrequest.getSession();

			setJspUtil((JspUtil)httpservletrequest.getAttribute("JspUtil"));

			m_ClfySession = (com.dalvatec.cbo.Session)httpsession.getAttribute("SessionObject");
					
			Trace.debug(m_TraceComp,"Setting CDO");
			
			//For user processing time logging
			if ((reqData = m_Perf.openRequestLog(httpservletrequest))  != null)
			{
				lineToPrint = "processIncomingRequest-->createCDO";
				startidCdo = m_Perf.beginTrace(reqData, this, "processIncomingRequest", lineToPrint);	
			}
			//End of user processing time logging
			
			createCDO(httpservletrequest);
			
			//For user processing time logging
			if (reqData != null)
				m_Perf.endTrace(reqData, this, "processIncomingRequest", lineToPrint, startidCdo);
			//End of user processing time logging

			init(httpservletrequest);
			
			//Set httpServletRequest object for a process instance.
			ProcessInstance.setHttpServletRequest( httpservletrequest );
			
			//Call process manager request
			ProcessMgrRequest( httpsession );
			
			//Indata Trace Information
			if (Trace.getFlag( m_TraceComp))
			{
				// Built only when tracing is on, because it walks every request parameter and
				// every value of each.
				Enumeration en = httpservletrequest.getParameterNames();
				Trace.indata (m_TraceComp, "Calling indata");
				StringBuffer strValue = new StringBuffer();
				
				while (en.hasMoreElements())
				{
					String name = en.nextElement().toString();
					String[] values = httpservletrequest.getParameterValues(name);
					
					if (values != null)
					{
						for (int i=0; i<values.length; i++)
						{
							strValue.append(name + " [" + i + "] = " + values[i] + '\n');
						}
					}
				}
				
				Trace.indata( m_TraceComp, strValue.toString());
				Trace.indata (m_TraceComp, m_strCDOXML);
			}
				
			//For user processing time logging
			if (reqData != null)
			{
				lineToPrint = "processIncomingRequest-->End";
				startid = m_Perf.beginTrace(reqData, this, "processIncomingRequest", lineToPrint);
			}
			//End of user processing time logging

		}
		catch(Exception e)
		{
			// Any exception from login, CDO setup or the process request ends up here, and the
			// trace exit below still runs.
			processError(httpservletrequest, httpservletresponse, e);
		}

		Trace.exit(m_TraceComp, "End ProcessMgrWB processIncomingRequest");
	}
	
	/**
	 * Process Manager Request
	 */
	protected void ProcessMgrRequest(HttpSession httpsession)
	{
		//Get the process manager request and state CDOs
		Cdo pmCdo = m_CDOManager.getCdoByName(ProcessMgrWB.PMWB_CDO);
		// Without the request CDO there is nothing to dispatch, so the request is ignored.
		if (pmCdo == null)
		{
			Trace.info(m_TraceComp,  ProcessMgrWB.PMWB_CDO + " is not defined.");
			return;
		}
		
		Cdo stateCdo = m_CDOManager.getCdoByName("clfyProcStateCdo");

		//Get Process Manager Request: Start, Continue, Cancel, Restart, or Cold Continue
		String strRequest = pmCdo.getFieldValue(ProcessMgrWB.PMWB_CDO_PMREQUEST);
		
		//Get Process Instance Cache from Session Scope
		m_lhmapProcInst = (LinkedHashMap)httpsession.getAttribute(ProcessMgrWB.PMWB_SESSATTR_PROCINST);
		if (m_lhmapProcInst == null)
		{
			m_lhmapProcInst = new LinkedHashMap();
			httpsession.setAttribute(ProcessMgrWB.PMWB_SESSATTR_PROCINST, m_lhmapProcInst);
		}
				
		// Each action is accepted either as its number or as its name, and the name is matched
		// without regard to case.
		if (strRequest.equals("0") ||
			strRequest.equalsIgnoreCase("start"))
		{
			//Process pmreq/start: Create New Process
			CreateProcessInst( pmCdo );
		}
		else if (strRequest.equals("1") ||
				strRequest.equalsIgnoreCase("continue"))
		{
			//Process pmreq/continue
			ContinueProcessInst( stateCdo );
		}
		else if (strRequest.equals("2") ||
				strRequest.equalsIgnoreCase("coldcontinue"))
		{
			//Process pmreq/cold continue
			ColdContProcessInst( stateCdo );
		}
		else if ((strRequest.equals("3") ||
				strRequest.equalsIgnoreCase("cancel")))
		{
			//Process pmreq/cancel
			CancelProcessInst( stateCdo );
		}
		else if ((strRequest.equals("4") ||
				strRequest.equalsIgnoreCase("restart")))
		{
			//Process pmreq/restart
			CancelStartProcessInst( stateCdo, pmCdo );
		}
		else
		{
			Trace.info(m_TraceComp, "PM request action is not defined.");
			return;
		}

		if (m_ProcInst == null)
		{
			Trace.info(m_TraceComp, "Process instance is not defined.");
			return;
		}

		//Copy all process manager CDOs to the worker bean for status 1, otherwise only the status CDO.
		int intStatus = m_ProcInst.getStatus();

		
		
		if (m_ProcInst != null)
		{
			// Status 1 sends every CDO and CDO collection of the instance back to the page; any
			// other status sends only the status CDO.
			if (intStatus == 1)
			{
				CopyAllPmCdo();
			}
			else
			{
				CopyStatusCdo();
			}
		}
		else
		{
			CopyStatusCdo();
		}
		
		//Remove all process instance caches for statuses 0, 3, 4, 5 and 6.
		switch (intStatus) 
		{
		case 0:
		case 3:
		case 4:
		case 5:
		case 6:
			removeAllProcessInstCache();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Create a new Process Instance and Store the Process Instance
	 */
	protected void CreateProcessInst(Cdo pmCdo)
	{
		//Get the process to start and its focus object from the CDO
		String strProcObjid = pmCdo.getFieldValue(ProcessMgrWB.PMWB_CDO_PROCOBJID);
		
		String strFocusObj = pmCdo.getFieldValue(ProcessMgrWB.PMWB_CDO_FOCUSOBJID);
		String strFocusType = pmCdo.getFieldValue(ProcessMgrWB.PMWB_CDO_FOCUSTYPE);
		String strProcName = pmCdo.getFieldValue(ProcessMgrWB.PMWB_CDO_PROCNAME);
		
		/** the object of com.dalvatec.sam.FocusObject */
		FocusObject focusObj = new FocusObjectImpl(strFocusType, strFocusObj);
		
		// A process objid takes precedence over a process name; the version is read only when
		// starting by name.
		if ( !strProcObjid.equals(""))
		{
			m_ProcInst = new ProcessInstance(strProcObjid, focusObj);
		} 
		else if ( !strProcName.equals(""))
		{
			String strProcVer = pmCdo.getFieldValue(ProcessMgrWB.PMWB_CDO_PROCVERSION);
			m_ProcInst = new ProcessInstance( strProcName, strProcVer, focusObj);
		}
		else {
			Trace.info(m_TraceComp, "Warning: focusObjid and procName are not defined for a start request.");
			return;
		}
		// The ids used for the cache key exist only after the instance has proceeded, so it is
		// cached afterwards and only when it has a process instance objid.
		ProceedProcessInst();
		ProcessState procState = m_ProcInst.getProcessState();
		String piObjid = procState.getProcInstObjid();
		String gpObjid = procState.getGroupInstObjid();
		String acObjid = procState.getActionInstObjid();
		if ((piObjid != null) && !piObjid.equals(""))
		{
			// The key joins the three objids with no separator and skips null parts, e.g. pi "12",
			// group "3", action "45" give "12345", or "12" alone when the group and action are
			// null.
			String instKey = piObjid;
			if (gpObjid != null) instKey += gpObjid;
			if (acObjid != null) instKey += acObjid;
			m_lhmapProcInst.put(instKey, m_ProcInst);
		}
	}

	/**
	 * Initialize a Process Instance Object using Process State Info
	 */
	private void initProcessInst( Cdo stateCdo )
	{
		RequestData reqData = null;
		String lineToPrint = null;
		long startid = -1;
		
		
		// When the state has no process instance objid, nothing is looked up or created and
		// m_ProcInst is left as it was.
		if ((reqData = m_Perf.openRequestLog(m_ClfySession))  != null)
		{
			lineToPrint = "initProcessInst@--Create Process State";
			startid = m_Perf.beginTrace(reqData, this, "initProcessInst", lineToPrint);
		}
		
		ProcessState procState = new ProcessState(stateCdo);
		
		m_Perf.endTrace(reqData, this, "initProcessInst", lineToPrint, startid);

		
		
		String piObjid = procState.getProcInstObjid();
		String gpObjid = procState.getGroupInstObjid();
		String acObjid = procState.getActionInstObjid();
		if ((piObjid != null) && !piObjid.equals(""))
		{
			String instKey = piObjid;
			if (gpObjid != null) instKey += gpObjid;
			if (acObjid != null) instKey += acObjid;
			// A cached instance is reused, so state built up in earlier requests carries over;
			// otherwise a new one is rebuilt from the state CDO and cached.
			if (m_lhmapProcInst.containsKey(instKey))
			{
				m_ProcInst = (ProcessInstance)m_lhmapProcInst.get(instKey);
			}
			else
				
			{
				if (reqData != null)
				{
					lineToPrint = "initProcessInst@--Create Process Instance";
					startid = m_Perf.beginTrace(reqData, this, "initProcessInst", lineToPrint);
				}
				m_ProcInst = new ProcessInstance(procState);
				m_Perf.endTrace(reqData, this, "initProcessInst", lineToPrint, startid);
				
				m_lhmapProcInst.put(instKey, m_ProcInst);
			}
		}
	}
	
	/**
	 * Update Process Instance when the process has been changed
	 */
	private void updateProcessInst( Cdo currentStateCdo )
	{
		// The key the instance was cached under comes from the incoming state CDO, while the key
		// it should now have comes from the instance after it proceeded, so the entry is moved
		// from the old key to the new one.
		ProcessState currentProcState = new ProcessState(currentStateCdo);
		String currentPiObjid = currentProcState.getProcInstObjid();
		String currentGpObjid = currentProcState.getGroupInstObjid();
		String currentAcObjid = currentProcState.getActionInstObjid();
		String newPiObjid = m_ProcInst.getProcInstObjid();
		String newGpObjid = m_ProcInst.getGroupInstObjid();
		String newAcObjid = m_ProcInst.getActionInstObjid();
		if ((currentPiObjid != null) && !currentPiObjid.equals(""))
		{
			String currentInstKey = currentPiObjid;
			if (currentGpObjid != null) currentInstKey += currentGpObjid;
			if (currentAcObjid != null) currentInstKey += currentAcObjid;
			m_lhmapProcInst.remove(currentInstKey);
			// When proceeding leaves no process instance objid, the old entry is removed and
			// nothing is added.
			if ((newPiObjid != null) && !newPiObjid.equals(""))
			{
				String newInstKey = newPiObjid;
				if (newGpObjid != null) newInstKey += newGpObjid;
				if (newAcObjid != null) newInstKey += newAcObjid;
				m_lhmapProcInst.put(newInstKey, m_ProcInst);
			}
		}
	}
	
	/**
	 * Remove all process instance caches
	 */
	private void removeAllProcessInstCache()
	{
		m_lhmapProcInst.clear();
	}
	
	/**
	 * Remove process instance cache from memory
	 */
	private void removeProcessInstCache()
	{
		if (m_ProcInst != null)
		{
			ProcessState procState = m_ProcInst.getProcessState();
			String piObjid = procState.getProcInstObjid();
			String gpObjid = procState.getGroupInstObjid();
			String acObjid = procState.getActionInstObjid();
			if ((piObjid != null) && !piObjid.equals(""))
			{
				String instKey = piObjid;
				if (gpObjid != null) instKey += gpObjid;
				if (acObjid != null) instKey += acObjid;
				if (m_lhmapProcInst.containsKey(instKey))
				{
					m_lhmapProcInst.remove(instKey);
				}
			}
		}
	}

	/**
	 * continue a Process Instance Object using Process State Info
	 */
	
	protected void ContinueProcessInst( Cdo stateCdo )
	{
		initProcessInst(stateCdo);
		if (m_ProcInst == null) return;
		ProceedProcessInst();
		updateProcessInst(stateCdo);
	}
	
	/**
	 * Cold Continue a Process Instance Object
	 */
	protected void ColdContProcessInst(Cdo stateCdo)
	{
		// Clearing the cache first means initProcessInst always rebuilds the instance from the
		// state CDO instead of reusing a cached one.
		removeAllProcessInstCache();
		initProcessInst(stateCdo);
		if (m_ProcInst == null) return;
		m_ProcInst.setColdProceed(true);
		ProceedProcessInst();
		updateProcessInst(stateCdo);
		// Reset so that the cached instance proceeds normally on a later continue request.
		m_ProcInst.setColdProceed(false);
	}
	
	/**
	 * cancel a Process Instance Object using Process State Info
	 */
	protected void CancelProcessInst( Cdo stateCdo )
	{
		initProcessInst(stateCdo);
		if (m_ProcInst == null) return;
		m_ProcInst.cancelInstance(m_ClfySession);
		// After a cancel every cached instance in this session is dropped, not just the cancelled
		// one.
		removeAllProcessInstCache();
	}
	
	/**
	 * cancel and start a Process Instance Object
	 */
	protected void CancelStartProcessInst( Cdo stateCdo, Cdo procCdo )
	{
		// Cancel runs first and clears the cache, so the new instance is the only entry left
		// afterwards.
		CancelProcessInst(stateCdo);
		CreateProcessInst(procCdo);
	}
	
	/**
	 * Proceed a Process Instance that has a CdoManager
	 */
	private void ProceedProcessInst()
	{
		/** the request data for performance logging */
		RequestData reqData = null;
		String lineToPrint = null;
		String lpomsLineToPrint = "       LPOMSTIME";
		String ppomsLineToPrint = "       PPOMSTIME";
		long startid = -1;
		
		// The instance works on this bean's CDO manager, so the request CDOs it reads and writes
		// are the ones of this request.
		m_ProcInst.setCdoManager(m_CDOManager);
		
		if ((reqData = m_Perf.openRequestLog(m_ClfySession))  != null) {
			lineToPrint = "ProceedProcessInst@--Proceed Process Instance";
			startid = m_Perf.beginTrace(reqData, this, "ProceedProcessInst", lineToPrint);
			m_ClfySession.getItem("misc.lpomstime");
			m_ClfySession.getItem("misc.ppomstime");
		}

		m_ProcInst.proceed( m_ClfySession );
		if ((reqData!=null))
		{
			// These timing items are read only when performance logging is active, and the casts
			// require them to be Integer values.
			Integer lLPOMSTime = (Integer)m_ClfySession.getItem("misc.lpomstime");
			Integer lPPOMSTime = (Integer)m_ClfySession.getItem("misc.ppomstime");

			m_Perf.insertTrace(m_reqData, lLPOMSTime.longValue(), this, "ProceedProcessInst", lpomsLineToPrint, startid);
			m_Perf.insertTrace(m_reqData, lPPOMSTime.longValue(), this, "ProceedProcessInst", ppomsLineToPrint, startid);
			
			m_Perf.endTrace(reqData, this, "ProceedProcessInst", lineToPrint, startid);
		}
	}

	/**
	 * Transfer all CDOs and CDO collections in Process Manager to WorkBean
	 */
	protected void CopyAllPmCdo()
	{
		// Missing CDOs and collections are created on this bean, and every copy is marked so that
		// it goes out in the response.
		CdoManager inCdoMgr = m_ProcInst.getCdoManager();

		Vector v = inCdoMgr.getCdoNameList();

		for (int i = 0; i < v.size(); i++ )
		{
			String name = (String)v.get(i);
			Cdo inCdo = inCdoMgr.getCdoByName( name );
			Cdo outCdo = m_CDOManager.getCdoByName( name );
			if( outCdo == null)
			{
				outCdo = m_CDOManager.createCdo( name );
			}
			outCdo.copy( inCdo );
			outCdo.markResponse();
		}

		Vector v2 = inCdoMgr.getCdoColNameList();

		for (int i = 0; i < v2.size(); i++ )
		{
			String name = (String)v2.get(i);
			CdoCol inCol = inCdoMgr.getCdoColByName( name );
			CdoCol outCol = m_CDOManager.getCdoColByName(name);
			if( outCol == null )
			{
				outCol = m_CDOManager.createCdoCol(name);
			}
			outCol.copy( inCol );
			outCol.markResponse();
		}

		// The status CDO is copied separately only when the instance's own CDOs did not already
		// supply one.
		Cdo statusCdo = m_CDOManager.getCdoByName( "clfyProcStatusCdo");
		if (statusCdo == null)
		{
			CopyStatusCdo();
		}
	}

	/**
	 * Transfer Process Manager Status Information to WorkBean
	 */
	protected void CopyStatusCdo()
	{
		Cdo inCdo = m_ProcInst.getStatusCdo(m_ClfySession);
		// A status CDO is created on every call and filled from the instance's current status.
		Cdo outCdo = m_CDOManager.createCdo("clfyProcStatusCdo");
		outCdo.copy(inCdo);
		outCdo.markResponse();
	}
}

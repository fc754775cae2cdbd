package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKPerfImpl;
import com.mellano.fesdk.webframework.SDKWorkerBean;
import com.mellano.fesdk.webframework.perf.PerfConst;
import com.mellano.fesdk.webframework.perf.PerfEnableObject;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrData;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrStaticData;
import com.mellano.fesdk.webframework.perf.util.ClfyHashMap;
import com.mellano.fesdk.webframework.perf.util.RequestData;
import com.mellano.fesdk.webframework.perf.util.RequestDataEntry;
import com.dalvatec.cbo.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Session-aware layer over SDKPerfImpl. Each public entry checks isEnableAll first. When logging
 * is disabled it does nothing and returns null, 0 or nothing, so callers must accept those
 * results.
 */
public class ClfyPerfImpl extends SDKPerfImpl implements InterfaceClfyPerf
{
	/**
	 * @param POEnable
	 */
	public ClfyPerfImpl(PerfEnableObject POEnable)
	{
		super(POEnable);
	}

	/**
	 * Open a new request with the given HTTPServletRequest.
	 * 
	 * @param request
	 *            HttpServletRequest that contains all the information to create the User object.
	 * @return the request object for the request that is just started.
	 */
	public RequestData openRequestLog(HttpServletRequest request)
	{
		if (!m_POEnable.isEnableAll())
		{
			return null;
		}

		// The session lookup below creates an HTTP session when the request has none, so opening a
		// request log can start one.
		HttpSession sess = null;
		Session clfysess = null;

		// Get SessionObject
		if ((sess = request.getSession()) == null)
		{
			return null;
		}
		else
		{
			// Only requests whose HTTP session holds a "SessionObject" attribute are logged; the
			// user is identified by its "user.login_name" item.
			clfysess = (Session) sess.getAttribute("SessionObject");
			if (clfysess == null)
			{
				return null;
			}
		}

		return openRequestLog(request, (String) clfysess.getItem("user.login_name"));
	}

	/**
	 * Both overloads are no-ops while logging is disabled.
	 */
	public void ClfyPutClntRequestData(CdoCol clntReqData, Object key)
	{
		if (!m_POEnable.isEnableAll())
		{
			return;
		}
		super.putClntRequestData(clntReqData, key);
	}

	public void ClfyPutClntRequestData(CdoCol clntReqData, Object key, Object reqKey)
	{
		if (!m_POEnable.isEnableAll())
		{
			return;
		}
		super.putClntRequestData(clntReqData, key, reqKey);
	}

	/**
	 * Gathers the user records held in the perf object's map; null values are skipped, so the
	 * result never holds null.
	 */
	private Collection ClfyGetUsrDataAll()
	{
		Object ret = new ArrayList();
		Iterator itr = m_PO.getClfyHashMap().values().iterator();

		while (itr.hasNext())
		{
			PerfUsrData uspd = (PerfUsrData) itr.next();
			if (uspd != null)
			{
				((ArrayList) ret).add(uspd);
			}
		}
		return (Collection) ret;
	}

	/**
	 * Builds one row per user session record; times are written as decimal strings of the stored
	 * long values.
	 */
	public CdoCol ClfyGetUsrSessnInfoAll()
	{
		CdoCol cdoCol = new CdoCol("UsrSessnInfoAll");
		Cdo cdo = null;
		Collection usrDataArr = null;

		usrDataArr = ClfyGetUsrDataAll();
		Iterator it = usrDataArr.iterator();

		while (it.hasNext())
		{
			PerfUsrData ussd = (PerfUsrData) it.next();

			cdo = (Cdo) cdoCol.addNew();

			// The record key must be a String or this cast fails.
			cdo.setField("session_id", (String) ussd.getKey());
			cdo.setField("user_id", ussd.getStaticData().getUserId());
			cdo.setField("first_name", ussd.getStaticData().getFirstName());
			cdo.setField("last_name", ussd.getStaticData().getLastName());
			cdo.setField("starttime", Long.toString(ussd.getStaticData().getInitTime()));
			cdo.setField("endtime", Long.toString(ussd.getStaticData().getEndTime()));
			cdo.setField("clientIP", ussd.getStaticData().getRemoteIP());
			cdo.setField("servername", ussd.getStaticData().getServerName());
			cdo.setField("serverIP", ussd.getStaticData().getServerIP());

		}

		return cdoCol;
	}

	public CdoCol ClfyGetServerRequestDataEntryAll(Object key, Object reqKey)
	{
		CdoCol cdoCol = new CdoCol("DataEntryAll");
		// An unknown session key gives null, while a known session with an unknown request gives
		// an empty collection.
		PerfUsrData usrSessn = (PerfUsrData) getHashMap().get(key);

		if (usrSessn == null)
		{
			return null;
		}

		RequestData reqData = usrSessn.getServerData().getRequestData(reqKey);
		if (reqData == null)
		{
			return cdoCol;
		}

		ArrayList dataEntries = new ArrayList();
		dataEntries = reqData.getDataEntries();

		Iterator it = dataEntries.iterator();

		while (it.hasNext())
		{
			Cdo cdo = (Cdo) cdoCol.addNew();
			RequestDataEntry reqDataEntry = (RequestDataEntry) it.next();

			cdo.setField("id", Long.toString(reqDataEntry.getId()));
			cdo.setField("callerType", reqDataEntry.getCallerType());
			cdo.setField("callerName", reqDataEntry.getCallerName());
			cdo.setField("funcName", reqDataEntry.getFuncName());
			cdo.setField("msgType", PerfConst.typeRequestEntry.get(new Integer(reqDataEntry
					.getType())).toString());

			cdo.setField("notes", reqDataEntry.getNotes());
			cdo.setField("startId", Long.toString(reqDataEntry.getStartId()));
			cdo.setField("time", Long.toString(reqDataEntry.getTimeStamp()));
		}

		return cdoCol;
	}

	/**
	 * Builds one row per request of the given session; an unknown session key gives null.
	 */
	public CdoCol ClfyGetRequestDataAll(Object key)
	{
		CdoCol cdoCol = new CdoCol("RequestAll");
		PerfUsrData usrSessn = (PerfUsrData) getHashMap().get(key);

		if (usrSessn == null)
		{
			return null;
		}

		ClfyHashMap requests = usrSessn.getServerData().getRequests();
		Collection requestData = requests.values();

		Iterator it = requestData.iterator();

		while (it.hasNext())
		{
			Cdo cdo = (Cdo) cdoCol.addNew();
			RequestData reqData = (RequestData) it.next();
			// Request keys must be Strings for this cast to succeed.
			cdo.setField("id", (String) reqData.getKey());
			cdo.setField("callername", reqData.getOperation());
			cdo.setField("nextpage", reqData.getNextPageName());
			cdo.setField("starttime", Long.toString(reqData.getStartTime()));
			cdo.setField("endtime", Long.toString(reqData.getEndTime()));
		}
		return cdoCol;
	}

	public CdoCol ClfyGetClntRequestData(Object key, Object reqKey)
	{
		PerfUsrData usrSessn = (PerfUsrData) getHashMap().get(key);

		// Null when either the session or the request is unknown.
		if (usrSessn == null || usrSessn.getServerData().getRequestData(reqKey) == null)
		{
			return null;
		}

		// The client data is turned into XML text with toString and parsed by a new CdoManager on
		// every call; only its "clientPerfData" collection is returned.
		if (usrSessn.getServerData().getRequestData(reqKey).getClntData() != null)
		{
			CdoManager cdoManager = new CdoManager();
			String str = usrSessn.getServerData().getRequestData(reqKey).getClntData().toString();
			cdoManager.setXML(str);
			return cdoManager.getCdoColByName("clientPerfData");
		}

		// Reached only when the client data is null, so this returns null.
		return (CdoCol) usrSessn.getServerData().getRequestData(reqKey).getClntData();
	}

	/**
	 * Begin to trace the function call.
	 * 
	 * @param reqData
	 * @param caller
	 * @param funcName
	 * @param notes
	 * @return
	 * 
	 * @see SDKPerfImpl#beginTrace(RequestData,String,String,String,String)
	 */
	public long beginTrace(RequestData reqData, Object caller, String funcName, String notes)
	{
		// 0 is returned as the trace id when logging is disabled.
		if (!m_POEnable.isEnableAll())
		{
			return 0;
		}

		// determine the caller type comparing with the standard kinds of
		// workerbeans
		String callerType = null;
		// The checks run in this order, so an object matching several types takes the first tag.
		// The same classification is repeated in insertTrace and endTrace, so a traced call is
		// tagged alike at both ends.
		if (caller instanceof SDKWorkerBean)
		{
			callerType = "SDKWB";
		}
		else if (caller instanceof WorkerBeanImpl)
		{
			callerType = "WB";
		}
		else if (caller instanceof LoadBean)
		{
			callerType = "LB";
		}
		else if (caller instanceof SaveBean)
		{
			callerType = "LB";
		}
		else
		{
			callerType = "OTHER";
		}

		// caller must not be null: it fails every instanceof check, and then getClass throws.
		return beginTrace(reqData, callerType, caller.getClass().getName(), funcName, notes);
	}

	/**
	 * Insert a manual trace ( complete trace with caller / function info ).
	 * 
	 * @param reqData the corresponding RequestData object
	 * @param timeStamp the beginning time of the first trace
	 * @param caller the caller object
	 * @param funcName the function name ( method name )
	 * @param notes customized information about this trace
	 * @param startId
	 */
	public void insertTrace(RequestData reqData, long timeStamp, Object caller, String funcName,
			String notes, long startId)
	{
		// Disabled logging makes this a no-op.
		if (!m_POEnable.isEnableAll())
		{
			return;
		}

		/*
		 * determine the caller type comparing with the standard kinds of workerbeans
		 * 
		 */
		String callerType = null;
		if (caller instanceof SDKWorkerBean)
		{
			callerType = "SDKWB";
		}
		else if (caller instanceof WorkerBeanImpl)
		{
			callerType = "WB";
		}
		else if (caller instanceof LoadBean)
		{
			callerType = "LB";
		}
		else if (caller instanceof SaveBean)
		{
			callerType = "LB";
		}
		else
		{
			callerType = "OTHER";
		}

		/*
		 * insert the trace
		 */
		insertTrace(reqData, timeStamp, callerType, caller.getClass().getName(), funcName, notes,
				startId);
	}

	/**
	 * End the trace for the function which started tracing by beginTrace() or insertTrace().
	 * 
	 * @param reqData
	 * @param caller
	 * @param funcName
	 * @param notes
	 * @param startId
	 * 
	 * @see SDKPerfImpl#beginTrace(com.mellano.fesdk.webframework.perf.util.RequestData,
	 *      java.lang.Object, java.lang.String, java.lang.String)
	 * @see SDKPerfImpl#insertTrace(com.mellano.fesdk.webframework.perf.util.RequestData, long,
	 *      java.lang.String, java.lang.String, java.lang.String, java.lang.String, long)
	 */
	public void endTrace(RequestData reqData, Object caller, String funcName, String notes,
			long startId)
	{
		if (!m_POEnable.isEnableAll())
		{
			return;
		}

		// determine the caller type comparing with the standard kinds of
		// workerbeans
		String callerType = null;
		if (caller instanceof SDKWorkerBean)
		{
			callerType = "SDKWB";
		}
		else if (caller instanceof WorkerBeanImpl)
		{
			callerType = "WB";
		}
		else if (caller instanceof LoadBean)
		{
			callerType = "LB";
		}
		else if (caller instanceof SaveBean)
		{
			callerType = "LB";
		}
		else
		{
			callerType = "OTHER";
		}

		// The caller's class name is recorded as the caller name, matching what beginTrace records
		// for the same object.
		endTrace(reqData, callerType, caller.getClass().getName(), funcName, notes, startId);
	}

	/**
	 * Opens the session log with given parameters.
	 * 
	 * @param request the reference to the HttpServletRequest instance.
	 * @param usrStaticData a static user information for the session log.
	 * @return the session tag.
	 */
	public Object openSessionLog(HttpServletRequest request, PerfUsrStaticData usrStaticData)
	{
		// Null is returned when logging is disabled or when the request's HTTP session has no
		// "SessionObject" attribute.
		if (!m_POEnable.isEnableAll())
		{
			return null;
		}

		Object key = null;
		HttpSession sess = null;
		Session clfysess = null;

		// getSession creates an HTTP session if the request has none.
		sess = request.getSession();
		if (sess == null)
		{
			return null;
		}
		else
		{
			clfysess = (Session) sess.getAttribute("SessionObject");
		}

		if (clfysess == null)
		{
			return null;
		}

		// The session tag is the key the log is opened under, and it is handed back to the caller.
		key = clfysess.getSessionTag();

		super.openSessionLog(key, request, usrStaticData);
		return key;
	}
}

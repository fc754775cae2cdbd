package com.mellano.fesdk.webframework.perf;

import com.dalvatec.webframework.ClfyPerfDumpFormatter;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrData;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrStaticData;
import com.mellano.fesdk.webframework.perf.util.RequestData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Performance log by session key: sessions open a log, requests of a session
 * open a request log, traced calls add start and end entries to it, and finished
 * requests are dumped to the log file when the settings ask for it. Every method
 * returns at once when the log is off.
 */
public class PerfImpl
{
	/** The request opened last on the current thread (thread context mode). */
	private static final ThreadLocal s_threadRequest = new ThreadLocal();

	protected PerfObject m_PO;
	protected PerfEnableObject m_POEnable;

	public PerfImpl(PerfEnableObject poEnable)
	{
		m_POEnable = poEnable;
		m_PO = PerfObject.createSingleInstance(poEnable);
	}

	/** @return the PerfUsrData by session key */
	public HashMap getHashMap()
	{
		return m_PO.getClfyHashMap();
	}

	protected PerfUsrData getUsrData(Object key)
	{
		return key == null ? null : (PerfUsrData) m_PO.getClfyHashMap().get(key);
	}

	/** Opens the log of a session with the given static data, unless the user is not to be logged. */
	protected void addSessionLog(Object key, PerfUsrStaticData staticData)
	{
		// Opens the log only for users the settings trace. staticData must not be null here.
		// HashMap.put replaces an existing log for the key, dropping its requests; only
		// openSessionLog checks for one first.
		if (m_POEnable.isEnableAll() && key != null && m_POEnable.isTraced(staticData.getUserId(), null))
		{
			m_PO.getClfyHashMap().put(key, new PerfUsrData(key, staticData, m_POEnable.getReqBucketSize()));
		}
	}

	/** Opens the log of a session that has none yet, the key standing for the user. */
	public void openSessionLog(String key)
	{
		if (m_POEnable.isEnableAll() && key != null)
		{
			// The check and the put run under the map's lock, so two calls of this method for one
			// key create a single log.
			synchronized (m_PO.getClfyHashMap())
			{
				if (getUsrData(key) == null)
				{
					// The key also serves as the user id checked by isTraced. All other static
					// fields are left empty.
					addSessionLog(key, new PerfUsrStaticData(key, "", "", "", "", ""));
				}
			}
		}
	}

	/** Ends the log of a session: its end time is set and its requests not yet dumped are dumped. */
	public void closeSessionLog(Object key)
	{
		PerfUsrData usr = m_POEnable.isEnableAll() ? getUsrData(key) : null;
		if (usr != null)
		{
			usr.getStaticData().setEndTime(System.currentTimeMillis());
			dumpAndClean(key, null, null);
		}
	}

	/** Opens the log of a new request of the session, which becomes its current request. */
	public RequestData openRequestLog(Object key, String operation)
	{
		return openRequestLog(key, operation, null);
	}

	protected RequestData openRequestLog(Object key, String operation, String nextPage)
	{
		PerfUsrData usr = m_POEnable.isEnableAll() ? getUsrData(key) : null;
		// Requests are filtered by operation only; the user was filtered when the session log was
		// opened.
		if (usr == null || !m_POEnable.isTraced(null, operation))
		{
			return null;
		}
		RequestData rd = new RequestData(m_PO.nextKey(), operation, nextPage);
		usr.getServerData().addRequest(rd);
		if (m_POEnable.isThreadContext())
		{
			// The thread-local is static, so it holds the request opened last on this thread by
			// any PerfImpl. It is never cleared here, so readers must check the end time.
			s_threadRequest.set(rd);
		}
		return rd;
	}

	/** @return the open request of the session, or of the current thread in thread context mode */
	protected RequestData getCurrentRequest(Object key, boolean byThread)
	{
		if (!m_POEnable.isEnableAll())
		{
			return null;
		}
		if (byThread && m_POEnable.isThreadContext())
		{
			RequestData rd = (RequestData) s_threadRequest.get();
			// A closed request stays in the thread-local. An end time of 0 marks it as still open.
			return rd != null && rd.getEndTime() == 0 ? rd : null;
		}
		PerfUsrData usr = getUsrData(key);
		return usr == null ? null : usr.getServerData().getCurrent();
	}

	/** Ends a request: its end time is set. */
	public void closeRequestLog(RequestData rd)
	{
		if (rd != null && m_POEnable.isEnableAll())
		{
			rd.setEndTime(System.currentTimeMillis());
		}
	}

	/** Starts a traced call. @return the id of its start entry, to be given to endTrace */
	public long beginTrace(RequestData rd, String callerType, String callerName, String funcName, String notes)
	{
		if (rd == null || !m_POEnable.isEnableAll())
		{
			// 0 means nothing was logged. Start entries carry 0 as their own start id.
			return 0;
		}
		return rd.addEntry(PerfConst.TYPE_START, callerType, callerName, funcName, notes, 0, System
				.currentTimeMillis());
	}

	/** Ends the traced call started with startId. */
	public void endTrace(RequestData rd, String callerType, String callerName, String funcName, String notes,
			long startId)
	{
		if (rd != null && m_POEnable.isEnableAll())
		{
			rd.addEntry(PerfConst.TYPE_END, callerType, callerName, funcName, notes, startId, System
					.currentTimeMillis());
		}
	}

	/** Adds a time measured elsewhere (timeStamp) to the traced call started with startId. */
	public void insertTrace(RequestData rd, long timeStamp, String callerType, String callerName, String funcName,
			String notes, long startId)
	{
		if (rd != null && m_POEnable.isEnableAll())
		{
			// Uses the caller's time stamp, not the current time.
			rd.addEntry(PerfConst.TYPE_INSERT, callerType, callerName, funcName, notes, startId, timeStamp);
		}
	}

	/**
	 * Writes the session's finished requests that were not written yet, and those
	 * the client has sent data for, to the log file through the dump formatter,
	 * once the session has gathered the settings' request count of them; then marks
	 * them written and drops their client data.
	 *
	 * @param rd the request just finished, or null
	 * @param clntData performance data the client sent for rd, or null
	 */
	public void dumpAndClean(Object key, RequestData rd, Object clntData)
	{
		PerfUsrData usr = m_POEnable.isEnableAll() && m_POEnable.isDump() ? getUsrData(key) : null;
		if (usr == null)
		{
			return;
		}
		if (rd != null && clntData != null)
		{
			rd.setClntData(clntData);
		}
		int waiting = 0;
		for (Iterator it = usr.getServerData().getRequests().values().iterator(); it.hasNext();)
		{
			RequestData r = (RequestData) it.next();
			// Counts requests that are finished and not yet written, plus any request that holds
			// client data, even one already written or still open. For example, 3 finished
			// unwritten requests and 1 open request with client data count 4.
			waiting += (r.getEndTime() != 0 && !r.isRequestDumped()) || r.getClntData() != null ? 1 : 0;
		}
		// While the session is open, writing waits for the settings' request count. For example,
		// with a count of 5, 4 waiting requests are held back. Once closeSessionLog has set the
		// end time, a single waiting request is enough.
		if (waiting == 0 || (waiting < m_POEnable.getReqCount() && usr.getStaticData().getEndTime() == 0))
		{
			return;
		}
		// The formatter gets the whole session log in a one-element list.
		new ClfyPerfDumpFormatter().dumpFlushedData(Collections.singletonList(usr));
		for (Iterator it = usr.getServerData().getRequests().values().iterator(); it.hasNext();)
		{
			RequestData r = (RequestData) it.next();
			// Open requests keep their client data, so they are counted again on the next call.
			if (r.getEndTime() != 0)
			{
				r.setRequestDumped(true);
				r.setClntData(null);
			}
		}
	}
}

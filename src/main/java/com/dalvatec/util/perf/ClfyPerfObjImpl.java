package com.dalvatec.util.perf;

import com.dalvatec.util.perf.usersession.RequestData;
import com.dalvatec.webframework.ClfyPerfImpl;

/**
 * Performance log of the Clarify controller, kept by the Clarify performance
 * log (ClfyPerfImpl). A request is finished, and dumped when the settings ask for
 * it, when its outermost traced call ends.
 */
public abstract class ClfyPerfObjImpl
{
	protected final ClfyPerfImpl m_impl;

	protected ClfyPerfObjImpl(ClfyPerfImpl impl)
	{
		m_impl = impl;
	}

	/** @return the id of the start entry, to be given to endTrace, or 0 when not logged */
	public long beginTrace(RequestData rd, Object caller, String funcName, String notes)
	{
		return rd == null ? 0 : m_impl.beginTrace(rd.getData(), caller, funcName, notes);
	}

	public void endTrace(RequestData rd, Object caller, String funcName, String notes, long startId)
	{
		if (rd != null)
		{
			m_impl.endTrace(rd.getData(), caller, funcName, notes, startId);
			// entry ids count from 1: the call started first is the outermost one
			if (startId == 1)
			{
				m_impl.closeRequestLog(rd.getData());
				m_impl.dumpAndClean(rd.getSessionKey(), rd.getData(), null);
			}
		}
	}
}

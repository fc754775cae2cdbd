/*
 * Ties a CBO session to an HTTP session: when this listener is unbound, valueUnbound closes the
 * performance logs for that HTTP session and logs out and releases the CBO session. A separate
 * busy flag, taken by getBusyFlag and cleared by freeBusyFlag, lets callers serialize work, with
 * waiters polling every BUSY_CHECK_INTERVAL milliseconds.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class CboHttpSessionListener implements HttpSessionBindingListener
{
	protected Session       m_Session    = null;
	protected ClfyPerfImpl          m_ClfyPerf   = null;
	private static int MAX_WAIT_TIME = 600000; // 10 minutes
	private static int BUSY_CHECK_INTERVAL = 20;  // 20 milliseconds
	private int busyFlag = 0;
	public void valueBound(HttpSessionBindingEvent event) {}
 
	/**
	 * Any exception is swallowed, and m_Session is cleared only after logout and release both
	 * succeed.
	 */
	public synchronized void valueUnbound(HttpSessionBindingEvent event) 
	{
		if (m_Session == null)
			return;
		else{
			try{
				m_ClfyPerf = ClfyPerfManager.getClfyPOImpl();
				m_ClfyPerf.closeRequestLog(m_ClfyPerf.openRequestLog(event.getSession()));				
				m_ClfyPerf.closeSessionLog(event.getSession());
				m_Session.logout();
				m_Session.release();
				m_Session = null;
			}
			catch (Exception e) {}
		}
	}

	public void setSession(Session ClfySession)
	{
		m_Session = ClfySession;
	}
	
	public Session getSession()
	{
		return m_Session;
	}
	
	public void getBusyFlag()
	{
		int count = 0;		
		while (tryGetBusyFlag()== false )
		{
			try
			{
				Thread.sleep(BUSY_CHECK_INTERVAL);
				count = count+BUSY_CHECK_INTERVAL;
				// Past MAX_WAIT_TIME milliseconds the flag is forced free, so the next poll takes
				// it and the hang is traced.
				if (count>MAX_WAIT_TIME)
				{
					freeBusyFlag();
				}
			}
			catch (Exception e)
			{
			}
		}
		if (count>=MAX_WAIT_TIME)
		{
			if (m_Session != null)
			{
				try
				{
					m_Session.trace("SystemError", "getBusyFlag - Hung at BusyFlag :" + count);
				}
				catch (Exception ee)
				{					
				}
			}
		}
	}
	
	private synchronized boolean tryGetBusyFlag()
	{
		if (busyFlag == 0)
		{
			busyFlag = 1;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public synchronized void freeBusyFlag()
	{
		busyFlag = 0;
	}	
}

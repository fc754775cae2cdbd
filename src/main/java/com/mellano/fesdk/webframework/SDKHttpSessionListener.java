package com.mellano.fesdk.webframework;

/**
 * Kept in the HTTP session to let the requests of one session run one at a
 * time when session locking is on.
 */
public class SDKHttpSessionListener
{
	/** Longest wait for the flag; after it the flag is taken anyway. */
	private static final long MAX_WAIT = 600000;
	private boolean m_busy = false;

	/** Waits until no other request of the session holds the flag, then takes it. */
	public synchronized void getBusyFlag()
	{
		long end = System.currentTimeMillis() + MAX_WAIT;
		long left = MAX_WAIT;
		while (m_busy && left > 0)
		{
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
			left = end - System.currentTimeMillis();
		}
		m_busy = true;
	}

	public synchronized void freeBusyFlag()
	{
		m_busy = false;
		notifyAll();
	}
}

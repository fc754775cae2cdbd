package com.mellano.fesdk.webframework.perf;

import com.mellano.fesdk.webframework.perf.util.ClfyHashMap;

/**
 * The in-memory performance log of the application: the user sessions by
 * session key (at most the bucket size of them) and the request key counter.
 */
public class PerfObject
{
	private static PerfObject s_instance;

	private final ClfyHashMap m_users;
	private long m_lastKey;

	private PerfObject(int bucketSize)
	{
		m_users = new ClfyHashMap(bucketSize);
	}

	/** Creates the single instance, or fits the existing one to the settings. */
	public static synchronized PerfObject createSingleInstance(PerfEnableObject poEnable)
	{
		if (s_instance == null)
		{
			s_instance = new PerfObject(poEnable.getBucketSize());
		}
		else
		{
			s_instance.m_users.setMaxSize(poEnable.getBucketSize());
		}
		return s_instance;
	}

	/** @return the PerfUsrData by session key */
	public ClfyHashMap getClfyHashMap()
	{
		return m_users;
	}

	public synchronized String nextKey()
	{
		return Long.toString(++m_lastKey);
	}
}

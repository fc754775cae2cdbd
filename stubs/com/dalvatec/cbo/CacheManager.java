/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the registry of the
 * application-wide caches, by class name. */
package com.dalvatec.cbo;

import java.util.Hashtable;

public class CacheManager
{
	private static Hashtable s_caches = new Hashtable();

	public static void registerCacheObject(CacheObject cache)
	{
		s_caches.put(cache.getClass().getName(), cache);
	}

	public static boolean isRegisteredCacheObject(String className)
	{
		return s_caches.containsKey(className);
	}

	/** The registered cache, synchronized with the session's data first; null if none. */
	public static Object getCacheObject(String className, Session session)
	{
		CacheObject cache = (CacheObject)s_caches.get(className);
		if (cache != null)
		{
			cache.sync_Data(session);
			cache.m_bCacheOutOfSync = false;
		}
		return cache;
	}
}

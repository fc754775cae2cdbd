/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): an application-wide cache
 * registered with the CacheManager, brought up to date before each use. */
package com.dalvatec.cbo;

public abstract class CacheObject
{
	protected boolean m_bCacheOutOfSync;

	/** Brings the cache up to date for this session. */
	public abstract boolean sync_Data(Session session);
}

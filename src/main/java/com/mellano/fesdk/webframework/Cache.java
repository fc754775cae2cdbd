package com.mellano.fesdk.webframework;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded cache of {@link Cachable} entries. A missing entry is built by the
 * factory passed to getCacheObject; when more entries than the bound are held,
 * the least recently used one is dropped.
 */
public class Cache
{
	protected int m_maxSize;
	protected LinkedHashMap m_entries;

	public Cache(int maxSize)
	{
		m_maxSize = maxSize;
		m_entries = new LinkedHashMap(16, 0.75f, true)
		{
			protected boolean removeEldestEntry(Map.Entry eldest)
			{
				return size() > m_maxSize;
			}
		};
	}

	/**
	 * Returns the entry of the key, built by the factory if missing.
	 */
	public Cachable getCacheObject(String key, CachableFactory factory) throws Exception
	{
		return getCacheObject(key, factory, null, false);
	}

	/**
	 * Returns the entry of the key built for the given revision: an entry that is
	 * missing or was built for another revision is (re)built by the factory,
	 * which gets the revision as its argument.
	 */
	public Cachable getCacheObject(String key, CachableFactory factory, Object revision) throws Exception
	{
		return getCacheObject(key, factory, revision, true);
	}

	private synchronized Cachable getCacheObject(String key, CachableFactory factory, Object revision,
			boolean checkRevision) throws Exception
	{
		Cachable entry = (Cachable) m_entries.get(key);
		if (entry != null && (!checkRevision || equal(revision, entry.m_revision)))
			return entry;
		entry = checkRevision ? factory.build(key, revision) : factory.build(key);
		if (entry != null)
		{
			entry.m_revision = revision;
			m_entries.put(key, entry);
		}
		return entry;
	}

	private static boolean equal(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** Drops every entry. */
	public synchronized void invalidateAll()
	{
		m_entries.clear();
	}
}

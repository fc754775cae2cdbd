package com.mellano.fesdk.webframework.perf.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Synchronized map of the performance log that keeps at most a given number of
 * entries, dropping the oldest; values() is a snapshot that may be iterated
 * while other requests go on.
 */
public class ClfyHashMap extends LinkedHashMap
{
	private int m_maxSize;

	public ClfyHashMap(int maxSize)
	{
		m_maxSize = maxSize;
	}

	public synchronized void setMaxSize(int maxSize)
	{
		m_maxSize = maxSize;
	}

	protected boolean removeEldestEntry(Map.Entry eldest)
	{
		return m_maxSize > 0 && size() > m_maxSize;
	}

	public synchronized Object get(Object key)
	{
		return super.get(key);
	}

	public synchronized Object put(Object key, Object value)
	{
		return super.put(key, value);
	}

	public synchronized Collection values()
	{
		return new ArrayList(super.values());
	}
}

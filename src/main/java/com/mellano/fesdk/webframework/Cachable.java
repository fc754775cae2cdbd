package com.mellano.fesdk.webframework;

/**
 * An entry of a {@link Cache}: an object built once by a {@link CachableFactory}
 * and kept under its key. Entries can also be chained into simple lists
 * through the next link.
 */
public abstract class Cachable
{
	protected String m_key = null;
	protected Cachable m_next = null;
	/** the revision the entry was built for, see Cache.getCacheObject(String, CachableFactory, Object) */
	Object m_revision = null;

	public Cachable()
	{
	}

	public Cachable(String key)
	{
		m_key = key;
	}

	public String getKey()
	{
		return m_key;
	}

	public void setKey(String key)
	{
		m_key = key;
	}

	public Cachable getNext()
	{
		return m_next;
	}

	public void setNext(Cachable next)
	{
		m_next = next;
	}
}

package com.mellano.fesdk.webframework;

/**
 * Builds the {@link Cachable} a {@link Cache} is missing. Subclasses override
 * build(String) and, when the cache passes them an argument, build(String, Object).
 */
public abstract class CachableFactory
{
	public CachableFactory()
	{
	}

	/**
	 * Builds the entry for the key.
	 */
	public Cachable build(String key) throws Exception
	{
		throw new Exception(getClass().getName() + " cannot build a cache entry for " + key);
	}

	/**
	 * Builds the entry for the key with the argument given to the cache;
	 * by default the argument is not needed.
	 */
	public Cachable build(String key, Object arg) throws Exception
	{
		return build(key);
	}
}

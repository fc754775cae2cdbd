package com.mellano.fesdk.webframework;

/**
 * Builds the entry of a JSP template that has not been split yet.
 */
public class SplitCachableFactory extends CachableFactory
{
	public Cachable build(String key)
	{
		return new SplitCachable(key);
	}
}

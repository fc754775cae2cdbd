package com.mellano.fesdk.webframework;

/**
 * Builds the entry of a JSP page that has not been pre-processed yet.
 */
public class SelectedUiCachableFactory extends CachableFactory
{
	public Cachable build(String key)
	{
		return new SelectedUiCachable(key);
	}
}

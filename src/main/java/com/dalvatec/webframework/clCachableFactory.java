/*
 * Builds clCacheEntry objects for the cache framework, holding either a choice-list string buffer
 * or a column vector under the given key.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.CachableFactory;

import java.util.Vector;

public class clCachableFactory extends CachableFactory{

	public Cachable createCacheObj(String key, StringBuffer strbufCacheValue)
			throws Exception {

		clCacheEntry clCache; 
		
		clCache = new clCacheEntry();
		clCache.addChoiceListString(key, strbufCacheValue);
		
		return clCache;
	}

	public Cachable createCacheObj(String key, Vector colList)
			throws Exception {

		clCacheEntry clCache; 
		
		clCache = new clCacheEntry();
		clCache.addChoiceListCol(key, colList);
		
		return clCache;
	}

}

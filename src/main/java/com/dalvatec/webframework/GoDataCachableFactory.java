package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.CachableFactory;

/**
 * GoDataCachableFactory defines the default Go Data XML file cachable type<br>
 * to be added to the main cache for application/session.
 */
public class GoDataCachableFactory extends CachableFactory {
	
	public Cachable build(String key) throws Exception {
		return buildGoDataCache(key);
	}
	
	 /**
     * buildGoDataCache will return a GoDataCachable instance to be added to cache as GoDataName.
     *
     * @param name of the Go Data file
     * @return Cachable
     */
	public Cachable buildGoDataCache(String name) throws Exception {
		GoDataCachable goDataCache = null; 
		try {
			goDataCache = new GoDataCachable(name);
			goDataCache.setKey(name);
		} catch (Exception e) {
			throw new Exception("goDataCache():" + e.getMessage()); 
		}
		return goDataCache;
	}

}

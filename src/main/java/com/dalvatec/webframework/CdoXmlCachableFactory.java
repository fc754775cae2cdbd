/*
 * Cache factory that builds an empty CdoXmlCachable for a key, using the key as both its name and
 * its cache key.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.CachableFactory;

public class CdoXmlCachableFactory extends CachableFactory
{
	 public Cachable build(String key)
	 		throws Exception
	 {
	 	CdoXmlCachable	xmlCachable	= null;
	 	
	 	try
	 	{
	 		xmlCachable = new CdoXmlCachable(key);
	 		xmlCachable.setName(key);
	 		xmlCachable.setKey(key);
	 		
	 		return xmlCachable;
	 	}
	 	catch(Exception e)
	 	{
	 		// Only the message of the original exception is kept, prefixed with "buildCache():".
	 		throw (new Exception("buildCache():" + e.getMessage()));
	 	}
	 }
}

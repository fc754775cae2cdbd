package com.mellano.fesdk.webframework;

/**
 * A CDO collection as the CDO manager lists it.
 */
public interface SDKCdoColBase
{
	Object getData();

	String getName();
}

package com.mellano.fesdk.webframework;

/**
 * A CDO as the CDO manager lists it.
 */
public interface SDKCdoBase
{
	Object getData();

	String getName();
}

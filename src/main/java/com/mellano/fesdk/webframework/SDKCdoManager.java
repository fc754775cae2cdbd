package com.mellano.fesdk.webframework;

/**
 * A CDO manager as the worker beans hand it on; SDKCdoManagerImpl implements it.
 */
public interface SDKCdoManager
{
}
